// Stand-in for Minecraft's Mouse (class_312); not Mojang's code.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

/** Cursor positions are window pixels, mapped to GUI coordinates through the window's scaled size. */
public class class_312 {
    private final class_310 client;
    private double x;
    private double y;
    private int activeButton = -1;

    public class_312(class_310 client) { this.client = client; }

    public double getX() { return x; }

    public double getY() { return y; }

    /** A button event: action 1 press, 0 release. */
    public void method_1601(long window, int button, int action, int mods) {
        class_1041 w = client.method_22683();
        double scaledX = x * w.method_4486() / w.getWidth();
        double scaledY = y * w.method_4502() / w.getHeight();
        boolean press = action == GLFW.GLFW_PRESS;
        class_437 screen = client.field_1755;
        if (screen != null) {
            if (press) {
                activeButton = button;
                screen.method_25402(scaledX, scaledY, button);
            } else {
                activeButton = -1;
                screen.method_25406(scaledX, scaledY, button);
            }
            return;
        }
        class_3675.class_306 key = class_3675.mouseButton(button);
        class_304.setKeyPressed(key, press);
        if (press) class_304.onKeyPressed(key);
    }

    public void method_1598(long window, double horizontal, double vertical) {
        class_1041 w = client.method_22683();
        double scaledX = x * w.method_4486() / w.getWidth();
        double scaledY = y * w.method_4502() / w.getHeight();
        class_437 screen = client.field_1755;
        // Without a screen the scroll is dropped; Minecraft would move the hotbar selection
        // instead.
        if (screen != null) screen.method_25401(scaledX, scaledY, horizontal, vertical);
    }

    /** The cursor moved; with a button held over a screen this is a drag. */
    public void method_1600(long window, double x, double y) {
        class_1041 w = client.method_22683();
        int scaledWidth = w.method_4486();
        int scaledHeight = w.method_4502();
        double deltaX = (x - this.x) * scaledWidth / w.getWidth();
        double deltaY = (y - this.y) * scaledHeight / w.getHeight();
        this.x = x;
        this.y = y;
        class_437 screen = client.field_1755;
        // Screens get only drags here, never a plain move; Minecraft also calls the screen's
        // mouse-moved handler and turns the player's view while the cursor is locked.
        if (screen != null && activeButton != -1) {
            screen.method_25403(x * scaledWidth / w.getWidth(), y * scaledHeight / w.getHeight(), activeButton, deltaX, deltaY);
        }
    }
}
