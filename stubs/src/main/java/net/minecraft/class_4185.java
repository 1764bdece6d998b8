// Stand-in for Minecraft's ButtonWidget (class_4185); not Mojang's code.
package net.minecraft;

import java.util.function.Supplier;

import org.lwjgl.glfw.GLFW;

public class class_4185 extends class_339 {
    public static final class_7841 field_40754 = Supplier::get;

    protected final class_4241 onPress;
    protected final class_7841 narrationSupplier;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress, class_7841 narrationSupplier) {
        super(x, y, width, height, message);
        this.onPress = onPress;
        this.narrationSupplier = narrationSupplier;
    }

    public void method_25306() { onPress.onPress(this); }

    @Override
    public void onClick(double mouseX, double mouseY) { method_25306(); }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!field_22763 || !field_22764 || !method_25370()) return false;
        if (keyCode != GLFW.GLFW_KEY_ENTER && keyCode != GLFW.GLFW_KEY_SPACE && keyCode != GLFW.GLFW_KEY_KP_ENTER) return false;
        method_25306();
        return true;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426();
        int y = method_46427();
        context.method_25294(x, y, x + method_25368(), y + method_25364(), field_22763 ? 0xFF6F6F6F : 0xFF2F2F2F);
        context.method_27534(class_310.method_1551().field_1772, method_25369(), x + method_25368() / 2,
                y + (method_25364() - 8) / 2, field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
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
