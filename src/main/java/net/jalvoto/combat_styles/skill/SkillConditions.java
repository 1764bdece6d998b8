/*
 * Turns JSON condition definitions into Condition predicates that are built once at parse time and
 * tested against a player later. parse dispatches on a lowercased "type" key. The all_of, any_of
 * and not cases call back into parse, so conditions nest to any depth, while the other cases read
 * their fields through the string, number, array, radius and count helpers and capture the results
 * in lambdas. Malformed input or an unknown type throws IllegalArgumentException during parsing,
 * not during testing. SkillEventFilter reuses the package-visible JSON helpers and the effect
 * lookup.
 */
package net.jalvoto.combat_styles.skill;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1291;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.jalvoto.combat_styles.api.CombatStylesAPI;
import net.jalvoto.combat_styles.api.SummonAPI;
import net.jalvoto.combat_styles.compat.SpellEngineCompat;

// Parses JSON conditions into player predicates.
public final class SkillConditions {
    private SkillConditions() {}

    /**
     * A single-method predicate over a player, so that conditions can be written as lambdas and
     * combined by allOf, anyOf and negate.
     */
    @FunctionalInterface
    public interface Condition {
        boolean test(class_3222 player);
    }

    /**
     * Passes for every player. parse returns it for a null or JSON-null element, and
     * SkillEventFilter uses it when there is no condition key.
     */
    public static final Condition ALWAYS = player -> true;

    /** Parse "{condition}" or a list (treated as all_of), or null/absent to mean always. */
    public static Condition parse(com.google.gson.JsonElement element) {
        if (element == null || element.isJsonNull()) return ALWAYS;
        if (element.isJsonArray()) return allOf(parseList(element.getAsJsonArray()));
        // Primitives such as a bare string or number are rejected here, before any type lookup.
        if (!element.isJsonObject()) {
            throw new IllegalArgumentException("A condition must be an object or a list of conditions");
        }
        JsonObject json = element.getAsJsonObject();
        // Lowercasing with Locale.ROOT makes "Has_Effect" and "has_effect" equivalent whatever the
        // default locale is. A missing or non-primitive type throws from string.
        String type = string(json, KEY_TYPE).toLowerCase(Locale.ROOT);

        return switch (type) {
            // Every child is parsed eagerly, so one bad child fails the whole definition. An empty
            // list gives an all_of that always passes and an any_of that never passes.
            case "all_of" -> allOf(parseList(array(json, KEY_CONDITIONS)));
            case "any_of" -> anyOf(parseList(array(json, KEY_CONDITIONS)));
            // A missing condition key makes json.get return null, which parse turns into ALWAYS,
            // so a "not" with no child never passes.
            case "not" -> negate(parse(json.get(KEY_CONDITION)));

            // The effect id is resolved in the registry now, so an unknown id throws while parsing
            // rather than when the predicate runs.
            case "has_effect" -> hasEffect(effect(string(json, KEY_EFFECT)));
            // value is a fraction that is multiplied by method_6063 at test time, not an absolute
            // amount.
            case "health_below" -> healthBelow(number(json, KEY_VALUE));
            case "health_above" -> healthAbove(number(json, KEY_VALUE));
            // Optional spell id - without one, any cast matches.
            case "casting" -> casting(optionalString(json, KEY_SPELL));

            // radius falls back to 8.0 and count to 1, so an allies_within with neither key needs
            // one other matching player within 8.0.
            case "allies_within" -> alliesWithin(radius(json), count(json));
            // Counts the player's own pets nearby.
            case "pets_within" -> petsWithin(radius(json), count(json));
            // Counts the player's summons.
            case "summons" -> summons(count(json));
            case "enemy_with_effect" -> enemyWithEffect(effect(string(json, KEY_EFFECT)), radius(json));

            case "last_school" -> lastSchool(string(json, KEY_SCHOOL));
            case "choice" -> choice(string(json, KEY_CHOICE), string(json, KEY_OPTION));
            // min is read as a double and truncated by the int cast, so 2.9 becomes 2.
            case "counter" -> counter(string(json, KEY_COUNTER), (int) number(json, KEY_MIN));
            case "tag" -> tag(string(json, KEY_TAG));
            // The main-hand item, by weapon category and/or item tag.
            case "holding" -> holding(optionalString(json, KEY_WEAPON_CATEGORY), optionalString(json, KEY_ITEM_TAG));
            default -> throw new IllegalArgumentException("Unknown condition type " + type);
        };
    }

