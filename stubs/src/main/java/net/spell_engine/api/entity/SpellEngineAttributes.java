// Stand-in for Spell Engine's own entity attributes; not that mod's code.
package net.spell_engine.api.entity;

import net.minecraft.class_1320;
import net.minecraft.class_1329;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

/** Attributes every living entity carries: the chance (in percent) to evade a hit outright. */
public final class SpellEngineAttributes {
    public static final class_6880<class_1320> EVASION_CHANCE = register("evasion_chance", 0.0, 0.0, 100.0);

    private SpellEngineAttributes() {}

    private static class_6880<class_1320> register(String path, double fallback, double min, double max) {
        class_1320 attribute = new class_1329("attribute.name.spell_engine." + path, fallback, min, max);
        class_2378.method_10230(class_7923.field_41190, class_2960.method_60655("spell_engine", path), attribute);
        return class_7923.field_41190.method_47983(attribute);
    }
}
