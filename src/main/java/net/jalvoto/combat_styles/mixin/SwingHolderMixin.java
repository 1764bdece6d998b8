/*
 * Wraps each PlayerAttackHelper.getCurrentAttack call between a SwingHolder push of the player at
 * entry and a pop at return. Code reached during the attack lookup can therefore find that player
 * through SwingHolder.
 */
package net.jalvoto.combat_styles.mixin;

import net.bettercombat.api.AttackHand;
import net.bettercombat.logic.PlayerAttackHelper;
import net.minecraft.class_1657;
import net.jalvoto.combat_styles.style.SwingHolder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Marks the player as the current swing holder while getCurrentAttack runs.
 */
@Mixin(PlayerAttackHelper.class)
public class SwingHolderMixin {

    @Inject(
            method = "getCurrentAttack",
            at = @At("HEAD"),
            require = 1)
    private static void combat_styles$pushHolder(
            class_1657 player, int combo, CallbackInfoReturnable<AttackHand> callback) {
        // Each push here is matched by the pop in popHolder when the method returns.
        SwingHolder.push(player);
    }

    @Inject(
            method = "getCurrentAttack",
            at = @At("RETURN"),
            require = 1)
    private static void combat_styles$popHolder(
            class_1657 player, int combo, CallbackInfoReturnable<AttackHand> callback) {
        SwingHolder.pop();
    }
}
