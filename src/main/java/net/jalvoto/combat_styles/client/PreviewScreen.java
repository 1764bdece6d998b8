/*
 * Shows a style's preview clip on the local player in a bordered stage that the mouse can orbit
 * and zoom. Layout adds Replay, Reset View and Back buttons along the footer and starts the clip.
 * Each frame draws the dimmed backdrop, the panel, the heading and clip name, and the stage with
 * its ground line. It then clips drawing to the stage while PreviewRenderer poses the figure from
 * the screen's yaw, pitch and zoom. A press inside the stage starts a drag that turns yaw and
 * pitch until release, scrolling changes zoom, and each tick restarts the clip once it stops so it
 * keeps looping.
 */
package net.jalvoto.combat_styles.client;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.jalvoto.combat_styles.affix.ResolvedAffixes;
import net.jalvoto.combat_styles.affix.StyleAffix;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StyleText;

/**
 * Plays one style's clip on the local player, large enough to read.
 *
 * <p>A bordered stage shows the figure, which can be orbited by dragging and zoomed by scrolling,
 * with Replay, Reset View and Back controls below it.
 */
public class PreviewScreen extends PanelScreen {

    private static final int PANEL_WIDTH = 320;
    private static final int PANEL_HEIGHT = 260;
    private static final int PADDING = 10;
    private static final int HEADER = 40;
    private static final int FOOTER = 30;
    private static final int BUTTON_WIDTH = 70;
    private static final int BUTTON_HEIGHT = 18;

    private static final int COLOR_SHADE = 0xC4070606;
    private static final int COLOR_PANEL = 0xFF191713;
    private static final int COLOR_STAGE = 0xFF0F0E0C;
    private static final int COLOR_BORDER = 0xFF5E5749;
    private static final int COLOR_HEADING = 0xFFD9A959;
    private static final int COLOR_TEXT = 0xFFECE8E1;
    private static final int COLOR_MUTED = 0xFF938C7F;
    /** A faint plinth line so the figure reads as standing on something. */
    private static final int COLOR_GROUND = 0x24FFFFFF;

    private static final String KEY_TITLE = "screen.combat_styles.preview_title";
    private static final String KEY_CLOSE = "gui.back";
    private static final String KEY_REPLAY = "screen.combat_styles.replay";
    private static final String KEY_RESET_VIEW = "screen.combat_styles.reset_view";
    private static final String KEY_DRAG_HINT = "screen.combat_styles.preview_hint";

    private static final String KEY_TRAIL = "screen.combat_styles.preview_trail";

    private static final float DEFAULT_PITCH = 15.0f;
    private static final float MIN_PITCH = -60.0f;
    private static final float MAX_PITCH = 60.0f;
    private static final float MIN_ZOOM = 0.5f;
    private static final float MAX_ZOOM = 2.5f;
    private static final float ZOOM_STEP = 0.15f;
    private static final float DRAG_SENSITIVITY = 1.4f;

    private final AnimationPreview preview;
    private final StylePage page;
    private final List<String> affixIds;

    /**
     * Yaw is never clamped or wrapped and accumulates freely with dragging, while pitch and zoom
     * are kept within their MIN and MAX bounds.
     */
    private float yaw;
    private float pitch = DEFAULT_PITCH;
    private float zoom = 1.0f;
    /**
     * Set only when a press lands inside the stage, so drags that begin on a button or outside the
     * panel never rotate the figure.
     */
    private boolean dragging;

    public PreviewScreen(class_437 parent, AnimationPreview preview, StylePage page, List<String> affixIds) {
        super(class_2561.method_43471(KEY_TITLE), parent);
        this.preview = preview;
        this.page = page;
        // A null list becomes empty, and the copy keeps later changes to the caller's list out of
        // the swatch shown here.
        this.affixIds = affixIds == null ? List.of() : List.copyOf(affixIds);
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
        // Centres the buttons vertically in the footer: (30 - 18) / 2 = 6, so the row sits at top
        // + 260 - 30 + 6 = top + 236.
        int buttonY = top + PANEL_HEIGHT - FOOTER + (FOOTER - BUTTON_HEIGHT) / 2;
        method_37063(PanelButton.of(class_2561.method_43471(KEY_REPLAY), button -> preview.play())
                .bounds(left + PADDING, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)
                .build());
        method_37063(PanelButton.of(class_2561.method_43471(KEY_RESET_VIEW), button -> resetView())
                .bounds(left + PADDING + BUTTON_WIDTH + 6, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)
                .build());
        // Right-aligned against the padding: left + 320 - 10 - 70 = left + 240.
        method_37063(PanelButton.of(class_2561.method_43471(KEY_CLOSE), button -> method_25419())
                .bounds(left + PANEL_WIDTH - PADDING - BUTTON_WIDTH, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)
                .build());
        // Starting the clip here means the figure is already animating on the first frame after
        // the screen opens.
        preview.play();
    }

    /**
     * Only the camera is reset; the clip keeps its current playback position.
     */
    private void resetView() {
        yaw = 0.0f;
        pitch = DEFAULT_PITCH;
        zoom = 1.0f;
    }

    private int stageTop() {
        return top + HEADER;
    }

