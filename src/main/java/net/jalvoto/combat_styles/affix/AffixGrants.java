package net.jalvoto.combat_styles.affix;

import java.util.ArrayList;
import java.util.List;

/** Parsing of the {@code "!affix"} removal syntax in grant lists. */
public final class AffixGrants {

    /** Prefix marking a grant entry as a removal rather than an application. */
    public static final String REMOVAL_PREFIX = "!";

    private AffixGrants() {}

    /** True when the entry asks for its affix to be removed, not applied. */
    public static boolean isRemoval(String entry) {
        // A null entry counts as a plain grant, not a removal.
        return entry != null && entry.startsWith(REMOVAL_PREFIX);
    }

    /** The affix id without any removal marker, e.g. {@code "!combat_styles:arc"} → {@code "combat_styles:arc"}. */
    public static String affixOf(String entry) {
        // Only one marker is stripped, so "!!x" gives "!x".
        return isRemoval(entry) ? entry.substring(REMOVAL_PREFIX.length()) : entry;
    }

    /** All removal entries' affix ids, with their markers stripped. */
    public static List<String> removals(List<String> entries) {
        List<String> removed = new ArrayList<>();
        for (String entry : entries) {
            if (isRemoval(entry)) {
                removed.add(affixOf(entry));
            }
        }
        return removed;
    }

    /**
     * The list after honouring grants and removals: add every plain entry not already present,
     * then drop everything named for removal. A &amp; B removing A leaves only B.
     */
    public static List<String> applied(List<String> current, List<String> entries) {
        List<String> merged = new ArrayList<>(current);
        for (String entry : entries) {
            // Grants already in the current list, or repeated among the entries, are added once.
            // New ones go after the current list, in entry order.
            if (!isRemoval(entry) && !merged.contains(entry)) {
                merged.add(entry);
            }
        }
        // Removals run after every grant, so an id both granted and removed ends up absent.
        // removeAll also drops ids already in the current list.
        merged.removeAll(removals(entries));
        return merged;
    }
}
