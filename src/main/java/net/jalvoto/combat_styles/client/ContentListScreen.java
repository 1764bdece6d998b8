package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.jalvoto.combat_styles.style.StyleText;

/**
 * A browser over a content list: a search box, a fixed-row list and {@link PanelButton}s,
 * with creative-mode editing.
 *
 * <p>The subclass supplies entries and what it means to edit or remove one;
 * the framework owns layout, search, scrolling, rendering and button handling.
 *
 * @param <T> the content kind being browsed
 */
public abstract class ContentListScreen<T> extends PanelScreen {
    private static final int PANEL_WIDTH = 340;
    private static final int PANEL_HEIGHT = 236;
    private static final int PADDING = 10;
    private static final int HEADER = 52;
    private static final int FOOTER = 44;
    private static final int ROW_HEIGHT = 20;
    private static final int SEARCH_HEIGHT = 14;
    private static final int BUTTON_WIDTH = 74;
    private static final int ACTION_WIDTH = 12;
    private static final int SEARCH_MAX = 64;

    /** Title baseline, counts, and the two stacked lines inside a row. */
    private static final int TITLE_Y = 10;
    private static final int COUNT_Y = 23;
    private static final int NAME_Y = 3;
    private static final int SUBTITLE_Y = 12;
    private static final int ACTION_Y = 7;
    private static final int TEXT_INSET = 8;
    private static final int SOURCE_GAP = 6;
    private static final int OPAQUE = 0xff000000;

    /** Per-row actions — the remove glyph, and what it becomes once a row is an override. */
    private static final String DELETE_GLYPH = "x";
    private static final String RESTORE_GLYPH = "↺";

    private static final String KEY_COUNT = "screen.combat_styles.content_count";
    private static final String KEY_EMPTY = "screen.combat_styles.content_empty";
    private static final String KEY_HINT = "screen.combat_styles.content_hint";
    private static final String KEY_NEW = "screen.combat_styles.content_new";
    private static final String KEY_SEARCH = "screen.combat_styles.content_search";
    private static final String KEY_CLOSE = "gui.back";

    /** Where an entry comes from, which decides whether the screen may remove it. */
    public enum Source {
        /** Shipped by a data pack — read-only here. */
        DATAPACK("screen.combat_styles.source_datapack"),
        /** From the config — removable. */
        CONFIG("screen.combat_styles.source_config"),
        /** A config entry overriding another; removable, shown with a restore action. */
        OVERRIDDEN("screen.combat_styles.source_overridden"),
        /** Built into the mod — nothing to remove. */
        BUILT_IN("screen.combat_styles.source_built_in");

        private final String key;

        Source(String key) {
            this.key = key;
        }

        public class_2561 label() {
            return class_2561.method_43471(key);
        }
    }

    private final boolean creative;
    private final List<T> visible = new ArrayList<>();
    private class_342 searchBox;
    private String search = "";
    private class_2561 error;

    /** Surfaces a failure raised while acting on an entry in the footer. */
    protected void showError(class_2561 message) {
        this.error = message;
    }

    protected ContentListScreen(class_2561 title, class_437 parent, boolean creative) {
        super(title, parent, new Scrollbar(0x20ffffff, 0xff8fb3d9));
        this.creative = creative;
    }

    /** Every entry, sorted however the kind prefers. */
    protected abstract List<T> entries();

    /** The entry's stable id, matched case-insensitively against the search text. */
    protected abstract String idOf(T entry);

    /** A human line shown under the id, also matched by the search. */
    protected abstract String subtitleOf(T entry);

    /** Swatch colour for the row's accent bar, RGB. */
    protected abstract int tintOf(T entry);

    /** Decides whether the row may be removed, and how it is labelled. */
    protected abstract Source sourceOf(T entry);

    /** Opens this kind's editor; {@code null} starts a new entry. */
    protected abstract void openEditor(T entry);

    /** Removes the entry, returning whether it was removed. */
    protected abstract boolean remove(T entry);

    /** Whether the screen offers a "New" button at all. */
    protected boolean canCreate() {
        return true;
    }

    /** The faint prompt shown inside the empty search box. */
    protected class_2561 searchHint() {
        return class_2561.method_43471(KEY_SEARCH);
    }

    @Override
    protected int panelWidth() {
        return PANEL_WIDTH;
    }

    @Override
    protected int panelHeight() {
        return PANEL_HEIGHT;
    }

