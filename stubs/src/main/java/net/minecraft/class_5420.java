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
}
