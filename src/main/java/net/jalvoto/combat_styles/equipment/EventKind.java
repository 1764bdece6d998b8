/*
 * Names the events that equipment payloads can react to. Each kind carries a serialized name, used
 * by CODEC, method_15434 and the tooltip label key. It also carries a melee flag and a predicate
 * that decides whether an EquipmentTrigger listens for it. activationOf reduces a context to one
 * activation kind, and meleeOf picks the melee kinds for a swing. activationHeardBy lists the
 * non-melee kinds that a trigger hears.
 */
package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.class_3542;

public enum EventKind implements class_3542 {
    ON_HURT("on_hurt", false, EquipmentTrigger::reactsToHurt),
    ON_SHOOT("on_shoot", false, t -> t.activation().reactsToShoot()),
    ON_SHIELD_BLOCK("on_shield_block", false, t -> t.activation().reactsToBlock()),
    ON_PROJECTILE_HIT("on_projectile_hit", false, t -> t.activation().reactsToProjectileHit()),
    ON_USE("on_use", false, t -> t.activation().usesItem()),
    ON_CAST("on_cast", false, t -> t.activation().reactsToCast()),
    /**
     * The melee kinds read optional trigger flags, and an absent flag counts as not listening.
     */
    ON_KILL("on_kill", true, t -> t.onKill().orElse(false)),
    ON_MISS("on_miss", true, t -> t.onMiss().orElse(false)),
    ON_SUMMON_HIT("on_summon_hit", true, t -> t.onSummonHit().orElse(false)),

    ON_SUMMON_SPAWN("on_summon_spawn", false, t -> t.activation().summon().hears(SummonEvent.Kind.SPAWN)),
    ON_SUMMON_DEATH("on_summon_death", false, t -> t.activation().summon().hears(SummonEvent.Kind.DEATH)),
    ON_SUMMON_KILL("on_summon_kill", false, t -> t.activation().summon().hears(SummonEvent.Kind.KILL));

    public static final Codec<EventKind> CODEC = Codec.STRING.comapFlatMap(
            raw -> {
                // Decoding scans the values by serialized name. An unknown string gives an error
                // result, whose message is built only when it is requested.
                for (EventKind k : values()) if (k.name.equals(raw)) return DataResult.success(k);
                return DataResult.error(() -> "Unknown event " + raw);
            },
            EventKind::serializedName);

    private static final String LABEL_PREFIX = "tooltip.combat_styles.event_payload.";

    private final String name;
    private final boolean melee;
    private final Predicate<EquipmentTrigger> heard;

    EventKind(String name, boolean melee, Predicate<EquipmentTrigger> heard) {
        this.name = name;
        this.melee = melee;
        this.heard = heard;
    }

    public String serializedName() {
        return name;
    }

    @Override
    public String method_15434() {
        return name;
    }

    public String labelKey() {
        return LABEL_PREFIX + name;
    }

    public boolean melee() {
        return melee;
    }

    public boolean heardBy(EquipmentTrigger trigger) {
        // A null trigger hears nothing. Otherwise the kind's predicate is handed to
        // trigger.inTree.
        return trigger != null && trigger.inTree(heard);
    }

    public static EventKind activationOf(EquipmentContext context) {
        if (context == null) return null;
        // The first non-null field wins, so a context that has both hurt and shot set reports
        // ON_HURT. A context with none of these fields gives null.
        if (context.hurt() != null) return ON_HURT;
        if (context.shot() != null) return ON_SHOOT;
        if (context.blocked() != null) return ON_SHIELD_BLOCK;
        if (context.projectileHit() != null) return ON_PROJECTILE_HIT;
        if (context.used() != null) return ON_USE;
        if (context.cast() != null) return ON_CAST;
        if (context.summoned() != null) {
            return switch (context.summoned().kind()) {
                case SPAWN -> ON_SUMMON_SPAWN;
                case DEATH -> ON_SUMMON_DEATH;
                case KILL -> ON_SUMMON_KILL;
            };
        }
        return null;
    }

    public static List<EventKind> meleeOf(EquipmentContext context, boolean onHit, boolean missPhase) {
        List<EventKind> kinds = new ArrayList<>(1);
        if (context == null) return kinds;
        // The miss phase yields ON_MISS alone, whatever onHit is. On a hit, a summon hit takes
        // precedence over a kill, so the list never holds more than one kind.
        if (missPhase) {
            kinds.add(ON_MISS);
            return kinds;
        }
        if (!onHit) return kinds;
        if (context.summonHit()) {
            kinds.add(ON_SUMMON_HIT);
        } else if (context.killed()) {
            kinds.add(ON_KILL);
        }
        return kinds;
    }

    public static List<EventKind> activationHeardBy(EquipmentTrigger trigger) {
        List<EventKind> kinds = new ArrayList<>();
        for (EventKind kind : values()) {
            // Melee kinds are left out even when the trigger's flags would accept them.
            if (!kind.melee && kind.heardBy(trigger)) kinds.add(kind);
        }
        return kinds;
    }
}
