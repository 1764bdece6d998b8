// Stand-in for Minecraft's KeyBinding (class_304); not Mojang's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_304 {
    private static final Map<String, class_304> BY_ID = new LinkedHashMap<>();

    private final String translationKey;
    private final class_3675.class_306 boundKey;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, int code, String category) {
        this(translationKey, class_3675.fromKeyCode(code), category);
    }

    public class_304(String translationKey, class_3675.class_306 key, String category) {
        this.translationKey = translationKey;
        this.boundKey = key;
        BY_ID.put(translationKey, this);
    }

    /** wasPressed: true once per press counted since the last call. */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public boolean isPressed() { return pressed; }

    public void setPressed(boolean pressed) { this.pressed = pressed; }

    /** Counts one press and holds the key down, as a real key-down does; release with setPressed(false). */
    public void press() {
        timesPressed++;
        pressed = true;
    }

    public String getTranslationKey() { return translationKey; }

    public class_3675.class_306 getBoundKey() { return boundKey; }

    /** A key went down: every binding on that key counts a press. */
    public static void onKeyPressed(class_3675.class_306 key) {
        for (class_304 binding : boundTo(key)) binding.timesPressed++;
    }

    public static void setKeyPressed(class_3675.class_306 key, boolean pressed) {
        for (class_304 binding : boundTo(key)) binding.pressed = pressed;
    }

    public static Collection<class_304> all() { return Collections.unmodifiableCollection(BY_ID.values()); }

    /**
     * This finds every binding on the key, so all of them count presses and change held state;
     * Minecraft's KeyBinding maps each key to a single binding, and only that one is updated.
     */
    private static List<class_304> boundTo(class_3675.class_306 key) {
        List<class_304> found = new ArrayList<>();
        if (key == class_3675.field_16237) return found;
        for (class_304 binding : BY_ID.values()) {
            if (binding.boundKey == key) found.add(binding);
        }
        return found;
    }

    @Override
    public String toString() { return translationKey + " [" + boundKey + "]"; }
}
