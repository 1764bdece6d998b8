package net.jalvoto.combat_styles.style;

import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_9331;
import net.jalvoto.combat_styles.component.ModComponents;

/**
 * Copies a player's learned moveset, stored per holder in a weapon's MOVESETS component, into the
 * weapon's SEQUENCE component.
 *
 * <p> A non-empty learned entry for the holder is written when it differs from the shown sequence;
 * without one, a non-empty shown sequence is removed.
 */
public final class MovesetProjection {

    /// Main hand and off hand.
    private static final class_1304[] HANDS = {class_1304.field_6173, class_1304.field_6171};

    private MovesetProjection() {}

    /**
     * Projects the player's learned movesets onto the items in both hands.
     */
    public static void project(class_3222 player) {
        // A null player is a no-op.
        if (player == null) {
            return;
        }
        UUID holder = player.method_5667();
        for (class_1304 hand : HANDS) {
            // Each hand is projected on its own, so both held items can show the holder's
            // sequence.
            project(player.method_6118(hand), holder);
        }
    }

    /// Projects one stack: stamps the holder's learned sequence, or clears the shown one when
    /// nothing is learned.
    public static void project(class_1799 stack, UUID holder) {
        if (stack == null || stack.method_7960() || holder == null) {
            return;
        }
        Map<UUID, StyleSequence> movesets = stack.method_57824(ModComponents.MOVESETS.get());
        // Only this holder's entry counts; movesets learned by other players on the same item are
        // ignored.
        StyleSequence owned = movesets == null ? null : movesets.get(holder);
        StyleSequence shown = stack.method_57824(ModComponents.SEQUENCE.get());
        if (owned != null && !owned.isEmpty()) {
            // The write is skipped when the shown sequence already equals the learned one.
            if (!owned.equals(shown)) {
                stack.method_57379(ModComponents.SEQUENCE.get(), owned);
            }
            return;
        }
        // An empty learned entry is handled like none. A shown sequence that is null or already
        // empty is left alone.
        if (shown != null && !shown.isEmpty()) {
            stack.method_57381(ModComponents.SEQUENCE.get());
        }
    }
}
