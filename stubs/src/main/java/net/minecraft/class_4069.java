// Stand-in for Minecraft's ParentElement (class_4069); not Mojang's code.
package net.minecraft;

import java.util.List;

/** Routes input to its children and to the focused child. */
public interface class_4069 extends class_364 {
    List<? extends class_364> method_25396();

    class_364 method_25399();

    void method_25395(class_364 focused);

    boolean isDragging();

    void setDragging(boolean dragging);

    @Override
    default boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 child : List.copyOf(method_25396())) {
            if (child.method_25402(mouseX, mouseY, button)) {
                method_25395(child);
                if (button == 0) setDragging(true);
                return true;
            }
        }
        return false;
    }

    @Override
    default boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 0 && isDragging()) {
            setDragging(false);
            class_364 focused = method_25399();
            if (focused != null) return focused.method_25406(mouseX, mouseY, button);
        }
        // When no drag ends here, this stub answers false, while Minecraft's ParentElement passes
        // the release to the child under the mouse and returns whether that child handled it.
        return false;
    }

    @Override
    default boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        class_364 focused = method_25399();
        return focused != null && isDragging() && button == 0
                && focused.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    default boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        for (class_364 child : method_25396()) {
            if (child.method_25405(mouseX, mouseY)) return child.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        }
        return false;
    }

    @Override
    default boolean method_25404(int keyCode, int scanCode, int modifiers) {
        class_364 focused = method_25399();
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    default boolean method_25400(char chr, int modifiers) {
        class_364 focused = method_25399();
        return focused != null && focused.method_25400(chr, modifiers);
    }
}
