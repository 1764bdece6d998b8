// Stand-in for Minecraft's Element (class_364); not Mojang's code. Input defaults do nothing.
package net.minecraft;

public interface class_364 {
    default boolean method_25402(double mouseX, double mouseY, int button) { return false; }

    default boolean method_25406(double mouseX, double mouseY, int button) { return false; }

    default boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) { return false; }

    default boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) { return false; }

    default boolean method_25404(int keyCode, int scanCode, int modifiers) { return false; }

    default boolean method_25400(char chr, int modifiers) { return false; }

    default boolean method_25405(double mouseX, double mouseY) { return false; }

    void method_25365(boolean focused);

    boolean method_25370();
}
