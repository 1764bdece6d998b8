package net.jalvoto.combat_styles.equipment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.jalvoto.combat_styles.compat.SpellParentLoader;
import net.jalvoto.combat_styles.network.NetworkManager;
import net.jalvoto.combat_styles.network.SyncSpellLocksPayload;

/**
 * The spell lock view for one player: which spells its gear disables (per disabling item), which it grants,
 * which schools it disables, which spells carry per-spell tuning, and which replacement inherits from which
 * original spell.
 *
 * <p>The server computes the state from the worn equipment and pushes it to the client only on change; the
 * client keeps the last pushed state in a mirror.
 */
public final class SpellLockState {
    /** Between the namespace and the path of a school id. */
    private static final String NAMESPACE_SEPARATOR = ":";

    /**
     * item is the registry id string of the stack whose effect produced the lock.
     */
    public record Lock(SpellLocks.Mode mode, String item) {
    }

    /**
     * One player's lock view. {@code grants} ids, {@code spells} spell id → lock, {@code schools} school key
     * (see {@link #schoolKey}) → lock, {@code tunes} spell id → tuning, and {@code inherits} replacement id →
     * original spell id.
     */
    public record State(List<String> grants, Map<String, Lock> spells,
                        Map<String, Lock> schools, Map<String, SpellTuning> tunes,
                        Map<String, String> inherits) {
        public static final State EMPTY = new State(List.of(), Map.of(), Map.of(), Map.of(), Map.of());

        /**
         * The copies are immutable, so update's equality check compares stable snapshots. copyOf
         * rejects null collections and null elements.
         */
        public State {
            grants = List.copyOf(grants);
            spells = Map.copyOf(spells);
            schools = Map.copyOf(schools);
            tunes = Map.copyOf(tunes);
            inherits = Map.copyOf(inherits);
        }
    }

    private record Tracked(State state, int version) {
    }

    /** Server-side, per player — tracked so {@link #update} only pushes when the state changes. */
    private static final Map<UUID, Tracked> SERVER = new ConcurrentHashMap<>();

    /** Client-side mirror of the local player's state, written by the sync handler. */
    private static volatile State mirrored = State.EMPTY;
    /** Bumped on every mirror write, so a consumer can key its own cache off local-state changes. */
    private static volatile int mirroredVersion;

    private SpellLockState() {
    }

    public static State stateOf(class_1309 player) {
        if (player == null) {
            return State.EMPTY;
        }
        // On the client every player reads the one mirror, which holds only the last pushed state.
        if (player.method_37908().method_8608()) {
            return mirrored;
        }
        // A player never tracked reads as EMPTY.
        Tracked tracked = SERVER.get(player.method_5667());
        return tracked == null ? State.EMPTY : tracked.state();
    }

    /** The version of the player's state: the mirror's on the client, the tracked one on the server. */
    public static int versionOf(class_1309 player) {
        if (player == null) {
            return 0;
        }
        if (player.method_37908().method_8608()) {
            // Untracked players report 0, and tracked versions start at 1.
            return mirroredVersion;
        }
        Tracked tracked = SERVER.get(player.method_5667());
        return tracked == null ? 0 : tracked.version();
    }

    public static List<String> grantsFor(class_1309 player) {
        return stateOf(player).grants();
    }

    /** Per-spell tuning, keyed by spell id. */
    public static Map<String, SpellTuning> tunesFor(class_1309 player) {
        return stateOf(player).tunes();
    }

    /**
     * The replacement-to-original inheritance map.
     */
    public static Map<String, String> inheritsFor(class_1309 player) {
        return stateOf(player).inherits();
    }

    /** The chance to compare a per-spell roll against, or {@code base} when untuned. */
    public static float tunedChance(class_1309 player, String spellId, float base) {
        // A null player, a null spell id, or an untuned spell all yield base unchanged.
        SpellTuning tuning = player == null || spellId == null ? null : tunesFor(player).get(spellId);
        return tuning == null ? base : tuning.chanceFrom(base);
    }

    /** The lock covering {@code spellId}, or null. A spell lock outranks the spell's school's lock. */
    public static Lock lockFor(class_1309 player, String spellId, String school) {
        State state = stateOf(player);
        // A spell-level lock is returned before the school is consulted.
        Lock bySpell = spellId == null ? null : state.spells().get(spellId);
        if (bySpell != null) {
            return bySpell;
        }
        return school == null ? null : state.schools().get(schoolKey(school));
    }

    /** The comparable key of a school id — the path after its namespace, or the whole id without one. */
    public static String schoolKey(String raw) {
        if (raw == null) {
            return "";
        }
        int split = raw.indexOf(NAMESPACE_SEPARATOR);
        // Splits at the first colon. For example, "x:fire" and "fire" both give "fire".
        return split < 0 ? raw : raw.substring(split + NAMESPACE_SEPARATOR.length());
    }

