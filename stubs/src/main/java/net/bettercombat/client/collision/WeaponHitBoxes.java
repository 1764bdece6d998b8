// Stand-in for Better Combat's WeaponHitBoxes; not that mod's code.
package net.bettercombat.client.collision;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.class_243;

/** Full width, height and depth of an attack's box for a reach. */
public final class WeaponHitBoxes {
    private static final double THICKNESS = 1.0;

    private WeaponHitBoxes() {}

    public static class_243 createHitbox(WeaponAttributes.HitBoxShape shape, double range, boolean spin) {
        if (shape == null) shape = WeaponAttributes.HitBoxShape.HORIZONTAL_PLANE;
        if (spin) {
            return shape == WeaponAttributes.HitBoxShape.VERTICAL_PLANE
                    ? new class_243(THICKNESS, range * 2, range * 2)
                    : new class_243(range * 2, THICKNESS, range * 2);
        }
        return switch (shape) {
            case FORWARD_BOX -> new class_243(THICKNESS, THICKNESS, range);
            case VERTICAL_PLANE -> new class_243(THICKNESS / 2, range * 2, range);
            case HORIZONTAL_PLANE -> new class_243(range * 2, THICKNESS / 2, range);
        };
    }
}
