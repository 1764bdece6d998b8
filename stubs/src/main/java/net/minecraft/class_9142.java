// Stand-in for Minecraft's PacketEncoder (class_9142); not Mojang's code.
package net.minecraft;

@FunctionalInterface
public interface class_9142<O, T> {
    void encode(O buf, T value);
}
