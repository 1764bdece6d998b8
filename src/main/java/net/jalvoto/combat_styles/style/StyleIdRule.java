package net.jalvoto.combat_styles.style;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Which style id to prefer among candidates, and how a style id is composed.
 *
 * <p>Candidates are ordered with those that define the style first, then presets, then by source
 * and slot.
 */
public final class StyleIdRule {

    /** Joins the weapon id and the combo slot inside a style id. */
    public static final String SLOT_SEPARATOR = "/";

    /** One id a style can be reached under, with whether its source defines it or is a preset. */
    public record Candidate(String source, int slot, boolean defines, boolean preset) {

        public String id() {
            return idOf(source, slot);
        }
    }

    /**
     * False sorts before true, so negating the flags puts defining candidates first, then presets.
     * Source name and slot break the remaining ties.
     */
    private static final Comparator<Candidate> ORDER =
            Comparator.<Candidate, Boolean>comparing(candidate -> !candidate.defines)
                    .thenComparing(candidate -> !candidate.preset)
                    .thenComparing(Candidate::source)
                    .thenComparingInt(Candidate::slot);

    private StyleIdRule() {}

    public static String idOf(String itemSource, int slot) {
        // For example, idOf("minecraft:iron_sword", 2) gives "minecraft:iron_sword/2".
        return itemSource + SLOT_SEPARATOR + slot;
    }

    /**
     * The candidates with null entries and repeated ids dropped, ordered with the preferred one
     * first so callers can take the head.
     */
    public static List<Candidate> ordered(List<Candidate> candidates) {
        if (candidates == null || candidates.isEmpty()) return List.of();
        List<Candidate> sorted = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Candidate candidate : candidates) {
            if (candidate == null) continue;
            // De-duplication happens before sorting, so for a repeated id the first one in input
            // order is kept, even if a later one would rank higher.
            if (seen.add(candidate.id())) sorted.add(candidate);
        }
        sorted.sort(ORDER);
        return sorted;
    }

    /** The preferred candidate, or null for none. */
    public static Candidate canonical(List<Candidate> candidates) {
        if (candidates == null || candidates.isEmpty()) return null;
        Candidate best = null;
        for (Candidate candidate : candidates) {
            if (candidate == null) continue;
            // Strict less-than keeps the earliest of equally ranked candidates. Repeated ids are
            // not dropped here.
            if (best == null || ORDER.compare(candidate, best) < 0) best = candidate;
        }
        return best;
    }
}