    @Override
    protected void layout() {
        // The box sits just above the list: top + 52 - 14 - 4 = top + 34, so its bottom edge is 4
        // px above the list top at top + 52.
        searchBox = new FieldBox(field_22793, left + PADDING, top + HEADER - SEARCH_HEIGHT - 4,
                PANEL_WIDTH - PADDING * 2, SEARCH_HEIGHT, searchHint());
        searchBox.method_47404(searchHint().method_27661().method_27692(class_124.field_1063));
        searchBox.method_1880(SEARCH_MAX);
        searchBox.method_1852(search);
        // Any edit to the search resets the view: it clears a stale footer error, jumps back to
        // the first row and rebuilds the filtered list.
        searchBox.method_1863(value -> {
            search = value;
            error = null;
            scroll = 0;
            refresh();
        });
        method_37063(searchBox);

        // Both buttons share this row: top + 236 - 18 - 6 = top + 212, leaving 6 px under the 18
        // px buttons.
        int buttonY = top + PANEL_HEIGHT - 18 - 6;
        if (creative && canCreate()) {
            method_37063(PanelButton.of(class_2561.method_43471(KEY_NEW), button -> openEditor(null))
                    .bounds(left + PADDING, buttonY, 84, 18)
                    .build());
        }
        method_37063(PanelButton.of(class_2561.method_43471(KEY_CLOSE), button -> field_22787.method_1507(parent))
                .bounds(left + PANEL_WIDTH - PADDING - BUTTON_WIDTH, buttonY, BUTTON_WIDTH, 18)
                .build());

        refresh();
    }

    /** Rebuilds the filtered view from the live entries and the current search. */
    protected void refresh() {
        visible.clear();
        // Matching is trimmed and case-insensitive with Locale.ROOT; a blank or all-space search
        // matches every entry.
        String needle = search.trim().toLowerCase(Locale.ROOT);
        for (T entry : entries()) {
            if (needle.isEmpty()
                    || idOf(entry).toLowerCase(Locale.ROOT).contains(needle)
                    || subtitleOf(entry).toLowerCase(Locale.ROOT).contains(needle)) {
                visible.add(entry);
            }
        }
        // Keeps scroll inside the new range when filtering or a removal shortens the list.
        scroll = Math.clamp(scroll, 0, maxScroll());
    }

    @Override
    protected int listTop() {
        return top + HEADER;
    }

    @Override
    protected int listBottom() {
        // The list spans top + 52 to top + 186, which is 134 px, or six whole 20 px rows.
        return top + PANEL_HEIGHT - FOOTER - 6;
    }

    @Override
    protected int rowHeight() {
        return ROW_HEIGHT;
    }

    @Override
    protected int rowCount() {
        return visible.size();
    }

    private static boolean removable(Source source) {
        // Only CONFIG and OVERRIDDEN rows get the action glyph and accept a remove click.
        return source != Source.DATAPACK && source != Source.BUILT_IN;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        graphics.method_25294(0, 0, field_22789, field_22790, 0xc4070606);
        ScreenDraw.panel(graphics, left, top, PANEL_WIDTH, PANEL_HEIGHT);

        graphics.method_51439(field_22793, field_22785,
                left + PADDING, top + TITLE_Y, 0xffd9a959, false);
        graphics.method_51439(field_22793,
                class_2561.method_43469(KEY_COUNT, visible.size()),
                left + PADDING, top + COUNT_Y, 0xff938c7f, false);

        int listLeft = left + PADDING;
        int listWidth = PANEL_WIDTH - PADDING * 2;
        ScreenDraw.sunken(graphics, listLeft - 2, listTop() - 2, listWidth + 2, listBottom() - listTop() + 4);

        // With nothing to list, only the empty message and footer are drawn, with no clip region
        // and no scrollbar.
        if (visible.isEmpty()) {
            graphics.method_51439(field_22793, class_2561.method_43471(KEY_EMPTY),
                    listLeft + TEXT_INSET - 2, listTop() + 6, 0xff938c7f, false);
            drawFooter(graphics, listLeft, listWidth);
            drawWidgets(graphics, mouseX, mouseY, partialTick);
            return;
        }

        // Clips rows to the sunken list area. The matching call after the loop must run before the
        // footer and widgets draw outside it.
        graphics.method_44379(listLeft - 2, listTop() - 2, listLeft + listWidth, listBottom() + 2);
        // 320 - 4 - 4 - 2 = 310 px, keeping rows clear of the scrollbar at the list's right edge.
        // The click handler recomputes the same width.
        int rowWidth = listWidth - 4 - 4 - 2;
        int y = listTop();
        // Draws only the rows in the window: from scroll to scroll + visibleRows, and never past
        // the end of the list.
        int last = Math.min(visible.size(), scroll + visibleRows());
        for (int i = scroll; i < last; i++) {
            T entry = visible.get(i);
            Source source = sourceOf(entry);
            boolean hovered = ScreenDraw.isWithin(mouseX, mouseY, listLeft, y, rowWidth, ROW_HEIGHT);
            ScreenDraw.rowBackground(graphics, listLeft, y, rowWidth, ROW_HEIGHT, i, hovered, false);
            // tintOf is plain RGB, so an opaque alpha is added here. Without it, a tint with a
            // zero top byte would draw invisibly.
            ScreenDraw.accentBar(graphics, listLeft, y, ROW_HEIGHT, OPAQUE | tintOf(entry));

            class_2561 sourceLabel = source.label();
            int sourceWidth = field_22793.method_27525(sourceLabel);
            // The name and subtitle share what the source label and action leave. For example, 310
            // - 12 - 16 - 6 = 276 px, less the label width.
            int textWidth = rowWidth - ACTION_WIDTH - sourceWidth - TEXT_INSET * 2 - SOURCE_GAP;
            ScreenDraw.drawTrimmed(graphics, field_22793,
                    StyleText.prettify(shortId(idOf(entry))),
                    listLeft + TEXT_INSET, y + NAME_Y, textWidth, 0xffece8e1);
            ScreenDraw.drawTrimmed(graphics, field_22793, subtitleOf(entry),
                    listLeft + TEXT_INSET, y + SUBTITLE_Y, textWidth, 0xff5c566e);
            graphics.method_51439(field_22793, sourceLabel,
                    listLeft + rowWidth - ACTION_WIDTH - SOURCE_GAP - sourceWidth, y + ACTION_Y,
                    source == Source.OVERRIDDEN ? 0xff7fe8c0 : 0xff938c7f, false);

            if (creative && removable(source)) {
                // An override's "remove" shows as a restore glyph.
                boolean overAction = ScreenDraw.isWithin(mouseX, mouseY,
                        listLeft + rowWidth - ACTION_WIDTH - 2, y + NAME_Y, ACTION_WIDTH, ROW_HEIGHT - 6);
                graphics.method_51433(field_22793,
                        source == Source.OVERRIDDEN ? RESTORE_GLYPH : DELETE_GLYPH,
                        listLeft + rowWidth - ACTION_WIDTH, y + ACTION_Y,
                        overAction ? 0xffd98a8a : 0xff938c7f, false);
            }
            y += ROW_HEIGHT;
        }
        graphics.method_44380();
        scrollbar.render(graphics, listLeft + listWidth - 4 - 1,
                listTop(), listBottom(), scroll, maxScroll(), visible.size(), visibleRows());

        drawFooter(graphics, listLeft, listWidth);
        drawWidgets(graphics, mouseX, mouseY, partialTick);
    }

