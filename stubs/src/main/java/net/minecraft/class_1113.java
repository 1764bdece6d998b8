// Stand-in for Minecraft's SoundInstance (class_1113); not Mojang's code.
package net.minecraft;

public interface class_1113 {
    class_3414 getSound();

    float getVolume();

    float getPitch();
}
