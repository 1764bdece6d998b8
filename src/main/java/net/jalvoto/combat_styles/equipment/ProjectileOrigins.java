/*
 * Remembers, for each projectile UUID, the method_19538() value captured at remember. travelled
 * later returns origin.method_1022 of the current method_19538(), or 0.0 when nothing is stored.
 */
package net.jalvoto.combat_styles.equipment;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_243;

public final class ProjectileOrigins {
    private static final Map<UUID, class_243> ORIGINS = new WeakHashMap<>();

    private static final int MAX_TRACKED = 512;

    private ProjectileOrigins() {
    }

    public static void remember(class_1297 projectile) {
        if (projectile == null || projectile.method_37908().method_8608()) {
            return;
        }
        // Once 512 entries are held, the whole map is cleared before inserting, so earlier
        // projectiles then report 0.0 travelled.
        if (ORIGINS.size() >= MAX_TRACKED) {
            ORIGINS.clear();
        }
        ORIGINS.put(projectile.method_5667(), projectile.method_19538());
    }

    public static double travelled(class_1297 projectile) {
        if (projectile == null) {
            return 0.0;
        }
        class_243 origin = ORIGINS.get(projectile.method_5667());
        return origin == null ? 0.0 : origin.method_1022(projectile.method_19538());
    }

    public static void clear() {
        ORIGINS.clear();
    }
}
