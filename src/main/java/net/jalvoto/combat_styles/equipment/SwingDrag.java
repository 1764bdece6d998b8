package net.jalvoto.combat_styles.equipment;

import net.jalvoto.combat_styles.style.AttackBehaviour;
import net.jalvoto.combat_styles.style.AttackDrag;
import net.jalvoto.combat_styles.style.AttackOverride;
import net.jalvoto.combat_styles.style.HitboxOffset;

/**
 * Drag state shared by the swing handlers: which players are mid-sweep, the
 * per-thread sweep and extra tags, the combo encoding that carries them, and
 * the thread's distance allowance for an open swing ({@link #begin} …
 * {@link #end}).
 */
public final class SwingDrag {

    /** Upper bound on the travel a drag adds to the allowance. */
    private static final double MAX_TRAVEL = 32.0;

    /** Combo values at or above this carry the sweep flag. */
    private static final int SWEEP_BASE = 65536;

    /** Bits 17–23: the extra TAG (1–127; 0 = the primary drop). Bit 16 is the
     *  sweep flag; bits 0–15 the wrapped combo. */
    private static final int EXTRA_SHIFT = 17;
    /**
     * Seven tag bits hold 0–127. Tags start at 1 so that 0 can mean untagged.
     */
    private static final int EXTRA_MASK = 0x7F;
    /** No extra tag — the primary drag's drop (or an untagged swing). */
    public static final int NO_EXTRA = -1;

    /** Players mid-sweep. */
    private static final java.util.Set<java.util.UUID> SWEEPING =
            java.util.concurrent.ConcurrentHashMap.newKeySet();
    /** Players whose sweep ended and has not been claimed yet. */
    private static final java.util.Set<java.util.UUID> SWEPT =
            java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** Marks the player as mid-sweep. */
    public static void beginSweep(net.minecraft.class_1309 player) {
        // Kept in concurrent sets keyed by UUID, so marks may be set and read from different
        // threads.
        if (player != null) SWEEPING.add(player.method_5667());
    }

    /** The sweep ended — it can now be claimed once ({@link #claimSwept}). */
    public static void endSweep(net.minecraft.class_1309 player) {
        // Only a begun sweep becomes claimable. Ending twice, or without a begin, adds nothing.
        if (player != null && SWEEPING.remove(player.method_5667())) {
            SWEPT.add(player.method_5667());
        }
    }

    /** Consumes the player's ended sweep and returns whether there was one. */
    public static boolean claimSwept(net.minecraft.class_1309 player) {
        // remove() makes the claim single-use: a second call returns false.
        return player != null && SWEPT.remove(player.method_5667());
    }


    /** True mid-sweep. */
    public static boolean sweeping(net.minecraft.class_1309 player) {
        return player != null && SWEEPING.contains(player.method_5667());
    }
    /** The sweep flag, latched on this thread until {@link #claimSweepPacket} reads it. */
    private static final ThreadLocal<Boolean> SWEEP_PACKET =
            ThreadLocal.withInitial(() -> Boolean.FALSE);

    /** Latches the sweep flag on this thread. */
    public static void markSweepPacket() {
        SWEEP_PACKET.set(Boolean.TRUE);
    }

    /** Consume: was the sweep flag latched? Clears on read. */
    public static boolean claimSweepPacket() {
        // Reading resets the latch, so a flag set for one packet cannot carry into the next on
        // this thread.
        boolean was = Boolean.TRUE.equals(SWEEP_PACKET.get());
        SWEEP_PACKET.set(Boolean.FALSE);
        return was;
    }

    /** Drops both sweep marks for the player. */
    public static void forgetSweep(java.util.UUID playerId) {
        SWEEPING.remove(playerId);
        SWEPT.remove(playerId);
    }

    /** The extra index, latched on this thread until {@link #claimExtra} reads it. */
    private static final ThreadLocal<Integer> EXTRA_PACKET =
            ThreadLocal.withInitial(() -> NO_EXTRA);

    /**
     * Latches the index on this thread until claimExtra reads it. A later mark overwrites an
     * unclaimed one.
     */
    public static void markExtra(int extraIndex) {
        EXTRA_PACKET.set(extraIndex);
    }

    /** Consume: the latched extra index, or {@link #NO_EXTRA}. */
    public static int claimExtra() {
        int was = EXTRA_PACKET.get();
        EXTRA_PACKET.set(NO_EXTRA);
        return was;
    }

    /**
     * Sets bit 16 with no tag: combo 5 gives 65541, which isSweep accepts and decodeSweep turns
     * back into 5. Combos 0–65535 stay clear of the tag bits.
     */
    public static int encodeSweep(int combo) {
        return SWEEP_BASE + combo;
    }

    /** The combo, wrapped to 16 bits, with the sweep flag and the extra's tag. */
    public static int encodeExtra(int combo, int extraIndex) {
        // The index is clamped to 0–126 and then raised by one, so index 0 becomes tag 1 and
        // anything above 126 shares tag 127. A negative combo encodes as 0.
        int tag = Math.min(Math.max(extraIndex, 0), EXTRA_MASK - 1) + 1;
        // Example: combo 5 and index 2 give tag 3, and 65541 | 393216 = 458757.
        return SWEEP_BASE + (Math.max(combo, 0) & 0xFFFF) | (tag << EXTRA_SHIFT);
    }

    /** Sweep flag set, extra tag absent — the PRIMARY drag's drop. Mutually
     *  exclusive with {@link #isExtra} by construction. */
    public static boolean isSweep(int combo) {
        return combo >= SWEEP_BASE && decodeExtra(combo) < 0;
    }

