// Stand-in for Spell Engine's arrow mixin; not that mod's code.
package net.spell_engine.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;
import net.minecraft.class_1665;
import net.minecraft.class_1657;
import net.minecraft.class_3966;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.internals.SpellTriggers;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Fires ARROW_HIT for the player who shot an arrow, when it hurts what it hit. */
@Mixin(class_1665.class)
public abstract class PersistentProjectileEntityMixin {
    @ModifyExpressionValue(method = "onEntityHit",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1297;method_5643(Lnet/minecraft/class_1282;F)Z"))
    private boolean spell_engine$arrowHit(boolean hit, @Local(argsOnly = true) class_3966 entityHit) {
        class_1665 arrow = (class_1665) (Object) this;
        if (hit && !arrow.method_37908().method_8608() && arrow.method_24921() instanceof class_1657 player) {
            SpellTriggers.onEvent(new SpellTriggers.Event(Spell.Trigger.Type.ARROW_HIT, player, entityHit.method_17782()));
        }
        return hit;
    }
}
