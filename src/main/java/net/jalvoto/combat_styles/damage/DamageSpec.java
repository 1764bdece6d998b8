package net.jalvoto.combat_styles.damage;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_1309;
import net.jalvoto.combat_styles.custom.CustomScopes;
import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.platform.SpellPowerAccess;

/**
 * A complete damage formula:
 *
 * <pre>
 * amount = base + ofHit × sourceHit
 *        + ofTargetMaxHealth     × target.maxHealth
 *        + ofTargetMissingHealth × (target.maxHealth - target.health)
 *        + ofSelfMissingHealth   × (player.maxHealth - player.health)
 *        + scalingBonus
 * amount = amount × multiplier
 * amount = customs for the damage-spec scope applied to amount
 * clamped to [minimum, maximum], never below zero
 * </pre>
 *
 * <p>Scaling bonuses read values through {@link SpellPowerAccess}.
 * {@link ScalingMode#SUM} adds every entry's bonus, {@link ScalingMode#STRONGEST}
 * applies only the biggest.</p>
 *
 * <p>{@code type} and {@code school} name a damage type or school for the
 * hit, and {@code proportional} splits it across several types by share.</p>
 *
 * <p>A flat-only spec serializes to a bare number, so {@code "damage": 4}
 * is accepted wherever a damage value is authored.</p>
 */