    /** Carries an extra's tag. */
    public static boolean isExtra(int combo) {
        return decodeExtra(combo) >= 0;
    }

    /** The combo, sweep flag + extra tag stripped. */
    public static int decodeSweep(int wire) {
        if (wire < SWEEP_BASE) return wire;
        // Tagged values mask off the tag bits: (458757 - 65536) & 0xFFFF = 5.
        return isExtra(wire) ? (wire - SWEEP_BASE) & 0xFFFF : wire - SWEEP_BASE;
    }

    /** The extra's index, or {@link #NO_EXTRA} when untagged. */
    public static int decodeExtra(int wire) {
        // Below the base the sweep flag is clear, so no tag is read.
        if (wire < SWEEP_BASE) return NO_EXTRA;
        int tag = (wire >> EXTRA_SHIFT) & EXTRA_MASK;
        return tag == 0 ? NO_EXTRA : tag - 1;
    }

    /** The thread's distance allowance for the open swing. */
    private static final ThreadLocal<Double> ALLOWANCE = ThreadLocal.withInitial(() -> 0.0);

    private SwingDrag() {
    }

    /**
     * The drag rule for the attacker's swing at this combo, as resolved by
     * {@link SwingDash#dragFor}; {@link AttackDrag#NONE} without a player or
     * weapon.
     */
    public static AttackDrag dragFor(net.minecraft.class_1309 player, int comboCount) {
        if (player == null) {
            return AttackDrag.NONE;
        }
        net.minecraft.class_1799 weapon = net.jalvoto.combat_styles.affix
                .CombatEffectDealer.swingingWeapon(player, comboCount);
        if (weapon.method_7960()) {
            return AttackDrag.NONE;
        }
        return SwingDash.dragFor(player, weapon, comboCount);
    }

    /**
     * Opens the allowance for a swing: the shaped reach, plus the travel during
     * the drag window when the swing drags.
     */
    public static void begin(net.minecraft.class_1309 player, int comboCount) {
        AttackDrag drag = dragFor(player, comboCount);
        if (!drag.enabled()) {
            // No drag: only the shaped reach counts.
            ALLOWANCE.set(offsetReach(player, comboCount));
            return;
        }
        // Travel is added only when the swing's drag rule is enabled.
        ALLOWANCE.set(offsetReach(player, comboCount) + travelDuring(player, drag));
    }

    /**
     * How far the shaped attack reaches: the cursor range when it follows the
     * cursor, plus the boxes' reach, plus the offset's length. Zero when none
     * of them applies.
     */
    private static double offsetReach(net.minecraft.class_1309 player, int comboCount) {
        net.minecraft.class_1799 weapon = net.jalvoto.combat_styles.affix
                .CombatEffectDealer.swingingWeapon(player, comboCount);
        if (weapon.method_7960()) {
            return 0;
        }
        AttackOverride override = net.jalvoto.combat_styles.affix
                .CombatEffectDealer.shapedOverrideFor(player, comboCount);
        if (override == null) {
            return 0;
        }
        AttackBehaviour behaviour = override.behaviourOrDefault();
        HitboxOffset offset = behaviour.offsetOrNone();
        double cursorRange = behaviour.placementOrNone().followsCursor()
                ? behaviour.placementOrNone().clampedRange() : 0;
        double boxReach = behaviour.boxesOrNone().reach();
        // With no offset, no cursor range and no box reach, the result is zero, which leaves
        // active() false if travel adds nothing.
        if (offset.isEmpty() && cursorRange <= 0 && boxReach <= 0) {
            return 0;
        }
        // Length of the offset, e.g. forward 3, up 0, right 4 gives 5.
        double d = Math.sqrt(offset.forward() * offset.forward()
                + offset.up() * offset.up()
                + offset.right() * offset.right());
        return cursorRange + boxReach + d;
    }

    /** Horizontal speed times the drag's ticks, capped at {@link #MAX_TRAVEL}. */
    private static double travelDuring(net.minecraft.class_1309 player, AttackDrag drag) {
        net.minecraft.class_243 v = player.method_18798();
        // Vertical velocity is left out; only the two horizontal components count.
        double speed = Math.sqrt(v.field_1352 * v.field_1352 + v.field_1350 * v.field_1350);
        // E.g. speed 0.5 over 10 ticks gives 5, while speed 4 over 10 ticks would give 40 and is
        // capped at 32.
        return Math.min(speed * drag.ticks(), MAX_TRAVEL);
    }

    /** Swing resolved — close the allowance. */
    public static void end() {
        // After remove() the next read on this thread starts again from 0.0.
        ALLOWANCE.remove();
    }

    /** The current allowance (0 when no swing is open on this thread). */
    public static double allowance() {
        return ALLOWANCE.get();
    }

    /** True while an allowance is open on this thread. */
    public static boolean active() {
        // A zero allowance, with no reach and no travel, counts as not open.
        return ALLOWANCE.get() > 0;
    }

    /**
     * The distance to validate: the given distance less the square of the open
     * allowance, never below zero; unchanged when no allowance is open.
     */
    public static double validatedDistance(double claimedDistance) {
        double allowance = ALLOWANCE.get();
        if (allowance <= 0) {
            return claimedDistance;
        }
        // E.g. allowance 3 and a claim of 20 give 11, while a claim of 5 gives 0.
        return Math.max(0.0, claimedDistance - allowance * allowance);
    }
}
