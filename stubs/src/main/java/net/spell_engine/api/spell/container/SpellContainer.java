// Stand-in for Spell Engine's SpellContainer; not that mod's code.
package net.spell_engine.api.spell.container;

import java.util.List;

/** Spells an item (or another source) offers, by id. */
public record SpellContainer(ContentType content, String pool, String slot, String binding, int max_spell_count,
                             List<String> spell_ids) {
    public enum ContentType { NONE, MAGIC, ARCHERY, MELEE }

    public SpellContainer {
        spell_ids = spell_ids == null ? List.of() : List.copyOf(spell_ids);
    }
}
