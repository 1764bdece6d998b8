// Stand-in for Minecraft's ItemConvertible (class_1935); not Mojang's code.
package net.minecraft;

public interface class_1935 {
    class_1792 method_8389();
}
