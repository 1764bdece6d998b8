// Stand-in for Fabric API's KeyBindingHelper; not Fabric's code.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private static final List<class_304> REGISTERED = new ArrayList<>();

    private KeyBindingHelper() {}

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        // Fabric API also rejects a second binding with a translation key already in use; this
        // stub checks only the list itself.
        if (REGISTERED.contains(keyBinding)) {
            throw new IllegalArgumentException("key binding registered twice: " + keyBinding);
        }
        REGISTERED.add(keyBinding);
        return keyBinding;
    }
}
