/*
 * Generates a public call to class_1309's method_6031, so other code can run the head and body
 * turn step on any class_1309 by casting it to this interface.
 */
package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes the head/body turn step. */
@Mixin(class_1309.class)
public interface LivingEntityTurnInvoker {

    @Invoker("method_6031")
    float combat_styles$tickHeadTurn(float targetBodyRot, float headBodyRotDiff);
}
