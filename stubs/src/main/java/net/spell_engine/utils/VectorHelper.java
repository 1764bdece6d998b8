// Stand-in for Spell Engine's VectorHelper; not that mod's code.
package net.spell_engine.utils;

import net.minecraft.class_243;

/** Rotations of a unit direction, in degrees as entities store them. */
public final class VectorHelper {
    private VectorHelper() {}

    public static double pitchFromNormalized(class_243 direction) {
        return Math.toDegrees(-Math.asin(Math.clamp(direction.field_1351, -1.0, 1.0)));
    }

    public static double yawFromNormalized(class_243 direction) {
        return Math.toDegrees(Math.atan2(-direction.field_1352, direction.field_1350));
    }
}
