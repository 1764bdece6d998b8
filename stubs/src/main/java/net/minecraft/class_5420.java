// Stand-in for Minecraft's PiglinBruteBrain (class_5420); not Mojang's code.
package net.minecraft;

import java.util.Optional;

/** How a piglin brute picks what to attack: whom it is angry at, else the nearest player. */
public class class_5420 {
    static Optional<? extends class_1309> method_30247(class_5418 piglin) {
        Optional<class_1309> angry = piglin.angryAtEntity();
        if (angry.isPresent()) return angry;
        return class_4835.nearestTargetablePlayer(piglin);
    }

    /** Sets the brute's attack target from {@link #method_30247} when it has none. */
    public static void updateAttackTarget(class_5418 brute) {
        if (brute.method_18868().method_18876(class_4140.field_22355, class_4141.VALUE_ABSENT)) {
            brute.updateAttackTarget(method_30247(brute));
        }
    }
}
