package net.jalvoto.combat_styles.skill;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_3222;

/**
 * Named choices a player makes between a set of options.
 *
 * <p>Declarations are keyed per player, per choice and per {@code source}: a
 * source re-declaring replaces only its own entry. The player's current option
 * and the time of their last swap are stored in {@link Data}.
 */
public final class SkillChoices {

	/** NBT key for the choice data in the player's save. */
	public static final String NBT_KEY = "CombatStylesSkillChoices";
	/**
	 * Keys inside each choice's compound; the choice name itself is the compound key.
	 */
	private static final String KEY_OPTION = "option";
	private static final String KEY_SWAPPED_AT = "swapped_at";

	/** Ticks since the last hit dealt or taken during which the player counts as in combat. */
	private static final int OUT_OF_COMBAT_TICKS = 100;

	private SkillChoices() {
	}

	/**
	 * @param options           the options that may be picked
	 * @param defaultOption     what the player is on before they have chosen
	 * @param swapCooldownTicks ticks after a swap before another is allowed; negative values become 0
	 * @param outOfCombat       whether a fight refuses the change
	 */
	public record Spec(List<String> options, String defaultOption, int swapCooldownTicks, boolean outOfCombat) {

		/**
		 * The options list is copied, so later changes to the caller's list do not reach the spec.
		 * defaultOption is not checked against options.
		 */
		public Spec {
			options = List.copyOf(options);
			swapCooldownTicks = Math.max(0, swapCooldownTicks);
		}
	}

	/** Outcome of a selection attempt. */
	public enum Result {
		CHANGED, UNCHANGED, UNKNOWN_CHOICE, UNKNOWN_OPTION, ON_COOLDOWN, IN_COMBAT
	}

	/**
	 * The player's part of it: which option they are on, and when they last
	 * switched. An absent option means the default and is not written out.
	 */
	public static final class Data {

		private final Map<String, String> options = new LinkedHashMap<>();
		private final Map<String, Long> swappedAt = new LinkedHashMap<>();

		/**
		 * Only choices with a stored option are written. A choice with no swap time is written as
		 * 0.
		 */
		public class_2487 save() {
			final class_2487 root = new class_2487();
			options.forEach((choice, option) -> {
				final class_2487 entry = new class_2487();
				entry.method_10582(KEY_OPTION, option);
				entry.method_10544(KEY_SWAPPED_AT, swappedAt.getOrDefault(choice, 0L));
				root.method_10566(choice, entry);
			});
			return root;
		}

		public void load(class_2487 root) {
			// Clearing first means entries absent from root do not survive a load.
			options.clear();
			swappedAt.clear();
			for (final String choice : root.method_10541()) {
				final class_2487 entry = root.method_10562(choice);
				options.put(choice, entry.method_10558(KEY_OPTION));
				swappedAt.put(choice, entry.method_10537(KEY_SWAPPED_AT));
			}
		}

		/**
		 * Going through save and load means the two players never share a map.
		 */
		public void copyFrom(Data other) {
			load(other.save());
		}
	}

	/** Implemented on the player to carry its choice data. */
	public interface Holder {
		Data combat_styles$skillChoices();
	}

	/**
	 * {@code player -> choice -> source -> Spec}: each declaring source owns a
	 * slot, and the one with the shortest swap cooldown governs.
	 */
	private static final Map<UUID, Map<String, Map<String, Spec>>> SPECS = new ConcurrentHashMap<>();

	/** Listeners told when a choice changes, keyed by id so they can be replaced. */
	private static final Map<UUID, Map<String, Runnable>> LISTENERS = new ConcurrentHashMap<>();

	/**
	 * Declare that a player has a {@code choice}, what they may pick between, and
	 * the terms on which it is made. A declaration is replaced by the same
	 * source, and deleted by {@code null}.
	 */
	public static void define(class_3222 player, String choice, String source, Spec spec) {
		// Removing a declaration can create an empty choice map, which is then dropped straight
		// away. The player's map itself stays.
		final Map<String, Map<String, Spec>> specs = SPECS.computeIfAbsent(player.method_5667(), id -> new ConcurrentHashMap<>());
		final Map<String, Spec> sources = specs.computeIfAbsent(choice, id -> new ConcurrentHashMap<>());
		if (spec == null) {
			sources.remove(source);
			if (sources.isEmpty()) {
				specs.remove(choice);
			}
		} else {
			sources.put(source, spec);
		}
	}

	/**
	 * Be told when a choice changes. A {@code null} listener removes the one
	 * registered under {@code key}.
	 */
	public static void listen(class_3222 player, String key, Runnable listener) {
		final Map<String, Runnable> listeners = LISTENERS.computeIfAbsent(player.method_5667(), id -> new ConcurrentHashMap<>());
		if (listener == null) {
			listeners.remove(key);
		} else {
			listeners.put(key, listener);
		}
	}

