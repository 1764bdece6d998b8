package net.jalvoto.combat_styles.affix;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_5819;
import net.jalvoto.combat_styles.style.StylePage;

/**
 * The registry of Style Affixes, keyed by their serialized id. Three layers merge here, in
 * fixed precedence (later wins on the same id):
 * <ol>
 *   <li>datapack files ({@code data/<ns>/style_affixes/*.json})</li>
 *   <li>custom definitions, managed by {@link CustomAffixConfig}</li>
 *   <li>synced definitions ({@link #acceptSync}) and locally added ones ({@link #acceptLocal})</li>
 * </ol>
 */
public final class AffixRegistry {

    /** Merged view of every layer; later layers win on the same id. */
    private static final Map<String, StyleAffix> AFFIXES = new ConcurrentHashMap<>();
    private static final Map<String, StyleAffix> DATAPACK = new ConcurrentHashMap<>();
    /** Custom definitions (see {@link #authoritative()}). */
    private static final Map<String, StyleAffix> CUSTOM = new ConcurrentHashMap<>();
    /** Synced and locally added definitions; this layer wins over datapack and custom. */
    private static final Map<String, StyleAffix> SYNCED = new ConcurrentHashMap<>();
    /** Which synced ids are config-owned on the sending side. */
    private static final Set<String> SYNCED_CONFIG = ConcurrentHashMap.newKeySet();
    /** Which synced ids have a datapack version on the sending side. */
    private static final Set<String> SYNCED_DATA = ConcurrentHashMap.newKeySet();

    /**
     * Display order, sorted by id — rebuilt on every mutation so the accessors return the
     * cached list instead of re-sorting on each call.
     */
    private static volatile List<StyleAffix> ordered = List.of();

    private AffixRegistry() {}

    public static void accept(Map<String, StyleAffix> loaded) {
        // This is a full replacement. An id dropped from the datapacks disappears unless another
        // layer still defines it.
        DATAPACK.clear();
        DATAPACK.putAll(loaded);
        rebuild();
    }

    /** Replaces the custom layer (called by {@link CustomAffixConfig}). */
    public static void acceptCustom(Map<String, StyleAffix> loaded) {
        CUSTOM.clear();
        CUSTOM.putAll(loaded);
        rebuild();
    }

    /**
     * Replaces the synced layer and its provenance: every synced definition, which of them are
     * config-owned, and which have a datapack version (see {@link #isConfigOwned} /
     * {@link #hasDatapackVersion}).
     */
    public static void acceptSync(Map<String, StyleAffix> synced,
            Set<String> syncedConfigIds, Set<String> syncedDatapackIds) {
        SYNCED.clear();
        SYNCED.putAll(synced);
        SYNCED_CONFIG.clear();
        SYNCED_CONFIG.addAll(syncedConfigIds);
        SYNCED_DATA.clear();
        SYNCED_DATA.addAll(syncedDatapackIds);
        rebuild();
    }

    /** Removes a synced or locally added definition, unless the id has a datapack version. */
    public static void removeLocal(String rawId) {
        // Only the synced layer is touched. Custom definitions and ids with a datapack version
        // remain.
        if (rawId != null && !hasDatapackVersion(rawId)) {
            SYNCED.remove(rawId);
            rebuild();
        }
    }

    /** Datapack plus custom definitions, without the synced layer. */
    public static Map<String, StyleAffix> authoritative() {
        Map<String, StyleAffix> out = new LinkedHashMap<>(DATAPACK);
        // Custom definitions win over datapack ones with the same id.
        out.putAll(CUSTOM);
        return out;
    }

    /** Custom ids only. */
    public static Set<String> customIds() {
        // The copy is a snapshot, so it is unaffected by later reloads.
        return Set.copyOf(CUSTOM.keySet());
    }

    /** Datapack ids only. */
    public static Set<String> datapackIds() {
        return Set.copyOf(DATAPACK.keySet());
    }

    /** True when the id is a custom definition here or was synced as config-owned. */
    public static boolean isConfigOwned(String rawId) {
        return rawId != null && (CUSTOM.containsKey(rawId) || SYNCED_CONFIG.contains(rawId));
    }

