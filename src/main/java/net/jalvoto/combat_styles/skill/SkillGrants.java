package net.jalvoto.combat_styles.skill;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1657;
import net.minecraft.class_3222;
import net.jalvoto.combat_styles.equipment.WornItems;
import net.jalvoto.combat_styles.network.NetworkManager;
import net.jalvoto.combat_styles.network.SyncSkillGrantsPayload;

/**
 * What the skill trees grant a player: the styles it learns, the equipment it may use, and extra
 * combat budget.
 *
 * <p>A grant is held per source, so clearing one source never tears down another that still stands.
 * The server resolves the grants and sends the result; the client only keeps a mirror of it.</p>
 */
public final class SkillGrants {
    private SkillGrants() {
    }

    /**
     * One source's contribution. The lists and icons are copied and nulls become empty, so a Grant
     * does not change after construction.
     */
    public record Grant(List<String> equipment, List<String> replaces, List<String> styles, double budget,
                        Map<String, String> icons) {
        public static final Grant EMPTY = new Grant(List.of(), List.of(), List.of(), 0.0, Map.of());

        public Grant {
            equipment = equipment == null ? List.of() : List.copyOf(equipment);
            replaces = replaces == null ? List.of() : List.copyOf(replaces);
            styles = styles == null ? List.of() : List.copyOf(styles);
            icons = icons == null ? Map.of() : Map.copyOf(icons);
        }

        public boolean isEmpty() {
            // Icons are left out of this test, so a grant that carries only icons counts as empty
            // and put drops it.
            return equipment.isEmpty() && replaces.isEmpty() && styles.isEmpty() && budget == 0.0;
        }
    }

    public record View(List<String> equipment, List<String> styles, double budget, Map<String, String> icons) {
        public static final View EMPTY = new View(List.of(), List.of(), 0.0, Map.of());

        public View {
            equipment = equipment == null ? List.of() : List.copyOf(equipment);
            styles = styles == null ? List.of() : List.copyOf(styles);
            // Icon per granted equipment entry.
            icons = icons == null ? Map.of() : Map.copyOf(icons);
        }
    }

    private static final Map<UUID, Map<String, Grant>> SOURCES = new ConcurrentHashMap<>();
    private static final Map<UUID, View> RESOLVED = new ConcurrentHashMap<>();
    private static final Set<UUID> DIRTY = ConcurrentHashMap.newKeySet();

    // The client's mirror of the last resolved view it was sent.
    private static volatile View mirrored = View.EMPTY;

    /** Set one source's contribution, replacing whatever it held. */
    public static void put(class_3222 player, String source, Grant grant) {
        if (player == null || source == null) {
            return;
        }
        Map<String, Grant> sources = SOURCES.computeIfAbsent(player.method_5667(), id -> new ConcurrentHashMap<>());
        // A null or empty grant removes the source. Either way, previous is what the source held
        // before.
        Grant previous = grant == null || grant.isEmpty() ? sources.remove(source) : sources.put(source, grant);
        // Marks the player dirty only on a real change. Removing an absent source, or putting an
        // equal grant again, leaves DIRTY alone. Record equality compares lists, so order counts.
        if (previous == null ? grant != null && !grant.isEmpty() : !previous.equals(grant)) {
            DIRTY.add(player.method_5667());
        }
    }

    public static void remove(class_3222 player, String source) {
        put(player, source, Grant.EMPTY);
    }

    /** The resolved grants; on a client, the mirrored view stands in for them. */
    public static View viewOf(class_1657 player) {
        if (player == null) {
            return View.EMPTY;
        }
        if (player.method_37908().method_8608()) {
            return mirrored;
        }
        // A server player reads View.EMPTY before the first flush and after forget.
        return RESOLVED.getOrDefault(player.method_5667(), View.EMPTY);
    }

    public static List<String> equipmentOf(class_1657 player) {
        return viewOf(player).equipment();
    }

    public static List<String> stylesOf(class_1657 player) {
        return viewOf(player).styles();
    }

    public static double budgetOf(class_1657 player) {
        return viewOf(player).budget();
    }

    /** The icon granted for an equipment entry, or null when there is none. */
    public static String iconOf(class_1657 player, String equipment) {
        return viewOf(player).icons().get(equipment);
    }

    /** Recompute whatever changed and push it to the player. Safe to call every tick. */
    public static void flush(class_3222 player) {
        // DIRTY.remove both tests and clears the flag, so each batch of changes is resolved once.
        if (player == null || !DIRTY.remove(player.method_5667())) {
            return;
        }
        View resolved = resolve(SOURCES.getOrDefault(player.method_5667(), Map.of()));
        View previous = RESOLVED.put(player.method_5667(), resolved);
        // Changes that cancel out send nothing to the client.
        if (resolved.equals(previous)) {
            return;
        }
        // Drop cached worn-item state so it is rechecked against the new grants.
        WornItems.forget(player.method_5667());
        NetworkManager.sendSkillGrantsToClient(player,
                SyncSkillGrantsPayload.of(resolved));
        // Learned styles resync only when the styles changed, or on this player's first resolve.
        if (previous == null || !resolved.styles().equals(previous.styles())) {
            NetworkManager.syncLearned(player);
        }
    }

    /** Replace the mirror from a synced payload. */
    public static void accept(View view) {
        mirrored = view == null ? View.EMPTY : view;
    }

    public static void clearMirror() {
        mirrored = View.EMPTY;
    }

    public static void forget(UUID playerId) {
        SOURCES.remove(playerId);
        RESOLVED.remove(playerId);
        DIRTY.remove(playerId);
    }

    private static View resolve(Map<String, Grant> sources) {
        Set<String> equipment = new LinkedHashSet<>();
        Set<String> replaced = new LinkedHashSet<>();
        Set<String> styles = new LinkedHashSet<>();
        Map<String, String> icons = new LinkedHashMap<>();
        double budget = 0;
        // Copied so that a concurrent put cannot disturb iteration. The map's order is
        // unspecified, so when two sources give an icon for the same key, which one putIfAbsent
        // keeps is not fixed.
        for (Grant grant : new LinkedHashMap<>(sources).values()) {
            equipment.addAll(grant.equipment());
            replaced.addAll(grant.replaces());
            styles.addAll(grant.styles());
            grant.icons().forEach(icons::putIfAbsent);
            // Budgets add up: sources of 2.0 and 1.5 give 3.5.
            budget += grant.budget();
        }
        // Equipment that any source replaces is left out.
        List<String> live = new ArrayList<>(equipment);
        // Replacement works across sources. If A grants x and B replaces x, x is dropped even
        // though A still grants it. Styles are never replaced.
        live.removeAll(replaced);
        // Keep icons only for equipment still granted.
        icons.keySet().retainAll(live);
        return new View(live, List.copyOf(styles), budget, icons);
    }
}
