/*
 * Cancels method_16097 on the cat's inner goal class_3699 whenever the cat that owns the goal is a
 * summon, so that step does nothing for summoned cats.
 */
package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1451;
import net.jalvoto.combat_styles.entity.SummonOwner;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net/minecraft/class_1451$class_3699")
public abstract class SummonCatGiftMixin {

	/**
	 * Shadow of the goal's final reference to its cat; the summon check reads it.
	 */
	@Shadow
	@Final
	private class_1451 field_16297; // cat

	@Inject(method = "method_16097",
			at = @At("HEAD"), cancellable = true)
	private void combat_styles$noGift(CallbackInfo callback) {
		// Plain cancel with no return value, since the target method returns void.
		if (SummonOwner.isSummon(this.field_16297)) {
			callback.cancel();
		}
	}
}
