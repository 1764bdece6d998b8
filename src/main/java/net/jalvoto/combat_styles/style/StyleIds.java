package net.jalvoto.combat_styles.style;

/**
 * Translation key prefixes for style metadata resources.
 *
 * <p>Translation keys are composed from these prefix constants instead of raw string literals.
 *
 * <p>The separator for compound ids (e.g. {@code style_id1;style_id2}) is shared across the metadata
 * system.
 */
public final class StyleIds {

    /** Separator for compound ids (sequence strings: {@code id1;id2}). */
    public static final String SEQUENCE_DELIMITER = ";";

    // -- Translation key prefixes --

    /** Prefix for style button label keys. Append {@code styleId} to get the full key. */
    public static final String STYLE_NAME_PREFIX = "combat_styles.style.";

    /** Prefix for style tooltip description keys. */
    public static final String STYLE_DESC_PREFIX = "combat_styles.style_desc.";

    /** Prefix for style sidebar category label keys. */
    public static final String CATEGORY_PREFIX = "combat_styles.category.";

    /** Prefix for hitbox name keys. */
    public static final String HITBOX_PREFIX = "combat_styles.hitbox.";

    /** Prefix for style condition keys. */
    public static final String CONDITION_PREFIX = "combat_styles.condition.";

    /** Prefix for style rarity labels (e.g. {@code combat_styles.rarity.epic}). */
    public static final String RARITY_PREFIX = "combat_styles.rarity.";

    /** Prefix for school labels. */
    public static final String SCHOOL_PREFIX = "combat_styles.school.";

    /** Prefix for damage type keys. */
    public static final String DAMAGE_TYPE_PREFIX = "damage_type.";

    /** Prefix for damage type tag keys. */
    public static final String DAMAGE_TYPE_TAG_PREFIX = "damage_type_tag.";

    /**
     * Holds constants only. StyleRarity.translationKey writes the rarity prefix as its own
     * literal, so changing RARITY_PREFIX here leaves rarity keys unchanged.
     */
    private StyleIds() {}
}
