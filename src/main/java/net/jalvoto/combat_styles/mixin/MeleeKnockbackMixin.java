/*
 * Scopes MeleeKnockback to a player's attack by calling begin at the start of method_7324 and end
 * when it returns. Any knockback scaled through KnockbackScaleMixin during the attack uses this
 * player. A RETURN injection runs only on a normal return, so if an exception escapes the attack,
 * end is not called.
 */
package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.jalvoto.combat_styles.attribute.MeleeKnockback;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Opens the melee knockback scale for the duration of a player's attack. */
@Mixin(class_1657.class)
public abstract class MeleeKnockbackMixin {

    @Inject(method = "method_7324", at = @At("HEAD"))
    private void combat_styles$beginKnockbackScale(class_1297 target, CallbackInfo ci) {
        MeleeKnockback.begin((class_1657) (Object) this);
    }

    @Inject(method = "method_7324", at = @At("RETURN"))
    private void combat_styles$endKnockbackScale(class_1297 target, CallbackInfo ci) {
        MeleeKnockback.end();
    }
}
