package net.jalvoto.combat_styles.client;

import net.minecraft.class_1657;

/**
 * Holds the player whose dragged trail is pending, set between {@link #begin} and
 * {@link #end}.
 */
public final class DraggedTrail {

	/**
	 * Static, so at most one owner is pending; a second begin replaces the first.
	 */
	private static class_1657 pending;

	private DraggedTrail() {
	}

	public static void begin(class_1657 player) {
		pending = player;
	}

	public static void end() {
		pending = null;
	}

	public static class_1657 pendingOwner() {
		return pending;
	}
}
