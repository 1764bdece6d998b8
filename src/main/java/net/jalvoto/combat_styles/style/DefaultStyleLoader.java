/*
 * Parses the JSON default-style definitions handed in by the resource reload, compiles them into a
 * DefaultStyleSet and passes that set to DefaultStyles. Each reload first replaces the LAST_LOADED
 * snapshot, so reapply can later recompile the same JSON against whatever the registries hold at
 * that time. Files are decoded through the nested record codecs. Targets are not stored in the
 * definitions; DefaultStyleSet.compile calls targetsOf for each definition, which resolves ids,
 * tags, categories and the any flag against the live registries.
 */
package net.jalvoto.combat_styles.style;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.class_3695;
import net.minecraft.class_4309;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.platform.WeaponRegistryAccess;

/**
 * Loads default-style definitions from the datapack directory {@code default_styles}.
 * <p>The last loaded files are kept so they can be compiled again with {@link #reapply()}.</p>
 */
public class DefaultStyleLoader extends class_4309 {

    public static final String DIRECTORY = "default_styles";

    /**
     * Snapshot of the most recent reload, kept in insertion order so that a reapply compiles the
     * files in the same order; ties between equal priorities in the compiled set depend on that
     * order.
     */
    private static final Map<class_2960, JsonElement> LAST_LOADED = new LinkedHashMap<>();

    public DefaultStyleLoader() {
        super(CombatStyles.GSON, DIRECTORY);
    }

    /** Re-compile the last datapack load against the current registry state. */
    public static void reapply() {
        // Before any reload, or after a reload with no files, the snapshot is empty, so there is
        // nothing to recompile and the current defaults are left untouched.
        if (LAST_LOADED.isEmpty()) {
            return;
        }
        applyTo(new LinkedHashMap<>(LAST_LOADED));
    }

    @Override
    protected void method_18788(Map<class_2960, JsonElement> object, class_3300 resourceManager, class_3695 profiler) {
        // The snapshot is replaced before compiling, so an empty reload also empties it and turns
        // a later reapply into a no-op.
        LAST_LOADED.clear();
        LAST_LOADED.putAll(object);
        applyTo(object);
    }

    /**
     * Decodes each file, counts the ones the codec cannot decode, and drops with a warning any
     * definition that has no entries, no positive max_slots and no tune rules. The rest are
     * compiled in map order. resultOrPartial logs the error and still yields a partial value when
     * the codec produced one, so only files with no usable result at all are counted as rejected.
     */
    private static void applyTo(Map<class_2960, JsonElement> object) {
        int rejected = 0;
        List<Definition> parsed = new ArrayList<>();
        for (var file : object.entrySet()) {
            Definition definition = Definition.CODEC.parse(JsonOps.INSTANCE, file.getValue())
                    .resultOrPartial(error -> CombatStyles.LOGGER.error(
                            "Invalid default style {}: {}", file.getKey(), error))
                    .orElse(null);
            if (definition == null) {
                rejected++;
            } else if (definition.entries().isEmpty() && definition.slots() <= 0 && !definition.tunes()) {
                CombatStyles.LOGGER.warn("Default style {} has no entries and no slot override", file.getKey());
            } else {
                parsed.add(definition);
            }
        }

        // Even when no definition survives, a fresh set is still compiled and handed on.
        DefaultStyleSet compiled = DefaultStyleSet.compile(parsed);
        DefaultStyles.acceptDatapack(compiled);
        // The first count is the number of items that received a sequence, not the number of
        // files.
        CombatStyles.LOGGER.info(
                "Loaded {} default combat style definitions ({} slot overrides, {} rejected, {} unresolved entries)",
                compiled.sequences().size(), compiled.slotLimits().size(), rejected, compiled.unresolved());
    }

    /** Resolve a definition's targets against the registry for the current moment. */
    public static List<class_2960> targetsOf(Definition definition) {
        // The result reflects the registries at call time, so the same definition can resolve to
        // different items after a reapply.
        return targets(definition);
    }

    /**
     * Collects targets in this order: every registered weapon when any is set, then the item ids,
     * then tag members, then categories. Duplicates are kept, so an item named both by id and by
     * tag appears twice. compile tolerates this because a repeat carries the same priority and
     * rewrites the same values.
     */
    private static List<class_2960> targets(Definition definition) {
        List<class_2960> targets = new ArrayList<>();
        if (definition.any()) {
            targets.addAll(WeaponRegistryAccess.registrations().keySet());
        }
        for (String raw : definition.items()) {
            // An id string that fails to parse gives null, and it is skipped along with ids the
            // item registry check rejects, with no log entry.
            class_2960 itemId = class_2960.method_12829(raw);
            if (itemId != null && class_7923.field_41178.method_10250(itemId)) {
                targets.add(itemId);
            }
        }
        for (String raw : definition.tags()) {
            class_2960 tagId = class_2960.method_12829(raw);
            if (tagId == null) {
                continue;
            }
            // Each tag string becomes an item tag key, and every holder the registry yields for it
            // is mapped back to its item id.
            class_6862<class_1792> tag = class_6862.method_40092(class_7924.field_41197, tagId);
            for (class_6880<class_1792> holder : class_7923.field_41178.method_40286(tag)) {
                class_2960 itemId = class_7923.field_41178.method_10221(holder.comp_349());
                if (itemId != null) {
                    targets.add(itemId);
                }
            }
        }
        // Categories match live registrations by their resolved category, plus the items listed under that category.
        for (String category : definition.categories()) {
            for (var entry : WeaponRegistryAccess.registrations().entrySet()) {
                WeaponAttributes attributes = entry.getValue();
                // Registrations with null attributes are skipped. The match ignores case, so a
                // category written "Sword" matches a resolved "sword".
                if (attributes != null
                        && category.equalsIgnoreCase(WeaponCategories.categoryFor(entry.getKey(), attributes.category()))) {
                    targets.add(entry.getKey());
                }
            }
            // Items listed under the category are added even when no live registration resolves to
            // it, which can repeat items already added by the loop above.
            targets.addAll(WeaponCategories.itemsIn(category));
        }
        return targets;
    }

