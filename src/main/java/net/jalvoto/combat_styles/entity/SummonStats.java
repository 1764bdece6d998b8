/*
 * Holds attribute bonuses keyed by attribute id, which serialize as a plain string-to-bonus map.
 * Each bonus is applied to a living entity as a modifier whose id is derived from its attribute
 * key, so applying again replaces the earlier modifier instead of stacking another one.
 */
package net.jalvoto.combat_styles.entity;

import com.mojang.serialization.Codec;

import java.util.Map;

import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_2960;
import net.minecraft.class_6880;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.equipment.AttributeBonus;
import net.jalvoto.combat_styles.equipment.StackAttributes;

public record SummonStats(Map<String, AttributeBonus> bonuses) {

    private static final String MODIFIER_PREFIX = "summon/";

    private static final String ID_SEPARATOR = "_";

    public static final SummonStats NONE = new SummonStats(Map.of());

    public static final Codec<SummonStats> CODEC = Customs.wrap(SummonStats.class,
            Codec.unboundedMap(Codec.STRING, AttributeBonus.CODEC).xmap(SummonStats::new, SummonStats::bonuses));

    public SummonStats {
        // A null map becomes empty and any other map is copied unmodifiable, so NONE and every
        // instance expose a non-null immutable map.
        bonuses = bonuses == null ? Map.of() : Map.copyOf(bonuses);
    }

    public boolean isEmpty() {
        return bonuses.isEmpty();
    }

    public void applyTo(class_1309 entity) {
        if (bonuses.isEmpty()) return;
        for (var entry : bonuses.entrySet()) {
            class_6880<class_1320> attribute = StackAttributes.holderOf(entry.getKey());
            class_1324 instance = attribute == null ? null : entity.method_5996(attribute);
            class_2960 key = class_2960.method_12829(entry.getKey());
            // Entries are skipped silently when the key resolves to no attribute, the entity lacks
            // that attribute, or the key is not a valid identifier.
            if (instance == null || key == null) continue;
            // Replace any earlier summon modifier for this attribute
            class_2960 modifierId = CombatStyles.id(
                    MODIFIER_PREFIX + key.method_12836() + ID_SEPARATOR + key.method_12832());
            // The id joins the key's two parts with an underscore after the summon/ prefix, so
            // each attribute gets exactly one summon modifier slot.
            instance.method_6200(modifierId);
            instance.method_26837(new class_1322(modifierId,
                    entry.getValue().amount(), entry.getValue().operation()));
        }

        // Health is set to the maximum after all modifiers are in place, which also fully heals
        // the entity on every application.
        entity.method_6033(entity.method_6063());
    }
}
