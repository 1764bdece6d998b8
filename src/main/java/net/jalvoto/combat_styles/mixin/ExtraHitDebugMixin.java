/*
 * Brackets one debug render call. At HEAD it draws the extra hitboxes and may mute the base
 * collider, and at RETURN it restores the collider. A static flag carries whether muting happened
 * from the first hook to the second, so unmuting only follows a mute.
 */
package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_863;
import net.jalvoto.combat_styles.client.ExtraHitDebugRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Hitbox-debug visualization: draws the extra hitboxes with the debug renderer. */
@Mixin(class_863.class)
public class ExtraHitDebugMixin {
    /**
     * Static and shared by both hooks; it is true only between a HEAD that muted and the matching
     * RETURN.
     */
    @Unique
    private static boolean combat_styles$mutedBaseCollider;

    @Inject(method = "method_23099", at = @At("HEAD"), require = 0)
    private void combat_styles$renderExtraHitboxes(class_4587 stack, class_4597.class_4598 vertexConsumers, double cameraX, double cameraY, double cameraZ, CallbackInfo ci) {
        ExtraHitDebugRenderer.render(stack, vertexConsumers, cameraX, cameraY, cameraZ);
        // The base collider may be muted for this frame; it is restored at RETURN.
        combat_styles$mutedBaseCollider = ExtraHitDebugRenderer.muteBaseCollider();
    }

    @Inject(method = "method_23099", at = @At("RETURN"), require = 0)
    private void combat_styles$restoreBaseCollider(class_4587 stack, class_4597.class_4598 vertexConsumers, double cameraX, double cameraY, double cameraZ, CallbackInfo ci) {
        if (combat_styles$mutedBaseCollider) {
            // The flag is cleared before unmuting, so a later frame that did not mute never
            // unmutes again.
            combat_styles$mutedBaseCollider = false;
            ExtraHitDebugRenderer.unmuteBaseCollider();
        }
    }
}
