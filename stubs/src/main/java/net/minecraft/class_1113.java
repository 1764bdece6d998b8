// Stand-in for Minecraft's SoundInstance (class_1113); not Mojang's code. Only a type: nothing is played.
package net.minecraft;

public interface class_1113 {
}
