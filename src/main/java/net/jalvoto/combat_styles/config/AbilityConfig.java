package net.jalvoto.combat_styles.config;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_1657;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.damage.DamageSpec;

/**
 * The data-driven tuning sheet: one JSON file per ability under {@code abilities/}. Every number an
 * ability executes with lives here.
 */
public final class AbilityConfig {

    /**
     * Folder name under the config root; each ability's file is this folder plus its bare key and
     * ".json".
     */
    public static final String FOLDER = "abilities";

    // Legacy damage fields are still read from files but never written back.
    private static final Set<String> LEGACY_DAMAGE_FIELDS =
            Set.of("baseDamage", "weaponDamageRatio", "perPoint", "scalesWith", "school", "damageType");
    /**
     * Files use snake_case names, e.g. appliesStacks is stored as "applies_stacks" and damageSpec
     * as "damage_spec".
     */
    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .addSerializationExclusionStrategy(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes field) {
                    // FieldAttributes.getName gives the Java field name, not the snake_case JSON
                    // name, so the set must list Java names.
                    return field.getDeclaringClass() == Damage.class
                            && LEGACY_DAMAGE_FIELDS.contains(field.getName());
                }

                @Override
                public boolean shouldSkipClass(Class<?> type) {
                    return false;
                }
            })
            .setPrettyPrinting()
            .create();
    private static final String EXTENSION = ".json";
    /**
     * Live entries, keyed by bare id; save and toJson cover exactly this map.
     */
    private static final Map<String, Entry> LOADED = new LinkedHashMap<>();
    /**
     * Defaults registered through define; load resets LOADED to these before reading files.
     */
    private static final Map<String, Entry> DECLARED = new LinkedHashMap<>();
    /**
     * Session-only entries from defineData; never read from or written to disk.
     */
    private static final Map<String, Entry> DATA = new LinkedHashMap<>();
    /**
     * Before the first load, define only registers; afterwards it also creates or reads the file.
     */
    private static boolean loadedOnce;

    public static final class Damage {
        private static final String SPEC_BASE = "base";
        private static final String SPEC_OF_HIT = "of_hit";
        private static final String SPEC_TYPE = "type";
        private static final String SPEC_SCHOOL = "school";
        private static final String SPEC_SCALING = "scaling";

        /** Legacy flat damage, merged into {@link #damageSpec}. */
        public float baseDamage;
        /** Legacy weapon damage ratio, merged into {@link #damageSpec}. */
        public float weaponDamageRatio;
        /** Legacy damage per stat point, merged into the spec's scaling. */
        public double perPoint;
        /** Legacy scaling source, merged into the spec's scaling. */
        public String scalesWith;
        /** Legacy magic school, copied into {@code school}. */
        public String school;

        public int hits = 1;
        public String applies;
        public int appliesStacks = 1;
        public float appliesChance = 1.0f;
        public float lifesteal;
        public boolean detonates;
        /** Declarative damage formula, stored as the encoded {@link DamageSpec}. */
        public JsonObject damageSpec;
        public String damageType;

        Damage copy() {
            Damage made = new Damage();
            made.baseDamage = baseDamage;
            made.weaponDamageRatio = weaponDamageRatio;
            made.perPoint = perPoint;
            made.scalesWith = scalesWith;
            made.school = school;
            made.hits = hits;
            made.applies = applies;
            made.appliesStacks = appliesStacks;
            made.appliesChance = appliesChance;
            made.lifesteal = lifesteal;
            made.detonates = detonates;
            // The spec is deep-copied so that patching the copy leaves the original untouched.
            made.damageSpec = damageSpec == null ? null : damageSpec.deepCopy();
            made.damageType = damageType;
            return made;
        }

        /** Replace this ability's spec outright, for callers that build one in code. */
        public void useSpec(DamageSpec spec) {
            this.damageSpec = encoded(spec);
        }

        /**
         * Layer a patch over the existing spec, field by field. A list field present in the patch
         * replaces the existing one wholesale.
         */
        public void mergeSpec(DamageSpec patch) {
            mergeSpec(encoded(patch));
        }

        /** Layer a raw JSON patch over the existing spec. */
        public void mergeSpec(JsonObject patch) {
            // When there is no spec yet, the legacy fields are folded in first, so the patch lands
            // on top of them; those fields are then cleared.
            if (patch == null) return;
            if (damageSpec == null) adoptSpec();
            damageSpec = damageSpec.deepCopy();
            for (Map.Entry<String, JsonElement> entry : patch.entrySet()) {
                // Top-level keys replace whole values, so a patched "scaling" list replaces the
                // old list instead of extending it.
                damageSpec.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }

        /** The encoded form of a spec, for patching. */
        public static JsonObject specPatch(DamageSpec patch) {
            return encoded(patch);
        }

        /** A spec for a strike whose damage grows with a stat. */
        public static DamageSpec scaledSpec(float base, float ofHit, double perPoint) {
            Damage made = new Damage();
            made.baseDamage = base;
            made.weaponDamageRatio = ofHit;
            made.perPoint = perPoint;
            return made.legacySpec();
        }

        /** Translate the historical sparse fields into a spec. */
        public DamageSpec legacySpec() {
            // Without an explicit scalesWith, both the scaling source and the school follow the
            // current damage source.
            String source = scalesWith == null ? SpellCompatState.damageSource() : scalesWith;
            // A single scaling entry is produced only when perPoint is positive; zero or negative
            // means no stat scaling.
            List<DamageSpec.ScalingEntry> scaling = perPoint > 0.0
                    ? List.of(new DamageSpec.ScalingEntry(source, (float) perPoint,
                            Optional.empty(), DamageSpec.ScalingKind.MULTIPLIER, 6.0f))
                    : List.of();
            return new DamageSpec(
                    baseDamage,
                    weaponDamageRatio,
                    0f,
                    0f,
                    0f,
                    Optional.ofNullable(damageType == null || damageType.isBlank() ? null : damageType),
                    Optional.of(school == null ? SpellCompatState.damageSource() : school),
                    scaling,
                    DamageSpec.ScalingMode.SUM,
                    List.of(),
                    Optional.empty(),
                    Optional.empty(),
                    1.0f
            );
        }

        /** Fold the set legacy fields into {@link #damageSpec}, then clear them. */
        public void adoptSpec() {
            // Without a spec, every legacy field forms the new one.
            if (damageSpec == null) {
                damageSpec = encoded(legacySpec());
            } else {
                JsonObject legacy = encoded(legacySpec());
                // With a spec already present, only legacy fields that are actually set override
                // it, except school, which only fills a gap and never replaces the spec's own
                // school.
                if (baseDamage > 0f) damageSpec.add(SPEC_BASE, legacy.get(SPEC_BASE));
                if (weaponDamageRatio > 0f) damageSpec.add(SPEC_OF_HIT, legacy.get(SPEC_OF_HIT));
                if (perPoint > 0.0) damageSpec.add(SPEC_SCALING, legacy.get(SPEC_SCALING));
                if (damageType != null && !damageType.isBlank()) {
                    damageSpec.add(SPEC_TYPE, legacy.get(SPEC_TYPE));
                }
                if (school != null && !damageSpec.has(SPEC_SCHOOL)) {
                    damageSpec.add(SPEC_SCHOOL, legacy.get(SPEC_SCHOOL));
                }
            }
            // Clearing the legacy fields makes a second call a no-op and keeps them out of any
            // fingerprint built afterwards.
            baseDamage = 0f;
            weaponDamageRatio = 0f;
            perPoint = 0.0;
            scalesWith = null;
            school = null;
            damageType = null;
        }

        /**
         * Never returns null: an encode failure or a non-object result gives an empty object,
         * which is an empty patch.
         */
        private static JsonObject encoded(DamageSpec spec) {
            return DamageSpec.CODEC.encodeStart(JsonOps.INSTANCE, spec).result()
                    .filter(JsonElement::isJsonObject).map(JsonElement::getAsJsonObject)
                    .orElseGet(JsonObject::new);
        }
    }

    public static final class Timing {
        public int durationTicks;
        public int windupTicks;
        public int cooldownTicks;

        Timing copy() {
            Timing made = new Timing();
            made.durationTicks = durationTicks;
            made.windupTicks = windupTicks;
            made.cooldownTicks = cooldownTicks;
            return made;
        }
    }

    public static final class Shape {
        public double radius;
        public double range;
        public double rise;
        public double pull;
        public double lift;
        public int maxTargets = 1;

        Shape copy() {
            Shape made = new Shape();
            made.radius = radius;
            made.range = range;
            made.rise = rise;
            made.pull = pull;
            made.lift = lift;
            made.maxTargets = maxTargets;
            return made;
        }
    }

    public static final class Presentation {
        public int particles;
        public double spread;
        public float volume;
        public float pitch;

        Presentation copy() {
            Presentation made = new Presentation();
            made.particles = particles;
            made.spread = spread;
            made.volume = volume;
            made.pitch = pitch;
            return made;
        }
    }

    public static final class Entry {
        public Damage damage = new Damage();
        public Timing timing = new Timing();
        public Shape shape = new Shape();
        public Presentation fx = new Presentation();
        /**
         * Per-ability numbers only this ability understands, keyed by a name it owns. The four sections
         * above are shared by every ability.
         */
        public Map<String, Double> extra = new LinkedHashMap<>();
        /**
         * Typed per-ability data the {@link #extra} numbers cannot hold. Round-tripped verbatim, so
         * anything stored here survives a save.
         */
        public JsonObject options;
        /** Spec patches for single strikes, keyed by step; not written to file. */
        public transient Map<Integer, JsonObject> stepSpecs;

        /**
         * Gson skips transient fields by default, so these caches are never read from or written
         * to a file.
         */
        private transient int stamp;
        private transient DamageSpec parsedSpec;
        private transient JsonObject parsedSpecSource;

        /** Layer a weight change onto one ordered strike, preserving every unspecified field. */
        public void mergeStepSpec(int step, DamageSpec patch) {
            if (stepSpecs == null) stepSpecs = new LinkedHashMap<>();
            // Patches for the same step build up; a later patch overwrites only the top-level keys
            // it carries.
            JsonObject merged = stepSpecs.computeIfAbsent(step, ignored -> new JsonObject());
            for (Map.Entry<String, JsonElement> entry : Damage.specPatch(patch).entrySet()) {
                merged.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }

        public JsonObject stepSpec(int step) {
            return stepSpecs == null ? null : stepSpecs.get(step);
        }

        /** An integration's typed options, stored as JSON so the entry stays flat. */
        public <T> void useOptions(Codec<T> codec, T value) {
            // If encoding fails or the result is not an object, options becomes null and any
            // previous options are dropped.
            this.options = codec.encodeStart(JsonOps.INSTANCE, value).result()
                    .filter(JsonElement::isJsonObject).map(JsonElement::getAsJsonObject).orElse(null);
        }

        /** Overlay an authored patch onto existing typed options without replacing the whole object. */
        public void mergeOptions(JsonObject patch) {
            if (patch == null) return;
            if (options == null) options = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : patch.entrySet()) {
                options.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }

        public <T> T options(Codec<T> codec, T fallback) {
            // If parsing fails, the fallback is returned without logging.
            return options == null ? fallback
                    : codec.parse(JsonOps.INSTANCE, options).result().orElse(fallback);
        }

        /** Every per-ability number the entry declares. */
        public Map<String, Double> options() {
            return extra == null ? Map.of() : Map.copyOf(extra);
        }

        public double extra(String option, double fallback) {
            Double found = extra == null ? null : extra.get(option);
            return found == null ? fallback : found;
        }

        public int extraInt(String option, int fallback) {
            // Truncates toward zero, e.g. 2.9 becomes 2 and -1.5 becomes -1.
            return (int) extra(option, fallback);
        }

        public float extraFloat(String option, float fallback) {
            return (float) extra(option, fallback);
        }

        public boolean extraFlag(String option, boolean fallback) {
            // Any positive value means true, e.g. 0.5 is true and 0 or -1 is false.
            return extra(option, fallback ? 1.0 : 0.0) > 0.0;
        }

        public boolean declares(String option) {
            return extra != null && extra.containsKey(option);
        }

        public Entry with(String option, double value) {
            if (extra == null) extra = new LinkedHashMap<>();
            extra.put(option, value);
            // Only with and sane clear the cached fingerprint; writing a field directly keeps the
            // old hash.
            stamp = 0;
            return this;
        }

        public boolean marks() {
            return damage != null && damage.applies != null && !damage.applies.isBlank();
        }

        public boolean detonates() {
            return damage != null && damage.detonates;
        }

        public boolean heals() {
            return damage != null && damage.lifesteal > 0.0f;
        }

        public int hits() {
            return damage == null ? 1 : Math.max(1, damage.hits);
        }

        public int cooldown() {
            return timing == null ? 0 : Math.max(0, timing.cooldownTicks);
        }

        /** The authored damage type, or null when none is set. */
        public String damageType() {
            // Goes through asDamageSpec, so an entry that still has only legacy fields also
            // answers here.
            return asDamageSpec().damageType().filter(type -> !type.isBlank()).orElse(null);
        }

        /** The magic school of the strike, or null when none is set. */
        public String school() {
            return asDamageSpec().school().filter(named -> !named.isBlank()).orElse(null);
        }

        public int windup() {
            return timing == null ? 0 : Math.max(0, timing.windupTicks);
        }

        public int duration() {
            return timing == null ? 0 : Math.max(0, timing.durationTicks);
        }

        public int targets() {
            return shape == null ? 1 : Math.max(1, shape.maxTargets);
        }

        public double reach(double fallback) {
            // A range of zero or less means unset, and the caller's fallback is used.
            return shape == null || shape.range <= 0.0 ? fallback : shape.range;
        }

        public double area(double fallback) {
            return shape == null || shape.radius <= 0.0 ? fallback : shape.radius;
        }

        public Entry copy() {
            Entry made = new Entry();
            // Null sections become fresh defaults, so a copy always has all four sections. Its
            // caches start empty and are rebuilt when needed.
            made.damage = damage == null ? new Damage() : damage.copy();
            made.timing = timing == null ? new Timing() : timing.copy();
            made.shape = shape == null ? new Shape() : shape.copy();
            made.fx = fx == null ? new Presentation() : fx.copy();
            made.extra = extra == null ? new LinkedHashMap<>() : new LinkedHashMap<>(extra);
            made.options = options == null ? null : options.deepCopy();
            if (stepSpecs != null) {
                made.stepSpecs = new LinkedHashMap<>();
                for (Map.Entry<Integer, JsonObject> entry : stepSpecs.entrySet()) {
                    made.stepSpecs.put(entry.getKey(), entry.getValue().deepCopy());
                }
            }
            return made;
        }

        /** A single hash over every authored value, cached until the entry changes. */
        public int fingerprint() {
            // Zero marks "not computed"; a hash that happens to equal zero is recomputed on every
            // call.
            if (stamp == 0) {
                stamp = Objects.hash(damage.baseDamage, damage.weaponDamageRatio, damage.perPoint,
                        damage.scalesWith, damage.school, damage.hits, damage.applies, damage.appliesStacks,
                        damage.appliesChance, damage.lifesteal, damage.detonates, damage.damageSpec,
                        damage.damageType, timing.durationTicks, timing.windupTicks, timing.cooldownTicks,
                        shape.radius, shape.range, shape.rise, shape.pull, shape.lift, shape.maxTargets,
                        fx.particles, fx.spread, fx.volume, fx.pitch, extra, options);
            }
            return stamp;
        }

        /** Never let a malformed value reach gameplay. */
        public Entry sane() {
            stamp = 0;
            // Negative legacy values are clamped before adoptSpec, so a negative number is never
            // folded into the spec.
            damage.baseDamage = Math.max(0f, damage.baseDamage);
            damage.weaponDamageRatio = Math.max(0f, damage.weaponDamageRatio);
            damage.perPoint = Math.max(0.0, damage.perPoint);
            // Must run before the remaining clamps so the spec is settled once; afterwards the
            // legacy fields are zero.
            damage.adoptSpec();
            damage.hits = Math.max(1, damage.hits);
            damage.appliesStacks = Math.max(1, damage.appliesStacks);
            damage.appliesChance = Math.clamp(damage.appliesChance, 0f, 1f);
            damage.lifesteal = Math.max(0f, damage.lifesteal);

            timing.durationTicks = Math.max(0, timing.durationTicks);
            timing.windupTicks = Math.max(0, timing.windupTicks);
            timing.cooldownTicks = Math.max(0, timing.cooldownTicks);
            // A duration of zero puts no limit on windup; otherwise windup is capped to duration,
            // e.g. duration 10 and windup 15 gives windup 10.
            if (timing.durationTicks > 0 && timing.windupTicks > timing.durationTicks) {
                timing.windupTicks = timing.durationTicks;
            }

            // rise, pull and lift are left unclamped, so they may be negative.
            shape.radius = Math.max(0.0, shape.radius);
            shape.range = Math.max(0.0, shape.range);
            shape.maxTargets = Math.max(1, shape.maxTargets);

            fx.particles = Math.max(0, fx.particles);
            fx.spread = Math.max(0.0, fx.spread);
            fx.volume = Math.max(0f, fx.volume);
            fx.pitch = Math.max(0f, fx.pitch);
            return this;
        }

        /** The damage this ability deals for the player, given the weapon's damage. */
        public float damageFrom(class_1657 player, float weaponDamage) {
            return asDamageSpec().amountFor(player, weaponDamage);
        }

        public DamageSpec asDamageSpec() {
            if (damage.damageSpec != null) {
                // The cache is keyed on the identity of the damage_spec object. Replacing it
                // forces a new parse; changes made inside the same object are not seen until it is
                // replaced.
                if (parsedSpec == null || parsedSpecSource != damage.damageSpec) {
                    parsedSpec = DamageSpec.CODEC
                            .parse(JsonOps.INSTANCE, damage.damageSpec)
                            .resultOrPartial(error -> CombatStyles.LOGGER.warn(
                                    "Invalid ability damage_spec: {}", error))
                            .orElse(null);
                    parsedSpecSource = damage.damageSpec;
                }
                if (parsedSpec != null) {
                    return parsedSpec;
                }
            }
            return damage.legacySpec();
        }
    }

    private AbilityConfig() {
    }

    public static Path directory() {
        return ConfigPaths.of(FOLDER);
    }

    /** The live entry for an ability, then its session-only entry, otherwise one created on demand. */
    public static Entry get(String id) {
        // Ids are normalized, so "ns:Slash" and "slash" refer to the same entry.
        String key = key(id);
        Entry loaded = LOADED.get(key);
        if (loaded != null) return loaded;
        Entry data = DATA.get(key);
        // An unknown id gets a fresh default entry stored in LOADED, which save will later write
        // to a file.
        return data != null ? data : LOADED.computeIfAbsent(key, missing -> new Entry());
    }

    /**
     * Supply an entry that lives only in memory for this session and leaves no file behind. A loaded
     * entry for the same id still wins.
     */
    public static void defineData(String ability, Entry defaults) {
        if (ability == null || defaults == null) return;
        // sane mutates the caller's entry in place and stores that same instance.
        DATA.put(key(ability), defaults.sane());
    }

    /** Drop a session-only entry. */
    public static void forgetData(String ability) {
        DATA.remove(key(ability));
    }

    public static Map<String, Entry> all() {
        return Map.copyOf(LOADED);
    }

    /**
     * Tuning is addressed by bare path: any namespace before the colon is dropped and the rest is
     * trimmed and lower-cased, so the file, the declaration and every reader key the same way.
     */
    public static String key(String id) {
        // A null id becomes the empty key.
        if (id == null) return "";
        String bare = id.trim();
        // Only the first colon splits, e.g. " NS:Fire_Slash " becomes "fire_slash" and "a:b:c"
        // becomes "b:c".
        int colon = bare.indexOf(':');
        return (colon < 0 ? bare : bare.substring(colon + 1)).toLowerCase(Locale.ROOT);
    }

    /** A copy of the map with every key made bare by {@link #key(String)}. */
    public static <T> Map<String, T> keyed(Map<String, T> source) {
        if (source == null || source.isEmpty()) return Map.of();
        Map<String, T> normalized = new LinkedHashMap<>();
        for (Map.Entry<String, T> entry : source.entrySet()) {
            // When two keys normalize to the same bare key, the later one wins.
            normalized.put(key(entry.getKey()), entry.getValue());
        }
        return Map.copyOf(normalized);
    }

    private static void defaults() {
        LOADED.clear();
        // The same Entry instances are shared with DECLARED until a file read replaces them.
        LOADED.putAll(DECLARED);
    }

    /**
     * An integration contributes registered abilities that have no bundled file. Before load this is a
     * pure registry; after load the file is created once and then owns the values.
     */
    public static void define(String ability, Entry defaults) {
        if (ability == null || defaults == null) return;
        Entry sane = defaults.sane();
        String key = key(ability);
        // DECLARED is always updated, even if a live entry already exists.
        DECLARED.put(key, sane);
        if (!loadedOnce) {
            // Before load, the live entry is the declared instance itself, and an earlier
            // registration is kept.
            LOADED.putIfAbsent(key, sane);
            return;
        }
        if (LOADED.containsKey(key)) return;
        // A copy is stored so that edits to the live entry never change the declared default.
        LOADED.put(key, sane.copy());
        Path directory = directory();
        try {
            Files.createDirectories(directory);
        } catch (IOException e) {
            CombatStyles.LOGGER.warn("Could not create {}", directory, e);
            return;
        }
        Path file = directory.resolve(key + EXTENSION);
        if (Files.exists(file)) {
            read(file, key);
            // As in load, a compat change retunes the file and rewrites it.
            if (SpellCompatState.compatChanged()) {
                retuneDamageSource(key);
                write(file, LOADED.get(key));
            }
        } else {
            write(file, LOADED.get(key));
        }
    }

    /** Whether a session-only entry exists for the ability. */
    public static boolean hasData(String ability) {
        return DATA.containsKey(key(ability));
    }

    /** The entry an ability was declared with, independent of whatever its file now holds. */
    public static Entry declared(String ability) {
        return DECLARED.get(key(ability));
    }

    /** Reset to the declared defaults, then layer the files on top and write any that are missing. */
    public static void load() {
        // Set first, so a define that arrives during or after this load writes its own file.
        loadedOnce = true;
        defaults();

        Path directory = directory();
        try {
            Files.createDirectories(directory);
        } catch (IOException e) {
            CombatStyles.LOGGER.warn("Could not create {}", directory, e);
            return;
        }

        // Iterates over a snapshot because read replaces values in LOADED. Only declared ids are
        // read; other files in the folder are ignored.
        for (Map.Entry<String, Entry> known : Map.copyOf(LOADED).entrySet()) {
            Path file = directory.resolve(known.getKey() + EXTENSION);
            if (Files.exists(file)) {
                read(file, known.getKey());
                // After a compat change, every existing file is retuned to the new damage source
                // and rewritten.
                if (SpellCompatState.compatChanged()) {
                    retuneDamageSource(known.getKey());
                    write(file, LOADED.get(known.getKey()));
                }
            } else {
                // A missing file is created from the declared values.
                write(file, known.getValue());
            }
        }
    }

    /** Point the spec's school and every scaling source at the current damage source, keeping the numbers. */
    private static void retuneDamageSource(String id) {
        Entry entry = LOADED.get(id);
        if (entry == null || entry.damage == null) return;
        String source = SpellCompatState.damageSource();
        // Reads through asDamageSpec, so a legacy-only entry is rewritten as a full spec.
        DamageSpec spec = entry.asDamageSpec();
        List<DamageSpec.ScalingEntry> scaling = new ArrayList<>();
        for (DamageSpec.ScalingEntry scale : spec.scaling()) {
            // Every scaling entry is pointed at one source, so entries that named different
            // sources now all share it.
            scaling.add(new DamageSpec.ScalingEntry(
                    source,
                    scale.perPoint(),
                    scale.cap(),
                    scale.mode(),
                    scale.baseline()
            ));
        }
        entry.damage.useSpec(new DamageSpec(
                spec.base(),
                spec.ofHit(),
                spec.ofTargetMaxHealth(),
                spec.ofTargetMissingHealth(),
                spec.ofSelfMissingHealth(),
                spec.damageType(),
                Optional.of(source),
                scaling,
                spec.scalingMode(),
                spec.proportional(),
                spec.minimum(),
                spec.maximum(),
                spec.multiplier()
        ));
    }

    private static void read(Path file, String id) {
        try (Reader reader = Files.newBufferedReader(file)) {
            Entry parsed = GSON.fromJson(reader, Entry.class);
            // An empty file leaves the current entry in place; a parse error is logged and also
            // leaves it in place.
            if (parsed == null) return;
            LOADED.put(id, completed(parsed, LOADED.get(id)));
        } catch (IOException | RuntimeException e) {
            CombatStyles.LOGGER.warn("Could not read {}", file, e);
        }
    }

    private static void write(Path file, Entry entry) {
        // The file is truncated on open, so a failure while writing can leave it partly written.
        try (Writer writer = Files.newBufferedWriter(file)) {
            GSON.toJson(entry, writer);
        } catch (IOException e) {
            CombatStyles.LOGGER.warn("Could not write {}", file, e);
        }
    }

    /** Write every loaded entry to its file. */
    public static void save() {
        Path directory = directory();
        try {
            Files.createDirectories(directory);
        } catch (IOException e) {
            CombatStyles.LOGGER.warn("Could not create {}", directory, e);
            return;
        }
        for (Map.Entry<String, Entry> entry : LOADED.entrySet()) {
            write(directory.resolve(entry.getKey() + EXTENSION), entry.getValue());
        }
    }

    /**
     * Complete a parsed file from the known value where one exists and from fresh defaults where not,
     * then sanitize it.
     */
    private static Entry completed(Entry parsed, Entry known) {
        // A section missing from the file reuses the known entry's section object itself, not a
        // copy; extra is shared the same way, while options is deep-copied.
        parsed.damage = parsed.damage == null ? (known == null ? new Damage() : known.damage) : parsed.damage;
        parsed.timing = parsed.timing == null ? (known == null ? new Timing() : known.timing) : parsed.timing;
        parsed.shape = parsed.shape == null ? (known == null ? new Shape() : known.shape) : parsed.shape;
        parsed.fx = parsed.fx == null ? (known == null ? new Presentation() : known.fx) : parsed.fx;
        if (parsed.extra == null) {
            parsed.extra = known == null ? new LinkedHashMap<>() : known.extra;
        }
        if (parsed.options == null && known != null && known.options != null) {
            parsed.options = known.options.deepCopy();
        }
        // sane then mutates those shared sections as well.
        return parsed.sane();
    }

    /** One ability as JSON. */
    public static JsonObject entryJson(String id) {
        // Uses get, so asking about an unknown id creates and keeps a default entry.
        JsonElement tree = GSON.toJsonTree(get(id));
        return tree != null && tree.isJsonObject() ? tree.getAsJsonObject() : new JsonObject();
    }

    /** The whole sheet, keyed by id, in the shape every abilities file uses. */
    public static JsonObject toJson() {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, Entry> entry : LOADED.entrySet()) {
            json.add(entry.getKey(), GSON.toJsonTree(entry.getValue()));
        }
        return json;
    }

    /**
     * Replace the loaded entries with an edited sheet. Ids missing from it or malformed in it are
     * dropped; nothing is written to disk.
     */
    public static void accept(JsonElement json) {
        if (json == null || !json.isJsonObject()) return;
        Map<String, Entry> received = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> member : json.getAsJsonObject().entrySet()) {
            // Keys are used as given, without key(), so a namespaced or upper-case id gets its own
            // entry instead of reaching the existing one.
            Entry parsed = parse(member.getValue(), LOADED.get(member.getKey()));
            if (parsed != null) received.put(member.getKey(), parsed);
        }
        // Declared abilities absent from the sheet are removed as well, until the next load.
        LOADED.clear();
        LOADED.putAll(received);
    }

    /**
     * Apply one edited entry to a known id. Missing sections inherit the current entry. The change is
     * applied and persisted on its own, so editing one ability never rewrites the others.
     */
    public static boolean applyEntry(String id, JsonElement json) {
        Entry parsed = id == null ? null : parse(json, LOADED.get(id));
        // The id must already match a live key exactly, since it is not normalized.
        if (parsed != null && LOADED.containsKey(id)) {
            LOADED.put(id, parsed);
            Path directory = directory();
            try {
                Files.createDirectories(directory);
            } catch (IOException e) {
                CombatStyles.LOGGER.warn("Could not create {}", directory, e);
                // The in-memory entry has already been replaced even when this returns false.
                return false;
            }
            write(directory.resolve(id + EXTENSION), parsed);
            return true;
        }
        return false;
    }

    private static Entry parse(JsonElement json, Entry known) {
        if (json == null || !json.isJsonObject()) return null;
        try {
            Entry parsed = GSON.fromJson(json, Entry.class);
            return parsed == null ? null : completed(parsed, known);
        } catch (RuntimeException e) {
            CombatStyles.LOGGER.warn("Rejected malformed ability entry", e);
            return null;
        }
    }
}
