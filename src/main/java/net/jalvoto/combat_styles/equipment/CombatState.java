package net.jalvoto.combat_styles.equipment;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.bettercombat.api.AttackHand;
import net.bettercombat.api.WeaponAttributes;
import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_6880;
import net.minecraft.class_8110;
import net.jalvoto.combat_styles.style.StyleEntry;

/**
 * Per-player combat facts: swings, hits and damage taken, tracked on the server. Changes are
 * {@linkplain #consumeChanged noted for sync} and sent as a {@linkplain #markFor mark} that the client
 * mirrors.
 */
public final class CombatState {

    /**
     * swingId counts swings from 1. hitSwingId is the swing the last hit was credited to. The last
     * swing missed when the two differ.
     */
    private record Entry(long lastSwingTick, long lastHitTick, long swingId, long hitSwingId) {}

    private static final Map<UUID, Entry> STATE = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> DAMAGED = new ConcurrentHashMap<>();
    private static final Map<UUID, class_6880<class_8110>> DAMAGED_BY = new ConcurrentHashMap<>();
    private static final Set<UUID> CHANGED = ConcurrentHashMap.newKeySet();

    private CombatState() {
    }

    /**
     * Every per-player map and set is cleared here. A new per-player map must be removed here too,
     * or its entry outlives the player.
     */
    public static void forget(UUID playerId) {
        STATE.remove(playerId);
        SWUNG.remove(playerId);
        SWUNG_HAND.remove(playerId);
        SWUNG_AT.remove(playerId);
        SWUNG_ENTRY.remove(playerId);
        SWUNG_SLOT.remove(playerId);
        DAMAGED.remove(playerId);
        DAMAGED_BY.remove(playerId);
        DEALT_BY.remove(playerId);
        IDLE_AT_SWING.remove(playerId);
        SPRINTING_AT_SWING.remove(playerId);
        CHANGED.remove(playerId);
    }

    private static final Map<UUID, Long> IDLE_AT_SWING = new ConcurrentHashMap<>();
    private static final java.util.Set<UUID> SPRINTING_AT_SWING = ConcurrentHashMap.newKeySet();


    /** Idle ticks reported when no swing is known. */
    private static final long NEVER_SWUNG = 72000L;

    /**
     * How long she had rested when her last swing was recorded. The client reads its live idle time.
     */
    public static long idleAtSwing(class_1309 player) {
        if (player.method_37908().method_8608()) return idleTicks(player);
        Long captured = IDLE_AT_SWING.get(player.method_5667());
        return captured == null ? idleTicks(player) : captured;
    }

    /** Whether she was sprinting when her last swing was recorded. */
    public static boolean sprintingAtSwing(class_1309 player) {
        return player != null && SPRINTING_AT_SWING.contains(player.method_5667());
    }

    /**
     * Records a swing on the server.
     *
     * @return the new swing's id, or 0 on the client
     */
    public static long recordSwing(class_1309 player) {
        if (player == null || player.method_37908().method_8608()) return 0;
        // Captured before this swing resets the idle clock.
        IDLE_AT_SWING.put(player.method_5667(), idleTicks(player));
        if (player.method_5624()) SPRINTING_AT_SWING.add(player.method_5667());
        else SPRINTING_AT_SWING.remove(player.method_5667());
        UUID id = player.method_5667();
        Entry previous = STATE.get(id);
        long swingId = (previous == null ? 0 : previous.swingId()) + 1;
        long now = player.method_37908().method_8510();
        long lastHit = previous == null ? 0 : previous.lastHitTick();
        // Starting at -1 means no swing counts as hit until a hit is recorded.
        long hitSwingId = previous == null ? -1L : previous.hitSwingId();

        // A hit recorded this same tick is credited to the new swing.
        if (previous != null && lastHit >= previous.lastSwingTick()
                && hitSwingId == previous.swingId() && lastHit == now) {
            hitSwingId = swingId;
        }

        STATE.put(id, new Entry(now, lastHit, swingId, hitSwingId));
        CHANGED.add(id);
        return swingId;
    }

