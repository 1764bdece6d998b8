package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.bettercombat.api.fx.ParticlePlacement;
import net.bettercombat.api.fx.TrailAppearance;
import net.bettercombat.client.particle.SlashParticleUtil;
import net.minecraft.class_742;

/**
 * Spawns slashes after a delay.
 *
 * <p>The wait is measured in client-world time: each pending slash is due at the world
 * time it was scheduled at plus its delay.
 */
public final class SlashScheduler {

    private record Pending(
        class_742 player,
        boolean offHand,
        float range,
        ParticlePlacement placement,
        TrailAppearance appearance,
        long dueAt
    ) {}

    /**
     * Shared by every player; clear() drops all of them at once.
     */
    private static final List<Pending> PENDING = new ArrayList<>();

    private SlashScheduler() {}

    /**
     * Schedules one slash.
     *
     * @param delayTicks the delay; a value of 0 or less schedules nothing
     */
    public static void schedule(
        class_742 player,
        boolean offHand,
        float range,
        ParticlePlacement placement,
        TrailAppearance appearance,
        int delayTicks
    ) {
        // A null player or placement, or a delay of 0 or less, is ignored.
        if (player == null || placement == null || delayTicks <= 0) return;

        // Example: scheduled at world time 1000 with delay 5, it is due at 1005.
        long dueAt = player.method_37908().method_8510() + delayTicks;
        PENDING.add(new Pending(player, offHand, range, placement, appearance, dueAt));
    }

    /**
     * Spawns everything due at {@code gameTime}.
     */
    public static void tick(long gameTime) {
        if (PENDING.isEmpty()) return;

        Iterator<Pending> it = PENDING.iterator();
        while (it.hasNext()) {
            Pending p = it.next();

            class_742 local = p.player();
            // Dead or removed while it waited: drop the slash.
            if (local.method_31481() || !local.method_5805()) {
                it.remove();
                continue;
            }

            // At or past the due time, so a tick that arrives late still spawns the slash.
            if (gameTime >= p.dueAt()) {
                // Removed through the iterator, so the list is never changed behind it while it
                // loops.
                it.remove();
                SlashParticleUtil.spawnParticles(
                    p.player(),
                    p.offHand(),
                    p.range(),
                    List.of(p.placement()),
                    p.appearance()
                );
            }
        }
    }

    /**
     * Drops everything waiting.
     */
    public static void clear() {
        PENDING.clear();
    }
}
