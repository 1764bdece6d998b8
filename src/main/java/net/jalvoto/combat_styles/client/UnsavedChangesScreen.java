/*
 * Shows a fixed-size panel over the editor it interrupts, with a wrapped message and three footer
 * buttons. Save and discard only run the callbacks the caller passes in, so the caller decides
 * what happens to the edits and which screen opens next. Keep-editing reopens the parent screen.
 * Render draws the panel first, then the title and message, then the buttons.
 */
package net.jalvoto.combat_styles.client;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/**
 * Asked when an editor is closed with unsaved edits. Three answers: save what was typed, throw it
 * away, or go back to the editor.
 */
public class UnsavedChangesScreen extends PanelScreen {

    private static final int PANEL_WIDTH = 260;
    private static final int PANEL_HEIGHT = 92;
    private static final int TITLE_Y = 10;
    private static final int MESSAGE_Y = 30;
    private static final int BUTTON_WIDTH = 74;
    private static final int BUTTON_GAP = 6;
    private static final int LINE_HEIGHT = 10;

    private static final String KEY_TITLE = "screen.combat_styles.unsaved_changes";
    private static final String KEY_MESSAGE = "screen.combat_styles.unsaved_changes.message";
    private static final String KEY_SAVE = "screen.combat_styles.unsaved_changes.save";
    private static final String KEY_DISCARD = "screen.combat_styles.unsaved_changes.discard";
    private static final String KEY_KEEP = "screen.combat_styles.unsaved_changes.keep";

    /**
     * Run by the save button; this screen does not change screens after running it, so the
     * callback must do that if it is needed.
     */
    private final Runnable onSave;
    private final Runnable onDiscard;

    /** Build over the editor it interrupts. */
    public UnsavedChangesScreen(class_437 parent, Runnable onSave, Runnable onDiscard) {
        super(class_2561.method_43471(KEY_TITLE), parent);
        this.onSave = onSave;
        this.onDiscard = onDiscard;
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
        int x = contentLeft();
        method_37063(PanelButton.of(class_2561.method_43471(KEY_SAVE), button -> onSave.run())
                .bounds(x, footerTop(), BUTTON_WIDTH, 18).build());

        // Discard sits one button width plus the gap to the right of save, so its left edge is
        // contentLeft() + 80.
        x += BUTTON_WIDTH + BUTTON_GAP;
        method_37063(PanelButton.of(class_2561.method_43471(KEY_DISCARD), button -> onDiscard.run())
                .bounds(x, footerTop(), BUTTON_WIDTH, 18).build());

        // Keep editing returns to the editor that asked.
        method_37063(PanelButton.of(class_2561.method_43471(KEY_KEEP), button -> field_22787.method_1507(parent))
                .bounds(contentRight() - BUTTON_WIDTH, footerTop(), BUTTON_WIDTH, 18).build());
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);

        drawPanel(graphics);
        drawTitle(graphics, field_22785, top + TITLE_Y);

        // The message is wrapped to the content width.
        int lineY = top + MESSAGE_Y;
        // Each wrapped line steps down by LINE_HEIGHT, so three lines start at top + 30, 40 and
        // 50.
        for (class_5481 line : field_22793.method_1728(class_2561.method_43471(KEY_MESSAGE), contentWidth())) {
            graphics.method_51430(field_22793, line, contentLeft(), lineY, -1251103, false);
            lineY += LINE_HEIGHT;
        }

        // Drawn last so the buttons paint over the panel and the message.
        drawWidgets(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean method_25421() {
        return true;
    }
}
