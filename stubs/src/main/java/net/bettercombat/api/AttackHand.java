// Stand-in for Better Combat's AttackHand; not that mod's code.
package net.bettercombat.api;

import net.minecraft.class_1799;

/** The attack a swing performs: which attack, its place in the combo, the hand and the weapon. */
public record AttackHand(WeaponAttributes.Attack attack, ComboState combo, boolean isOffHand,
                         WeaponAttributes attributes, class_1799 itemStack) {
    /** Share of the attack cooldown spent before the hit lands. */
    public float upswingRate() {
        return attack == null ? 0.5F : (float) Math.clamp(attack.upswing(), 0.0, 1.0);
    }
}
