// Stand-in for Minecraft's ButtonWidget (class_4185); not Mojang's code. Abstract here: only the mod's subclass is drawn.
package net.minecraft;

import java.util.function.Supplier;

import org.lwjgl.glfw.GLFW;

public abstract class class_4185 extends class_339 {
    public static final class_7841 field_40754 = Supplier::get;

    protected final class_4241 onPress;

    /**
     * Drops narrationSupplier, which Minecraft keeps for narration.
     */
    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress, class_7841 narrationSupplier) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public void method_25306() { onPress.onPress(this); }

    @Override
    public void onClick(double mouseX, double mouseY) { method_25306(); }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Plays no click sound before pressing, unlike Minecraft.
        if (!field_22763 || !field_22764 || !method_25370()) return false;
        if (keyCode != GLFW.GLFW_KEY_ENTER && keyCode != GLFW.GLFW_KEY_SPACE && keyCode != GLFW.GLFW_KEY_KP_ENTER) return false;
        method_25306();
        return true;
    }

    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    @FunctionalInterface
    public interface class_7841 {
        class_5250 createNarrationMessage(Supplier<class_5250> textSupplier);
    }
}
