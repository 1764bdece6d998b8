package net.jalvoto.combat_styles.equipment;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1309;

/**
 * The damage-ignoring window granted by {@code take_no_damage}, keyed by player UUID and
 * holding the game time at which each window expires.
 */
public final class IFrameState {

    /**
     * Values are absolute times from method_8510 of the player's method_37908, so windows compare
     * only against that clock.
     */
    private static final Map<UUID, Long> WINDOWS = new ConcurrentHashMap<>();

    private IFrameState() {}

    /** Drops a player's window. */
    public static void forget(final UUID playerId) {
        WINDOWS.remove(playerId);
    }

    /**
     * Grants a window from now. Overlapping grants extend rather than stack.
     *
     * @param player   player to shield
     * @param duration window length in ticks
     */
    public static void grant(final class_1309 player, final int duration) {
        // A null player or a duration of zero or less grants nothing.
        if (player == null || duration <= 0) return;

        long until = player.method_37908().method_8510() + duration;
        // Max keeps the later expiry. A 20-tick grant at time 100 and then a 5-tick grant at 110
        // leaves 120, not 115 or 125.
        WINDOWS.merge(player.method_5667(), until, Math::max);
    }

    /** @return whether damage is being intercepted for the player */
    public static boolean active(final class_1309 player) {
        if (player == null) return false;

        Long until = WINDOWS.get(player.method_5667());
        if (until == null) return false;

        // The last tick counts. With a window until 120, this is active at 120 and inactive at
        // 121, when the entry is also removed.
        if (player.method_37908().method_8510() > until) {
            WINDOWS.remove(player.method_5667());
            return false;
        }
        return true;
    }

    /**
     * @return ticks of shielding left
     */
    public static int ticksLeft(final class_1309 player) {
        if (player == null) return 0;

        Long until = WINDOWS.get(player.method_5667());
        // Never negative; an expired window that has not been removed yet reads 0.
        return until == null ? 0
                : (int) Math.max(0L, until - player.method_37908().method_8510());
    }

    /** Expires stale windows. */
    public static void tick(final long gameTime) {
        // Same strict comparison as active, so a window ending at gameTime survives this tick.
        WINDOWS.values().removeIf(until -> gameTime > until);
    }
}
