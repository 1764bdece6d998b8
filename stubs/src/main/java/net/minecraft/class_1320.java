// Stand-in for Minecraft's EntityAttribute (class_1320); not Mojang's code.
package net.minecraft;

/** A named numeric property of living entities with a default value. */
public class class_1320 {
    private final String translationKey;
    private final double fallback;

    protected class_1320(String translationKey, double fallback) {
        this.translationKey = translationKey;
        this.fallback = fallback;
    }

    public double getDefaultValue() {
        return fallback;
    }

    /** Syncing attributes to clients is not modelled. */
    public class_1320 method_26829(boolean tracked) {
        // The flag is thrown away, so nothing can read it back; Minecraft stores it on the
        // attribute.
        return this;
    }

    public double method_6165(double value) {
        return value;
    }

    public String method_26830() {
        return translationKey;
    }
}
