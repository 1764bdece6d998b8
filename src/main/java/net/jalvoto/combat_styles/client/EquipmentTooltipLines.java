package net.jalvoto.combat_styles.client;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.equipment.EquipmentDefinition;
import net.jalvoto.combat_styles.equipment.EquipmentTooltip;
import net.jalvoto.combat_styles.item.EquipmentItem;
import net.jalvoto.combat_styles.item.ItemTooltip;
import net.jalvoto.combat_styles.style.StyleRarity;

/** Shared item-tooltip additions for stacks carrying an equipment definition. */
public final class EquipmentTooltipLines {
    private static final int NAME_LINE = 0;
    private static final int RARITY_LINE = 1;

    private EquipmentTooltipLines() {}

    /** Adds the rarity line and the expandable detail entry. */
    public static void append(final class_1799 stack, final List<class_2561> lines) {
        if (stack == null || stack.method_7960() || lines == null) {
            return;
        }
        // A definition shown for the stack wins. The item's own definition is the fallback, and
        // both may be absent.
        EquipmentDefinition definition = EquipmentTooltip.shownFor(stack);
        if (definition == null && stack.method_7909() instanceof EquipmentItem equipment) {
            definition = equipment.definition();
        }
        // Some tooltip lists cannot be changed. The exception is logged at debug level, and the
        // remaining additions for this stack are skipped.
        try {
            applyRarity(stack, definition, lines);
            // Generated virtual items already present their description as
            // normal lore; only other items with a describable definition get
            // the expandable detail entry.
            if (stack.method_7909() instanceof EquipmentItem || !EquipmentTooltip.describes(definition)) {
                return;
            }
            final EquipmentDefinition shown = definition;
            ItemTooltip.equipmentExpandable(lines, details -> EquipmentTooltip.append(shown, details));
        } catch (final UnsupportedOperationException ignored) {
            CombatStyles.LOGGER.debug("Tooltip list for {} was immutable",
                    definition == null ? stack : definition.id());
        }
    }

    private static void applyRarity(
            final class_1799 stack,
            final EquipmentDefinition definition,
            final List<class_2561> lines) {
        if (definition == null || definition.rarity().isEmpty() || lines.isEmpty()) {
            return;
        }
        final StyleRarity rarity = definition.rarity().get();
        // The name line is replaced by a rarity-coloured copy. The empty-list check above keeps
        // index 0 valid.
        lines.set(NAME_LINE, lines.get(NAME_LINE).method_27661().method_27692(rarity.color()));
        // Generated virtual gear gets only the name colour here; other items
        // also get a rarity line under the name unless the definition hides it.
        if (stack.method_7909() instanceof EquipmentItem || definition.hideRarity()) {
            return;
        }
        // With at least one line present, this always inserts directly under the name at index 1.
        lines.add(Math.min(RARITY_LINE, lines.size()), rarityLine(rarity));
    }

    /** The rarity's translated name in its colour. */
    public static class_2561 rarityLine(final StyleRarity rarity) {
        return class_2561.method_43471(rarity.translationKey()).method_27692(rarity.color());
    }
}
