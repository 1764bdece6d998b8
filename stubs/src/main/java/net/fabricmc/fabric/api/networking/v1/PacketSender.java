// Stand-in for Fabric API's PacketSender; not Fabric's code.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_8710;

@FunctionalInterface
public interface PacketSender {
    /**
     * Fabric API's PacketSender also has packet, callback and disconnect methods; only payload
     * sending remains here.
     */
    void sendPacket(class_8710 payload);
}
