// Stand-in for Better Combat's WeaponSwing; not that mod's code.
package net.bettercombat.logic;

import net.bettercombat.api.AttackHand;

/** One swing in progress: its attack, combo index, ticks until the hit and whole length in ticks. */
public record WeaponSwing(AttackHand hand, int comboCount, int upswingTicks, float duration) {}
