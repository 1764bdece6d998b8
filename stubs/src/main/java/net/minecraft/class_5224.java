// Stand-in for Minecraft's CharacterVisitor (class_5224); not Mojang's code.
package net.minecraft;

@FunctionalInterface
public interface class_5224 {
    /** Returns false to stop visiting. */
    boolean accept(int index, class_2583 style, int codePoint);
}
