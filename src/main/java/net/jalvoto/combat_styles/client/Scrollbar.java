package net.jalvoto.combat_styles.client;

import net.minecraft.class_332;

/**
 * One scroll track: the drawing of its thumb and the dragging that goes with it.
 * The list decides how far a wheel tick carries.
 */
public final class Scrollbar {
    /** Drawn width of the track's fill, in pixels. */
    public static final int WIDTH = 4;

    /** How far past the track a press still counts as on the bar. */
    public static final int GRAB_MARGIN = 4;

    /**
     * The thumb never shrinks below this, so long lists keep something to grab. The cap below
     * still keeps it inside the track.
     */
    private static final int MIN_THUMB = 14;

    private final int sunkColor;
    private final int thumbColor;

    private int x;
    private int top;
    private int bottom;
    private int thumbY;
    private int thumbHeight;
    private int maxScroll;
    private boolean visible;
    private boolean dragging;
    private int grabOffset;

    /**
     * @param sunkColor  the track's recess
     * @param thumbColor the thumb
     */
    public Scrollbar(int sunkColor, int thumbColor) {
        this.sunkColor = sunkColor;
        this.thumbColor = thumbColor;
    }

    /**
     * Draws the track and thumb for a viewport. Draws nothing when there is nothing
     * to scroll, which also ends any drag in progress.
     */
    public void render(class_332 graphics, int x, int top, int bottom, int scroll, int maxScroll, int totalRows, int visibleRows) {
        this.x = x;
        this.top = top;
        this.bottom = bottom;
        this.maxScroll = maxScroll;
        // The thumb fields are only refreshed while visible. A hidden bar refuses presses in
        // isOverTrack, so stale values are never used.
        visible = maxScroll > 0;

        if (!visible) {
            dragging = false;
            return;
        }

        int trackHeight = bottom - top;
        graphics.method_25294(x, top, x + WIDTH, bottom, sunkColor);

        // Thumb height is in proportion to the visible share of the rows. For example, a 100 px
        // track showing 10 of 40 rows gives 25. The max(1) keeps zero rows from dividing by zero.
        thumbHeight = Math.max(MIN_THUMB, trackHeight * visibleRows / Math.max(1, totalRows));
        thumbHeight = Math.min(thumbHeight, trackHeight);
        // maxScroll is above zero here because of the early return. Halfway scrolled with a 25 px
        // thumb on a 100 px track puts the thumb at top + 37.
        thumbY = top + (trackHeight - thumbHeight) * scroll / maxScroll;
        graphics.method_25294(x, thumbY, x + WIDTH, thumbY + thumbHeight, thumbColor);
    }

    /** Whether the press lies over the track (with a small grab margin). */
    public boolean isOverTrack(double mouseX, double mouseY) {
        return visible
                && mouseX >= x - GRAB_MARGIN && mouseX < x + WIDTH + GRAB_MARGIN
                && mouseY >= top && mouseY < bottom;
    }

    /** Starts a drag and returns the scroll position the press placed it at. */
    public int beginDrag(double mouseX, double mouseY, int scroll) {
        if (!isOverTrack(mouseX, mouseY)) {
            return scroll;
        }
        dragging = true;

        // thumbY and thumbHeight come from the last render.
        if (mouseY >= thumbY && mouseY < thumbY + thumbHeight) {
            // On the thumb: keep it where it was grabbed.
            grabOffset = (int) (mouseY - thumbY);
            return scroll;
        }
        // On the track: centre the thumb on the cursor.
        grabOffset = thumbHeight / 2;
        return scrollFor(mouseY);
    }

    /** The scroll position for the cursor's current height, while dragging. */
    public int drag(double mouseY, int scroll) {
        return dragging ? scrollFor(mouseY) : scroll;
    }

    public void endDrag() {
        dragging = false;
    }

    public boolean isDragging() {
        return dragging;
    }

    private int scrollFor(double mouseY) {
        int trackHeight = bottom - top;
        int span = trackHeight - thumbHeight;
        // The thumb fills the whole track, so there is no travel to map.
        if (span <= 0) {
            return 0;
        }
        // This is the inverse of the thumb placement in render. Subtracting grabOffset keeps the
        // grabbed point under the cursor, and the clamp absorbs drags past either end.
        double target = (mouseY - grabOffset - top);
        int scroll = (int) Math.round(target * maxScroll / span);
        return Math.clamp(scroll, 0, maxScroll);
    }
}
