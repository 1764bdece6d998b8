// Stand-in for Minecraft's WorldAccess (class_1936); not Mojang's code.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public interface class_1936 extends class_4538, class_1924, class_1945 {
    /** Plays a sound for players near {@code pos} other than {@code except}; the stand-in has no audio. */
    void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch);

    class_5819 method_8409();

    MinecraftServer method_8503();
}
