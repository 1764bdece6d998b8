package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.class_3542;

/**
 * Where an item must be for its effect to apply: anywhere, held, or worn.
 */
public enum ActiveIn implements class_3542 {

    ANY, HELD, WORN;

    public static final String KEY = "active_in";
    /** Prefix of the per-constant tooltip translation keys. */
    private static final String TOOLTIP_PREFIX = "tooltip.combat_styles.active_in.";

    /**
     * Names come from method_15434, so the data uses "any", "held" and "worn".
     */
    public static final Codec<ActiveIn> CODEC = class_3542.method_28140(ActiveIn::values);

    @Override
    public String method_15434() {
        // Locale.ROOT keeps the lowercase names, and so the codec and tooltip keys, the same under
        // every default locale.
        return name().toLowerCase(Locale.ROOT);
    }

    /** Whether an item found held (or, when false, worn) satisfies this requirement. */
    public boolean accepts(boolean held) {
        // Here held == false means worn. ANY accepts both.
        return switch (this) {
            case ANY -> true;
            case HELD -> held;
            case WORN -> !held;
        };
    }

    /** Translation key of this constant's tooltip line. */
    public String tooltipKey() {
        return TOOLTIP_PREFIX + method_15434();
    }
}
