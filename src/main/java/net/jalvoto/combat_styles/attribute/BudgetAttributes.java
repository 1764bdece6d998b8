package net.jalvoto.combat_styles.attribute;

import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1324;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.jalvoto.combat_styles.CombatStyles;

/**
 * Reads the custom budget attributes (see {@link ModAttributes}) that scale an attack's budget.
 */
public final class BudgetAttributes {

    /** The multiplier attribute is percent-scaled (100 = identity). */
    private static final double PERCENT = 100.0;

    private BudgetAttributes() {}

    /**
     * Adds the flat bonus to {@code budget}, then scales by the multiplier; neither the
     * multiplier nor the result goes below zero. A null entity returns the budget unchanged.
     */
    public static double apply(class_1309 entity, double budget) {
        if (entity == null) return budget;
        double flat = valueOf(entity, ModAttributes.BUDGET_FLAT_ID, ModAttributes.FLAT_DEFAULT);
        double multiplier = valueOf(entity, ModAttributes.BUDGET_MULTIPLIER_ID,
                ModAttributes.MULTIPLIER_DEFAULT) / PERCENT;
        // Budget 10, flat 5 and multiplier 150 give (10 + 5) × 1.5 = 22.5. A flat of -20 would
        // give a negative sum, which is clamped to 0.
        return Math.max(0.0, (budget + flat) * Math.max(0.0, multiplier));
    }

    /**
     * Read a combat_styles attribute's current value off any carrier, falling back to
     * {@code fallback} when the attribute isn't registered or not carried.
     */
    public static double valueOf(class_1309 carrier, String attributePath, double fallback) {
        class_1324 instance = instanceOf(carrier, attributePath);
        // Reads the current value, so modifiers on the instance are included.
        return instance == null ? fallback : instance.method_6194();
    }

    /** A combat_styles-namespaced attribute's instance off any carrier, null when unavailable. */
    private static class_1324 instanceOf(class_1309 carrier, String attributePath) {
        // Unlike AttackAttributes.instanceOf, the path is always resolved under this mod's
        // namespace.
        class_6880<class_1320> attribute = class_7923.field_41190
                .method_40264(class_5321.method_29179(class_7924.field_41251,
                        CombatStyles.id(attributePath)))
                .orElse(null);
        return attribute == null ? null : carrier.method_5996(attribute);
    }
}
