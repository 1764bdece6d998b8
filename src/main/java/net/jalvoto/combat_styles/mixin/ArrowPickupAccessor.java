/*
 * An invoker that lets other code call the arrow's method_57313 with an item stack, exposed here
 * as a pickup-stack setter.
 */
package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1665;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_1665.class)
public interface ArrowPickupAccessor {
    @Invoker("method_57313")
    void combat_styles$setPickupItemStack(class_1799 stack);
}
