/*
 * Matches raw school ids against Spell Power's school registry by scanning every registered
 * school, then returns that school's damage type id, a player's base spell power in it, or the
 * sorted list of all school ids. Bare ids take the caller's default namespace before matching, and
 * an unmatched id yields null.
 */
package net.jalvoto.combat_styles.platform;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.spell_power.api.SpellPower;
import net.spell_power.api.SpellSchool;
import net.spell_power.api.SpellSchools;

/** Internal: reads Spell Power's school registry; only called when that mod is present. */
final class SpellSchoolLookup {
    private static final String NAMESPACE_SEPARATOR = ":";

    private SpellSchoolLookup() {
    }

    /** The school with an id, bare ids taking the default namespace. */
    static SpellSchool find(String raw, String defaultNamespace) {
        if (raw == null || raw.isEmpty()) return null;
        // Any colon means the id is already namespaced, so "fire" with "spell_power:" becomes
        // "spell_power:fire".
        String id = raw.contains(NAMESPACE_SEPARATOR) ? raw : defaultNamespace + raw;
        for (SpellSchool school : SpellSchools.all()) {
            // The first school whose full id string is equal wins.
            if (school != null && school.id != null && school.id.toString().equals(id)) return school;
        }
        return null;
    }

    static class_2960 damageTypeOf(String raw, String defaultNamespace) {
        SpellSchool school = find(raw, defaultNamespace);
        return school == null || school.damageType == null ? null : school.damageType.method_29177();
    }

    static Double powerOf(class_1309 player, String raw, String defaultNamespace) {
        SpellSchool school = find(raw, defaultNamespace);
        // Null, not zero, tells the caller the id is not a school.
        return school == null ? null : Double.valueOf(SpellPower.getSpellPower(school, player).baseValue());
    }

    static List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (SpellSchool school : SpellSchools.all()) {
            if (school != null && school.id != null) ids.add(school.id.toString());
        }
        // Sorting by natural string order keeps the listing stable.
        ids.sort(String::compareTo);
        return List.copyOf(ids);
    }
}
