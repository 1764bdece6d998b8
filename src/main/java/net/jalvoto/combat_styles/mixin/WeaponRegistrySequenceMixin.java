/*
 * Post-processes what WeaponRegistry.getAttributes returns for non-empty stacks. The returned
 * attributes, or synthetic ones when there are none, are first adjusted by weapon category. They
 * are then composed with the stack's style sequence, a substitute sequence, or native augments
 * when no sequence exists, and equipment poses are applied last. Composition runs between a bypass
 * push and pop, and the return value is replaced only by a non-null object that differs from the
 * current one.
 */
package net.jalvoto.combat_styles.mixin;

import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.logic.WeaponRegistry;
import net.minecraft.class_1799;
import net.jalvoto.combat_styles.equipment.EquipmentPoses;
import net.jalvoto.combat_styles.platform.WeaponRegistryAccess;
import net.jalvoto.combat_styles.style.DefaultStyles;
import net.jalvoto.combat_styles.style.NativeAugments;
import net.jalvoto.combat_styles.style.SequenceComposer;
import net.jalvoto.combat_styles.style.SequenceService;
import net.jalvoto.combat_styles.style.StyleSequence;
import net.jalvoto.combat_styles.style.SyntheticAttributes;
import net.jalvoto.combat_styles.style.WeaponCategories;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(WeaponRegistry.class)
public class WeaponRegistrySequenceMixin {

    /**
     * Composes the stack's style sequence (or native augments when it has none)
     * onto its base attributes, applies equipment poses, and returns the result.
     */
    @Inject(method = "getAttributes(Lnet/minecraft/class_1799;)Lnet/bettercombat/api/WeaponAttributes;",
            at = @At("RETURN"),
            cancellable = true,
            require = 1)
    private static void combat_styles$applySequence(
            class_1799 stack, CallbackInfoReturnable<WeaponAttributes> callback) {
        // The bypassSequence check pairs with the pushBypass below, so a getAttributes call
        // reached while composing keeps its result unchanged.
        if (stack == null || stack.method_7960() || WeaponRegistryAccess.bypassSequence()) {
            return;
        }
        WeaponAttributes base = callback.getReturnValue();
        if (base == null) base = SyntheticAttributes.forStack(stack, null);
        else base = WeaponCategories.applyTo(stack, base);
        // When neither synthetic nor category attributes exist, the original result is kept.
        if (base == null) return;
        WeaponRegistryAccess.pushBypass();
        try {
            combat_styles$compose(stack, base, callback);
        } finally {
            WeaponRegistryAccess.popBypass();
        }
    }

    private static void combat_styles$compose(
            class_1799 stack,
            WeaponAttributes base,
            CallbackInfoReturnable<WeaponAttributes> callback) {
        StyleSequence sequence = SequenceService.sequenceOf(stack);
        if (sequence.isEmpty()) sequence = SequenceService.substituteSequenceOf(stack);
        // With no sequence, posing falls back to base when NativeAugments returns null.
        if (sequence.isEmpty()) {
            WeaponAttributes augmented = NativeAugments.apply(base, stack);
            WeaponAttributes posed = EquipmentPoses.applyTo(augmented == null ? base : augmented, stack);
            // The comparison is by identity: the return value is set only for a non-null result
            // that is a different object, and a null result keeps the original.
            if (posed != null && posed != callback.getReturnValue()) callback.setReturnValue(posed);
            return;
        }
        // Attack overrides and native style ids from the stack are passed in as well; a null
        // composition falls back to base before posing.
        WeaponAttributes composed = SequenceComposer.compose(
                base,
                sequence,
                SequenceService.attackOverridesOf(stack),
                DefaultStyles.nativeStyleIdsOf(stack));
        WeaponAttributes posed = EquipmentPoses.applyTo(composed == null ? base : composed, stack);
        if (posed != null && posed != callback.getReturnValue()) callback.setReturnValue(posed);
    }
}
