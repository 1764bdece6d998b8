// Stand-in for Minecraft's ClampedEntityAttribute (class_1329); not Mojang's code.
package net.minecraft;

/** An attribute whose value is kept between a minimum and a maximum. */
public class class_1329 extends class_1320 {
    private final double minValue;
    private final double maxValue;

    public class_1329(String translationKey, double fallback, double min, double max) {
        super(translationKey, fallback);
        if (min > max) throw new IllegalArgumentException("Minimum value cannot be bigger than maximum value!");
        // One check with one message covers both bounds. Minecraft's ClampedEntityAttribute throws
        // separate messages for a default below the minimum and above the maximum.
        if (fallback < min || fallback > max) throw new IllegalArgumentException("Default value must be within the range");
        this.minValue = min;
        this.maxValue = max;
    }

    @Override
    public double method_6165(double value) {
        return Double.isNaN(value) ? minValue : Math.max(minValue, Math.min(maxValue, value));
    }
}
