// Stand-in for Minecraft's CrossbowUser (class_3745); not Mojang's code.
package net.minecraft;

/** A mob that can shoot a crossbow. */
public interface class_3745 extends class_8152 {
}
