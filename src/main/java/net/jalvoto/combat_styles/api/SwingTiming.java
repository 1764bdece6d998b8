/*
 * Implements the swing-timing view as a single stateless instance that hands every query and
 * change to other classes. Multipliers, pending swings, hitboxes and swing indices come from
 * SwingHaste, slot lookups from SequenceSlots, and dual wielding from Better Combat's attack
 * helper. Any per-player state lives in those classes, not here.
 */
package net.jalvoto.combat_styles.api;

import net.bettercombat.logic.PlayerAttackHelper;
import net.minecraft.class_1657;
import net.jalvoto.combat_styles.affix.CombatEffectDealer;
import net.jalvoto.combat_styles.equipment.SequenceSlots;
import net.jalvoto.combat_styles.equipment.SwingHaste;

/** Implementation of {@link SwingTimingInfo}. */
public final class SwingTiming implements SwingTimingInfo {
	/** Shared instance. */
	public static final SwingTiming INSTANCE = new SwingTiming();

	/**
	 * Private, so INSTANCE stays the only object of this class.
	 */
	private SwingTiming() {
	}

	@Override
	public float cooldownMultiplier(class_1657 player) {
		return SwingHaste.clamped(player);
	}

	@Override
	public float thisSwingMultiplier(class_1657 player) {
		return SwingHaste.selfMultiplier(player);
	}

	@Override
	public float pendingMultiplier(class_1657 player) {
		return SwingHaste.ratio(player);
	}

	@Override
	public int pendingSwings(class_1657 player) {
		return SwingHaste.pendingSwings(player);
	}

	@Override
	public String pendingHitbox(class_1657 player) {
		return SwingHaste.pendingHitbox(player);
	}

	@Override
	public boolean hasPending(class_1657 player) {
		return SwingHaste.armed(player);
	}

	@Override
	public long swingIndex(class_1657 player) {
		return SwingHaste.swingIndex(player);
	}

	@Override
	public boolean dualWielding(class_1657 player) {
		// A null player yields false without consulting Better Combat.
		return player != null && PlayerAttackHelper.isDualWielding(player);
	}

	@Override
	public boolean swungWithOffHand(class_1657 player, int comboCount) {
		return SequenceSlots.swungWithOffHand(player, comboCount);
	}

	@Override
	public int sequenceSlot(class_1657 player, int comboCount, int sequenceSize) {
		// The weapon swinging at this combo count is resolved first and passed with the count and
		// sequence size, so the slot follows that weapon.
		return SequenceSlots.liveSlot(
				player, CombatEffectDealer.swingingWeapon(player, comboCount),
				comboCount, sequenceSize);
	}

	@Override
	public void scaleThisSwing(class_1657 player, float multiplier) {
		SwingHaste.grantNow(player, multiplier);
	}

	@Override
	public void hastenNextSwings(class_1657 player, float multiplier, int swings, String hitbox) {
		SwingHaste.grant(player, multiplier, swings, hitbox);
	}

	@Override
	public void clear(class_1657 player) {
		// A null player is ignored; otherwise SwingHaste forgets the state stored under the
		// player's method_5667 value.
		if (player != null) {
			SwingHaste.forget(player.method_5667());
		}
	}
}
