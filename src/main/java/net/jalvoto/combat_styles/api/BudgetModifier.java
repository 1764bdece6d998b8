package net.jalvoto.combat_styles.api;

import net.minecraft.class_1309;
import net.minecraft.class_1799;

/**
 * Adjusts one of our budget values just before it applies.
 */
@FunctionalInterface
public interface BudgetModifier {

    /**
     * @param player the wielder
     * @param stack the weapon being swung
     * @param kind which budget is being read
     * @param amount our value, untouched
     * @return the value to apply instead
     */
    double modify(class_1309 player, class_1799 stack, String kind, double amount);
}
