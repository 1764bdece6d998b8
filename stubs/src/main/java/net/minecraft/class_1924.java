// Stand-in for Minecraft's EntityView (class_1924); not Mojang's code.
package net.minecraft;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

public interface class_1924 {
    /** Entities other than {@code except} whose box meets {@code box} and that pass the predicate. */
    List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate);

    <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate);

    List<? extends class_1657> method_18456();

    default List<class_1297> method_8335(class_1297 except, class_238 box) {
        return method_8333(except, box, e -> !e.method_7325());
    }

    default <T extends class_1297> List<T> method_18467(Class<T> type, class_238 box) {
        return method_8390(type, box, e -> !e.method_7325());
    }

    default class_1657 method_18470(UUID uuid) {
        for (class_1657 player : method_18456()) {
            if (uuid.equals(player.method_5667())) return player;
        }
        return null;
    }
}
