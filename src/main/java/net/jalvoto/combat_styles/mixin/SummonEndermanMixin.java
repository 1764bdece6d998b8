/*
 * Makes the enderman's inner goal class_1563 refuse to start when its enderman is a summon; other
 * endermen keep vanilla behaviour.
 */
package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1560;
import net.jalvoto.combat_styles.entity.SummonOwner;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net/minecraft/class_1560$class_1563")
public abstract class SummonEndermanMixin {

	/**
	 * Shadow of the goal's final enderman field, read by the check below.
	 */
	@Shadow
	@Final
	private class_1560 field_7263; // enderman

	@Inject(method = "method_6264", // canStart
			at = @At("HEAD"), cancellable = true)
	private void combat_styles$noBlockTaking(CallbackInfoReturnable<Boolean> callback) {
		// Returning false from canStart at HEAD means the goal is never started for a summon.
		if (SummonOwner.isSummon(this.field_7263)) {
			callback.setReturnValue(false);
		}
	}
}
