/*
 * Keeps summoned animals out of breeding checks. Each hook returns false early when a summon is
 * involved and otherwise lets the vanilla check run.
 */
package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1429;
import net.jalvoto.combat_styles.entity.SummonOwner;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1429.class)
public abstract class SummonAnimalMixin {

	/**
	 * For a summon, method_6482 always returns false; non-summons get the vanilla result.
	 */
	@Inject(method = "method_6482",
			at = @At("HEAD"), cancellable = true)
	private void combat_styles$noLove(CallbackInfoReturnable<Boolean> callback) {
		if (SummonOwner.isSummon((class_1429) (Object) this)) {
			callback.setReturnValue(false);
		}
	}

	@Inject(method = "method_6474",// canBreedWith
			at = @At("HEAD"), cancellable = true)
	private void combat_styles$noMating(class_1429 partner, CallbackInfoReturnable<Boolean> callback) {
		// Both sides are checked, so a summon can neither seek a partner nor be accepted as one by
		// a normal animal.
		if (SummonOwner.isSummon((class_1429) (Object) this) || SummonOwner.isSummon(partner)) {
			callback.setReturnValue(false);
		}
	}
}
