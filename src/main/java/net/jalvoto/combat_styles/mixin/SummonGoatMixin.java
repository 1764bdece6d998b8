/*
 * Forces method_43540 on class_6053 to return false when the entity is a summon, and leaves it to
 * vanilla otherwise.
 */
package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_6053;
import net.jalvoto.combat_styles.entity.SummonOwner;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_6053.class)
public abstract class SummonGoatMixin {

	@Inject(method = "method_43540",
			at = @At("HEAD"), cancellable = true)
	private void combat_styles$noHorn(CallbackInfoReturnable<Boolean> callback) {
		// Setting the value at HEAD cancels the call, so none of the original body runs for
		// summons.
		if (SummonOwner.isSummon((class_6053) (Object) this)) {
			callback.setReturnValue(false);
		}
	}
}
