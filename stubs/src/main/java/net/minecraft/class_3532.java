// Stand-in for Minecraft's MathHelper (class_3532); not Mojang's code.
package net.minecraft;

public final class class_3532 {
    private class_3532() {}

    /**
     * Exact Math.sin, and Math.cos below. Minecraft reads a lookup table instead, so values can
     * differ slightly.
     */
    public static float method_15374(float radians) {
        return (float) Math.sin(radians);
    }

    public static float method_15362(float radians) {
        return (float) Math.cos(radians);
    }

    public static int method_15375(float value) {
        return (int) Math.floor(value);
    }

    public static int method_15357(double value) {
        return (int) Math.floor(value);
    }

    public static int method_15386(float value) {
        return (int) Math.ceil(value);
    }

    public static int method_15340(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float method_15363(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double method_15350(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double method_15349(double y, double x) {
        return Math.atan2(y, x);
    }

    /** wrapDegrees: into [-180, 180). */
    public static float method_15393(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) wrapped -= 360.0F;
        if (wrapped < -180.0F) wrapped += 360.0F;
        return wrapped;
    }

    public static double method_16436(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    /** lerpAngleDegrees: takes the shorter way round. */
    public static float method_17821(float delta, float start, float end) {
        return start + delta * method_15393(end - start);
    }

    /** hsvToRgb(hue, saturation, value), each 0..1, as 0xRRGGBB. */
    public static int method_15369(float hue, float saturation, float value) {
        int sector = (int) (hue * 6.0F) % 6;
        float f = hue * 6.0F - (float) Math.floor(hue * 6.0F);
        float p = value * (1.0F - saturation);
        float q = value * (1.0F - f * saturation);
        float t = value * (1.0F - (1.0F - f) * saturation);
        float r, g, b;
        switch (sector) {
            case 0 -> { r = value; g = t; b = p; }
            case 1 -> { r = q; g = value; b = p; }
            case 2 -> { r = p; g = value; b = t; }
            case 3 -> { r = p; g = q; b = value; }
            case 4 -> { r = t; g = p; b = value; }
            // Any other sector takes this case, including the negative ones a negative hue can
            // give (-0.3 gives sector -1). Minecraft throws for sectors outside 0 to 5.
            default -> { r = value; g = p; b = q; }
        }
        return method_15340((int) (r * 255.0F), 0, 255) << 16 | method_15340((int) (g * 255.0F), 0, 255) << 8 | method_15340((int) (b * 255.0F), 0, 255);
    }
}
