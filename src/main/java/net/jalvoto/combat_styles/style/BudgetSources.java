/*
 * Computes how much style budget a holder has for a stack. The base is either an override stored
 * on the stack or the larger of two values: the budget derived from the weapon's attributes, and
 * the cost of its rolled or default styles. totalWithOverride then adds progression budget,
 * applies BudgetAttributes and finally the registered BudgetModifiers.
 */
package net.jalvoto.combat_styles.style;

import java.util.Optional;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.jalvoto.combat_styles.attribute.BudgetAttributes;
import net.jalvoto.combat_styles.component.ModComponents;
import net.jalvoto.combat_styles.progression.ProgressionBudget;

public final class BudgetSources {

    private BudgetSources() {
    }

    public static double totalFor(class_1309 holder, class_1799 stack) {
        // For example, a derived budget of 4.0 and a granted budget of 6.0 give a base of 6.0,
        // while a stored override of 3.0 skips both and gives 3.0.
        double base = overrideOf(stack).orElseGet(() -> {
            double derived = StyleCost.budgetOf(SequenceService.baseAttributes(stack),
                    DefaultStyles.slotLimitFor(stack));
            return Math.max(derived, grantedBudgetOf(stack));
        });
        return totalWithOverride(holder, stack, base);
    }

    public static double totalWithOverride(class_1309 holder, class_1799 stack, double base) {
        // Progression budget is added before BudgetAttributes adjust the sum, and BudgetModifiers
        // see that result last.
        return BudgetModifiers.apply(holder, stack,
                BudgetAttributes.apply(holder, base + ProgressionBudget.forHolder(holder)));
    }

    public static Optional<Double> overrideOf(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return Optional.empty();
        }
        Double explicit = stack.method_57824(ModComponents.BUDGET_OVERRIDE.get());
        // Negative stored values count as no override, matching setOverride, which never stores
        // them.
        return explicit == null || explicit < 0 ? Optional.empty() : Optional.of(explicit);
    }

    public static void setOverride(class_1799 stack, Double value) {
        if (stack == null || stack.method_7960()) {
            return;
        }
        // Null or negative values take the removal branch instead of being stored.
        if (value == null || value < 0) {
            stack.method_57381(ModComponents.BUDGET_OVERRIDE.get());
        } else {
            stack.method_57379(ModComponents.BUDGET_OVERRIDE.get(), value);
        }
    }

    public static double rolledBudgetOf(class_1799 stack) {
        StyleSequence rolled = SequenceService.rolledSequenceOf(stack);
        if (rolled.isEmpty()) {
            return 0;
        }
        return StyleCost.totalOf(rolled, SequenceService.categoryOf(stack));
    }

    public static double grantedBudgetOf(class_1799 stack) {
        double rolled = rolledBudgetOf(stack);
        // Rolled styles take priority; only a rolled total of zero or less falls back to the cost
        // of the default styles.
        return rolled > 0 ? rolled : defaultBudgetOf(stack);
    }

    public static double defaultBudgetOf(class_1799 stack) {
        // Default style ids are resolved through CustomStyles before being costed against the
        // stack's category.
        StyleSequence defaults = CustomStyles.resolve(DefaultStyles.forStack(stack));
        if (defaults.isEmpty()) {
            return 0;
        }
        return StyleCost.totalOf(defaults, SequenceService.categoryOf(stack));
    }
}
