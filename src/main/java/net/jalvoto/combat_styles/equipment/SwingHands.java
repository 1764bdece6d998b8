package net.jalvoto.combat_styles.equipment;

/**
 * The {@code swings} setting: which hands a swing may come from.
 */
public enum SwingHands implements net.minecraft.class_3542 {
    OWN_HAND,
    ANY;

    public static final String KEY = "swings";

    private static final String TOOLTIP_PREFIX = "tooltip.combat_styles.swings.";

    public static final com.mojang.serialization.Codec<SwingHands> CODEC =
            net.minecraft.class_3542.method_28140(SwingHands::values);

    @Override
    public String method_15434() {
        // Serialized name: OWN_HAND becomes "own_hand". The codec matches on it, so renaming a
        // constant changes the encoded value.
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    /** The translation key of this value's tooltip. */
    public String tooltipKey() {
        // E.g. ANY gives "tooltip.combat_styles.swings.any".
        return TOOLTIP_PREFIX + method_15434();
    }

}
