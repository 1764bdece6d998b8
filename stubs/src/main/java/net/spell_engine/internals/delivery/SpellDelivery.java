// Stand-in for Spell Engine's SpellDelivery; not that mod's code.
package net.spell_engine.internals.delivery;

import java.util.function.Consumer;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.entity.SpellCloud;
import net.spell_engine.api.spell.event.SpellEvents;
import net.spell_engine.internals.SpellExecution;
import net.spell_engine.internals.SpellModifiers;
import net.spell_engine.internals.SpellTriggers;
import net.spell_engine.internals.target.SpellTarget;
import net.spell_power.api.SpellPower;

/**
 * Carries a cast to its targets: projectiles and meteors are launched, other spells hit at once.
 * An impact that applies to a target fires the caster's SPELL_IMPACT trigger.
 */
public final class SpellDelivery {
    private static final int TICKS_PER_SECOND = 20;

    private SpellDelivery() {}

    public static boolean resolveAndDeliver(class_1937 world, class_1309 caster, class_6880<Spell> spell,
                                            SpellTarget.SearchResult targets, SpellExecution.ImpactContext context,
                                            Consumer<Boolean> completion) {
        Spell.Delivery deliver = spell.comp_349().deliver;
        boolean delivered = false;
        if (deliver != null && deliver.meteor != null) {
            for (class_1297 target : targets.entities()) {
                delivered |= ProjectileLauncher.fallProjectile(world, caster, target, target.method_19538(), spell, context);
            }
            if (targets.entities().isEmpty() && targets.location() != null) {
                delivered = ProjectileLauncher.fallProjectile(world, caster, null, targets.location(), spell, context);
            }
        } else if (deliver != null && deliver.projectile != null) {
            class_1297 aim = targets.entities().isEmpty() ? null : targets.entities().getFirst();
            ProjectileLauncher.shootProjectile(world, caster, aim, spell, context);
            delivered = true;
        } else if (deliver != null && deliver.clouds != null && !deliver.clouds.isEmpty()) {
            class_243 at = targets.location() != null ? targets.location()
                    : targets.entities().isEmpty() ? caster.method_19538() : targets.entities().getFirst().method_19538();
            for (Spell.Delivery.Cloud data : deliver.clouds) {
                SpellCloud cloud = new SpellCloud(SpellCloud.TYPE, world);
                cloud.configure(caster, spell, context, data);
                cloud.method_5814(at.field_1352, at.field_1351, at.field_1350);
                delivered |= world.method_8649(cloud);
            }
        } else {
            for (class_1297 target : targets.entities()) delivered |= performImpacts(world, caster, target, spell, context);
        }
        completion.accept(delivered);
        return delivered;
    }

    /** Applies every impact of the spell to one target; true when any applied. */
    public static boolean performImpacts(class_1937 world, class_1309 caster, class_1297 target, class_6880<Spell> spell,
                                         SpellExecution.ImpactContext context) {
        Spell value = spell.comp_349();
        boolean applied = false;
        for (Spell.Impact impact : value.impacts) {
            if (impact == null || impact.action == null || impact.action.type == null) continue;
            SpellPower.Result power = SpellExecution.Power.resolve(value, impact, caster, context.power(), target);
            float amount = (float) (power.baseValue() * powerMultiplier(caster, spell, impact, context));
            Spell.Impact.Action action = impact.action;
            switch (action.type) {
                case DAMAGE -> {
                    if (target instanceof class_1309 living && action.damage != null) {
                        applied |= living.method_5643(caster.method_48923().method_48815(caster, caster),
                                amount * action.damage.spell_power_coefficient);
                    }
                }
                case HEAL -> {
                    if (target instanceof class_1309 living && action.heal != null) {
                        float healed = amount * action.heal.spell_power_coefficient;
                        living.method_6025(healed);
                        SpellEvents.HealEvent.Args args = new SpellEvents.HealEvent.Args(caster, spell, living, healed);
                        for (SpellEvents.HealEvent handler : SpellEvents.HEAL.handlers()) handler.onHeal(args);
                        applied = true;
                    }
                }
                case FIRE -> {
                    if (action.fire != null) {
                        target.method_20803(action.fire.duration * TICKS_PER_SECOND);
                        applied = true;
                    }
                }
                case STATUS_EFFECT -> {
                    class_2960 id = action.status_effect == null ? null : class_2960.method_12829(action.status_effect.effect_id);
                    var effect = id == null ? null : class_7923.field_41174.method_55841(id).orElse(null);
                    if (effect != null && target instanceof class_1309 living) {
                        applied |= living.method_6092(new class_1293(effect,
                                Math.round(action.status_effect.duration * TICKS_PER_SECOND), action.status_effect.amplifier));
                    }
                }
                // A summon impact does nothing in this stub and never counts as applied, unlike
                // Spell Engine, where it spawns the spell's summoned entities near the target.
                case SUMMON -> { }
            }
        }
        if (applied && caster instanceof class_1657 player) {
            SpellTriggers.onEvent(new SpellTriggers.Event(Spell.Trigger.Type.SPELL_IMPACT, player, target));
        }
        return applied;
    }

    /** 1 plus the power multipliers of the cast's modifier and the caster's modifiers that reach the impact. */
    private static double powerMultiplier(class_1309 caster, class_6880<Spell> spell, Spell.Impact impact,
                                          SpellExecution.ImpactContext context) {
        double multiplier = 1;
        if (context.chargeModifier() != null) multiplier += bonus(context.chargeModifier(), impact, spell);
        if (caster instanceof class_1657 player) {
            for (Spell.Modifier modifier : SpellModifiers.of(player, spell)) multiplier += bonus(modifier, impact, spell);
        }
        return Math.max(0, multiplier);
    }

    private static double bonus(Spell.Modifier modifier, Spell.Impact impact, class_6880<Spell> spell) {
        return modifier.power_modifier == null || !SpellModifiers.reaches(modifier, impact, spell)
                ? 0 : modifier.power_modifier.power_multiplier;
    }
}
