package net.jalvoto.combat_styles.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.jalvoto.combat_styles.client.ScaledScreen;
import net.jalvoto.combat_styles.client.ScreenScaleState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * The screen half of the screen scaling: a scaled screen runs its
 * {@code init} and {@code resize} in its virtual dimensions, fitted to the
 * real ones, and its {@code render} under a matrix scaled by its UI scale.
 */
@Mixin(class_437.class)
public abstract class ScreenScaleMixin {

    /**
     * fitTo runs first so virtualWidth and virtualHeight match the new real size. The wrapped init
     * then lays out in virtual units.
     */
    @WrapMethod(method = "method_25423(Lnet/minecraft/class_310;II)V")
    private void combat_styles$initInVirtualSpace(class_310 client, int width, int height, Operation<Void> original) {
        if (this instanceof ScaledScreen scaled) {
            scaled.fitTo(width, height);
            original.call(client, scaled.virtualWidth(), scaled.virtualHeight());
            return;
        }
        original.call(client, width, height);
    }

    /**
     * Same as init: refit to the new real size, then resize in virtual units.
     */
    @WrapMethod(method = "method_25410(Lnet/minecraft/class_310;II)V")
    private void combat_styles$resizeInVirtualSpace(class_310 client, int width, int height, Operation<Void> original) {
        if (this instanceof ScaledScreen scaled) {
            scaled.fitTo(width, height);
            original.call(client, scaled.virtualWidth(), scaled.virtualHeight());
            return;
        }
        original.call(client, width, height);
    }

    /**
     * Wraps only the {@code render} call inside {@code renderWithTooltip},
     * not {@code renderWithTooltip} itself. The screen pass is drawn
     * between a push and a pop of the scaled matrix and gets the cursor
     * mapped into its virtual space; the rest stays unscaled.
     */
    @WrapOperation(method = "method_47413", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_437;method_25394(Lnet/minecraft/class_332;IIF)V"))
    private void combat_styles$renderScaled(class_437 screen, class_332 context, int mouseX, int mouseY, float deltaTicks, Operation<Void> original) {
        // A screen that is not scaled, or not scaled down, renders with the real matrix and the
        // real cursor.
        if (!(screen instanceof ScaledScreen scaled) || !scaled.isScaledDown()) {
            original.call(screen, context, mouseX, mouseY, deltaTicks);
            return;
        }
        float scale = scaled.uiScale();
        // Push comes before scale, so the pop in finally restores the exact matrix the rest of
        // renderWithTooltip draws with.
        context.method_51448().method_22903();
        context.method_51448().method_22905(scale, scale, 1.0F);
        ScreenScaleState.begin(scale);
        // try/finally keeps ScreenScaleState and the matrix stack balanced even when render
        // throws.
        try {
            // The cursor is divided by the same scale and truncated: at scale 0.5, a real x of 301
            // maps to a virtual x of 602.
            original.call(screen, context, (int) (mouseX / scale), (int) (mouseY / scale), deltaTicks);
        } finally {
            ScreenScaleState.end();
            context.method_51448().method_22909();
        }
    }
}
