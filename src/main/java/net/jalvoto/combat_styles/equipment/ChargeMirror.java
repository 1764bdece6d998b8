package net.jalvoto.combat_styles.equipment;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.bettercombat.api.WeaponAttributes;

/**
 * The client's copy of which passes are on cooldown, and a local guard so a charge cannot
 * be "fired twice" inside one server round trip.
 */
public final class ChargeMirror {
    /** How many cooldown syncs a local mark survives. */
    private static final int LOCAL_HOLD_SYNCS = 2;

    public static final String HOLD_MARK = "@hold:";
    public static final String SWING_MARK = "@swing:";
    public static final String ARM_MARK = "@arm:";
    public static final String CHOICE_MARK = "@pick:";
    public static final String WINDOW_MARK = "@win:";
    public static final String COMBAT_MARK = "@combat:";
    public static final String TAGS_MARK = "@tags:";
    public static final String COOLDOWN_MARK = "@cd:";
    public static final String DRAW_MARK = "@draw:";
    public static final String ROLL_MARK = "@roll:";

    private static final Set<String> SPENT = ConcurrentHashMap.newKeySet();

    /** passId -> cooldown syncs left before the local mark is dropped. */
    private static final Map<String, Integer> SPENT_LOCALLY = new ConcurrentHashMap<>();

    private static final Map<String, Integer> HOLDS = new ConcurrentHashMap<>();

    /** The player's own swing count. */
    private static volatile int swingCount;

    /** The last swung attack recorded. */
    private static volatile WeaponAttributes.Attack swungAttack;

    private ChargeMirror() {}

    public static void accept(Set<String> onCooldown) {
        // The set is replaced whole, so a pass missing from this sync is no longer server-spent.
        SPENT.clear();
        SPENT.addAll(onCooldown);
        // The loop runs over a snapshot of the keys because entries are removed inside it.
        for (String id : Set.copyOf(SPENT_LOCALLY.keySet())) {
            // The server now reports it spent: the local mark is no longer needed.
            if (onCooldown.contains(id)) {
                SPENT_LOCALLY.remove(id);
                continue;
            }
            // Otherwise count the mark down by one sync, dropping it at the last.
            SPENT_LOCALLY.computeIfPresent(id, (key, left) -> left <= 1 ? null : left - 1);
        }
    }

    public static void release(String id) {
        // This clears only the server-reported mark, so a local mark still keeps the pass
        // uncharged.
        SPENT.remove(id);
    }

    public static void acceptHolds(Map<String, Integer> holds) {
        // The holds are replaced whole on each sync.
        HOLDS.clear();
        HOLDS.putAll(holds);
    }

    public static void acceptSwingCount(int count) {
        swingCount = count;
    }

    /** Slot of the last swung attack (-1 before any) and the size of its sequence. */
    private static volatile int swungSlot = -1;
    private static volatile int sequenceSize;

    public static void recordSwungAttack(WeaponAttributes.Attack attack) {
        swungAttack = attack;
    }

    public static void recordSwungSlot(int slot, int size) {
        swungSlot = slot;
        sequenceSize = size;
    }

    public static int swungSlot() {
        return swungSlot;
    }

    public static int sequenceSize() {
        return sequenceSize;
    }

    public static WeaponAttributes.Attack swungAttack() {
        return swungAttack;
    }

    public static void advanceSwingCount() {
        swingCount++;
    }

    public static int swingCount() {
        return swingCount;
    }

    public static int holdProgress(String registryId) {
        Integer played = HOLDS.get(registryId);
        return played == null ? 0 : played;
    }

    /** One line summing up the mirrored state of this pass. */
    public static String describe(String passId) {
        return "spent=" + SPENT.contains(passId)
                + " local=" + SPENT_LOCALLY.get(passId)
                + " holds=" + HOLDS.get(passId)
                + " armed=" + ARMED_PASSES.contains(passId);
    }

    /** The passes the server last reported as armed. */
    private static final Set<String> ARMED_PASSES = ConcurrentHashMap.newKeySet();

    public static void acceptArmed(Set<String> passIds) {
        ARMED_PASSES.clear();
        ARMED_PASSES.addAll(passIds);
    }

    public static boolean passArmed(String passId) {
        return ARMED_PASSES.contains(passId);
    }

    /**
     * A pass with a hold or an armed pass is always charged; any other is charged unless it is
     * spent on the server or marked spent locally.
     */
    public static boolean charged(String passId) {
        // A hold or an armed state wins over both spent marks.
        if (HOLDS.containsKey(passId) || ARMED_PASSES.contains(passId)) return true;
        return !SPENT.contains(passId) && !SPENT_LOCALLY.containsKey(passId);
    }

    /** Marks a pass spent locally until {@link #LOCAL_HOLD_SYNCS} syncs have passed. */
    public static void markSpentLocally(String passId) {
        if (passId == null) return;
        // With LOCAL_HOLD_SYNCS at 2, the mark survives the first sync that does not list the pass
        // and is dropped on the second. A sync that lists it drops the mark at once.
        SPENT_LOCALLY.put(passId, LOCAL_HOLD_SYNCS);
    }

    /**
     * This leaves swingCount, swungAttack, swungSlot and sequenceSize unchanged.
     */
    public static void clear() {
        SPENT.clear();
        SPENT_LOCALLY.clear();
        HOLDS.clear();
        ARMED_PASSES.clear();
    }
}