    public static void recordHit(class_1309 player) {
        if (player == null || player.method_37908().method_8608()) return;
        UUID id = player.method_5667();
        Entry previous = STATE.get(id);
        long now = player.method_37908().method_8510();
        if (previous == null) {
            // For a hit before any swing, swingId and hitSwingId are both 0. idleTicks then reads
            // 0 and lastSwingMissed reads false. A swing this same tick then inherits the hit.
            STATE.put(id, new Entry(now, now, 0, 0));
            CHANGED.add(id);
            return;
        }

        // Every hit is credited to the current swing. Several hits on one swing leave the same id.
        STATE.put(id, new Entry(previous.lastSwingTick(), now, previous.swingId(), previous.swingId()));
        CHANGED.add(id);
    }

    public static long currentSwingId(class_1309 player) {
        Entry entry = STATE.get(player.method_5667());
        return entry == null ? 0 : entry.swingId();
    }

    /**
     * This returns true when nothing is tracked, whereas lastSwingMissed returns false in that
     * case.
     */
    public static boolean swingMissed(class_1309 player, long swingId) {
        Entry entry = STATE.get(player.method_5667());
        return entry == null || entry.hitSwingId() != swingId;
    }

    /**
     * The id of the swing her last hit landed on, or {@code -1}.
     */
    public static long hitSwingId(class_1309 player) {
        Entry entry = STATE.get(player.method_5667());
        return entry == null ? -1 : entry.hitSwingId();
    }

    private static final Map<UUID, WeaponAttributes.Attack> SWUNG = new ConcurrentHashMap<>();
    private static final Map<UUID, AttackHand> SWUNG_HAND = new ConcurrentHashMap<>();
    /** Game time at which the last swung hand was recorded. */
    private static final Map<UUID, Long> SWUNG_AT = new ConcurrentHashMap<>();
    private static final Map<UUID, StyleEntry> SWUNG_ENTRY = new ConcurrentHashMap<>();
    /** The slot of the last swing. */
    private static final Map<UUID, Integer> SWUNG_SLOT = new ConcurrentHashMap<>();

    /**
     * Records the slot of her last swing. Server-side only.
     */
    public static void recordSwungSlot(class_1309 player, int slot) {
        if (player == null || player.method_37908().method_8608()) return;
        SWUNG_SLOT.put(player.method_5667(), slot);
    }

    /** The slot of her last swing, or {@code -1}. */
    public static int swungSlot(class_1309 player) {
        return player == null ? -1 : SWUNG_SLOT.getOrDefault(player.method_5667(), -1);
    }

    /**
     * Records which attack she just swung; {@code null} clears it. Server-side only.
     */
    public static void recordSwungAttack(class_1309 player, WeaponAttributes.Attack attack) {
        if (player == null || player.method_37908().method_8608()) return;
        if (attack == null) SWUNG.remove(player.method_5667());
        else SWUNG.put(player.method_5667(), attack);
    }

    /**
     * Records the attack hand her swing started with, its game time, and its attack; {@code null} clears
     * all three. Server-side only.
     */
    public static void recordSwungHand(class_1309 player, AttackHand hand) {
        if (player == null || player.method_37908().method_8608()) return;
        if (hand == null) {
            SWUNG_HAND.remove(player.method_5667());
            SWUNG_AT.remove(player.method_5667());
        } else {
            SWUNG_HAND.put(player.method_5667(), hand);
            // The time is stamped only when a hand is given. A null hand clears it.
            SWUNG_AT.put(player.method_5667(), player.method_37908().method_8510());
        }
        // SWUNG follows the hand, so swungAttack always matches the hand's attack or is cleared
        // with it.
        recordSwungAttack(player, hand == null ? null : hand.attack());
    }

    /**
     * Her last swung attack hand, or {@code null}.
     */
    public static AttackHand swungHand(class_1309 player) {
        return player == null ? null : SWUNG_HAND.get(player.method_5667());
    }