	public static Spec specOf(class_1657 player, String choice) {
		final var specs = player == null ? null : SPECS.get(player.method_5667());
		final var sources = specs == null ? null : specs.get(choice);
		if (sources == null || sources.isEmpty()) {
			return null;
		}
		//	The declaration with the shortest swap cooldown governs
		Spec governing = null;
		// Ties keep whichever is met first, and the source map has no defined order. With sources
		// at 200 and 40 ticks, 40 governs.
		for (final Spec spec : sources.values()) {
			governing = governing != null && spec.swapCooldownTicks() >= governing.swapCooldownTicks() ? governing : spec;
		}
		return governing;
	}

	/**
	 * Every choice declared for this player.
	 */
	public static List<String> choicesOf(class_1657 player) {
		final var specs = player == null ? null : SPECS.get(player.method_5667());
		return specs == null ? List.of() : new ArrayList<>(specs.keySet());
	}

	/**
	 * The option a player is on: their stored option if it is one of the current
	 * options, else the default.
	 */
	public static String selected(class_1657 player, String choice) {
		final Spec spec = specOf(player, choice);
		if (spec == null) {
			return null;
		}
		final String stored = dataOf(player) == null ? null : dataOf(player).options.get(choice);
		// A stored option that is no longer offered falls back to the default but stays in the
		// data, so it returns if the option is offered again.
		return stored != null && spec.options().contains(stored) ? stored : spec.defaultOption();
	}

	/**
	 * Ticks left on the swap cooldown, measured against the world's game time.
	 */
	public static long cooldownLeft(class_3222 player, String choice) {
		final Spec spec = specOf(player, choice);
		final Data data = dataOf(player);
		if (spec == null || data == null || !data.swappedAt.containsKey(choice)) {
			return 0L;
		}
		// Example: a swap at 1000 with a 200 tick cooldown leaves 100 at game time 1100. The
		// governing spec is read each time, so a new shorter declaration shortens a running
		// cooldown.
		final long ready = data.swappedAt.get(choice) + spec.swapCooldownTicks();
		return Math.max(0L, ready - player.method_37908().method_8510());
	}

	/**
	 * Pick an option, on the terms declared: only an existing option, not while
	 * the swap cooldown runs, and not in combat when the spec forbids it.
	 */
	public static Result select(class_3222 player, String choice, String option) {
		final Spec spec = specOf(player, choice);
		if (spec == null) {
			return Result.UNKNOWN_CHOICE;
		}
		if (!spec.options().contains(option)) {
			return Result.UNKNOWN_OPTION;
		}
		// This is checked before the cooldown, so picking the current option reports UNCHANGED
		// even while the cooldown runs. Before any choice, that includes the default.
		if (option.equals(selected(player, choice))) {
			return Result.UNCHANGED;
		}
		if (cooldownLeft(player, choice) > 0L) {
			return Result.ON_COOLDOWN;
		}
		if (spec.outOfCombat() && inCombat(player)) {
			return Result.IN_COMBAT;
		}
		final Data data = dataOf(player);
		if (data == null) {
			return Result.UNKNOWN_CHOICE;
		}
		// Option and time are written together, so a later save keeps the time of this swap.
		data.options.put(choice, option);
		data.swappedAt.put(choice, player.method_37908().method_8510());
		//	Snapshot before calling, so a listener may change the listeners
		final var listeners = LISTENERS.get(player.method_5667());
		if (listeners != null) {
			// Every listener of the player runs on any choice change, and is not told which choice
			// changed.
			for (final Runnable listener : new ArrayList<>(listeners.values())) {
				listener.run();
			}
		}
		return Result.CHANGED;
	}

	/**
	 * Copies one player's choice data onto another.
	 */
	public static void copy(class_1657 from, class_1657 to) {
		final Data source = dataOf(from);
		final Data target = dataOf(to);
		if (source != null && target != null) {
			target.copyFrom(source);
		}
	}

	/**
	 * Player data stored through Holder is left alone; only declarations and listeners go.
	 */
	public static void forget(UUID playerId) {
		SPECS.remove(playerId);
		LISTENERS.remove(playerId);
	}

	private static boolean inCombat(class_3222 player) {
		final int now = player.field_6012;
		// At 20 ticks a second this is 5 seconds. A hit exactly 100 ticks ago no longer counts.
		return now - player.method_6117() < OUT_OF_COMBAT_TICKS
				|| now - player.method_6083() < OUT_OF_COMBAT_TICKS;
	}

	private static Data dataOf(class_1657 player) {
		return player instanceof Holder holder ? holder.combat_styles$skillChoices() : null;
	}
}
