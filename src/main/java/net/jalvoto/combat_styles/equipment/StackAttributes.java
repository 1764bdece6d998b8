package net.jalvoto.combat_styles.equipment;

import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.class_1304;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9274;

/**
 * <p>Supplies the passive attribute bonuses an equipment definition declares for a stack, as
 * attribute modifiers for the vanilla slot the bonus names. Bonuses bound to an accessory slot are
 * skipped here.</p>
 */
public final class StackAttributes {
    private StackAttributes() {}

    /**
     * Hands the consumer the bonuses whose declared vanilla slot belongs to the given slot group.
     */
    public static void forEachBonus(class_1799 stack, class_9274 slotGroup,
                                    BiConsumer<class_6880<class_1320>, class_1322> consumer) {
        // A null group gives a null predicate, and emit then hands over nothing. A bonus passes
        // when method_59524 maps its vanilla slot to this group.
        emit(stack, slotGroup == null ? null : slot -> class_9274.method_59524(slot) == slotGroup, consumer);
    }

    /**
     * Hands the consumer the same bonuses for one exact vanilla slot. This is the single-slot
     * counterpart of {@link #forEachBonus(class_1799, class_9274, BiConsumer)}.
     */
    public static void forEachBonus(class_1799 stack, class_1304 slot,
                                    BiConsumer<class_6880<class_1320>, class_1322> consumer) {
        // A null slot hands over nothing. Enum constants compare by identity.
        emit(stack, slot == null ? null : candidate -> candidate == slot, consumer);
    }

    private static void emit(class_1799 stack, Predicate<class_1304> accepts,
                             BiConsumer<class_6880<class_1320>, class_1322> consumer) {
        // Cheap checks come first: an empty stack, no predicate, or no registered definitions ends
        // the call before any lookup.
        if (stack == null || stack.method_7960() || accepts == null || EquipmentRegistry.isEmpty()) {
            return;
        }
        var definition = EquipmentTooltip.shownFor(stack);
        if (definition == null) {
            return;
        }
        // Every modifier from this stack uses the item id, so two bonuses on the same attribute
        // carry the same id.
        var itemId = class_7923.field_41178.method_10221(stack.method_7909());
        if (itemId == null) {
            return;
        }
        for (var entry : summedBonuses(definition)) {
            var bonus = entry.getValue();
            // Zero amounts are skipped because they change nothing. Accessory-slot bonuses are
            // skipped here, as the class doc states.
            if (bonus == null || bonus.amount() == 0.0 || bonus.usesAccessorySlot()) {
                continue;
            }
            var slot = bonus.vanillaSlot();
            if (slot == null || !accepts.test(slot)) {
                continue;
            }
            // An unknown attribute id drops only that bonus.
            var attribute = holderOf(entry.getKey());
            if (attribute == null) {
                continue;
            }
            consumer.accept(attribute, new class_1322(itemId, bonus.amount(), bonus.operation()));
        }
    }

    /**
     * An immutable copy of the declared entries as they are; nothing is combined here.
     */
    private static List<Map.Entry<String, AttributeBonus>> summedBonuses(EquipmentDefinition definition) {
        return List.copyOf(definition.passiveAttributes().entrySet());
    }

    /** Resolves an attribute id against the vanilla attribute registry, or null when unknown. */
    public static class_6880<class_1320> holderOf(String attributeId) {
        // A malformed id gives null here, so the whole lookup returns null.
        var id = class_2960.method_12829(attributeId);
        if (id == null) {
            return null;
        }
        // A registry key that is not registered gives null rather than an exception.
        return (class_6880<class_1320>) class_7923.field_41190.method_40264(class_5321.method_29179(class_7924.field_41251, id)).orElse(null);
    }
}
