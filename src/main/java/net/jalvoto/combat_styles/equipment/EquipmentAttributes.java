package net.jalvoto.combat_styles.equipment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.attribute.AttackAttributes;
import net.jalvoto.combat_styles.skill.SkillEquipmentStacks;
import net.jalvoto.combat_styles.style.AttackAttribute;

/**
 * Folds an equipment definition's attribute bonuses into the wearer's
 * entity attributes as transient modifiers, kept in step with what is
 * currently worn.
 */
public final class EquipmentAttributes {
    /**
     * Every modifier id this class creates starts with this path segment; see modifierIdFor.
     */
    private static final String MODIFIER_PATH = "equipment";

    private EquipmentAttributes() {}

    /**
     * The modifiers each entity was given, kept so rebuilding removes
     * exactly what was added rather than guessing at ids.
     */
    private static final Map<UUID, Map<Key, Bonus>> ACTIVE = new ConcurrentHashMap<>();

    /** The suffix that marks a modifier as a set bonus. */
    private static final String SET_SUFFIX = "/set";

    /**
     * Below this size a value counts as zero, and a modifier counts as unchanged.
     */
    private static final double EPSILON = 1.0e-6;

    /** Drops the record kept for a player. */
    public static void forget(UUID playerId) {
        // Only the record is dropped. Any modifiers already on the entity stay until something
        // removes their ids.
        ACTIVE.remove(playerId);
    }

    /**
     * The set flag is part of the key, so set and non-set bonuses on the same attribute and
     * operation get separate modifier ids.
     */
    private record Key(String attributeId, class_1322.class_1323 operation, boolean set) {}
    /**
     * The owner is the definition that first contributed the bonus. Set bonuses read recharge
     * progress from this owner.
     */
    private record Bonus(AttackAttribute attribute, String ownerId) {}

    /**
     * Rebuilds the entity's equipment modifiers. Set bonuses are re-anchored
     * every call; the rest are only rewritten when the merged bonuses changed.
     */
    public static void sync(class_1309 player) {
        if (player == null) return;
        Map<Key, Bonus> desired = desiredFor(player);
        Map<Key, Bonus> current = ACTIVE.get(player.method_5667());

        // This runs before the equality check because set values follow recharge progress and
        // other modifiers, which the recorded bonuses do not capture.
        reanchorSets(player, desired);

        // Map equality compares contents, not insertion order. With no record, an empty desired
        // map returns here.
        if (desired.equals(current == null ? Map.of() : current)) return;

        // Stale keys are detached first. Keys still desired are overwritten by attach below.
        if (current != null) {
            for (Key key : current.keySet()) {
                if (!desired.containsKey(key)) detach(player, key);
            }
        }
        // Once anything differs, every desired modifier is rewritten, including unchanged ones.
        for (Map.Entry<Key, Bonus> entry : desired.entrySet()) {
            attach(player, entry.getKey(), entry.getValue());
        }
        if (desired.isEmpty()) {
            ACTIVE.remove(player.method_5667());
        } else {
            ACTIVE.put(player.method_5667(), desired);
        }
    }

    /** Removes every equipment modifier recorded for the entity. */
    public static void clear(class_1309 player) {
        if (player == null) return;
        Map<Key, Bonus> current = ACTIVE.remove(player.method_5667());
        if (current == null) return;
        for (Key key : current.keySet()) {
            detach(player, key);
        }
    }

    /**
     * Recomputes every set bonus against the attribute's current value and
     * the owner's recharge progress.
     */
    private static void reanchorSets(class_1309 player, Map<Key, Bonus> desired) {
        for (Map.Entry<Key, Bonus> entry : desired.entrySet()) {
            Bonus bonus = entry.getValue();
            if (!bonus.attribute().set()) continue;
            class_1324 instance =
                    AttackAttributes.instanceOf(player, entry.getKey().attributeId());
            if (instance == null) continue;
            attachSet(player, entry.getKey(), bonus, instance);
        }
    }

