/*
 * Hooks two item crafting callbacks, one with a player and one without. Both hand the stack and
 * the level's random source to WeaponRolls.applyCrafted.
 */
package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.jalvoto.combat_styles.loot.WeaponRolls;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Rolls weapons when they are crafted, on the server side only. */
@Mixin(class_1792.class)
public abstract class CraftedWeaponRollMixin {
    /**
     * TAIL runs after the item's own crafted handling, so the roll sees the stack as that method
     * left it.
     */
    @Inject(method = "method_54465", at = @At("TAIL"))
    private void combat_styles$rollCraftedBy(class_1799 stack, class_1937 level, class_1657 player, CallbackInfo ci) {
        // method_8608 is true for a client level, so the roll happens only on the server.
        if (!level.method_8608()) WeaponRolls.applyCrafted(stack, level.method_8409());
    }

    @Inject(method = "method_7843", at = @At("TAIL"))
    private void combat_styles$rollCrafted(class_1799 stack, class_1937 level, CallbackInfo ci) {
        // The player-less overload applies the same server-only check.
        if (!level.method_8608()) WeaponRolls.applyCrafted(stack, level.method_8409());
    }
}
