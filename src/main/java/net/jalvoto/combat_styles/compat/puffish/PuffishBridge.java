package net.jalvoto.combat_styles.compat.puffish;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.jalvoto.combat_styles.CombatStyles;
import net.puffish.skillsmod.api.SkillsAPI;

/**
 * Registers the Combat Styles reward types with Puffish, and runs the conditional evaluators from
 * the server tick.
 */
public final class PuffishBridge {
	/**
	 * Conditional rewards are evaluated when the tick count is a multiple of this. With 10, that
	 * means ticks 0, 10, 20 and so on.
	 */
	private static final int EVALUATE_INTERVAL = 10;

	/**
	 * This is a concurrent set, so rewards can be tracked or untracked while tick or forget is
	 * iterating over it, without a ConcurrentModificationException.
	 */
	private static final Set<ConditionalReward> CONDITIONALS = ConcurrentHashMap.newKeySet();

	private PuffishBridge() {
	}

	public static void init() {
		SkillsAPI.registerReward(CombatStyles.id("equipment"), ctx -> RewardData.create(ctx, GrantRewards.Equipment::new));
		SkillsAPI.registerReward(CombatStyles.id("style"), ctx -> RewardData.create(ctx, GrantRewards.Style::new));
		SkillsAPI.registerReward(CombatStyles.id("budget"), ctx -> RewardData.create(ctx, GrantRewards.Budget::new));

		SkillsAPI.registerReward(CombatStyles.id("conditional"), ctx -> RewardData.create(ctx, ConditionalReward::new));
		SkillsAPI.registerReward(CombatStyles.id("choice"), ctx -> RewardData.create(ctx, ChoiceReward::new));
		SkillsAPI.registerReward(CombatStyles.id("counter"), ctx -> RewardData.create(ctx, CounterReward::new));
		SkillsAPI.registerReward(CombatStyles.id("on_event"), ctx -> RewardData.create(ctx, EventReward::new));
		SkillsAPI.registerReward(CombatStyles.id("dot"), ctx -> RewardData.create(ctx, DotReward::new));
	}

	/** Runs the tree checks, and every {@link #EVALUATE_INTERVAL} ticks the conditional rewards. */
	public static void tick(MinecraftServer server) {
		// Tree checks run before the early return below, so they keep their own interval even when
		// no conditional rewards are tracked.
		TreeRequirements.tick(server);

		if (CONDITIONALS.isEmpty() || server.method_3780() % EVALUATE_INTERVAL != 0) {
			return;
		}
		// Iteration is weakly consistent. A reward tracked during this loop may not be evaluated
		// until the next pass.
		for (ConditionalReward reward : CONDITIONALS) {
			reward.evaluate(server);
		}
	}

	/**
	 * Re-checks tree requirements for one player right now, instead of waiting for the scheduled
	 * tick pass.
	 */
	public static void checkTreesNow(class_3222 player) {
		TreeRequirements.checkNow(player);
	}

	/** Sets a Puffish tree locked or unlocked for one player. */
	public static void setCategoryUnlocked(class_3222 player, class_2960 categoryId, boolean unlocked) {
		TreeRequirements.setUnlocked(player, categoryId, unlocked);
	}

	/** Drops a player's progress from the conditional trackers. */
	public static void forget(UUID playerId) {
		for (ConditionalReward reward : CONDITIONALS) {
			reward.forget(playerId);
		}
	}

	/**
	 * Tracking the same reward twice has no effect because CONDITIONALS is a set.
	 */
	static void track(ConditionalReward reward) {
		CONDITIONALS.add(reward);
	}

	static void untrack(ConditionalReward reward) {
		CONDITIONALS.remove(reward);
	}
}
