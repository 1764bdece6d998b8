package net.jalvoto.combat_styles.client;

/**
 * A screen that scales its panel to fit and reports the factor, so overlays can lay out at
 * virtual (unscaled) size.
 */
public interface ScaledScreen {

    float FULL_SCALE = 1.0f;

    /** Fits the virtual panel to the available region. */
    void fitTo(int availableWidth, int availableHeight);

    /**
     * This is the current scale factor; 1.0 is full size.
     */
    float uiScale();

    /** Panel width the overlay should lay out at (un-scaled). */
    int virtualWidth();

    /** Panel height the overlay should lay out at (un-scaled). */
    int virtualHeight();

    /** Whether the panel is currently drawn below full size. */
    default boolean isScaledDown() {
        // Only a factor strictly below full size counts, so exactly 1.0 or anything above it is
        // not scaled down.
        return uiScale() < FULL_SCALE;
    }
}
