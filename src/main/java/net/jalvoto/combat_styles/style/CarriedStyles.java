/*
 * Reads and writes the style sequence held in a stack's CARRIED_STYLES component, and tells
 * whether a stack's item is a StyleCarrier.
 */
package net.jalvoto.combat_styles.style;

import net.minecraft.class_1799;
import net.jalvoto.combat_styles.component.ModComponents;

public final class CarriedStyles {

    private CarriedStyles() {
    }

    /**
     * Never returns null: a null stack, an empty stack or a stack without the component all give
     * StyleSequence.EMPTY.
     */
    public static StyleSequence of(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return StyleSequence.EMPTY;
        }
        StyleSequence sequence = stack.method_57824(ModComponents.CARRIED_STYLES.get());
        return sequence == null ? StyleSequence.EMPTY : sequence;
    }

    public static void store(class_1799 stack, StyleSequence sequence) {
        if (stack == null || stack.method_7960()) {
            return;
        }
        // An empty sequence takes the removal branch rather than being stored, so has() matches
        // what the stack holds.
        if (sequence == null || sequence.isEmpty()) {
            stack.method_57381(ModComponents.CARRIED_STYLES.get());
        } else {
            stack.method_57379(ModComponents.CARRIED_STYLES.get(), sequence);
        }
    }

    public static boolean has(class_1799 stack) {
        return !of(stack).isEmpty();
    }

    /**
     * Checks only the item type; a carrier may hold no styles.
     */
    public static boolean isCarrier(class_1799 stack) {
        return stack != null && !stack.method_7960() && stack.method_7909() instanceof StyleCarrier;
    }
}
