/*
 * Records entities marked as copies in one static set that holds its keys weakly, so marking an
 * entity does not keep it reachable. Guava weak keys compare by identity, so isCopy matches only
 * the same instance.
 */
package net.jalvoto.combat_styles.equipment;

import com.google.common.collect.MapMaker;

import java.util.Collections;
import java.util.Set;

import net.minecraft.class_1297;

public final class ProjectileCopies {
    private static final Set<class_1297> COPIES = Collections.newSetFromMap(new MapMaker().weakKeys().<class_1297, Boolean>makeMap());

    private ProjectileCopies() {
    }

    public static void mark(class_1297 copy) {
        if (copy != null) {
            COPIES.add(copy);
        }
    }

    public static boolean isCopy(class_1297 projectile) {
        return projectile != null && COPIES.contains(projectile);
    }
}
