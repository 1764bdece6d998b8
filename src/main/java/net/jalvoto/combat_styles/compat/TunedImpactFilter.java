package net.jalvoto.combat_styles.compat;

import java.util.Set;

import net.minecraft.class_6880;
import net.spell_engine.api.spell.Spell;
import net.spell_power.api.SpellSchool;

/**
 * A Spell Engine impact filter that matches on the impact's action type and on the school,
 * taken from the impact or else from the spell. An empty set matches anything.
 */
public final class TunedImpactFilter extends Spell.Modifier.ImpactFilter {

    private final Set<String> schools;
    private final Set<Spell.Impact.Action.Type> types;

    TunedImpactFilter(Set<String> schools, Set<Spell.Impact.Action.Type> types) {
        // The sets are copied, so later changes to the caller's sets do not affect the filter.
        // Set.copyOf throws if a set holds null.
        this.schools = Set.copyOf(schools);
        this.types = Set.copyOf(types);
    }

    @Override
    public boolean accepts(Spell.Impact impact, class_6880<Spell> spell) {
        if (impact == null) {
            return false;
        }

        // Once types is non-empty, an impact with no action is always rejected.
        if (!types.isEmpty() && (impact.action == null || !types.contains(impact.action.type))) {
            return false;
        }

        if (schools.isEmpty()) {
            return true;
        }

        // The impact's specific school wins; the spell's own is the fallback it inherits.
        SpellSchool school = impact.school != null
                ? impact.school
                : spell == null ? null : spell.comp_349().school;

        // Only the id's path is compared, so a school with id "x:fire" matches "fire" and the
        // namespace is ignored.
        return school != null && school.id != null && schools.contains(school.id.method_12832());
    }
}
