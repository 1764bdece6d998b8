package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_3218;
import net.jalvoto.combat_styles.actor.AttackPipeline;
import net.jalvoto.combat_styles.equipment.EquipmentActivation;
import net.jalvoto.combat_styles.equipment.ProjectileOrigins;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Watches projectiles being added to a server world.
 *
 * <p>For a shot with a player owner or a known shooter, it remembers the
 * shot's spawn point in {@code ProjectileOrigins} and announces the shot
 * to the owner's and the shooter's equipment.
 */
@Mixin(class_3218.class)
public abstract class ProjectileShotMixin {

    @Inject(method = "method_8649",
            at = @At("RETURN"), require = 1)
    private void combat_styles$onProjectileSpawned(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        // A false return means the world did not add the entity, so nothing is remembered or
        // announced.
        if (!Boolean.TRUE.equals(cir.getReturnValue())) return;

        if (entity instanceof class_1676 shot) {
            class_1657 player = EquipmentActivation.ownerOf(shot);
            class_1309 shooter = AttackPipeline.shooterOf(shot);
            // A shot with neither a player owner nor a known shooter is not tracked, so
            // ProjectileOrigins only holds spawn points for tracked shots.
            if (player == null && shooter == null) return;
            ProjectileOrigins.remember(shot);
            if (player != null) {
                // The flag is true when the shot's method_24921 is not a player.
                EquipmentActivation.shot(player, shot, !(shot.method_24921() instanceof class_1657));
            }
            // The player and the shooter are announced separately. One entity that is both gets
            // two announcements, and the second has the flag false.
            if (shooter != null) {
                EquipmentActivation.shot(shooter, shot, false);
            }
        }
    }
}
