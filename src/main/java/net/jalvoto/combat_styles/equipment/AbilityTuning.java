/*
 * Describes a partial override of an ability's config entry, decodes it from JSON through nested
 * record codecs, and folds it onto a base entry. Damage, Timing, Shape and Presentation each hold
 * only Optionals, so a key absent from the JSON decodes to empty and leaves the base value alone;
 * a whole missing section decodes to that section's NONE constant. over() writes each present
 * value into a copy of the base. It then merges the extra numbers, the raw options object and the
 * per-step damage specs, and returns what sane() gives for the result.
 */
package net.jalvoto.combat_styles.equipment;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_5699;
import net.jalvoto.combat_styles.config.AbilityConfig;
import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.damage.DamageSpec;

/**
 * A partial override of an ability's config entry. Every field is optional; only the fields
 * present replace the base's values.
 */
public record AbilityTuning(Damage damage, Timing timing, Shape shape, Presentation fx,
                            Map<String, Double> extra, Optional<JsonObject> options,
                            List<StepTuning> steps) {

    /**
     * JSON keys of the top-level sections; CODEC reads every one of them as optional.
     */
    public static final String KEY_OPTIONS = "options";

    public static final String KEY_STEPS = "steps";

    public static final String KEY_DAMAGE = "damage";

    public static final String KEY_TIMING = "timing";

    public static final String KEY_SHAPE = "shape";

    public static final String KEY_FX = "fx";

    public static final String KEY_EXTRA = "extra";

    /**
     * Error text OPTIONS_CODEC reports when the options value is a JSON primitive, array or null
     * instead of an object.
     */
    private static final String NOT_AN_OBJECT = "Ability options must be an object";

    /**
     * The raw options table, which must be a JSON object. The object is copied in and out, so the
     * stored record stays immutable.
     */
    public static final Codec<JsonObject> OPTIONS_CODEC =
            class_5699.field_40721.comapFlatMap(
                    json -> json.isJsonObject()
                            ? DataResult.success(json.getAsJsonObject().deepCopy())
                            : DataResult.error(() -> NOT_AN_OBJECT),
                    JsonObject::deepCopy);

    /**
     * Records built directly rather than through CODEC may pass null here. over() loops over extra
     * and steps and calls options.ifPresent with no null checks, so these three must never be left
     * null. Map.copyOf and List.copyOf also throw on null keys, values or elements.
     */
    public AbilityTuning {
        extra = extra == null ? Map.of() : Map.copyOf(extra);
        options = options == null ? Optional.empty() : options;
        steps = steps == null ? List.of() : List.copyOf(steps);
    }

    /**
     * The tuning folded over a copy of a base entry: only the fields present override, everything
     * else stays as the base set it.
     */
    public AbilityConfig.Entry over(AbilityConfig.Entry base) {
        // Every override below writes into the value returned by base.copy(); base itself is never
        // assigned to.
        AbilityConfig.Entry merged = base.copy();
        damage.baseDamage().ifPresent(v -> merged.damage.baseDamage = v);
        damage.weaponDamageRatio().ifPresent(v -> merged.damage.weaponDamageRatio = v);
        damage.perPoint().ifPresent(v -> merged.damage.perPoint = v);
        damage.scalesWith().ifPresent(v -> merged.damage.scalesWith = v);
        damage.school().ifPresent(v -> merged.damage.school = v);
        damage.hits().ifPresent(v -> merged.damage.hits = v);
        damage.detonates().ifPresent(v -> merged.damage.detonates = v);
        damage.applies().ifPresent(v -> merged.damage.applies = v);
        damage.appliesStacks().ifPresent(v -> merged.damage.appliesStacks = v);
        damage.appliesChance().ifPresent(v -> merged.damage.appliesChance = v);
        damage.lifesteal().ifPresent(v -> merged.damage.lifesteal = v);
        // A damage_spec is passed to mergeSpec on the existing spec rather than assigned as a
        // field. adoptSpec runs after every damage override, including damage_type, and runs even
        // when the Damage section is NONE.
        damage.damageSpec().ifPresent(merged.damage::mergeSpec);
        damage.damageType().ifPresent(v -> merged.damage.damageType = v);
        merged.damage.adoptSpec();
        // Timing, shape and fx values replace their base fields one for one. For example, timing
        // {cooldown_ticks: 40} over a base with cooldown 100 and windup 10 yields cooldown 40 and
        // windup 10.
        timing.durationTicks().ifPresent(v -> merged.timing.durationTicks = v);
        timing.windupTicks().ifPresent(v -> merged.timing.windupTicks = v);
        timing.cooldownTicks().ifPresent(v -> merged.timing.cooldownTicks = v);
        shape.radius().ifPresent(v -> merged.shape.radius = v);
        shape.range().ifPresent(v -> merged.shape.range = v);
        shape.rise().ifPresent(v -> merged.shape.rise = v);
        shape.pull().ifPresent(v -> merged.shape.pull = v);
        shape.lift().ifPresent(v -> merged.shape.lift = v);
        shape.maxTargets().ifPresent(v -> merged.shape.maxTargets = v);
        fx.particles().ifPresent(v -> merged.fx.particles = v);
        fx.spread().ifPresent(v -> merged.fx.spread = v);
        fx.volume().ifPresent(v -> merged.fx.volume = v);
        fx.pitch().ifPresent(v -> merged.fx.pitch = v);
        // Extra pairs go to merged.with only after all typed fields are set. The order in which
        // they are visited is whatever Map.copyOf's map gives.
        for (Map.Entry<String, Double> e : extra.entrySet()) {
            merged.with(e.getKey(), e.getValue());
        }
        // The object handed to mergeOptions is the deep copy OPTIONS_CODEC made when decoding.
        options.ifPresent(merged::mergeOptions);
        // Steps are visited in list order, and those with an empty damageSpec are skipped. Two
        // entries naming the same step both reach mergeStepSpec, the later one after the earlier.
        for (StepTuning s : steps) {
            s.damageSpec().ifPresent(spec -> merged.mergeStepSpec(s.step(), spec));
        }
        // Callers receive the result of sane() on the merged copy, not the raw merge.
        return merged.sane();
    }

    /** Overrides of the entry's damage settings. */
    public record Damage(Optional<Float> baseDamage,
                         Optional<Float> weaponDamageRatio,
                         Optional<Double> perPoint,
                         Optional<String> scalesWith,
                         Optional<String> school,
                         Optional<Integer> hits,
                         Optional<String> applies,
                         Optional<Integer> appliesStacks,
                         Optional<Float> appliesChance,
                         Optional<Float> lifesteal,
                         Optional<Boolean> detonates,
                         Optional<DamageSpec> damageSpec,
                         Optional<String> damageType) {

        /** No override at all. */
        public static final Damage NONE = new Damage(Optional.empty(), Optional.empty(),
                Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(),
                Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(),
                Optional.empty(), Optional.empty(), Optional.empty());

        /**
         * Each field is read from a snake_case key, and optionalFieldOf without a default gives
         * Optional.empty when the key is absent. For example, {"hits": 3, "lifesteal": 0.2}
         * decodes to hits 3 and lifesteal 0.2, with every other field empty.
         */
        public static final Codec<Damage> CODEC = Customs.wrap(Damage.class, RecordCodecBuilder.create(i -> i.group(
                Codec.FLOAT.optionalFieldOf("base_damage").forGetter(Damage::baseDamage),
                Codec.FLOAT.optionalFieldOf("weapon_damage_ratio").forGetter(Damage::weaponDamageRatio),
                Codec.DOUBLE.optionalFieldOf("per_point").forGetter(Damage::perPoint),
                Codec.STRING.optionalFieldOf("scales_with").forGetter(Damage::scalesWith),
                Codec.STRING.optionalFieldOf("school").forGetter(Damage::school),
                Codec.INT.optionalFieldOf("hits").forGetter(Damage::hits),
                Codec.STRING.optionalFieldOf("applies").forGetter(Damage::applies),
                Codec.INT.optionalFieldOf("applies_stacks").forGetter(Damage::appliesStacks),
                Codec.FLOAT.optionalFieldOf("applies_chance").forGetter(Damage::appliesChance),
                Codec.FLOAT.optionalFieldOf("lifesteal").forGetter(Damage::lifesteal),
                Codec.BOOL.optionalFieldOf("detonates").forGetter(Damage::detonates),
                DamageSpec.CODEC.optionalFieldOf("damage_spec").forGetter(Damage::damageSpec),
                Codec.STRING.optionalFieldOf("damage_type").forGetter(Damage::damageType)
        ).apply(i, Damage::new)));
    }

    /**
     * Overrides of the entry's duration, windup and cooldown, all counted in ticks.
     */
    public record Timing(Optional<Integer> durationTicks, Optional<Integer> windupTicks,
                         Optional<Integer> cooldownTicks) {

        /** No override at all. */
        public static final Timing NONE = new Timing(Optional.empty(), Optional.empty(),
                Optional.empty());

        /**
         * Reads duration_ticks, windup_ticks and cooldown_ticks as optional integers.
         */
        public static final Codec<Timing> CODEC = Customs.wrap(Timing.class, RecordCodecBuilder.create(i -> i.group(
                Codec.INT.optionalFieldOf("duration_ticks").forGetter(Timing::durationTicks),
                Codec.INT.optionalFieldOf("windup_ticks").forGetter(Timing::windupTicks),
                Codec.INT.optionalFieldOf("cooldown_ticks").forGetter(Timing::cooldownTicks)
        ).apply(i, Timing::new)));
    }

    /**
     * Overrides of the entry's shape block. maxTargets is an integer; every other field is a
     * double.
     */
    public record Shape(Optional<Double> radius, Optional<Double> range, Optional<Double> rise,
                        Optional<Double> pull, Optional<Double> lift,
                        Optional<Integer> maxTargets) {

        /** No override at all. */
        public static final Shape NONE = new Shape(Optional.empty(), Optional.empty(),
                Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty());

        /**
         * Reads radius, range, rise, pull, lift and max_targets, each optional.
         */
        public static final Codec<Shape> CODEC = Customs.wrap(Shape.class, RecordCodecBuilder.create(i -> i.group(
                Codec.DOUBLE.optionalFieldOf("radius").forGetter(Shape::radius),
                Codec.DOUBLE.optionalFieldOf("range").forGetter(Shape::range),
                Codec.DOUBLE.optionalFieldOf("rise").forGetter(Shape::rise),
                Codec.DOUBLE.optionalFieldOf("pull").forGetter(Shape::pull),
                Codec.DOUBLE.optionalFieldOf("lift").forGetter(Shape::lift),
                Codec.INT.optionalFieldOf("max_targets").forGetter(Shape::maxTargets)
        ).apply(i, Shape::new)));
    }

    /**
     * Overrides of the entry's fx block: particle count and spread, plus volume and pitch.
     */
    public record Presentation(Optional<Integer> particles, Optional<Double> spread,
                               Optional<Float> volume, Optional<Float> pitch) {

        /** No override at all. */
        public static final Presentation NONE = new Presentation(Optional.empty(), Optional.empty(),
                Optional.empty(), Optional.empty());

        /**
         * Reads particles, spread, volume and pitch, each optional.
         */
        public static final Codec<Presentation> CODEC =
                Customs.wrap(Presentation.class, RecordCodecBuilder.create(i -> i.group(
                Codec.INT.optionalFieldOf("particles").forGetter(Presentation::particles),
                Codec.DOUBLE.optionalFieldOf("spread").forGetter(Presentation::spread),
                Codec.FLOAT.optionalFieldOf("volume").forGetter(Presentation::volume),
                Codec.FLOAT.optionalFieldOf("pitch").forGetter(Presentation::pitch)
        ).apply(i, Presentation::new)));
    }

    /**
     * Every section, the extra map and the steps list fall back to an empty default, and options
     * stays Optional.empty when absent. Decoding {} therefore yields a record equal to NONE, whose
     * over() changes no field before the adoptSpec and sane() calls.
     */
    public static final Codec<AbilityTuning> CODEC =
            Customs.wrap(AbilityTuning.class, RecordCodecBuilder.create(i -> i.group(
            Damage.CODEC.optionalFieldOf(KEY_DAMAGE, Damage.NONE).forGetter(AbilityTuning::damage),
            Timing.CODEC.optionalFieldOf(KEY_TIMING, Timing.NONE).forGetter(AbilityTuning::timing),
            Shape.CODEC.optionalFieldOf(KEY_SHAPE, Shape.NONE).forGetter(AbilityTuning::shape),
            Presentation.CODEC.optionalFieldOf(KEY_FX, Presentation.NONE).forGetter(AbilityTuning::fx),
            Codec.unboundedMap(Codec.STRING, Codec.DOUBLE)
                    .optionalFieldOf(KEY_EXTRA, Map.of()).forGetter(AbilityTuning::extra),
            OPTIONS_CODEC.optionalFieldOf(KEY_OPTIONS).forGetter(AbilityTuning::options),
            StepTuning.CODEC.listOf().optionalFieldOf(KEY_STEPS, List.of())
                    .forGetter(AbilityTuning::steps)
    ).apply(i, AbilityTuning::new)));

    /** No override at all. */
    public static final AbilityTuning NONE = new AbilityTuning(Damage.NONE, Timing.NONE, Shape.NONE,
            Presentation.NONE, Map.of(), Optional.empty(), List.of());
}
