package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.jalvoto.combat_styles.custom.Customs;

/**
 * <p>Adjustments applied to a spell: more power and extra perks for its delivery.</p>
 *
 * <p>Every field defaults to "leave it alone" (a multiplier of one, a bonus of zero, an empty
 * list) so equipment files name only what their item actually does, and equipment that does
 * nothing resolves to {@linkplain #isEmpty the empty tuning}.</p>
 *
 * @param powerMultiplier     scales the spell's power; {@link #NO_MULTIPLIER} changes nothing
 * @param criticalChanceBonus added to the critical chance
 * @param criticalDamageBonus added to the critical damage
 * @param ricochet            extra ricochets
 * @param pierce              extra pierces
 * @param bounce              extra bounces
 * @param rangeAdd            added to the spell's range
 * @param channelTicksAdd     ticks added to a channeled spell
 * @param effectDurationAdd   added to the duration of effects the spell applies
 * @param effectAmplifierAdd  added to the amplifier of effects the spell applies
 * @param impactSchools       spell schools the impact filter accepts; empty means all of them
 * @param impactTypes         impact types the impact filter accepts; empty means all of them
 * @param ricochetRange       the ricochet range
 * @param knockbackMultiply   the spell's knockback multiplier
 * @param launch              launch tuning
 * @param chainReaction       chain reaction tuning
 * @param cooldownReduction   reduction of the spell's cooldown
 * @param triggerChanceAdd    added to a trigger's chance of firing; see {@link #chanceFrom(float)},
 *                            which clamps the result to the range zero to one
 */
