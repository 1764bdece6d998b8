package net.jalvoto.combat_styles.client;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.jalvoto.combat_styles.equipment.PoseTuning;

/**
 * Lists the animation ids from AnimationCatalogue in a searchable PickerScreen, matching against
 * the raw id, and shows a looping preview of the hovered row in a side panel. The constructor
 * reloads the catalogue, so resources added since the last scan appear. Hovering a row selects it
 * in the AnimationPreview, method_25393 advances the preview, and method_25394 draws the panel
 * after the base screen. Subclasses can change the shown text through rowText and the pose through
 * previewTuning.
 */
public class AnimationPickerScreen extends PickerScreen<String> {
    private static final int PANEL_WIDTH = 320;
    private static final int PANEL_HEIGHT = 214;
    private static final int ROW_HEIGHT = 16;
    private static final int PREVIEW_SIZE = 76;
    private static final int PREVIEW_GAP = 6;
    private static final int PREVIEW_LIFT = 8;
    private static final int PREVIEW_LABEL = 14;

    private static final String KEY_TITLE = "screen.combat_styles.animation_picker";
    private static final String KEY_SEARCH = "screen.combat_styles.search_animations";
    private static final String KEY_COUNT = "screen.combat_styles.animation_count";
    private static final String KEY_EMPTY = "screen.combat_styles.no_animations";

    private final Consumer<String> onPick;
    private final AnimationPreview preview = new AnimationPreview();
    private String previewing;

    public AnimationPickerScreen(class_437 parent, Consumer<String> onPick) {
        this(parent, onPick, class_2561.method_43471(KEY_TITLE));
    }

    protected AnimationPickerScreen(class_437 parent, Consumer<String> onPick, class_2561 title) {
        super(title, parent);
        this.onPick = onPick;
        // The reload runs before the list is first queried, so choices() returns a fresh scan
        // instead of a stale cache.
        AnimationCatalogue.reload();
    }

    @Override
    protected int panelWidth() {
        return fittedWidth(PANEL_WIDTH);
    }

    @Override
    protected int requiredWidth() {
        // The required width includes room for the 76-wide preview panel plus its 6-pixel gap
        // beside the list.
        return requiredWidthWithSidePanel(PREVIEW_SIZE, PREVIEW_GAP);
    }

    @Override
    protected int rowWidth(String row) {
        // The 16 added here matches the width - 16 trim in renderRow, so a row measured this wide
        // shows its full text.
        return field_22793.method_1727(rowText(row)) + 16;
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
        return AnimationCatalogue.all();
    }

    @Override
    protected String searchTextOf(String row) {
        return row;
    }

    @Override
    protected class_2561 searchHint() {
        return class_2561.method_43471(KEY_SEARCH);
    }

    @Override
    protected class_2561 headerNote() {
        // Shows the filtered count against the full catalogue size.
        return class_2561.method_43469(KEY_COUNT, visible().size(), AnimationCatalogue.all().size());
    }

    @Override
    protected class_2561 emptyLabel() {
        return class_2561.method_43471(KEY_EMPTY);
    }

    @Override
    protected void onPicked(String row) {
        onPick.accept(row);
    }

    @Override
    protected void onHover(String row) {
        // The preview restarts only when the hovered row changes, so resting on one row lets its
        // animation keep looping.
        if (row != null && !row.equals(previewing)) {
            preview.select(row, previewTuning());
            preview.play();
        }
        // Moving off every row sets this to null, and that alone hides the preview panel.
        previewing = row;
    }

    /**
     * Subclasses override this to preview an animation with a pose adjustment, and the default
     * applies none.
     */
    protected PoseTuning previewTuning() {
        return PoseTuning.NONE;
    }

    protected AnimationPreview preview() {
        return preview;
    }

    @Override
    protected void renderRow(class_332 graphics, String row, int index, int x, int y, int width, boolean hovered) {
        ScreenDraw.rowBackground(graphics, x, y, width, ROW_HEIGHT, index, hovered, false);
        ScreenDraw.drawTrimmed(graphics, this.field_22793, rowText(row), x + 4, y + 4,
                width - 16, hovered ? -7359527 : -1251103);
    }

    protected String rowText(String row) {
        return row;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        if (previewing != null) {
            renderPreview(graphics, previewing);
        }
    }

    private void renderPreview(class_332 graphics, String animation) {
        // No panel is drawn when previews are unavailable, which includes the case where a
        // previous id failed to resolve.
        if (!this.preview.isAvailable() || animation.isBlank()) {
            return;
        }

        int panelX = sidePanelX(PREVIEW_SIZE, PREVIEW_GAP);
        // The panel is raised 8 pixels above the list top and measures 76 wide by 90 tall. The
        // model is drawn in a 68 square inset by 4, and the label sits 2 pixels below that square.
        int panelY = listTop() - PREVIEW_LIFT;
        ScreenDraw.panel(graphics, panelX, panelY, PREVIEW_SIZE,
                PREVIEW_SIZE + PREVIEW_LABEL);
        PreviewRenderer.render(graphics, panelX + 4, panelY + 4, PREVIEW_SIZE - 8, this.preview);
        ScreenDraw.drawTrimmed(graphics, this.field_22793, shortName(animation), panelX + 4,
                panelY + PREVIEW_SIZE + 2, PREVIEW_SIZE - 8, -7107457);
    }

    private static String shortName(String animation) {
        int colon = animation.indexOf(':');
        // Drops the namespace, so combat_styles:slash becomes slash, and an id without a colon is
        // returned unchanged.
        return colon < 0 ? animation : animation.substring(colon + 1);
    }

    @Override
    public void method_25393() {
        // The preview advances once per screen tick, and it both loops and counts age from these
        // calls.
        this.preview.tick();
    }
}
