package net.jalvoto.combat_styles.style;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.jalvoto.combat_styles.damage.DamageSpec;

/**
 * Which hitbox shape last landed on a target, kept until the damage path reads it.
 *
 * <p>A claim is seeded either by {@link #applyDeclared} for a shape chosen up front, or by
 * {@link #record} when a shape connects during the swing test. Claims are keyed by target and by
 * logical side, and go stale after a fixed number of ticks.</p>
 */
public final class HitboxClaims {
    /** Drop a claim older than this, so a whiffed swing cannot bless a later unrelated hit. */
    private static final int STALE_TICKS = 40;

    /**
     * The owner is the attacking player's UUID and stamp is the world tick of the claim. Claims
     * whose swing values are equal count as the same swing in record.
     */
    private record Claim(UUID owner, HitboxSet.Shape shape, int index, long stamp, long swing) {
    }

    /** Keyed by target because the damage path knows the entity, not the swing. */
    private record Key(UUID target, boolean client) {
    }

    /**
     * Concurrent because both logical sides may write here; the client flag in Key keeps their
     * claims on one target apart.
     */
    private static final Map<Key, Claim> CLAIMS = new ConcurrentHashMap<>();

    private static Key keyOf(class_1309 player, class_1297 target) {
        return new Key(target.method_5667(), player.method_37908().method_8608());
    }

    private HitboxClaims() {
    }

    /**
     * Seeds a claim for the shape at {@code index} without waiting for a swing-time geometric test.
     * Does nothing when any argument is missing or the index is out of range.
     */
    public static void applyDeclared(class_1309 player, class_1297 target, HitboxSet boxes, int index) {
        // Indices outside 0..size-1 are ignored, so a bad index seeds nothing rather than
        // throwing.
        if (player == null || target == null || boxes == null || index < 0 || index >= boxes.shapes().size()) {
            return;
        }
        long now = player.method_37908().method_8510();
        CLAIMS.put(keyOf(player, target), new Claim(player.method_5667(), boxes.shapes().get(index),
                index, now, SwingWindow.current(player, now)));
    }

    /**
     * Records the swing-time geometric claim. Within the same swing, a higher-priority claim already
     * in place locks out lower-priority arrivals, so the highest-priority shape wins regardless of
     * iteration order. Across swings the latest hit overwrites.
     */
    public static boolean record(class_1309 player, class_1297 target, HitboxSet.Shape shape, int index) {
        if (player == null || target == null || shape == null) {
            // Missing arguments report true, as if the claim were accepted, but nothing is stored.
            return true;
        }
        long now = player.method_37908().method_8510();
        long swing = SwingWindow.current(player, now);
        Claim existing = CLAIMS.get(keyOf(player, target));
        // Only a strictly higher priority from the same owner in the same swing blocks the new
        // shape. For example, with priority 2 stored, a priority 1 shape returns false, while
        // another priority 2 shape overwrites it.
        if (existing != null
                && existing.owner().equals(player.method_5667())
                && existing.swing() == swing
                && existing.shape().priority() > shape.priority()) {
            return false;
        }
        CLAIMS.put(keyOf(player, target), new Claim(player.method_5667(), shape, index, now, swing));
        return true;
    }

    /**
     * The claimed shape's {@link DamageSpec}, or {@code null} when nothing is claimed, the claim is
     * for a different owner, the claim is stale, or the claimed shape doesn't declare a spec.
     * Wrapper over {@link #shapeFor}.
     */
    public static DamageSpec specFor(class_1309 player, class_1297 target) {
        HitboxSet.Shape shape = shapeFor(player, target);
        return shape == null ? null : shape.damageSpec().orElse(null);
    }

    /**
     * The full claimed {@link HitboxSet.Shape} for this (player, target) pair, or {@code null} for
     * the same rejection cases listed on {@link #specFor}. A stale claim is removed.
     */
    public static HitboxSet.Shape shapeFor(class_1309 player, class_1297 target) {
        if (player == null || target == null) {
            return null;
        }
        Claim claim = CLAIMS.get(keyOf(player, target));
        // Another player's claim on this target is ignored here but left in place.
        if (claim == null || !claim.owner().equals(player.method_5667())) {
            return null;
        }
        // The comparison is strict, so a claim exactly 40 ticks old still counts and one 41 ticks
        // old is dropped. Stale claims are removed only when their owner reads them.
        if (player.method_37908().method_8510() - claim.stamp() > STALE_TICKS) {
            CLAIMS.remove(keyOf(player, target));
            return null;
        }
        return claim.shape();
    }

    /** Drops every claim on a target. */
    public static void forget(class_1297 target) {
        if (target != null) {
            // Matches on the target alone, so claims on both the client and the server side go.
            CLAIMS.keySet().removeIf(key -> key.target().equals(target.method_5667()));
        }
    }

    public static void clear() {
        CLAIMS.clear();
    }
}