    private int stageBottom() {
        // Leaves a 4 px gap above the footer, giving a stage from top + 40 to top + 226, 186 px
        // tall.
        return top + PANEL_HEIGHT - FOOTER - 4;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);

        // Dim everything behind the panel, then draw the panel itself.
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, COLOR_SHADE);
        graphics.method_25294(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, COLOR_PANEL);
        graphics.method_49601(left, top, PANEL_WIDTH, PANEL_HEIGHT, COLOR_BORDER);

        graphics.method_51439(this.field_22793, StyleText.name(page), left + PADDING, top + 12, COLOR_HEADING, false);
        graphics.method_51433(this.field_22793, page.animation(), left + PADDING, top + 24, COLOR_MUTED, false);

        // The stage: a bordered area with a ground line; the figure is clipped to it.
        int stageTop = stageTop();
        int stageBottom = stageBottom();
        graphics.method_25294(left + PADDING, stageTop, left + PANEL_WIDTH - PADDING, stageBottom, COLOR_STAGE);
        graphics.method_49601(left + PADDING, stageTop, PANEL_WIDTH - PADDING * 2, stageBottom - stageTop, COLOR_BORDER);
        // The figure's base is placed on this line, 18 px above the stage's lower border.
        int groundY = stageBottom - 18;
        graphics.method_25294(left + PADDING + 12, groundY, left + PANEL_WIDTH - PADDING - 12, groundY + 1, COLOR_GROUND);

        // The clip region sits 1 px inside the border so the figure cannot paint over it, and it
        // is removed again right after the figure is drawn.
        graphics.method_44379(left + PADDING + 1, stageTop + 1, left + PANEL_WIDTH - PADDING - 1, stageBottom - 1);
        // At zoom 1.0 the scale is 186 * 0.42 = 78.12; the zoom range 0.5 to 2.5 spans about 39 to
        // 195, and the renderer truncates it to an int.
        float figureScale = (stageBottom - stageTop) * 0.42f * zoom;
        PreviewRenderer.render(graphics, left + PANEL_WIDTH / 2.0f, groundY, figureScale, preview, yaw, pitch);
        graphics.method_44380();

        // Drawn after the clip region is removed because the swatch sits at stageTop - 14, above
        // the stage and outside that region.
        renderTrailSwatch(graphics, stageTop);

        String hint = class_2561.method_43471(KEY_DRAG_HINT).getString();
        graphics.method_51433(this.field_22793, hint, left + PADDING, stageBottom + 6, COLOR_MUTED, false);

        drawWidgets(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * The blended trail colour, shown above the stage. Nothing is drawn when the affixes blend
     * to no trail colour.
     */
    private void renderTrailSwatch(class_332 graphics, int stageTop) {
        // The affixes are blended again on every frame.
        java.util.Optional<StyleAffix.TrailColor> trail = ResolvedAffixes.of(affixIds).blendedTrail();
        if (trail.isEmpty()) {
            return;
        }
        String label = class_2561.method_43471(KEY_TRAIL).getString();
        int labelWidth = this.field_22793.method_1727(label);
        // The extra 24 px makes room for a 4 px gap, the 16 px swatch and a 4 px margin to the
        // right of the label.
        int x = left + PANEL_WIDTH - PADDING - labelWidth - 24;
        graphics.method_51433(this.field_22793, label, x, stageTop - 14, COLOR_TEXT, false);
        graphics.method_25294(x + labelWidth + 4, stageTop - 14, x + labelWidth + 20, stageTop - 6, trail.get().argb());
        graphics.method_49601(x + labelWidth + 4, stageTop - 14, 16, 8, COLOR_BORDER);
    }

    // --- orbit and zoom ----------------------------------------------------

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // The same half-open rectangle as the stage fill, so a press on the border's right or
        // lower edge falls through to the buttons.
        if (mouseY >= stageTop() && mouseY < stageBottom()
                && mouseX >= left + PADDING && mouseX < left + PANEL_WIDTH - PADDING) {
            dragging = true;
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (dragging) {
            yaw += (float) dragX * DRAG_SENSITIVITY;
            // For example, a drag of 10 px down adds 14 degrees of pitch; from the default 15 that
            // gives 29, and the result never leaves -60 to 60.
            pitch = Math.clamp(pitch + (float) dragY * DRAG_SENSITIVITY, MIN_PITCH, MAX_PITCH);
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Cleared on every release, wherever it happens, so a drag that leaves the stage still
        // ends.
        dragging = false;
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double deltaX, double deltaY) {
        // One scroll notch of 1.0 adds 0.15 zoom; the horizontal delta is ignored and the event is
        // always consumed.
        zoom = Math.clamp(zoom + (float) deltaY * ZOOM_STEP, MIN_ZOOM, MAX_ZOOM);
        return true;
    }

    public void method_25393() {
        preview.tick();
        // Restart the clip whenever it stops, so the preview keeps looping.
        if (!preview.isPlaying()) {
            preview.play();
        }
    }

    @Override
    public void method_25419() {
        // Returns to the parent screen instead of closing all screens.
        this.field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape is caught before the superclass sees it, so it also returns to the parent.
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
            this.field_22787.method_1507(parent);
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
