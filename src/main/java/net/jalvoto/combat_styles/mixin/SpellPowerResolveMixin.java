package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.jalvoto.combat_styles.compat.SpellPowerOverrides;
import net.spell_engine.api.spell.Spell;
import net.spell_power.api.SpellPower;
import net.spell_power.api.SpellSchool;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The damage knob's live enforcement: when {@link SpellPowerOverrides} holds
 * a pinned damage for the given power, the resolved power of a damage impact
 * is replaced so that, times the impact's coefficient, it gives exactly that
 * damage. Critical chance and damage stay the caster's natural ones.
 */
@Pseudo
@Mixin(targets = "net.spell_engine.internals.SpellExecution$Power", remap = false)
public abstract class SpellPowerResolveMixin {

    @Inject(method = "resolve", at = @At("RETURN"), cancellable = true, remap = false)
    private static void combat_styles$keepShotDamage(
            Spell spell, Spell.Impact impact, class_1309 caster,
            SpellPower.Result fallbackPower, class_1297 entity,
            CallbackInfoReturnable<SpellPower.Result> cir) {
        // A negative value means no damage is pinned for this power.
        float effective = SpellPowerOverrides.damageFor(fallbackPower);
        if (effective < 0f || impact == null || impact.action == null) return;
        // Only damage actions with a positive coefficient qualify. A zero coefficient would divide
        // by zero below.
        if (impact.action.type != Spell.Impact.Action.Type.DAMAGE
                || impact.action.damage == null
                || impact.action.damage.spell_power_coefficient <= 0f) return;

        SpellPower.Result base = cir.getReturnValue();
        // Falls back to fallbackPower's school when resolve returned null.
        SpellSchool school = base != null ? base.school() : fallbackPower.school();
        // Critical chance and critical damage come from the caster's current power in that school,
        // not from the resolved result.
        SpellPower.Result naturalPower = SpellPower.getSpellPower(school, caster);
        float coefficient = impact.action.damage.spell_power_coefficient;
        // Pinned damage 12 with coefficient 0.8 gives power 15, and 15 × 0.8 = 12.
        cir.setReturnValue(new SpellPower.Result(
                school, effective / coefficient,
                naturalPower.criticalChance(), naturalPower.criticalDamage()));
    }
}
