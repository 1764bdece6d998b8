// Stand-in for Minecraft's AbstractClientPlayerEntity (class_742); not Mojang's code.
package net.minecraft;

import com.mojang.authlib.GameProfile;

/** Better Combat's stand-in mixin adds updateAnimationsOnTick() here, as that mod does. */
public abstract class class_742 extends class_1657 {
    protected class_742(class_638 world, GameProfile profile) {
        // The game passes the world's spawn position and spawn angle here.
        super(world, class_2338.field_10980, 0.0F, profile);
    }
}
