// Stand-in for Better Combat's BetterCombatMod; not that mod's code.
package net.bettercombat;

import net.bettercombat.network.ServerNetwork;

/** Common start of Better Combat: its settings and server network. */
public final class BetterCombatMod {
    public static final String ID = "bettercombat";
    public static ServerConfig config = new ServerConfig();

    private BetterCombatMod() {}

    public static final class ServerConfig {
        /** Ticks between swings that keep a combo going, as a multiple of the swing's length. */
        public float combo_reset_rate = 3F;
    }

    /** The host calls this with the main entrypoints. */
    public static void init() {
        ServerNetwork.init();
    }
}
