// Stand-in for Minecraft's InputUtil (class_3675); not Mojang's code.
package net.minecraft;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class class_3675 {
    public static final class_306 field_16237 = new class_306(-1, "key.keyboard.unknown");
    private static final Map<Integer, class_306> KEYS = new HashMap<>();
    private static final Map<Integer, class_306> MOUSE = new HashMap<>();
    /** The keys the host holds down (GLFW codes): the modifiers a console line holds. */
    public static final Set<Integer> HELD = new HashSet<>();

    /** The key for a GLFW key code; -1 gives the unknown key. */
    public static class_306 fromKeyCode(int code) {
        if (code < 0) return field_16237;
        // Named by numeric code, unlike Minecraft's names such as key.keyboard.a.
        return KEYS.computeIfAbsent(code, c -> new class_306(c, "key.keyboard." + c));
    }

    /** The key for a mouse button (0 left, 1 right, 2 middle). */
    public static class_306 mouseButton(int button) {
        return MOUSE.computeIfAbsent(button, b -> new class_306(b, "key.mouse." + (b == 0 ? "left" : b == 1 ? "right" : b == 2 ? "middle" : String.valueOf(b + 1))));
    }

    /**
     * Reads HELD and ignores handle, while Minecraft queries GLFW for that window.
     */
    public static boolean isKeyPressed(long handle, int code) { return HELD.contains(code); }

    /** A keyboard key (InputUtil.Key). */
    public static final class class_306 {
        private final int code;
        private final String translationKey;

        class_306(int code, String translationKey) {
            this.code = code;
            this.translationKey = translationKey;
        }

        public int method_1444() { return code; }

        public String getTranslationKey() { return translationKey; }

        @Override
        public String toString() { return translationKey; }
    }
}
