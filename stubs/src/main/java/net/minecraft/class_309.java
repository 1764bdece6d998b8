// Stand-in for Minecraft's Keyboard (class_309); not Mojang's code.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

/** Key and character events from the host go to the open screen, or to the key bindings when no screen is open. */
public class class_309 {
    private final class_310 client;
    private String clipboard = "";

    public class_309(class_310 client) { this.client = client; }

    public void method_1455(String text) { this.clipboard = text; }

    public String getClipboard() { return clipboard; }

    /** A GLFW key event: action 1 press, 0 release, 2 repeat. */
    public void onKey(long window, int key, int scancode, int action, int modifiers) {
        class_3675.setHeld(key, action != GLFW.GLFW_RELEASE);
        class_3675.class_306 bound = class_3675.fromKeyCode(key);
        class_437 screen = client.field_1755;
        if (action == GLFW.GLFW_RELEASE) {
            class_304.setKeyPressed(bound, false);
            if (screen != null) screen.keyReleased(key, scancode, modifiers);
            return;
        }
        if (screen != null) {
            screen.method_25404(key, scancode, modifiers);
            return;
        }
        class_304.setKeyPressed(bound, true);
        if (action == GLFW.GLFW_PRESS) class_304.onKeyPressed(bound);
    }

    /** A typed character, handed to the open screen. */
    public void onChar(long window, int codePoint, int modifiers) {
        class_437 screen = client.field_1755;
        if (screen == null) return;
        for (char c : Character.toChars(codePoint)) screen.method_25400(c, modifiers);
    }

    /** Presses and releases a key. */
    public void press(int key) {
        long handle = client.method_22683().getHandle();
        onKey(handle, key, 0, GLFW.GLFW_PRESS, 0);
        onKey(handle, key, 0, GLFW.GLFW_RELEASE, 0);
    }

    /** Types each character of the text. */
    public void type(String text) {
        long handle = client.method_22683().getHandle();
        text.codePoints().forEach(codePoint -> onChar(handle, codePoint, 0));
    }
}
