/*
 * Runs at the return of the static method_26956 on class_1657 and hands the builder it returns to
 * ModAttributes.appendTo, so the additions land on the same builder the caller receives.
 */
package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1657;
import net.minecraft.class_5132;
import net.jalvoto.combat_styles.attribute.ModAttributes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Appends the mod's attributes to the player's attribute builder. */
@Mixin(class_1657.class)
public class PlayerAttributesMixin {

    /**
     * require = 1 makes mixin application fail if this hook cannot be placed.
     */
    @Inject(method = "method_26956", at = @At("RETURN"), require = 1)
    private static void combat_styles$addAttributes(CallbackInfoReturnable<class_5132.class_5133> callback) {
        ModAttributes.appendTo(callback.getReturnValue());
    }
}
