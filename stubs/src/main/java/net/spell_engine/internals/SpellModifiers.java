// Stand-in for Spell Engine's SpellModifiers; not that mod's code.
package net.spell_engine.internals;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_6880;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.internals.container.SpellContainerSource;

/** The modifiers a player's modifier spells put on a spell, cached per player. */
public final class SpellModifiers {
    private SpellModifiers() {}

    public static List<Spell.Modifier> of(class_1657 player, class_6880<Spell> spell) {
        if (!(player instanceof SpellContainerSource.Owner owner)) return List.of();
        class_2960 id = spell.method_40230().map(key -> key.method_29177()).orElse(null);
        if (id == null) return List.of();
        return owner.spellModifierCache().computeIfAbsent(id, key -> collect(owner, key));
    }

    private static List<Spell.Modifier> collect(SpellContainerSource.Owner owner, class_2960 id) {
        List<Spell.Modifier> found = new ArrayList<>();
        SpellContainerSource.Result containers = owner.getSpellContainers();
        if (containers == null) return found;
        for (class_6880<Spell> modifierSpell : containers.modifiers()) {
            for (Spell.Modifier modifier : modifierSpell.comp_349().modifiers) {
                if (modifier != null && matches(modifier.spell_pattern, id.toString())) found.add(modifier);
            }
        }
        return found;
    }

    private static boolean matches(String pattern, String id) {
        if (pattern == null || pattern.isEmpty()) return false;
        try {
            return Pattern.matches(pattern, id);
        } catch (PatternSyntaxException exception) {
            return pattern.equals(id);
        }
    }

    /** Whether a modifier's filter lets its change reach this impact. */
    public static boolean impactMatches(Spell.Impact impact, class_6880<Spell> spellEntry, Spell.Modifier.ImpactFilter filter) {
        return filter == null || filter.accepts(impact, spellEntry);
    }

    /** Whether every filter of the modifier lets it reach the impact. */
    public static boolean reaches(Spell.Modifier modifier, Spell.Impact impact, class_6880<Spell> spellEntry) {
        if (modifier.impact_filters == null) return true;
        for (Spell.Modifier.ImpactFilter filter : modifier.impact_filters) {
            if (!impactMatches(impact, spellEntry, filter)) return false;
        }
        return true;
    }
}