public record SpellTuning(
        float powerMultiplier,
        float criticalChanceBonus,
        float criticalDamageBonus,
        int ricochet,
        int pierce,
        int bounce,
        float rangeAdd,
        int channelTicksAdd,
        float effectDurationAdd,
        int effectAmplifierAdd,
        List<String> impactSchools,
        List<String> impactTypes,
        float ricochetRange,
        float knockbackMultiply,
        SpellLaunchTuning launch,
        SpellChainTuning chainReaction,
        float cooldownReduction,
        float triggerChanceAdd) {
    /** "Leave the spell's power alone" - the default multiplier. */
    public static final float NO_MULTIPLIER = 1.0f;

    /** The field key of {@link #triggerChanceAdd()}. */
    public static final String KEY_TRIGGER_CHANCE_ADD = "trigger_chance_add";

    /** Bounds a trigger chance is clamped to. */
    private static final float NO_CHANCE = 0.0f;
    /**
     * Bounds for chanceFrom, so a pushed chance never leaves the range zero to one.
     */
    private static final float CERTAIN = 1.0f;

    /** The tuning that leaves a spell alone: the default, and what equipment without perks stacks as. */
    public static final SpellTuning NONE = new SpellTuning(
            NO_MULTIPLIER, 0.0f, 0.0f,
            0, 0, 0, 0.0f, 0,
            0.0f, 0,
            List.of(), List.of(),
            0.0f, 0.0f, SpellLaunchTuning.NONE,
            SpellChainTuning.NONE, 0.0f, 0.0f);

    /**
     * The fields split into two halves, each encoded by its own map codec.
     */
    private record Power(float powerMultiplier, float criticalChanceBonus, float criticalDamageBonus,
                         int ricochet, int pierce, int bounce, float rangeAdd, int channelTicksAdd) {}

    /**
     * Power and Reach together must cover all eighteen components. A new component goes into one
     * half, that half's codec, and both lambdas of MAP_CODEC.
     */
    private record Reach(float effectDurationAdd, int effectAmplifierAdd,
                         List<String> impactSchools, List<String> impactTypes, float ricochetRange,
                         float knockbackMultiply, SpellLaunchTuning launch, SpellChainTuning chainReaction,
                         float cooldownReduction, float triggerChanceAdd) {}

    /** The fields are split in two groups to stay within RecordCodecBuilder's field limit. */
    private static final MapCodec<Power> POWER_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.FLOAT.optionalFieldOf("power_multiplier", NO_MULTIPLIER).forGetter(Power::powerMultiplier),
            Codec.FLOAT.optionalFieldOf("critical_chance_bonus", 0.0f).forGetter(Power::criticalChanceBonus),
            Codec.FLOAT.optionalFieldOf("critical_damage_bonus", 0.0f).forGetter(Power::criticalDamageBonus),
            Codec.INT.optionalFieldOf("ricochet", 0).forGetter(Power::ricochet),
            Codec.INT.optionalFieldOf("pierce", 0).forGetter(Power::pierce),
            Codec.INT.optionalFieldOf("bounce", 0).forGetter(Power::bounce),
            Codec.FLOAT.optionalFieldOf("range_add", 0.0f).forGetter(Power::rangeAdd),
            Codec.INT.optionalFieldOf("channel_ticks_add", 0).forGetter(Power::channelTicksAdd))
            .apply(instance, Power::new));

    /**
     * knockback_multiply defaults to zero, not one, and isEmpty treats zero as unset, so zero
     * rather than NO_MULTIPLIER means "leave knockback alone".
     */
    private static final MapCodec<Reach> REACH_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.FLOAT.optionalFieldOf("effect_duration_add", 0.0f).forGetter(Reach::effectDurationAdd),
            Codec.INT.optionalFieldOf("effect_amplifier_add", 0).forGetter(Reach::effectAmplifierAdd),
            Codec.STRING.listOf().optionalFieldOf("impact_school", List.of()).forGetter(Reach::impactSchools),
            Codec.STRING.listOf().optionalFieldOf("impact_type", List.of()).forGetter(Reach::impactTypes),
            Codec.FLOAT.optionalFieldOf("ricochet_range", 0.0f).forGetter(Reach::ricochetRange),
            Codec.FLOAT.optionalFieldOf("knockback_multiply", 0.0f).forGetter(Reach::knockbackMultiply),
            SpellLaunchTuning.CODEC.optionalFieldOf("launch", SpellLaunchTuning.NONE).forGetter(Reach::launch),
            SpellChainTuning.CODEC.optionalFieldOf("chain_reaction", SpellChainTuning.NONE).forGetter(Reach::chainReaction),
            Codec.FLOAT.optionalFieldOf("cooldown_reduction", 0.0f).forGetter(Reach::cooldownReduction),
            Codec.FLOAT.optionalFieldOf("trigger_chance_add", 0.0f).forGetter(Reach::triggerChanceAdd))
            .apply(instance, Reach::new));

    /**
     * Both halves read their keys from the same object, so a tuning stays one flat object and key
     * names must not repeat across halves.
     */
    public static final MapCodec<SpellTuning> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            POWER_CODEC.forGetter(tuning -> new Power(tuning.powerMultiplier(), tuning.criticalChanceBonus(),
                    tuning.criticalDamageBonus(), tuning.ricochet(), tuning.pierce(), tuning.bounce(), tuning.rangeAdd(), tuning.channelTicksAdd())),
            REACH_CODEC.forGetter(tuning -> new Reach(tuning.effectDurationAdd(), tuning.effectAmplifierAdd(),
                    tuning.impactSchools(), tuning.impactTypes(), tuning.ricochetRange(), tuning.knockbackMultiply(), tuning.launch(),
                    tuning.chainReaction(), tuning.cooldownReduction(), tuning.triggerChanceAdd())))
            .apply(instance, (power, reach) -> new SpellTuning(power.powerMultiplier(), power.criticalChanceBonus(),
                    power.criticalDamageBonus(), power.ricochet(), power.pierce(), power.bounce(), power.rangeAdd(), power.channelTicksAdd(),
                    reach.effectDurationAdd(), reach.effectAmplifierAdd(), reach.impactSchools(), reach.impactTypes(), reach.ricochetRange(),
                    reach.knockbackMultiply(), reach.launch(), reach.chainReaction(), reach.cooldownReduction(), reach.triggerChanceAdd())));

    /**
     * The standalone object form. SpellTune uses MAP_CODEC instead, so its keys sit inline.
     */
    public static final Codec<SpellTuning> CODEC = Customs.wrap(SpellTuning.class, MAP_CODEC.codec());

    /**
     * Normalizes the lists to immutable copies and missing launch and chain tunings to their empty values.
     */
    public SpellTuning {
        impactSchools = impactSchools == null ? List.of() : List.copyOf(impactSchools);
        impactTypes = impactTypes == null ? List.of() : List.copyOf(impactTypes);
        launch = launch == null ? SpellLaunchTuning.NONE : launch;
        chainReaction = chainReaction == null ? SpellChainTuning.NONE : chainReaction;
    }

    /** Whether this tuning would leave a spell exactly as it was. */
    public boolean isEmpty() {
        // Exact float comparison; a decoded 1.0 equals NO_MULTIPLIER. impactSchools and
        // impactTypes are not checked, so a tuning that only filters impacts counts as empty.
        return powerMultiplier == NO_MULTIPLIER && criticalChanceBonus == 0.0f
                && criticalDamageBonus == 0.0f && !hasPerks() && rangeAdd == 0.0f
                && channelTicksAdd == 0 && effectDurationAdd == 0.0f
                && effectAmplifierAdd == 0 && knockbackMultiply == 0.0f
                && cooldownReduction == 0.0f && launch.isEmpty() && triggerChanceAdd == 0.0f;
    }

    /**
     * Where a trigger's base chance lands once {@link #triggerChanceAdd()} pushes it, clamped to
     * "never" and "always".
     */
    public float chanceFrom(float base) {
        // Base 0.3 with an add of 0.9 gives 1.2, clamped to 1.0. Base 0.2 with -0.5 gives 0.0. A
        // NaN sum stays NaN, because Math.min and Math.max pass NaN through.
        return Math.max(NO_CHANCE, Math.min(CERTAIN, base + triggerChanceAdd));
    }

    /** Whether any ricochet, pierce, bounce, ricochet range or chain reaction perk is set. */
    public boolean hasPerks() {
        // Tested with != 0, so negative counts also count as perks.
        return ricochet != 0 || pierce != 0 || bounce != 0 || ricochetRange != 0.0f || !chainReaction.isEmpty();
    }

    /** Whether {@link #powerMultiplier()}, {@link #criticalChanceBonus()} or {@link #criticalDamageBonus()} is set. */
    public boolean hasPower() {
        // These three fields are also part of isEmpty.
        return powerMultiplier != NO_MULTIPLIER || criticalChanceBonus != 0.0f || criticalDamageBonus != 0.0f;
    }

    /** Whether {@link #impactSchools()} or {@link #impactTypes()} is set. */
    public boolean filtersImpacts() {
        // This filter is not part of isEmpty.
        return !impactSchools.isEmpty() || !impactTypes.isEmpty();
    }
}
