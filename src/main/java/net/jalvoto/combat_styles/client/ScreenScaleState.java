package net.jalvoto.combat_styles.client;

/**
 * The screen scale in force for the screen currently drawing.
 *
 * <p>Defaults to {@code 1.0} when no scale has been set.
 */
public final class ScreenScaleState {
    /**
     * One global value, not a stack; begin and end must pair around a single screen's drawing.
     */
    private static float activeScale = 1.0f;

    private ScreenScaleState() { }

    /** The active scale factor, or {@code 1.0} when none is set. */
    public static float activeScale() {
        return activeScale;
    }

    /** Whether the active scale is shrunken below {@code 1.0}. */
    public static boolean isActive() {
        // Scales above 1.0 do not count as active.
        return activeScale < 1.0f;
    }

    /** Record the active scale for the screen about to draw. */
    public static void begin(float scale) {
        activeScale = scale;
    }

    /** Reset the active scale once the screen has drawn. */
    public static void end() {
        // Restores 1.0, not any earlier value, so nested begin calls do not restore the outer
        // scale.
        activeScale = 1.0f;
    }
}
