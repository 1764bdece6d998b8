package net.jalvoto.combat_styles.equipment;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1309;
import net.minecraft.class_243;

/**
 * Keeps a dash moving over several ticks by rewriting the player's horizontal
 * velocity each tick, instead of moving them all at once.
 *
 * <p>The vertical velocity is left alone.
 */
public final class DashGlide {
    /** The longest a glide may be held. */
    private static final int MAX_TICKS = 40;

    private record Glide(double x, double z, int ticksLeft) {
    }

    private static final Map<UUID, Glide> ACTIVE = new ConcurrentHashMap<>();

    private DashGlide() {
    }

    /**
     * Starts the glide: {@code perTick} horizontal velocity along {@code direction},
     * held for the ticks after the first, up to {@link #MAX_TICKS} in all.
     *
     * <p>Dashing again replaces the old glide rather than queueing behind it.
     */
    public static void begin(class_1309 player, class_243 direction, double perTick, int ticks) {
        // A null player or direction also starts nothing and leaves any running glide in place.
        if (player == null || direction == null || ticks <= 1) {
            // Nothing to hold past the first tick.
            return;
        }
        // Only x and z are scaled; the direction's y is ignored.
        ACTIVE.put(player.method_5667(), new Glide(
                direction.field_1352 * perTick,
                direction.field_1350 * perTick,
                Math.min(ticks, MAX_TICKS) - 1));
    }

    /** Stops the glide on the spot. */
    public static void cancel(class_1309 player) {
        if (player != null) {
            ACTIVE.remove(player.method_5667());
        }
    }

    /** Drops a player's leftover glide. */
    public static void forget(UUID playerId) {
        ACTIVE.remove(playerId);
    }

    /**
     * Writes the glide's horizontal velocity for this tick, ending the glide once
     * it is spent or the player runs into something sideways.
     */
    public static void tick(class_1309 player) {
        if (player == null) {
            return;
        }
        Glide glide = ACTIVE.get(player.method_5667());
        if (glide == null) {
            return;
        }
        // This is checked before writing, so a spent or blocked glide doesn't push one extra tick.
        if (glide.ticksLeft() <= 0 || player.field_5976) {
            ACTIVE.remove(player.method_5667());
            return;
        }
        class_243 velocity = player.method_18798();
        // The vertical velocity is carried over so gravity and jumps still apply mid-glide.
        player.method_18800(glide.x(), velocity.field_1351, glide.z());
        // Flags the changed velocity so it is sent to the client.
        player.field_6037 = true;
        // Glide is immutable, so the count goes down by storing a new record.
        ACTIVE.put(player.method_5667(), new Glide(glide.x(), glide.z(), glide.ticksLeft() - 1));
    }
}
