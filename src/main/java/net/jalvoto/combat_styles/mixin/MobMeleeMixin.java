/*
 * Wraps the whole of a mob's method_6121 melee attack. AttackPipeline.mobAttack gets the mob, the
 * target and a supplier that runs the original attack, and its boolean result replaces the
 * original's. Whether, and when, the original runs is decided inside the pipeline.
 */
package net.jalvoto.combat_styles.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.jalvoto.combat_styles.actor.AttackPipeline;

import org.spongepowered.asm.mixin.Mixin;

/** Routes mob melee attacks through the attack pipeline. */
@Mixin(class_1308.class)
public abstract class MobMeleeMixin {

    @WrapMethod(method = "method_6121")
    private boolean combat_styles$throughPipeline(class_1297 target, Operation<Boolean> original) {
        return AttackPipeline.mobAttack((class_1308) (Object) this, target,
                () -> original.call(target));
    }
}