    /**
     * An entry that is itself an array goes through parse and becomes a nested all_of.
     */
    private static List<Condition> parseList(JsonArray array) {
        List<Condition> out = new ArrayList<>();
        for (var entry : array) out.add(parse(entry));
        return out;
    }

    /**
     * Stops at the first failing condition, so the order in the JSON decides which later tests are
     * never evaluated.
     */
    private static Condition allOf(List<Condition> conditions) {
        return player -> {
            for (Condition condition : conditions) if (!condition.test(player)) return false;
            return true;
        };
    }

    /**
     * Stops at the first passing condition; with no conditions it returns false.
     */
    private static Condition anyOf(List<Condition> conditions) {
        return player -> {
            for (Condition condition : conditions) if (condition.test(player)) return true;
            return false;
        };
    }

    private static Condition negate(Condition condition) {
        return player -> !condition.test(player);
    }

    private static Condition hasEffect(class_6880<class_1291> effect) {
        return player -> player.method_6059(effect);
    }

    /**
     * The comparison is strict: with fraction 0.5 and method_6063 at 20, this passes only while
     * method_6032 is below 10, and exactly 10 fails.
     */
    private static Condition healthBelow(double fraction) {
        return player -> player.method_6032() < player.method_6063() * fraction;
    }

    /**
     * Also strict, so at exactly the threshold neither health_below nor health_above holds.
     */
    private static Condition healthAbove(double fraction) {
        return player -> player.method_6032() > player.method_6063() * fraction;
    }

    /**
     * Fails whenever SpellEngineCompat reports that it is not loaded or that the player is not
     * casting. With a spell id, the current spell's toString must equal it exactly, and a null
     * current spell fails.
     */
    private static Condition casting(String spellId) {
        return player -> {
            if (!SpellEngineCompat.isLoaded() || !SpellEngineCompat.isCasting(player)) return false;
            if (spellId == null) return true;
            class_2960 current = SpellEngineCompat.castingSpell(player);
            return current != null && current.toString().equals(spellId);
        };
    }

    private static final String KEY_TYPE = "type";
    private static final String KEY_CONDITIONS = "conditions";
    private static final String KEY_CONDITION = "condition";
    private static final String KEY_EFFECT = "effect";
    private static final String KEY_VALUE = "value";
    private static final String KEY_SPELL = "spell";
    private static final String KEY_RADIUS = "radius";
    private static final String KEY_COUNT = "count";
    private static final String KEY_SCHOOL = "school";
    private static final String KEY_CHOICE = "choice";
    private static final String KEY_OPTION = "option";
    private static final String KEY_COUNTER = "counter";
    private static final String KEY_MIN = "min";
    private static final String KEY_WEAPON_CATEGORY = "weapon_category";
    private static final String KEY_ITEM_TAG = "item_tag";
    private static final String KEY_TAG = "tag";
    private static final String TAG_PREFIX = "#";

    /**
     * Defaults used by radius and count when the JSON leaves those keys out.
     */
    private static final int DEFAULT_COUNT = 1;
    private static final double DEFAULT_RADIUS = 8.0;

    /**
     * Counts class_1657 entities found within radius that are not the player itself, pass
     * method_5805 and fail method_7325. Because the test is size >= count, a count of 0 always
     * passes.
     */
    private static Condition alliesWithin(double radius, int count) {
        return player -> player.method_37908().method_8390(class_1657.class, player.method_5829().method_1014(radius),
                other -> other != player && other.method_5805() && !other.method_7325()).size() >= count;
    }

    /**
     * The same area query as alliesWithin, but over class_1309 entities that SkillActions.isPet
     * accepts for this player.
     */
    private static Condition petsWithin(double radius, int count) {
        return player -> player.method_37908().method_8390(class_1309.class, player.method_5829().method_1014(radius),
                pet -> SkillActions.isPet(pet, player)).size() >= count;
    }

    private static Condition summons(int count) {
        return player -> SummonAPI.summonCount(player) >= count;
    }

    /**
     * Passes as soon as one living class_1569 entity with the effect is found; there is no count
     * here.
     */
    private static Condition enemyWithEffect(class_6880<class_1291> effect, double radius) {
        return player -> !player.method_37908().method_8390(class_1309.class, player.method_5829().method_1014(radius),
                entity -> entity instanceof class_1569 && entity.method_5805() && entity.method_6059(effect)).isEmpty();
    }

