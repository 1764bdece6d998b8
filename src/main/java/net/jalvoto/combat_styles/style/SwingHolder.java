package net.jalvoto.combat_styles.style;

import java.util.UUID;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.jalvoto.combat_styles.actor.CombatActors;
import net.jalvoto.combat_styles.platform.WeaponRegistryAccess;

/**
 * Holds, per thread, the entity whose swing is currently being computed, so code that
 * only sees the item can find out who holds it.
 */
public final class SwingHolder {
    private static final ThreadLocal<class_1309> CURRENT = new ThreadLocal<>();

    private SwingHolder() {
    }

    /** Makes {@code entity} the current swinger; a null entity leaves the scope unchanged. */
    public static void push(class_1309 entity) {
        // A null entity keeps whatever swinger was already set.
        if (entity != null) {
            CURRENT.set(entity);
        }
    }

    public static void pop() {
        // Clears the slot outright without restoring an outer swinger. Nested scopes use swap and
        // restore instead.
        CURRENT.remove();
    }

    /**
     * Pushes {@code entity} and hands back whatever was current, so a nested scope can put
     * the outer one back. Pair with {@link #restore}.
     */
    public static class_1309 swap(class_1309 entity) {
        class_1309 previous = CURRENT.get();
        push(entity);
        return previous;
    }

    public static void restore(class_1309 previous) {
        // A null previous removes the entry rather than storing null, so nothing lingers on the
        // thread.
        if (previous == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(previous);
        }
    }

    public static class_1309 current() {
        return CURRENT.get();
    }

    /**
     * The current swinger's main-hand item, read under the weapon registry bypass, or the
     * empty stack when nobody is swinging.
     */
    public static class_1799 currentWeapon() {
        class_1309 entity = CURRENT.get();
        if (entity == null) return class_1799.field_8037;
        // The bypass is popped in finally so an exception from the read cannot leave it pushed.
        WeaponRegistryAccess.pushBypass();
        try {
            return entity.method_6047();
        } finally {
            WeaponRegistryAccess.popBypass();
        }
    }

    /** The moveset holder of the current swinger ({@link CombatActors#movesetOf}). */
    public static UUID currentId() {
        return CombatActors.movesetOf(CURRENT.get());
    }
}
