package net.jalvoto.combat_styles.progression;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2509;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.style.StyleEntry;

/** Learned attack styles with their copy counts and saved customizations. */
public class LearnedStyles {

    public static final String NBT_KEY = "CombatStylesLearned";
    private static final String LIST_KEY = "Styles";
    private static final String ID_KEY = "Id";
    private static final String COUNT_KEY = "Count";
    private static final int MAX_COPIES = 64;
    private static final String VARIANTS_KEY = "Variants";
    private static final String ENTRY_KEY = "Entry";

    /**
     * Insertion order is kept, so saves list keys in the order they were learned. migrate() drops
     * any variant whose key has no copies.
     */
    private final Map<String, Integer> copies = new LinkedHashMap<>();
    /** Customized entries, keyed by learned key. */
    private final Map<String, StyleEntry> variants = new LinkedHashMap<>();

    public boolean has(String styleId) {
        return count(styleId) > 0;
    }

    /** The customized entry saved for a variant key, if any. */
    public StyleEntry variant(String key) {
        return key == null ? null : variants.get(key);
    }

    /** Every saved customization, as an immutable copy. */
    public Map<String, StyleEntry> allVariants() {
        return Map.copyOf(variants);
    }

    /**
     * Learns a picked style identity: its copy under {@link StyleEntry#learnedKey}, and the
     * customization remembered when the resolved entry is not plain.
     *
     * @return false if nothing was learned (null entry or key, or copies capped)
     */
    public boolean learn(StyleEntry entry) {
        if (entry == null) return false;
        net.jalvoto.combat_styles.style.StyleEntry resolved =
            net.jalvoto.combat_styles.style.CustomStyles.resolve(entry);
        String key = resolved.learnedKey();
        // The copy is added first. When the key is already capped, nothing changes, including the
        // saved customization.
        if (!learn(key)) return false;
        // Remember what this copy does; plain entries are the unmodified build.
        if (!resolved.isPlain()) variants.put(key, resolved);
        return true;
    }

    /** Copies learned of one style key, falling back to its representative's copies. */
    public int count(String styleId) {
        if (styleId == null) return 0;
        Integer own = copies.get(styleId);
        // An exact key wins. Only an unlearned key falls back to its representative's count.
        if (own != null) return own;
        return copies.getOrDefault(net.jalvoto.combat_styles.style.StyleRegistry
            .representativeOf(styleId), 0);
    }

    /**
     * Learns one copy of a style (capped at 64 copies).
     *
     * @param styleId namespaced style identifier to learn
     * @return true if a copy was added; false if null or already at the copy cap
     */
    public boolean learn(String styleId) {
        if (styleId == null) return false;
        int current = copies.getOrDefault(styleId, 0);
        // Up to 64 copies are allowed; the 65th learn returns false.
        if (current >= MAX_COPIES) return false;
        copies.put(styleId, current + 1);
        return true;
    }

    /**
     * Forgets one copy of a style; removes it and its customization entirely when this
     * was the last copy.
     *
     * @return true if a copy was removed
     */
    public boolean forget(String styleId) {
        if (styleId == null) return false;
        Integer current = copies.get(styleId);
        if (current == null) return false;
        // Removing the last copy also drops its customization, so no variant is left without
        // copies.
        if (current <= 1) {
            copies.remove(styleId);
            variants.remove(styleId);
        } else copies.put(styleId, current - 1);
        return true;
    }

    /** Forgets every learned style and every saved customization. */
    public void clear() {
        copies.clear();
        variants.clear();
    }

    /** Learned styles mapped to their copy counts, immutable. */
    public Map<String, Integer> all() {
        return Map.copyOf(copies);
    }

    /** Number of distinct keys learned. */
    public int distinctCount() {
        return copies.size();
    }

    /** Distinct learned styles; custom keys count only when includeCustom is set. */
    public int distinctStyleCount(boolean includeCustom) {
        return countDistinctStyles(copies, includeCustom);
    }

    /**
     * Distinct learnable styles represented by a key-count map. Custom recipes count one each;
     * affix-qualified built-ins count their base style once.
     *
     * @param copies learned keys to copy counts
     * @param includeCustom whether user-built styles count toward progression
     * @return distinct styles of the requested kind
     */
    public static int countDistinctStyles(Map<String, Integer> copies, boolean includeCustom) {
        java.util.Set<String> styles = new java.util.HashSet<>();
        for (Map.Entry<String, Integer> entry : copies.entrySet()) {
            // Null and non-positive counts are skipped.
            if (entry.getValue() == null || entry.getValue() <= 0) continue;
            String key = entry.getKey();
            // Custom keys never collapse to a style id, and are left out entirely unless
            // includeCustom is set.
            if (key.startsWith("custom:")) {
                if (includeCustom) styles.add(key); // each custom recipe is one body of learning
                continue;
            }
            // Keys for one style with different affixes map to the same style id, so they count
            // once. Two affixed keys of one style give 1.
            String styleId = StyleEntry.styleIdOfKey(key);
            if (styleId != null && !styleId.isBlank()) styles.add(styleId);
        }
        return styles.size();
    }

    /** Total copies across all styles. */
    public int totalCopies() {
        int total = 0;
        for (int value : copies.values()) total += value;
        return total;
    }

