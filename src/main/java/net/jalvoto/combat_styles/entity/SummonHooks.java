package net.jalvoto.combat_styles.entity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_3222;

/**
 * The engine-level seams a summon line plugs into, each a list of independently registered
 * callbacks so no line pre-empts another.
 *
 * <ul>
 *   <li>{@link #forget} — a player's summon state is dropped.</li>
 *   <li>{@link #keepAlive} — per-player keep-alive work.</li>
 *   <li>{@link #reload} — a reload happened, so subsystems rebuild.</li>
 *   <li>{@link #claim} — a freshly spawned summon is offered to the player it answers to.</li>
 *   <li>{@link #dive} — a player's summons strike a target.</li>
 * </ul>
 */
public final class SummonHooks {
	private SummonHooks() {
	}

	/** Run when a player's summons are forgotten. */
	private static final List<Consumer<UUID>> FORGET = new CopyOnWriteArrayList<>();
	/** Keep-alive work, run per player. */
	private static final List<Consumer<class_3222>> KEEP_ALIVE = new CopyOnWriteArrayList<>();
	/** Run on every reload. */
	private static final List<Runnable> RELOAD = new CopyOnWriteArrayList<>();
	/** Dive strikes, run in registration order. */
	private static final List<Dive> DIVE = new CopyOnWriteArrayList<>();
	/** Lines offered a freshly spawned summon. */
	private static final List<Claim> CLAIM = new CopyOnWriteArrayList<>();

	/**
	 * A spawned entity is offered to the player who called it, through
	 * {@link SummonLifecycle#freshlySpawned}. Returns whether the line claimed it.
	 */
	@FunctionalInterface
	public interface Claim {
		boolean claim(class_1297 summon, class_1657 owner);
	}

	public static void onClaim(Claim hook) {
		// Null hooks are dropped at registration, so dispatch never checks for them.
		if (hook != null) {
			CLAIM.add(hook);
		}
	}

	/**
	 * Give every registered claim a look at {@code summon}. Broadcasts rather than
	 * short-circuiting: every line sees the spawn, even after one has claimed it.
	 *
	 * @return whether any line claimed it.
	 */
	public static boolean claim(class_1297 summon, class_1657 owner) {
		boolean claimed = false;
		// A copy-on-write list is walked as a snapshot: a hook registered during dispatch first
		// runs on the next call.
		for (Claim hook : CLAIM) {
			// |= rather than ||, which would skip every hook after the first claim.
			claimed |= hook.claim(summon, owner);
		}
		return claimed;
	}

	public static void onReload(Runnable hook) {
		if (hook != null) {
			RELOAD.add(hook);
		}
	}

	/** A dive strike on {@code target} for {@code owner}. */
	@FunctionalInterface
	public interface Dive {
		void dive(class_1657 owner, class_1309 target, float damage);
	}

	/**
	 * A strike that can be narrowed to named sources and capped. A plain {@link Dive} strikes
	 * without regard to the names or the cap.
	 */
	public interface Filtered extends Dive {
		/** @return how many summons it struck, so the strikes left to the later hooks can be capped. */
		int dive(class_1657 owner, class_1309 target, float damage, List<String> entities, int maxStrikers);

		@Override
		default void dive(class_1657 owner, class_1309 target, float damage) {
			// Passes a cap of 0, which the capped dive never hands a Filtered hook, because it
			// stops once the budget reaches 0.
			dive(owner, target, damage, List.of(), 0);
		}
	}

	public static void onDive(Dive hook) {
		if (hook != null) {
			DIVE.add(hook);
		}
	}

	/** Run every dive hook against {@code target}, with no names and no cap. */
	public static void dive(class_1657 owner, class_1309 target, float damage) {
		dive(owner, target, damage, List.of(), 0);
	}

	/**
	 * Run the dive hooks against {@code target}, striking with at most {@code maxDiving} summons.
	 * The cap is non-positive for "no limit" and is otherwise spent in hook order, so each line
	 * decides what it strikes and only the count is shared.
	 */
	public static void dive(class_1657 owner, class_1309 target, float damage, List<String> entities,
							int maxDiving) {
		// 0 or less becomes MAX_VALUE. With a cap of 3, a Filtered hook that strikes 2 leaves 1
		// for the next.
		int budget = maxDiving <= 0 ? Integer.MAX_VALUE : maxDiving;
		for (Dive hook : DIVE) {
			if (budget <= 0) {
				return;
			}
			if (hook instanceof Filtered filtered) {
				// A hook that reports more than the budget drives it negative, and the next pass
				// stops.
				budget -= filtered.dive(owner, target, damage, entities, budget);
			} else {
				// With no cap the budget stays at MAX_VALUE and later hooks still run. With a cap,
				// no later hook runs.
				hook.dive(owner, target, damage);
				// An unfiltered strike ignores the count, so it spends it all.
				budget = maxDiving <= 0 ? budget : 0;
			}
		}
	}

	public static void onForget(Consumer<UUID> hook) {
		if (hook != null) {
			FORGET.add(hook);
		}
	}

	public static void onKeepAlive(Consumer<class_3222> hook) {
		if (hook != null) {
			KEEP_ALIVE.add(hook);
		}
	}

	/**
	 * Hooks run in registration order. One that throws stops the rest for this player.
	 */
	public static void forget(UUID playerId) {
		for (Consumer<UUID> hook : FORGET) {
			hook.accept(playerId);
		}
	}

	public static void keepAlive(class_3222 player) {
		for (Consumer<class_3222> hook : KEEP_ALIVE) {
			hook.accept(player);
		}
	}

	/** Run every registered reload hook. */
	public static void reload() {
		for (Runnable hook : RELOAD) {
			hook.run();
		}
	}
}
