package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.jalvoto.combat_styles.style.StyleText;

/**
 * Searchable picker for a string id. Rows show the friendly name with the
 * raw id dimmed on the right; hovering shows a tooltip for the id, plus a
 * side preview of the entity or spell when the picker is configured for it.
 *
 * <p>{@link #offeringAny} adds a pinned {@code *} "match any" row that
 * reports through a separate callback, so the caller can store the
 * wildcard marker rather than receive it as a concrete pick.</p>
 */
public class ChoicePickerScreen extends PickerScreen<String> {
    private static final int PANEL_WIDTH = 330;
    private static final int PANEL_HEIGHT = 220;
    private static final int ROW_HEIGHT = 14;
    private static final int TRIM_MARGIN = 40;
    private static final String KEY_TITLE = "screen.combat_styles.choice_picker";
    private static final String KEY_SEARCH = "screen.combat_styles.choice_search";
    private static final String KEY_COUNT = "screen.combat_styles.choice_count";
    private static final String KEY_EMPTY = "screen.combat_styles.choice_empty";
    private static final String KEY_CLEAR = "screen.combat_styles.choice_clear";
    private static final String KEY_CANCEL = "gui.cancel";
    private static final String KEY_ANY = "screen.combat_styles.choice_any";
    private static final String KEY_ANY_HINT = "screen.combat_styles.choice_any_hint";
    private static final String ANY_ROW = "*";
    private static final String KEY_NEW = "screen.combat_styles.content_new";
    private static final String KEY_NEW_TITLE = "screen.combat_styles.choice_new";
    private static final String KEY_BAD_NAME = "screen.combat_styles.choice_bad_name";
    private static final int PREVIEW_SIZE = 76;
    private static final int PREVIEW_GAP = 6;
    private static final int PREVIEW_LIFT = 8;
    private static final int PREVIEW_LABEL = 14;
    private static final int PREVIEW_PAD = 4;

    private final List<String> options = new ArrayList<>();
    private final String current;
    private final Consumer<String> onPick;
    private boolean previewsEntities;
    private boolean previewsSpells;
    private boolean handsOff;
    private String hovered;
    private Runnable onAny;
    private boolean anySelected;
    private Function<String, Optional<String>> creator;

    /**
     * A null subtitle falls back to the generic picker title.
     */
    public ChoicePickerScreen(class_437 parent, class_2561 subtitle, List<String> choices, String current, Consumer<String> onPick) {
        super(subtitle == null ? class_2561.method_43471(KEY_TITLE) : subtitle, parent);
        // A null current is stored as "", so no listed id shows as selected unless one is empty.
        this.current = current == null ? "" : current;
        this.onPick = onPick;
        // Copied into a list this screen owns, so offeringAny can insert into it even when the
        // caller's list is immutable, and the caller's list is never changed.
        options.addAll(choices);
    }

    /**
     * Adds a pinned {@code *} "match any" row; picking it reports through
     * {@code onPickAny} instead of the normal callback, and it highlights
     * as selected when {@code selected} is true.
     */
    public ChoicePickerScreen offeringAny(boolean selected, Runnable onPickAny) {
        this.onAny = onPickAny;
        this.anySelected = selected;
        // The guard keeps a single "*" row when offeringAny is called twice or the choices already
        // hold "*".
        if (!options.contains(ANY_ROW)) {
            // Index 0 is what pins the "match any" row above every id.
            options.addFirst(ANY_ROW);
        }
        return this;
    }

    /**
     * Adds a "New..." button on the footer: instead of picking one of the
     * listed ids, the player types a name, {@code normalize} maps it to
     * an id (returning empty rejects the name), and the new id is
     * reported exactly like a picked one.
     */
    public ChoicePickerScreen creatingNew(Function<String, Optional<String>> normalize) {
        this.creator = normalize;
        return this;
    }

