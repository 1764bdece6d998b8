/*
 * Pushes this class_742 onto PoseOwner at the head of updateAnimationsOnTick and pops it at each
 * return, so pushes and pops pair up for each tick that returns normally.
 */
package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_742;
import net.jalvoto.combat_styles.client.PoseOwner;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Brackets the animation tick with its owner so {@link PoseTuningMixin} can read it. */
@Mixin(class_742.class)
public class PoseOwnerMixin {

    /**
     * remap = false because updateAnimationsOnTick is matched by that literal name rather than
     * through mappings.
     */
    @Inject(method = "updateAnimationsOnTick", at = @At("HEAD"), remap = false, require = 1)
    private void combat_styles$markPoseOwner(CallbackInfo callback) {
        PoseOwner.push((class_742) (Object) this);
    }

    @Inject(method = "updateAnimationsOnTick", at = @At("RETURN"), remap = false, require = 1)
    private void combat_styles$clearPoseOwner(CallbackInfo callback) {
        PoseOwner.pop();
    }
}
