/*
 * Hooks the entity render dispatcher in two places. The first is the cull test, which ClientBeams
 * can force to pass. The second is the per-entity draw, where beam overlays are added after the
 * entity itself.
 */
package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_898;
import net.jalvoto.combat_styles.client.ClientBeams;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Draws the {@link ClientBeams} overlays after each entity renders, and keeps an entity that has
 *  a beam from being culled. */
@Mixin(class_898.class)
public abstract class BeamRenderMixin {
    @Inject(method = "method_3950", at = @At("HEAD"), cancellable = true)
    private <E extends class_1297> void combat_styles$keepBeamSource(
            E entity, class_4604 frustum, double cameraX, double cameraY, double cameraZ,
            CallbackInfoReturnable<Boolean> cir) {
        // Setting the return value cancels the frustum test, so an entity with a beam keeps
        // rendering even when its box is off screen. Without a beam, vanilla culling decides.
        if (ClientBeams.has(entity)) cir.setReturnValue(true);
    }

    @Inject(method = "method_3954", at = @At("RETURN"))
    private <E extends class_1297> void combat_styles$drawBeams(
            E entity, double x, double y, double z, float yaw, float tickDelta,
            class_4587 poses, class_4597 buffers, int light, CallbackInfo ci) {
        // At RETURN the entity is already drawn. ClientBeams gets the same offset, partial tick,
        // pose stack and buffers, so the overlay lines up with it.
        ClientBeams.draw(entity, x, y, z, tickDelta, poses, buffers);
    }
}
