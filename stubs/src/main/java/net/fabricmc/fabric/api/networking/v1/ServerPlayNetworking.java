// Stand-in for Fabric API's ServerPlayNetworking; not Fabric's code.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.PayloadLoopback;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {}

    /** Registers the server's handler for a client-to-server payload; false if one is already set. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return PayloadLoopback.registerServerReceiver(type, handler);
    }

    public static void send(class_3222 player, class_8710 payload) {
        PayloadLoopback.toClient(player, payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /**
     * Fabric's Context also offers a response sender; this stub's gives only the server and the
     * player.
     */
    public interface Context {
        MinecraftServer server();

        class_3222 player();
    }
}
