package net.jalvoto.combat_styles.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1799;
import net.minecraft.class_6880;

/**
 * Evaluates attribute values as though a different stack were in the main hand.
 *
 * <p>The evaluation works on a copy of the live attribute instance, so the
 * player's real attributes are never touched.
 */
public final class HeldPreview {
    // Per thread, and restored after each body, so nested previews unwind correctly.
    private static final ThreadLocal<class_1799> SHOWN = new ThreadLocal<>();

    private HeldPreview() {}

    /**
     * The shown stack is visible to valueOf only while body runs, and only on this thread.
     */
    public static <T> T showing(class_1799 stack, Supplier<T> body) {
        class_1799 previous = SHOWN.get();
        SHOWN.set(stack);
        try {
            return body.get();
        } finally {
            // Removing rather than setting null leaves no entry behind once the outermost preview
            // ends.
            if (previous == null) {
                SHOWN.remove();
            } else {
                SHOWN.set(previous);
            }
        }
    }

    /**
     * {@code player}'s value of {@code attribute}, adjusted to show what it
     * would be if the stack being shown occupied the main-hand slot.
     */
    public static double valueOf(class_1309 player, class_6880<class_1320> attribute) {
        class_1324 live = player.method_5996(attribute);
        if (live == null) {
            // An attribute the entity does not have counts as zero.
            return 0.0D;
        }
        class_1799 shown = SHOWN.get();
        class_1799 held = player.method_6047();
        // Nothing shown, or the shown stack is the one already in hand.
        if (shown == null || shown.method_7960() || shown == held) {
            return live.method_6194();
        }
        // A shown stack with no main-hand modifiers for this attribute leaves the live value.
        List<class_1322> shownModifiers = mainHandModifiers(shown, attribute);
        if (shownModifiers.isEmpty()) {
            return live.method_6194();
        }
        // Swap the held stack's modifiers for the shown stack's on a copy.
        class_1324 asHeld = new class_1324(attribute, inst -> {});
        // Starts from the live base value and modifiers.
        asHeld.method_26831(live);
        for (class_1322 modifier : mainHandModifiers(held, attribute)) {
            // Drops the held stack's main-hand contribution by id. Example: base 4 plus held +3
            // gives live 7, and a shown +5 gives a preview of 9.
            asHeld.method_6200(modifier.comp_2447());
        }
        for (class_1322 modifier : shownModifiers) {
            // Removed first so that adding it cannot clash with a modifier of the same id already
            // on the copy.
            asHeld.method_6200(modifier.comp_2447());
            asHeld.method_26835(modifier);
        }
        return asHeld.method_6194();
    }

    private static List<class_1322> mainHandModifiers(class_1799 stack, class_6880<class_1320> attribute) {
        List<class_1322> found = new ArrayList<>();
        if (stack != null && !stack.method_7960()) {
            // Only modifiers for the main-hand slot are collected; other slots are ignored.
            stack.method_57354(class_1304.field_6173, (owner, modifier) -> {
                if (owner.equals(attribute)) {
                    found.add(modifier);
                }
            });
        }
        return found;
    }
}
