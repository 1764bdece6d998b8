package net.jalvoto.combat_styles.api;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.damage.CritRolls;
import net.jalvoto.combat_styles.equipment.OwnerScope;

/**
 * Runs a task on the server after a delay, by game tick, scoped to an owner
 * entity.
 *
 * <p>Every task is wrapped in {@code OwnerScope.bound} and
 * {@code CritRolls.bound} when it is scheduled. A task whose owner can no
 * longer be found, or, when it requires it, is no longer alive, is dropped
 * without running.</p>
 */
public final class CombatScheduler {

    /** A delay of zero ticks; {@link #after} refuses it and returns {@code false}. */
    public static final int IMMEDIATE = 0;

    private record Task(UUID owner, long dueAt, String label, Runnable action, boolean requiresAlive) {
    }

    /** Finds a player by UUID, or {@code null}. */
    @FunctionalInterface
    public interface PlayerLookup {
        class_1657 find(UUID playerId);
    }

    /**
     * A concurrent set lets a running task schedule or forget tasks while tick is iterating,
     * without a ConcurrentModificationException.
     */
    private static final Set<Task> PENDING = ConcurrentHashMap.newKeySet();

    private CombatScheduler() {}

    /** Run {@code action} {@code delayTicks} ticks from now, while {@code player} is alive. */
    public static boolean after(class_1657 player, int delayTicks, String label, Runnable action) {
        return after((class_1309) player, delayTicks, label, action, true);
    }

    /** Player form of {@link #after(class_1309, int, String, Runnable, boolean)}. */
    public static boolean after(class_1657 player, int delayTicks, String label,
                                Runnable action, boolean requiresAlive) {
        return after((class_1309) player, delayTicks, label, action, requiresAlive);
    }

    /** Run {@code action} {@code delayTicks} ticks from now, while {@code player} is alive. */
    public static boolean after(class_1309 player, int delayTicks, String label, Runnable action) {
        return after(player, delayTicks, label, action, true);
    }

    /**
     * Run {@code action} on the server {@code delayTicks} ticks from now.
     * Returns {@code false} and schedules nothing on the client, for a null
     * action or owner, or for a delay below one tick.
     *
     * @param requiresAlive skip the task when the owner is no longer alive
     */
    public static boolean after(class_1309 player, int delayTicks, String label,
                                Runnable action, boolean requiresAlive) {
        if (action == null || player == null || player.method_37908().method_8608()) return false;
        // A delay of zero or less is refused, so the caller must run immediate work itself.
        if (delayTicks <= IMMEDIATE) return false;
        // Owners are kept by UUID and looked up again at run time. The due time is world time plus
        // delay: at time 100 with delay 5, the task runs on the first tick with gameTime of 105 or
        // more.
        PENDING.add(new Task(player.method_5667(),
                player.method_37908().method_8510() + delayTicks, label,
                OwnerScope.bound(CritRolls.bound(action)), requiresAlive));
        return true;
    }

    /** Drop whatever {@code playerId} had queued. */
    public static void forget(UUID playerId) {
        // A null id matches no task, so nothing is removed.
        PENDING.removeIf(t -> t.owner().equals(playerId));
    }

    /** Drop everything. */
    public static void clear() {
        PENDING.clear();
    }

    /** How many tasks are waiting. */
    public static int pending() {
        return PENDING.size();
    }

    /**
     * Run due tasks.
     *
     * @param gameTime the current game time
     * @param lookup   resolves the queued owner UUIDs back to players
     */
    public static void tick(long gameTime, PlayerLookup lookup) {
        // A found player is passed on as the entity, so both lookups share one tick path.
        tick(gameTime, (EntityLookup) lookup::find);
    }

    /** Run due tasks, resolving owners as entities of any kind. */
    public static void tick(long gameTime, EntityLookup lookup) {
        // Skips the removeIf pass when nothing is queued.
        if (PENDING.isEmpty()) return;
        PENDING.removeIf(t -> {
            // A task that is not yet due stays queued untouched.
            if (gameTime < t.dueAt()) return false;
            class_1309 player = lookup.find(t.owner());
            // A task is dropped both when its owner cannot be found and, if the task requires it,
            // when the owner is dead.
            if (player == null || (t.requiresAlive() && !player.method_5805())) {
                return true; // owner gone: drop it rather than retry it
            }
            try {
                t.action().run();
            } catch (Throwable e) {
                // one bad task must not take down every one queued behind it
                CombatStyles.LOGGER.error("Scheduled task {} failed", t.label(), e);
            }
            // Each due task runs at most once. It is removed whether it succeeded or threw.
            return true;
        });
    }

    /** Like {@link PlayerLookup}, but for a living entity of any kind; {@code null} when not found. */
    @FunctionalInterface
    public interface EntityLookup {
        class_1309 find(UUID entityId);
    }
}
