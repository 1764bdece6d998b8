// Stand-in for Spell Power's SpellSchools; not that mod's code.
package net.spell_power.api;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_2960;

/** The known schools by id. */
public final class SpellSchools {
    private static final Map<class_2960, SpellSchool> SCHOOLS = new ConcurrentHashMap<>();

    public static final SpellSchool ARCANE = register(new SpellSchool(id("arcane")));
    public static final SpellSchool FIRE = register(new SpellSchool(id("fire")));
    public static final SpellSchool FROST = register(new SpellSchool(id("frost")));
    public static final SpellSchool HEALING = register(new SpellSchool(id("healing")));
    public static final SpellSchool LIGHTNING = register(new SpellSchool(id("lightning")));
    public static final SpellSchool SOUL = register(new SpellSchool(id("soul")));

    private SpellSchools() {}

    private static class_2960 id(String path) { return class_2960.method_60655("spell_power", path); }

    public static SpellSchool register(SpellSchool school) {
        SCHOOLS.put(school.id, school);
        return school;
    }

    public static SpellSchool getSchool(String id) {
        class_2960 parsed = class_2960.method_12829(id.contains(":") ? id : "spell_power:" + id);
        return parsed == null ? null : SCHOOLS.get(parsed);
    }

    public static Collection<SpellSchool> all() { return List.copyOf(SCHOOLS.values()); }
}
