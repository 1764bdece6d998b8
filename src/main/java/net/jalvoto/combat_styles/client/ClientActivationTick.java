package net.jalvoto.combat_styles.client;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_742;
import net.jalvoto.combat_styles.equipment.EquipmentUse;

/**
 * Watches the local player's use state each client tick, reporting
 * releases with the stack that was in use and how long it was held, and
 * drives the use animation of every player in the level.
 */
public final class ClientActivationTick {
    private ClientActivationTick() {
    }

    private static boolean wasUsing;
    private static class_1799 wasUsingStack = class_1799.field_8037;
    private static int heldTicks;
    private static boolean bound;

    public static void tick() {
        // The handlers are installed once, on the first tick, and kept for the rest of the
        // session.
        if (!bound) {
            bound = true;
            EquipmentUse.setPressHandler(UseAnimationBinding::pressed);
            EquipmentUse.setChannelHandler(UseAnimationBinding::channelStarted);
        }

        class_310 minecraft = class_310.method_1551();
        class_742 player = minecraft == null ? null : minecraft.field_1724;
        // With no player, all tracking resets, so a use that was in progress is never reported as
        // a release once a player exists again.
        if (player == null) {
            wasUsing = false;
            wasUsingStack = class_1799.field_8037;
            heldTicks = 0;
            return;
        }

        boolean using = player.method_6115();
        // The previous tick's state is captured before it is overwritten. On the release tick the
        // stack and hold count describe the use that just ended.
        boolean released = wasUsing && !using;
        class_1799 releasedStack = wasUsingStack;
        int releasedAfter = heldTicks;
        wasUsing = using;
        // Remember the stack while it is in use, so the release on a
        // later tick still knows which stack was let go.
        wasUsingStack = using ? player.method_6030() : class_1799.field_8037;
        heldTicks = using ? heldTicks + 1 : 0;

        // The local player gets either the release or the regular tick on a given tick, never
        // both.
        if (released) {
            UseAnimationBinding.release(player, releasedStack, releasedAfter);
        } else {
            UseAnimationBinding.tick(player);
        }

        if (minecraft.field_1687 == null) return;
        // Drive the same animation for every other player in the level.
        List<class_742> others = minecraft.field_1687.method_18456();
        for (class_742 other : others) {
            // The local player is skipped by uuid because it was already ticked above.
            if (!other.method_5667().equals(player.method_5667())) UseAnimationBinding.tick(other);
        }
    }
}
