// Stand-in for Minecraft's EntityDimensions (class_4048); not Mojang's code.
package net.minecraft;

/** Width, height and eye height of an entity. */
public record class_4048(float width, float height, float eyeHeight) {
    private static final float DEFAULT_EYE_RATIO = 0.85F;

    public static class_4048 method_18384(float width, float height) {
        return new class_4048(width, height, height * DEFAULT_EYE_RATIO);
    }

    public class_4048 withEyeHeight(float eyeHeight) {
        return new class_4048(width, height, eyeHeight);
    }

    /**
     * Scales every instance, while Minecraft returns fixed dimensions unchanged; this record has
     * no fixed flag.
     */
    public class_4048 scaled(float ratio) {
        return ratio == 1.0F ? this : new class_4048(width * ratio, height * ratio, eyeHeight * ratio);
    }

    /** The box of these dimensions standing at {@code pos}, centred on x and z. */
    public class_238 getBoxAt(class_243 pos) {
        double half = width / 2.0;
        return new class_238(pos.field_1352 - half, pos.field_1351, pos.field_1350 - half,
                pos.field_1352 + half, pos.field_1351 + height, pos.field_1350 + half);
    }
}
