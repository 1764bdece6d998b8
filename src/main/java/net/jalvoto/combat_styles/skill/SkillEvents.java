package net.jalvoto.combat_styles.skill;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_3222;
import net.minecraft.class_6025;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.entity.SummonOwner;

/**
 * Per-player event bus for skill triggers. Combat, spell and counter hooks report here, and each
 * subscribed listener is handed every event for its player.
 *
 * <p>A listener stays subscribed under its key until it is replaced or removed.</p>
 */
public final class SkillEvents {
    private SkillEvents() {
    }

    /** What may happen to a player. */
    public enum Type {
        /** The player takes a hit. */
        HURT,
        /** The player dealt a hit. */
        HIT,
        /** The player killed something. */
        KILL,
        /** The player avoided a blow. */
        EVASION,
        /** A spell was cast. */
        SPELL_CAST,
        /** Something was healed by a spell. */
        HEAL,
        /** A server tick passed for a player with listeners. */
        TICK,
        /** A thing the player is answerable for hit. */
        SUMMON_HIT,
        /** A thing the player is answerable for killed. */
        SUMMON_KILL,
        /** A resource counter reached its ceiling. */
        COUNTER_MAX;

        /** The lower-case name of this type. */
        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        /**
         * The reverse of id(). It returns null for a null or unknown id rather than throwing, so
         * callers must check for null.
         */
        public static Type byId(String id) {
            if (id == null) {
                return null;
            }
            for (Type type : values()) {
                if (type.id().equals(id)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * What a listener is handed: who did what, to whom, and which spell (null when there was none).
     *
     * @param school the spell's school, or null when none was given.
     */
    public record Event(Type type, class_3222 player, class_1309 other, String spell, String school,
                        String counter, float amount) {
        /**
         * Shorthand for events with no spell, school or counter. The amount is 0.
         */
        public static Event of(Type type, class_3222 player, class_1309 other) {
            return new Event(type, player, other, null, null, null, 0.0f);
        }
    }

    @FunctionalInterface
    public interface Listener {
        void on(Event event);
    }

    // player -> key -> listener. Subscribing again under the same key replaces the listener.
    private static final Map<UUID, Map<String, Listener>> LISTENERS = new ConcurrentHashMap<>();

    // The school of the spell a player last cast.
    private static final Map<UUID, String> LAST_SCHOOL = new ConcurrentHashMap<>();

    /** Subscribe. Re-subscribing under one {@code key} replaces it; a null listener removes it. */
    public static void listen(class_3222 player, String key, Listener listener) {
        if (player == null || key == null) {
            return;
        }
        // The per-player map is created even on removal, so unlistening a player with no listeners
        // leaves an empty map until forget. hasListeners counts an empty map as none.
        Map<String, Listener> map = LISTENERS.computeIfAbsent(player.method_5667(), id -> new ConcurrentHashMap<>());
        if (listener == null) {
            map.remove(key);
        } else {
            map.put(key, listener);
        }
    }

    public static void unlisten(class_3222 player, String key) {
        listen(player, key, null);
    }

    /** Whether anything listens for this player. */
    public static boolean hasListeners(class_1657 player) {
        Map<String, Listener> map = player == null ? null : LISTENERS.get(player.method_5667());
        return map != null && !map.isEmpty();
    }

    /** The school of the spell the player last cast, or null when none was recorded. */
    public static String lastSchool(class_1657 player) {
        return player == null ? null : LAST_SCHOOL.get(player.method_5667());
    }

    /**
     * Tell the player's listeners that something happened. A listener that throws is logged and the
     * rest still run.
     */
    public static void fire(Event event) {
        if (event == null || event.player() == null) {
            return;
        }
        Map<String, Listener> map = LISTENERS.get(event.player().method_5667());
        if (map == null || map.isEmpty()) {
            return;
        }
        // Dispatch runs over a snapshot, so a listener may listen or unlisten during the loop
        // without disturbing it. A listener added now only sees later events.
        for (Listener listener : new ArrayList<>(map.values())) {
            try {
                listener.on(event);
            } catch (Throwable throwable) {
                CombatStyles.LOGGER.error("Skill event {} failed", event.type().id(), throwable);
            }
        }
    }

    /**
     * A living entity took damage. {@code victim} is the one struck, {@code source} the damage; a hit
     * by something a player owns is credited to that player as a summon hit.
     */
    public static void hurt(class_1309 victim, class_1282 source, float amount) {
        // Worlds where method_8608 holds are skipped. viewOf uses the same test to choose the
        // client mirror.
        if (victim == null || victim.method_37908().method_8608()) {
            return;
        }
        class_1297 attacker = attackerOf(source);
        // An attacker that is not a class_1309 reaches listeners as a null other.
        class_1309 livingAttacker = attacker instanceof class_1309 le ? le : null;

        // When one player hits another, this single call fires HURT for the victim and HIT for the
        // attacker.
        if (victim instanceof class_3222 player) {
            fire(new Event(Type.HURT, player, livingAttacker, null, null, null, amount));
        }

        // Self-inflicted damage raises no HIT. In the else branch, the owner != victim check stops
        // a summon's hit on its own owner from counting as SUMMON_HIT.
        if (attacker instanceof class_3222 player && attacker != victim) {
            fire(new Event(Type.HIT, player, victim, null, null, null, amount));
        } else {
            class_3222 owner = ownerOf(attacker);
            if (owner != null && owner != victim) {
                fire(new Event(Type.SUMMON_HIT, owner, victim, null, null, null, amount));
            }
        }
    }

    /** A living entity died, credited to the player or the owner of whatever killed it. */
    public static void died(class_1309 dying, class_1282 source) {
        if (dying == null || dying.method_37908().method_8608()) {
            return;
        }
        class_1297 killer = attackerOf(source);
        // KILL and SUMMON_KILL exclude each other. A player killer returns before ownership is
        // looked at.
        if (killer instanceof class_3222 player && killer != dying) {
            fire(Event.of(Type.KILL, player, dying));
            return;
        }
        class_3222 owner = ownerOf(killer);
        if (owner != null && owner != dying) {
            fire(Event.of(Type.SUMMON_KILL, owner, dying));
        }
    }

    /** A spell was cast. */
    public static void spellCast(class_1657 caster, String spellId, String school, class_1309 target) {
        if (!(caster instanceof class_3222 player)) {
            return;
        }
        // Fired before LAST_SCHOOL is updated, so a listener that calls lastSchool here sees the
        // previous cast's school.
        fire(new Event(Type.SPELL_CAST, player, target, spellId, school, null, 0.0f));
        // A null school keeps the earlier record instead of clearing it.
        if (school != null) {
            LAST_SCHOOL.put(player.method_5667(), school);
        }
    }

    /** Something was healed by a spell. */
    public static void heal(class_1297 caster, String spellId, class_1309 target, float amount) {
        if (!(caster instanceof class_3222 player)) {
            return;
        }
        fire(new Event(Type.HEAL, player, target, spellId, null, null, amount));
    }

    /** Fires a tick event for a player that has listeners. */
    public static void tick(class_3222 player) {
        // Checking for listeners first avoids building an Event for every player on every tick.
        if (hasListeners(player)) {
            fire(Event.of(Type.TICK, player, null));
        }
    }

    /** A resource filled. */
    public static void counterMax(class_3222 player, String counter) {
        // A null player needs no guard here, because fire drops events that have no player.
        fire(new Event(Type.COUNTER_MAX, player, null, null, null, counter, 0.0f));
    }

    /** The player avoided a blow outright. */
    public static void evaded(class_1309 entity, class_1282 source) {
        if (!(entity instanceof class_3222 player)) {
            return;
        }
        class_1297 attacker = attackerOf(source);
        fire(Event.of(Type.EVASION, player, attacker instanceof class_1309 le ? le : null));
    }

    /**
     * Without this call, both maps keep an entry for every departed player.
     */
    public static void forget(UUID playerId) {
        LISTENERS.remove(playerId);
        LAST_SCHOOL.remove(playerId);
    }

    private static class_1297 attackerOf(class_1282 source) {
        if (source == null) {
            return null;
        }
        class_1297 attacker = source.method_5529();
        // The projectile's method_24921 is used only when method_5529 gives nothing, so a directly
        // reported attacker takes precedence.
        if (attacker == null && source.method_5526() instanceof class_1676 proj) {
            attacker = proj.method_24921();
        }
        return attacker;
    }

    /** The player a summon answers to, so a reward credits the player and not the creature. */
    private static class_3222 ownerOf(class_1297 entity) {
        if (entity == null) {
            return null;
        }
        // Summon ownership is checked first. An entity that is both a summon and a class_6025 is
        // credited through SummonOwner.
        if (SummonOwner.isSummon(entity)
                && SummonOwner.ownerPlayer(entity) instanceof class_3222 player) {
            return player;
        }
        // Fall back to vanilla ownership for tamed and other ownable entities.
        if (entity instanceof class_6025 ownable && ownable.method_35057() instanceof class_3222 player) {
            return player;
        }
        return null;
    }
}
