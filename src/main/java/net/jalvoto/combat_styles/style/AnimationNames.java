/*
 * Builds a display label from an animation path in three passes over a lowercased copy: strip one
 * weapon base from the start, swap each contained motion phrase for its label and an underscore,
 * then split the rest on underscores and map each piece through the token table or capitalise it.
 * The three tables are filled once in the static block and only read afterwards, so their
 * insertion order is the matching order. Labels gather in a list and are de-duplicated in
 * first-seen order before joining with spaces.
 */
package net.jalvoto.combat_styles.style;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Turns animation paths into readable names: a leading weapon base, then known motion phrases in
 * declaration order, then leftover tokens. Each word is taken once.
 */
public final class AnimationNames {

    /**
     * Tried in insertion order. The first key that is the whole path or a prefix followed by an
     * underscore is used.
     */
    private static final Map<String, String> WEAPONS = new LinkedHashMap<>();
    /**
     * Each found phrase is replaced before later keys are tested, so compound keys sit ahead of
     * the shorter keys they contain: "slash_horizontal" is consumed before "hori" could match
     * inside it, and "updown_slash" before "updown".
     */
    private static final Map<String, String> PHRASES = new LinkedHashMap<>();
    /**
     * Matched only against a whole leftover piece, so unlike the other tables its order has no
     * effect.
     */
    private static final Map<String, String> TOKENS = new LinkedHashMap<>();

    static {
        // Weapon bases.
        WEAPONS.put("greathammer", "Great Hammer");
        WEAPONS.put("meat_shredder", "Meat Shredder");
        WEAPONS.put("battlestaff", "Battlestaff");
        WEAPONS.put("greatsword", "Greatsword");
        WEAPONS.put("doubleaxe", "Twin Axe");
        WEAPONS.put("warglaive", "Warglaive");
        WEAPONS.put("dual_handed", "Dual");
        WEAPONS.put("two_handed", "Two-Handed");
        WEAPONS.put("one_handed", "One-Handed");
        WEAPONS.put("greataxe", "Great Axe");
        WEAPONS.put("claymore", "Claymore");
        WEAPONS.put("er_sword", "Sword");
        WEAPONS.put("chakram", "Chakram");
        WEAPONS.put("halberd", "Halberd");
        WEAPONS.put("trident", "Trident");
        WEAPONS.put("cutlass", "Cutlass");
        WEAPONS.put("katana", "Katana");
        WEAPONS.put("rapier", "Rapier");
        WEAPONS.put("dagger", "Dagger");
        WEAPONS.put("glaive", "Glaive");
        WEAPONS.put("spear", "Spear");
        WEAPONS.put("sword", "Sword");
        WEAPONS.put("claw", "Claw");
        WEAPONS.put("fist", "Fist");
        WEAPONS.put("axe", "Axe");

        // Motion phrases, checked in this order.
        PHRASES.put("slash_switch_blade", "Reverse-Grip Slash");
        PHRASES.put("double_cross_slash", "Crossing Flurry");
        PHRASES.put("swipe_horizontal", "Wide Swipe");
        PHRASES.put("slash_horizontal", "Horizontal Slash");
        PHRASES.put("swipe_vertical", "Vertical Swipe");
        PHRASES.put("slash_vertical", "Overhead Cleave");
        PHRASES.put("slash_uncross", "Uncrossing Slash");
        PHRASES.put("chakram_throw", "Chakram Throw");
        PHRASES.put("stab_mounted", "Mounted Thrust");
        PHRASES.put("updown_slash", "Descending Slash");
        PHRASES.put("downup_slash", "Rising Slash");
        PHRASES.put("slash_cross", "Crossing Slash");
        PHRASES.put("double_updown", "Twin Descending");
        PHRASES.put("double_stab", "Double Thrust");
        PHRASES.put("spin_slash", "Spinning Slash");
        PHRASES.put("slamslash", "Slamming Slash");
        PHRASES.put("slam_heavy", "Heavy Slam");
        PHRASES.put("rleg_lead", "Right-Foot Lead");
        PHRASES.put("lleg_lead", "Left-Foot Lead");
        PHRASES.put("double_ii", "Parallel Rake");
        PHRASES.put("double_x", "Cross Rake");
        PHRASES.put("double_u", "Sweeping Rake");
        PHRASES.put("heavy_up", "Heavy Rise");
        PHRASES.put("stabup", "Rising Thrust");
        PHRASES.put("updown", "Descending");
        PHRASES.put("downup", "Rising");
        PHRASES.put("rotate", "Spinning");
        PHRASES.put("hori", "Horizontal");
        PHRASES.put("vert", "Vertical");

        // Leftover direction/motion tokens.
        TOKENS.put("rl", "Right-to-Left");
        TOKENS.put("lr", "Left-to-Right");
        TOKENS.put("lrl", "Triple Left");
        TOKENS.put("rlr", "Triple Right");
        TOKENS.put("stab", "Thrust");
        TOKENS.put("poke", "Jab");
        TOKENS.put("kendo", "Kendo Stance");
        TOKENS.put("style", "Flourish");
        TOKENS.put("grounded", "Grounded");
        TOKENS.put("long", "Extended");
        TOKENS.put("up", "Rising");
        TOKENS.put("down", "Downward");
    }

    private AnimationNames() {
    }

    /**
     * Example: "greatsword_slash_horizontal_rl" loses the base and leaves "_slash_horizontal_rl".
     * The phrase pass adds Horizontal Slash and leaves "__rl", and the split yields only rl,
     * giving "Greatsword Horizontal Slash Right-to-Left".
     */
    public static String readable(String path) {
        if (path == null || path.isBlank()) return "";
        // Locale.ROOT keeps lowercasing, and so key matching, independent of the default locale.
        String work = path.toLowerCase(Locale.ROOT);
        List<String> words = new ArrayList<>();

        // Weapon base first; the remainder is read as motion.
        for (Map.Entry<String, String> weapon : WEAPONS.entrySet()) {
            String key = weapon.getKey();
            // The underscore guard stops a base from matching the start of a longer word, so
            // "doubleaxe_x" never matches "axe".
            if (work.equals(key) || work.startsWith(key + "_")) {
                words.add(weapon.getValue());
                // The remainder keeps its leading underscore or is empty; the final split discards
                // that.
                work = work.substring(key.length());
                break;
            }
        }

        // Motion phrases.
        for (Map.Entry<String, String> phrase : PHRASES.entrySet()) {
            // contains searches anywhere, not only between underscores, so a phrase can match
            // inside a longer word.
            if (work.contains(phrase.getKey())) {
                words.add(phrase.getValue());
                // Every occurrence becomes an underscore rather than nothing, so text on either
                // side stays as separate pieces for the split.
                work = work.replace(phrase.getKey(), "_");
            }
        }

        // Leftover tokens.
        for (String part : work.split("_")) {
            // Leading, trailing or doubled underscores produce empty pieces.
            if (part.isBlank()) continue;
            // Unknown pieces keep their text with only the first letter upper-cased, e.g.
            // "finisher" becomes Finisher.
            words.add(TOKENS.getOrDefault(part, capitalise(part)));
        }

        // Different sources can give one label: "spear_downup_up" yields Spear, Rising from the
        // phrase, then Rising from the token up. The set keeps the first, giving "Spear Rising".
        Set<String> seen = new LinkedHashSet<>(words);
        return String.join(" ", seen).trim();
    }

    private static String capitalise(String word) {
        return word.isEmpty() ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1);
    }
}
