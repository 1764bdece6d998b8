package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.jalvoto.combat_styles.client.tooltip.StyleTooltipRenderer;
import net.jalvoto.combat_styles.equipment.EquipmentDefinition;
import net.jalvoto.combat_styles.equipment.EquipmentTooltip;
import net.jalvoto.combat_styles.item.TooltipContextAccess;

/**
 * A draggable tooltip preview docked beside an editor panel. It shows the sample stack's tooltip,
 * with an edited {@link EquipmentDefinition} spliced in when one is given.
 *
 * <p>Each panel keeps its own instance, while the dragged position and the open/closed choice are
 * shared by all instances for the session.
 */
public class TooltipPreviewDock {

    /** The smallest body width. */
    private static final int MIN_WIDTH = 180;
    /** The largest body width. */
    private static final int MAX_WIDTH = 340;
    /** Padding inside the panel frame. */
    private static final int BOX_PADDING = 4;
    private static final int TITLE_HEIGHT = 14;
    private static final int PADDING = 6;
    private static final int GAP = 4;
    private static final int EDGE_MARGIN = 4;
    private static final int TOGGLE_WIDTH = 11;
    /**
     * The header has a fixed width. The toggle zone, the drag zone and the clamp are all measured
     * from it.
     */
    private static final int HEADER_WIDTH = 132;

    /** Z offset for the whole preview, so it paints over the screen behind it. */
    private static final float RAISE = 400.0f;
    /** Inset of the header text from the header's top edge. */
    private static final int TEXT_INSET = 3;

    /** Lines shown at most, so a heavily-annotated stack can't push the panel off screen. */
    private static final int MAX_LINES = 48;

    private static final String KEY_TITLE = "screen.combat_styles.equipment_preview_title";
    private static final String KEY_NO_MATCH = "screen.combat_styles.equipment_preview_no_match";

    /** The position every preview last was dragged to, carried across screens. */
    private static int savedX = Integer.MIN_VALUE;
    /**
     * Integer.MIN_VALUE means nothing has been dragged yet. Only savedX is tested, and both are
     * written together.
     */
    private static int savedY = Integer.MIN_VALUE;

    /** Open state, shared rather than per-instance: a preview closed while editing one thing is closed while editing another. */
    private static boolean savedOpen = true;

    /** The stack the preview shows; an empty one shows a placeholder line. */
    private class_1799 sample = class_1799.field_8037;

    /** Tooltip lines assembled for the sample, re-assembled only when the signature changes. */
    private List<class_2561> lines = List.of();
    /** The definition being authored, spliced into {@link #lines}. */
    private EquipmentDefinition edited;
    /** Signature in force for {@link #lines}, so an unchanged preview is not re-assembled. */
    private int signature = Integer.MIN_VALUE;

    /**
     * Top-left of the header. The body is drawn below it, starting at the same x.
     */
    private int x;
    private int y;
    /** Widest assembled line plus padding. */
    private int bodyWidth = MIN_WIDTH;
    /** Whether the preview is shown; starts from the shared choice. */
    private boolean open = savedOpen;
    /** Whether the preview is following the cursor under its own drag. */
    private boolean dragging;
    private int dragOffsetX;
    private int dragOffsetY;

    /** Place the preview at its remembered position, or to the right of the panel if it has none. */
    public void place(int panelLeft, int panelTop, int panelWidth, int screenWidth, int screenHeight) {
        // A remembered spot is reused but clamped to the current screen size, so it stays
        // reachable after a resize.
        if (savedX != Integer.MIN_VALUE) {
            x = savedX;
            y = savedY;
            clampInto(screenWidth, screenHeight);
            return;
        }

        x = panelLeft + panelWidth + GAP;
        y = panelTop;
        clampInto(screenWidth, screenHeight);
    }

    /** Set the stack the preview shows; {@code null} means none. */
    public void sample(class_1799 stack) {
        // Null is stored as the empty stack, so later reads never need a null check.
        sample = stack == null ? class_1799.field_8037 : stack;
    }

    /** The stack the preview shows. */
    public class_1799 current() {
        return sample;
    }

    /**
     * Re-assemble the preview when the definition, the sample's item or the tooltip mode changed,
     * else leave it alone — called every frame, so it must be cheap while nothing changes.
     */
    public void preview(class_310 minecraft, EquipmentDefinition definition) {
        // Only the item enters the stamp, not the stack's count or other data. refresh()
        // re-assembles unconditionally when that matters.
        int stamp = definition == null ? 0 : definition.hashCode();
        class_1799 stack = current();
        stamp = stamp * 31 + (stack.method_7960() ? 0 : stack.method_7909().hashCode());
        stamp = stamp * 31 + (TooltipContextAccess.expanded() ? 1 : 0);
        stamp = stamp * 31 + (TooltipContextAccess.detailed() ? 1 : 0);

        // signature starts at Integer.MIN_VALUE, so the first call normally assembles.
        if (stamp == signature) return;
        signature = stamp;
        edited = definition;

        refresh(minecraft);
    }

