// Stand-in for Better Combat's PlayerAttackHelper; not that mod's code.
package net.bettercombat.logic;

import java.util.ArrayList;
import java.util.List;
import net.bettercombat.api.AttackHand;
import net.bettercombat.api.ComboState;
import net.bettercombat.api.WeaponAttributes;
import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_5134;

/** Resolves which attack a player's swing performs, and its timing and reach. */
public final class PlayerAttackHelper {
    private static final double DEFAULT_REACH = 3.0;
    private static final float MIN_COOLDOWN_TICKS = 2F;

    private PlayerAttackHelper() {}

    public static boolean isDualWielding(class_1657 player) {
        WeaponAttributes main = WeaponRegistry.getAttributes(player.method_6047());
        WeaponAttributes off = WeaponRegistry.getAttributes(player.method_6079());
        return main != null && off != null && !main.isTwoHanded() && !off.isTwoHanded();
    }

    /** Dual wielders alternate: odd swings use the off hand. */
    public static boolean shouldAttackWithOffHand(class_1657 player, int comboCount) {
        return isDualWielding(player) && comboCount % 2 == 1;
    }

    /** The attack of the given combo swing, among the attacks whose conditions hold; null without one. */
    public static AttackHand getCurrentAttack(class_1657 player, int comboCount) {
        boolean offHand = shouldAttackWithOffHand(player, comboCount);
        class_1799 stack = offHand ? player.method_6079() : player.method_6047();
        WeaponAttributes attributes = WeaponRegistry.getAttributes(stack);
        if (attributes == null || attributes.attacks() == null) return null;
        List<WeaponAttributes.Attack> usable = new ArrayList<>();
        for (WeaponAttributes.Attack attack : attributes.attacks()) {
            if (attack != null && conditionsHold(player, attack.conditions(), offHand)) usable.add(attack);
        }
        if (usable.isEmpty()) return null;
        int swing = isDualWielding(player) ? comboCount / 2 : comboCount;
        int index = Math.floorMod(swing, usable.size());
        return new AttackHand(usable.get(index), new ComboState(index + 1, usable.size()), offHand, attributes, stack);
    }

    private static boolean conditionsHold(class_1657 player, WeaponAttributes.Condition[] conditions, boolean offHand) {
        if (conditions == null) return true;
        for (WeaponAttributes.Condition condition : conditions) {
            if (condition == null) continue;
            boolean dual = isDualWielding(player);
            boolean holds = switch (condition) {
                case NOT_DUAL_WIELDING -> !dual;
                case DUAL_WIELDING_ANY -> dual;
                case DUAL_WIELDING_SAME -> dual && player.method_6047().method_7909() == player.method_6079().method_7909();
                case DUAL_WIELDING_SAME_CATEGORY -> dual && sameCategory(player);
                case NO_OFFHAND_ITEM -> player.method_6079().method_7960();
                // This stub counts any off-hand item as a shield, while Better Combat requires the
                // off-hand item to actually be a shield.
                case OFF_HAND_SHIELD -> !player.method_6079().method_7960();
                case MAIN_HAND_ONLY -> !offHand;
                case OFF_HAND_ONLY -> offHand;
                case MOUNTED -> player.method_5854() != null;
                case NOT_MOUNTED -> player.method_5854() == null;
            };
            if (!holds) return false;
        }
        return true;
    }

    private static boolean sameCategory(class_1657 player) {
        String main = WeaponRegistry.getAttributes(player.method_6047()).category();
        return main != null && main.equals(WeaponRegistry.getAttributes(player.method_6079()).category());
    }

    /** Ticks of one full swing, from the attack speed, never below two. */
    public static float getAttackCooldownTicksCapped(class_1657 player) {
        return Math.max(MIN_COOLDOWN_TICKS, player.method_7279());
    }

    /** A weapon's reach given the wielder's own interaction range. */
    public static double combineAttackRange(WeaponAttributes attributes, double entityRange) {
        if (attributes.attackRange() > 0) return attributes.attackRange() + (entityRange - DEFAULT_REACH);
        return entityRange + attributes.rangeBonus();
    }

    public static double getRangeForItem(class_1657 player, class_1799 stack) {
        double entityRange = player.method_45325(class_5134.field_47759);
        WeaponAttributes attributes = WeaponRegistry.getAttributes(stack);
        return attributes == null ? entityRange : combineAttackRange(attributes, entityRange);
    }

    /** The idle hold animations for what the player carries. */
    public static Pose poseForPlayer(class_1657 player) {
        WeaponAttributes main = WeaponRegistry.getAttributes(player.method_6047());
        WeaponAttributes off = WeaponRegistry.getAttributes(player.method_6079());
        String base = main == null ? null : main.pose();
        String offHand = off == null || (main != null && main.isTwoHanded()) ? null
                : off.offHandPose() != null ? off.offHandPose() : off.pose();
        return new Pose(base, offHand);
    }

    /** Runs the action with the hands swapped for an off-hand swing, so the off-hand weapon strikes. */
    public static void swapHandAttributes(class_1657 player, boolean offHand, Runnable action) {
        if (!offHand) {
            action.run();
            return;
        }
        // This stub swaps the item stacks between the two hands for the duration of the action,
        // while Better Combat leaves the stacks in place and swaps the weapons' attribute
        // modifiers instead.
        class_1799 main = player.method_6047();
        class_1799 off = player.method_6079();
        player.method_6122(class_1268.field_5808, off);
        player.method_6122(class_1268.field_5810, main);
        try {
            action.run();
        } finally {
            player.method_6122(class_1268.field_5808, main);
            player.method_6122(class_1268.field_5810, off);
        }
    }
}
