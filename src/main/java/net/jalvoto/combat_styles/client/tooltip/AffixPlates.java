/*
 * Links tooltip lines to plate data in two ways: by the exact line object, and by a key written
 * into the line's style. The style key lets a plate still be found after a line has been rebuilt
 * or turned into ordered characters. attach records both links, and beginTooltip clears the
 * per-tooltip identity map. The of methods look a plate up by identity first, then by the style
 * key. Both maps are static and unsynchronized, and every tooltip shares them.
 */
package net.jalvoto.combat_styles.client.tooltip;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;
import net.minecraft.class_5481;
import net.jalvoto.combat_styles.equipment.AffixPlateData;

/**
 * Registry linking tooltip lines to affix plates.
 */
public final class AffixPlates {

    private static final String MARKER = "combat_styles:plate/";
    /**
     * Cap on BY_KEY. Once it holds more than 256 entries, the next beginTooltip empties it, and
     * keys from older tooltips stop resolving.
     */
    private static final int MAX_KEYS = 256;

    /**
     * Keyed by object identity, so only the very instance passed to attach is found here. An equal
     * but separate line misses and falls back to the style key.
     */
    private static final Map<class_2561, AffixPlateData.Plate> PLATES = new IdentityHashMap<>();
    private static final Map<String, AffixPlateData.Plate> BY_KEY = new HashMap<>();

    private AffixPlates() {}

    public static void beginTooltip() {
        PLATES.clear();

        if (BY_KEY.size() > MAX_KEYS) {
            BY_KEY.clear();
        }
    }

    public static void attach(class_5250 line, class_2561 label, int fillColor) {
        AffixPlateData.Plate plate = new AffixPlateData.Plate(label, fillColor);
        PLATES.put(line, plate);

        // The key joins the label text and the fill color. For example, label "Fire" with color
        // 16711680 gives "combat_styles:plate/Fire/16711680". Plates with the same label and color
        // share one key, and the later plate replaces the earlier one.
        String key = MARKER + label.getString() + "/" + fillColor;
        BY_KEY.put(key, plate);
        // The key is stored on the line's style so it can still be read after the line is split
        // into styled characters.
        line.method_27694(style -> style.method_10975(key));
    }

    public static AffixPlateData.Plate of(class_2561 line) {
        AffixPlateData.Plate direct = PLATES.get(line);
        return direct != null ? direct : fromStyle(line.method_10866());
    }

    public static AffixPlateData.Plate of(class_5481 text) {
        AtomicReference<AffixPlateData.Plate> found = new AtomicReference<>();

        // Walks the characters with their styles. Returning false stops at the first style whose
        // key resolves, and found keeps that plate, or null if none matched.
        text.accept((index, style, codePoint) -> {
            AffixPlateData.Plate plate = fromStyle(style);
            if (plate != null) {
                found.set(plate);
                return false;
            }
            return true;
        });

        return found.get();
    }

    private static AffixPlateData.Plate fromStyle(class_2583 style) {
        // A style with no key yields null without a map lookup.
        if (style == null || style.method_10955() == null) {
            return null;
        }
        return BY_KEY.get(style.method_10955());
    }
}
