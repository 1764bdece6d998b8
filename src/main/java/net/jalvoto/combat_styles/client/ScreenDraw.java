package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5481;

/**
 * Drawing primitives shared by the editor screens: panels, wells, section headers, scrollbars, list
 * rows, field outlines, trimmed text and tooltips.
 */
public final class ScreenDraw {
    /** Drop-shadow offset and colour for the panel chrome. */
    private static final int SHADOW_OFFSET = 2;
    private static final int SHADOW_COLOR = 0x40000000;

    /** Smallest height of a scrollbar thumb. */
    private static final int THUMB_MIN = 12;

    /** Horizontal slack a hover outline keeps past the text it wraps. */
    private static final int FIELD_PAD = 3;

    /** Horizontal inset of a valueRow's label and value text. */
    private static final int ROW_TEXT_INSET = 6;

    /** Baseline offset dropping row text into the centre of its row. */
    private static final int ROW_TEXT_DROP = 5;

    /** Vertical inset of a valueRow's hover outline. */
    private static final int ROW_FIELD_INSET = 2;

    /** Ellipsis drawn where text is shortened to fit. */
    private static final String ELLIPSIS = "\u2026";

    /** Widest a hover tooltip may grow before it wraps. */
    private static final int TOOLTIP_MAX_WIDTH = 240;

    /** Tooltip width floor, kept wide enough that short tooltips do not wrap word by word. */
    private static final int TOOLTIP_MIN_WIDTH = 120;

    /** Margin taken off half the screen width when sizing a tooltip. */
    private static final int TOOLTIP_EDGE = 16;

    /** A clipped label held for this frame: its full text, and the box it was drawn in. */
    private record Clipped(String full, int x, int y, int width, int height) { }

    // Clipped labels collected while a frame draws, read back at the start of the next frame.
    private static final List<Clipped> CLIPPED = new ArrayList<>();

    // Whether a real tooltip showed this frame, so no clipped label is offered over it.
    private static boolean tooltipShown;

    // Whether clipped labels are being collected.
    private static boolean collecting;

    private ScreenDraw() { }

    /** The framed panel surface: a drop shadow, a solid fill and an outline. */
    public static void panel(class_332 graphics, int x, int y, int width, int height) {
        graphics.method_25294(x + SHADOW_OFFSET, y + SHADOW_OFFSET, x + width + SHADOW_OFFSET,
                y + height + SHADOW_OFFSET, SHADOW_COLOR);
        graphics.method_25294(x, y, x + width, y + height, 0xFF191713);
        graphics.method_49601(x, y, width, height, 0xFF5E5749);
    }

    /** Sunken well: a darker surface with a recessed outline. */
    public static void sunken(class_332 graphics, int x, int y, int width, int height) {
        graphics.method_25294(x, y, x + width, y + height, 0xFF0F0E0C);
        graphics.method_49601(x, y, width, height, 0xFF35322B);
    }

    /**
     * A small section label with a faint rule running off it to the right edge, so it reads as the
     * head of the fields it precedes.
     */
    public static void sectionHeader(class_332 graphics, class_327 font,
                                     class_2561 label,
                                     int x, int y, int width) {
        graphics.method_51439(font, label, x, y, 0xFFD9A959, false);
        int ruleLeft = font.method_27525(label) + x + 6;
        int ruleRight = x + width;
        // The rule is drawn only when the label leaves room before the right edge.
        if (ruleLeft < ruleRight) {
            graphics.method_25294(ruleLeft, y + 4,
                    ruleRight, y + 5,
                    0xFF35322B);
        }
    }

    /**
     * Whether this pointer sits on the scrollbar, for dragging it. Only when there is something to
     * scroll.
     */
    public static boolean onScrollbar(double mouseX, double mouseY, int x, int y, int height,
                                      int visible, int total) {
        // The 4-pixel hit width matches the track scrollbar draws.
        if (total <= visible) {
            return false;
        }
        return isWithin(mouseX, mouseY, x, y, 4, height);
    }

    /**
     * The scroll offset a pointer at {@code mouseY} picks on the scrollbar: the pointer maps across
     * the whole track and the result is clamped to the listing's range. A listing that fits answers
     * zero.
     */
    public static int scrollFromDrag(double mouseY, int y, int height, int visible, int total) {
        if (total <= visible || height <= 0) {
            return 0;
        }
        // The pointer maps across the whole track. E.g. track y=0, height 100, pointer at 50, 30
        // rows with 10 visible: fraction 0.5 of range 20 gives 10.
        double fraction = (mouseY - y) / height;
        int range = total - visible;
        return Math.clamp((int) Math.round(fraction * range), 0, range);
    }

