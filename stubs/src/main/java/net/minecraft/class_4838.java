// Stand-in for Minecraft's PiglinBrain (class_4838); not Mojang's code.
package net.minecraft;

import java.util.Optional;

/** How a piglin picks what to attack: whom it is angry at, else the nearest player without gold. */
public class class_4838 {
    static Optional<? extends class_1309> method_24777(class_4836 piglin) {
        Optional<class_1309> angry = piglin.angryAtEntity();
        if (angry.isPresent()) return angry;
        return class_4835.nearestTargetablePlayer(piglin).filter(player -> !wearsGold(player));
    }

    private static boolean wearsGold(class_1309 entity) {
        for (class_1304 slot : class_1304.values()) {
            if (!slot.method_46643()) continue;
            // Judges gold by item id, unlike Minecraft, which checks the armor's material or tag.
            class_2960 id = class_7923.field_41178.method_10221(entity.method_6118(slot).method_7909());
            if (id != null && id.method_12832().startsWith("golden_")) return true;
        }
        return false;
    }
}
