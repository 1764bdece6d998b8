// Stand-in for Spell Power's SpellPower; not that mod's code.
package net.spell_power.api;

import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_2960;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

/** An entity's spell power in a school, read from the school's attribute. */
public final class SpellPower {
    private static final double BASE_CRITICAL_CHANCE = 0.05;
    private static final double BASE_CRITICAL_DAMAGE = 1.5;

    private SpellPower() {}

    /** Power in a school, with critical chance (0..1) and critical damage multiplier. */
    public record Result(SpellSchool school, double baseValue, double criticalChance, double criticalDamage) {}

    public static Result getSpellPower(SpellSchool school, class_1309 entity) {
        double power = school == null ? 0 : attribute(entity, school.id, 0);
        double chance = BASE_CRITICAL_CHANCE + attribute(entity, class_2960.method_60655("spell_power", "critical_chance"), 0) / 100;
        double damage = BASE_CRITICAL_DAMAGE + attribute(entity, class_2960.method_60655("spell_power", "critical_damage"), 0) / 100;
        return new Result(school, power, chance, damage);
    }

    private static double attribute(class_1309 entity, class_2960 id, double fallback) {
        class_6880<class_1320> attribute = class_7923.field_41190.method_55841(id).orElse(null);
        if (entity == null || attribute == null || entity.method_5996(attribute) == null) return fallback;
        return entity.method_45325(attribute);
    }
}
