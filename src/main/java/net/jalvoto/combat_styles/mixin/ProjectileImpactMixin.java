package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1676;
import net.minecraft.class_239;
import net.jalvoto.combat_styles.debug.SpellShotTrace;
import net.jalvoto.combat_styles.equipment.ProjectileImpactScope;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Opens the projectile's impact scope for the duration of its collision
 * handling, so damage dealt inside it can be traced back to the shot.
 */
@Mixin(class_1676.class)
public abstract class ProjectileImpactMixin {

    /**
     * Paired with the RETURN hook below. Damage dealt during collision handling can find this shot
     * through ProjectileImpactScope.hitBy.
     */
    @Inject(method = "method_7488",
            at = @At("HEAD"), require = 1)
    private void combat_styles$enterImpact(class_239 hit, CallbackInfo ci) {
        class_1676 self = (class_1676) (Object) this;
        ProjectileImpactScope.enter(self);
        SpellShotTrace.impact(self, hit);
    }

    @Inject(method = "method_7488",
            at = @At("RETURN"), require = 1)
    private void combat_styles$exitImpact(class_239 hit, CallbackInfo ci) {
        // Closes the scope opened at HEAD for the same projectile.
        ProjectileImpactScope.exit((class_1676) (Object) this);
    }
}
