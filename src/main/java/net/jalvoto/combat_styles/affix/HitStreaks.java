package net.jalvoto.combat_styles.affix;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1309;
import net.jalvoto.combat_styles.config.CombatStylesConfig;

/**
 * Per-player hit-streak tracking for combo/streak mechanics.
 *
 * <p>Two levels of tracking:
 * <ul>
 *   <li><b>Total streak:</b> the best streak among the tracked targets</li>
 *   <li><b>Per-target streak:</b> consecutive hits on each specific target independently</li>
 * </ul>
 *
 * <p>A "streak" increments when a player hits the same target in consecutive swings
 * and resets when the target changes. Targets hit in the current swing are preserved
 * for the next swing so their streaks continue.
 */
public final class HitStreaks {
	private record Entry(
		Set<UUID> lastTargets,
		Set<UUID> currentTargets,
		Map<UUID, Integer> streaks,
		long lastHitTick
	) {}

	private static final Map<UUID, Entry> STREAKS = new ConcurrentHashMap<>();

	private HitStreaks() {}

	/** Clears all streaks for the given player UUID. */
	public static void forget(UUID playerId) {
		STREAKS.remove(playerId);
	}

	/** Clears all streaks that have not been updated within the configured timeout. */
	public static void expire(long gameTime) {
		long timeout = CombatStylesConfig.get().hitHistoryTimeout();
		// An entry exactly timeout ticks old survives, and only older ones are dropped.
		STREAKS.values().removeIf(entry -> gameTime - entry.lastHitTick() > timeout);
	}

	/**
	 * Called at the start of each swing to preserve previous-swing targets for streak continuation.
	 */
	public static void beginSwing(class_1309 player) {
		if (player == null || player.method_37908().method_8608()) return;
		Entry entry = activeEntry(player);
		// A swing that hit nothing leaves the entry unchanged, so the targets of the earlier swing
		// stay the last targets.
		if (entry == null || entry.currentTargets().isEmpty()) return;
		Set<UUID> rolled = new LinkedHashSet<>(entry.currentTargets());
		Map<UUID, Integer> kept = new LinkedHashMap<>();
		for (UUID id : rolled) {
			Integer streak = entry.streaks().get(id);
			// A target hit this swing but missing a streak resumes at 1.
			kept.put(id, streak == null ? 1 : streak);
		}
		// The hit tick is not advanced, so starting a swing does not extend the timeout.
		STREAKS.put(player.method_5667(), new Entry(rolled, new LinkedHashSet<>(), kept, entry.lastHitTick()));
	}

	/** Records a hit on {@code target}, updating both total and per-target streaks. */
	public static void record(class_1309 player, class_1309 target) {
		if (player == null || target == null || player.method_37908().method_8608()) return;

		UUID targetId = target.method_5667();
		Entry previous = activeEntry(player);
		Set<UUID> last = previous == null ? Set.of() : previous.lastTargets();
		Set<UUID> current = previous == null ? new LinkedHashSet<>() : new LinkedHashSet<>(previous.currentTargets());
		Map<UUID, Integer> streaks = previous == null ? new LinkedHashMap<>() : new LinkedHashMap<>(previous.streaks());

		// A second hit on the same target in one swing does not count again. For example, a hit in
		// swing one gives 1 and a hit in swing two gives 2.
		if (current.add(targetId)) {
			int streak = last.contains(targetId) ? streaks.getOrDefault(targetId, 0) + 1 : 1;
			streaks.put(targetId, streak);
		}

		// Streaks of targets in neither the last nor the current swing are dropped.
		streaks.keySet().retainAll(union(last, current));
		STREAKS.put(player.method_5667(), new Entry(
			previous == null ? new LinkedHashSet<>() : previous.lastTargets(),
			current,
			streaks,
			player.method_37908().method_8510()
		));
	}

	/** Returns the current total hit streak for {@code player}, or 0 if not active. */
	public static int streakOf(class_1309 player) {
		Entry entry = activeEntry(player);
		if (entry == null) return 0;
		int best = 0;
		// The result is 0 when no target is tracked.
		for (int streak : entry.streaks().values()) best = Math.max(best, streak);
		return best;
	}

	/** Returns the per-target hit streak for the given {@code target}, or 0 if not active. */
	public static int streakOf(class_1309 player, class_1309 target) {
		Entry entry = activeEntry(player);
		if (entry == null || target == null) return 0;
		return entry.streaks().getOrDefault(target.method_5667(), 0);
	}

	/** Returns true if {@code target} was also hit in the previous swing. */
	public static boolean isSameTarget(class_1309 player, class_1309 target) {
		Entry entry = activeEntry(player);
		return entry != null && target != null && entry.lastTargets().contains(target.method_5667());
	}

	private static Set<UUID> union(Set<UUID> left, Set<UUID> right) {
		Set<UUID> both = new LinkedHashSet<>(left);
		both.addAll(right);
		return both;
	}

	private static Entry activeEntry(class_1309 player) {
		Entry entry = STREAKS.get(player.method_5667());
		if (entry == null) return null;
		long elapsed = player.method_37908().method_8510() - entry.lastHitTick();
		// A stale entry is removed when it is read, so every query and update starts fresh after
		// the timeout.
		if (elapsed > CombatStylesConfig.get().hitHistoryTimeout()) {
			STREAKS.remove(player.method_5667());
			return null;
		}
		return entry;
	}
}