    /**
     * What one piece of equipment declares as passive, non-set bonuses,
     * merged per attribute.
     */
    public static Map<String, AttributeBonus> declaredFor(class_1799 stack) {
        EquipmentDefinition definition = EquipmentProviders.definitionFor(stack);
        if (definition == null) return Map.of();
        Map<String, AttributeBonus> found = new LinkedHashMap<>();
        for (Map.Entry<String, AttributeBonus> entry : definition.passiveAttributes().entrySet()) {
            AttributeBonus bonus = entry.getValue();
            if (bonus == null || bonus.amount() == 0D) continue;
            // Set bonuses and bonuses that don't use the accessory slot are left out.
            if (bonus.set() || !bonus.usesAccessorySlot()) continue;
            // A later bonus that stacks adds its amount onto the earlier one and keeps its own
            // other fields. For example, 2 then a stacking 3 gives 3's entry with amount 5. A
            // bonus that does not stack leaves the earlier one as it is.
            found.merge(entry.getKey(), bonus, (a, b) -> b.stacks()
                    ? b.withAmount(a.amount() + b.amount()) : a);
        }
        return found;
    }

    /**
     * Whether a piece counts in its own right: a stated gear slot must
     * hold it; otherwise it counts when the Accessories mod is absent or
     * the stack sits in an accessory slot.
     */
    private static boolean placed(class_1309 player, class_1799 stack,
                                  AttributeBonus bonus, boolean inAccessorySlot) {
        class_1304 slot = bonus.vanillaSlot();
        // This is an identity check, so an equal copy of the stack in that slot does not count.
        if (slot != null) return player.method_6118(slot) == stack;
        if (!AccessoryCompat.isLoaded()) return true;
        return inAccessorySlot;
    }

    private static void add(Map<Key, Bonus> merged, String attributeId,
                            AttributeBonus declared, String ownerId) {
        AttackAttribute bonus = declared.asAttackAttribute();
        Key key = new Key(attributeId, bonus.operation(), bonus.set());
        // A stacking bonus sums into the first entry and keeps that entry's operation, set flag
        // and owner. For example, +2 from piece A and a stacking +3 from piece B give +5 owned by
        // A.
        merged.merge(key, new Bonus(bonus, ownerId), (a, b) -> b.attribute().stacks()
                ? new Bonus(new AttackAttribute(a.attribute().amount() + b.attribute().amount(),
                a.attribute().operation(), true, a.attribute().set()), a.ownerId()) : a);
    }

    /**
     * This uses reference identity, not item equality.
     */
    private static boolean containsStack(List<class_1799> stacks, class_1799 stack) {
        for (class_1799 candidate : stacks) {
            if (candidate == stack) return true;
        }
        return false;
    }

    private static Map<Key, Bonus> desiredFor(class_1309 player) {
        // Nothing to evaluate when no equipment is defined or provided.
        if (EquipmentRegistry.isEmpty() || EquipmentProviders.isEmpty()) return Map.of();
        Map<Key, Bonus> merged = new LinkedHashMap<>();
        // Accessory slots are only read for players while the Accessories mod is loaded. Otherwise
        // the list is empty.
        List<class_1799> accessories = AccessoryCompat.isLoaded() && player instanceof class_1657 wearer
                ? AccessoryCompat.equipped(wearer) : List.of();
        for (WornEquipment worn : WornEquipment.of(player)) {
            class_1799 stack = worn.stack();
            EquipmentDefinition definition = worn.definition();
            boolean fromSkill = SkillEquipmentStacks.isSkillStack(stack);
            // Skill stacks are treated as sitting in an accessory slot.
            boolean inAccessorySlot = fromSkill || containsStack(accessories, stack);
            for (Map.Entry<String, AttributeBonus> entry : definition.passiveAttributes().entrySet()) {
                AttributeBonus declared = entry.getValue();
                // Set pieces are passive in any carrier; everything else
                // only grants anything from a skill stack.
                if (declared == null || declared.amount() == 0D) continue;
                if (!(declared.set() || fromSkill) || !declared.usesAccessorySlot()) continue;
                add(merged, entry.getKey(), declared, definition.id());
            }
            for (Map.Entry<String, AttributeBonus> entry :
                    definition.conditionalAttributes(player, worn.copy()).entrySet()) {
                AttributeBonus declared = entry.getValue();
                if (declared == null || declared.amount() == 0D) continue;
                // Conditional bonuses skip the set/skill filter used for passive ones and only
                // need to be placed.
                if (!placed(player, stack, declared, inAccessorySlot)) continue;
                add(merged, entry.getKey(), declared, definition.id());
            }
        }
        return merged;
    }

