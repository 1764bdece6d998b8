// Stand-in for Minecraft's AbstractServerCommandSource (class_8839); not Mojang's code.
package net.minecraft;

public interface class_8839<T extends class_8839<T>> extends class_2172 {
    @Override
    boolean method_9259(int level);
}
