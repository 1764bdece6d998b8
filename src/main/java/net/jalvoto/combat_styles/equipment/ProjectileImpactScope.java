/*
 * Keeps two static stacks, one of class_1676 projectiles and one of class_1297 carriers, that
 * callers push with enter or enterCarrier and remove with exit or exitCarrier. Calls are ignored
 * when the entity is null or its method_37908().method_8608() is true. carrierFor and landingFor
 * read only the top entry and accept it when the damage source's method_5529() is the same
 * instance as its method_24921(). An enter without a matching exit leaves the entry on the stack
 * for later lookups.
 */
package net.jalvoto.combat_styles.equipment;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1676;
import net.minecraft.class_8046;
import net.jalvoto.combat_styles.compat.SpellEngineCompat;

public final class ProjectileImpactScope {
    /**
     * ArrayDeque rejects null, which is one reason enter guards against it; push and peek both
     * work at the head.
     */
    private static final Deque<class_1676> LANDING = new ArrayDeque<>();

    private static final Deque<class_1297> CARRIERS = new ArrayDeque<>();

    private ProjectileImpactScope() {
    }

    public static void enter(class_1676 projectile) {
        if (projectile == null || projectile.method_37908().method_8608()) {
            return;
        }
        LANDING.push(projectile);
    }

    /**
     * remove(Object) deletes the first occurrence from the head, so exits made out of order still
     * remove the right entry.
     */
    public static void exit(class_1676 projectile) {
        if (projectile == null || projectile.method_37908().method_8608()) {
            return;
        }

        LANDING.remove(projectile);
    }

    public static void enterCarrier(class_1297 carrier) {
        if (carrier == null || carrier.method_37908().method_8608()) {
            return;
        }
        CARRIERS.push(carrier);
    }

    public static void exitCarrier(class_1297 carrier) {
        if (carrier == null || carrier.method_37908().method_8608()) {
            return;
        }
        CARRIERS.remove(carrier);
    }

    /**
     * Returns null unless the top carrier is a class_8046 and the source's attacker is that
     * carrier's method_24921() by identity; a null attacker never matches.
     */
    public static class_1297 carrierFor(class_1282 source) {
        class_1297 carrier = CARRIERS.peek();
        if (!(carrier instanceof class_8046 traced)) {
            return null;
        }
        class_1297 attacker = source.method_5529();
        return attacker != null && attacker == traced.method_24921() ? carrier : null;
    }

    /**
     * If the source's direct entity is itself a class_1676, it is returned without an owner check;
     * otherwise the top landing projectile is used, but only if owned by the attacker.
     */
    public static class_1676 landingFor(class_1282 source) {
        class_1297 direct = source.method_5526();
        if (direct instanceof class_1676 shot) {
            return shot;
        }
        class_1676 landing = LANDING.peek();
        if (landing == null) {
            return null;
        }
        class_1297 attacker = source.method_5529();
        return attacker != null && attacker == landing.method_24921() ? landing : null;
    }

    /**
     * Narrows landingFor to projectiles that are the direct entity or that SpellEngineCompat
     * reports as spell projectiles; a stacked projectile matched only by owner is dropped.
     */
    public static class_1676 hitBy(class_1282 source) {
        class_1676 landing = landingFor(source);
        if (landing == null || source.method_5526() == landing || SpellEngineCompat.isSpellProjectile(landing)) {
            return landing;
        }
        return null;
    }
}