    /**
     * Attaches a set bonus: the attribute moves from its value without the
     * bonus towards the bonus amount as the owner recharges.
     */
    private static void attachSet(class_1309 player, Key key, Bonus bonus,
                                  class_1324 instance) {
        class_2960 id = modifierIdFor(key);
        double without = valueWithout(instance, id);
        // Example: with a value of 4 without the bonus and an amount of 10, halfway recharged
        // gives 7.
        double target = class_3532.method_16436(EquipmentRuntime.rechargeProgress(player, bonus.ownerId()),
                without, bonus.attribute().amount());
        // An additive modifier when the attribute is otherwise zero,
        // a total multiplier otherwise.
        class_1322 desired = null;
        // A multiplier cannot move a value of zero, so the target is added directly.
        if (Math.abs(without) < EPSILON) {
            if (Math.abs(target) >= EPSILON) {
                desired = new class_1322(id, target,
                        class_1322.class_1323.field_6328);
            }
        } else {
            // For the example above, 7 / 4 - 1 = 0.75, and 4 × 1.75 = 7.
            double factor = target / without - 1D;
            if (Math.abs(factor) >= EPSILON) {
                desired = new class_1322(id, factor,
                        class_1322.class_1323.field_6331);
            }
        }
        class_1322 current = instance.method_6199(id);
        // When no change is needed, any leftover modifier under this id is removed.
        if (desired == null) {
            if (current != null) instance.method_6200(id);
            return;
        }
        // Leave an unchanged modifier in place.
        if (current != null && current.comp_2450() == desired.comp_2450()
                && Math.abs(current.comp_2449() - desired.comp_2449()) < EPSILON) {
            return;
        }
        // Remove then add is the update, because the same id is reused.
        instance.method_6200(id);
        instance.method_26835(desired);
    }

    /**
     * The attribute's value with one modifier left out, recomputed from the
     * base value and the remaining modifiers.
     */
    private static double valueWithout(class_1324 instance, class_2960 excluded) {
        // This mirrors the modifier order: additive modifiers first, then base-scaled ones applied
        // to that sum, then total multipliers compounding.
        double added = instance.method_6201();
        for (class_1322 modifier : instance.method_6195()) {
            if (!modifier.comp_2447().equals(excluded)
                    && modifier.comp_2450() == class_1322.class_1323.field_6328) {
                added += modifier.comp_2449();
            }
        }
        double total = added;
        for (class_1322 modifier : instance.method_6195()) {
            if (!modifier.comp_2447().equals(excluded)
                    && modifier.comp_2450() == class_1322.class_1323.field_6330) {
                total += added * modifier.comp_2449();
            }
        }
        for (class_1322 modifier : instance.method_6195()) {
            if (!modifier.comp_2447().equals(excluded)
                    && modifier.comp_2450() == class_1322.class_1323.field_6331) {
                total *= 1D + modifier.comp_2449();
            }
        }
        // The result passes through the attribute's own final adjustment, so it matches what the
        // game reports.
        return instance.method_6198().comp_349().method_6165(total);
    }

    private static void attach(class_1309 player, Key key, Bonus bonus) {
        class_1324 instance =
                AttackAttributes.instanceOf(player, key.attributeId());
        // Set bonuses take the interpolated path. A missing attribute instance is skipped either
        // way.
        if (instance != null && bonus.attribute().set()) {
            attachSet(player, key, bonus, instance);
            return;
        }
        if (instance == null) return;
        class_2960 id = modifierIdFor(key);
        // The old modifier is removed first, so re-adding under the same id replaces it rather
        // than duplicating it.
        instance.method_6200(id);
        instance.method_26835(new class_1322(id,
                bonus.attribute().amount(), key.operation()));
    }

    private static void detach(class_1309 player, Key key) {
        class_1324 instance =
                AttackAttributes.instanceOf(player, key.attributeId());
        if (instance != null) instance.method_6200(modifierIdFor(key));
    }

    /** One modifier id per attribute, operation and set flag. */
    private static class_2960 modifierIdFor(Key key) {
        // Colons and slashes in the attribute id become dots, so the id always has three or four
        // path segments. For example, "a:b/c" becomes "equipment/a.b.c/<operation>" with "/set"
        // appended for set bonuses.
        return CombatStyles.id(MODIFIER_PATH + '/'
                + key.attributeId().replace(':', '.').replace('/', '.')
                + '/' + key.operation().method_15434()
                + (key.set() ? SET_SUFFIX : ""));
    }
}
