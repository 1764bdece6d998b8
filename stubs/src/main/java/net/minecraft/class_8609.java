// Stand-in for Minecraft's ServerCommonNetworkHandler (class_8609); not Mojang's code.
package net.minecraft;

import java.util.function.Consumer;
import net.minecraft.server.MinecraftServer;

/** A server-side connection end: packets sent here go to {@link #packetSink}, which the host wires to the client. */
public abstract class class_8609 {
    protected final MinecraftServer server;
    public Consumer<class_2596<?>> packetSink = packet -> {};

    protected class_8609(MinecraftServer server) {
        this.server = server;
    }

    public void method_14364(class_2596<?> packet) {
        packetSink.accept(packet);
    }
}