    /**
     * Only reachable from the "New..." button, which exists only when creator is set. An empty
     * result returns the bad-name message and reports nothing; a success reports through onPick
     * and returns empty.
     */
    private Optional<class_2561> create(String typed) {
        Optional<String> created = creator.apply(typed);
        if (created.isEmpty()) {
            return Optional.of(class_2561.method_43471(KEY_BAD_NAME));
        }
        onPick.accept(created.get());
        // Honours handingOffOnPick the same way closeOnPick does for listed picks.
        if (!handsOff) field_22787.method_1507(parent);
        return Optional.empty();
    }

    /**
     * Keeps the screen open after a pick instead of closing back to the
     * parent.
     */
    public ChoicePickerScreen handingOffOnPick() {
        this.handsOff = true;
        return this;
    }

    @Override
    protected boolean closeOnPick() {
        return !handsOff;
    }

    /**
     * Shows the hovered entity rendered in a panel beside the list.
     */
    public ChoicePickerScreen previewingEntities() {
        this.previewsEntities = true;
        return this;
    }

    /**
     * Shows the hovered spell in the same side panel.
     */
    public ChoicePickerScreen previewingSpells() {
        this.previewsSpells = true;
        return this;
    }

    @Override
    protected int panelWidth() {
        return fittedWidth(PANEL_WIDTH);
    }

    /**
     * Wide enough for both the list and the side preview panel.
     */
    @Override
    protected int requiredWidth() {
        return requiredWidthWithSidePanel(PREVIEW_SIZE, PREVIEW_GAP);
    }

    @Override
    protected int rowWidth(String row) {
        // The "*" row draws only its label with no id column, so it needs just a small pad rather
        // than TRIM_MARGIN.
        if (ANY_ROW.equals(row)) {
            return field_22793.method_27525(class_2561.method_43471(KEY_ANY)) + 8;
        }
        String name = StyleText.choiceName(row).getString();
        // Must match the condition in renderRow: rows whose name is blank or just echoes the id
        // are drawn as the prettified id alone, so they are measured that way too.
        if (name.isBlank() || name.equals(row)) {
            return field_22793.method_1727(StyleText.prettify(row)) + TRIM_MARGIN;
        }
        return splitRowWidth(field_22793.method_1727(name), row, TRIM_MARGIN);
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
        return options;
    }

    @Override
    protected String searchTextOf(String row) {
        if (ANY_ROW.equals(row)) {
            return class_2561.method_43471(KEY_ANY).getString();
        }
        // Both the friendly name and the raw id are searched, so typing either one finds the row.
        return StyleText.choiceName(row).getString() + " " + row;
    }

    @Override
    protected class_2561 searchHint() {
        return class_2561.method_43471(KEY_SEARCH);
    }

    @Override
    protected class_2561 headerNote() {
        // Counts visible() as it stands, which includes the "*" row when it is present.
        return class_2561.method_43469(KEY_COUNT, visible().size());
    }

    @Override
    protected class_2561 emptyLabel() {
        return class_2561.method_43471(KEY_EMPTY);
    }

    @Override
    protected void onPicked(String row) {
        // Without an onAny callback, a "*" row falls through and is reported to onPick like any
        // other id.
        if (ANY_ROW.equals(row) && onAny != null) {
            onAny.run();
            return;
        }
        onPick.accept(row);
    }

    @Override
    protected List<class_2561> tooltipFor(String row) {
        if (ANY_ROW.equals(row)) {
            return List.of(class_2561.method_43471(KEY_ANY_HINT));
        }
        // Spell tooltips win over entity ones here, while renderPreview gives entities priority.
        if (previewsSpells) return RefTooltip.forSpell(row);
        if (previewsEntities) return RefTooltip.forEntity(row);
        return RefTooltip.forChoice(row);
    }

    @Override
    protected void addFooterButtons(int buttonY) {
        // Clear reports "" through onPick, so callers must read an empty id as "cleared". It
        // leaves for the parent even when handingOffOnPick is set.
        method_37063(PanelButton.of(class_2561.method_43471(KEY_CLEAR), button -> {
            onPick.accept("");
            field_22787.method_1507(parent);
        }).bounds(contentLeft(), buttonY, 74, 18).build());
        if (creator != null) {
            // Placed right after Clear: its 74-wide button plus a 10-pixel gap.
            method_37063(PanelButton.of(class_2561.method_43471(KEY_NEW), button -> field_22787.method_1507(new NamePromptScreen(this, class_2561.method_43469(KEY_NEW_TITLE, field_22785), this::create))).bounds(contentLeft() + 74 + 10, buttonY, 74, 18).build());
        }
        // Cancel reports nothing to either callback.
        method_37063(PanelButton.of(class_2561.method_43471(KEY_CANCEL), button -> field_22787.method_1507(parent)).bounds(contentRight() - 74, buttonY, 74, 18).build());
    }

