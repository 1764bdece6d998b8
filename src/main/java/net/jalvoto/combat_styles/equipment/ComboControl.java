package net.jalvoto.combat_styles.equipment;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1309;
import net.minecraft.class_3222;
import net.jalvoto.combat_styles.debug.CombatDebug;
import net.jalvoto.combat_styles.network.HoldComboPayload;
import net.jalvoto.combat_styles.network.NetworkManager;

/**
 * Holds Better Combat's combo back so the next swing replays a slot, and tells the client about it.
 */
public final class ComboControl {

    private ComboControl() {
    }

    /** Players whose combo was just held for a repeat. */
    private static final Set<UUID> REPEATED = ConcurrentHashMap.newKeySet();

    public static void forget(UUID playerId) {
        ComboHold.forget(playerId);
        REPEATED.remove(playerId);
    }

    /** Returns the reported combo unchanged. */
    public static int adjust(class_1309 player, int reported) {
        return reported;
    }

    public static void recordSwing(class_1309 player, int reported) {
    }

    public static void markUsed(class_1309 player, int reported) {
    }

    public static void beginSwing(class_1309 player) {
    }

    /** {@link #holdSlot(class_1309, int)} for a single slot. */
    public static void holdSlot(class_1309 player) {
        holdSlot(player, 1);
    }

    /**
     * Rolls her combo back by {@code slots} (at least one) so the next swing replays them, and sends the
     * hold to her client. Server-side only; ignored while a hold is still owed.
     */
    public static void holdSlot(class_1309 player, int slots) {
        if (player == null || player.method_37908().method_8608()) return;
        // A request for 0 or fewer slots holds one.
        int held = Math.max(1, slots);
        // Only one hold can be owed at a time. A second request while one is pending is dropped,
        // not added on.
        if (ComboHold.pending(player)) {
            CombatDebug.note(player, "repeat — already owed, ignoring");
            return;
        }
        ComboHold.queue(player, held);
        // apply removes the owed entry at once, so this hold no longer reads as pending once it is
        // applied.
        ComboHold.apply(player);
        REPEATED.add(player.method_5667());
        if (player instanceof class_3222 served) {
            // The client is told only for class_3222 players, and is sent the clamped count.
            NetworkManager.sendHoldCombo(served, new HoldComboPayload(held));
        }
        CombatDebug.note(player, "repeat — combo held, next swing replays this slot");
    }

    /** Whether her combo was just held for a repeat, clearing the flag. */
    public static boolean consumeRepeat(class_1309 player) {
        // This flag reads true once per hold and is then cleared.
        return player != null && REPEATED.remove(player.method_5667());
    }

    public static boolean hasRefund(class_1309 player) {
        return ComboHold.pending(player);
    }

    /** Drops any owed hold. */
    public static void clear(class_1309 player) {
        // REPEATED is left alone here. forget clears both.
        if (player != null) ComboHold.forget(player.method_5667());
    }
}
