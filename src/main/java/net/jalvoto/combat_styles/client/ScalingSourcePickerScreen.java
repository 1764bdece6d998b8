/*
 * Shows scaling sources as a searchable list grouped under category headers, and passes the picked
 * source identifier to the callback. Both choices() and rowsFor(query) build their rows from
 * ScalingSources.categories(). Each category that keeps at least one source adds a header row
 * followed by its kept source rows, and the number of source rows is saved for headerNote().
 * Header rows are not selectable and are drawn as a bare label. A source row is highlighted when
 * its identifier equals the identifier passed in as current.
 */
package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.jalvoto.combat_styles.style.StyleText;

/**
 * Scaling-source picker dialog. Sources are grouped by category for browsing; the search box keeps
 * them in their categories, trimming each group down to matches instead of dropping the headers,
 * and a search hit on a category name shows that whole category.
 */
public class ScalingSourcePickerScreen extends PickerScreen<ScalingSourcePickerScreen.Row> {
    private static final int PANEL_WIDTH = 330;
    private static final int PANEL_HEIGHT = 232;
    private static final int ROW_HEIGHT = 14;
    /** Space kept between a row's trimmed label and its identifier. */
    private static final int TRIM_MARGIN = 40;

    private static final String KEY_TITLE = "screen.combat_styles.source_picker";
    private static final String KEY_SEARCH = "screen.combat_styles.source_search";
    private static final String KEY_COUNT = "screen.combat_styles.choice_count";
    private static final String KEY_EMPTY = "screen.combat_styles.choice_empty";

    /** A category header ({@code source} is null) or a selectable source beneath one. */
    public record Row(String source, String label, boolean header) { }

    private final String current;
    private final Consumer<String> onPick;
    /**
     * Source rows kept by the last rowsFor call, with headers not counted; headerNote() reports
     * this figure.
     */
    private int sourceCount;

    public ScalingSourcePickerScreen(class_437 parent,
                                     class_2561 subtitle,
                                     String current,
                                     Consumer<String> onPick) {
        super(subtitle == null ? class_2561.method_43471(KEY_TITLE) : subtitle,
                parent);
        // A null current becomes an empty string, so renderRow can call equals on it without a
        // null check.
        this.current = current == null ? "" : current;
        this.onPick = onPick;
    }

    @Override
    protected int panelWidth() {
        return fittedWidth(PANEL_WIDTH);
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
    protected int rowWidth(Row row) {
        if (row.header()) {
            // A header carries no identifier, so its width is its label plus the 4px inset used
            // when drawing it on each side.
            return this.field_22793.method_1727(row.label()) + 8;
        }
        // A source row needs room for its label, its identifier and TRIM_MARGIN between them,
        // matching how renderRow lays it out.
        return splitRowWidth(this.field_22793.method_1727(row.label()), row.source(), TRIM_MARGIN);
    }

    @Override
    protected boolean searchable() {
        return true;
    }

    @Override
    protected boolean rebuildsOnSearch() {
        return true;
    }

    @Override
    protected boolean selectable(Row choice) {
        return !choice.header();
    }

    @Override
    protected class_2561 searchHint() {
        return class_2561.method_43471(KEY_SEARCH);
    }

    @Override
    protected class_2561 headerNote() {
        return class_2561.method_43469(KEY_COUNT, this.sourceCount);
    }

    @Override
    protected class_2561 emptyLabel() {
        return class_2561.method_43471(KEY_EMPTY);
    }

    @Override
    protected String searchTextOf(Row choice) {
        // Joining the label and the identifier lets a query that hits either the display name or
        // the raw identifier find the row.
        return choice.label() + ' ' + choice.source();
    }

    @Override
    protected List<Row> choices() {
        // An empty query matches everything, so the unfiltered list holds every non-empty category
        // with all of its sources.
        return rowsFor("");
    }

    @Override
    protected List<Row> rowsFor(String query) {
        List<Row> rows = new ArrayList<>();
        int count = 0;
        for (ScalingSources.Category category : ScalingSources.categories()) {
            String categoryName = category.name().getString();
            // A hit on the category name shows the whole category; otherwise each source is
            // matched on its own name and identifier.
            boolean whole = matches(categoryName, query);
            List<Row> kept = new ArrayList<>();
            for (String source : category.sources()) {
                String name = StyleText.scalingSourceName(source).getString();
                if (whole || matches(name + ' ' + source, query)) {
                    kept.add(new Row(source, name, false));
                }
            }
            // A category left with no matching source is dropped together with its header, so a
            // search never shows a header with nothing under it.
            if (!kept.isEmpty()) {
                rows.add(new Row(null, categoryName, true));
                rows.addAll(kept);
                count += kept.size();
            }
        }
        // Headers are excluded from the count. If a query keeps 3 sources in one category and 2 in
        // another, the note shows 5 while the list holds 7 rows.
        this.sourceCount = count;
        return rows;
    }

    private static boolean matches(String text, String query) {
        // A null or empty query matches any text. The text is lower-cased with Locale.ROOT, so
        // matching does not depend on the default locale.
        return query == null || query.isEmpty() || text.toLowerCase(Locale.ROOT).contains(query);
    }

    @Override
    protected void onPicked(Row choice) {
        this.onPick.accept(choice.source());
    }

    @Override
    protected List<class_2561> tooltipFor(Row row) {
        // Headers get no tooltip; a source row's tooltip comes from RefTooltip for its identifier.
        return row.header() ? null : RefTooltip.forChoice(row.source());
    }

    @Override
    protected void renderRow(class_332 graphics, Row row,
                             int index, int x, int y, int width, boolean hovered) {
        if (row.header()) {
            // Non-selectable category header: just the name, in the label colour.
            graphics.method_51433(this.field_22793, row.label(), x + 4,
                    y + 4, 0xFFD9A959, false);
            return;
        }
        boolean selected = row.source().equals(this.current);
        ScreenDraw.rowBackground(graphics, x + 1, y, width - 2, ROW_HEIGHT - 1,
                index, hovered, selected);

        // The shortened identifier is measured first so the label can be trimmed to the space left
        // of it. For example, a 300px row with a 100px identifier leaves the label 300 - 100 - 40
        // = 160px.
        int canonicalWidth = this.field_22793.method_1727(shortId(row.source(), width));
        ScreenDraw.drawTrimmed(graphics, this.field_22793, row.label(), x + 4,
                y + 4, width - canonicalWidth - TRIM_MARGIN,
                selected ? 0xFF7FE8C0 : 0xFFECE8E1);
        // The identifier is drawn against a point 4px inside the row's right edge, in a dim
        // colour, after the label.
        drawId(graphics, row.source(), x + width - 4,
                y + 4, width, 0xFF5C566E);
    }
}