    /** Serializes the learned styles to a compound tag (copies plus remembered variants). */
    public class_2487 save() {
        class_2487 tag = new class_2487();
        class_2499 list = new class_2499();
        for (Map.Entry<String, Integer> entry : copies.entrySet()) {
            class_2487 element = new class_2487();
            element.method_10582(ID_KEY, entry.getKey());
            element.method_10569(COUNT_KEY, entry.getValue());
            list.add(element);
        }
        tag.method_10566(LIST_KEY, list);
        class_2499 variantList = new class_2499();
        for (Map.Entry<String, StyleEntry> entry : variants.entrySet()) {
            // A failed encode is logged and drops only that variant; copies and other variants are
            // still saved.
            StyleEntry.CODEC.encodeStart(class_2509.field_11560, entry.getValue())
                .resultOrPartial(error -> CombatStyles.LOGGER.error(
                    "Failed to save learned variant {}: {}", entry.getKey(), error))
                .ifPresent(encoded -> {
                    class_2487 variantElement = new class_2487();
                    variantElement.method_10582(ID_KEY, entry.getKey());
                    variantElement.method_10566(ENTRY_KEY, encoded);
                    variantList.add(variantElement);
                });
        }
        tag.method_10566(VARIANTS_KEY, variantList);
        return tag;
    }

    /** Replaces state from a saved tag; tolerates the old string-only list encoding. */
    public void load(class_2487 tag) {
        // Clearing first means a null tag leaves an empty map rather than stale state.
        copies.clear();
        variants.clear();
        if (tag == null) return;
        // 10 = compound tag type, 8 = string tag type
        class_2499 variantList = tag.method_10554(VARIANTS_KEY, 10);
        for (int i = 0; i < variantList.size(); i++) {
            class_2487 element = variantList.method_10602(i);
            String key = element.method_10558(ID_KEY);
            if (key.isBlank()) continue;
            StyleEntry.CODEC
                .parse(class_2509.field_11560, element.method_10580(ENTRY_KEY))
                .resultOrPartial(error -> CombatStyles.LOGGER.error(
                    "Failed to load learned variant {}: {}", key, error))
                .ifPresent(entry -> variants.put(key, entry));
        }
        // Legacy saves stored plain strings; treat each as one copy.
        class_2499 legacy = tag.method_10554(LIST_KEY, 8);
        for (int i = 0; i < legacy.size(); i++) {
            String styleId = legacy.method_10608(i);
            if (!styleId.isBlank()) copies.put(styleId, 1);
        }
        // The compound form is read only when the legacy form produced nothing.
        if (copies.isEmpty()) {
            class_2499 list = tag.method_10554(LIST_KEY, 10);
            for (int i = 0; i < list.size(); i++) {
                class_2487 element = list.method_10602(i);
                String styleId = element.method_10558(ID_KEY);
                // The count is clamped to 1..64: a saved 0 loads as 1, and a saved 100 loads as
                // 64.
                int count = Math.max(1, element.method_10550(COUNT_KEY));
                if (!styleId.isBlank()) copies.put(styleId, Math.min(MAX_COPIES, count));
            }
        }
        // Migration runs after both maps are filled, so variant keys and copy keys are rewritten
        // together.
        migrate();
    }

    /**
     * Rewrites stale variant and copy keys to their current form, then drops
     * customizations that no longer have any copies.
     */
    public void migrate() {
        // Variant keys are migrated first so their copies move with them. canonicalKey then leaves
        // those keys alone because they are in variants.
        migrateVariantKeys();
        migrateCopyKeys();
        // This drops any customization whose key has no copies left.
        variants.keySet().removeIf(key -> copies.getOrDefault(key, 0) <= 0);
    }

    /** Maps each remembered customization to its current learned key, moving its copies alongside. */
    private void migrateVariantKeys() {
        if (variants.isEmpty()) return;
        Map<String, StyleEntry> migrated = new LinkedHashMap<>();
        for (Map.Entry<String, StyleEntry> entry : variants.entrySet()) {
            String stale = entry.getKey();
            StyleEntry resolved = net.jalvoto.combat_styles.style.CustomStyles
                .resolve(entry.getValue());
            String current = resolved.learnedKey();
            // When two stale keys resolve to the same current key, the later entry replaces the
            // earlier one.
            migrated.put(current, resolved);
            if (current.equals(stale)) continue;
            Integer owned = copies.remove(stale);
            if (owned != null && owned > 0) {
                // Merged copies are capped: 40 stale copies plus 30 current copies give 64.
                copies.merge(current, owned, (a, b) -> Math.min(MAX_COPIES, a + b));
            }
        }
        variants.clear();
        variants.putAll(migrated);
    }

    /**
     * Rewrites every copy key to its canonical form, merging copies that land on the
     * same key (capped at the copy limit).
     */
    private void migrateCopyKeys() {
        if (copies.isEmpty()) return;
        Map<String, Integer> migrated = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> entry : copies.entrySet()) {
            migrated.merge(canonicalKey(entry.getKey()), entry.getValue(),
                (a, b) -> Math.min(MAX_COPIES, a + b));
        }
        copies.clear();
        copies.putAll(migrated);
    }

    private String canonicalKey(String key) {
        // Custom keys and keys containing '#' are never rewritten.
        if (key.startsWith("custom:") || key.contains("#")) return key;
        // A saved customization keeps its own key.
        if (variants.containsKey(key)) return key;
        String styleId = StyleEntry.styleIdOfKey(key);
        String representative = net.jalvoto.combat_styles.style.StyleRegistry
            .representativeOf(styleId);
        if (representative != null && !representative.equals(styleId)) {
            // The key is rebuilt on the representative style and keeps its affixes.
            return StyleEntry.key(representative, StyleEntry.affixIdsOfKey(key));
        }
        return key;
    }
}
