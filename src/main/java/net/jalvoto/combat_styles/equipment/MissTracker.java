package net.jalvoto.combat_styles.equipment;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import net.minecraft.class_1309;
import net.jalvoto.combat_styles.style.AttackDrag;

/**
 * Detects a swing that connected with no entity: each swing is queued with the swing id current when it is scheduled,
 * and once its delay (base plus the weapon's drag) has elapsed, a missed swing is reported to the handler. Nothing is
 * queued while no handler is set.
 */
public final class MissTracker {
	/** Base resolve delay in ticks, before any drag is added. */
	private static final int RESOLVE_DELAY = 6;

	/**
	 * Records compare by value, so scheduling the same player, combo, due tick and swing id twice
	 * leaves one entry in the set.
	 */
	private record Pending(class_1309 player, int comboCount, long dueAt, long swingId) {}

	private static final Set<Pending> PENDING = ConcurrentHashMap.newKeySet();

	private static volatile BiConsumer<class_1309, Integer> handler;

	private MissTracker() {}

	/** Sets the resolver that receives missed swings. */
	public static void setHandler(BiConsumer<class_1309, Integer> resolver) {
		handler = resolver;
	}

	/** Queues a swing's miss check; a no-op without a handler. */
	public static void schedule(class_1309 player, int comboCount) {
		if (player == null || handler == null) return;
		long now = player.method_37908().method_8510();
		// The id is taken now, so the later check judges this swing rather than whichever swing is
		// current when it resolves.
		long swingId = CombatState.currentSwingId(player);
		PENDING.add(new Pending(player, comboCount, now + delayFor(player, comboCount), swingId));
	}

	/** The base delay, extended by the swing's drag ticks when drag is enabled. */
	private static int delayFor(class_1309 player, int comboCount) {
		AttackDrag drag = SwingDrag.dragFor(player, comboCount);
		if (!drag.enabled()) return RESOLVE_DELAY;
		// Negative drag ticks count as 0, so the delay is never under 6. For example, drag 4 gives
		// a due tick of now + 10.
		return RESOLVE_DELAY + Math.max(0, drag.ticks());
	}

	/** Resolves checks whose delay has elapsed at {@code gameTime}. */
	public static void tick(long gameTime) {
		if (PENDING.isEmpty()) return;
		// Every due entry is removed whatever the outcome, so each swing is judged at most once.
		// The handler is read once per entry, so a concurrent setHandler can't split the check
		// from the call. Only a miss on a world where method_8608 is false reaches the resolver.
		PENDING.removeIf(pending -> {
			if (gameTime < pending.dueAt()) return false;
			var player = pending.player();
			var resolver = handler;
			boolean missed = player != null && CombatState.swingMissed(player, pending.swingId());
			if (resolver != null && player != null && player.method_5805() && !player.method_37908().method_8608() && missed) {
				resolver.accept(player, pending.comboCount());
			}
			return true;
		});
	}
}
