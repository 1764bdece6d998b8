/*
 * Assigns a weapon category string to the item in one equipment slot. STREAM_CODEC writes the slot
 * as its class_1304 ordinal, then the category text, and decodes both back into the constructor in
 * that order.
 */
package net.jalvoto.combat_styles.network;

import net.minecraft.class_1304;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.jalvoto.combat_styles.CombatStyles;

/**
 * Sets the weapon category of the item in {@code slot}.
 */
public record ApplyWeaponCategoryPayload(class_1304 slot, String category) implements class_8710 {

    public static final class_8710.class_9154<ApplyWeaponCategoryPayload> TYPE = new class_8710.class_9154<>(CombatStyles.id("apply_weapon_category"));

    /**
     * The slot is decoded with values()[ordinal], so both ends depend on the same class_1304
     * order.
     */
    public static final class_9139<class_9129, ApplyWeaponCategoryPayload> STREAM_CODEC = class_9139.method_56435(
            class_9135.field_48550.method_56430()
                    .method_56432(ordinal -> class_1304.values()[ordinal], Enum::ordinal), ApplyWeaponCategoryPayload::slot,
            class_9135.field_48554.method_56430(), ApplyWeaponCategoryPayload::category,
            ApplyWeaponCategoryPayload::new
    );

    @Override
    public class_8710.class_9154<ApplyWeaponCategoryPayload> method_56479() {
        return TYPE;
    }
}
