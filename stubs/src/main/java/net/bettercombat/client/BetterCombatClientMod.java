// Stand-in for Better Combat's BetterCombatClientMod; not that mod's code.
package net.bettercombat.client;

import net.bettercombat.logic.WeaponRegistry;
import net.bettercombat.network.Packets;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/** Client start of Better Combat: its settings and the registry sync receiver. */
public final class BetterCombatClientMod {
    public static ClientConfig config = new ClientConfig();

    private BetterCombatClientMod() {}

    public static final class ClientConfig {
        public boolean isDebugOBBEnabled = false;
    }

    /** The host calls this with the client entrypoints. */
    public static void init() {
        ClientPlayNetworking.registerGlobalReceiver(Packets.WeaponRegistrySync.ID,
                (payload, context) -> WeaponRegistry.decodeRegistry(payload));
    }
}