    /**
     * A slim scrollbar: a translucent track with a thumb sized to the visible share. Shown only when
     * the listing scrolls.
     */
    public static void scrollbar(class_332 graphics, int x, int y, int height, int visible, int total, int scroll) {
        if (total <= visible) {
            return;
        }
        graphics.method_25294(x, y, x + 4, y + height, 0x20FFFFFF);
        // Multiplies before dividing to keep precision. E.g. height 100 with 10 of 40 visible
        // gives 25; a tiny share still gets 12.
        int thumbSize = Math.max(THUMB_MIN, height * visible / total);
        int travel = height - thumbSize;
        // The 75 pixels of travel for that thumb are spread over the scroll range, so the last
        // offset puts the thumb at the bottom.
        int offset = travel * scroll / Math.max(1, total - visible);
        graphics.method_25294(x, y + offset, x + 4, y + offset + thumbSize,
                0xFF8FB3D9);
    }

    /**
     * The background behind a list row: a bright fill when selected, a lighter one on hover, and a
     * faint stripe on odd rows otherwise.
     */
    public static void rowBackground(class_332 graphics, int left, int top, int width, int height,
                                      int index, boolean hovered, boolean highlighted) {
        if (highlighted) {
            graphics.method_25294(left, top, left + width, top + height, 0x40FFFFFF);
        } else if (hovered) {
            graphics.method_25294(left, top, left + width, top + height, 0x30FFFFFF);
        } else if ((index & 1) == 1) {
            // valueRow passes index 0, so value rows are never striped.
            graphics.method_25294(left, top, left + width, top + height, 0x12FFFFFF);
        }
    }

    /**
     * One editable field: its label on the left and its value right-aligned. The whole row is the
     * hover area. Returns the next row's top.
     */
    public static int valueRow(class_332 graphics, class_327 font,
                                class_2561 label,
                                class_2561 value,
                                int left, int top, int width, int height, int mouseX, int mouseY) {
        boolean hovered = isWithin(mouseX, mouseY, left, top, width, height);
        rowBackground(graphics, left, top, width, height, 0, hovered, false);
        graphics.method_51439(font, label, left + ROW_TEXT_INSET, top + ROW_TEXT_DROP, 0xFFECE8E1, false);
        // Right-aligned: the value ends ROW_TEXT_INSET short of the row's right edge.
        int valueLeft = left + width - ROW_TEXT_INSET - font.method_27525(value);
        hoverField(graphics, valueLeft, top + ROW_FIELD_INSET, font.method_27525(value), height - ROW_FIELD_INSET * 2,
                mouseX, mouseY);
        graphics.method_51439(font, value, valueLeft, top + ROW_TEXT_DROP,
                hovered ? 0xFF8FB3D9 : 0xFF938C7F, false);
        return top + height;
    }

    /** Outline a piece of text, padded on both sides, while the cursor is over it. */
    public static void hoverField(class_332 graphics, int labelLeft, int top, int labelWidth, int height,
                                   int mouseX, int mouseY) {
        int left = labelLeft - FIELD_PAD;
        int width = labelWidth + FIELD_PAD * 2;
        if (isWithin(mouseX, mouseY, left, top, width, height)) {
            fieldOutline(graphics, left, top, width, height, false);
        }
    }

    /**
     * Outline around a text box, lit in the accent colour while it holds typing focus.
     */
    public static void fieldHighlight(class_332 graphics, int x, int y, int width, int height, boolean focused) {
        // Unfocused, this outline is lit, unlike fieldOutline's dim one.
        int accent = focused ? 0xFF8FB3D9 : 0xFFB9A574;
        outlineWith(graphics, x, y, width, height, accent);
    }

    /**
     * Plain field outline, brightened to the accent while the field is focused.
     */
    public static void fieldOutline(class_332 graphics, int x, int y, int width, int height, boolean focused) {
        int colour = focused ? 0xFF8FB3D9 : 0xFF5E5749;
        outlineWith(graphics, x, y, width, height, colour);
    }

    private static void outlineWith(class_332 graphics, int x, int y, int width, int height, int colour) {
        // Four 1-pixel fills; the corners are painted twice.
        graphics.method_25294(x, y, x + width, y + 1, colour);
        graphics.method_25294(x, y + height - 1, x + width, y + height, colour);
        graphics.method_25294(x, y, x + 1, y + height, colour);
        graphics.method_25294(x + width - 1, y, x + width, y + height, colour);
    }

    /** A 2px accent bar along a left edge. */
    public static void accentBar(class_332 graphics, int x, int y, int height, int colour) {
        graphics.method_25294(x, y, x + 2, y + height, colour);
    }

    /**
     * Draw a line of text trimmed to fit {@code maxWidth}, with an ellipsis in place of the cut. A
     * trimmed line is recorded so its full text can be offered on hover.
     */
    public static void drawTrimmed(class_332 graphics, class_327 font, String text,
                                   int x, int y, int maxWidth, int color) {
        String shown = trim(font, text, maxWidth);
        graphics.method_51433(font, shown, x, y, color, false);
        // Only a line that was actually cut is offered.
        clippedIf(text, shown, x, y, maxWidth, font.field_2000);
    }

