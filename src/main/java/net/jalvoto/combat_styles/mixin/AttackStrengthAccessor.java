/*
 * Read and write access to the living entity's integer field_6273, with both accessors bound to
 * that same field.
 */
package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1309.class)
public interface AttackStrengthAccessor {
    @Accessor("field_6273")
    int combat_styles$attackStrengthTicker();

    @Accessor("field_6273")
    void combat_styles$setAttackStrengthTicker(int ticks);
}
