package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_1676;
import net.minecraft.class_3218;
import net.jalvoto.combat_styles.compat.SpellEngineCompat;
import net.jalvoto.combat_styles.debug.SpellShotTrace;
import net.jalvoto.combat_styles.equipment.ProjectileImpactScope;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Wraps each projectile's tick, and each spell cloud's, in the impact
 * scope, so damage dealt while it ticks can be traced back to it.
 */
@Mixin(class_3218.class)
public abstract class ProjectileTickScopeMixin {

    /**
     * A projectile gets the projectile scope and a spell cloud gets the carrier scope. Every other
     * entity ticks with no scope.
     */
    @Inject(method = "method_18762",
            at = @At("HEAD"), require = 1)
    private void combat_styles$enterProjectileTick(class_1297 entity, CallbackInfo ci) {
        // The projectile test runs first, so an entity that is both a projectile and a spell cloud
        // takes the projectile scope. The exit hook checks in the same order, so each enter meets
        // its matching exit.
        if (entity instanceof class_1676 projectile) {
            ProjectileImpactScope.enter(projectile);
            SpellShotTrace.flight(projectile);
        } else if (SpellEngineCompat.isSpellCloud(entity)) {
            ProjectileImpactScope.enterCarrier(entity);
        }
    }

    @Inject(method = "method_18762",
            at = @At("RETURN"), require = 1)
    private void combat_styles$exitProjectileTick(class_1297 entity, CallbackInfo ci) {
        // A spell cloud is not a projectile, so it uses the carrier scope.
        if (!(entity instanceof class_1676)
                && SpellEngineCompat.isSpellCloud(entity)) {
            ProjectileImpactScope.exitCarrier(entity);
            return;
        }

        if (!(entity instanceof class_1676 projectile)) return;
        ProjectileImpactScope.exit(projectile);
        SpellShotTrace.removed(projectile);
    }
}
