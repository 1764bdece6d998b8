package net.jalvoto.combat_styles.entity;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_3222;

/** The player-facing commands over the live roster. */
public final class SummonCommands {

    private static final double FOCUS_RANGE = 48.0;
    private static final double RECALL_RADIUS = 2.0;
    private static final double FULL_TURN = Math.PI * 2.0;

    private SummonCommands() {}

    /**
     * Pulls every non-configurable summon to a ring around the player, clearing its
     * target and path.
     *
     * @return how many were recalled
     */
    public static int recall(class_3222 player) {
        int recalled = 0;
        List<class_1297> summons = SummonRoster.all(player);
        for (class_1297 summon : summons) {
            // Skipped summons still count in summons.size(), so the ring leaves gaps where they
            // would sit.
            if (summon instanceof ConfigurableSummon) continue;
            // Summons are spread evenly over the full roster: with 4 summons they land at 0, 90,
            // 180 and 270 degrees, RECALL_RADIUS from the player at the player's height.
            double angle = FULL_TURN * recalled / Math.max(1, summons.size());
            summon.method_5859(
                    player.method_23317() + Math.cos(angle) * RECALL_RADIUS,
                    player.method_23318(),
                    player.method_23321() + Math.sin(angle) * RECALL_RADIUS
            );
            if (summon instanceof class_1308 mob) {
                // The cast selects the overload that takes a living target, so the call clears the
                // target.
                mob.method_5980((class_1309) null);
                mob.method_5942().method_6340();
            }
            recalled++;
        }
        return recalled;
    }

    /**
     * Directs every summon that may hunt it at one living target within range.
     *
     * @return how many accepted the order
     */
    public static int focus(class_3222 player, class_1297 target) {
        // Compares squared distances: FOCUS_RANGE 48 allows up to 2304.
        if (!(target instanceof class_1309 living) || !living.method_5805() || living.method_5858(player) > FOCUS_RANGE * FOCUS_RANGE) {
            return 0;
        }
        int sent = 0;
        for (class_1297 summon : SummonRoster.all(player)) {
            if (!SummonAi.huntable(summon, living)) continue;
            if (summon instanceof ConfigurableSummon configurable) {
                configurable.retarget(living);
            } else if (summon instanceof class_1308 mob) {
                mob.method_5980(living);
            } else {
                // Summons that are neither configurable nor mobs cannot take the order and are not
                // counted.
                continue;
            }
            sent++;
        }
        return sent;
    }
}