    /** Re-assemble the preview's lines and body width. */
    public void refresh(class_310 minecraft) {
        class_1799 stack = current();
        // Clears the lines but keeps the previous bodyWidth.
        if (stack.method_7960() || minecraft == null) {
            lines = List.of();
            return;
        }

        class_1836 flag = minecraft.field_1690.field_1827
                ? class_1836.field_41071
                : class_1836.field_41070;
        class_1792.class_9635 context = class_1792.class_9635.method_59528(minecraft.field_1687);

        List<class_2561> built = new ArrayList<>(
                edited == null
                        ? stack.method_7950(context, minecraft.field_1724, flag)
                        : EquipmentTooltip.previewing(stack, edited,
                        () -> stack.method_7950(context, minecraft.field_1724, flag)));
        // Capped at MAX_LINES. Both branches store an unmodifiable copy.
        lines = built.size() > MAX_LINES ? List.copyOf(built.subList(0, MAX_LINES)) : List.copyOf(built);

        class_327 font = minecraft.field_1772;
        int widest = 0;
        for (class_2561 line : lines) widest = Math.max(widest, font.method_27525(line));
        // Not clamped here, because width() clamps. A widest line of 100 gives bodyWidth 108 and
        // width() 180.
        bodyWidth = widest + BOX_PADDING * 2;
    }

    /**
     * Handle a left-click. Returns {@code true} when it landed on the header, so the caller knows
     * not to handle it further.
     */
    public boolean click(double mouseX, double mouseY, class_310 minecraft) {
        int hx = headerLeft();
        if (!within(mouseX, mouseY, hx, y, HEADER_WIDTH, TITLE_HEIGHT)) return false;

        // The toggle sits at the header's right edge; a press on the rest of the header starts a drag.
        if (mouseX >= hx + HEADER_WIDTH - TOGGLE_WIDTH - TEXT_INSET) {
            open = !open;
            savedOpen = open;
            return true;
        }

        dragging = true;
        // The offset keeps the grab point under the cursor while dragging.
        dragOffsetX = (int) (mouseX - x);
        dragOffsetY = (int) (mouseY - y);
        return true;
    }

    /** Continue a drag of the panel. */
    public void drag(double mouseX, double mouseY, int screenWidth, int screenHeight) {
        if (!dragging) return;

        x = (int) (mouseX - dragOffsetX);
        y = (int) (mouseY - dragOffsetY);
        clampInto(screenWidth, screenHeight);
    }

    /** End a drag and remember where the panel went, for every screen until it is moved again. */
    public void release() {
        // Only a drag started on this header is remembered. Other releases are ignored.
        if (dragging) {
            dragging = false;
            savedX = x;
            savedY = y;
        }
    }

    /** Keep the header inside the screen, letting the body run off the left edge. */
    private void clampInto(int screenWidth, int screenHeight) {
        // With width() 180 the left limit is x = -48. On a 400-wide screen the right limit is x =
        // 268.
        x = Math.max(EDGE_MARGIN - width() + HEADER_WIDTH, Math.min(x, screenWidth - HEADER_WIDTH));
        // y stays between 4 and screenHeight - 18.
        y = Math.max(EDGE_MARGIN, Math.min(y, screenHeight - TITLE_HEIGHT - EDGE_MARGIN));
    }

    // --- Draw ------------------------------------------------------------------

    /** Draw the preview with Z raised for the whole draw, so header and body stay on top together. */
    public void render(class_332 graphics, class_327 font) {
        // The push and pop are paired, so the raise affects only this preview's draw.
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(0.0F, 0.0F, RAISE);
        renderHeader(graphics, font);
        if (open) renderBody(graphics, font);
        graphics.method_51448().method_22909();
    }

    /** The header's left edge. */
    private int headerLeft() {
        return x;
    }

    /** Draw the header with its title and open/close toggle. Always drawn, so the preview can be reopened. */
    private void renderHeader(class_332 graphics, class_327 font) {
        int hx = headerLeft();
        ScreenDraw.panel(graphics, hx, y, HEADER_WIDTH, TITLE_HEIGHT);

        graphics.method_51439(font, class_2561.method_43471(KEY_TITLE),
                hx + PADDING, y + TEXT_INSET, -2512551, false);
        // The "-"/"+" glyph starts at hx + 121, inside the toggle zone that begins at hx + 118.
        graphics.method_51433(font, open ? "-" : "+",
                hx + HEADER_WIDTH - TOGGLE_WIDTH, y + TEXT_INSET, -7107457, false);
    }

    /** Draw the tooltip below the header, or a placeholder line when there is no sample. */
    private void renderBody(class_332 graphics, class_327 font) {
        int top = y + TITLE_HEIGHT + GAP;

        class_1799 stack = current();
        if (stack.method_7960()) {
            graphics.method_51439(font, class_2561.method_43471(KEY_NO_MATCH),
                    x + PADDING, top, -7107457, false);
            return;
        }

        StyleTooltipRenderer.renderLinesAt(graphics, font, lines, stack.method_32347(), x + BOX_PADDING, top);
    }

    /** Whether {@code (mouseX, mouseY)} falls inside the axis-aligned box. */
    private static boolean within(double mouseX, double mouseY, int boxX, int boxY, int boxWidth, int boxHeight) {
        // Edges are inclusive on all four sides.
        return mouseX >= boxX && mouseX <= boxX + boxWidth && mouseY >= boxY && mouseY <= boxY + boxHeight;
    }

    /** Open or close the preview, keeping the choice for every screen alike until it is flipped again. */
    public void toggle() {
        // Same flip as the header toggle. Both write savedOpen, so preview instances created later
        // start in the same state.
        open = !open;
        savedOpen = open;
    }

    /** Whether the preview is open. */
    public boolean open() {
        return open;
    }

    /** Width of the preview body, clamped between {@link #MIN_WIDTH} and {@link #MAX_WIDTH}. */
    public int width() {
        return Math.max(MIN_WIDTH, Math.min(MAX_WIDTH, bodyWidth));
    }
}
