// Stand-in for Minecraft's WorldView (class_4538); not Mojang's code.
package net.minecraft;

public interface class_4538 extends class_1941 {
    boolean method_8608();

    class_5455 method_30349();
}
