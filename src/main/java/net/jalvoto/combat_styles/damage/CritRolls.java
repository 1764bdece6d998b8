package net.jalvoto.combat_styles.damage;

import com.google.common.collect.MapMaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.jalvoto.combat_styles.affix.AffixEffects;
import net.jalvoto.combat_styles.equipment.OwnerScope;

/**
 * Per-attack scope for crit rolls, so one attack rolls each {@code group} once.
 *
 * <p>The first roll of a group fixes the result for every later roll of that group
 * in the same scope. Outcomes key by {@link OwnerScope#current()}: parts that belong
 * to different items roll independently, while one item's effects share.
 *
 * <p>A crit's on-crit or on-no-crit payload is queued to the scope's active reactor
 * and fired when the scope drains.
 */
public final class CritRolls {

	/** Maximum drain passes; reactions still queued after them are dropped. */
	private static final int MAX_REACTION_PASSES = 4;

	/** Owner key for effects that carry no single item of their own. */
	private static final Object NO_OWNER = new Object();

	/** A queued reaction: the item it fired under, its reactor and its payload. */
	private record Reaction(class_1799 owner, Consumer<AffixEffects.OnHit> reactor, AffixEffects.OnHit payload) {}

	/**
	 * One attack's state. It is reused wherever it is re-entered: nested firing, bound actions and
	 * entities that carry it.
	 */
	private static final class Scope {
		/** owner -> group -> outcome, so parts of different items never share. */
		private final Map<Object, Map<String, Boolean>> rolls = new IdentityHashMap<>();
		/** Reactions waiting for the scope to settle before they fire. */
		private final List<Reaction> pending = new ArrayList<>();
		/** owner -> groups that already queued their reaction, so a shared roll queues it once. */
		private final Map<Object, Set<String>> reacted = new IdentityHashMap<>();
		/** Reaction executor; while null, rolls queue nothing. */
		private Consumer<AffixEffects.OnHit> reactor;
		/** Reentrancy guard: only the outermost activation drains. */
		private int depth;
	}

	/**
	 * Null means no attack is open on this thread, and rolls run standalone.
	 */
	private static final ThreadLocal<Scope> CURRENT = new ThreadLocal<>();

	/** Scopes stamped on entities, so what they do later runs in the attack's scope.
	 * Weak identity keys let entities drop out once they are gone. */
	private static final Map<class_1297, Scope> CARRIED = new MapMaker().weakKeys().makeMap();

	private CritRolls() {}

	/** Runs {@code action} in the current scope, or in a fresh one that drains when it ends. */
	public static void firing(Runnable action) {
		// A nested call joins the outer scope, so its rolls share outcomes and its reactions drain
		// with the outer one.
		if (CURRENT.get() != null) {
			action.run();
		} else {
			runIn(new Scope(), action);
		}
	}

	/**
	 * Every enter needs a matching exit. Otherwise the scope stays open on the thread and later
	 * attacks share its rolls.
	 */
	public static void enter() {
		Scope scope = CURRENT.get();
		if (scope == null) {
			scope = new Scope();
			CURRENT.set(scope);
		}
		scope.depth++;
	}

	public static void exit() {
		Scope scope = CURRENT.get();
		if (scope == null) {
			return;
		}
		// Inner exits only unwind the count. Only the outermost exit drains and clears the thread.
		if (--scope.depth > 0) {
			return;
		}
		try {
			drain(scope);
		} finally {
			// Cleared even if a reaction throws, so a failed drain does not leak into the next
			// attack.
			CURRENT.remove();
		}
	}

	/**
	 * Wraps {@code action} so deferred work runs in the current scope and drains
	 * its reactions; without a scope the action is returned unchanged.
	 */
	public static Runnable bound(Runnable action) {
		Scope scope = CURRENT.get();
		// Captures the scope now, not when the action runs later.
		return scope == null ? action : () -> runIn(scope, action);
	}

	/**
	 * Runs {@code body} in the scope stamped on {@code entity}, unless there is none
	 * or it is already current, in which case {@code body} runs as is.
	 */
	public static <T> T carriedBy(class_1297 entity, Supplier<T> body) {
		Scope carried = entity == null ? null : CARRIED.get(entity);
		// Re-running the current scope through runIn would drain it in the middle of the attack.
		if (carried == null || carried == CURRENT.get()) {
			return body.get();
		}
		// Holder for the body's result, since runIn takes a Runnable.
		List<T> result = new ArrayList<>(1);
		runIn(carried, () -> result.add(body.get()));
		return result.getFirst();
	}

	/** Stamps the current scope on {@code entity} for {@link #carriedBy}. */
	public static void stamp(class_1297 entity) {
		Scope current = CURRENT.get();
		if (entity != null && current != null) {
			// A later stamp overwrites, so an entity carries only the last scope stamped on it.
			CARRIED.put(entity, current);
		}
	}

