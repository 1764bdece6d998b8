package net.jalvoto.combat_styles.progression;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1657;
import net.jalvoto.combat_styles.skill.SkillGrants;
import net.jalvoto.combat_styles.style.StyleEntry;

/**
 * Access to a player's attack-style progression: the styles they have learned and
 * the styles granted through skills.
 */
public final class StyleProgression {

    /** Copies credited to each granted style. */
    private static final int GRANTED_COPIES = 1;

    private StyleProgression() {
    }

    /** The player's learned-styles map, or null if the player carries none. */
    public static LearnedStyles of(class_1657 player) {
        // Only players that implement LearnedStylesHolder carry a map.
        if (player instanceof LearnedStylesHolder holder) {
            return holder.combat_styles$learned();
        }
        return null;
    }

    /** Migrates the player's learned keys to their current form, if a map is present. */
    public static void migrate(class_1657 player) {
        LearnedStyles learned = of(player);
        if (learned != null) learned.migrate();
    }

    /** Has the player learned this style (granted counts as known). */
    public static boolean hasLearned(class_1657 player, String styleId) {
        if (player == null || styleId == null) return false;
        LearnedStyles learned = of(player);
        // The learned map is checked first; grants are looked up only when the style is not
        // learned.
        return ((learned != null && learned.has(styleId)))
            // granted styles count as learned
            || SkillGrants.stylesOf(player).contains(styleId);
    }

    /** Learns a style for the player; returns false if there is no map or the copies are capped. */
    public static boolean learn(class_1657 player, String styleId) {
        LearnedStyles learned = of(player);
        return learned != null && learned.learn(styleId);
    }

    /** Learns a user style: its copy plus its remembered customization. */
    public static boolean learn(class_1657 player, StyleEntry entry) {
        LearnedStyles learned = of(player);
        return learned != null && learned.learn(entry);
    }

    /** The player's remembered customizations. */
    public static Map<String, StyleEntry> variants(class_1657 player) {
        LearnedStyles learned = of(player);
        return learned == null ? Map.of() : learned.allVariants();
    }

    /** The player's learned styles plus granted ones, with copy counts. */
    public static Map<String, Integer> all(class_1657 player) {
        LearnedStyles learned = of(player);
        Map<String, Integer> own = learned == null ? Map.of() : learned.all();
        // Granted styles join even when never learned.
        List<String> granted = SkillGrants.stylesOf(player);
        // With no grants, the immutable learned copy is returned unchanged.
        if (granted.isEmpty()) return own;
        Map<String, Integer> merged = new LinkedHashMap<>(own);
        // putIfAbsent keeps an existing learned count. A grant adds one copy only for a style that
        // was never learned.
        for (String styleId : granted) merged.putIfAbsent(styleId, GRANTED_COPIES);
        return merged;
    }

    /** Learned copies of a style toward its cap. */
    public static int copies(class_1657 player, String styleId) {
        LearnedStyles learned = of(player);
        int own = learned == null ? 0 : learned.count(styleId);
        // A grant stands in as one copy, but never adds to learned copies: only the highest applies.
        return SkillGrants.stylesOf(player).contains(styleId) ? Math.max(own, GRANTED_COPIES) : own;
    }

    /** Number of distinct styles learned (0 if the player carries no map). */
    public static int count(class_1657 player) {
        LearnedStyles learned = of(player);
        // Unlike all(), this ignores grants and counts distinct keys, not distinct styles.
        return learned == null ? 0 : learned.distinctCount();
    }
}
