/*
 * Records the player tick of the last attack click and hold, so callers can classify input as
 * HOLD, CLICK or IDLE within a two-tick grace window, and limits upswings to one per tick. All
 * state is static, with Integer.MIN_VALUE meaning never seen; tick() also returns that value when
 * there is no player.
 */
package net.jalvoto.combat_styles.client;

import net.minecraft.class_310;

/** Last seen attack input, measured in player ticks. */
public final class AttackInput {

    private static final int HOLD_GRACE_TICKS = 2;

    private static int clickedAt = Integer.MIN_VALUE;
    private static int heldAt = Integer.MIN_VALUE;
    private static int lastUpswingTick = Integer.MIN_VALUE;

    private AttackInput() {
    }

    public static void markClick() {
        clickedAt = tick();
    }

    public static void markHold() {
        heldAt = tick();
    }

    public static boolean holding() {
        int elapsed = tick() - heldAt;
        // E.g. held at tick 100: ticks 100 to 102 count as holding and 103 does not; a negative
        // elapsed also fails.
        return heldAt != Integer.MIN_VALUE && elapsed >= 0 && elapsed <= HOLD_GRACE_TICKS;
    }

    public static String label() {
        if (holding()) {
            return "HOLD";
        }
        int sinceClick = tick() - clickedAt;
        return clickedAt != Integer.MIN_VALUE && sinceClick >= 0 && sinceClick <= HOLD_GRACE_TICKS
            ? "CLICK" : "IDLE";
    }

    /**
     * Allows at most one upswing per player tick.
     */
    public static boolean claimUpswing() {
        int now = tick();
        // With no player, now is Integer.MIN_VALUE, which equals the initial value, so the claim
        // fails.
        if (now == lastUpswingTick) {
            return false;
        }
        lastUpswingTick = now;
        return true;
    }

    private static int tick() {
        class_310 minecraft = class_310.method_1551();
        return minecraft.field_1724 == null ? Integer.MIN_VALUE : minecraft.field_1724.field_6012;
    }
}