    /** Game time of her last swung hand, or {@link #NEVER_SWUNG} when there is none. */
    public static long swungAt(class_1309 player) {
        Long at = player == null ? null : SWUNG_AT.get(player.method_5667());
        // The fallback here stands in the place of a game time, not a tick count.
        return at == null ? NEVER_SWUNG : at;
    }

    /**
     * Ticks since her last swung hand was recorded, or {@link #NEVER_SWUNG} when there is none.
     */
    public static long ticksSinceSwungHand(class_1309 player) {
        Long at = player == null ? null : SWUNG_AT.get(player.method_5667());
        return at == null ? NEVER_SWUNG : player.method_37908().method_8510() - at;
    }

    public static void recordSwungEntry(class_1309 player, StyleEntry entry) {
        if (player == null || player.method_37908().method_8608()) return;
        if (entry == null) SWUNG_ENTRY.remove(player.method_5667());
        else SWUNG_ENTRY.put(player.method_5667(), entry);
    }

    public static StyleEntry swungEntry(class_1309 player) {
        return player == null ? null : SWUNG_ENTRY.get(player.method_5667());
    }

    public static WeaponAttributes.Attack swungAttack(class_1309 player) {
        return player == null ? null : SWUNG.get(player.method_5667());
    }

    /**
     * Ticks since her last swing. On the client this reads the mirrored mark rather than local state.
     */
    public static long idleTicks(class_1309 player) {
        if (player.method_37908().method_8608()) {
            long swung = mirroredSwingTick;
            // A mirror of -1 means no mirrored swing. Otherwise the idle time is measured against
            // the local clock.
            return swung == NEVER ? NEVER_SWUNG : player.method_37908().method_8510() - swung;
        }
        Entry entry = STATE.get(player.method_5667());
        if (entry == null) return NEVER_SWUNG;
        return player.method_37908().method_8510() - entry.lastSwingTick();
    }

    public static void recordDamaged(class_1309 player) {
        recordDamaged(player, null);
    }

    /**
     * Records that she took damage, and the damage type when a source is given. Server-side only.
     */
    public static void recordDamaged(class_1309 player, class_1282 source) {
        if (player == null || player.method_37908().method_8608()) return;
        DAMAGED.put(player.method_5667(), player.method_37908().method_8510());
        CHANGED.add(player.method_5667());
        // A null source leaves the previous damage type next to the new damage time.
        if (source != null) DAMAGED_BY.put(player.method_5667(), source.method_48793());
    }

    /**
     * Whether she took damage within the last {@code ticks} ticks. Reads the mirror on the client.
     */
    public static boolean damagedWithin(class_1309 player, int ticks) {
        if (player.method_37908().method_8608()) {
            long damaged = mirroredDamagedTick;
            // The bound is inclusive: with ticks 0, damage taken this same tick counts.
            return damaged != NEVER && player.method_37908().method_8510() - damaged <= ticks;
        }
        Long last = DAMAGED.get(player.method_5667());
        return last != null && player.method_37908().method_8510() - last <= ticks;
    }

    /** The damage type she last dealt. */
    private static final Map<UUID, class_6880<class_8110>> DEALT_BY = new ConcurrentHashMap<>();

    /**
     * Records the damage type her hit just dealt. Server-side only.
     */
    public static void recordDealtType(class_1309 player, class_1282 source) {
        if (player == null || source == null || player.method_37908().method_8608()) return;
        DEALT_BY.put(player.method_5667(), source.method_48793());
    }

    public static class_6880<class_8110> lastDealtType(class_1309 player) {
        return player == null ? null : DEALT_BY.get(player.method_5667());
    }

    /**
     * The damage type she last took, or {@code null}.
     */
    public static class_6880<class_8110> lastDamageType(class_1309 player) {
        return player == null ? null : DAMAGED_BY.get(player.method_5667());
    }

    /** Whether her last swing struck nothing. False before she has swung at all. */
    public static boolean lastSwingMissed(class_1309 player) {
        if (player.method_37908().method_8608()) return mirroredMissed;
        Entry entry = STATE.get(player.method_5667());
        return entry != null && entry.hitSwingId() != entry.swingId();
    }

