package net.jalvoto.combat_styles.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.jalvoto.combat_styles.affix.SpellShotPlacement;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Lets {@link SpellShotPlacement} place a projectile launched by
 * spell-engine's {@code shootProjectile} just before it is added to the
 * world. Pseudo on spell-engine's launcher; no-op without it.
 */
@Pseudo
@Mixin(targets = "net.spell_engine.internals.delivery.ProjectileLauncher", remap = false)
public abstract class SpellShotPlacementMixin {

    /**
     * The wildcard matches every overload whose name starts with shootProjectile.
     */
    @WrapOperation(
            method = "shootProjectile*",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1937;method_8649(Lnet/minecraft/class_1297;)Z", remap = true),
            remap = false)
    private static boolean combat_styles$placeShot(class_1937 world, class_1297 projectile, Operation<Boolean> original) {
        // Placement happens before the add, so the world receives the projectile already in
        // position.
        SpellShotPlacement.place(projectile);
        return original.call(world, projectile);
    }
}
