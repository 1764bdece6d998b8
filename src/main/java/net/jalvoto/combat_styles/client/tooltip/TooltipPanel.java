/*
 * Lays out and paints a tooltip card from a list of components stacked top to bottom, with a
 * 2-pixel gap between them and 4 pixels of padding. render picks a spot beside the mouse that fits
 * on screen and hands off to renderAt. renderAt draws the background and borders, then each
 * component's text pass, then each image pass, all translated to z 400. An empty list draws
 * nothing.
 */
package net.jalvoto.combat_styles.client.tooltip;

import java.util.List;

import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_5684;
import net.jalvoto.combat_styles.client.ScreenDraw;

/**
 * Draws the tooltip card.
 */
public final class TooltipPanel {

    private static final int PADDING = 4;
    private static final int LINE_GAP = 2;
    private static final int EDGE_MARGIN = 6;

    private static final int COLOR_BACKGROUND = 0xF0100010;
    private static final int COLOR_BORDER_TOP = 0x505A4A8A;
    private static final int COLOR_BORDER_BOTTOM = 0x5028213F;

    private TooltipPanel() {}

    public static void render(class_332 graphics, class_327 font, List<class_5684> components,
                               int mouseX, int mouseY, int screenWidth, int screenHeight) {
        if (components.isEmpty()) {
            return;
        }

        int width = contentWidth(font, components);
        int height = contentHeight(components);

        // The default spot is 12 pixels right of the cursor and 12 pixels above it.
        int x = mouseX + 12;
        int y = mouseY - 12;

        // If the card would run past the right edge, it flips to the left of the cursor, but stays
        // at least 6 pixels from the left edge.
        if (x + width + PADDING * 2 > screenWidth) {
            x = Math.max(EDGE_MARGIN, mouseX - width - PADDING * 2 - 12);
        }
        // If the card is too tall to fit below, it moves up so its bottom ends 6 pixels above the
        // screen edge. For example, a screen height of 240 and a content height of 100 give y =
        // 240-100-8-6 = 126.
        if (y + height + PADDING * 2 > screenHeight) {
            y = Math.max(EDGE_MARGIN, screenHeight - height - PADDING * 2 - EDGE_MARGIN);
        }
        // Handles a cursor near the top, where mouseY - 12 falls above the margin.
        if (y < EDGE_MARGIN) {
            y = EDGE_MARGIN;
        }

        renderAt(graphics, font, components, x, y);
    }

    public static void renderAt(class_332 graphics, class_327 font, List<class_5684> components,
                                 int left, int top) {
        if (components.isEmpty()) {
            return;
        }

        // Called for every card drawn, before any drawing.
        ScreenDraw.markTooltip();

        int width = contentWidth(font, components);
        int height = contentHeight(components);
        int right = left + width + PADDING * 2;
        int bottom = top + height + PADDING * 2;
        // The card is translated 400 units along z inside a pushed pose, which is popped at the
        // end.
        int z = 400;

        class_4587 pose = graphics.method_51448();
        pose.method_22903();
        pose.method_46416(0.0F, 0.0F, z);

        graphics.method_25294(left, top, right, bottom, COLOR_BACKGROUND);
        // The top and left borders use the lighter color, and the bottom and right use the darker
        // one. Each is 1 pixel thick inside the card bounds.
        graphics.method_25294(left, top, right, top + 1, COLOR_BORDER_TOP);
        graphics.method_25294(left, bottom - 1, right, bottom, COLOR_BORDER_BOTTOM);
        graphics.method_25294(left, top, left + 1, bottom, COLOR_BORDER_TOP);
        graphics.method_25294(right - 1, top, right, bottom, COLOR_BORDER_BOTTOM);

        // Every component's text is drawn first, then a second loop draws the images. Both loops
        // must step the cursor the same way so each component's text and image line up.
        int cursor = top + PADDING;
        for (class_5684 component : components) {
            component.method_32665(font, left + PADDING, cursor, pose.method_23760().method_23761(),
                    graphics.method_51450());
            cursor += component.method_32661() + LINE_GAP;
        }

        cursor = top + PADDING;
        for (class_5684 component : components) {
            component.method_32666(font, left + PADDING, cursor, graphics);
            cursor += component.method_32661() + LINE_GAP;
        }

        // Restores the pose pushed before drawing.
        pose.method_22909();
    }

    private static int contentWidth(class_327 font, List<class_5684> components) {
        int width = 0;
        for (class_5684 component : components) {
            width = Math.max(width, component.method_32664(font));
        }
        return width;
    }

    private static int contentHeight(List<class_5684> components) {
        int height = 0;
        for (class_5684 component : components) {
            height += component.method_32661() + LINE_GAP;
        }
        // Drops the gap after the last component. For example, heights 9 and 34 give 9+2+34 = 45.
        // An empty list would give -2, but both callers return before reaching this.
        return height - LINE_GAP;
    }
}