    private void drawFooter(class_332 graphics, int listLeft, int listWidth) {
        // An error replaces the hint until the next search edit clears it.
        class_2561 footer = error == null ? class_2561.method_43471(KEY_HINT) : error;
        ScreenDraw.drawTrimmed(graphics, field_22793, footer.getString(),
                listLeft, listBottom() + 8, listWidth, error == null ? 0xff5c566e : 0xffd98a8a);
    }

    /** Drops a {@code namespace:} prefix from an id. */
    protected static String shortId(String id) {
        // Only the first colon splits, so "a:b:c" becomes "b:c".
        int colon = id.indexOf(':');
        return colon < 0 ? id : id.substring(colon + 1);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // The search box gets the first chance at a click and takes focus when it accepts one.
        if (searchBox.method_25402(mouseX, mouseY, button)) {
            method_25395(searchBox);
            return true;
        }
        if (scrollbar.isOverTrack(mouseX, mouseY)) {
            scroll = scrollbar.beginDrag(mouseX, mouseY, scroll);
            return true;
        }

        int listLeft = left + PADDING;
        // This must equal the row width used when rendering, 310 px, so click targets line up with
        // what is drawn.
        int rowWidth = PANEL_WIDTH - PADDING * 2 - 4 - 4 - 2;
        int y = listTop();
        int last = Math.min(visible.size(), scroll + visibleRows());
        for (int i = scroll; i < last; i++) {
            T entry = visible.get(i);
            // The action box lies inside the row, so it is tested first. Otherwise a click on the
            // glyph would open the editor.
            if (creative && removable(sourceOf(entry))
                    && ScreenDraw.isWithin(mouseX, mouseY,
                    listLeft + rowWidth - ACTION_WIDTH - 2, y + NAME_Y, ACTION_WIDTH, ROW_HEIGHT - 6)) {
                // A refused or failed removal still consumes the click. The list refreshes only
                // when something was actually removed.
                if (!ConfigEdits.permitted()) {
                    ConfigEdits.tell(ConfigEdits.operatorOnly());
                } else if (remove(entry)) {
                    refresh();
                }
                return true;
            }
            if (ScreenDraw.isWithin(mouseX, mouseY, listLeft, y, rowWidth, ROW_HEIGHT)) {
                // Outside creative mode a row click is consumed but does nothing.
                if (creative) {
                    openEditor(entry);
                }
                return true;
            }
            y += ROW_HEIGHT;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // A positive scrollY (wheel up) moves toward the top, one row per unit. The event is
        // always consumed, even over the list's margins.
        scroll = Math.clamp(scroll - (int) scrollY, 0, maxScroll());
        return true;
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
