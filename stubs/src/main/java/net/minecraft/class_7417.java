// Stand-in for Minecraft's TextContent (class_7417); not Mojang's code.
package net.minecraft;

public interface class_7417 {
    /** The content as a plain string (translations resolved). */
    String asString();
}
