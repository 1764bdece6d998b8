// Stand-in for Minecraft's Monster (class_1569); not Mojang's code.
package net.minecraft;

/** Marks hostile mobs. */
public interface class_1569 {
}
