package net.jalvoto.combat_styles.damage;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1665;
import net.minecraft.class_1799;
import net.jalvoto.combat_styles.equipment.OwnerScope;
import net.jalvoto.combat_styles.mixin.ArrowWeaponAccessor;

/**
 * Attributes damage sources and projectiles to the weapon stack of the
 * current {@link OwnerScope}: {@link #stamp} records the stack on a
 * projectile, {@link #stated} attaches it to a damage source.
 */
public final class FiringItem {
    private FiringItem() {}

    /**
     * Returns {@code source} as a damage source reporting
     * {@link OwnerScope#current()}'s stack as its weapon. Returns
     * {@code source} unchanged when no stack is in scope, the source is
     * null or already wrapped, or the hit is not a direct one.
     */
    public static class_1282 stated(class_1282 source) {
        class_1799 stack = OwnerScope.current();
        // The Stated check stops a source from being wrapped twice.
        if (stack == null || source == null || source instanceof Stated) {
            return source;
        }
        // Only direct hits (causing entity is also the direct one) without a
        // stored source position are wrapped.
        class_1297 causing = source.method_5529();
        // Compared by identity. Stated passes on only the type and the two entities, so wrapping a
        // source with a stored position would drop it.
        if (causing != null && source.method_5526() == causing && source.method_48791() == null) {
            return new Stated(source, stack);
        }
        return source;
    }

    /** Stamps {@code projectile} with {@link OwnerScope#current()}'s stack. */
    public static void stamp(class_1297 projectile) {
        stamp(projectile, OwnerScope.current());
    }

    /**
     * Stamps a copy of {@code stack} on {@code projectile}: through
     * {@link FiredFrom} where implemented, otherwise on arrows through
     * {@link ArrowWeaponAccessor} when the stack is not empty. Other
     * projectiles, and null arguments, are left alone.
     */
    public static void stamp(class_1297 projectile, class_1799 stack) {
        if (stack == null || projectile == null) {
            return;
        }
        if (projectile instanceof FiredFrom fired) {
            // A copy, so later changes to the held stack leave the stamp as it was. FiredFrom
            // takes an empty stack too; the arrow path skips one.
            fired.combat_styles$setFiredFrom(stack.method_7972());
        } else if (projectile instanceof class_1665 arrow && !stack.method_7960()) {
            ((ArrowWeaponAccessor) arrow).combat_styles$setFiredFromWeapon(stack.method_7972());
        }
    }

    /**
     * A copy of a damage source, keeping its type and entities, that
     * reports the given stack as its weapon.
     */
    private static final class Stated extends class_1282 {
        private final class_1799 weapon;

        private Stated(class_1282 source, class_1799 weapon) {
            // No source position is passed, hence the position check in stated.
            super(source.method_48793(), source.method_5526(), source.method_5529());
            this.weapon = weapon;
        }

        @Override
        public class_1799 method_60948() {
            return this.weapon;
        }
    }
}
