package net.jalvoto.combat_styles.equipment;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * One thing that happened to the player's summon, carried on the {@link EquipmentContext}
 * for callbacks scoped {@code on_summon_spawn}, {@code on_summon_death}, or
 * {@code on_summon_kill}.
 *
 * @param summon the entity the event is about
 * @param other  the other living entity involved, or null
 */
public record SummonEvent(Kind kind, class_1297 summon, class_1309 other) {

    public enum Kind {
        SPAWN,
        DEATH,
        KILL
    }

    /** The summon's registered entity type id, or an empty string when unknown. */
    public String summonId() {
        // A null summon yields an empty id, so callers can compare ids without a null check.
        if (summon == null) return "";
        class_2960 id = class_7923.field_41177.method_10221(summon.method_5864());
        // An id the registry cannot give also maps to the empty string, so that summon matches no
        // listed entity id.
        return id == null ? "" : id.toString();
    }
}
