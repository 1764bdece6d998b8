// Stand-in for Minecraft's Angerable (class_5354); not Mojang's code.
package net.minecraft;

/** A mob that can be angry at someone for a while. */
public interface class_5354 {
    class_1309 method_6065();

    void method_5980(class_1309 target);

    class_1309 method_5968();
}
