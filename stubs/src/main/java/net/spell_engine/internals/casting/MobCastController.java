// Stand-in for Spell Engine's MobCastController; not that mod's code.
package net.spell_engine.internals.casting;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_6880;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.entity.SummonedEntity;
import net.spell_engine.internals.SpellExecution;
import net.spell_engine.internals.delivery.SpellDelivery;
import net.spell_engine.internals.target.SpellTarget;
import net.spell_power.api.SpellPower;

/** Casting for a summoned mob: one spell, cast at once or channelled tick by tick. */
public class MobCastController {
    private final SummonedEntity entity;
    private class_6880<Spell> channelled;
    private class_1309 channelTarget;

    public MobCastController(SummonedEntity entity) {
        this.entity = entity;
    }

    /** Casts the spell at the target now, or starts channelling it. */
    public void performSpell(class_6880<Spell> spell, class_1309 target) {
        Spell.Active active = spell.comp_349().active;
        if (active != null && active.cast != null && active.cast.type == Spell.Active.Cast.Type.CHANNEL) {
            channelled = spell;
            channelTarget = target;
            return;
        }
        deliver(spell, target);
    }

    /** One channel pulse of the spell being channelled. */
    public void fireChannelTick() {
        if (channelled == null) return;
        if (channelTarget == null || !channelTarget.method_5805()) {
            channelled = null;
            return;
        }
        deliver(channelled, channelTarget);
    }

    private void deliver(class_6880<Spell> spell, class_1309 target) {
        class_1309 caster = (class_1309) (Object) entity;
        SpellExecution.ImpactContext context = new SpellExecution.ImpactContext()
                .power(SpellPower.getSpellPower(spell.comp_349().school, caster));
        SpellTarget.SearchResult targets = target == null ? SpellTarget.SearchResult.empty() : SpellTarget.SearchResult.of((class_1297) target);
        SpellDelivery.resolveAndDeliver(caster.method_37908(), caster, spell, targets, context, done -> { });
    }
}
