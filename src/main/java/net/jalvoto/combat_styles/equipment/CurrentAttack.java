package net.jalvoto.combat_styles.equipment;

import net.bettercombat.BetterCombatMod;
import net.bettercombat.api.AttackHand;
import net.bettercombat.api.ComboState;
import net.minecraft.class_1309;
import net.jalvoto.combat_styles.actor.CombatActors;
import net.jalvoto.combat_styles.style.StyleEntry;

/**
 * Which move a player is throwing, as triggers and conditions are allowed to
 * know it, read from Better Combat's combo state.
 */
public record CurrentAttack(
        /** Index into the combo, 0-based; -1 when there is no combo. */
        int slot,
        /** How many moves the combo chains through; 0 when there is none. */
        int size,
        /** The hitbox's name, or null when there is none. */
        String hitbox,
        StyleEntry entry
) {
    /**
     * What the player is swinging, or null on the client, with no swung hand, or
     * once the combo would have reset.
     */
    public static CurrentAttack of(class_1309 player) {
        // A null player also returns null here.
        if (player == null || player.method_37908().method_8608()) {
            // Only read on the server.
            return null;
        }
        AttackHand hand = CombatState.swungHand(player);
        // A swing older than the reset span counts as no combo at all, matching what Better Combat
        // would do on the next swing.
        if (hand == null || CombatState.ticksSinceSwungHand(player) > comboResetTicks(player)) {
            return null;
        }
        ComboState combo = hand.combo();
        int size = combo == null ? 0 : combo.total();
        // combo.current() is taken as 1-based. The third move of three gives slot 2.
        int slot = size > 0 ? combo.current() - 1 : -1;
        String hitbox = hand.attack() != null && hand.attack().hitbox() != null
                ? hand.attack().hitbox().name()
                : null;
        return new CurrentAttack(slot, size, hitbox, CombatState.swungEntry(player));
    }

    /**
     * The longest a player may leave between swings without starting the combo
     * over, scaled from the player's attack cooldown by Better Combat's reset rate.
     */
    private static long comboResetTicks(class_1309 player) {
        // Example: a 12-tick attack cooldown at a reset rate of 3 allows 36 ticks between swings.
        return Math.round(CombatActors.attackCooldownTicks(player) * BetterCombatMod.config.combo_reset_rate);
    }
}
