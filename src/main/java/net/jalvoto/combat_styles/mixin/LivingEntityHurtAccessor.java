/*
 * Generates a getter and setter for field_6253 on class_1309; any class_1309 can be cast to this
 * interface to read or write the last hurt amount.
 */
package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the entity's last hurt amount. */
@Mixin(class_1309.class)
public interface LivingEntityHurtAccessor {

    @Accessor("field_6253")
    float combat_styles$getLastHurt();

    @Accessor("field_6253")
    void combat_styles$setLastHurt(float lastHurt);
}
