package net.jalvoto.combat_styles.equipment;

import net.minecraft.class_1297;
import net.minecraft.class_1799;

/**
 * One shot: the projectile, the weapon it left from (empty stack when unknown), and whether a summon fired it.
 */
public record ShotEvent(class_1297 projectile, class_1799 weapon, boolean viaSummon) {
    public ShotEvent {
        // A null weapon is replaced with the empty stack, so readers never see null.
        weapon = weapon == null ? class_1799.field_8037 : weapon;
    }
}
