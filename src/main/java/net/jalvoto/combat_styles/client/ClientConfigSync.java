package net.jalvoto.combat_styles.client;

import net.minecraft.class_310;
import net.jalvoto.combat_styles.ServerDataReset;
import net.jalvoto.combat_styles.config.ConfigSnapshot;

/**
 * Applies the server's gameplay config while connected to a multiplayer
 * server, and restores the local values once the connection ends.
 *
 * <p>Single-player is exempt: {@link #accept} drops the payload outright
 * when an integrated server is running.</p>
 */
public final class ClientConfigSync {
    private ClientConfigSync() {
    }

    private static volatile String received;

    /**
     * Applies one server payload and remembers it when it was accepted.
     */
    public static void accept(String json) {
        // In single-player, received stays null, so restoreLocal does nothing there.
        if (class_310.method_1551().method_1542()) return;
        if (ConfigSnapshot.acceptRemote(json)) {
            // Only accepted payloads are remembered, so revert never re-applies one that was
            // rejected.
            received = json;
        }
    }

    /**
     * Re-applies the last payload of the connected server over any local
     * edits.
     */
    public static void revert() {
        String last = received;
        if (last != null) ConfigSnapshot.acceptRemote(last);
    }

    /**
     * Disconnect: restore the player's own values, then drop the stores
     * the server's data filled.
     */
    public static void restoreLocal() {
        // Nothing to undo unless a server payload was accepted. Clearing received first makes a
        // second call a no-op.
        if (received == null) return;
        received = null;
        ConfigSnapshot.restoreLocal();
        ServerDataReset.clear();
    }
}
