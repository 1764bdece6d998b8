/*
 * Shows one clickable row for each SlashMode constant, in declaration order, and hands the clicked
 * mode to onPick. Drawing, hover and hit-testing all use the rowY override and the same row width,
 * so a click always lands on the row it highlights. After a pick this screen does not change
 * screens itself; the callback decides what opens next. Cancel returns to the parent without
 * picking.
 */
package net.jalvoto.combat_styles.client;

import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.jalvoto.combat_styles.style.SlashMode;

/**
 * Chooses the mode of a new slash, before the editor opens.
 *
 * <p>Each row shows a mode's name and a one-line description of it.
 */
public class SlashTypeScreen extends PanelScreen {

    /**
     * The panel is sized for three 26-pixel rows under a 44-pixel header, placing the third row at
     * top + 96.
     */
    private static final int PANEL_WIDTH = 260;
    private static final int PANEL_HEIGHT = 148;
    private static final int HEADER = 44;
    private static final int ROW_HEIGHT = 26;

    private static final int TITLE_Y = 10;
    private static final int HINT_Y = 24;
    /**
     * X offset of the row labels, 4 pixels to the right of the row's left edge at 10.
     */
    private static final int LABEL_X = 14;

    /** Offset of the name line from the top of a row, and of the description beneath it. */
    private static final int NAME_Y = 5;
    private static final int DESC_Y = 15;

    private static final int BUTTON_WIDTH = 70;

    private static final String KEY_TITLE = "screen.combat_styles.slash_type_title";
    private static final String KEY_HINT = "screen.combat_styles.slash_type_hint";
    private static final String KEY_CANCEL = "gui.cancel";
    /**
     * The name key is this prefix plus the mode's method_15434 value, and the description key
     * appends "_desc", so each mode needs both keys.
     */
    private static final String KEY_NAME_PREFIX = "screen.combat_styles.slash_mode_";
    private static final String KEY_DESC_SUFFIX = "_desc";

    private final Consumer<SlashMode> onPick;

    public SlashTypeScreen(class_437 parent, Consumer<SlashMode> onPick) {
        super(class_2561.method_43471(KEY_TITLE), parent);
        this.onPick = onPick;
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
        // Cancel is the only button, and it leaves without calling onPick.
        method_37063(
            PanelButton.of(class_2561.method_43471(KEY_CANCEL), b -> field_22787.method_1507(parent))
                .bounds(left + PANEL_WIDTH - 10 - BUTTON_WIDTH, top + PANEL_HEIGHT - 18 - 10, BUTTON_WIDTH, 18)
                .build()
        );
    }

    @Override
    protected int rowY(int index) {
        // Rows stack straight down from the header with no scrolling; for example, index 2 starts
        // at top + 44 + 2 × 26 = top + 96.
        return top + HEADER + index * ROW_HEIGHT;
    }

    /**
     * Same colours as SlashListScreen.colourFor; change both together so a mode keeps its colour
     * on both screens.
     */
    private static int colourFor(SlashMode mode) {
        return switch (mode) {
            case PARTICLE -> 0xFF8FB3D9;
            case ATTACK -> 0xFFD98A8A;
            case BOTH -> 0xFF7FE8C0;
        };
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        SlashMode[] modes = SlashMode.values();
        for (int i = 0; i < modes.length; i++) {
            // The hit box covers the full 26-pixel ROW_HEIGHT, while the drawn background is 2
            // pixels shorter.
            if (ScreenDraw.isWithin(mouseX, mouseY, left + 10, rowY(i), PANEL_WIDTH - 10 * 2, ROW_HEIGHT)) {
                onPick.accept(modes[i]);
                // The press is consumed once onPick runs; any screen change is left to the
                // callback.
                return true;
            }
        }
        // Presses outside the mode rows go to the superclass handler.
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);

        graphics.method_25294(0, 0, field_22789, field_22790, -1006172666);
        ScreenDraw.panel(graphics, left, top, PANEL_WIDTH, PANEL_HEIGHT);

        graphics.method_51439(
            field_22793,
            class_2561.method_43471(KEY_TITLE),
            left + 10,
            top + TITLE_Y,
            -2512551,
            false
        );
        graphics.method_51439(
            field_22793,
            class_2561.method_43471(KEY_HINT),
            left + 10,
            top + HINT_Y,
            -7107457,
            false
        );

        SlashMode[] modes = SlashMode.values();
        for (int i = 0; i < modes.length; i++) {
            SlashMode mode = modes[i];
            int rowY = rowY(i);
            // Hover uses the same rectangle as the click test, so the highlight and the click
            // always agree.
            boolean isHovered = ScreenDraw.isWithin(mouseX, mouseY, left + 10, rowY, PANEL_WIDTH - 10 * 2, ROW_HEIGHT);

            ScreenDraw.rowBackground(
                graphics,
                left + 10,
                rowY,
                PANEL_WIDTH - 10 * 2,
                ROW_HEIGHT - 2,
                i,
                isHovered,
                false
            );
            // The accent bar matches the 24-pixel background rather than the full row height.
            ScreenDraw.accentBar(graphics, left + 10, rowY, ROW_HEIGHT - 2, colourFor(mode));

            String base = KEY_NAME_PREFIX + mode.method_15434();
            graphics.method_51439(field_22793, class_2561.method_43471(base), left + LABEL_X, rowY + NAME_Y, -1251103, false);
            graphics.method_51439(
                field_22793,
                class_2561.method_43471(base + KEY_DESC_SUFFIX),
                left + LABEL_X,
                rowY + DESC_Y,
                -7107457,
                false
            );
        }

        drawWidgets(graphics, mouseX, mouseY, partialTick);
    }

    /** Escape does not close this screen. */
    @Override
    public boolean method_25421() {
        // With Escape disabled, Cancel is the only way back to the parent.
        return false;
    }
}
