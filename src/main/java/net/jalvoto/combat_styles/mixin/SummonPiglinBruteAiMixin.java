/*
 * Applies the same targeting override to the static method_30247 in class_5420. A summoned
 * class_5418 gets SummonBrains.chosenTarget instead of the vanilla choice, and other piglins are
 * unaffected.
 */
package net.jalvoto.combat_styles.mixin;

import java.util.Optional;

import net.minecraft.class_1309;
import net.minecraft.class_5418;
import net.minecraft.class_5420;
import net.jalvoto.combat_styles.entity.SummonBrains;
import net.jalvoto.combat_styles.entity.SummonOwner;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_5420.class)
public abstract class SummonPiglinBruteAiMixin {

	@Inject(method = "method_30247", at = @At("HEAD"), cancellable = true)
	private static void combat_styles$summonsPickNoTarget(
			class_5418 piglin, CallbackInfoReturnable<Optional<? extends class_1309>> callback) {
		if (SummonOwner.isSummon(piglin)) {
			// The SummonBrains result replaces vanilla's outright, including an empty Optional.
			callback.setReturnValue(SummonBrains.chosenTarget(piglin));
		}
	}
}
