/*
 * Shows a schema error as a cause text with an optional reason beneath it, wrapped to the panel's
 * content width. panelHeight() wraps both texts on its first call and sizes the panel from the
 * wrapped line counts. Rendering only draws the lines that were cached there. The Back button and
 * the Escape key both return to the parent screen.
 */
package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/**
 * A compact dialog for a schema error: the cause, and a reason beneath it when one applies.
 */
public class SchemaErrorScreen extends PanelScreen {
    private static final int PANEL_WIDTH = 260;
    private static final int TITLE_Y = 10;
    private static final int BODY_TOP = 26;
    private static final int LINE_HEIGHT = 11;
    private static final int WHY_GAP = 4;
    private static final int BODY_GAP = 10;
    private static final int BUTTON_WIDTH = 70;

    private static final String KEY_TITLE = "screen.combat_styles.schema_error";
    private static final String KEY_BACK = "gui.back";

    private final class_2561 cause;
    /**
     * The reason may be null, in which case no reason lines are wrapped or drawn.
     */
    private final class_2561 why;
    /**
     * Filled once by wrap() and then reused by panelHeight() and rendering.
     */
    private final List<class_5481> causeLines = new ArrayList<>();
    private final List<class_5481> whyLines = new ArrayList<>();

    public SchemaErrorScreen(class_437 parent,
                             class_2561 cause,
                             class_2561 why) {
        super(class_2561.method_43471(KEY_TITLE), parent);
        this.cause = cause;
        this.why = why;
    }

    @Override
    protected int panelWidth() {
        return PANEL_WIDTH;
    }

    @Override
    protected int panelHeight() {
        // Wrapping has to happen before the lines are counted, because the height depends on them.
        wrap();
        int body = causeLines.size() * LINE_HEIGHT;
        if (!whyLines.isEmpty()) {
            body += WHY_GAP + whyLines.size() * LINE_HEIGHT;
        }
        // The body height is followed by the gap, the 18px button and a 10px bottom margin. With 2
        // cause lines and 1 reason line: 26 + 22 + 4 + 11 + 10 + 18 + 10 = 101.
        return BODY_TOP + body + BODY_GAP + 18 + 10;
    }

    private void wrap() {
        // A non-empty cause list means wrapping is already done. A cause that wraps to no lines
        // leaves the list empty, so wrapping repeats on each call.
        if (!causeLines.isEmpty()) {
            return;
        }
        this.causeLines.addAll(this.field_22793.method_1728(this.cause, contentWidth()));
        if (this.why != null) {
            this.whyLines.addAll(this.field_22793.method_1728(this.why, contentWidth()));
        }
    }

    @Override
    protected void layout() {
        // The button is placed flush with the content's right edge in the footer and switches the
        // client back to the parent screen.
        this.method_37063(PanelButton.of(class_2561.method_43471(KEY_BACK),
                        button -> this.field_22787.method_1507(this.parent))
                .bounds(contentRight() - BUTTON_WIDTH, footerTop(), BUTTON_WIDTH, 18)
                .build());
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        drawPanel(graphics);
        drawTitle(graphics, class_2561.method_43471(KEY_TITLE), top + TITLE_Y);

        int y = top + BODY_TOP;
        for (class_5481 line : this.causeLines) {
            graphics.method_51430(this.field_22793, line, contentLeft(), y, 0xFFECE8E1, false);
            y += LINE_HEIGHT;
        }
        // The gap is added even when there are no reason lines; nothing is drawn below it in that
        // case.
        y += WHY_GAP;
        for (class_5481 line : this.whyLines) {
            graphics.method_51430(this.field_22793, line, contentLeft(), y, 0xFF938C7F, false);
            y += LINE_HEIGHT;
        }
        drawWidgets(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape returns to the parent directly instead of going through the base handler.
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
            this.field_22787.method_1507(this.parent);
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }
}
