/*
 * Gives any item a use span, a use animation and use behaviour declared through EquipmentUse,
 * without overriding items that already define their own. The duration and animation hooks only
 * fill in values the item leaves unset. The use hook starts channelled items with method_6019,
 * which LivingUseMixin follows on the server with EquipmentUse.begin. Non-channelled items call
 * pressed on the client and begin on the server straight away, leaving the item's own use result
 * unchanged.
 */
package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1839;
import net.minecraft.class_1937;
import net.jalvoto.combat_styles.equipment.EquipmentUse;
import net.jalvoto.combat_styles.equipment.UseSpec;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Declared use spans and channelled use for any item. */
@Mixin(class_1792.class)
public abstract class ItemUseMixin {

    /**
     * Does nothing when the item reports a positive duration. A declared value of 0 or less also
     * leaves the item's own result in place.
     */
    @Inject(method = "method_7881", at = @At("RETURN"), cancellable = true, require = 1)
    private void combat_styles$useDuration(class_1799 stack, class_1309 entity,
            CallbackInfoReturnable<Integer> cir) {
        if (cir.getReturnValueI() > 0) return;
        int declared = EquipmentUse.durationOf(stack);
        if (declared > 0) cir.setReturnValue(declared);
    }

    @Inject(method = "method_7853", at = @At("RETURN"), cancellable = true, require = 1)
    private void combat_styles$useAnimation(class_1799 stack, CallbackInfoReturnable<class_1839> cir) {
        // The declared animation is applied only when the item reports field_8952; any other value
        // the item returns is kept.
        if (cir.getReturnValue() != class_1839.field_8952) return;
        var spec = EquipmentUse.specOf(stack);
        if (spec.isEmpty()) return;
        cir.setReturnValue(spec.useAnimation());
    }

    @Inject(method = "method_7836", at = @At("RETURN"), cancellable = true, require = 1)
    private void combat_styles$use(class_1937 level, class_1657 player, class_1268 hand,
            CallbackInfoReturnable<class_1271<class_1799>> cir) {
        var stack = player.method_5998(hand);
        var spec = EquipmentUse.specOf(stack);
        if (spec.isEmpty()) return;
        // A blocked use returns early, leaving the item's own result untouched.
        if (EquipmentUse.blocked(player, stack)) return;

        if (spec.channels()) {
            // While an item is already being used, a channel is not restarted.
            if (player.method_6115()) return;
            // Starting use here is what lets the server-side begin run, through LivingUseMixin's
            // hook on this method.
            player.method_6019(hand);
            if (level.method_8608()) EquipmentUse.channelStarted(player, stack);
            // Replaces the item's result, so the channelled use is reported as the outcome of this
            // use.
            cir.setReturnValue(class_1271.method_22428(stack));
            return;
        }

        // For non-channelled items the client only reports the press, while the server begins the
        // use immediately.
        if (level.method_8608()) EquipmentUse.pressed(player, stack);
        else EquipmentUse.begin(player, stack);
    }
}