    @Override
    protected void onHover(String row) {
        this.hovered = row;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Reset every frame so the preview shows only while onHover fires during this render.
        // Otherwise the last row would stay previewed after the mouse leaves the list.
        hovered = null;
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        // Drawn after super so the preview lands on top of the list.
        if (hovered != null && (previewsEntities || previewsSpells) && !ANY_ROW.equals(hovered)) {
            renderPreview(graphics, hovered);
        }
    }

    /**
     * Draws the side preview for whatever is hovered: the entity when it
     * can be rendered, otherwise the spell. Entity previews take priority
     * when both apply.
     */
    private void renderPreview(class_332 graphics, String id) {
        boolean entity = previewsEntities && EntityPreviewRenderer.renderable(id);
        boolean spell = previewsSpells && SpellPreviewRenderer.renderable(id);
        if (!entity && !spell) return;
        int panelX = sidePanelX(PREVIEW_SIZE, PREVIEW_GAP);
        int panelY = listTop() - PREVIEW_LIFT;
        // The image area inside the padding: 76 - 2*4 = 68.
        int inner = PREVIEW_SIZE - 2 * PREVIEW_PAD;
        // Taller than wide by PREVIEW_LABEL to leave room for the name under the image: 76 + 14 =
        // 90.
        ScreenDraw.panel(graphics, panelX, panelY, PREVIEW_SIZE, PREVIEW_SIZE + PREVIEW_LABEL);
        if (entity) {
            EntityPreviewRenderer.render(graphics, panelX + PREVIEW_PAD, panelY + PREVIEW_PAD, inner, id);
        } else {
            SpellPreviewRenderer.render(graphics, panelX + PREVIEW_PAD, panelY + PREVIEW_PAD, inner, id);
        }
        // The label sits just below the image area, at panelY + 76 + 2.
        ScreenDraw.drawTrimmed(graphics, field_22793, StyleText.choiceName(id).getString(),
                panelX + PREVIEW_PAD, panelY + PREVIEW_SIZE + PREVIEW_PAD / 2, inner, -7107457);
    }

    @Override
    protected void renderRow(class_332 graphics, String row, int index, int x, int y, int width, boolean hovered) {
        if (ANY_ROW.equals(row)) {
            ScreenDraw.rowBackground(graphics, x + 1, y, width - 2, rowHeight() - 1, index, hovered, anySelected);
            graphics.method_51439(field_22793, class_2561.method_43471(KEY_ANY), x + 4, y + 4, anySelected ? -8394560 : -7359527, false);
            return;
        }
        // While "match any" is selected, no concrete row is highlighted, even one equal to
        // current.
        boolean selected = !anySelected && row.equals(current);
        ScreenDraw.rowBackground(graphics, x + 1, y, width - 2, rowHeight() - 1, index, hovered, selected);
        String name = StyleText.choiceName(row).getString();
        if (name.isBlank() || name.equals(row)) {
            ScreenDraw.drawTrimmed(graphics, field_22793, StyleText.prettify(row), x + 4, y + 4, width - TRIM_MARGIN, selected ? -8394560 : -1251103);
            return;
        }
        String shortId = shortId(row, width);
        int idWidth = field_22793.method_1727(shortId);
        // The name's width is reduced by the id's width and the margin so it never runs into the
        // right-aligned id.
        ScreenDraw.drawTrimmed(graphics, field_22793, name, x + 4, y + 4, width - idWidth - TRIM_MARGIN, selected ? -8394560 : -1251103);
        drawId(graphics, row, x + width - 4, y + 4, width, -10725778);
    }
}
