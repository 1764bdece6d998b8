package net.jalvoto.combat_styles.style;

/**
 * A per-thread marker for the custom attack currently being swung.
 *
 * <p>While no scope is pushed, {@link #active()} is {@code null} and {@link #anchor()} is
 * {@link SlashAnchor#WEAPON}, which is what a vanilla swing sees.
 */
public final class ExtraAttackScope {
    /**
     * One active scope: the behaviour being swung and the point the hitbox is anchored to.
     */
    public record Frame(AttackBehaviour behaviour, SlashAnchor anchor) {
        public Frame {
            // A null anchor falls back to WEAPON, so anchor() never returns null.
            anchor = anchor == null ? SlashAnchor.WEAPON : anchor;
        }
    }

    private static final ThreadLocal<Frame> ACTIVE = new ThreadLocal<>();

    private ExtraAttackScope() {
    }

    public static void push(AttackBehaviour behaviour) {
        push(behaviour, SlashAnchor.WEAPON);
    }

    /**
     * Replaces any frame already set on this thread rather than stacking, so a nested push
     * overwrites the outer one.
     */
    public static void push(AttackBehaviour behaviour, SlashAnchor anchor) {
        ACTIVE.set(new Frame(behaviour, anchor));
    }

    /**
     * Clears the frame entirely instead of restoring an earlier one, so after any pop the thread
     * reads as a vanilla swing.
     */
    public static void pop() {
        ACTIVE.remove();
    }

    /**
     * The behaviour of the custom swing currently in progress, or {@code null} for a vanilla swing.
     */
    public static AttackBehaviour active() {
        Frame frame = ACTIVE.get();
        return frame == null ? null : frame.behaviour();
    }

    /**
     * The anchor for the active swing, or {@link SlashAnchor#WEAPON} for a vanilla swing.
     */
    public static SlashAnchor anchor() {
        Frame frame = ACTIVE.get();
        return frame == null ? SlashAnchor.WEAPON : frame.anchor();
    }
}
