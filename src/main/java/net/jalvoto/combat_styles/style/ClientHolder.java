/*
 * Gives the local player and an id for them. The id reported by SwingHolder for a swing in
 * progress comes first, then the tooltip viewer's own id; the result is null when neither exists.
 */
package net.jalvoto.combat_styles.style;

import java.util.UUID;

import net.minecraft.class_1657;
import net.jalvoto.combat_styles.item.TooltipContextAccess;

public final class ClientHolder {

    private ClientHolder() {
    }

    public static class_1657 localPlayer() {
        return TooltipContextAccess.viewer();
    }

    public static UUID localId() {
        UUID swing = SwingHolder.currentId();
        if (swing != null) {
            return swing;
        }
        class_1657 player = TooltipContextAccess.viewer();
        return player == null ? null : player.method_5667();
    }
}
