// Stand-in for Minecraft's HoveredTooltipPositioner (class_8001); not Mojang's code.
package net.minecraft;

public class class_8001 implements class_8000 {
    public static final class_8000 field_41687 = new class_8001();

    private class_8001() {}

    /** Right of and above the cursor, pushed back inside the screen. */
    @Override
    public int[] position(int screenWidth, int screenHeight, int x, int y, int width, int height) {
        int left = x + 12;
        int top = y - 12;
        if (left + width > screenWidth) left = Math.max(x - 24 - width, 4);
        if (top + height + 3 > screenHeight) top = screenHeight - height - 3;
        return new int[] {left, Math.max(top, 4)};
    }
}
