// Stand-in for Spell Engine's living-entity mixin; not that mod's code.
package net.spell_engine.mixin;

import java.util.concurrent.ThreadLocalRandom;
import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_5132;
import net.spell_engine.api.entity.SpellEngineAttributes;
import net.spell_engine.api.event.CombatEvents;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.internals.SpellTriggers;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Gives living entities the evasion chance, rolls it on every hit with an attacker, and fires DAMAGE_TAKEN for players. */
@Mixin(class_1309.class)
public abstract class LivingEntityMixin {
    @Inject(method = "createLivingAttributes", at = @At("RETURN"))
    private static void spell_engine$addAttributes(CallbackInfoReturnable<class_5132.class_5133> callback) {
        callback.getReturnValue().add(SpellEngineAttributes.EVASION_CHANCE);
    }

    /** An evaded hit does nothing; the evasion event and the EVASION trigger fire instead. */
    @Inject(method = "method_5643", at = @At("HEAD"), cancellable = true)
    private void spell_engine$evade(class_1282 source, float amount, CallbackInfoReturnable<Boolean> callback) {
        class_1309 entity = (class_1309) (Object) this;
        class_1324 chance = entity.method_5996(SpellEngineAttributes.EVASION_CHANCE);
        if (entity.method_37908().method_8608() || source.method_5529() == null || chance == null) return;
        if (ThreadLocalRandom.current().nextDouble() * 100 >= chance.method_6194()) return;
        CombatEvents.fireEvasion(entity, source);
        if (entity instanceof class_1657 player) {
            SpellTriggers.onEvent(new SpellTriggers.Event(Spell.Trigger.Type.EVASION, player, source.method_5529()));
        }
        callback.setReturnValue(false);
    }

    @Inject(method = "method_5643", at = @At("RETURN"))
    private void spell_engine$damageTaken(class_1282 source, float amount, CallbackInfoReturnable<Boolean> callback) {
        if ((Object) this instanceof class_1657 player && !player.method_37908().method_8608() && callback.getReturnValueZ()) {
            SpellTriggers.onEvent(new SpellTriggers.Event(Spell.Trigger.Type.DAMAGE_TAKEN, player, source.method_5529()));
        }
    }
}
