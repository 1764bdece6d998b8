/*
 * Adds the StackAttributes bonuses to a stack's reported attribute modifiers. Both reporting
 * methods are hooked: one keyed by slot group and one by equipment slot. Each hook runs after the
 * stack has reported its own modifiers and hands the same output consumer on, so the bonuses
 * arrive as extra modifier entries.
 */
package net.jalvoto.combat_styles.mixin;

import java.util.function.BiConsumer;

import net.minecraft.class_1304;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1799;
import net.minecraft.class_6880;
import net.minecraft.class_9274;
import net.jalvoto.combat_styles.equipment.StackAttributes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1799.class)
public abstract class ItemStackAttributeMixin {

    /**
     * require = 0 makes this injection optional: if the method is not found, the mixin still
     * applies and this group path simply adds no bonuses.
     */
    @Inject(method = "method_60617(Lnet/minecraft/class_9274;Ljava/util/function/BiConsumer;)V", at = @At("RETURN"), require = 0)
    private void combat_styles$equipmentBonusesForGroup(class_9274 group,
                                                        BiConsumer<class_6880<class_1320>, class_1322> output,
                                                        CallbackInfo info) {
        StackAttributes.forEachBonus((class_1799) (Object) this, group, output);
    }

    /**
     * Also optional, through require = 0. This covers callers that ask by equipment slot instead
     * of by slot group.
     */
    @Inject(method = "method_57354(Lnet/minecraft/class_1304;Ljava/util/function/BiConsumer;)V", at = @At("RETURN"), require = 0)
    private void combat_styles$equipmentBonusesForSlot(class_1304 slot,
                                                       BiConsumer<class_6880<class_1320>, class_1322> output,
                                                       CallbackInfo info) {
        StackAttributes.forEachBonus((class_1799) (Object) this, slot, output);
    }
}
