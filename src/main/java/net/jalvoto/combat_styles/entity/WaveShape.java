/*
 * Gives each wave shape width, height and depth ratios, and maps names, ordinals and attack shapes
 * to a shape, falling back to HORIZONTAL on any bad input.
 */
package net.jalvoto.combat_styles.entity;

import net.jalvoto.combat_styles.api.AttackShape;

public enum WaveShape {
    /**
     * The shape's main axis gets 1.0; the sweeps keep a 0.6 depth, while FORWARD shrinks both
     * cross axes to 0.35.
     */
    HORIZONTAL(1.0F, 0.35F, 0.6F),

    VERTICAL(0.35F, 1.0F, 0.6F),

    FORWARD(0.35F, 0.35F, 1.0F);

    private final float widthRatio;

    private final float heightRatio;

    private final float depthRatio;

    WaveShape(float widthRatio, float heightRatio, float depthRatio) {
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
        this.depthRatio = depthRatio;
    }

    public float widthRatio() {
        return widthRatio;
    }

    public float heightRatio() {
        return heightRatio;
    }

    public float depthRatio() {
        return depthRatio;
    }

    /**
     * Matching ignores case, and a null or unmatched name gives HORIZONTAL.
     */
    public static WaveShape byName(String name) {
        if (name == null) return HORIZONTAL;
        for (WaveShape shape : values())
            if (shape.name().equalsIgnoreCase(name)) return shape;
        return HORIZONTAL;
    }

    /**
     * Out-of-range indices such as -1 or 3 give HORIZONTAL instead of throwing.
     */
    public static WaveShape ordinalOf(int index) {
        WaveShape[] values = WaveShape.values();
        return index >= 0 && index < values.length ? values[index] : HORIZONTAL;
    }

    public static WaveShape forShape(AttackShape shape) {
        if (shape == null) return HORIZONTAL;
        // The switch has no default, so it must name every AttackShape constant to compile.
        return switch (shape) {
            case THRUST -> FORWARD;
            case VERTICAL_SWEEP -> VERTICAL;
            case HORIZONTAL_SWEEP -> HORIZONTAL;
        };
    }
}
