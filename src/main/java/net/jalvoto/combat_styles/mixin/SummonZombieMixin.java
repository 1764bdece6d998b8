package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1309;
import net.minecraft.class_1642;
import net.minecraft.class_3218;
import net.jalvoto.combat_styles.entity.SummonOwner;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Keeps summoned zombies from converting the mobs they kill. */
@Mixin(class_1642.class)
public abstract class SummonZombieMixin {

    /** Summons skip the vanilla kill handling and report true. */
    @Inject(method = "method_5874", at = @At("HEAD"), cancellable = true)
    private void combat_styles$noVictimConversion(class_3218 level, class_1309 victim,
            CallbackInfoReturnable<Boolean> callback) {
        // Setting a return value cancels the rest of the method, so none of the kill handling runs
        // for a summon. Other zombies fall through unchanged.
        if (SummonOwner.isSummon((class_1642) (Object) this)) callback.setReturnValue(true);
    }
}
