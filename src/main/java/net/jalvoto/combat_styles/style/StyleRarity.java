package net.jalvoto.combat_styles.style;

import com.mojang.serialization.Codec;

import net.minecraft.class_124;
import net.minecraft.class_1814;
import net.minecraft.class_3542;

/**
 * A rarity tier for a style, chosen by how far its stats deviate: the higher the deviation, the
 * rarer the tier.
 */
public enum StyleRarity implements class_3542 {

    COMMON("common", class_124.field_1080, class_1814.field_8906, 0.0),
    UNCOMMON("uncommon", class_124.field_1060, class_1814.field_8907, 0.12),
    RARE("rare", class_124.field_1075, class_1814.field_8903, 0.3),
    EPIC("epic", class_124.field_1076, class_1814.field_8904, 0.55),
    /**
     * EPIC, LEGENDARY and MYTHIC share one item rarity and differ only in colour and threshold.
     */
    LEGENDARY("legendary", class_124.field_1065, class_1814.field_8904, 0.75),
    MYTHIC("mythic", class_124.field_1061, class_1814.field_8904, 0.9);

    public static final Codec<StyleRarity> CODEC = class_3542.method_28140(StyleRarity::values);

    private final String key;
    private final class_124 color;
    private final class_1814 itemRarity;
    /** The lowest deviation that reaches this tier. */
    private final double threshold;

    StyleRarity(String key, class_124 color, class_1814 itemRarity, double threshold) {
        this.key = key;
        this.color = color;
        this.itemRarity = itemRarity;
        this.threshold = threshold;
    }

    public String translationKey() {
        // Same text as StyleIds.RARITY_PREFIX, written out separately.
        return "combat_styles.rarity." + key;
    }

    public class_124 color() {
        return color;
    }

    public class_1814 itemRarity() {
        return itemRarity;
    }

    public String key() {
        return key;
    }

    @Override
    public String method_15434() {
        return key;
    }

    /** The tier with this key, ignoring case, or COMMON when none matches. */
    public static StyleRarity byKey(String key) {
        for (StyleRarity rarity : values()) {
            // A null or unknown key matches nothing and falls back to COMMON.
            if (rarity.key.equalsIgnoreCase(key)) return rarity;
        }
        return COMMON;
    }

    /** The highest tier whose threshold the deviation reaches. */
    public static StyleRarity fromDeviation(double deviation) {
        StyleRarity best = COMMON;
        for (StyleRarity rarity : values()) {
            // values() runs in declaration order with ascending thresholds, so the last tier
            // reached wins. For example, 0.6 gives EPIC. Negative or NaN deviations stay COMMON.
            // Reordering the constants changes results.
            if (deviation >= rarity.threshold) best = rarity;
        }
        return best;
    }
}
