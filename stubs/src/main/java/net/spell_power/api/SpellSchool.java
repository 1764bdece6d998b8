// Stand-in for Spell Power's SpellSchool; not that mod's code.
package net.spell_power.api;

import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_8110;

/** A school of magic: its id (also the id of its power attribute) and its damage type. */
public final class SpellSchool {
    public final class_2960 id;
    public final class_5321<class_8110> damageType;

    public SpellSchool(class_2960 id) {
        this.id = id;
        this.damageType = class_5321.method_29179(class_7924.field_42534, id);
    }

    @Override
    public String toString() { return id.toString(); }
}
