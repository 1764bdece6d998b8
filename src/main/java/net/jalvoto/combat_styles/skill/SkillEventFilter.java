/*
 * Holds one event trigger loaded from JSON and decides whether a fired SkillEvents.Event sets it
 * off. parse reads the event id and the optional filter keys, resolving the effect and the nested
 * condition up front through SkillConditions. It stores each absent numeric threshold as -1 so
 * that matches can skip it. matches runs its checks in a fixed order and returns false at the
 * first one that fails, leaving the tick test, the random draw and the player condition for last.
 */
package net.jalvoto.combat_styles.skill;

import com.google.gson.JsonObject;

import java.util.Locale;

import net.minecraft.class_1291;
import net.minecraft.class_6880;

// An event trigger: the event type plus optional filters, all of which must hold for a match.
public record SkillEventFilter(
        SkillEvents.Type type,
        String spell,
        String school,
        boolean schoolChanged,
        class_6880<class_1291> targetEffect,
        double targetHealthBelow,
        double selfHealthBelow,
        double selfHealthAbove,
        String counter,
        double chance,
        int every,
        // Any further condition on the player.
        SkillConditions.Condition condition) {

    private static final String KEY_EVENT = "event";
    private static final String KEY_SPELL = "spell";
    private static final String KEY_SCHOOL = "school";
    private static final String KEY_SCHOOL_CHANGED = "school_changed";
    private static final String KEY_TARGET_EFFECT = "target_has_effect";
    private static final String KEY_TARGET_HEALTH_BELOW = "target_health_below";
    private static final String KEY_SELF_HEALTH_BELOW = "self_health_below";
    private static final String KEY_SELF_HEALTH_ABOVE = "self_health_above";
    private static final String KEY_COUNTER = "counter";
    private static final String KEY_CHANCE = "chance";
    private static final String KEY_EVERY = "every";
    private static final String KEY_CONDITION = "condition";

    /**
     * Marks an omitted threshold. matches tests it by exact equality, so a threshold written as -1
     * in the JSON behaves as if it were unset.
     */
    private static final double UNSET = -1D;
    /**
     * The default chance. matches only draws a random number when chance is below this, so a
     * chance of 1 or more never blocks.
     */
    private static final double ALWAYS = 1D;

    public static SkillEventFilter parse(JsonObject json) {
        String event = SkillConditions.string(json, KEY_EVENT);
        // The id is lowercased before lookup, so event ids are case-insensitive, while the error
        // message shows the id as written.
        SkillEvents.Type type = SkillEvents.Type.byId(event.toLowerCase(Locale.ROOT));
        if (type == null) throw new IllegalArgumentException("Unknown event " + event);

        String effectId = SkillConditions.optionalString(json, KEY_TARGET_EFFECT);
        String school = SkillConditions.optionalString(json, KEY_SCHOOL);
        // school is lowercased here, but spell and counter keep the case they were written with,
        // so those must match exactly.
        return new SkillEventFilter(type,
                SkillConditions.optionalString(json, KEY_SPELL),
                school == null ? null : school.toLowerCase(Locale.ROOT),
                json.has(KEY_SCHOOL_CHANGED) && json.get(KEY_SCHOOL_CHANGED).getAsBoolean(),
                effectId == null ? null : SkillConditions.effect(effectId),
                optional(json, KEY_TARGET_HEALTH_BELOW),
                optional(json, KEY_SELF_HEALTH_BELOW),
                optional(json, KEY_SELF_HEALTH_ABOVE),
                SkillConditions.optionalString(json, KEY_COUNTER),
                json.has(KEY_CHANCE) ? SkillConditions.number(json, KEY_CHANCE) : ALWAYS,
                json.has(KEY_EVERY) ? (int) SkillConditions.number(json, KEY_EVERY) : 0,
                json.has(KEY_CONDITION) ? SkillConditions.parse(json.get(KEY_CONDITION)) : SkillConditions.ALWAYS);
    }

    public boolean matches(SkillEvents.Event event) {
        if (event.type() != type) return false;
        if (spell != null && !spell.equals(event.spell())) return false;
        if (school != null && !school.equals(event.school())) return false;
        // Requires a school that differs from the last one SkillEvents recorded for the player.
        if (schoolChanged && (event.school() == null || event.school().equals(SkillEvents.lastSchool(event.player())))) return false;
        // Filters on the target fail whenever the event carries no other entity.
        if (targetEffect != null && (event.other() == null || !event.other().method_6059(targetEffect))) return false;
        // With 0.25 and method_6063 at 40, this passes only while the target's method_6032 is
        // under 10.
        if (targetHealthBelow != UNSET && (event.other() == null
                || event.other().method_6032() >= event.other().method_6063() * targetHealthBelow)) return false;
        // Both self thresholds are strict, so a value exactly at the threshold fails either
        // filter.
        if (selfHealthBelow != UNSET && event.player().method_6032() >= event.player().method_6063() * selfHealthBelow) return false;
        if (selfHealthAbove != UNSET && event.player().method_6032() <= event.player().method_6063() * selfHealthAbove) return false;
        if (counter != null && !counter.equals(event.counter())) return false;
        // Tests the world tick, not a count of events: with every 20, an event on tick 40 passes
        // and one on tick 41 fails, however often the event fires.
        if (every > 0 && event.player().method_37908().method_8510() % every != 0) return false;
        // Drawn only after the cheaper checks pass; with chance 0.3, a draw of 0.25 passes and a
        // draw of 0.4 fails.
        if (chance < ALWAYS && event.player().method_59922().method_43058() >= chance) return false;
        return condition.test(event.player());
    }

    /**
     * Absent keys give UNSET. Present keys go through SkillConditions.number, so they must be
     * primitives.
     */
    private static double optional(JsonObject json, String key) {
        return json.has(key) ? SkillConditions.number(json, key) : UNSET;
    }
}
