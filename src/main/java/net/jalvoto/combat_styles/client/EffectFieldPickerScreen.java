package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Searchable list of the fields that can be added to an effect schema. Filter
 * by name; click a row to hand it to the caller. Each row shows the field's
 * label followed by its dependency markers.
 */
public class EffectFieldPickerScreen extends PickerScreen<EffectSchema.Template> {

    /** Preferred panel width before fitting it to the screen. */
    private static final int PANEL_WIDTH = 240;
    /** Picker geometry used to size the panel and its rows. */
    private static final int HEADER = 34, FOOTER = 34,
            ROW_HEIGHT = 16, SEARCH_ROOM = 22, LIST_PAD = 6;
    /** Gap between the label and each dependency marker drawn after it. */
    private static final int MARKER_GAP = 2;

    private static final String KEY_TITLE = "screen.combat_styles.add_field";

    private final List<EffectSchema.Template> options;
    private final Consumer<EffectSchema.Template> onPick;
    /** Schema prefix used to build each row's full path for dependency lookup. */
    private final String scope;

    public EffectFieldPickerScreen(class_437 parent, String scope, List<EffectSchema.Template> options,
                                   Consumer<EffectSchema.Template> onPick) {
        super(class_2561.method_43471(KEY_TITLE), parent);
        // A null scope becomes "" so pathOf never passes null to join.
        this.scope = scope == null ? "" : scope;
        this.options = options;
        this.onPick = onPick;
    }

    private String pathOf(EffectSchema.Template row) { return EffectSchema.join(scope, row.key()); }

    // ---- hooks ----

    /** Rows carry dependency markers after the label, so each row is measured
     *  individually; fittedWidth() keeps the panel inside the viewport. */
    @Override
    protected int panelWidth() { return fittedWidth(PANEL_WIDTH); }

    @Override
    protected int rowWidth(EffectSchema.Template row) {
        // The 8 pixels are the 4-pixel inset renderRow uses on each side. The marker widths and
        // gaps must stay in step with renderRow's layout, or the measured width will not match
        // what is drawn.
        int w = 8 + field_22793.method_27525(EffectLabels.labelFor(pathOf(row), row.key()));
        for (FieldDependency.Marker m : FieldDependency.markers(pathOf(row), row.key())) {
            w += field_22793.method_1727(m.glyph()) + MARKER_GAP;
        }
        return w;
    }

    @Override
    protected int panelHeight() {
        int chrome = HEADER + LIST_PAD + (searchable() ? SEARCH_ROOM : 0) + FOOTER;
        // An empty option list still reserves one row of height. With search shown, chrome is
        // 34+6+22+34 = 96, so three options want 96+3*16 = 144.
        int wanted = chrome + Math.max(1, options.size()) * ROW_HEIGHT;
        // Keep a 20-pixel vertical margin inside the screen height.
        int room = field_22790 - 20;
        if (wanted <= room) return wanted;
        // Too tall for the screen: show as many whole rows as fit.
        int rows = Math.max(1, (room - chrome) / ROW_HEIGHT);
        // The height is always chrome plus a whole number of rows, at least one, even if that
        // overruns the room.
        return chrome + rows * ROW_HEIGHT;
    }

    @Override
    protected int rowHeight() { return ROW_HEIGHT; }

    @Override
    protected List<EffectSchema.Template> choices() { return options; }

    /**
     * Search matches the raw key, not the displayed label.
     */
    @Override
    protected String searchTextOf(EffectSchema.Template row) { return row.key(); }

    @Override
    protected void onPicked(EffectSchema.Template row) { onPick.accept(row); }

    @Override
    protected List<class_2561> tooltipFor(EffectSchema.Template row) {
        List<class_2561> lines = new ArrayList<>(FieldDependency.lines(pathOf(row), row.key()));
        // The field's label and hint follow the dependency lines when a hint exists.
        class_2561 hint =
                EffectLabels.hintFor(pathOf(row), row.key());
        // The label is repeated only when a hint exists.
        if (hint != null) {
            lines.add(EffectLabels.labelFor(pathOf(row), row.key())
                    .method_27661().method_27692(class_124.field_1068));
            lines.add(hint.method_27661().method_27692(class_124.field_1080));
        }
        // Returns null rather than an empty list when there are no dependency lines and no hint.
        return lines.isEmpty() ? null : lines;
    }

    @Override
    protected void renderRow(class_332 g, EffectSchema.Template row, int index,
                             int x, int y, int width, boolean hovered) {
        // The 1-pixel inset and the height of ROW_HEIGHT-1 leave a gap between neighbouring rows.
        ScreenDraw.rowBackground(g, x + 1, y, width - 2, ROW_HEIGHT - 1, index, hovered, false);
        class_2561 label = EffectLabels.labelFor(pathOf(row), row.key());
        g.method_51439(field_22793, label, x + 4, y + 4,
                hovered ? 0xFF8FB3D9 : 0xFFECE8E1, false);
        int mx = x + 4 + field_22793.method_27525(label) + MARKER_GAP;
        for (FieldDependency.Marker m : FieldDependency.markers(pathOf(row), row.key())) {
            g.method_51433(field_22793, m.glyph(), mx, y + 4, m.color(), false);
            mx += field_22793.method_1727(m.glyph()) + MARKER_GAP;
        }
    }

}
