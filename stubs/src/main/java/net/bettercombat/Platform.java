// Stand-in for Better Combat's Platform; not that mod's code.
package net.bettercombat;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_8710;

/** Loader-specific calls of Better Combat. */
public final class Platform {
    private Platform() {}

    /** Sends a payload from the client to the server. */
    public static void networkC2S_Send(class_8710 payload) {
        ClientPlayNetworking.send(payload);
    }
}
