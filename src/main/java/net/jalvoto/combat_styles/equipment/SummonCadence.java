package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.jalvoto.combat_styles.entity.AbilityPick;
import net.jalvoto.combat_styles.entity.SummonAim;

/**
 * How a weapon's summons cast: ability pick, recast interval, aim, passives, and the per-entry abilities with their
 * tunings.
 */
public record SummonCadence(
        Optional<AbilityPick> abilityPick,
        Optional<Integer> recastTicks,
        Optional<SummonAim> aim,
        List<SummonPassive> passives,
        List<String> carriedAbilities,
        List<Optional<AbilityTuning>> activeTunings) {

    public static final String KEY_ABILITY_PICK = "ability_pick";
    public static final String KEY_RECAST_TICKS = "recast_ticks";
    /**
     * Also read inside the actives block by SummonActives, under the same names.
     */
    public static final String KEY_AIM = "aim";
    public static final String KEY_PASSIVES = "passives";

    /** Recast-ticks value meaning the summon does not recast. */
    public static final int NEVER_RECASTS = 0;

    /**
     * Everything is empty here, so isEmpty() is true and encoding writes no actives block.
     */
    public static final SummonCadence NONE = new SummonCadence(
            Optional.empty(), Optional.empty(), Optional.empty(), List.of(), List.of(), List.of());

    /**
     * Reads both the {@code actives} block and the flat top-level keys, preferring the block; writes only the block.
     * Passives stay top level.
     */
    public static final MapCodec<SummonCadence> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            SummonActives.CODEC.optionalFieldOf(SummonActives.KEY).forGetter(SummonCadence::actives),

            // Flat keys are read only; they are never written back.
            AbilityPick.CODEC.optionalFieldOf(KEY_ABILITY_PICK).forGetter(c -> Optional.empty()),
            Codec.INT.optionalFieldOf(KEY_RECAST_TICKS).forGetter(c -> Optional.empty()),
            SummonAim.CODEC.optionalFieldOf(KEY_AIM).forGetter(c -> Optional.empty()),

            SummonPassive.CODEC.listOf().optionalFieldOf(KEY_PASSIVES, List.of()).forGetter(SummonCadence::passives)
    ).apply(i, SummonCadence::decoded));

    public SummonCadence {
        abilityPick = abilityPick == null ? Optional.empty() : abilityPick;
        // Negative recast times clamp to 0, which is NEVER_RECASTS; for example -20 becomes 0.
        recastTicks = recastTicks == null ? Optional.empty() : recastTicks.map(ticks -> Math.max(0, ticks));
        aim = aim == null ? Optional.empty() : aim;
        passives = passives == null ? List.of() : List.copyOf(passives);
        carriedAbilities = carriedAbilities == null ? List.of() : List.copyOf(carriedAbilities);
        activeTunings = activeTunings == null ? List.of() : List.copyOf(activeTunings);
    }

    /**
     * Each field comes from the block when the block sets it, otherwise from its flat key. For
     * example, a block pick with a flat aim yields both. Abilities and tunings come only from the
     * block, in the same order, so their indices pair up.
     */
    private static SummonCadence decoded(Optional<SummonActives> actives, Optional<AbilityPick> legacyPick,
                                         Optional<Integer> legacyRecast, Optional<SummonAim> legacyAim,
                                         List<SummonPassive> passives) {
        SummonActives block = actives.orElse(null);
        return new SummonCadence(
                block != null && !block.pick().isEmpty() ? block.pick() : legacyPick,
                block != null && !block.recastTicks().isEmpty() ? block.recastTicks() : legacyRecast,
                block != null && !block.aim().isEmpty() ? block.aim() : legacyAim,
                passives,
                block == null ? List.of() : block.abilities().stream().map(AbilityUse::ability).toList(),
                block == null ? List.of() : block.abilities().stream().map(AbilityUse::tuning).toList());
    }

    private Optional<SummonActives> actives() {
        // Flat values are folded into the block here, so a decoded flat form is written back in
        // block form.
        SummonActives block = new SummonActives(uses(), abilityPick, recastTicks, aim);
        return block.isEmpty() ? Optional.empty() : Optional.of(block);
    }

    /** A copy carrying these per-entry abilities, leaving every other field as it was. */
    public SummonCadence carrying(List<String> abilities) {
        // Tunings stay paired by position. A longer ability list leaves the extra entries untuned,
        // and surplus tunings are kept but not used by uses().
        return new SummonCadence(abilityPick, recastTicks, aim, passives, abilities, activeTunings);
    }

    /** {@link #carriedAbilities} paired by position with their {@link #activeTunings}. */
    public List<AbilityUse> uses() {
        List<AbilityUse> uses = new ArrayList<>();
        // The result always has one entry per carried ability, whatever the length of
        // activeTunings.
        for (int index = 0; index < carriedAbilities.size(); index++) {
            uses.add(new AbilityUse(carriedAbilities.get(index), tuningAt(index)));
        }
        return uses;
    }

    /** The tuning at {@code index}, or empty when out of range or untuned. */
    public Optional<AbilityTuning> tuningAt(int index) {
        // Any index is accepted, including negative ones.
        return index >= 0 && index < activeTunings.size() ? activeTunings.get(index) : Optional.empty();
    }

    /** The carried abilities, or {@code fallback} when there are none. */
    public List<String> abilitiesOr(List<String> fallback) {
        // The fallback is returned as given, without a copy.
        return carriedAbilities.isEmpty() ? fallback : carriedAbilities;
    }

    public boolean isEmpty() {
        return abilityPick.isEmpty() && recastTicks.isEmpty() && aim.isEmpty() && passives.isEmpty();
    }
}
