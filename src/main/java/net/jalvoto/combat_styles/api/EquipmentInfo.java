package net.jalvoto.combat_styles.api;

import net.jalvoto.combat_styles.equipment.EquipmentDefinition;

/** Provides combat equipment definitions for item stacks. */
public interface EquipmentInfo {
    /** The equipment behavior this stack grants, or null if none. */
    EquipmentDefinition definitionFor(net.minecraft.class_1799 stack);

    /**
     * Any non-null definition counts as combat equipment, so overrides should stay consistent with
     * definitionFor.
     */
    default boolean isCombatEquipment(net.minecraft.class_1799 stack) {
        return definitionFor(stack) != null;
    }
}