    /**
     * True when a datapack version of the id exists — locally (DATAPACK), or on the sending
     * side as reported by the sync (SYNCED_DATA).
     */
    public static boolean hasDatapackVersion(String rawId) {
        return rawId != null && (DATAPACK.containsKey(rawId) || SYNCED_DATA.contains(rawId));
    }

    /** True when the id is both config-owned and has a datapack version. */
    public static boolean isOverridden(String rawId) {
        return isConfigOwned(rawId) && hasDatapackVersion(rawId);
    }

    /** Adds or replaces one definition in the synced layer. */
    public static void acceptLocal(StyleAffix affix) {
        if (affix != null) {
            SYNCED.put(affix.serializedId(), affix);
            rebuild();
        }
    }

    /** Clears the synced layer and its provenance. */
    public static void clearSync() {
        SYNCED.clear();
        SYNCED_CONFIG.clear();
        SYNCED_DATA.clear();
        rebuild();
    }

    /** The full merged snapshot. */
    public static Map<String, StyleAffix> snapshot() {
        return Map.copyOf(AFFIXES);
    }

    private static void rebuild() {
        AFFIXES.clear();
        // The order of these puts is the precedence: datapack, then custom, then synced.
        AFFIXES.putAll(DATAPACK);
        AFFIXES.putAll(CUSTOM);
        AFFIXES.putAll(SYNCED);
        List<StyleAffix> sorted = new ArrayList<>(AFFIXES.values());
        sorted.sort((a, b) -> a.id().method_12833(b.id()));
        // The list is swapped whole through a volatile field, so readers see either the old or the
        // new list.
        ordered = List.copyOf(sorted);
    }

    public static StyleAffix get(String rawId) {
        if (rawId == null || rawId.isBlank()) {
            return null;
        }
        // Ids are trimmed, and an exact match is tried before any path match.
        String id = rawId.trim();
        StyleAffix exact = AFFIXES.get(id);
        if (exact != null) {
            return exact;
        }
        // An id without a namespace matches the first affix with that path, in id order.
        if (!id.contains(":")) {
            // Walking the sorted list makes the result stable. For example, with "a:arc" and
            // "b:arc", the id "arc" always resolves to "a:arc".
            for (StyleAffix affix : ordered) {
                if (affix.id().method_12832().equals(id)) {
                    return affix;
                }
            }
        }
        return null;
    }

    public static boolean contains(String rawId) {
        return get(rawId) != null;
    }

    public static List<StyleAffix> all() {
        // The list is immutable and shared, so callers must copy it before changing it.
        return ordered;
    }

    public static boolean isEmpty() {
        return AFFIXES.isEmpty();
    }

    public static int size() {
        return AFFIXES.size();
    }

    /** Affixes that can apply to the given page, in id order. */
    public static List<StyleAffix> applicableTo(StylePage page) {
        List<StyleAffix> matches = new ArrayList<>();
        for (StyleAffix affix : ordered) {
            if (affix.canApplyTo(page)) {
                matches.add(affix);
            }
        }
        return matches;
    }

    /** Weighted random pick over the affixes a page may show. Returns {@code null} when none fit. */
    public static StyleAffix weightedPick(StylePage page, class_5819 random) {
        List<StyleAffix> eligible = applicableTo(page);
        if (eligible.isEmpty()) {
            return null;
        }
        int totalWeight = 0;
        for (StyleAffix affix : eligible) {
            // A negative weight counts as zero. Once the total is positive, a zero-weight affix is
            // never picked.
            totalWeight += Math.max(0, affix.weight());
        }
        if (totalWeight <= 0) {
            // When every weight is zero or less, each eligible affix is equally likely.
            return eligible.get(random.method_43048(eligible.size()));
        }
        // Example: weights 3, 0, 2 give a total of 5. Rolls 0–2 pick the first affix and rolls 3–4
        // pick the third.
        int roll = random.method_43048(totalWeight);
        for (StyleAffix affix : eligible) {
            roll -= Math.max(0, affix.weight());
            if (roll < 0) {
                return affix;
            }
        }
        return eligible.get(eligible.size() - 1);
    }

}
