/*
 * Wraps item-stack tooltip building in two ways. The whole method runs inside HeldPreview.showing,
 * which receives the vanilla call as a supplier. The list that comes back has the
 * EquipmentTooltipLines appended in place.
 */
package net.jalvoto.combat_styles.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.jalvoto.combat_styles.client.EquipmentTooltipLines;
import net.jalvoto.combat_styles.item.HeldPreview;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Appends the {@link EquipmentTooltipLines} at the end of the tooltip, and builds the tooltip as it
 *  would look when held, through {@link HeldPreview}. */
@Mixin(value = class_1799.class, priority = 2000)
public abstract class EquipmentTooltipOrderMixin {
    /**
     * require = 0 lets loading continue when the target is not matched. The returned list is
     * mutated, not replaced, so the added lines end up last.
     */
    @Inject(method = "method_7950", at = @At("RETURN"), require = 0)
    private void combat_styles$appendEquipmentLines(class_1792.class_9635 context, class_1657 player, class_1836 flag,
                                                    CallbackInfoReturnable<List<class_2561>> cir) {
        EquipmentTooltipLines.append((class_1799) (Object) this, cir.getReturnValue());
    }

    @WrapMethod(method = "method_7950")
    private List<class_2561> combat_styles$previewAsHeld(
            class_1792.class_9635 context, class_1657 player, class_1836 flag, Operation<List<class_2561>> original) {
        // The vanilla build is deferred into a supplier, so HeldPreview decides when, and in what
        // state, the tooltip is built and returns that list.
        return HeldPreview.showing((class_1799) (Object) this,
                () -> original.call(context, player, flag));
    }
}
