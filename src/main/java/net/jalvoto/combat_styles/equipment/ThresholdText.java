/*
 * Builds tooltip text for the thresholds of a state gate, one translatable component per
 * threshold. The key is chosen by which bounds are present, with the source name and formatted
 * bounds as arguments.
 */
package net.jalvoto.combat_styles.equipment;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.jalvoto.combat_styles.style.StyleText;

public final class ThresholdText {

    private static final String KEY_AT_LEAST =
            "tooltip.combat_styles.threshold_at_least";
    private static final String KEY_AT_MOST =
            "tooltip.combat_styles.threshold_at_most";
    private static final String KEY_BETWEEN =
            "tooltip.combat_styles.threshold_between";

    private ThresholdText() {
    }

    /**
     * A null state gives an empty list, and a threshold with neither bound adds nothing, so the
     * list can be shorter than the threshold list.
     */
    public static List<class_2561> parts(final StateGate state) {
        final List<class_2561> parts = new ArrayList<>();
        if (state == null)
            return parts;
        for (final Threshold threshold : state.thresholds()) {
            final class_2561 source =
                    StyleText
                            .scalingSourceName(threshold.source());
            // Both bounds together take the between key; the two one-sided keys are only reached
            // when the other bound is absent.
            if (threshold.atLeast().isPresent()
                    && threshold.atMost().isPresent()) {
                parts.add(class_2561.method_43469(KEY_BETWEEN,
                        source,
                        StyleText
                                .formatDecimal(
                                        threshold.atLeast().get()),
                        StyleText
                                .formatDecimal(
                                        threshold.atMost().get())));
            } else if (threshold.atLeast().isPresent()) {
                parts.add(class_2561.method_43469(KEY_AT_LEAST,
                        source,
                        StyleText
                                .formatDecimal(
                                        threshold.atLeast().get())));
            } else if (threshold.atMost().isPresent()) {
                parts.add(class_2561.method_43469(KEY_AT_MOST,
                        source,
                        StyleText
                                .formatDecimal(
                                        threshold.atMost().get())));
            }
        }
        return parts;
    }

}