    /** Server: recompute from the worn equipment, and push only when the state changed. */
    public static void update(class_3222 player) {
        State computed = compute(player);
        Tracked current = SERVER.get(player.method_5667());
        // An unchanged state sends nothing and keeps the version.
        if (current != null && current.state().equals(computed)) {
            return;
        }
        // A player whose gear locks nothing is never tracked or sent anything.
        if (current == null && computed.equals(State.EMPTY)) {
            return;
        }
        // The map is written before sending, so versionOf already reflects the pushed state.
        SERVER.put(player.method_5667(), new Tracked(computed, current == null ? 1 : current.version() + 1));
        NetworkManager.sendSpellLocksToClient(player, SyncSpellLocksPayload.of(computed));
    }

    private static State compute(class_1309 player) {
        List<String> grants = new ArrayList<>();
        Map<String, Lock> spells = new LinkedHashMap<>();
        Map<String, Lock> schools = new LinkedHashMap<>();
        Map<String, SpellTuning> tunes = new LinkedHashMap<>();
        Map<String, String> inherits = new LinkedHashMap<>();
        // Replacements that keep no modifiers from their original, so no parent link applies to them.
        Set<String> standalone = new HashSet<>();
        // Earlier worn items win: maps fill with putIfAbsent, and grants are de-duplicated in
        // first-seen order.
        for (WornEquipment worn : WornEquipment.of(player)) {
            class_1799 stack = worn.stack();
            EquipmentDefinition definition = worn.definition();
            for (Map.Entry<String, TriggeredEffect> named : definition.effects().entrySet()) {
                TriggeredEffect entry = named.getValue();
                SpellLocks locks = entry.effect().spells();
                // Effects with no spell locks, or not live at rest, contribute nothing.
                if (locks.isEmpty() || !EquipmentRuntime.liveAtRest(player, definition, worn.copy(), named.getKey(), entry)) {
                    continue;
                }
                class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909());
                Lock lock = new Lock(locks.disableMode(), itemId.toString());
                for (String spell : locks.grant()) {
                    if (!grants.contains(spell)) {
                        grants.add(spell);
                    }
                }
                for (String spell : locks.disable()) {
                    spells.putIfAbsent(spell, lock);
                }
                for (String school : locks.disableSchools()) {
                    schools.putIfAbsent(schoolKey(school), lock);
                }
                for (SpellTune tuned : locks.tune()) {
                    tunes.putIfAbsent(tuned.spell(), tuned.tuning());
                }
                // A replaced spell is always locked in REMOVE mode, whatever the effect's disable
                // mode.
                Lock removal = new Lock(SpellLocks.Mode.REMOVE, itemId.toString());
                for (Map.Entry<String, String> replaced : locks.replace().entrySet()) {
                    if (!grants.contains(replaced.getValue())) {
                        grants.add(replaced.getValue());
                    }
                    // putIfAbsent keeps an earlier disable lock for the same spell, mode included.
                    spells.putIfAbsent(replaced.getKey(), removal);
                    // Keeping modifiers makes the replacement inherit from the original; otherwise it stands alone.
                    if (locks.keepModifiers()) {
                        inherits.putIfAbsent(replaced.getValue(), replaced.getKey());
                    } else {
                        standalone.add(replaced.getValue());
                    }
                }
            }
        }
        // Loaded parent links fill in what the gear left unset, along with the parent's tuning.
        for (Map.Entry<String, String> parent : SpellParentLoader.parents().entrySet()) {
            if (standalone.contains(parent.getKey())) {
                continue; // standalone replacement — no inherited link or tuning
            }
            inherits.putIfAbsent(parent.getKey(), parent.getValue());
            // Tuning is looked up only among gear-set tunes, keyed by the parent id.
            SpellTuning tuned = tunes.get(parent.getValue());
            if (tuned != null) {
                tunes.putIfAbsent(parent.getKey(), tuned);
            }
        }
        return new State(grants, spells, schools, tunes, inherits);
    }

    /** Client: the sync handler's write. */
    public static void accept(State state) {
        // A null state reads as EMPTY. The version bumps on every write, even an unchanged one,
        // unlike the server side.
        mirrored = state == null ? State.EMPTY : state;
        mirroredVersion++;
    }

    /**
     * Drop one player's tracked state; {@link #update} never removes entries itself.
     */
    public static void forget(UUID playerId) {
        // After this the next non-empty update counts as a first push again, starting the version
        // at 1.
        SERVER.remove(playerId);
    }

    /** Client: reset the mirror to the empty state. */
    public static void clearMirror() {
        // Goes through accept, so the mirror version bumps too.
        accept(State.EMPTY);
    }
}
