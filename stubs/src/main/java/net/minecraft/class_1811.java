// Stand-in for Minecraft's RangedWeaponItem (class_1811); not Mojang's code.
package net.minecraft;

/** A bow or crossbow: an item that shoots projectiles (the stand-in only marks the kind). */
public class class_1811 extends class_1792 {
    public class_1811(class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1839 method_7853(class_1799 stack) {
        // The crossbow gets the bow's action and 72000 ticks here; Minecraft's crossbow has its
        // own use action and a charge-based use time.
        return class_1839.field_8953;
    }

    @Override
    public int method_7881(class_1799 stack, class_1309 user) {
        return 72000;
    }
}
