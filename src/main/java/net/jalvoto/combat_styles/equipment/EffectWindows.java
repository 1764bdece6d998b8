package net.jalvoto.combat_styles.equipment;

import java.util.UUID;

import net.minecraft.class_1309;

/**
 * The equipment engine's access to the shared gate ledger, always under
 * {@link GateScope#EFFECT}.
 */
public final class EffectWindows {
	private EffectWindows() {
	}

	/** Releases one player's windows. */
	public static void forget(UUID playerId) {
		Gates.forget(playerId);
	}

	/** Whether the effect's window is open this instant. */
	public static boolean armed(class_1309 player, String itemId, String effectKey) {
		return Gates.windowOpen(player, GateScope.EFFECT, itemId, effectKey);
	}

	/** Whether this candidate's window is open this instant. */
	public static boolean armed(class_1309 player, EquipmentRuntime.Match match) {
		// This overload is keyed by the match's copy-aware owner token, not by the bare item id.
		return Gates.windowOpen(player, GateScope.EFFECT, match.owner(), match.key());
	}

	/** Ticks the window still has open. */
	public static int remaining(class_1309 player, String itemId, String effectKey) {
		return Gates.windowRemaining(player, GateScope.EFFECT, itemId, effectKey);
	}

	/** Fires an effect has spent of its arming's uses. */
	public static int used(class_1309 player, String itemId, String effectKey) {
		return Gates.used(player, GateScope.EFFECT, itemId, effectKey);
	}

	/** Whether this candidate's trigger arms its window. */
	public static boolean arms(EquipmentRuntime.Match match) {
		return match.trigger().arms(match.entry().cooldown());
	}

	/** Opens the candidate's own window. */
	public static boolean arm(class_1309 player, EquipmentRuntime.Match match) {
		return Gates.arm(player, GateScope.EFFECT, match.owner(), match.key(), match.entry().cooldown());
	}

	/**
	 * The firing test for one candidate: the proc cooldown when its cooldown is not
	 * windowed, otherwise the window's budget, re-arming when its trigger arms.
	 */
	public static boolean claim(class_1309 player, EquipmentRuntime.Match match) {
		EffectCooldown window = match.entry().cooldown();
		if (!window.windowed()) {
			// Not windowed: the proc cooldown alone decides.
			return !EquipmentRuntime.consumeProcCooldown(player, match);
		}
		// Passing arms(match) lets an arming trigger reopen the window while it claims.
		return Gates.claim(player, GateScope.EFFECT, match.owner(), match.key(), window, arms(match));
	}

	/**
	 * The firing test for a swing-driven winner: its window's budget and cap, without
	 * re-arming.
	 */
	public static boolean claimSwing(class_1309 player, EquipmentRuntime.Match match) {
		// False means a swing winner only spends an already open window and never opens one.
		return Gates.claim(player, GateScope.EFFECT, match.owner(), match.key(),
				match.entry().cooldown(), false);
	}
}
