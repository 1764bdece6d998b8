/*
 * Stops the silverfish inner goal class_1614$class_1615 from starting when the mob it drives is a
 * summon.
 */
package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1314;
import net.minecraft.class_1379;
import net.jalvoto.combat_styles.entity.SummonOwner;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net/minecraft/class_1614$class_1615")
public abstract class SummonSilverfishMixin extends class_1379 {

	/**
	 * Present only because the superclass has no no-argument constructor.
	 */
	private SummonSilverfishMixin(class_1314 mob, double speed) {
		super(mob, speed);
	}

	@Inject(method = "method_6264", // canStart
			at = @At("HEAD"), cancellable = true)
	private void combat_styles$noMerging(CallbackInfoReturnable<Boolean> callback) {
		// field_6566 is the goal's mob; returning false from canStart keeps the goal idle for
		// summons.
		if (SummonOwner.isSummon(this.field_6566)) {// mob
			callback.setReturnValue(false);
		}
	}
}