	/** Runs {@code body} with rolls that reach {@link #outcome} queueing {@code reactor}'s payload. */
	public static void reacting(Consumer<AffixEffects.OnHit> reactor, Runnable body) {
		Scope scope = CURRENT.get();
		if (scope == null) {
			body.run();
			return;
		}
		// Saved and restored so nested calls unwind to the outer reactor, even when body throws.
		Consumer<AffixEffects.OnHit> previous = scope.reactor;
		scope.reactor = reactor;
		try {
			body.run();
		} finally {
			scope.reactor = previous;
		}
	}

	/**
	 * Resolves {@code crit} against the open scope, rolling a group on first use.
	 *
	 * <p>Unscoped rolls run standalone and queue no reaction.
	 */
	public static boolean outcome(ScaledNumber.Crit crit, BooleanSupplier roll) {
		Scope scope = CURRENT.get();
		if (scope == null) {
			return roll.getAsBoolean();
		}

		String group = crit.group().orElse(null);
		if (group == null) {
			// An ungrouped crit rolls fresh every time and queues its reaction on every roll.
			boolean hit = roll.getAsBoolean();
			reactionFor(crit, hit).ifPresent(payload -> queue(scope, payload));
			return hit;
		}

		Object owner = ownerKey();
		// Owner keys compare by identity: two equal but distinct item objects roll separately.
		Map<String, Boolean> rolled = scope.rolls.computeIfAbsent(owner, ignored -> new HashMap<>());
		Boolean known = rolled.get(group);
		// Example: two effects of one item in the same group. The first rolls true and records it.
		// The second reuses true without calling roll.
		boolean hit = known != null ? known : roll.getAsBoolean();
		if (known == null) {
			rolled.put(group, hit);
		}

		// A group's reaction queues once per owner, however often the group is rolled.
		Optional<AffixEffects.OnHit> reaction = reactionFor(crit, hit);
		// With no reactor the group is not marked as reacted, so a later roll under a reactor can
		// still queue it.
		if (reaction.isPresent() && scope.reactor != null
				&& scope.reacted.computeIfAbsent(owner, ignored -> new HashSet<>()).add(group)) {
			queue(scope, reaction.get());
		}
		return hit;
	}

	/** The reaction a crit's outcome sets off. */
	private static Optional<AffixEffects.OnHit> reactionFor(ScaledNumber.Crit crit, boolean hit) {
		return hit ? crit.onCrit() : crit.onNoCrit();
	}

	private static void queue(Scope scope, AffixEffects.OnHit payload) {
		if (scope.reactor == null) {
			return;
		}
		// Keep the current item so the reaction later runs under it.
		scope.pending.add(new Reaction(OwnerScope.current(), scope.reactor, payload));
	}

	private static Object ownerKey() {
		class_1799 owner = OwnerScope.current();
		// Effects without an item share one bucket.
		return owner == null ? NO_OWNER : owner;
	}

	/**
	 * Activates {@code scope} for the duration of {@code action}, then drains the
	 * reactions queued in it, restoring the previous scope afterwards.
	 */
	private static void runIn(Scope scope, Runnable action) {
		Scope previous = CURRENT.get();
		CURRENT.set(scope);
		// Counts this activation, so an enter/exit pair inside it does not drain or clear the scope.
		scope.depth++;
		try {
			action.run();
			// Drains while scope is still current, so reactions can roll and queue into it.
			drain(scope);
		} finally {
			scope.depth--;
			// Restores the outer scope, or clears the thread if there was none.
			if (previous == null) {
				CURRENT.remove();
			} else {
				CURRENT.set(previous);
			}
		}
	}

	/**
	 * Fires the pending reactions, one bounded pass at a time: reactions may queue
	 * their own, and each runs under the item scope it was queued in.
	 */
	private static void drain(Scope scope) {
		// Reactions queued during a pass wait for the next one. A chain that keeps queueing fires
		// at most four rounds.
		for (int pass = 0; pass < MAX_REACTION_PASSES && !scope.pending.isEmpty(); pass++) {
			// Copied before clearing, because reactions append to pending while the pass runs.
			List<Reaction> ready = List.copyOf(scope.pending);
			scope.pending.clear();
			for (Reaction reaction : ready) {
				// Nothing was current when this was queued, so it runs without an owner.
				if (reaction.owner() == null) {
					reaction.reactor().accept(reaction.payload());
				} else {
					OwnerScope.run(reaction.owner(), () -> reaction.reactor().accept(reaction.payload()));
				}
			}
		}
		scope.pending.clear(); // pass cap: drop what is left
	}
}