    /**
     * One definition: which weapons it applies to, and what it says about them.
     * <p>An optional sequence, optional {@code tune} rules, a priority and per-item flags.</p>
     */
    public record Definition(Applies applies, Sequence sequence, List<SlotTuning> tune, int priority, boolean locked,
                             boolean keepThroughRolls, Optional<String> nameKey) {

        /**
         * Every field is optional, so {} decodes to a definition with no targets, the NONE
         * sequence, priority 0 and no flags.
         */
        public static final Codec<Definition> CODEC = Customs.wrap(Definition.class, RecordCodecBuilder.create(i -> i.group(
                Applies.CODEC.optionalFieldOf("applies_to", Applies.NONE).forGetter(Definition::applies),
                Sequence.CODEC.optionalFieldOf("sequence", Sequence.NONE).forGetter(Definition::sequence),
                SlotTuning.CODEC.listOf().optionalFieldOf("tune", List.of()).forGetter(Definition::tune),
                Codec.INT.optionalFieldOf("priority", 0).forGetter(Definition::priority),
                Codec.BOOL.optionalFieldOf("locked", false).forGetter(Definition::locked),
                Codec.BOOL.optionalFieldOf("keep_through_rolls", false).forGetter(Definition::keepThroughRolls),
                Codec.STRING.optionalFieldOf("name_key").forGetter(Definition::nameKey)
        ).apply(i, Definition::new)));

        public Definition {
            // A null list becomes empty and anything else is copied, so tunes() can call isEmpty
            // safely. List.copyOf also throws on null elements.
            tune = tune == null ? List.of() : List.copyOf(tune);
        }

        public List<String> items() { return applies.items(); }
        public List<String> tags() { return applies.tags(); }
        public List<String> categories() { return applies.categories(); }
        public boolean any() { return applies.any(); }

        public List<StyleEntry> entries() {
            return sequence.entries();
        }

        public int slots() {
            return sequence.slots();
        }

        /** Fallback display name used when no {@code name_key} is given. */
        public String name() {
            // Always empty, so sequences from a definition without name_key get an empty name.
            return "";
        }

        public List<SlotTuning> tunings() { return tune; }

        /**
         * A definition appends only when its mode is not replace and it has no tune rules. For
         * example, mode "Replace" with no tune gives false, and mode "append" with one tune rule
         * also gives false.
         */
        public boolean appends() { return !sequence.replaces() && !tunes(); }
        public boolean tunes() { return !tune.isEmpty(); }
    }

    /** Which items a definition applies to: explicit ids, tag references, categories, or {@code any}. */
    public record Applies(List<String> items, List<String> tags, List<String> categories, boolean any) {

        /**
         * The default when applies_to is absent; a definition left with it resolves to no targets
         * at all.
         */
        public static final Applies NONE = new Applies(List.of(), List.of(), List.of(), false);

        public static final MapCodec<Applies> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.listOf().optionalFieldOf("items", List.of()).forGetter(Applies::items),
                Codec.STRING.listOf().optionalFieldOf("tags", List.of()).forGetter(Applies::tags),
                Codec.STRING.listOf().optionalFieldOf("categories", List.of()).forGetter(Applies::categories),
                Codec.BOOL.optionalFieldOf("any", false).forGetter(Applies::any)
        ).apply(i, Applies::new));

        public static final Codec<Applies> CODEC = Customs.wrap(Applies.class, MAP_CODEC.codec());

        public Applies {
            items = items == null ? List.of() : List.copyOf(items);
            tags = tags == null ? List.of() : List.copyOf(tags);
            categories = categories == null ? List.of() : List.copyOf(categories);
        }

        public boolean isEmpty() {
            return items.isEmpty() && tags.isEmpty() && categories.isEmpty() && !any;
        }
    }

    /**
     * A declared style sequence (or a per-item slot override via {@code max_slots}).
     * <p>{@code mode} is either {@code append} or {@code replace}.</p>
     */
    public record Sequence(String mode, int slots, List<StyleEntry> entries) {

        public static final String MODE_APPEND = "append";
        public static final String MODE_REPLACE = "replace";

        /**
         * The default when sequence is absent: append mode, no slot override and no entries.
         */
        public static final Sequence NONE = new Sequence(MODE_APPEND, 0, List.of());

        public static final MapCodec<Sequence> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.optionalFieldOf("mode", MODE_APPEND).forGetter(Sequence::mode),
                Codec.INT.optionalFieldOf("max_slots", 0).forGetter(Sequence::slots),
                StyleEntry.CODEC.listOf().optionalFieldOf("entries", List.of()).forGetter(Sequence::entries)
        ).apply(i, Sequence::new));

        public static final Codec<Sequence> CODEC = Customs.wrap(Sequence.class, MAP_CODEC.codec());

        public Sequence {
            entries = entries == null ? List.of() : List.copyOf(entries);
        }

        public boolean replaces() {
            // The comparison ignores case, so "REPLACE" counts as replace, while any other string,
            // including a misspelling, counts as append.
            return MODE_REPLACE.equalsIgnoreCase(mode);
        }

        public boolean isEmpty() {
            // A slot count of zero or below means no override, the same test the loader applies
            // through slots() <= 0.
            return entries.isEmpty() && slots <= 0;
        }
    }
}
