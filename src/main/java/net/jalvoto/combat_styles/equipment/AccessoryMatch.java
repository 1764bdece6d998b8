package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.jalvoto.combat_styles.custom.Customs;

/**
 * Whether a stack worn in the named accessory slot satisfies an item matcher. The slot id
 * {@code "*"} (see {@link #ANY_SLOT}) matches any slot.
 */
public record AccessoryMatch(String slot, ItemMatch match) {

    public static final String SLOT = "slot";

    /**
     * The slot id that matches any slot.
     */
    public static final String ANY_SLOT = "*";

    /**
     * An omitted slot decodes to "", which makes the selector empty. The item matcher's fields are
     * inlined beside slot.
     */
    public static final Codec<AccessoryMatch> CODEC = Customs.wrap(AccessoryMatch.class, RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.optionalFieldOf(SLOT, "").forGetter(AccessoryMatch::slot),
            ItemMatch.MAP_CODEC.forGetter(AccessoryMatch::match)
    ).apply(i, AccessoryMatch::new)));

    /**
     * Nulls become a blank slot and ItemMatch.NONE, so both count as empty.
     */
    public AccessoryMatch {
        slot = slot == null ? "" : slot;
        match = match == null ? ItemMatch.NONE : match;
    }

    /**
     * True when the named slot is blank or there is nothing to match.
     */
    public boolean isEmpty() {
        // A blank slot empties the selector even when the matcher has content.
        return slot.isBlank() || match.isEmpty();
    }

    /**
     * Whether {@link #slot} is the {@link #ANY_SLOT} wildcard.
     */
    public boolean anySlot() {
        // The slot is trimmed first, so " * " is also the wildcard.
        return ANY_SLOT.equals(slot.trim());
    }

    /**
     * The stacks the wearer has for this selector: the named slot, or everything equipped when
     * {@link #anySlot()}. Non-players wear nothing.
     */
    public List<class_1799> stacks(class_1309 wearer) {
        if (wearer instanceof class_1657 player) {
            // The wildcard reads the per-tick snapshot. A named slot is queried again on every
            // call.
            return anySlot() ? AccessoryCompat.equippedThisTick(player) : AccessoryCompat.inSlot(player, slot);
        }
        return List.of();
    }
}
