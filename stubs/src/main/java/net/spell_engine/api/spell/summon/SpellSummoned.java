// Stand-in for Spell Engine's SpellSummoned; not that mod's code.
package net.spell_engine.api.spell.summon;

import net.minecraft.class_1657;
import net.minecraft.class_6880;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.internals.SpellExecution;

/** Added to mobs: told when a spell summons them. */
public interface SpellSummoned {
    void onSummonedBySpell(Args args);

    record Args(class_1657 owner, class_6880<Spell> spell, String behaviour, float attributeScaling,
                SpellExecution.ImpactContext context) {}
}
