// Stand-in for Minecraft's Angriness (class_7253); not Mojang's code.
package net.minecraft;

/** How angry a warden is, by the anger it holds toward its prime suspect. */
public enum class_7253 {
    CALM(0),
    AGITATED(40),
    field_38122(80);

    private final int threshold;

    class_7253(int threshold) {
        this.threshold = threshold;
    }

    public int method_42170() {
        return threshold;
    }

    public boolean method_43691() {
        return this == field_38122;
    }

    public static class_7253 getForAnger(int anger) {
        class_7253 result = CALM;
        for (class_7253 level : values()) {
            if (anger >= level.threshold) result = level;
        }
        return result;
    }
}
