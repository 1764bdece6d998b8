package net.jalvoto.combat_styles.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.bettercombat.network.ServerNetwork;
import net.jalvoto.combat_styles.equipment.SwingDrag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Server-side half of swing drag. While a swing is dragging, the attack request
 * skips the vanilla packet path and the reach check uses the distance
 * supplied by SwingDrag.
 */
@Mixin(value = ServerNetwork.class, priority = 1500)
public class SwingReachMixin {

    /** Skips the vanilla attack packet path while a swing is dragging. */
    @ModifyExpressionValue(
            method = "handleAttackRequest",
            at =
            @At(
                    value = "FIELD",
                    target =
                            "Lnet/bettercombat/network/Packets$C2S_AttackRequest;UseVanillaPacket:Z"),
            remap = false,
            require = 1)
    private static boolean combat_styles$bypassVanillaPacket(boolean useVanillaPacket) {
        // Whenever SwingDrag is active this is false, whatever the packet flag says. Otherwise the
        // flag passes through unchanged.
        return useVanillaPacket && !SwingDrag.active();
    }

    /** Lets SwingDrag replace the squared distance used for the reach check. */
    @ModifyExpressionValue(
            method = "lambda$handleAttackRequest$3",
            at =
            @At(
                    value = "INVOKE",
                    target =
                            "Lnet/minecraft/class_3222;method_5858(Lnet/minecraft/class_1297;)D"),
            remap = false,
            require = 1)
    private static double combat_styles$shortenDraggedDistance(double distance) {
        // The incoming value is a squared distance. Anything SwingDrag returns is compared on that
        // same squared scale.
        return SwingDrag.validatedDistance(distance);
    }

    /**
     * Ends the drag when the lambda returns, so drag state does not carry over into the next
     * attack request.
     */
    @Inject(
            method = "lambda$handleAttackRequest$3",
            at = @At("RETURN"),
            remap = false,
            require = 1)
    private static void combat_styles$clearDrag(CallbackInfo callback) {
        SwingDrag.end();
    }
}
