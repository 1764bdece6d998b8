package net.jalvoto.combat_styles.item;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.jalvoto.combat_styles.equipment.AccessoryCompat;
import net.jalvoto.combat_styles.equipment.EquipmentDefinition;
import net.jalvoto.combat_styles.equipment.EquipmentRegistry;
import net.jalvoto.combat_styles.equipment.EquipmentTooltip;

/**
 * A worn item whose effects come from an equipment definition.
 *
 * <p>One class serves every equipment item. Its tooltip reads the item's
 * {@code .desc} entry and the bound definition. Without an accessory mod the
 * tooltip notes that the item has no slot.
 */
public class EquipmentItem extends class_1792 {
    private static final String KEY_NO_SLOT = "item.combat_styles.equipment.no_slot";
    private static final String DESC_SUFFIX = ".desc";

    /**
     * Kept as an id and looked up on every call, never as a definition instance.
     */
    private final String equipmentId;

    public EquipmentItem(class_1792.class_1793 properties, String equipmentId) {
        super(properties);
        this.equipmentId = equipmentId;
    }

    /** The id of the definition this item is bound to. */
    public String equipmentId() {
        return equipmentId;
    }

    /** Resolves the bound definition, or null when none is registered. */
    public EquipmentDefinition definition() {
        // May be null; callers must handle a missing definition.
        return EquipmentRegistry.get(equipmentId);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip,
                            class_1836 flag) {
        // A definition shown for this stack takes precedence over the bound one.
        EquipmentDefinition own = EquipmentTooltip.shownFor(stack);
        // Both may be null; the description line and the hint are still added.
        EquipmentDefinition definition = own != null ? own : definition();

        // The description key is this item's translation key plus ".desc".
        tooltip.add(class_2561.method_43471(method_7876() + DESC_SUFFIX)
                .method_27692(class_124.field_1063));

        // hideRarity suppresses the rarity line even when a rarity is set.
        if (definition != null && !definition.hideRarity()) {
            definition.rarity().ifPresent(rarity ->
                    tooltip.add(class_2561.method_43471(rarity.translationKey())
                            .method_27692(rarity.color())));
        }

        // Details appear only in the expanded view; otherwise a blank line and the equipment hint
        // are added.
        ItemTooltip.equipmentExpandable(tooltip, lines -> EquipmentTooltip.append(definition, lines));

        // Added outside the expand gate, so the no-slot note shows in both views.
        if (!AccessoryCompat.isLoaded()) {
            tooltip.add(class_2561.method_43471(KEY_NO_SLOT).method_27692(class_124.field_1061));
        }
    }
}
