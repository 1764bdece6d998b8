// Stand-in for Minecraft's TooltipComponent (class_5684); not Mojang's code.
package net.minecraft;

import java.util.function.Function;

import org.joml.Matrix4f;

public interface class_5684 {
    /** Turns tooltip data into a component, or null; the host sets it to Fabric's TooltipComponentCallback. */
    Holder DATA_FACTORY = new Holder();

    static class_5684 method_32662(class_5481 text) {
        return new OfText(text);
    }

    /** The component for tooltip data, or null when nothing handles it. */
    static class_5684 method_32663(class_5632 data) {
        // Gives null when no factory is set, whereas Minecraft's own TooltipComponent.of throws
        // IllegalArgumentException for data it does not know.
        return DATA_FACTORY.factory == null ? null : DATA_FACTORY.factory.apply(data);
    }

    int method_32661();

    int method_32664(class_327 textRenderer);

    default void method_32665(class_327 textRenderer, int x, int y, Matrix4f matrix, class_4597.class_4598 vertexConsumers) {
    }

    default void method_32666(class_327 textRenderer, int x, int y, class_332 context) {
    }

    final class Holder {
        public Function<class_5632, class_5684> factory;
    }

    /** The plain one-line component (OrderedTextTooltipComponent). */
    record OfText(class_5481 text) implements class_5684 {
        @Override
        public int method_32661() { return 10; }

        @Override
        public int method_32664(class_327 textRenderer) { return textRenderer.method_30880(text); }

        @Override
        public void method_32665(class_327 textRenderer, int x, int y, Matrix4f matrix, class_4597.class_4598 vertexConsumers) {
            textRenderer.method_22942(text, x, y, -1, true, matrix, vertexConsumers, class_327.class_6415.field_33993, 0, 0xF000F0);
        }
    }
}
