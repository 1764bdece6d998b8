package net.jalvoto.combat_styles.progression;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.jalvoto.combat_styles.config.CombatStylesConfig;

/**
 * The slice of a player's attribute budget that learning attack styles themselves
 * earn, based on the number of distinct styles learned.
 */
public final class ProgressionBudget {

    private ProgressionBudget() {
    }

    /** Attribute points this holder's learning currently earns; 0 for non-players and when disabled. */
    public static double forHolder(class_1309 holder) {
        if (holder instanceof class_1657 player) {
            return forStyleCount(distinctStylesOf(player));
        }
        return 0.0;
    }

    /**
     * The holder's distinct learned-style count under the configured counting.
     * On the client side, falls back to the locally synced copy when the player's
     * own map counts nothing.
     */
    public static int distinctStylesOf(class_1657 player) {
        boolean includeCustom = CombatStylesConfig.get().countCustomStyles();
        LearnedStyles learned = StyleProgression.of(player);
        int owned = learned == null ? 0 : learned.distinctStyleCount(includeCustom);
        // The synced client copy is used only on the client side, and only when the player's own
        // map counts nothing; the server never reads it.
        if (owned <= 0 && player.method_37908().method_8608()) {
            return LearnedStyles.countDistinctStyles(ClientLearnedView.copies(), includeCustom);
        }
        return owned;
    }

    /**
     * The attribute-point reward for a distinct-style count.
     *
     * <p>Linear mode pays {@code perStyle} for every style. The saturating mode follows
     * {@code per * softCap * ln(1 + n/softCap)}: roughly proportional to {@code n} for
     * small counts, logarithmically flatter past the soft cap. Either is limited by the
     * configured maximum when that is positive.
     */
    public static double forStyleCount(int distinct) {
        CombatStylesConfig config = CombatStylesConfig.get();
        double perStyle = config.budgetPerStyle();
        // A perStyle of zero or below disables the reward, as does a count of zero or below.
        if (perStyle <= 0.0 || distinct <= 0) return 0.0;

        double value;
        if (config.budgetStyleLinear()) {
            value = perStyle * distinct;
        } else {
            // The soft cap is floored at 1 so the division is defined. With perStyle 1, softCap 10
            // and n = 10, the result is 10·ln 2 ≈ 6.93, against 10 in linear mode.
            double softCap = Math.max(1.0, config.budgetStyleSoftCap());
            value = perStyle * softCap * Math.log(1.0 + distinct / softCap);
        }
        double cap = config.budgetStyleMax();
        // A cap of zero or below means no cap.
        return cap > 0.0 ? Math.min(value, cap) : value;
    }
}
