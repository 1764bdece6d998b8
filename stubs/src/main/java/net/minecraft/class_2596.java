// Stand-in for Minecraft's Packet (class_2596): a message between server and client; not Mojang's code.
package net.minecraft;

/**
 * Declares no methods, unlike Packet, which declares apply.
 */
public interface class_2596<T> {
}
