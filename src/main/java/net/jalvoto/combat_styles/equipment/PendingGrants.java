package net.jalvoto.combat_styles.equipment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1309;

/** Short-lived per-player grants: affix ids queued with a swing budget, read by {@link #peek} and spent one swing at a
  * time by {@link #consume}. Queuing an id again resets its budget without touching other ids. Nothing persists. */
public final class PendingGrants {
	/** Ticks after queuing when an unconsumed grant lapses (~10s). */
	private static final int EXPIRY_TICKS = 200;

	/** Remaining swing budget plus the tick it was queued, to date the expiry. */
	private record Pending(int swings, long touchedAt) {}

	/**
	 * Each player's LinkedHashMap keeps first-queue order for peek, and re-queuing an existing id
	 * doesn't move it.
	 */
	private static final Map<UUID, Map<String, Pending>> GRANTS = new ConcurrentHashMap<>();

	private PendingGrants() {}

	/** Drops a player's grants. */
	public static void forget(UUID playerId) {
		GRANTS.remove(playerId);
	}

	/** Sets the id's budget to {@code swings}, leaving other ids' budgets untouched; no-op for a non-positive budget or
	  * null id. */
	public static void queue(class_1309 player, String affixId, int swings) {
		if (player == null || affixId == null || swings <= 0) return;
		// Re-queuing also restamps the tick, which restarts that id's expiry.
		GRANTS.computeIfAbsent(player.method_5667(), id -> new LinkedHashMap<>())
				.put(affixId, new Pending(swings, player.method_37908().method_8510()));
	}

	/** The player's granted ids that have not expired. */
	public static List<String> peek(class_1309 player) {
		if (player == null) return List.of();
		var pending = GRANTS.get(player.method_5667());
		if (pending == null || pending.isEmpty()) return List.of();

		long now = player.method_37908().method_8510();
		// Expiry is pruned only here; consume spends budgets without checking age. An id queued at
		// tick 1000 is still listed at 1200 and dropped at 1201.
		pending.entrySet().removeIf(entry -> now - entry.getValue().touchedAt() > EXPIRY_TICKS);
		return pending.isEmpty() ? List.of() : List.copyOf(pending.keySet());
	}

	/** Spends one swing of every granted id, dropping ids whose budget runs out. */
	public static void consume(class_1309 player) {
		if (player == null) return;
		var pending = GRANTS.get(player.method_5667());
		if (pending == null || pending.isEmpty()) return;

		List<String> spent = new ArrayList<>();
		for (var entry : pending.entrySet()) {
			int left = entry.getValue().swings() - 1;
			// A budget of 1 is spent by the first consume.
			if (left <= 0) { spent.add(entry.getKey()); continue; }

			// setValue is not a structural change, so it is allowed during iteration. Removals
			// wait until after the loop to avoid ConcurrentModificationException.
			entry.setValue(new Pending(left, entry.getValue().touchedAt()));
		}
		spent.forEach(pending::remove);
		// The player's map is dropped once empty, so finished players leave no entry behind.
		if (pending.isEmpty()) GRANTS.remove(player.method_5667());
	}
}
