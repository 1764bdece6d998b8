package net.jalvoto.combat_styles.equipment;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.bettercombat.logic.PlayerAttackProperties;
import net.minecraft.class_1309;

/// Owed combo holds, paid against Better Combat's combo counter through the player's
/// PlayerAttackProperties.
public final class ComboHold {

    private static final Map<UUID, Integer> PENDING = new ConcurrentHashMap<>();

    private ComboHold() {
    }



    /** Adds to the owed hold rather than replacing it; at least one slot. */
    public static void queue(class_1309 player, int slots) {
        if (player == null) return;
        // Holds add up: queueing 1 and then 2 owes 3.
        PENDING.merge(player.method_5667(), Math.max(1, slots), Integer::sum);
    }

    /** Takes the owed hold off the combo counter, never below zero. No-op when nothing is owed. */
    public static void apply(class_1309 player) {
        if (player == null) return;
        // The whole debt is taken off at once. For an entity that is not PlayerAttackProperties,
        // the debt is dropped with no effect.
        Integer released = PENDING.remove(player.method_5667());
        if (released == null || released <= 0) return;

        if (player instanceof PlayerAttackProperties properties) {
            // A combo of 1 with 3 owed becomes 0, not -2.
            properties.setComboCount(Math.max(0, properties.getComboCount() - released));
        }
    }

    /**
     * Sets the combo counter directly, never below zero.
     *
     * @param naturalTarget the combo count to adopt
     */
    public static void align(class_1309 player, int naturalTarget) {
        if (player instanceof PlayerAttackProperties properties) {
            // A negative target becomes 0. Any owed hold in PENDING is left untouched.
            properties.setComboCount(Math.max(0, naturalTarget));
        }
    }

    /** Whether a hold is still owed. */
    public static boolean pending(class_1309 player) {
        return player != null && PENDING.containsKey(player.method_5667());
    }

    public static void forget(UUID playerId) {
        PENDING.remove(playerId);
    }
}
