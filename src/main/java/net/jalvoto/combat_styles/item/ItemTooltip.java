package net.jalvoto.combat_styles.item;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_2561;

/**
 * Progressive disclosure for item tooltips.
 *
 * <p>A tooltip starts with what an item is and reveals its detail lines only
 * when the expanded view is requested; otherwise a hint is shown.
 */
public final class ItemTooltip {
    private static final String KEY_EXPAND = "tooltip.combat_styles.expand_hint";
    private static final String KEY_EQUIPMENT_EXPAND = "tooltip.combat_styles.equipment_expand_hint";
    private static final String KEY_DETAIL_MARK = "tooltip.combat_styles.detail_mark";

    private ItemTooltip() {}

    /** Whether the player is currently asking for the detailed view. */
    public static boolean detailed() {
        // A separate flag from the expanded() check that gates expandable.
        return TooltipContextAccess.detailed();
    }

    /** The dim mark appended to lines that only the detailed view shows. */
    public static class_2561 mark() {
        return class_2561.method_43471(KEY_DETAIL_MARK).method_27692(class_124.field_1063);
    }

    /** A copy of {@code line} followed by a space and the mark. */
    public static class_2561 marked(class_2561 line) {
        // Copies the line, so appending the mark leaves the caller's text unchanged.
        return line.method_27661()
                .method_10852(class_2561.method_43470(" "))
                .method_10852(mark());
    }

    /**
     * Adds the detailed lines when the expanded view is requested; otherwise
     * the collapsed lines, or, when there are none, a blank line and the hint.
     */
    public static void expandable(List<class_2561> tooltip, Consumer<List<class_2561>> details,
                                  Consumer<List<class_2561>> collapsed) {
        // Uses the generic expand hint.
        expandable(tooltip, details, collapsed, hint());
    }

    /** The detail gate with a caller-chosen hint. */
    private static void expandable(List<class_2561> tooltip, Consumer<List<class_2561>> details,
                                   Consumer<List<class_2561>> collapsed, class_2561 shownHint) {
        // The expanded view shows the details alone: neither the collapsed lines nor the hint.
        if (TooltipContextAccess.expanded()) {
            details.accept(tooltip);
        } else if (collapsed != null) {
            collapsed.accept(tooltip);
        } else {
            // A blank line sets the hint apart from the item's own text.
            tooltip.add(class_2561.method_43473());
            tooltip.add(shownHint);
        }
    }

    /** {@link #expandable} with the equipment hint and no collapsed lines. */
    public static void equipmentExpandable(List<class_2561> tooltip, Consumer<List<class_2561>> details) {
        // With no collapsed lines, the collapsed view always gets a blank line and the equipment
        // hint.
        expandable(tooltip, details, null, equipmentHint());
    }

    /** The hint shown under an equipment item. */
    public static class_2561 equipmentHint() {
        return class_2561.method_43471(KEY_EQUIPMENT_EXPAND).method_27692(class_124.field_1063);
    }

    /** {@link #expandable} with nothing collapsed-only to show in place of the hint. */
    public static void expandable(List<class_2561> tooltip, Consumer<List<class_2561>> details) {
        expandable(tooltip, details, null);
    }

    /**
     * Same key as hint(style), in the dim style that mark() also uses.
     */
    public static class_2561 hint() {
        return class_2561.method_43471(KEY_EXPAND).method_27692(class_124.field_1063);
    }

    /** The hint in a caller-chosen style. */
    public static class_2561 hint(class_124 style) {
        // Shares KEY_EXPAND with hint(); only the style differs.
        return class_2561.method_43471(KEY_EXPAND).method_27692(style);
    }

}
