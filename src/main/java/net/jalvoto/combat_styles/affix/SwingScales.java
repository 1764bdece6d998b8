package net.jalvoto.combat_styles.affix;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.jalvoto.combat_styles.style.AttackOverride;

/**
 * The cooldown and timing multipliers a swing runs at.
 *
 * <p>Two effects feed in: the combo page's own cooldown scale, and any haste
 * passed on by the previous swing's "hastens next".</p>
 */
public final class SwingScales {

    /**
     * Holds only static helpers; every entry point treats a null player as neutral (scale 1, no
     * animation scaling).
     */
    private SwingScales() {
    }

    /** Cooldown scale from the combo page's own override, else 1. */
    private static float ownCooldownScaleFor(class_1309 player, int comboCount) {
        if (player == null) return 1f;
        AttackOverride override = CombatEffectDealer.plannedAttackOverrideFor(player, comboCount);
        // A page with an override but no cooldown scale runs at 1; for example, a cooldown scale
        // of 0.8 gives 0.8.
        return override == null ? 1f
                : (float) override.cooldownScale().map(d -> (float) d.amount()).orElse(1f);
    }

    /** Haste carried in from the previous swing's "hastens next", else 1. */
    private static float inheritedHasteFor(class_1309 player, int comboCount) {
        // The first swing (combo 0) has no previous swing to inherit from, so it always runs
        // without haste, and so does any negative count.
        if (player == null || comboCount <= 0) return 1f;
        // Haste is read from the previous step's planned override, not the current one.
        AttackOverride previous = CombatEffectDealer.plannedAttackOverrideFor(player, comboCount - 1);
        return previous == null ? 1f
                : (float) previous.hastensNext().map(d -> (float) d.amount()).orElse(1f);
    }

    /** Whether this swing's page override scales its animation. */
    public static boolean scalesAnimation(class_1309 player, int comboCount) {
        if (player == null) return false;
        AttackOverride override = CombatEffectDealer.plannedAttackOverrideFor(player, comboCount);
        return override != null && override.scalesAnimation();
    }

    /** The full timing scale this swing runs at: page scale times any haste it inherited. */
    public static float upcomingTimingScaleFor(class_1309 player, int comboCount) {
        if (player == null) return 1f;
        // The two factors multiply: for example, own 0.8 and inherited 0.5 give 0.4.
        return ownCooldownScaleFor(player, comboCount) * inheritedHasteFor(player, comboCount);
    }

    /** Cooldown multiplier for this step: the page's own scale. */
    public static float cooldownScaleFor(class_1309 player, int comboCount) {
        if (player == null) return 1f;
        AttackOverride o = CombatEffectDealer.plannedAttackOverrideFor(player, comboCount);
        float own = ownCooldownScaleFor(player, comboCount);
        float inherited = inheritedHasteFor(player, comboCount);
        float scale = own;
        // This block only logs. It looks up the weapon and sequence for the log line and does not
        // change the returned value.
        if (net.jalvoto.combat_styles.config.CombatStylesConfig.get().debugLogging()) {
            class_1799 w = CombatEffectDealer.swingingWeapon(player, comboCount);
            net.jalvoto.combat_styles.style.StyleSequence seq =
                    net.jalvoto.combat_styles.style.SequenceService.sequenceOf(w,
                            net.jalvoto.combat_styles.actor.CombatActors.movesetOf(player));
            int slots = seq.entries().size();
            net.jalvoto.combat_styles.CombatStyles.LOGGER.info(
                    "[CD-resolve] combo={} seqCombo={} slots={} slot={} override={} own={} inherited={} scale={}",
                    comboCount,
                    net.jalvoto.combat_styles.equipment.SequenceSlots.sequenceComboOf(player, comboCount),
                    slots,
                    slots <= 0 ? -1
                            : net.jalvoto.combat_styles.equipment.SequenceSlots.liveSlot(
                                    player, w, comboCount, slots),
                    o == null ? "none" : "found", own, inherited, scale);
        }
        return scale;
    }

    /**
     * Scale for the post-swing combo window: the larger of this swing's own
     * scale and the next swing's own scale times the haste this swing passes on.
     */
    public static float comboWindowScaleFor(class_1309 player, int comboCount) {
        if (player == null) return 1f;
        float own = ownCooldownScaleFor(player, comboCount);
        // The next step's own scale is read from combo + 1, without its inherited haste; the haste
        // this swing passes on is applied below.
        float next = ownCooldownScaleFor(player, comboCount + 1);
        AttackOverride o = CombatEffectDealer.plannedAttackOverrideFor(player, comboCount);
        float hastens = o == null ? 1f
                : (float) o.hastensNext().map(d -> (float) d.amount()).orElse(1f);
        // The window takes the longer of the two timings so it covers both. For example, own 1.0,
        // next 0.8 and hastens 0.5 give max(1.0, 0.4) = 1.0. Own 0.6, next 1.0 and no haste give
        // 1.0.
        return Math.max(own, next * hastens);
    }
}
