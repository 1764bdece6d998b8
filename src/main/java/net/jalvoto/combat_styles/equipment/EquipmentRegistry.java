package net.jalvoto.combat_styles.equipment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1799;

/**
 * All equipment definitions in play: the loaded and locally authored ones and, on a client,
 * the definitions received from the server. Local definitions shadow synced ones with the
 * same id.
 */
public final class EquipmentRegistry {
    /**
     * The local half: data-folder definitions with overrides applied, plus acceptLocal edits.
     */
    private static final Map<String, EquipmentDefinition> DEFINITIONS = new ConcurrentHashMap<>();
    /** Definitions read from the data folders — what restoring reverts to. */
    private static final Map<String, EquipmentDefinition> FROM_DATA = new ConcurrentHashMap<>();
    /** Definitions received from a server, kept apart so they can be dropped on their own. */
    private static final Map<String, EquipmentDefinition> SYNCED = new ConcurrentHashMap<>();
    /** Synced ids the server reports as loaded from its data folders. */
    private static final Set<String> SYNCED_FROM_DATA = ConcurrentHashMap.newKeySet();
    /** Synced ids the server reports as overridden. */
    private static final Set<String> SYNCED_OVERRIDDEN = ConcurrentHashMap.newKeySet();

    /** Synced definitions with local ones over them, rebuilt on every change. */
    private static volatile Map<String, EquipmentDefinition> merged = Map.of();
    /** Bumped on every merged rebuild; stamps the providers' resolution cache. */
    private static volatile long generation;

    private EquipmentRegistry() {
    }

    /** The current generation of the merged view. */
    public static long generation() {
        return generation;
    }

    /** Synced definitions underneath, local ones over them. */
    private static void rebuild() {
        // For example, synced {a: S1, b: S2} under local {b: L2} gives {a: S1, b: L2}. Synced ids
        // come first, then local-only ids.
        Map<String, EquipmentDefinition> combined = new LinkedHashMap<>(SYNCED);
        combined.putAll(DEFINITIONS);
        merged = Collections.unmodifiableMap(combined);
        // Every change to SYNCED or DEFINITIONS must end here. Otherwise matching, all and size go
        // stale and the providers' cache keeps old answers.
        generation++;
    }

    /** Replaces the local definitions wholesale — invoked by the resource reload listener. */
    public static void accept(Map<String, EquipmentDefinition> loaded) {
        DEFINITIONS.clear();
        if (loaded != null) DEFINITIONS.putAll(loaded);
        rebuild();
    }

    /**
     * Replaces the synced half. {@code fromData} names the ids the server loaded from its data
     * folders; {@code overridden} names the ids it holds overrides for. Null definitions are skipped.
     */
    public static void acceptSync(Map<String, EquipmentDefinition> definitions,
                                  Set<String> fromData, Set<String> overridden) {
        // Both id sets must be non-null; addAll throws NullPointerException on a null set.
        SYNCED_FROM_DATA.clear();
        SYNCED_FROM_DATA.addAll(fromData);
        SYNCED_OVERRIDDEN.clear();
        SYNCED_OVERRIDDEN.addAll(overridden);
        SYNCED.clear();
        if (definitions != null) {
            definitions.forEach((id, definition) -> {
                if (definition != null) SYNCED.put(id, definition);
            });
        }
        rebuild();
    }

    /** Drops the synced half, leaving local definitions intact. */
    public static void clearSync() {
        SYNCED.clear();
        SYNCED_FROM_DATA.clear();
        SYNCED_OVERRIDDEN.clear();
        rebuild();
    }

    /** The ids loaded from the local data folders. */
    public static Set<String> dataIds() {
        return Set.copyOf(FROM_DATA.keySet());
    }

    /** Whether an id has a local override or is reported as overridden by the server. */
    public static boolean isOverridden(String id) {
        return id != null
                && (EquipmentOverrides.has(id) || SYNCED_OVERRIDDEN.contains(id));
    }

    /** Registers (or replaces) a local definition. */
    public static void acceptLocal(EquipmentDefinition definition) {
        if (definition == null || definition.id() == null) return;
        DEFINITIONS.put(definition.id(), definition);
        rebuild();
    }

    /** Removes an id from both the local and the synced half. */
    public static void forgetLocal(String id) {
        if (id == null) return;
        DEFINITIONS.remove(id);
        // The synced entry is removed too, so a server definition cannot show through once the
        // local one is gone.
        SYNCED.remove(id);
        rebuild();
    }

    /** Replaces the data-folder snapshot — invoked by the resource reload listener. */
    public static void acceptData(Map<String, EquipmentDefinition> data) {
        FROM_DATA.clear();
        // Does not rebuild or bump the generation, because FROM_DATA is not part of the merged
        // view.
        if (data != null) FROM_DATA.putAll(data);
    }

    /** Whether an id comes from the local data folders or from the server's. */
    public static boolean fromData(String id) {
        return id != null && (FROM_DATA.containsKey(id) || SYNCED_FROM_DATA.contains(id));
    }

    /** Snaps an id back to its data-folder definition (or removes it if it never had one),
     *  without touching the overrides folder itself. */
    public static void restoreLocal(String id) {
        if (id == null) return;
        EquipmentDefinition original = FROM_DATA.get(id);
        // Without a data-folder definition the id disappears from both halves. An override file
        // still on disk brings it back on the next reload.
        if (original == null) {
            DEFINITIONS.remove(id);
            SYNCED.remove(id);
        } else {
            DEFINITIONS.put(id, original);
            SYNCED.remove(id);
        }
        rebuild();
    }

    /** An immutable copy of the local definitions. */
    public static Map<String, EquipmentDefinition> snapshot() {
        return Map.copyOf(DEFINITIONS);
    }

    /** The full merged view, synced definitions included. */
    private static Map<String, EquipmentDefinition> merged() {
        return merged;
    }

    public static EquipmentDefinition get(String id) {
        if (id == null) return null;
        // Reads the two halves directly, with the same precedence as rebuild.
        EquipmentDefinition local = DEFINITIONS.get(id);
        return local != null ? local : SYNCED.get(id);
    }

    public static boolean contains(String id) {
        return get(id) != null;
    }

    /** The first definition in the merged view that matches the given stack, if any. */
    public static EquipmentDefinition matching(class_1799 stack) {
        if (stack == null || stack.method_7960() || isEmpty()) return null;
        // First match wins, in merged order: synced ids, then local-only ids.
        for (EquipmentDefinition definition : merged().values()) {
            if (definition.matches(stack)) return definition;
        }
        return null;
    }

    public static List<EquipmentDefinition> all() {
        // Fresh mutable list; changes to it do not reach the registry.
        return new ArrayList<>(merged().values());
    }

    public static boolean isEmpty() {
        // Checks the halves rather than merged; after any rebuild both give the same answer.
        return DEFINITIONS.isEmpty() && SYNCED.isEmpty();
    }

    public static int size() {
        return merged().size();
    }
}
