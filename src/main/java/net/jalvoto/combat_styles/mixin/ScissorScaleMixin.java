package net.jalvoto.combat_styles.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.jalvoto.combat_styles.client.ScreenScaleState;

import org.spongepowered.asm.mixin.Mixin;

/**
 * The scissor half of the screen scaling: while a scaled screen renders,
 * scissor rectangles are multiplied by the same scale as the matrix set up
 * in {@link ScreenScaleMixin}, rounding outward, so clipping matches what
 * is drawn.
 */
@Mixin(class_332.class)
public abstract class ScissorScaleMixin {

    @WrapMethod(method = "method_44379")
    private void combat_styles$scaleScissor(int x1, int y1, int x2, int y2, Operation<Void> original) {
        // Outside a scaled render pass the rectangle passes through unchanged.
        if (!ScreenScaleState.isActive()) {
            original.call(x1, y1, x2, y2);
            return;
        }
        float scale = ScreenScaleState.activeScale();
        // The start corner is rounded down and the end corner up, so the clip never shrinks. At
        // scale 0.75, x1 = 10 gives 7.5, which becomes 7, and x2 = 25 gives 18.75, which becomes
        // 19.
        original.call(class_3532.method_15375(x1 * scale), class_3532.method_15375(y1 * scale),
                class_3532.method_15386(x2 * scale), class_3532.method_15386(y2 * scale));
    }
}