public record DamageSpec(float base,
                         float ofHit,
                         float ofTargetMaxHealth,
                         float ofTargetMissingHealth,
                         float ofSelfMissingHealth,
                         Optional<String> damageType,
                         Optional<String> school,
                         List<ScalingEntry> scaling,
                         ScalingMode scalingMode,
                         List<Share> proportional,
                         Optional<Float> minimum,
                         Optional<Float> maximum,
                         float multiplier) {
    /** The base contributes nothing. */
    public static final float NO_BASE = 0.0F;
    /** How much of the incoming hit a spec carries by default — zero, inert. */
    public static final float NO_HIT_RATIO = 0.0F;
    /** How much of a health pool a spec carries by default — zero, inert. */
    public static final float NO_HEALTH_RATIO = 0.0F;
    /** The multiplier's neutral value. */
    public static final float FULL_MULTIPLIER = 1.0F;
    /** Schema marker for damage specs. */
    public static final String SCHEMA = "@damage_spec";
    private static final float FULL_SHARE = 1.0F;
    /**
     * Every term is zero and the multiplier neutral, so NONE is both flat-only and neutral and
     * encodes as a bare 0.
     */
    public static final DamageSpec NONE = new DamageSpec(0, 0, 0, 0, 0, Optional.empty(), Optional.empty(),
                                                          List.of(), ScalingMode.SUM, List.of(),
                                                          Optional.empty(), Optional.empty(), FULL_MULTIPLIER);

    /**
     * Every field is optional, so an empty object decodes to a spec equal to NONE.
     */
    private static final Codec<DamageSpec> FULL = RecordCodecBuilder.create(instance -> instance.group(
            Codec.FLOAT.optionalFieldOf("base", NO_BASE).forGetter(DamageSpec::base),
            Codec.FLOAT.optionalFieldOf("of_hit", NO_HIT_RATIO).forGetter(DamageSpec::ofHit),
            Codec.FLOAT.optionalFieldOf("of_target_max_health", NO_HEALTH_RATIO).forGetter(DamageSpec::ofTargetMaxHealth),
            Codec.FLOAT.optionalFieldOf("of_target_missing_health", NO_HEALTH_RATIO).forGetter(DamageSpec::ofTargetMissingHealth),
            Codec.FLOAT.optionalFieldOf("of_self_missing_health", NO_HEALTH_RATIO).forGetter(DamageSpec::ofSelfMissingHealth),
            Codec.STRING.optionalFieldOf("type").forGetter(DamageSpec::damageType),
            Codec.STRING.optionalFieldOf("school").forGetter(DamageSpec::school),
            ScalingEntry.CODEC.listOf().optionalFieldOf("scaling", List.of()).forGetter(DamageSpec::scaling),
            ScalingMode.CODEC.optionalFieldOf("scaling_mode", ScalingMode.SUM).forGetter(DamageSpec::scalingMode),
            Share.CODEC.listOf().optionalFieldOf("proportional", List.of()).forGetter(DamageSpec::proportional),
            Codec.FLOAT.optionalFieldOf("minimum").forGetter(DamageSpec::minimum),
            Codec.FLOAT.optionalFieldOf("maximum").forGetter(DamageSpec::maximum),
            Codec.FLOAT.optionalFieldOf("multiplier", FULL_MULTIPLIER).forGetter(DamageSpec::multiplier)
    ).apply(instance, DamageSpec::new));

    /**
     * A bare number decodes as a flat spec; an object decodes in full.
     * Flat-only specs encode back to a bare number.
     */
    public static final Codec<DamageSpec> CODEC = Customs.wrap(DamageSpec.class,
            Codec.either(Codec.FLOAT, FULL).xmap(
                    either -> either.map(DamageSpec::ofFlat, spec -> spec),
                    spec -> spec.isFlatOnly() ? Either.left(spec.base()) : Either.right(spec)));

    /**
     * Resolves an optional spec: a present spec runs the full formula, an
     * absent one yields {@code source} times the non-negative
     * {@code fallbackRatio}.
     */
    public static float resolve(Optional<DamageSpec> spec, class_1309 player, float source, float fallbackRatio) {
        // A present spec is resolved with no target, so its target health terms never apply here.
        // Example: no spec, source 8, ratio 0.5 gives 4; ratio −1 gives 0.
        return spec.map(value -> value.amountFor(player, source))
                .orElseGet(() -> source * Math.max(0.0F, fallbackRatio));
    }

    /** A flat spec whose only value is {@code amount} as its base. */
    public static DamageSpec ofFlat(float amount) {
        return new DamageSpec(amount, NO_HIT_RATIO, NO_HEALTH_RATIO, NO_HEALTH_RATIO,
                NO_HEALTH_RATIO, Optional.empty(), Optional.empty(), List.of(),
                ScalingMode.SUM, List.of(), Optional.empty(), Optional.empty(), FULL_MULTIPLIER);
    }

    /** True when nothing beyond the base is set; such a spec encodes as a bare number. */
    public boolean isFlatOnly() {
        // Base and scalingMode are not checked: the base is what the bare number carries, and the
        // mode has no effect without scaling entries. A field added to the record must be checked
        // here, or encoding the spec as a bare number drops it.
        return ofHit == NO_HIT_RATIO && damageType.isEmpty() && school.isEmpty()
                && scaling.isEmpty() && proportional.isEmpty()
                && ofTargetMaxHealth == NO_HEALTH_RATIO
                && ofTargetMissingHealth == NO_HEALTH_RATIO
                && ofSelfMissingHealth == NO_HEALTH_RATIO
                && minimum.isEmpty() && maximum.isEmpty() && multiplier == FULL_MULTIPLIER;
    }

    /**
     * A spec that changes nothing: no amounts, no retyping, no clamps and a
     * neutral multiplier.
     */
    public boolean isNeutral() {
        return isEmpty() && !retypes() && minimum.isEmpty() && maximum.isEmpty() && multiplier == FULL_MULTIPLIER;
    }

    /** This spec with its damage type replaced by {@code type}. */
    public DamageSpec withDamageType(Optional<String> type) {
        return Customs.copy(this, new DamageSpec(base, ofHit, ofTargetMaxHealth, ofTargetMissingHealth, ofSelfMissingHealth, type, school,
                scaling, scalingMode, proportional, minimum, maximum, multiplier));
    }

    /** New base, incoming-hit ratio and multiplier, every other field unchanged. */
    public DamageSpec withAmounts(float newBase, float newOfHit, float newMultiplier) {
        return Customs.copy(this, new DamageSpec(newBase, newOfHit, ofTargetMaxHealth, ofTargetMissingHealth, ofSelfMissingHealth, damageType, school,
                scaling, scalingMode, proportional, minimum, maximum, newMultiplier));
    }

    /** True when this spec routes its hits to types of its own choosing. */
    public boolean retypes() {
        return damageType.isPresent() || school.isPresent() || !proportional.isEmpty();
    }

    public boolean isEmpty() {
        // Covers only the terms that feed the raw amount. Type, school, shares, clamps and
        // multiplier are ignored, so a spec with only minimum 5 is empty yet amountFor returns 5.
        return base == NO_BASE && ofHit == NO_HIT_RATIO && scaling.isEmpty()
                && ofTargetMaxHealth == NO_HEALTH_RATIO && ofTargetMissingHealth == NO_HEALTH_RATIO
                && ofSelfMissingHealth == NO_HEALTH_RATIO;
    }

    /** Resolves the amount for one player, given the source's incoming hit damage. */
    public float amountFor(class_1309 player, float hitDamage) {
        return amountFor(player, hitDamage, null);
    }

    /**
     * Resolves the amount for one player against an optional target. A null
     * target leaves both target health terms out; a null player leaves the
     * self term out.
     */
    public float amountFor(class_1309 player, float hitDamage, class_1309 target) {
        // Example: base 2, ofHit 0.5 and hitDamage 10 give 7 before the health terms.
        float total = base + hitDamage * ofHit;
        if (target != null) {
            total += target.method_6063() * ofTargetMaxHealth;
            // Missing health is max minus current: a target at 10 of 40 with ratio 0.1 adds 3.
            total += (target.method_6063() - target.method_6032()) * ofTargetMissingHealth;
        }
        // The wielder's own missing health.
        if (player != null) {
            total += (player.method_6063() - player.method_6032()) * ofSelfMissingHealth;
        }
        // Bonuses see the running total after the health terms and before the multiplier, so
        // multiplier and divisor entries also scale those terms; moving this step changes every
        // such bonus.
        if (!scaling.isEmpty()) {
            total += scalingMode == ScalingMode.STRONGEST
                    ? strongestBonus(player, total)
                    : summedBonus(player, total);
        }
        // Applied after the bonus, so the bonus is multiplied too: 7 plus a bonus of 3 with
        // multiplier 1.5 gives 15.
        total *= multiplier;
        // Customs registered for the damage-spec scope reshape the amount
        // before the declared minimum and maximum are applied.
        total = Customs.modifyDamage(CustomScopes.DAMAGE_SPEC, this, player, player, target, total);
        // An absent minimum floors at zero. The maximum is applied after the minimum, so it wins
        // when the minimum exceeds it: minimum 8, maximum 5 gives 5.
        float clamped = Math.max(minimum.orElse(NO_BASE), total);
        if (maximum.isPresent()) {
            clamped = Math.min(maximum.get(), clamped);
        }
        return Math.max(0.0F, clamped);
    }

    private float summedBonus(class_1309 player, float total) {
        // Negative bonuses, from a negative perPoint or a divisor value below its baseline, lower
        // the sum.
        float bonus = 0.0F;
        for (ScalingEntry entry : scaling) {
            bonus += entry.bonusFor(player, total);
        }
        return bonus;
    }

    private float strongestBonus(class_1309 player, float total) {
        // Starting from zero drops negative bonuses: entries 3 and −2 give 3 here but 1 under SUM.
        float best = 0.0F;
        for (ScalingEntry entry : scaling) {
            best = Math.max(best, entry.bonusFor(player, total));
        }
        return best;
    }

    /**
     * The proportional shares, NORMALISED to sum {@link #FULL_SHARE}.
     * Negative shares count as zero. Empty when no shares are declared or
     * every share reads zero.
     */
    public List<Share> normalisedShares() {
        if (proportional.isEmpty()) {
            return List.of();
        }
        // Negative shares count as zero in the sum. Example: shares 2 and 6 normalise to 0.25 and
        // 0.75; a zero share stays in the list at 0.
        float sum = 0.0F;
        for (Share share : proportional) {
            sum += Math.max(0.0F, share.share());
        }
        if (sum <= 0.0F) {
            return List.of();
        }
        // Already summing to 1 within float tolerance, so the declared list is returned as is, not
        // rebuilt.
        if (Math.abs(sum - FULL_SHARE) < 0.0001F) {
            return proportional;
        }
        List<Share> scaled = new ArrayList<>(proportional.size());
        for (Share share : proportional) {
            scaled.add(new Share(share.damageType(), Math.max(0.0F, share.share()) / sum));
        }
        return List.copyOf(scaled);
    }

    /** One declared per-type share. */
    public record Share(String damageType, float share) {
        public static final Codec<Share> CODEC = Customs.wrap(Share.class,
                RecordCodecBuilder.create(instance -> instance.group(
                        Codec.STRING.fieldOf("type").forGetter(Share::damageType),
                        Codec.FLOAT.optionalFieldOf("share", FULL_SHARE).forGetter(Share::share)
                ).apply(instance, Share::new)));
    }

    /** How scaling entries combine. Unknown names fall back to {@link #SUM}. */
    public enum ScalingMode {
        SUM("sum"),
        STRONGEST("strongest");

        /**
         * Decoding never fails on a mode name; an unknown one becomes SUM and encodes back as
         * "sum".
         */
        public static final Codec<ScalingMode> CODEC = Codec.STRING.xmap(ScalingMode::byName, ScalingMode::serializedName);

        private final String serializedName;

        ScalingMode(String serializedName) {
            this.serializedName = serializedName;
        }

        public String serializedName() {
            return serializedName;
        }

        public static ScalingMode byName(String name) {
            for (ScalingMode mode : values()) {
                if (mode.serializedName.equalsIgnoreCase(name)) {
                    return mode;
                }
            }
            return SUM;
        }
    }

    /**
     * One source's contribution kind.
     * {@code per_point} adds {@code value × perPoint};
     * {@code multiplier} adds {@code total × value × perPoint};
     * {@code divisor} adds {@code total × (value / baseline) − total},
     * or nothing when the baseline is not positive.
     * Unknown names fall back to {@code per_point}.
     */
    public enum ScalingKind {
        PER_POINT("per_point"),
        MULTIPLIER("multiplier"),
        DIVISOR("divisor");

        /**
         * Unknown kind names decode as PER_POINT rather than failing, and matching ignores case.
         */
        public static final Codec<ScalingKind> CODEC = Codec.STRING.xmap(ScalingKind::byName, ScalingKind::serializedName);

        private final String serializedName;

        ScalingKind(String serializedName) {
            this.serializedName = serializedName;
        }

        public String serializedName() {
            return serializedName;
        }

        public static ScalingKind byName(String name) {
            for (ScalingKind kind : values()) {
                if (kind.serializedName.equalsIgnoreCase(name)) {
                    return kind;
                }
            }
            return PER_POINT;
        }
    }

    /**
     * One scaling source, whose value is read through
     * {@link SpellPowerAccess}; the bonus is optionally capped.
     */
    public record ScalingEntry(String source, float perPoint, Optional<Float> cap, ScalingKind mode, float baseline) {
        /** Default baseline for the divisor kind. */
        public static final float DEFAULT_BASELINE = 6.0F;
        /**
         * per_point defaults to 0, so an entry without it adds nothing under PER_POINT or
         * MULTIPLIER; DIVISOR ignores perPoint.
         */
        public static final Codec<ScalingEntry> CODEC = Customs.wrap(ScalingEntry.class,
                RecordCodecBuilder.create(instance -> instance.group(
                        Codec.STRING.fieldOf("source").forGetter(ScalingEntry::source),
                        Codec.FLOAT.optionalFieldOf("per_point", 0.0F).forGetter(ScalingEntry::perPoint),
                        Codec.FLOAT.optionalFieldOf("cap").forGetter(ScalingEntry::cap),
                        ScalingKind.CODEC.optionalFieldOf("mode", ScalingKind.PER_POINT).forGetter(ScalingEntry::mode),
                        Codec.FLOAT.optionalFieldOf("baseline", DEFAULT_BASELINE).forGetter(ScalingEntry::baseline)
                ).apply(instance, ScalingEntry::new)));

        /** This entry's bonus over {@code total}, the pre-scaling components summed. */
        public float bonusFor(class_1309 player, float total) {
            // A non-positive value yields no bonus for every kind, so DIVISOR never subtracts the
            // whole total when the value is 0.
            double value = SpellPowerAccess.valueOf(player, source);
            if (value <= 0.0D) {
                return 0.0F;
            }
            // Examples with total 10: MULTIPLIER with value 2 and perPoint 0.1 adds 2; DIVISOR
            // with value 9 and baseline 6 adds 5, while value 3 gives −5.
            float raw = switch (mode) {
                case MULTIPLIER -> (float) (total * value * perPoint);
                // A non-positive baseline gives no bonus.
                case DIVISOR -> baseline <= 0.0F ? 0.0F : (float) (total * (value / baseline) - total);
                case PER_POINT -> (float) (value * perPoint);
            };
            // The cap bounds only from above; negative bonuses pass through uncapped.
            return cap.map(limit -> Math.min(raw, limit)).orElse(raw);
        }
    }
}
