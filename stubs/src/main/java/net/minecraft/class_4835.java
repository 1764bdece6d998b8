// Stand-in for Minecraft's HoglinBrain (class_4835); not Mojang's code.
package net.minecraft;

import java.util.Comparator;
import java.util.Optional;

/** How a hoglin picks what to attack. */
public class class_4835 {
    private static final double SIGHT = 16.0;

    /** Forgets a dead target, and picks a new one when it has none. */
    static void updateAttackTarget(class_4760 hoglin) {
        class_4095<?> brain = hoglin.method_18868();
        brain.method_18904(class_4140.field_22355).ifPresent(target -> {
            if (!target.method_5805()) brain.method_18875(class_4140.field_22355);
        });
        if (brain.method_18876(class_4140.field_22355, class_4141.VALUE_ABSENT)) {
            method_24684(hoglin).ifPresent(target -> brain.method_18878(class_4140.field_22355, target));
        }
    }

    private static Optional<? extends class_1309> method_24684(class_4760 hoglin) {
        return nearestTargetablePlayer(hoglin);
    }

    static Optional<? extends class_1309> nearestTargetablePlayer(class_1309 mob) {
        return mob.method_37908().method_18456().stream()
                .filter(player -> class_4051.field_18092.test(mob, player) && mob.method_5858(player) <= SIGHT * SIGHT)
                .min(Comparator.comparingDouble(mob::method_5858));
    }
}
