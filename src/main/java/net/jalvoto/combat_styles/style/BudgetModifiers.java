/*
 * Keeps a global list of registered BudgetModifier hooks and runs them in registration order over
 * a budget value.
 */
package net.jalvoto.combat_styles.style;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.api.BudgetModifier;

public final class BudgetModifiers {

    /**
     * A copy-on-write list lets registration happen while apply is iterating.
     */
    private static final List<BudgetModifier> MODIFIERS = new CopyOnWriteArrayList<>();

    private BudgetModifiers() {
    }

    public static void register(BudgetModifier modifier) {
        // Null modifiers and ones already present (by equals) are ignored.
        if (modifier != null && !MODIFIERS.contains(modifier)) {
            MODIFIERS.add(modifier);
        }
    }

    public static boolean isEmpty() {
        return MODIFIERS.isEmpty();
    }

    public static double apply(class_1309 holder, class_1799 stack, double budget) {
        if (MODIFIERS.isEmpty()) {
            return budget;
        }
        String category = SequenceService.categoryOf(stack);
        double current = budget;
        // Each modifier receives the previous result; one that throws is logged and skipped,
        // leaving current as it was.
        for (BudgetModifier modifier : MODIFIERS) {
            try {
                current = modifier.modify(holder, stack, category, current);
            } catch (Throwable t) {
                CombatStyles.LOGGER.error("Budget modifier failed", t);
            }
        }
        // Intermediate values may go negative but the result is clamped at zero; the clamp only
        // runs when at least one modifier is registered.
        return Math.max(0.0, current);
    }
}
