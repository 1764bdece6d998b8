// Stand-in for Minecraft's CustomPayloadS2CPacket (class_2658); not Mojang's code.
package net.minecraft;

public record class_2658(class_8710 comp_1646) implements class_2596<Object> {
}
