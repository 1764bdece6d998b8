package net.jalvoto.combat_styles.equipment;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_2960;

/**
 * <p>Shared matchers for rules that narrow on a spell, a spell school or a cast type.</p>
 */
public final class SpellMatch {
    private SpellMatch() {}

    /**
     * True when {@code spells} is empty (no rule narrows on a spell) or names the spell, either by
     * its full id or by its path alone.
     */
    public static boolean names(List<String> spells, class_2960 spell) {
        // An empty list narrows nothing, so it matches even a null spell.
        if (spells.isEmpty()) {
            return true;
        }
        if (spell == null) {
            return false;
        }
        String full = spell.toString();
        for (String entry : spells) {
            // A path-only entry matches that path in any namespace, so "frostbolt" matches
            // "wizards:frostbolt".
            if (entry.equals(full) || entry.equals(spell.method_12832())) {
                return true;
            }
        }
        return false;
    }

    /** True when {@code schools} is empty or the school keys match. */
    public static boolean inSchool(List<String> schools, String school) {
        if (schools.isEmpty()) {
            return true;
        }
        // Only the wanted entries go through schoolKey, so callers must pass school already in key
        // form.
        return school != null && schools.stream()
                .anyMatch(wanted -> SpellLockState.schoolKey(wanted).equals(school));
    }

    /**
     * True when {@code castTypes} is empty or one of them matches the cast type.
     * The comparison is trimmed and case-insensitive.
     */
    public static boolean ofType(List<String> castTypes, String castType) {
        if (castTypes.isEmpty()) {
            return true;
        }
        // A null cast type becomes "", which only a blank wanted entry matches. The actual value
        // is lowercased but not trimmed.
        String actual = castType == null ? "" : castType.toLowerCase(Locale.ROOT);
        return castTypes.stream()
                .anyMatch(wanted -> wanted.trim().toLowerCase(Locale.ROOT).equals(actual));
    }
}
