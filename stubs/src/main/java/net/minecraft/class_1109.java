// Stand-in for Minecraft's PositionedSoundInstance (class_1109); not Mojang's code.
package net.minecraft;

public class class_1109 implements class_1113 {
    private final class_3414 sound;
    private final float volume;
    private final float pitch;

    public class_1109(class_3414 sound, float volume, float pitch) {
        this.sound = sound;
        this.volume = volume;
        this.pitch = pitch;
    }

    /** A non-positional UI sound (volume 0.25) with the given pitch. */
    public static class_1109 method_4758(class_3414 sound, float pitch) {
        return new class_1109(sound, 0.25F, pitch);
    }

    @Override
    public class_3414 getSound() { return sound; }

    @Override
    public float getVolume() { return volume; }

    @Override
    public float getPitch() { return pitch; }
}
