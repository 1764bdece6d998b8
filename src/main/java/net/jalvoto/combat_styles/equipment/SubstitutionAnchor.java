package net.jalvoto.combat_styles.equipment;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1309;
import net.jalvoto.combat_styles.debug.CombatDebug;

/**
 * The combo position at which a player's substitution was engaged, keyed by player.
 */
public final class SubstitutionAnchor {

	/** No anchor recorded. */
	public static final int NONE = 0;

	public static final int NO_COMBO = -1;

	/**
	 * Shared by every thread. An entry stays until release or forget removes it.
	 */
	private static final Map<UUID, Integer> ANCHORS = new ConcurrentHashMap<>();

	private SubstitutionAnchor() {
	}

	/**
	 * Records the anchor only when none is set. An existing anchor ahead of {@code comboCount} is stale and is
	 * reset; otherwise the existing one is kept.
	 */
	public static void engage(class_1309 player, int comboCount) {
		if (player == null)
			return;

		Integer existing = ANCHORS.get(player.method_5667());

		// A combo count below the anchor means the combo went back. For example, an anchor of 5 at
		// combo 2 becomes 2.
		if (existing != null && existing > comboCount) {
			ANCHORS.put(player.method_5667(), comboCount);
			if (CombatDebug.enabled(player))
				CombatDebug.note(player, "anchor engage — combo " + comboCount + " RESET from stale " + existing);
			return;
		}

		// An anchor at or behind the current combo keeps the position where the substitution first
		// engaged.
		if (existing != null) {
			if (CombatDebug.enabled(player))
				CombatDebug.note(player, "anchor engage — combo " + comboCount + " ignored, already " + existing);
			return;
		}

		ANCHORS.put(player.method_5667(), comboCount);
		if (CombatDebug.enabled(player))
			CombatDebug.note(player, "anchor engage — combo " + comboCount + " SET");
	}

	/** Removes this player's anchor. */
	public static void release(class_1309 player) {
		if (player == null)
			return;

		Integer removed = ANCHORS.remove(player.method_5667());
		if (removed != null && CombatDebug.enabled(player))
			CombatDebug.note(player, "anchor release — was " + removed);
	}

	/**
	 * The player's anchor, or {@link #NONE} when there is none or it lies beyond {@code comboCount}.
	 */
	public static int of(class_1309 player, int comboCount) {
		if (player == null)
			return NONE;

		Integer anchor = ANCHORS.get(player.method_5667());
		// An anchor at combo 0 reads the same as no anchor, since both return NONE.
		return anchor == null || anchor > comboCount ? NONE : anchor;
	}

	/** Drops this player's anchor by id. */
	public static void forget(UUID playerId) {
		ANCHORS.remove(playerId);
	}
}
