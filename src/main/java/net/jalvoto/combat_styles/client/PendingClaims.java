package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.jalvoto.combat_styles.network.HitboxClaimPayload;
import net.jalvoto.combat_styles.network.NetworkManager;

/// Collects the hitbox claims made during a frame and sends them to the server together.
public final class PendingClaims {
	/// Parallel lists: one entry per entity id.
	private static final List<Integer> IDS = new ArrayList<>();
	/**
	 * Kept parallel: the same index in IDS, INDICES and PRIORITIES is one claim, and declare and
	 * clear keep their sizes equal.
	 */
	private static final List<Integer> INDICES = new ArrayList<>();
	private static final List<Integer> PRIORITIES = new ArrayList<>();

	/// Set while a preview is being built.
	private static boolean previewing;

	private PendingClaims() {
	}

	public static void beginPreview() {
		previewing = true;
	}

	public static void endPreview() {
		previewing = false;
	}

	public static boolean previewing() {
		return previewing;
	}

	/// Records a claim; a higher priority replaces an earlier claim on the same entity.
	public static void declare(int entityId, int boxIndex, int priority) {
		// entityId is boxed, so indexOf matches by value.
		int existing = IDS.indexOf(entityId);
		if (existing >= 0) {
			// A tie keeps the earlier claim. Only a strictly higher priority replaces it.
			if (PRIORITIES.get(existing) >= priority) return;
			INDICES.set(existing, boxIndex);
			PRIORITIES.set(existing, priority);
			return;
		}
		IDS.add(entityId);
		INDICES.add(boxIndex);
		PRIORITIES.add(priority);
	}

	public static void clear() {
		IDS.clear();
		INDICES.clear();
		PRIORITIES.clear();
	}

	public static int idOf(class_1297 target) {
		// A null target maps to -1.
		return target == null ? -1 : target.method_5628();
	}

	/// One packet for the whole frame; nothing is sent when no claims were made.
	public static void flush(class_1657 player, int extraIndex, int delayStep, int cursorTargetId) {
		if (IDS.isEmpty()) return;
		// The lists are copied into the payload before clear() empties them.
		NetworkManager.sendHitboxClaims(new HitboxClaimPayload(
				List.copyOf(IDS), List.copyOf(INDICES), List.copyOf(PRIORITIES),
				extraIndex, delayStep, cursorTargetId,
				player.method_36454(), player.method_36455()));
		clear();
	}
}
