/*
 * Passes the first double argument of method_6005, the knockback strength, through
 * MeleeKnockback.scaled before the method body runs. The scale is opened and closed around a
 * player attack by MeleeKnockbackMixin.
 */
package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1309;
import net.jalvoto.combat_styles.attribute.MeleeKnockback;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Lets {@link MeleeKnockback} scale the strength of knockback a living entity takes. */
@Mixin(class_1309.class)
public abstract class KnockbackScaleMixin {

    @ModifyVariable(method = "method_6005", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private double combat_styles$scaleMeleeKnockback(double strength) {
        return MeleeKnockback.scaled(strength);
    }
}
