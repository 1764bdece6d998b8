// Stand-in for Fabric API's ClientPlayNetworking; not Fabric's code.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.impl.networking.PayloadLoopback;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {}

    /** Registers the client's handler for a server-to-client payload; false if one is already set. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return PayloadLoopback.registerClientReceiver(type, handler);
    }

    public static void send(class_8710 payload) {
        // Fabric API sends over the open server connection and throws without one; this stub hands
        // the payload to PayloadLoopback.
        PayloadLoopback.toServer(payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();

        class_746 player();
    }
}
