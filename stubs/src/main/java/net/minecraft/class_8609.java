// Stand-in for Minecraft's ServerCommonNetworkHandler (class_8609); not Mojang's code.
package net.minecraft;

/** A server-side connection end. No client reads vanilla packets here, so the base drops them. */
public abstract class class_8609 {
    public void method_14364(class_2596<?> packet) {
    }
}
