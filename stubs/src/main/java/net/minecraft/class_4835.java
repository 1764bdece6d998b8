// Stand-in for Minecraft's HoglinBrain (class_4835); not Mojang's code.
package net.minecraft;

import java.util.Comparator;
import java.util.Optional;

/** How a hoglin picks what to attack. */
public class class_4835 {
    private static final double SIGHT = 16.0;

    static Optional<? extends class_1309> method_24684(class_4760 hoglin) {
        // Skips the repellent and breeding checks that can stop Minecraft's hoglin from picking a
        // target.
        return nearestTargetablePlayer(hoglin);
    }

    static Optional<? extends class_1309> nearestTargetablePlayer(class_1309 mob) {
        return mob.method_37908().method_18456().stream()
                .filter(player -> class_4051.field_18092.test(mob, player) && mob.method_5858(player) <= SIGHT * SIGHT)
                .min(Comparator.comparingDouble(mob::method_5858));
    }
}
