package net.jalvoto.combat_styles.compat.puffish;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8779;
import net.minecraft.server.MinecraftServer;
import net.jalvoto.combat_styles.CombatStyles;
import net.puffish.skillsmod.api.Category;
import net.puffish.skillsmod.api.Experience;
import net.puffish.skillsmod.api.SkillsAPI;

/**
 * Enforces tree requirements. Every {@link #CHECK_INTERVAL} ticks each player's unlocked trees
 * are checked; a tree whose requirement no longer holds is taken back together with its linked
 * trees. If the requirement names a pool, the trees' experience is filed there and handed back
 * once the requirement holds again.
 */
public final class TreeRequirements {
	/**
	 * Trees are checked on ticks that are multiples of 20.
	 */
	private static final int CHECK_INTERVAL = 20;

	/** Prevents flooding the log when an author names an advancement that does not exist. */
	private static final Set<class_2960> WARNED_MISSING = ConcurrentHashMap.newKeySet();

	private TreeRequirements() {
	}

	static void tick(MinecraftServer server) {
		List<TreeRequirement> requirements = TreeRequirementLoader.requirements();
		// With no requirements loaded, the player loop is skipped entirely.
		if (requirements.isEmpty() || server.method_3780() % CHECK_INTERVAL != 0) {
			return;
		}
		for (class_3222 player : server.method_3760().method_14571()) {
			for (TreeRequirement requirement : requirements) {
				check(server, player, requirement);
			}
		}
	}

	/** Enforces right now, instead of waiting for the next pass. */
	static void checkNow(class_3222 player) {
		MinecraftServer server = player.method_5682();
		if (server == null) {
			return;
		}
		// This ignores CHECK_INTERVAL and checks every requirement immediately.
		for (TreeRequirement requirement : TreeRequirementLoader.requirements()) {
			check(server, player, requirement);
		}
	}

	/** Sets one tree locked or unlocked for one player, warning if the tree is unknown. */
	static void setUnlocked(class_3222 player, class_2960 categoryId, boolean unlocked) {
		SkillsAPI.getCategory(categoryId).ifPresentOrElse(
				category -> {
					if (unlocked) {
						category.unlock(player);
					} else {
						category.lock(player);
					}
				},
				() -> CombatStyles.LOGGER.warn("Unknown Puffish category {}", categoryId));
	}

	private static void check(MinecraftServer server, class_3222 player, TreeRequirement requirement) {
		Optional<Category> found = SkillsAPI.getCategory(requirement.category());
		if (found.isEmpty()) {
			return;
		}
		Category category = found.get();
		// Locked trees are skipped, so a revoked tree is not checked again, and nothing is
		// restored, until something unlocks it.
		if (!category.isUnlocked(player)) {
			return;
		}

		if (isMet(server, player, requirement)) {
			// This runs on every pass while the requirement is met. Take empties the pool, so
			// later passes add nothing.
			requirement.carryExperience().ifPresent(pool -> restore(player, category, pool));
			return;
		}
		revoke(player, category, requirement);
	}

	private static boolean isMet(MinecraftServer server, class_3222 player, TreeRequirement requirement) {
		if (requirement.advancement().isEmpty()) {
			return true;
		}
		class_2960 id = requirement.advancement().get();
		class_8779 advancement = server.method_3851().method_12896(id);
		// An unknown advancement counts as met, so a wrong id never revokes trees.
		// WARNED_MISSING.add returns false after the first time, so each id warns once.
		if (advancement == null) {
			if (WARNED_MISSING.add(id)) {
				CombatStyles.LOGGER.warn("Tree requirement for {} names unknown advancement {}; treating it as met", requirement.category(), id);
			}
			return true;
		}
		return player.method_14236().method_12882(advancement).method_740();
	}

	/** Hands a player back whatever experience was pooled for the tree. */
	private static void restore(class_3222 player, Category category, String pool) {
		int stored = TreePools.take(player, pool);
		// An empty or absent pool adds nothing.
		if (stored > 0) {
			category.getExperience().ifPresent(experience -> experience.addTotal(player, stored));
		}
	}

	/**
	 * Takes a tree back together with its linked trees: resets their skills, zeroes their
	 * experience and locks them.
	 *
	 * <p>If the requirement names a pool, what those trees had earned moves there rather than
	 * vanishing.
	 */
	private static void revoke(class_3222 player, Category category, TreeRequirement requirement) {
		// This sums every affected tree's total. For example, a tree with 120 and a linked tree
		// with 30 pool 150.
		int pooled = 0;
		for (Category tree : treesOf(category, requirement)) {
			Optional<Experience> experience = tree.getExperience();
			if (experience.isPresent()) {
				// The total is read before the reset and zeroing below; read afterwards it would
				// be 0.
				pooled += experience.get().getTotal(player);
			}
			tree.resetSkills(player);
			// The order per tree is: reset skills, zero experience, then lock.
			experience.ifPresent(value -> value.setTotal(player, 0));
			tree.lock(player);
		}

		final int carried = pooled;
		// Without a pool the experience is discarded. TreePools.add ignores 0, so an empty revoke
		// creates no pool entry.
		requirement.carryExperience().ifPresent(pool -> TreePools.add(player, pool, carried));

		// Listed tags are removed on every revoke, not only the first.
		for (String tag : requirement.removeTags()) {
			player.method_5738(tag);
		}

		CombatStyles.LOGGER.info(
				"Revoked tree {} for {} (requirement no longer met, {} experience pooled)",
				requirement.category(),
				player.method_7334().getName(),
				carried);
	}

	private static List<Category> treesOf(Category category, TreeRequirement requirement) {
		List<Category> trees = new ArrayList<>();
		trees.add(category);
		for (class_2960 id : requirement.linked()) {
			// Linked ids with no matching category are skipped.
			SkillsAPI.getCategory(id).ifPresent(trees::add);
		}
		return trees;
	}
}
