/*
 * Wraps swapHandAttributes with a scope for each swing. Each call first begins a PendingExtraHit
 * for the player and opens AttackAttributes' swing scope, then runs the original with the same
 * arguments.
 */
package net.jalvoto.combat_styles.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;

import net.bettercombat.logic.PlayerAttackHelper;
import net.minecraft.class_1657;
import net.jalvoto.combat_styles.attribute.AttackAttributes;
import net.jalvoto.combat_styles.equipment.PendingExtraHit;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Swing-scoped equipment. Attributes scoped to a swing are applied to the
 * player only while PlayerAttackHelper.swapHandAttributes runs, and removed
 * again afterwards.
 */
@Mixin(PlayerAttackHelper.class)
public abstract class SwingScopeMixin {

    @WrapMethod(method = "swapHandAttributes(Lnet/minecraft/class_1657;ZLjava/lang/Runnable;)V")
    private static void combat_styles$scopeSwing(
            class_1657 player, boolean offHand, Runnable action,
            Operation<Void> original) {
        PendingExtraHit.beginHit(player);
        List<AttackAttributes.Applied> applied = AttackAttributes.openScope(player);
        // In finally, the scope is closed with the list that openScope returned and the hit is
        // popped even when the original throws, in the reverse order of opening.
        try {
            original.call(player, offHand, action);
        } finally {
            AttackAttributes.closeScope(player, applied);
            PendingExtraHit.pop();
        }
    }
}