    public static boolean tracks(class_1309 player) {
        return player != null && (STATE.containsKey(player.method_5667()) || DAMAGED.containsKey(player.method_5667()));
    }

    public static boolean consumeChanged(class_1309 player) {
        // remove reports true once per change. Several changes between two reads collapse into one
        // sync.
        return player != null && CHANGED.remove(player.method_5667());
    }

    private static final String FIELD = "|";
    /**
     * Splitting into at most 3 parts keeps any "|" inside the third field. Fewer than 3 parts
     * means the mark is malformed.
     */
    private static final int MARK_FIELDS = 3;
    /** Marks a tick that never happened. */
    private static final long NEVER = -1L;
    private static final String MISSED = "1";
    private static final String CONNECTED = "0";

    /**
     * The server's facts as {@code "@combat:<idleTicks>|<sinceDamaged>|<lastSwingMissed>"}, with
     * {@code -1} for never damaged.
     */
    public static String markFor(class_1309 player) {
        // Take idle 40, damage at tick 90 with now at 100, and a missed last swing. The mark is
        // "@combat:40|10|1". Never damaged gives -1 in the middle field.
        long now = player.method_37908().method_8510();
        Long damaged = DAMAGED.get(player.method_5667());
        return "@combat:" + idleTicks(player) + FIELD
                + (damaged == null ? NEVER : now - damaged) + FIELD
                + (lastSwingMissed(player) ? MISSED : CONNECTED);
    }

    /**
     * Client side: mirrors a mark's facts, rebased to the local clock. A malformed mark keeps the
     * previous mirror.
     */
    public static void acceptMark(String mark, long now) {
        // Only the prefix length is cut off; the prefix itself is not checked. Callers pass a mark
        // that begins with "@combat:".
        String[] fields = mark.substring("@combat:".length())
                .split(Pattern.quote(FIELD), MARK_FIELDS);
        if (fields.length < MARK_FIELDS) return;
        try {
            long idle = Long.parseLong(fields[0]);
            // Both numbers are parsed before anything is written, so a bad number leaves the whole
            // mirror unchanged.
            long damagedAgo = Long.parseLong(fields[1]);
            // At local tick 500, an idle time of 40 mirrors as a swing at tick 460.
            mirroredSwingTick = idle >= NEVER_SWUNG ? NEVER : now - idle;
            mirroredDamagedTick = damagedAgo < 0 ? NEVER : now - damagedAgo;
            // Any third field other than "1" reads as connected.
            mirroredMissed = MISSED.equals(fields[2]);
        } catch (NumberFormatException ignored) {
        }
    }

    /**
     * Rewrites a mark's relative ticks as absolute ticks against {@code now}. A malformed mark is returned
     * unchanged.
     */
    public static String absoluteMark(String mark, long now) {
        String[] fields = mark.substring("@combat:".length())
                .split(Pattern.quote(FIELD), MARK_FIELDS);
        if (fields.length < MARK_FIELDS) return mark;
        try {
            long idle = Long.parseLong(fields[0]);
            long damagedAgo = Long.parseLong(fields[1]);
            // At now 500, "@combat:40|10|1" becomes "@combat:460|490|1".
            return "@combat:" + (idle >= NEVER_SWUNG ? NEVER : now - idle) + FIELD
                    + (damagedAgo < 0 ? NEVER : now - damagedAgo) + FIELD
                    + fields[2];
        } catch (NumberFormatException ignored) {
            return mark;
        }
    }

    /**
     * These fields are written one at a time. A concurrent reader may see a mix of two marks.
     */
    private static volatile long mirroredSwingTick = NEVER;
    private static volatile long mirroredDamagedTick = NEVER;
    private static volatile boolean mirroredMissed;

    /** Drops the mirrored facts. */
    public static void clearMirror() {
        mirroredSwingTick = NEVER;
        mirroredDamagedTick = NEVER;
        mirroredMissed = false;
    }
}
