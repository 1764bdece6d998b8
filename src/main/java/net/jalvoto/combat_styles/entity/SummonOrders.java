package net.jalvoto.combat_styles.entity;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.jalvoto.combat_styles.api.event.SummonEvents;
import net.jalvoto.combat_styles.config.SummonTuning;
import net.jalvoto.combat_styles.equipment.AbilityTuning;
import net.jalvoto.combat_styles.equipment.SummonProfile;
import net.jalvoto.combat_styles.equipment.SummonProfiles;

/**
 * Ordering a player's summons to use an ability on a target. Every order runs the same path,
 * whatever its source. {@link #issue} is the player-facing entry: it resolves the targeting mode,
 * picks from the roster's available summons, and reports what actually obeyed.
 */
public final class SummonOrders {
	/**
	 * The outcome of {@link #issue}: what was asked for and what answered. {@code commanded} is how
	 * many actually obeyed, which can be fewer than {@code available} when a summon's order is
	 * refused.
	 */
	public record Result(String ability, int commanded, int available) {
		public static final Result NONE = new Result("", 0, 0);

		/** The order landed on at least one summon. */
		public boolean reachedAny() {
			return commanded > 0;
		}

		/** The order landed on every summon it could reach. */
		public boolean reachedAll() {
			// False when nothing was available, so an empty roster never counts as a full success.
			return available > 0 && commanded == available;
		}
	}

	private SummonOrders() {}

	/**
	 * The ability a summon cast orders: the declared one if given, otherwise the player's resolved
	 * profile ability for {@code slot} when a profile is present, or {@code null} when there is
	 * none.
	 */
	public static String abilityFor(class_1657 player, SummonProfile profile, String declared, int slot) {
		if (declared != null && !declared.isBlank()) {
			return declared;
		}
		if (profile != null) {
			// The profile only gates this branch. The ability comes from the player's resolved
			// profiles, not from the profile passed in.
			String fromProfile = SummonProfiles.resolvedFor(player).abilityFor(slot);
			if (fromProfile != null) {
				return fromProfile;
			}
		}
		return null;
	}

	/** Order every available summon to use {@code ability} on {@code target}. @return how many obeyed. */
	public static int command(class_1657 player, class_1309 target, String ability, float power) {
		return command(player, target, ability, power, SummonTargeting.ALL, null);
	}

	/** Order the summon(s) selected by {@code targeting}. @return how many obeyed. */
	public static int command(class_1657 player, class_1309 target, String ability, float power,
							  SummonTargeting targeting) {
		return command(player, target, ability, power, targeting, null);
	}

	/**
	 * Order the summon(s) selected by {@code targeting}. A single-summon mode commands only one
	 * summon; an all-summon mode commands the available summons, capped at
	 * {@link SummonTuning#maxCommandedPerOrder} (at least one) per order.
	 *
	 * @return how many summons actually obeyed.
	 */
	public static int command(class_1657 player, class_1309 target, String ability, float power,
							  SummonTargeting targeting, AbilityTuning tuning) {
		return issue(player, target, ability, power, targeting, tuning).commanded();
	}

	/**
	 * {@link #command}, but reporting what the order reached as well as what it asked.
	 */
	public static Result issue(class_1657 player, class_1309 target, String ability, float power,
							   SummonTargeting targeting, AbilityTuning tuning) {
		// Returns NONE with an empty ability name, unlike the later early returns, which keep the
		// ability.
		if (player == null || ability == null || ability.isBlank() || player.method_37908().method_8608()) {
			return Result.NONE;
		}
		// An unknown ability id orders nothing and commands no one.
		if (!AbilityRegistry.has(ability)) {
			// The unknown id is kept in the result, but nothing is available or commanded.
			return new Result(ability, 0, 0);
		}
		// No targeting mode means every summon.
		SummonTargeting mode = targeting == null ? SummonTargeting.ALL : targeting;
		List<ConfigurableSummon> free = SummonRoster.available(player, mode);
		if (free.isEmpty()) return new Result(ability, 0, 0);

		// A single-summon mode commands exactly one summon, chosen by pick().
		if (mode.commandsOne()) {
			ConfigurableSummon chosen = pick(player, target, free, mode);
			boolean reached = commandOne(player, chosen, target, ability, power, tuning);
			// Available is 1 even when the chosen summon refuses, so reachedAll is then false.
			return new Result(ability, reached ? 1 : 0, 1);
		}

		// Every summon the order reaches, capped so an order is a predictable burst of casts.
		int limit = Math.max(1, SummonTuning.get().maxCommandedPerOrder);
		// With a limit of 3, five free summons give 3 reachable, two free give 2.
		int reachable = Math.min(limit, free.size());
		int commanded = 0;
		int attempted = 0;
		for (ConfigurableSummon summon : free) {
			// The cap counts attempts, not successes. A refused order uses a slot, and no later
			// summon is tried in its place.
			if (attempted >= limit) break;
			attempted++;
			if (commandOne(player, summon, target, ability, power, tuning)) commanded++;
		}
		return new Result(ability, commanded, reachable);
	}

	/** Order every available summon to use {@code ability}. @return how many obeyed. */
	public static int commandAll(class_1657 player, class_1309 target, String ability, float power) {
		return command(player, target, ability, power, SummonTargeting.ALL, null);
	}

	/** The one summon a single-summon order lands on, chosen from the {@code free} pool. */
	private static ConfigurableSummon pick(class_1657 player, class_1309 target, List<ConfigurableSummon> free,
			SummonTargeting mode) {
		if (mode == SummonTargeting.RANDOM) {
			return free.get(player.method_59922().method_43048(free.size()));
		}
		if (mode != SummonTargeting.NEAREST) {
			// Modes other than RANDOM and NEAREST take the first free summon in roster order.
			return free.getFirst();
		}
		// NEAREST: the summon closest to the target (or the player when there is no target),
		// ties broken by the lowest entity id.
		class_243 from = target == null ? player.method_19538() : target.method_19538();
		ConfigurableSummon closest = null;
		double best = Double.MAX_VALUE;
		for (ConfigurableSummon summon : free) {
			// Summons that are not entities are skipped. If none are, the first free summon is
			// used.
			if (!(summon instanceof class_1297 entity)) continue;
			double dist = entity.method_19538().method_1025(from);
			if (dist < best || (dist == best && closest instanceof class_1297 held
					&& entity.method_5628() < held.method_5628())) {
				best = dist;
				closest = summon;
			}
		}
		return closest == null ? free.getFirst() : closest;
	}

	/**
	 * Order a resolved {@code summon} to use {@code ability} on {@code target}, if the order events
	 * allow it, and fire the acted event afterwards. @return whether the summon obeyed.
	 */
	public static boolean commandOne(class_1657 player, ConfigurableSummon summon, class_1309 target,
									 String ability, float power, AbilityTuning tuning) {
		if (summon == null || ability == null || ability.isBlank()) return false;
		// A refused order sends nothing to the summon and fires no acted event.
		if (!SummonEvents.allowOrder(player, summon, target, ability, power)) return false;
		summon.order(player, target, power, ability, tuning);
		// Fired only after the order was handed to the summon.
		SummonEvents.fireActed(player, summon, ability, power);
		return true;
	}
}
