/*
 * Tracks swing-speed multipliers per player and per side in concurrent maps keyed by the player's
 * id joined to the side flag. A grant holds a multiplier for a number of swings and is spent by
 * consume or endSwing, while the sequence scale stays until it is set back to neutral.
 * trackHeldWeapon drops both when the held item changes. A counter numbers each beginSwing.
 * clamped multiplies the two factors for callers, and a per-thread flag, which callers pair with
 * begin and end calls, marks when a swing duration is being read.
 */
package net.jalvoto.combat_styles.equipment;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_3532;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.config.CombatStylesConfig;

public final class SwingHaste {

    /**
     * key and forget both build keys from this separator, so changing it must keep them in step.
     */
    private static final String KEY_SEPARATOR = "|";

    public static final float MIN_MULTIPLIER = 0.05F;
    public static final float MAX_MULTIPLIER = 4.0F;
    public static final float NEUTRAL_MULTIPLIER = 1.0F;

    public static final float MIN_SWING_TICKS = 2.0F;
    public static final float MAX_UPSWING_RATE = 0.5F;

    // A multiplier granted for a number of swings, optionally bound to one hitbox.
    private record Granted(
            float multiplier,
            int swings,
            String hitbox
    ) {
        /**
         * Counts down one swing: a grant of 3 swings returns a copy with 2, and a grant of 1
         * returns null, which callers take to mean the grant is used up and remove it.
         */
        Granted spend() {
            return swings <= 1 ? null : new Granted(multiplier, swings - 1, hitbox);
        }
    }

    /**
     * Holds at most one grant per key, so a new grant replaces the old one instead of stacking
     * with it.
     */
    private static final Map<String, Granted> GRANTED =
            new ConcurrentHashMap<>();
    /**
     * Only non-neutral scales are stored, so a missing entry reads as NEUTRAL_MULTIPLIER.
     */
    private static final Map<String, Float> SEQUENCE =
            new ConcurrentHashMap<>();
    // Last held item per key; switching weapons drops the pending grant and sequence scale.
    private static final Map<String, class_1792> LAST_WEAPON =
            new ConcurrentHashMap<>();
    /**
     * Counts beginSwing calls per key; it is not reset by a weapon change, only by forget.
     */
    private static final Map<String, Long> SWING_COUNTER =
            new ConcurrentHashMap<>();

    private SwingHaste() {
    }

    /**
     * The side flag here is the value trace prints as C when true and S when false, which is why
     * forget can rebuild both keys from the id and the literal true and false suffixes.
     */
    private static String key(final class_1309 player) {
        return player.method_5667() + KEY_SEPARATOR + player.method_37908().method_8608();
    }

    /**
     * Must be given the same id that key reads from the player, or the entries stay behind.
     */
    public static void forget(final UUID playerId) {
        // Drops the state kept for both the client and the server side.
        for (final String side : new String[]{KEY_SEPARATOR + "true", KEY_SEPARATOR + "false"}) {
            GRANTED.remove(playerId + side);
            SEQUENCE.remove(playerId + side);
            LAST_WEAPON.remove(playerId + side);
            SWING_COUNTER.remove(playerId + side);
        }
    }

    /**
     * The first call for a key only records the item and clears nothing. Items are compared by
     * identity, and the swing counter survives a switch.
     */
    public static void trackHeldWeapon(final class_1309 player) {
        if (player == null)
            return;
        final String key = key(player);
        final class_1792 held =
                player.method_6047().method_7909();
        final class_1792 previous =
                LAST_WEAPON.put(key, held);
        if (previous != null && previous != held) {
            GRANTED.remove(key);
            SEQUENCE.remove(key);
        }
    }

    // Marks, per thread, that a swing duration is currently being read.
    private static final ThreadLocal<Boolean> READING_SWING_DURATION =
            ThreadLocal.withInitial(() -> false);

    /**
     * The flag is a plain boolean, not a depth count: a nested begin followed by one end already
     * reads false.
     */
    public static boolean isReadingSwingDuration() {
        return READING_SWING_DURATION.get();
    }

    public static void beginReadingSwingDuration() {
        READING_SWING_DURATION.set(true);
    }

    public static void endReadingSwingDuration() {
        READING_SWING_DURATION.set(false);
    }

    /**
     * Reads without counting, so it gives 0 before the first beginSwing and otherwise the value
     * the last beginSwing returned.
     */
    public static long swingIndex(final class_1309 player) {
        return player == null
                ? 0
                : SWING_COUNTER.getOrDefault(key(player), 0L);
    }

    /**
     * merge adds atomically per key, so the first swing returns 1, the next 2, even when called
     * from several threads.
     */
    public static long beginSwing(final class_1309 player) {
        if (player == null)
            return 0;
        return SWING_COUNTER.merge(key(player), 1L, Long::sum);
    }

    // Logs only when debug logging is enabled.
    private static void trace(final class_1309 player,
                              final String what,
                              final Object detail) {
        if (player == null
                || !CombatStylesConfig.get()
                        .debugLogging())
            return;
        CombatStyles
                .LOGGER
                .info("[HASTE] {} side={} tick={} {}",
                        what,
                        player.method_37908().method_8608()
                                ? "C"
                                : "S",
                        player.field_6012,
                        detail);
    }

