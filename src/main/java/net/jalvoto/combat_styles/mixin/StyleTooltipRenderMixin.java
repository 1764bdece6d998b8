/*
 * Reroutes two tooltip draw paths on the draw context to StyleTooltipRenderer. Item tooltips are
 * rerouted for stacks the renderer handles, and line tooltips are rerouted when they contain
 * plates. Each hook first checks the renderer's predicate, then needs an open screen for its width
 * and height; if either check fails, vanilla draws unchanged. After the custom renderer draws, the
 * vanilla method is cancelled so the tooltip is not drawn twice.
 */
package net.jalvoto.combat_styles.mixin;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5632;
import net.jalvoto.combat_styles.client.tooltip.StyleTooltipRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_332.class)
public abstract class StyleTooltipRenderMixin {

	@Inject(method = "method_51446(Lnet/minecraft/class_327;Lnet/minecraft/class_1799;II)V", // drawItemTooltip(TextRenderer, ItemStack, int, int)
			at = @At("HEAD"), cancellable = true, require = 1)
	private void combat_styles$renderStyleTooltip(class_327 font, class_1799 stack,
												  int mouseX, int mouseY, CallbackInfo callback) {
		// Stacks the renderer does not handle keep the vanilla item tooltip.
		if (!StyleTooltipRenderer.handles(stack)) {
			return;
		}
		var minecraft = class_310.method_1551();
		var screen = minecraft.field_1755;
		// With no open screen there is no width or height to pass, so vanilla draws instead.
		if (screen == null) {
			return;
		}
		// Rebuilds the stack's tooltip lines itself, using a context from the current world and
		// the local player. The tooltip type is one of two constants, picked by the options flag
		// field_1827.
		var lines = stack.method_7950(
				class_1792.class_9635.method_59528(minecraft.field_1687),
				minecraft.field_1724,
				minecraft.field_1690.field_1827
						? class_1836.class_1837.field_41071
						: class_1836.class_1837.field_41070);
		// The screen's field_22789 and field_22790 are passed as the area the renderer works
		// within.
		StyleTooltipRenderer.render((class_332) (Object) this, font, stack, lines,
				mouseX, mouseY, screen.field_22789, screen.field_22790);
		// Cancelled only after the custom render, so exactly one tooltip appears.
		callback.cancel();
	}

	@Inject(method = "method_51437(Lnet/minecraft/class_327;Ljava/util/List;Ljava/util/Optional;II)V", // drawTooltip(TextRenderer, List<Text>, Optional<TooltipData>, int, int)
			at = @At("HEAD"), cancellable = true, require = 1)
	private void combat_styles$renderPlatedTooltip(class_327 font, List<class_2561> lines,
												   Optional<class_5632> image,
												   int mouseX, int mouseY, CallbackInfo callback) {
		// Lists without plates leave early and stay on the vanilla path.
		if (!StyleTooltipRenderer.hasPlates(lines)) {
			return;
		}
		var screen = class_310.method_1551().field_1755;
		if (screen == null) {
			return;
		}
		// The optional image data is forwarded unchanged alongside the lines.
		StyleTooltipRenderer.renderLines((class_332) (Object) this, font, lines,
				image, mouseX, mouseY, screen.field_22789, screen.field_22790);
		// Cancel follows rendering, as in the item hook above.
		callback.cancel();
	}
}
