package net.jalvoto.combat_styles.affix;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1309;

/**
 * Per-target bonus damage and deferred hits for the swing currently in flight
 * on this thread.
 *
 * <p>Dealers record the extra damage they sent to each target, which can be
 * read back with {@link #extrasOn}. Bonus hits that must land after the
 * primary hit are {@link #defer deferred} and collected with
 * {@link #takeDeferred}.</p>
 */
public final class SwingTotals {

    /** A physical hit queued to land after the primary hit. */
    public record DeferredHit(class_1309 target, float physical, boolean converted) {}

    /** One in-flight swing: its player, its per-target tallies, and its queued hits. */
    private static final class Tally {

        private final class_1309 player;
        /**
         * Insertion order keeps targets in the order they were first hit.
         */
        private final Map<class_1309, Float> extras = new LinkedHashMap<>();
        private final List<DeferredHit> deferred = new ArrayList<>();

        private Tally(class_1309 player) {
            this.player = player;
        }
    }

    /**
     * Tallies are per thread, so only code running on the swing's own thread sees them. A thread
     * holds one tally at a time.
     */
    private static final ThreadLocal<Tally> CURRENT = new ThreadLocal<>();

    private SwingTotals() {
    }

    /** Open a fresh tally for a new swing; on the client, or without a player, clear it instead. */
    public static void begin(class_1309 player) {
        // The client never tallies. Removing here also drops a tally left open by an earlier swing
        // that never called end.
        if (player == null || player.method_37908().method_8608()) {
            CURRENT.remove();
            return;
        }
        // Replaces any open tally, discarding its extras and any hits still deferred.
        CURRENT.set(new Tally(player));
    }

    /** Close the current tally so it does not leak into later work on this thread. */
    public static void end() {
        CURRENT.remove();
    }

    /**
     * Record {@code amount} of damage added by {@code attacker} onto
     * {@code target}. No-op when no swing is in flight, the attacker is not the
     * swing's player, or the amount is non-positive.
     */
    public static void add(class_1297 attacker, class_1309 target, float amount) {
        Tally tally = CURRENT.get();
        // The attacker is compared by reference, so only damage sent by the swing's own player is
        // counted. Zero or negative amounts are ignored, so totals only grow.
        if (tally == null || attacker != tally.player || target == null || amount <= 0.0F) {
            return;
        }
        // Repeated adds on one target sum: 2.0 then 3.5 gives 5.5.
        tally.extras.merge(target, amount, Float::sum);
    }

    /**
     * Queue a physical hit to land after the primary hit. Returns true when
     * taken (an in-flight swing by {@code player}); false means the caller
     * should deal it immediately.
     */
    public static boolean defer(class_1309 player, class_1309 target, float physical, boolean converted) {
        Tally tally = CURRENT.get();
        // A false return tells the caller to deal the hit now. This happens when no swing is open
        // or the swing belongs to someone else.
        if (tally == null || tally.player != player || target == null) {
            return false;
        }
        tally.deferred.add(new DeferredHit(target, physical, converted));
        return true;
    }

    /** Bonus damage the current swing has recorded against {@code target}. */
    public static float extrasOn(class_1309 target) {
        Tally tally = CURRENT.get();
        // Returns 0 both when no swing is in flight and when the target took no extras.
        return tally == null ? 0.0F : tally.extras.getOrDefault(target, 0.0F);
    }

    /** Take (and clear) the deferred hits queued so far. */
    public static List<DeferredHit> takeDeferred() {
        Tally tally = CURRENT.get();
        if (tally == null || tally.deferred.isEmpty()) {
            return List.of();
        }
        // Copied before clearing so the returned list does not change. Hits deferred after this
        // call wait for the next take.
        List<DeferredHit> taken = List.copyOf(tally.deferred);
        tally.deferred.clear();
        return taken;
    }
}
