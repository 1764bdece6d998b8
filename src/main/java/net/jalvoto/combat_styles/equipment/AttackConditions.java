package net.jalvoto.combat_styles.equipment;

import java.util.Arrays;
import java.util.List;

import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.logic.WeaponRegistry;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.jalvoto.combat_styles.actor.CombatActors;

/**
 * Evaluates Better Combat's attack conditions.
 *
 * <p>{@link WeaponAttributes.Condition} is an <b>enum</b>: the condition names are taken from it,
 * and a missing condition passes.
 */
public final class AttackConditions {

    /** The shield check is not evaluated; it always passes. */
    public static final boolean SHIELD_CHECK_ALWAYS_PASSES = true;

    private AttackConditions() {}

    /** Every condition name the enum declares. */
    public static List<String> names() {
        return Arrays.stream(WeaponAttributes.Condition.values()).map(Enum::name).toList();
    }

    /**
     * All conditions must pass. A null or empty array passes, and the first failing condition ends
     * the check.
     */
    public static boolean passes(WeaponAttributes.Condition[] conditions, class_1309 actor, boolean offhand) {
        if (conditions == null || conditions.length == 0) return true;
        for (var condition : conditions) {
            if (!passes(condition, actor, offhand)) return false;
        }
        return true;
    }

    public static boolean passes(WeaponAttributes.Condition condition, class_1309 actor, boolean offHand) {
        if (condition == null) return true;
        // The switch covers every enum constant and has no default, so a constant added to the
        // enum stops this compiling until it gets a case.
        return switch (condition) {
            case NOT_DUAL_WIELDING -> !CombatActors.dualWielding(actor);
            case DUAL_WIELDING_ANY -> CombatActors.dualWielding(actor);
            // Two copies of the same item.
            case DUAL_WIELDING_SAME -> CombatActors.dualWielding(actor)
                    && actor.method_6047().method_7909() == actor.method_6079().method_7909();
            case DUAL_WIELDING_SAME_CATEGORY -> CombatActors.dualWielding(actor)
                    && sameCategory(actor.method_6047(), actor.method_6079());
            case NO_OFFHAND_ITEM -> actor.method_6079().method_7960();
            case OFF_HAND_SHIELD -> SHIELD_CHECK_ALWAYS_PASSES;
            // This depends only on the offHand flag, not on what either hand holds.
            case MAIN_HAND_ONLY -> !offHand;
            case OFF_HAND_ONLY -> offHand;
            case MOUNTED -> (actor.method_5854()) != null;
            case NOT_MOUNTED -> (actor.method_5854()) == null;
        };
    }

    /** True when both weapons are registered and share a non-empty category. */
    private static boolean sameCategory(class_1799 mainHand, class_1799 offHand) {
        var mainAttributes = WeaponRegistry.getAttributes(mainHand);
        var offAttributes = WeaponRegistry.getAttributes(offHand);
        // An unregistered weapon on either side fails, even while dual wielding.
        if (mainAttributes == null || offAttributes == null) return false;

        var mainCategory = mainAttributes.category();
        var offCategory = offAttributes.category();
        // Two missing or empty categories do not count as the same.
        return mainCategory != null && !mainCategory.isEmpty()
                && offCategory != null && !offCategory.isEmpty()
                && mainCategory.equals(offCategory);
    }
}
