package net.jalvoto.combat_styles.client;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.jalvoto.combat_styles.progression.ClientLearnedView;
import net.jalvoto.combat_styles.style.CustomStyles;
import net.jalvoto.combat_styles.style.StyleEntry;
import net.jalvoto.combat_styles.style.StyleRegistry;

/**
 * Client-side mirror of the styles the local player has learned, keyed
 * by learned key with their copy counts, plus the combined variants
 * synced alongside them. Cleared on disconnect.
 */
public final class ClientStyleData {
    private static final Map<String, Integer> COPIES = new LinkedHashMap<>();
    private static final Map<String, StyleEntry> VARIANTS = new LinkedHashMap<>();

    private ClientStyleData() {
    }

    /** Replaces the learned progress. */
    public static void accept(Map<String, Integer> copies) {
        COPIES.clear();
        COPIES.putAll(copies);
        // Publish the snapshot to the shared learned view.
        ClientLearnedView.bind(ClientStyleData::all);
    }

    /**
     * Whether the local player learned {@code styleId}, directly, as a
     * custom style, or through any learned key of the same style.
     */
    public static boolean hasLearned(String styleId) {
        if (styleId == null) return false;
        // The direct id and its "custom:" key are checked before scanning every learned key for
        // the same style.
        if (copies(styleId) > 0 || copies("custom:" + styleId) > 0) {
            return true;
        }
        for (Map.Entry<String, Integer> entry : COPIES.entrySet()) {
            if (entry.getValue() > 0
                    && StyleRegistry.sameStyle(StyleEntry.styleIdOfKey(entry.getKey()), styleId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Learn progress for one style or variant id (0 when not learned),
     * falling back to the style's representative.
     */
    public static int copies(String styleId) {
        if (styleId == null) return 0;
        Integer own = COPIES.get(styleId);
        // An entry of its own wins even at 0; the representative is consulted only when the id has
        // no entry. For example, {a=0, rep=3} gives copies("a") = 0.
        return own != null ? own : COPIES.getOrDefault(StyleRegistry.representativeOf(styleId), 0);
    }

    /** Number of progress keys currently held. */
    public static int count() {
        return COPIES.size();
    }

    /**
     * Distinct learned styles, counting variants under their
     * representative style.
     */
    public static int distinctStyles() {
        Set<String> styles = new HashSet<>();
        for (Map.Entry<String, Integer> entry : COPIES.entrySet()) {
            if (entry.getValue() == null || entry.getValue() <= 0) {
                continue;
            }
            String styleId = StyleEntry.styleIdOfKey(entry.getKey());
            if (styleId != null && !styleId.isBlank()) {
                // Variants fold into their representative, so two learned variants of one style
                // count as 1.
                styles.add(StyleRegistry.representativeOf(styleId));
            }
        }
        return styles.size();
    }

    /** Copy of the raw keyed learned set. */
    public static Map<String, Integer> all() {
        return Map.copyOf(COPIES);
    }

    /**
     * Replaces the learned progress and the variants synced alongside
     * it.
     */
    public static void accept(Map<String, Integer> copies, Map<String, StyleEntry> variants) {
        // Progress is replaced before variants, and the learned view is rebound in between.
        accept(copies);
        acceptVariants(variants);
    }

    /** Replaces the combined variants synced for the learned set. */
    public static void acceptVariants(Map<String, StyleEntry> variants) {
        VARIANTS.clear();
        // Null leaves no variants at all, not the previous ones.
        if (variants == null) {
            return;
        }
        for (Map.Entry<String, StyleEntry> entry : variants.entrySet()) {
            StyleEntry resolved = CustomStyles.resolve(entry.getValue());
            // Entries are keyed by the resolved entry's learned key, not the incoming map key.
            // When two resolve to the same key, the last one iterated wins.
            VARIANTS.put(resolved.learnedKey(), resolved);
        }
    }

    /**
     * The resolved combined variant for a learned key, or null when
     * there is none.
     */
    public static StyleEntry variant(String key) {
        return key == null ? null : VARIANTS.get(key);
    }

    /** All synced variants by learned key. */
    public static Map<String, StyleEntry> variants() {
        return Map.copyOf(VARIANTS);
    }

    public static void clear() {
        COPIES.clear();
        VARIANTS.clear();
    }
}
