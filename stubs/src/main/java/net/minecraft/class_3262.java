// Stand-in for Minecraft's ResourcePack (class_3262); not Mojang's code.
package net.minecraft;

public interface class_3262 {
    /** The pack's id, as resources name it. */
    String method_14409();
}
