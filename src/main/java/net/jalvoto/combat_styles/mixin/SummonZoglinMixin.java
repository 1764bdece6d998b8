/*
 * Hooks the zoglin's target lookup at its head. For a summon, the lookup returns whatever
 * SummonBrains.chosenTarget gives and the zoglin's own search never runs. Other zoglins keep their
 * normal behaviour.
 */
package net.jalvoto.combat_styles.mixin;

import java.util.Optional;

import net.minecraft.class_1309;
import net.minecraft.class_5136;
import net.jalvoto.combat_styles.entity.SummonBrains;
import net.jalvoto.combat_styles.entity.SummonOwner;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Summoned zoglins take their target from the summon brain instead of picking
 * one themselves.
 */
@Mixin(class_5136.class)
public abstract class SummonZoglinMixin {

    @Inject(method = "method_26934", at = @At("HEAD"), cancellable = true)
    private void combat_styles$summonsPickNoTarget(
            CallbackInfoReturnable<Optional<? extends class_1309>> callback) {
        var self = (class_5136) (Object) this;
        // Setting the return value on this cancellable callback ends the method here, so summons
        // skip the vanilla search entirely.
        if (SummonOwner.isSummon(self)) callback.setReturnValue(SummonBrains.chosenTarget(self));
    }
}
