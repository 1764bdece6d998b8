/*
 * After the injected method on class_1309 returns, looks up the projectile behind the damage
 * source, writes a debug note for spell shots, and, when the call returned true and a shot is
 * known, hands the hit on. Custom projectile hooks and the shooter's equipment get the hit only
 * when ProjectileUpkeep knows the owning player and that player is not the victim. The attack
 * pipeline gets every landed shot. The shot comes from ProjectileImpactScope, which the impact and
 * tick mixins enter around collision handling and ticking.
 */
package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.jalvoto.combat_styles.actor.AttackPipeline;
import net.jalvoto.combat_styles.affix.ProjectileUpkeep;
import net.jalvoto.combat_styles.custom.CustomScopes;
import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.debug.CombatDebug;
import net.jalvoto.combat_styles.equipment.EquipmentActivation;
import net.jalvoto.combat_styles.equipment.ProjectileHitEvent;
import net.jalvoto.combat_styles.equipment.ProjectileImpactScope;
import net.jalvoto.combat_styles.equipment.ProjectileOrigins;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Reports a landed projectile hit to the shooter's equipment, the custom
 * projectile hooks and the attack pipeline. Runs after the damage call and
 * never changes the damage itself.
 */
@Mixin(class_1309.class)
public abstract class ProjectileHitMixin {

    /**
     * Injecting at RETURN means cir already holds the original result, and require = 1 makes the
     * mixin fail to apply if the target is not found.
     */
    @Inject(method = "method_5643",
            at = @At("RETURN"), require = 1)
    private void combat_styles$onProjectileLanded(class_1282 source, float amount,
                                                  CallbackInfoReturnable<Boolean> cir) {
        class_1309 victim = (class_1309) (Object) this;
        // Stops at once when method_8608 is true on the victim's world, before any lookup or
        // logging.
        if (victim.method_37908().method_8608()) return;

        // This is null when no shot's scope covers this damage.
        class_1676 shot = ProjectileImpactScope.hitBy(source);
        var spec = ProjectileUpkeep.spellShotFor(shot);
        // The note is written before the return-value check, so hits that did not land are logged
        // too.
        if (spec != null && CombatDebug.enabled(spec.owner())) {
            CombatDebug.note(spec.owner(), "spellshot — landed "
                    + cir.getReturnValue() + " on " + victim.method_5477().getString()
                    + " health " + victim.method_6032());
        }

        // A null return value counts as not landed.
        if (!Boolean.TRUE.equals(cir.getReturnValue())) return;
        if (shot == null) return;

        class_1657 shooter = EquipmentActivation.ownerOf(shot);
        // Self-hits are excluded here but still reach the attack pipeline below.
        if (shooter != null && shooter != victim) {
            Object box = ProjectileUpkeep.boxFor(shot);
            if (box != null) {
                Customs.hit(CustomScopes.PROJECTILE, box, shooter, shot, victim);
            }
            // The last flag is true when the shot's method_24921 is not a class_1657, even though
            // ownerOf found a player.
            EquipmentActivation.projectileHit(shooter,
                    new ProjectileHitEvent(
                            shot, victim, source, amount,
                            ProjectileOrigins.travelled(shot),
                            !(shot.method_24921() instanceof class_1657)));
        }

        // Every landed shot also goes through the attack pipeline for whoever fired it.
        AttackPipeline.rangedHit(AttackPipeline.shooterOf(shot), victim, shot, source, amount);
    }
}
