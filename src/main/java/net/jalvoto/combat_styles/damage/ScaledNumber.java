package net.jalvoto.combat_styles.damage;

import com.google.gson.JsonElement;
import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_1309;
import net.minecraft.class_5819;
import net.jalvoto.combat_styles.affix.AffixEffects;

/// A numeric option that is either a **plain** number **or** a bonus-scaled value:
///
/// ```json
/// 4                              // plain
/// {"scaled": 4, "by": [ ... ]}   // scaled
/// ```
///
/// The object form may also carry `scaling_mode`, `min`, `max`, `step` and a `crit`.
public record ScaledNumber(
        float base,
        List<DamageSpec.ScalingEntry> by,
        DamageSpec.ScalingMode mode,
        Optional<Float> min,
        Optional<Float> max,
        Optional<Float> step,
        Optional<Crit> crit) {

    public static final String KEY = "scaled";
    public static final String KEY_BY = "by";
    public static final String KEY_MODE = "scaling_mode";
    public static final String KEY_MIN = "min";
    public static final String KEY_MAX = "max";
    /// Round the **bonus** down to a multiple of this. The base never moves: a step only
    /// decides how much of the bonus got through.
    public static final String KEY_STEP = "step";
    public static final String KEY_CRIT = "crit";

    public static final String SCHEMA = "@scaled_number";

    /// No rounding of the bonus.
    private static final float NO_STEP = 0.0F;

    /// An optional critical hit: `chance` decides whether it crits, `mode` and `value` what
    /// the hit becomes, and `on_crit` / `on_no_crit` what fires either way. Fields left out
    /// fall back to the crit group named by `group`, if any.
    public record Crit(
            Optional<String> group,
            Optional<ScaledNumber> chance,
            Optional<ScaledNumber> value,
            Optional<Mode> mode,
            Optional<AffixEffects.OnHit> onCrit,
            Optional<AffixEffects.OnHit> onNoCrit) {

        public static final String KEY_GROUP = "group";
        public static final String KEY_CHANCE = "chance";
        public static final String KEY_VALUE = "value";

        // Older name for `value`: read on decode, folded into `value`, never written.
        public static final String KEY_LEGACY_MULTIPLIER = "multiplier";

        public static final String KEY_MODE = "mode";
        public static final String KEY_ON_CRIT = "on_crit";
        public static final String KEY_ON_NO_CRIT = "on_no_crit";

        /// The chance when none is given: never crits.
        public static final float NO_CHANCE = 0.0F;

        /**
         * Only SAMPLE uses this. A crit with no chance written resolves to NO_CHANCE instead, so
         * it never fires.
         */
        public static final float DEFAULT_CHANCE = 0.10F;

        /// The `multiply` value when none is given: twice the hit.
        public static final float DEFAULT_MULTIPLIER = 2.0F;

        /// The `add_value` value when none is given.
        public static final float NO_ADDITION = 0.0F;

        /// A crit at the default chance and multiplier.
        public static final Crit SAMPLE = new Crit(
                Optional.empty(),
                Optional.of(ScaledNumber.plain(DEFAULT_CHANCE)),
                Optional.of(ScaledNumber.plain(DEFAULT_MULTIPLIER)),
                Optional.empty(),
                Optional.empty(),
                Optional.empty());

        /// Lazy because this codec and the scaled-number one refer to each other.
        @SuppressWarnings("Convert2MethodRef")
        public static final Codec<Crit> CODEC = Codec.lazyInitialized(() -> codec(valueCodec(ScaledNumber.CODEC)));

        /**
         * `value` is the plain-or-object codec, so chance and value accept both `0.1` and
         * `{"scaled": ...}`. The legacy getter is always empty, so `multiplier` is never written.
         * When both keys are present, `value` wins.
         */
        private static Codec<Crit> codec(Codec<ScaledNumber> value) {
            return RecordCodecBuilder.create(instance -> instance.group(
                    Codec.STRING.optionalFieldOf(KEY_GROUP).forGetter(Crit::group),
                    value.optionalFieldOf(KEY_CHANCE).forGetter(Crit::chance),
                    value.optionalFieldOf(KEY_VALUE).forGetter(Crit::value),
                    // Read only; see KEY_LEGACY_MULTIPLIER.
                    value.optionalFieldOf(KEY_LEGACY_MULTIPLIER).forGetter(crit -> Optional.empty()),
                    Mode.CODEC.optionalFieldOf(KEY_MODE).forGetter(Crit::mode),
                    Codec.lazyInitialized(() -> AffixEffects.OnHit.CODEC).optionalFieldOf(KEY_ON_CRIT).forGetter(Crit::onCrit),
                    Codec.lazyInitialized(() -> AffixEffects.OnHit.CODEC).optionalFieldOf(KEY_ON_NO_CRIT).forGetter(Crit::onNoCrit)
            ).apply(instance, (group, chance, amount, legacy, mode, onCrit, onNoCrit) -> new Crit(
                    group, chance, amount.or(() -> legacy), mode, onCrit, onNoCrit)));
        }

        /// A blank group name counts as no group.
        public Crit {
            // Null components become empty, so the codec getters and `effective` never see null.
            group = group == null ? Optional.empty() : group.filter(name -> !name.isBlank());
            chance = chance == null ? Optional.empty() : chance;
            value = value == null ? Optional.empty() : value;
            mode = mode == null ? Optional.empty() : mode;
            onCrit = onCrit == null ? Optional.empty() : onCrit;
            onNoCrit = onNoCrit == null ? Optional.empty() : onNoCrit;
        }

        /// This crit with every unwritten field taken from its group, or this crit itself when
        /// the group is absent or unknown.
        public Crit effective() {
            // One level only: the group's crit is used as stored, and its own group is not
            // followed.
            Crit base = group.map(CritGroups::find).orElse(null);
            if (base == null) {
                return this;
            }
            return new Crit(
                    group,
                    chance.or(base::chance),
                    value.or(base::value),
                    mode.or(base::mode),
                    onCrit.or(base::onCrit),
                    onNoCrit.or(base::onNoCrit));
        }

        public float chanceFor(class_1309 player) {
            // The chance is read with resolve, not roll, so a crit nested inside the chance never
            // fires.
            return effective().chance.map(value -> value.resolve(player)).orElse(NO_CHANCE);
        }

        public Mode modeOrDefault() {
            return effective().mode.orElse(Mode.MULTIPLY);
        }

        /**
         * The default depends on the mode. With nothing written, a hit of 10 becomes 20 under
         * multiply and stays 10 under add_value.
         */
        public float valueFor(class_1309 player) {
            return effective().value.map(amount -> amount.resolve(player))
                    .orElse(modeOrDefault() == Mode.ADD_VALUE ? NO_ADDITION : DEFAULT_MULTIPLIER);
        }

        public float applyTo(float amount, class_1309 player) {
            float critValue = valueFor(player);
            return modeOrDefault() == Mode.ADD_VALUE ? amount + critValue : amount * critValue;
        }

        public List<String> chanceSources() {
            return effective().chance.map(ScaledNumber::sources).orElse(List.of());
        }

        /// How a crit's value combines with the hit: multiplied or added.
        public enum Mode {
            MULTIPLY("multiply"),
            ADD_VALUE("add_value");

            /**
             * Decoding never fails: names match ignoring case, and anything unknown reads as
             * multiply.
             */
            public static final Codec<Mode> CODEC = Codec.STRING.xmap(Mode::byName, Mode::serializedName);

            private final String serializedName;

            Mode(String serializedName) {
                this.serializedName = serializedName;
            }

            public String serializedName() {
                return serializedName;
            }

            /// Unknown names fall back to `multiply`.
            public static Mode byName(String name) {
                for (Mode mode : values()) {
                    if (mode.serializedName.equalsIgnoreCase(name)) {
                        return mode;
                    }
                }
                return MULTIPLY;
            }

            public static List<String> names() {
                return Arrays.stream(values()).map(Mode::serializedName).toList();
            }
        }
    }

    /// Recursive because a crit's numbers are scaled numbers themselves.
    @SuppressWarnings("Convert2MethodRef")
    public static final Codec<ScaledNumber> CODEC = Codec.recursive("scaled_number", self -> RecordCodecBuilder.create(
            instance -> instance.group(
                    Codec.FLOAT.fieldOf(KEY).forGetter(ScaledNumber::base),
                    DamageSpec.ScalingEntry.CODEC.listOf().optionalFieldOf(KEY_BY, List.of()).forGetter(ScaledNumber::by),
                    DamageSpec.ScalingMode.CODEC.optionalFieldOf(KEY_MODE, DamageSpec.ScalingMode.SUM).forGetter(ScaledNumber::mode),
                    Codec.FLOAT.optionalFieldOf(KEY_MIN).forGetter(ScaledNumber::min),
                    Codec.FLOAT.optionalFieldOf(KEY_MAX).forGetter(ScaledNumber::max),
                    Codec.FLOAT.optionalFieldOf(KEY_STEP).forGetter(ScaledNumber::step),
                    Crit.codec(valueCodec(self)).optionalFieldOf(KEY_CRIT).forGetter(ScaledNumber::crit)
            ).apply(instance, ScaledNumber::new)
    ));

    /**
     * List.copyOf keeps later changes to the caller's list out of this record, and it throws on
     * null entries.
     */
    public ScaledNumber {
        by = by == null ? List.of() : List.copyOf(by);
        mode = mode == null ? DamageSpec.ScalingMode.SUM : mode;
        min = min == null ? Optional.empty() : min;
        max = max == null ? Optional.empty() : max;
        step = step == null ? Optional.empty() : step;
        crit = crit == null ? Optional.empty() : crit;
    }

    /// Either a plain float or the object form; plain numbers are written back as floats.
    private static Codec<ScaledNumber> valueCodec(Codec<ScaledNumber> self) {
        // A bare float is tried first. Encoding writes a plain number back as a bare float, so
        // `{"scaled": 4}` comes back out as `4`.
        return Codec.<Float, ScaledNumber>either(Codec.FLOAT, self)
                .xmap(
                        either -> either.map(ScaledNumber::plain, number -> number),
                        number -> number.isPlain() ? Either.left(number.base()) : Either.right(number)
                );
    }

    public static ScaledNumber plain(float base) {
        return of(base, List.of());
    }

    public static ScaledNumber of(float base, List<DamageSpec.ScalingEntry> by) {
        return new ScaledNumber(base, by, DamageSpec.ScalingMode.SUM, Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty());
    }

    /**
     * The mode is not checked, because with an empty `by` resolve ignores it.
     */
    public boolean isPlain() {
        return by.isEmpty() && min.isEmpty() && max.isEmpty() && step.isEmpty() && crit.isEmpty();
    }

    /**
     * `scaled` must be a JSON number; `{"scaled": "4"}` is not recognised.
     */
    public static boolean isScaled(JsonElement element) {
        return element != null
                && element.isJsonObject()
                && element.getAsJsonObject().has(KEY)
                && element.getAsJsonObject().get(KEY).isJsonPrimitive()
                && element.getAsJsonObject().get(KEY).getAsJsonPrimitive().isNumber();
    }

    public static Optional<ScaledNumber> parse(JsonElement element) {
        // A codec error is dropped and reads as empty.
        return isScaled(element) ? CODEC.parse(JsonOps.INSTANCE, element).result() : Optional.empty();
    }

    /// The resolved value against `player`. With no `player` or no `by`, this is just
    /// `base`, clamped.
    public float resolve(class_1309 player) {
        if (player == null || by.isEmpty()) {
            return clamped(base);
        }

        float bonus = 0.0F;
        for (DamageSpec.ScalingEntry entry : by) {
            float part = entry.bonusFor(player, base);
            // STRONGEST starts from zero, so negative parts never lower the bonus; SUM adds them.
            // With parts 3, -1 and 2, SUM gives 4 and STRONGEST gives 3.
            bonus = mode == DamageSpec.ScalingMode.STRONGEST ? Math.max(bonus, part) : bonus + part;
        }

        // Floor the bonus to the step, so the base is untouched.
        float increment = step.orElse(NO_STEP);
        if (increment > 0) {
            // Floors toward negative infinity. A bonus of 7.3 with step 2 gives 6, so base 4
            // resolves to 10. A bonus of -0.5 with step 1 gives -1.
            bonus = (float) (Math.floor(bonus / increment) * increment);
        }

        // Clamping applies to base plus bonus, after the step.
        return clamped(base + bonus);
    }

    /// One strike's value: [#resolve], with the crit applied when `crit` rolls it. Without a
    /// `random` no crit is rolled.
    public float roll(class_1309 player, class_5819 random) {
        // The crit applies to the already clamped value, so a crit can go past `max`: with max 10
        // and multiply 2 the result is 20.
        float value = resolve(player);

        boolean critHit = false;
        if (crit.isPresent() && random != null) {
            Crit crit = this.crit.get().effective();
            float chance = crit.chanceFor(player);
            // The draw sits in a supplier, so CritRolls decides whether it is made. The chance is
            // computed beforehand either way.
            critHit = CritRolls.outcome(crit, () -> random.method_43057() < chance);
            if (critHit) {
                value = crit.applyTo(value, player);
            }
        }

        return value;
    }

    private float clamped(float value) {
        // Min is applied first, so when min exceeds max the result is max: min 5 and max 3 give 3.
        float clamped = min.map(bound -> Math.max(value, bound)).orElse(value);
        return max.map(bound -> Math.min(clamped, bound)).orElse(clamped);
    }

    /// Every `source` referenced, deduplicated in encounter order.
    public List<String> sources() {
        return by.stream().map(DamageSpec.ScalingEntry::source).distinct().toList();
    }
}
