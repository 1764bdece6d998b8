/*
 * Replaces the target chosen by the static method_24684 in class_4835 with
 * SummonBrains.chosenTarget when the hoglin is a summon. Hoglins that are not summons keep vanilla
 * selection.
 */
package net.jalvoto.combat_styles.mixin;

import java.util.Optional;

import net.minecraft.class_1309;
import net.minecraft.class_4760;
import net.minecraft.class_4835;
import net.jalvoto.combat_styles.entity.SummonBrains;
import net.jalvoto.combat_styles.entity.SummonOwner;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_4835.class)
public abstract class SummonHoglinAiMixin {

	@Inject(method = "method_24684", at = @At("HEAD"), cancellable = true)
	private static void combat_styles$summonsPickNoTarget(
			class_4760 hoglin, CallbackInfoReturnable<Optional<? extends class_1309>> callback) {
		if (SummonOwner.isSummon(hoglin)) {
			// The Optional from SummonBrains is returned as is, so an empty result gives the
			// summon no target from this method.
			callback.setReturnValue(SummonBrains.chosenTarget(hoglin));
		}
	}
}
