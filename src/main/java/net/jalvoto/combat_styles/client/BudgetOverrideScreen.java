/*
 * A small panel for entering a non-negative number as a budget override, with buttons to apply it,
 * go back, or clear an existing override. Clear passes null to the callback and Apply passes the
 * parsed value; both then return to the parent. Back returns without calling the callback. The
 * panel's height is worked out from how many lines the wrapped hint needs, and layout() and the
 * button row use the same sum, so the buttons always sit below the hint.
 */
package net.jalvoto.combat_styles.client;

import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.jalvoto.combat_styles.style.StyleText;

/** Edits a numeric budget override, or clears it when one is already set. */
public class BudgetOverrideScreen extends PanelScreen {

    private static final int PANEL_WIDTH = 260;
    /** Gap between the hint paragraph and the button row. */
    private static final int HINT_BOTTOM_GAP = 8;
    private static final int FIELD_HEIGHT = 16;
    private static final int BUTTON_WIDTH = 62;
    private static final int GAP = 6;

    /** Offsets from the panel's top edge. */
    private static final int TITLE_Y = 10;
    private static final int FIELD_Y = 34;
    private static final int HINT_Y = 54;

    private static final String KEY_TITLE = "screen.combat_styles.budget_override";
    private static final String KEY_HINT = "screen.combat_styles.budget_override_hint";
    private static final String KEY_CLEAR = "screen.combat_styles.budget_override_clear";
    private static final String KEY_APPLY = "screen.combat_styles.apply";
    private static final String KEY_CLOSE = "gui.back";

    /** Maximum number of characters in the value field. */
    private static final int MAX_LENGTH = 12;

    /**
     * Formatted into the field when it is laid out.
     */
    private final double initial;
    /**
     * Controls whether the Clear button is added.
     */
    private final boolean hadOverride;
    /**
     * Receives the new budget, or null when the override is cleared.
     */
    private final Consumer<Double> onApply;
    /**
     * Null until layout() runs; the render method checks this before drawing the field.
     */
    private class_342 valueBox;

    public BudgetOverrideScreen(class_437 parent, double initial, boolean hadOverride, Consumer<Double> onApply) {
        super(class_2561.method_43471(KEY_TITLE), parent);
        this.initial = initial;
        this.hadOverride = hadOverride;
        this.onApply = onApply;
    }

    @Override
    protected int panelWidth() {
        return PANEL_WIDTH;
    }

    @Override
    protected int panelHeight() {
        // Title and field offsets, then the hint lines, then the gap, an 18-pixel button row and a
        // 10-pixel bottom margin; two 9-pixel hint lines give 54 + 18 + 8 + 18 + 10 = 108.
        return HINT_Y + hintLines() * field_22793.field_2000 + HINT_BOTTOM_GAP + 18 + 10;
    }

    @Override
    protected void layout() {
        int y = this.top;
        int x = this.left;

        // The 240-pixel width is PANEL_WIDTH minus a 10-pixel margin on each side, the same width
        // the hint wraps to.
        valueBox = new FieldBox(field_22793, x + 10, y + FIELD_Y, 240, FIELD_HEIGHT, class_2561.method_43473());
        valueBox.method_1880(MAX_LENGTH);
        valueBox.method_1852(StyleText.formatDecimal(initial));
        method_37063(valueBox);
        method_48265(valueBox);

        // Puts the buttons 18 + 10 above the panel bottom, matching the last two terms of
        // panelHeight().
        int buttonY = y + panelHeight() - 18 - 10;

        // Clear is only offered when an override already exists.
        if (hadOverride) {
            method_37063(PanelButton.of(class_2561.method_43471(KEY_CLEAR), button -> {
                onApply.accept(null);
                field_22787.method_1507(parent);
            }).bounds(x + 10, buttonY, BUTTON_WIDTH, 18).build());
        }

        // Back sits one button width plus GAP to the left of Apply, and both line up with the
        // right margin.
        method_37063(PanelButton.of(class_2561.method_43471(KEY_CLOSE), button -> field_22787.method_1507(parent))
                .bounds(x + PANEL_WIDTH - 10 - BUTTON_WIDTH * 2 - GAP, buttonY, BUTTON_WIDTH, 18).build());

        method_37063(PanelButton.of(class_2561.method_43471(KEY_APPLY), button -> apply())
                .bounds(x + PANEL_WIDTH - 10 - BUTTON_WIDTH, buttonY, BUTTON_WIDTH, 18).build());
    }

    private void apply() {
        // Unparseable input is ignored and leaves the screen open.
        double budget;
        try {
            // Surrounding spaces are trimmed and negative values are raised to zero, so "-5"
            // becomes 0.0 and " 12.5 " becomes 12.5.
            budget = Math.max(0.0, Double.parseDouble(valueBox.method_1882().trim()));
        } catch (NumberFormatException e) {
            return;
        }
        onApply.accept(budget);
        field_22787.method_1507(parent);
    }

    @Override
    public void method_25394(class_332 graphics, int cursorX, int cursorY, float partialTick) {
        super.method_25394(graphics, cursorX, cursorY, partialTick);

        // The dimming fill and the panel are drawn after the parent's render, so they cover
        // whatever it drew.
        graphics.method_25294(0, 0, field_22789, field_22790, 0xC4070606);
        ScreenDraw.panel(graphics, this.left, this.top, panelWidth(), panelHeight());

        // The field is drawn directly here, over a sunken frame 2 pixels larger on every side, and
        // only while it is visible.
        if (valueBox != null && valueBox.method_1885()) {
            ScreenDraw.sunken(graphics, valueBox.method_46426() - 2, valueBox.method_46427() - 2,
                    valueBox.method_25368() + 4, valueBox.method_25364() + 4);
            valueBox.method_25394(graphics, cursorX, cursorY, partialTick);
        }

        graphics.method_51439(field_22793, class_2561.method_43471(KEY_TITLE),
                this.left + 10, this.top + TITLE_Y, 0xFFD9A959, false);

        int textY = this.top + HINT_Y;
        // Wraps to hintWidth(), the same width hintLines() measures, so the drawn lines match the
        // height reserved for them.
        for (class_5481 line : field_22793.method_1728(class_2561.method_43471(KEY_HINT), hintWidth())) {
            graphics.method_51430(field_22793, line, this.left + 10, textY, 0xFF938C7F, false);
            textY += field_22793.field_2000;
        }

        drawWidgets(graphics, cursorX, cursorY, partialTick);
    }

    /**
     * Shared by hintLines() and the render method so the wrap width cannot differ between the two.
     */
    private int hintWidth() {
        return 240;
    }

    private int hintLines() {
        // At least one line is counted even if wrapping returns none, so the panel height never
        // shrinks below one hint line.
        return Math.max(1, field_22793.method_1728(class_2561.method_43471(KEY_HINT), hintWidth()).size());
    }

    @Override
    public boolean method_25421() {
        // Returning false keeps the game from pausing while this screen is open.
        return false;
    }
}
