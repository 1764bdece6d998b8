// Stand-in for Minecraft's Window (class_1041); not Mojang's code. A size and a GUI scale, no window.
package net.minecraft;

public class class_1041 {
    private final int width;
    private final int height;
    private final double scaleFactor;

    public class_1041(int width, int height, double scaleFactor) {
        this.width = width;
        this.height = height;
        this.scaleFactor = scaleFactor;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public int method_4486() { return (int) Math.ceil(width / scaleFactor); }

    public int method_4502() { return (int) Math.ceil(height / scaleFactor); }

    public double method_4495() { return scaleFactor; }
}
