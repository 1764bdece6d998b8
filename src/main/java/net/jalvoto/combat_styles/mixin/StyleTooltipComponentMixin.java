/*
 * Intercepts the static factory marked of(OrderedText) that turns one line of text into a tooltip
 * component. When AffixPlates recognises the text as a plate, the factory returns an
 * AffixPlateComponent instead; any other text falls through to vanilla.
 */
package net.jalvoto.combat_styles.mixin;

import java.util.List;

import net.minecraft.class_5481;
import net.minecraft.class_5684;
import net.jalvoto.combat_styles.client.AffixPlateComponent;
import net.jalvoto.combat_styles.client.tooltip.AffixPlates;
import net.jalvoto.combat_styles.equipment.AffixPlateData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_5684.class)
public interface StyleTooltipComponentMixin {

	/**
	 * require = 1 makes mixin application fail loudly if this target method cannot be found.
	 */
	@Inject(method = "method_32662(Lnet/minecraft/class_5481;)Lnet/minecraft/class_5684;", // of(OrderedText)
			at = @At("HEAD"),
			cancellable = true,
			require = 1)
	private static void combat_styles$plateComponent(class_5481 text, CallbackInfoReturnable<class_5684> callback) {
		AffixPlateData.Plate plate = AffixPlates.of(text);
		// A null plate means the text is ordinary, so returning without a value lets vanilla build
		// the component.
		if (plate == null) {
			return;
		}
		// Wraps the single plate in a new AffixPlateData (null first argument, empty trailing
		// list) and passes the original text along with it.
		callback.setReturnValue(new AffixPlateComponent(
				new AffixPlateData(null, List.of(plate), List.of()), text));
	}
}
