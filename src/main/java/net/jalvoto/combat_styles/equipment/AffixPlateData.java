package net.jalvoto.combat_styles.equipment;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_5632;

/**
 * Tooltip data for an item's affixes: a name, a row of labelled plates and extra text lines.
 */
public record AffixPlateData(class_2561 name, List<Plate> plates, List<class_2561> lines) implements class_5632 {

    /**
     * Null lists become empty ones and the rest are copied, so the data cannot change afterwards.
     * A null element makes List.copyOf throw.
     */
    public AffixPlateData {
        plates = plates == null ? List.of() : List.copyOf(plates);
        lines = lines == null ? List.of() : List.copyOf(lines);
    }

    /** One plate: its caption and fill color. */
    public record Plate(class_2561 label, int fillColor) {}
}
