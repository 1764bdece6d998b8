package net.jalvoto.combat_styles.equipment;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1309;

/**
 * Tracks pending dodge windows.
 *
 * <p>A grant names the chance to dodge and how long it stays open; the roll
 * happens when {@link #shouldDodge} is asked, and an unused window lapses on
 * its own. Kept in memory only.
 */
public final class DodgeState {
    private DodgeState() {
    }

    private record Window(float chance, long expiresAt) {
    }

    private static final Map<UUID, Window> WINDOWS = new ConcurrentHashMap<>();

    /** Drops a player's open window. */
    public static void forget(UUID playerId) {
        WINDOWS.remove(playerId);
    }

    public static void grant(class_1309 player, float chance, int durationTicks) {
        // A refused grant leaves any open window as it was.
        if (player == null || chance <= 0 || durationTicks <= 0) {
            return;
        }
        // A new grant replaces the open window rather than adding to it.
        WINDOWS.put(player.method_5667(), new Window(chance, player.method_37908().method_8510() + durationTicks));
    }

    /** Rolls against the open window, dropping it once it has expired. */
    public static boolean shouldDodge(class_1309 player) {
        if (player == null) {
            return false;
        }
        Window window = WINDOWS.get(player.method_5667());
        if (window == null) {
            return false;
        }
        long now = player.method_37908().method_8510();
        // The expiry tick is still open. A grant at tick 100 for 20 ticks can dodge through tick
        // 120.
        if (now > window.expiresAt()) {
            WINDOWS.remove(player.method_5667());
            return false;
        }
        // A roll doesn't use the window up, so every call while it is open draws again.
        return player.method_59922().method_43057() < window.chance();
    }

    /** Drops windows that have expired without being used. */
    public static void tick(long gameTime) {
        // This uses the same strict comparison as shouldDodge, so a window is never dropped on its
        // last open tick.
        WINDOWS.values().removeIf(window -> gameTime > window.expiresAt());
    }
}