    // A neutral multiplier clears the sequence scale.
    public static void setSequenceScale(final class_1309 player,
                                        final float multiplier) {
        if (player == null)
            return;
        // Compared exactly, so only 1.0F itself clears the entry; 1.0001F is stored.
        if (multiplier == NEUTRAL_MULTIPLIER) {
            SEQUENCE.remove(key(player));
            return;
        }
        SEQUENCE.put(key(player),
                class_3532
                        .method_15363(multiplier,
                                MIN_MULTIPLIER,
                                MAX_MULTIPLIER));
    }

    public static float sequenceScale(final class_1309 player) {
        if (player == null)
            return NEUTRAL_MULTIPLIER;
        return SEQUENCE.getOrDefault(key(player), NEUTRAL_MULTIPLIER);
    }

    /**
     * Zero or negative swings and an exactly neutral multiplier are ignored, leaving any current
     * grant untouched; otherwise the new grant replaces the old one whole, hitbox included.
     */
    public static void grant(final class_1309 player,
                             final float multiplier,
                             final int swings,
                             final String hitbox) {
        if (player == null
                || swings <= 0
                || multiplier == NEUTRAL_MULTIPLIER)
            return;
        GRANTED.put(key(player),
                new Granted(class_3532
                        .method_15363(multiplier,
                                MIN_MULTIPLIER,
                                MAX_MULTIPLIER),
                        swings,
                        hitbox));
        // Logs the multiplier as passed in, before the bound is applied, so a request of 10.0
        // shows as 10.0 here although the stored value is bounded.
        trace(player, "grant",
                "mult=" + multiplier
                        + " swings=" + swings
                        + " hitbox=" + hitbox);
    }

    public static void grantNow(final class_1309 player,
                                final float multiplier) {
        grant(player, multiplier, 1, null);
    }

    /**
     * Negative swings fall through to grant, which ignores them.
     */
    public static void accept(final class_1309 player,
                              final float multiplier,
                              final int swings,
                              final String hitbox) {
        // Zero swings with a neutral multiplier clears the grant; otherwise one swing is granted.
        if (swings == 0) {
            if (multiplier == NEUTRAL_MULTIPLIER)
                clearSelf(player);
            else
                grant(player, multiplier, 1, hitbox);
            return;
        }
        grant(player, multiplier, swings, hitbox);
    }

    /**
     * Returns the granted multiplier alone; the sequence scale is left out, unlike in clamped.
     */
    public static float selfMultiplier(final class_1309 player) {
        return grantedMultiplier(player);
    }

    public static void clearSelf(final class_1309 player) {
        if (player == null)
            return;
        final Granted was = GRANTED.remove(key(player));
        if (was != null)
            trace(player, "clear-grant",
                    "was=" + was.multiplier()
                            + " swings="
                            + was.swings());
    }

    /**
     * A grant without a hitbox is spent by any call. A grant of 2 swings bound to hitbox a is left
     * alone by consume with b, drops to 1 with a, and is removed by the next a.
     */
    public static void consume(final class_1309 player,
                               final String hitbox) {
        if (player == null)
            return;
        final String key = key(player);
        final Granted granted = GRANTED.get(key);
        if (granted == null)
            return;
        // A grant bound to a hitbox is only spent by that hitbox.
        if (granted.hitbox() != null && !granted.hitbox().equals(hitbox))
            return;
        final Granted next = granted.spend();
        if (next == null)
            GRANTED.remove(key);
        else
            GRANTED.put(key, next);
        trace(player, "consume",
                "mult=" + granted.multiplier()
                        + " left="
                        + (next == null
                                ? 0
                                : next.swings())
                        + " hitbox=" + hitbox);
    }

    /**
     * Passes the grant's own hitbox, so one swing of whatever grant is pending is always spent,
     * bound or not.
     */
    public static void endSwing(final class_1309 player,
                                final long swing) {
        if (player == null)
            return;
        consume(player, pendingHitbox(player));
    }

    public static boolean armed(final class_1309 player) {
        return player != null
                && GRANTED.containsKey(key(player));
    }

    public static int pendingSwings(final class_1309 player) {
        if (player == null)
            return 0;
        final Granted granted = GRANTED.get(key(player));
        return granted == null ? 0 : granted.swings();
    }

    public static String pendingHitbox(final class_1309 player) {
        if (player == null)
            return null;
        final Granted granted = GRANTED.get(key(player));
        return granted == null ? null : granted.hitbox();
    }

    private static float grantedMultiplier(final class_1309 player) {
        if (player == null)
            return NEUTRAL_MULTIPLIER;
        final Granted granted = GRANTED.get(key(player));
        return granted == null
                ? NEUTRAL_MULTIPLIER
                : granted.multiplier();
    }

    /**
     * Same value as selfMultiplier: the grant without the sequence scale.
     */
    public static float ratio(final class_1309 player) {
        return grantedMultiplier(player);
    }

    // The sequence scale times the granted multiplier, clamped as a whole.
    public static float clamped(final class_1309 player) {
        if (player == null)
            return NEUTRAL_MULTIPLIER;
        final float sequence = sequenceScale(player);
        final float granted = grantedMultiplier(player);
        final float combined = sequence * granted;
        return class_3532.method_15363(combined,
                MIN_MULTIPLIER,
                MAX_MULTIPLIER);
    }

}
