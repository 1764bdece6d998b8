/*
 * Replaces each read of a trigger's chance field inside spell-engine's evaluateTrigger with
 * SpellLockState.tunedChance for the spell's registry id and the event's player.
 */
package net.jalvoto.combat_styles.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.jalvoto.combat_styles.equipment.SpellLockState;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.internals.SpellTriggers;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Rewrites a spell trigger's chance where the engine reads it, through
 * {@link SpellLockState}, using the spell's id and the event's player.
 */
@Pseudo
@Mixin(targets = "net.spell_engine.internals.SpellTriggers", remap = false)
public abstract class SpellTriggerChanceMixin {

    /**
     * With require = 0, finding no match is not an error; the injection then does nothing and the
     * engine uses its own chance.
     */
    @ModifyExpressionValue(
            method = "evaluateTrigger",
            remap = false,
            require = 0,
            at = @At(value = "FIELD", target = "Lnet/spell_engine/api/spell/Spell$Trigger;chance:F", remap = false))
    private static float combat_styles$tunedChance(
            float original, @Local(argsOnly = true) class_6880<Spell> spellEntry,
            @Local(argsOnly = true) SpellTriggers.Event event) {
        // With no event or spell entry, the engine's chance passes through unchanged.
        if (event == null || spellEntry == null) return original;
        // An entry without a registry key gives a null id, which tunedChance still receives.
        String id = spellEntry.method_40230().map(class_5321::method_29177).map(Object::toString).orElse(null);
        return SpellLockState.tunedChance(event.player, id, original);
    }
}
