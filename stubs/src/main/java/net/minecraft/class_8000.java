// Stand-in for Minecraft's TooltipPositioner (class_8000); not Mojang's code.
package net.minecraft;

/**
 * Here the position comes back as an int array {x, y}, where Minecraft's interface returns a
 * Vector2ic.
 */
public interface class_8000 {
    /** Top-left corner {x, y} of a tooltip of the given size for a cursor at (x, y). */
    int[] position(int screenWidth, int screenHeight, int x, int y, int width, int height);
}
