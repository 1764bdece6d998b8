/*
 * Registers four client key bindings under one category and, at the end of every client tick,
 * turns their presses into calls on KeybindHandler. The customizer and equipment bindings default
 * to GLFW K and J. The recall and focus bindings share the default code read from
 * class_3675.field_16237. Each call to register creates and registers a fresh set of bindings and
 * adds another tick listener, so calling it twice would duplicate both.
 */
package net.jalvoto.combat_styles.client.fabric;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import net.jalvoto.combat_styles.client.KeybindHandler;
import org.lwjgl.glfw.GLFW;

/**
 * Fabric keybind registration.
 */
public final class KeybindHandlerImpl {

    private KeybindHandlerImpl() {}

    public static void register() {
        // The bindings returned here are kept as locals because the tick listener below captures
        // them and polls them.
        class_304 openCustomizer = KeyBindingHelper.registerKeyBinding(
                new class_304(
                        "key.combat_styles.open_customizer",
                        GLFW.GLFW_KEY_K,
                        "key.categories.combat_styles"
                )
        );

        class_304 openEquipment = KeyBindingHelper.registerKeyBinding(
                new class_304(
                        "key.combat_styles.open_equipment",
                        GLFW.GLFW_KEY_J,
                        "key.categories.combat_styles"
                )
        );

        class_304 recallSummons = KeyBindingHelper.registerKeyBinding(
                new class_304(
                        "key.combat_styles.summon_recall",
                        class_3675.field_16237.method_1444(),
                        "key.categories.combat_styles"
                )
        );

        class_304 focusSummons = KeyBindingHelper.registerKeyBinding(
                new class_304(
                        "key.combat_styles.summon_focus",
                        class_3675.field_16237.method_1444(),
                        "key.categories.combat_styles"
                )
        );

        // Each while loop runs its handler for as long as method_1436 keeps returning true, so
        // several presses seen in one tick each trigger the action once. The four bindings are
        // checked in a fixed order: customizer, equipment, recall, focus.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            while (openCustomizer.method_1436()) {
                KeybindHandler.openCustomizer(client);
            }
            while (openEquipment.method_1436()) {
                KeybindHandler.openEquipment(client);
            }
            while (recallSummons.method_1436()) {
                KeybindHandler.recallSummons(client);
            }
            while (focusSummons.method_1436()) {
                KeybindHandler.focusSummons(client);
            }
        });
    }
}
