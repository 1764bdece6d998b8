// Stand-in for Spell Engine's CombatEvents; not that mod's code.
package net.spell_engine.api.event;

import net.minecraft.class_1282;
import net.minecraft.class_1309;

/** Combat events of Spell Engine. */
public final class CombatEvents {
    private CombatEvents() {}

    /** An entity evaded a hit. */
    public static final Event<EntityEvasion> ENTITY_EVASION = new Event<>();

    @FunctionalInterface
    public interface EntityEvasion {
        void onEvasion(Args args);

        record Args(class_1309 entity, class_1282 source) {}
    }

    public static void fireEvasion(class_1309 entity, class_1282 source) {
        EntityEvasion.Args args = new EntityEvasion.Args(entity, source);
        for (EntityEvasion handler : ENTITY_EVASION.handlers()) handler.onEvasion(args);
    }
}
