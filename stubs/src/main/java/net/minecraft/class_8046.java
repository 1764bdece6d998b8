// Stand-in for Minecraft's Ownable (class_8046); not Mojang's code.
package net.minecraft;

public interface class_8046 {
    class_1297 method_24921();
}