    /**
     * Lowercased once at build time. Calling equals on the wanted value means a null from
     * SkillEvents.lastSchool is simply a mismatch.
     */
    private static Condition lastSchool(String school) {
        String wanted = school.toLowerCase(Locale.ROOT);
        return player -> wanted.equals(SkillEvents.lastSchool(player));
    }

    /**
     * Calling equals on the configured option turns a null selection from SkillChoices into a
     * mismatch rather than an error.
     */
    private static Condition choice(String key, String option) {
        return player -> option.equals(SkillChoices.selected(player, key));
    }

    /**
     * A counter that was never set reads as 0 from SkillCounters.get, so min 0 always passes.
     */
    private static Condition counter(String id, int min) {
        return player -> SkillCounters.get(player, id) >= min;
    }

    /**
     * Compares the literal tag string exactly, with no case folding.
     */
    private static Condition tag(String tag) {
        return player -> player.method_5752().contains(tag);
    }

    // The item tag may be written with or without a leading "#".
    private static Condition holding(String weaponCategory, String itemTag) {
        // The tag key is built once per condition, and one leading "#" is stripped, so "#a:b" and
        // "a:b" give the same key.
        var tag = itemTag == null
                ? null
                : class_6862.method_40092(class_7924.field_41197,
                        class_2960.method_60654(itemTag.startsWith(TAG_PREFIX) ? itemTag.substring(TAG_PREFIX.length()) : itemTag));
        return player -> {
            class_1799 held = player.method_6047();
            // An empty main hand never matches, even when neither a category nor a tag is given.
            if (held.method_7960()) return false;
            if (tag != null && !held.method_31573(tag)) return false;
            // Without a category, the tag test alone decides; when both are given, both must hold.
            return weaponCategory == null
                    || weaponCategory.equals(CombatStylesAPI.weaponCategory(held));
        };
    }

    /**
     * Also used by SkillEventFilter for target_has_effect, so an unknown effect id fails at load
     * time there too.
     */
    public static class_6880<class_1291> effect(String id) {
        return class_7923.field_41174.method_55841(class_2960.method_60654(id))
                .orElseThrow(() -> new IllegalArgumentException("Unknown effect " + id));
    }

    public static class_6880<class_1320> attribute(String id) {
        return class_7923.field_41190.method_55841(class_2960.method_60654(id))
                .orElseThrow(() -> new IllegalArgumentException("Unknown attribute " + id));
    }

    private static double radius(JsonObject json) {
        return json.has(KEY_RADIUS) ? number(json, KEY_RADIUS) : DEFAULT_RADIUS;
    }

    /**
     * A fractional count is truncated toward zero, so 1.5 needs 1.
     */
    private static int count(JsonObject json) {
        return json.has(KEY_COUNT) ? (int) number(json, KEY_COUNT) : DEFAULT_COUNT;
    }

    /**
     * Any primitive is accepted, so a number or boolean comes back as its string form, while an
     * object, an array or JSON null counts as missing.
     */
    static String string(JsonObject json, String key) {
        if (!json.has(key) || !json.get(key).isJsonPrimitive()) {
            throw new IllegalArgumentException("Missing \"" + key + "\"");
        }
        return json.get(key).getAsString();
    }

    /**
     * Returns null both for an absent key and for a non-primitive value, and callers read null as
     * no filter.
     */
    static String optionalString(JsonObject json, String key) {
        return json.has(key) && json.get(key).isJsonPrimitive() ? json.get(key).getAsString() : null;
    }

    /**
     * A non-numeric string passes the presence check but then throws NumberFormatException from
     * getAsDouble, which is still an IllegalArgumentException.
     */
    static double number(JsonObject json, String key) {
        if (!json.has(key) || !json.get(key).isJsonPrimitive()) {
            throw new IllegalArgumentException("Missing number \"" + key + "\"");
        }
        return json.get(key).getAsDouble();
    }

    static JsonArray array(JsonObject json, String key) {
        if (!json.has(key) || !json.get(key).isJsonArray()) {
            throw new IllegalArgumentException("Missing list \"" + key + "\"");
        }
        return json.getAsJsonArray(key);
    }
}
