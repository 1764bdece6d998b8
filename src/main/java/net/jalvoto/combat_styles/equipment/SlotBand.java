package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;

import net.minecraft.class_3542;

/**
 * A named band of the combo, as a proportion of the sequence size: opening = first third, middle = the
 * central part, closing = last third.
 */
public enum SlotBand implements class_3542 {
    OPENING("opening", "tooltip.combat_styles.equip_band_opening"),
    MIDDLE("middle", "tooltip.combat_styles.equip_band_middle"),
    CLOSING("closing", "tooltip.combat_styles.equip_band_closing");

    /**
     * Decodes and encodes through each constant's key.
     */
    public static final Codec<SlotBand> CODEC = class_3542.method_28140(SlotBand::values);

    private final String key;
    private final String translationKey;

    SlotBand(String key, String translationKey) {
        this.key = key;
        this.translationKey = translationKey;
    }

    public String translationKey() {
        return translationKey;
    }

    /**
     * Whether {@code slotIndex} falls in this band of a {@code sequenceSize}-wide sequence. False on an unknown
     * sequence ({@code size <= 0}) or an out-of-range index.
     */
    public boolean matches(int slotIndex, int sequenceSize) {
        if (sequenceSize <= 0 || slotIndex < 0 || slotIndex >= sequenceSize) {
            return false;
        }
        // Example at size 7: third is 2, so opening is 0-1, middle is 2-4, and closing is 5-6. At
        // size 4, third is 1: opening 0, middle 1-2, closing 3.
        int third = Math.max(1, sequenceSize / 3);
        return switch (this) {
            case OPENING -> slotIndex < third;
            case CLOSING -> slotIndex >= sequenceSize - third;
            // At sizes 1 and 2 the general middle range is empty, so middle takes slot size / 2.
            // This overlaps closing: at size 2 that is slot 1.
            case MIDDLE -> sequenceSize <= 2
                    ? slotIndex == sequenceSize / 2
                    : slotIndex >= third && slotIndex < sequenceSize - third;
        };
    }

    @Override
    public String method_15434() {
        // This key is the serialized name the codec reads and writes.
        return key;
    }
}
