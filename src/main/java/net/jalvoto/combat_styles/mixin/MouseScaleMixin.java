/*
 * Replaces the width and height returned by class_1041 method_4486 and method_4502 inside the
 * three listed class_312 methods. When the screen in class_310.method_1551().field_1755 is a
 * ScaledScreen whose isScaledDown is true, they become ScaledScreen.virtualWidth and
 * virtualHeight.
 */
package net.jalvoto.combat_styles.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.class_1041;
import net.minecraft.class_310;
import net.minecraft.class_312;
import net.jalvoto.combat_styles.client.ScaledScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Reports a scaled-down screen's virtual size to the mouse handler's window size lookups. */
@Mixin(value = class_312.class)
public abstract class MouseScaleMixin {

    @WrapOperation(
            method = {"method_1601", "method_1598", "method_1600"},
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1041;method_4486()I")
    )
    private int combat_styles$virtualWidth(class_1041 window, Operation<Integer> original) {
        // The real lookup runs first in both wrappers and is returned as is in three cases: any
        // other screen, a ScaledScreen that is not scaled down, and a null screen, since
        // instanceof is false on null.
        int real = original.call(window);
        return class_310.method_1551().field_1755 instanceof ScaledScreen scaled && scaled.isScaledDown()
                ? scaled.virtualWidth() : real;
    }

    @WrapOperation(
            method = {"method_1601", "method_1598", "method_1600"},
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1041;method_4502()I")
    )
    private int combat_styles$virtualHeight(class_1041 window, Operation<Integer> original) {
        int real = original.call(window);
        return class_310.method_1551().field_1755 instanceof ScaledScreen scaled && scaled.isScaledDown()
                ? scaled.virtualHeight() : real;
    }
}
