package net.jalvoto.combat_styles.effect;

import net.minecraft.class_1291;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.jalvoto.combat_styles.CombatStyles;

/**
 * Resolves a status-effect id string to its registry entry. An id without a
 * namespace goes through {@link CombatStyles#id}; a null, blank, malformed or
 * unknown id resolves to null rather than throwing.
 */
public final class EffectLookup {

    private EffectLookup() {
    }

    public static class_6880<class_1291> of(String id) {
        if (id == null || id.isBlank()) return null;
        // "bleed" resolves inside the mod's namespace, while "minecraft:poison" is parsed as
        // written. A malformed namespaced id yields null here.
        class_2960 location = id.indexOf(':') < 0 ? CombatStyles.id(id) : class_2960.method_12829(id);
        if (location == null) return null;
        // An id that parses but is not registered yields null, not an exception.
        return class_7923.field_41174.method_40264(class_5321.method_29179(class_7924.field_41208, location)).orElse(null);
    }
}
