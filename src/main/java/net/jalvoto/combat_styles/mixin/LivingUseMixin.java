/*
 * Forwards a player's item-use lifecycle on the server to EquipmentUse: begin when use starts,
 * tick while the item is used, and release when use stops. The client side and non-player entities
 * are skipped. The stop and tick hooks read the in-use stack together with player.method_6014(),
 * and they ignore empty stacks. For channelled items, the start hook is what calls begin on the
 * server after ItemUseMixin calls method_6019.
 */
package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.jalvoto.combat_styles.equipment.EquipmentUse;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Forwards a player's item use start, release and ticks on the server to
 * {@link EquipmentUse}.
 */
@Mixin(class_1309.class)
public abstract class LivingUseMixin {

    @Inject(method = "method_6019", at = @At("RETURN"), require = 1)
    private void combat_styles$startUsing(class_1268 hand, CallbackInfo ci) {
        var self = (class_1309) (Object) this;
        // Begin runs after use has started, so the hand's stack is the one now in use.
        if (self.method_37908().method_8608() || !(self instanceof class_1657 player)) return;
        EquipmentUse.begin(player, player.method_5998(hand));
    }

    /**
     * Injected at HEAD so the in-use stack can still be read before the stop takes effect.
     */
    @Inject(method = "method_6021", at = @At("HEAD"), require = 1)
    private void combat_styles$stopUsing(CallbackInfo ci) {
        var self = (class_1309) (Object) this;
        if (self.method_37908().method_8608() || !(self instanceof class_1657 player)) return;
        class_1799 stack = player.method_6030();
        // An empty in-use stack means there is nothing to release.
        if (stack.method_7960()) return;
        EquipmentUse.release(player, stack, player.method_6014());
    }

    @Inject(method = "method_6076", at = @At("HEAD"), require = 1)
    private void combat_styles$updatingUsingItem(CallbackInfo ci) {
        var self = (class_1309) (Object) this;
        if (self.method_37908().method_8608() || !(self instanceof class_1657 player)) return;
        class_1799 stack = player.method_6030();
        // The tick is skipped when no item is in use.
        if (stack.method_7960()) return;
        EquipmentUse.tick(player, stack, player.method_6014());
    }
}
