package net.jalvoto.combat_styles.entity;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2487;

/**
 * Copies a slain mob's saved data onto the mob raised from it, so it rises as itself, with or without its gear.
 */
public final class RaisedBody {

    /**
     * Saved keys left out of the copy: identity, health, timers, motion, effects and other per-life state.
     */
    private static final List<String> DROPPED = List.of("UUID", "Health", "DeathTime", "HurtTime",
            "HurtByTimestamp", "Fire", "Motion", "FallDistance", "AbsorptionAmount", "active_effects", "Brain",
            "leash", "Passengers", "CustomName", "CustomNameVisible", "PortalCooldown", "Air", "OnGround",
            "Invulnerable", "NoAI", "DeathLootTable", "DeathLootTableSeed");
    /**
     * Gear keys, left out when the gear is not kept.
     */
    private static final List<String> GEAR = List.of("ArmorItems", "HandItems", "body_armor_item");

    private RaisedBody() {
    }

    /**
     * Copies the victim's saved data onto the raised mob when both are of the same type, then heals the raised
     * mob to full.
     *
     * @param victim   the dying foe
     * @param raised   the freshly formed unit
     * @param keepGear whether the foe's gear transfers
     */
    public static void copy(class_1309 victim, class_1297 raised, boolean keepGear) {
        // A type mismatch returns before the heal, so the raised mob keeps its spawned state and
        // health.
        if (victim.method_5864() != raised.method_5864()) return; //entity types mismatch, so no persistent data copy
        class_2487 body = victim.method_5647(new class_2487());
        // Per-life keys are removed so the raised mob keeps its own identity and starts without
        // the victim's timers, motion, effects and death state.
        DROPPED.forEach(body::method_10551);
        // Without keepGear the raised mob keeps whatever gear it spawned with.
        if (!keepGear) GEAR.forEach(body::method_10551);
        // The data is loaded only after the keys are removed, so none of the dropped values reach
        // the raised mob.
        raised.method_5651(body);
        // Health is among the dropped keys, so the raised mob is healed to full explicitly; this
        // only applies when it is a class_1309.
        if (raised instanceof class_1309 living) living.method_6033(living.method_6063());
    }
}
