/*
 * Feeds the client's attack-button handling into AttackInput: every call of method_1536 marks a
 * click, and method_1590 marks a hold only when its continue flag is true.
 */
package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_310;
import net.jalvoto.combat_styles.client.AttackInput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Marks when the attack button is clicked or held, so later checks can read real input. */
@Mixin(value = class_310.class, priority = 1500)
public class AttackInputMixin {
    /**
     * At HEAD the click is marked before any vanilla early return. require = 1 makes loading fail
     * if the target is not matched.
     */
    @Inject(method = "method_1536", at = @At("HEAD"), require = 1)
    private void combat_styles$markClick(CallbackInfoReturnable<Boolean> cir) {
        AttackInput.markClick();
    }

    @Inject(method = "method_1590", at = @At("HEAD"), require = 1)
    private void combat_styles$markHold(boolean continueAttack, CallbackInfo ci) {
        // A false continueAttack records nothing.
        if (continueAttack) AttackInput.markHold();
    }
}
