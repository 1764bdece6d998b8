// Stand-in for Fabric API's play-payload transport, as an in-process loopback; not Fabric's code.
package net.fabricmc.fabric.impl.networking;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_746;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;

/**
 * Carries payloads between the client and server halves living in one process: each payload is
 * encoded with its registered stream codec, logged, decoded and handed to the other side's receiver.
 * The host attaches the connection with {@link #connect} and drops it with {@link #disconnect}.
 */
public final class PayloadLoopback {
    private static final Logger LOGGER = LoggerFactory.getLogger("Networking");
    private static final Map<class_8710.class_9154<?>, ServerPlayNetworking.PlayPayloadHandler<?>> SERVER_RECEIVERS = new ConcurrentHashMap<>();
    private static final Map<class_8710.class_9154<?>, ClientPlayNetworking.PlayPayloadHandler<?>> CLIENT_RECEIVERS = new ConcurrentHashMap<>();

    private static volatile class_3222 serverPlayer;
    private static volatile class_310 client;

    private PayloadLoopback() {}

    /** Attaches the server-side player and the client (null when no client runs). */
    public static void connect(class_3222 player, class_310 gameClient) {
        serverPlayer = player;
        client = gameClient;
    }

    public static void disconnect() {
        serverPlayer = null;
        client = null;
    }

    public static <T extends class_8710> boolean registerServerReceiver(
            class_8710.class_9154<T> type, ServerPlayNetworking.PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.playC2S().get(type) == null) {
            throw new IllegalArgumentException("no C2S payload type registered for " + type.comp_2242());
        }
        return SERVER_RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static <T extends class_8710> boolean registerClientReceiver(
            class_8710.class_9154<T> type, ClientPlayNetworking.PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.playS2C().get(type) == null) {
            throw new IllegalArgumentException("no S2C payload type registered for " + type.comp_2242());
        }
        return CLIENT_RECEIVERS.putIfAbsent(type, handler) == null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void toServer(T payload) {
        class_3222 player = serverPlayer;
        class_8710.class_9154<T> type = (class_8710.class_9154<T>) payload.method_56479();
        T received = cross("C2S", PayloadTypeRegistry.playC2S(), type, payload, player);
        if (received == null) return;
        var handler = (ServerPlayNetworking.PlayPayloadHandler<T>) SERVER_RECEIVERS.get(type);
        if (handler == null) {
            LOGGER.warn("C2S payload {} has no server receiver", type.comp_2242());
            return;
        }
        // Fabric runs play payload handlers on the receiving side's main thread; here the handler
        // runs at once, on the thread that sent the payload.
        handler.receive(received, new ServerContext(player.method_5682(), player));
    }

    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void toClient(class_3222 player, T payload) {
        class_8710.class_9154<T> type = (class_8710.class_9154<T>) payload.method_56479();
        // A payload for any player but the attached one is encoded and logged but reaches no
        // client, where Fabric would deliver it over that player's connection.
        class_310 target = player == serverPlayer ? client : null;
        T received = cross(target == null ? "S2C (no client attached)" : "S2C", PayloadTypeRegistry.playS2C(), type, payload, player);
        if (received == null || target == null) return;
        var handler = (ClientPlayNetworking.PlayPayloadHandler<T>) CLIENT_RECEIVERS.get(type);
        if (handler == null) {
            LOGGER.warn("S2C payload {} has no client receiver", type.comp_2242());
            return;
        }
        handler.receive(received, new ClientContext(target, target.field_1724));
    }

    /** Encodes, logs and decodes one payload; null when it cannot be delivered. */
    private static <T extends class_8710> T cross(String direction, PayloadTypeRegistry<class_9129> registry,
                                                  class_8710.class_9154<T> type, T payload, class_3222 player) {
        class_9139<? super class_9129, T> codec = registry.get(type);
        if (codec == null) {
            throw new IllegalArgumentException("payload type " + type.comp_2242() + " is not registered for " + direction.substring(0, 3));
        }
        if (player == null) {
            LOGGER.info("{} {} dropped: no connection", direction, type.comp_2242());
            return null;
        }
        ByteBuf raw = Unpooled.buffer();
        try {
            class_9129 buf = new class_9129(raw, player.method_37908().method_30349());
            codec.encode(buf, payload);
            LOGGER.info("{} {} {} bytes", direction, type.comp_2242(), raw.readableBytes());
            T decoded = codec.decode(buf);
            // Vanilla fails a packet that leaves bytes after decoding; here the payload is only
            // logged and dropped, and no connection is closed.
            if (raw.isReadable()) {
                LOGGER.error("{} {}: {} bytes left unread after decoding, payload dropped",
                        direction, type.comp_2242(), raw.readableBytes());
                return null;
            }
            return decoded;
        } finally {
            raw.release();
        }
    }

    private record ServerContext(MinecraftServer server, class_3222 player)
            implements ServerPlayNetworking.Context {
    }

    private record ClientContext(class_310 client, class_746 player)
            implements ClientPlayNetworking.Context {
    }
}
