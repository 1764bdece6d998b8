/*
 * A picker that lists attribute registry ids, sorted as strings, and passes the chosen id to a
 * callback. choices() leaves out the ids found in the existing collection and rebuilds this list
 * on every call. Each row shows the translated attribute name when one exists, otherwise the raw
 * id, with the id itself drawn at the right edge. By default the picker closes after a pick;
 * handlingNavigation() keeps it open so the callback can move to another screen itself.
 */
package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.class_1074;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_7923;

/**
 * Picks an attribute id from the attribute registry, leaving out the ids that are already present,
 * and hands the choice to a callback.
 */
public class AttributePickerScreen extends PickerScreen<String> {

    private static final int PANEL_WIDTH = 300;
    private static final int PANEL_HEIGHT = 210;
    private static final int ROW_HEIGHT = 16;
    /** Translation key prefix for attribute names. */
    private static final String ATTRIBUTE_PREFIX = "attribute.name.";

    private static final String KEY_TITLE = "screen.combat_styles.attribute_picker";
    private static final String KEY_SEARCH = "screen.combat_styles.search_attributes";
    private static final String KEY_COUNT = "screen.combat_styles.attribute_count";
    private static final String KEY_EMPTY = "screen.combat_styles.no_attributes";

    /**
     * May be null, in which case no id is excluded.
     */
    private final Collection<String> existing;
    private final Consumer<String> onPick;
    /**
     * Set only through handlingNavigation(); closeOnPick() reads it.
     */
    private boolean keepOpen;

    private final List<String> all = new ArrayList<>();

    public AttributePickerScreen(class_437 parent, Collection<String> existing, Consumer<String> onPick) {
        super(class_2561.method_43471(KEY_TITLE), parent);
        this.existing = existing;
        this.onPick = onPick;

        // Takes every registered id as a string and sorts it lexicographically, so ids are grouped
        // by namespace first.
        class_7923.field_41190.method_10235().stream()
                .map(class_2960::toString)
                .sorted()
                .forEach(all::add);
    }

    @Override
    protected int panelWidth() {
        return fittedWidth(PANEL_WIDTH);
    }

    @Override
    protected int rowWidth(String row) {
        return splitRowWidth(field_22793.method_1727(labelOf(row).getString()), row, 22);
    }

    @Override
    protected int panelHeight() {
        return PANEL_HEIGHT;
    }

    @Override
    protected int rowHeight() {
        return ROW_HEIGHT;
    }

    @Override
    protected List<String> choices() {
        // Builds a fresh list each time, so an id added to the existing collection drops out of
        // the list on the next call.
        List<String> free = new ArrayList<>();
        for (String id : all) {
            if (existing == null || !existing.contains(id)) free.add(id);
        }
        return free;
    }

    @Override
    protected String searchTextOf(String row) {
        // Only the label is lowercased; the id is added unchanged, and ids are normally lowercase
        // already.
        return row + " " + labelOf(row).getString().toLowerCase(Locale.ROOT);
    }

    @Override
    protected class_2561 searchHint() {
        return class_2561.method_43471(KEY_SEARCH);
    }

    @Override
    protected class_2561 headerNote() {
        // Shows the filtered count against the full registry size, and the full size includes ids
        // excluded because they already exist.
        return class_2561.method_43469(KEY_COUNT, visible().size(), all.size());
    }

    @Override
    protected class_2561 emptyLabel() {
        return class_2561.method_43471(KEY_EMPTY);
    }

    /**
     * Keeps this picker open after a pick, leaving navigation to the callback.
     */
    public AttributePickerScreen handlingNavigation() {
        // Returns this so the call can be chained onto the constructor.
        keepOpen = true;
        return this;
    }

    @Override
    protected boolean closeOnPick() {
        // Returns true unless handlingNavigation() was called.
        return !keepOpen;
    }

    @Override
    protected void onPicked(String row) {
        onPick.accept(row);
    }

    /**
     * The attribute's translated name when a translation exists, otherwise the raw id.
     */
    private class_2561 labelOf(String id) {
        // An id that cannot be parsed is shown as raw text and no translation lookup is tried.
        class_2960 parsed = class_2960.method_12829(id);
        if (parsed == null) return class_2561.method_43470(id);

        // Colons become dots so the key fits the prefix form; "minecraft:generic.armor" becomes
        // "attribute.name.minecraft.generic.armor".
        String key = ATTRIBUTE_PREFIX + parsed.toString().replace(':', '.');
        return class_1074.method_4663(key) ? class_2561.method_43471(key) : class_2561.method_43470(id);
    }

    @Override
    protected void renderRow(class_332 graphics, String row, int index, int x, int y, int width, boolean hovered) {
        ScreenDraw.rowBackground(graphics, x + 1, y, width - 2, ROW_HEIGHT - 1, index, hovered, false);
        // The label is trimmed to the width left after the shortened id and a 16-pixel margin.
        String idShown = shortId(row, width);
        int idWidth = field_22793.method_1727(idShown);
        ScreenDraw.drawTrimmed(graphics, field_22793, labelOf(row).getString(), x + 4, y + 4,
                width - idWidth - 16, 0xFFECE8E1);
        // The id is drawn with its anchor 6 pixels in from the row's right edge.
        drawId(graphics, row, x + width - 6, y + 4, width, 0xFF938C7F);
    }
}