    /** Record a clipped label's full text and box, while collecting. */
    public static void clipped(String full, int x, int y, int width, int height) {
        // Outside beginFrame and stopCollecting nothing is recorded.
        if (!collecting) {
            return;
        }
        if (full == null || full.isEmpty()) {
            return;
        }
        CLIPPED.add(new Clipped(full, x, y, width, height));
    }

    /** Offer the full text only when {@code shown} differs from it. */
    public static void clippedIf(String full, String shown, int x, int y, int width, int height) {
        if (full == null || full.equals(shown)) {
            return;
        }
        clipped(full, x, y, width, height);
    }

    /** Note that a real tooltip is showing, so no clipped label speaks over it. */
    public static void markTooltip() {
        tooltipShown = true;
    }

    /** Clear the collected labels and stop collecting. */
    public static void stopCollecting() {
        CLIPPED.clear();
        // Also resets the tooltip flag, so the next beginFrame starts fresh.
        tooltipShown = false;
        collecting = false;
    }

    /**
     * Start a frame: return the previous frame's clipped label under the cursor unless a real tooltip
     * showed, then clear the collected labels and start collecting.
     */
    public static String beginFrame(int mouseX, int mouseY) {
        collecting = true;
        // Lookup happens before the clear, so the answer comes from the previous frame's labels;
        // the current frame's are not drawn yet.
        String carried = tooltipShown ? null : clippedAt(mouseX, mouseY);
        CLIPPED.clear();
        tooltipShown = false;
        return carried;
    }

    /** The last-recorded clipped label under the pointer, if any. */
    private static String clippedAt(int mouseX, int mouseY) {
        // Searched from the end so the label drawn last, which lies on top, wins where boxes
        // overlap.
        for (int i = CLIPPED.size() - 1; i >= 0; i--) {
            Clipped clip = CLIPPED.get(i);
            if (isWithin(mouseX, mouseY, clip.x(), clip.y(), clip.width(), clip.height())) {
                return clip.full();
            }
        }
        return null;
    }

    /**
     * Show a tooltip, wrapped to a measured width, with any clipped label under the pointer added
     * above it.
     */
    public static void tooltip(class_332 graphics, class_327 font,
                               List<class_2561> lines, int mouseX, int mouseY) {
        if (lines == null || lines.isEmpty()) {
            return;
        }
        // Set before merging, so the next beginFrame does not offer the same clipped label a
        // second time.
        tooltipShown = true;
        lines = withClipped(lines, mouseX, mouseY);
        // Half the screen width less an edge margin, kept within the minimum and maximum.
        int width = Math.max(TOOLTIP_MIN_WIDTH, Math.min(TOOLTIP_MAX_WIDTH,
                graphics.method_51421() / 2 - TOOLTIP_EDGE));
        List<class_5481> wrapped = new ArrayList<>();
        for (class_2561 line : lines) {
            wrapped.addAll(font.method_1728(line, width));
        }
        graphics.method_51447(font, wrapped, mouseX, mouseY);
    }

    /** A single-line tooltip. */
    public static void tooltip(class_332 graphics, class_327 font,
                               class_2561 line, int mouseX, int mouseY) {
        tooltip(graphics, font, List.of(line), mouseX, mouseY);
    }

    /**
     * The given lines, with the clipped label under the pointer added first unless a line already
     * contains it.
     */
    private static List<class_2561> withClipped(
            List<class_2561> lines, int mouseX, int mouseY) {
        String full = clippedAt(mouseX, mouseY);
        if (full == null) {
            return lines;
        }
        // Not when a line already says it.
        for (class_2561 line : lines) {
            // A substring check: any line that contains the full text suppresses the extra line.
            if (line.getString().contains(full)) {
                return lines;
            }
        }
        List<class_2561> merged = new ArrayList<>(lines.size() + 1);
        merged.add(class_2561.method_43470(full));
        merged.addAll(lines);
        return merged;
    }

    /**
     * The portion of a string that fits {@code maxWidth}, ending in an ellipsis when it had to lose
     * any; empty for a null string or a non-positive width.
     */
    public static String trim(class_327 font, String text, int maxWidth) {
        if (maxWidth <= 0 || text == null) {
            return "";
        }
        if (font.method_1727(text) <= maxWidth) {
            return text;
        }
        // Room for the ellipsis is taken off first, so the text and the ellipsis together fit
        // within maxWidth.
        return font.method_27523(text, maxWidth - font.method_1727(ELLIPSIS)) + ELLIPSIS;
    }

    /** Whether a point lies inside a rectangle. */
    public static boolean isWithin(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Half-open: the right and bottom edges are outside.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
}
