package net.jalvoto.combat_styles.client;

import java.util.List;

/**
 * Pixel layout of the in-game HUD.
 */
public record HudLayout(HudDensity density, boolean vertical, boolean flipped,
                        int cellWidth, int cellHeight, int laneWidth,
                        int width, int height) {
    /** Item slot at scale 1. */
    public static final int SLOT = 18;
    /** Gap between rows. */
    public static final int GAP = 2;
    /** Inset from the panel edge to the items. */
    public static final int PAD = 3;
    /** Width of one ability lane. */
    public static final int LANE = 3;
    /** Gap between lanes. */
    public static final int LANE_GAP = 1;
    /** Inset from the item to the first lane. */
    public static final int LANE_INSET = 3;
    /** Width of the cooldown tick. */
    public static final int TICK = 1;
    /** Gap between lanes and the timer text. */
    public static final int TIMER_GAP = 2;
    /** Fixed timer column width. */
    public static final int TIMER_WIDTH = 12;

    /** {@code timerWidth} is only drawn on the expanded density. */
    public static HudLayout of(List<HudRow> rows, HudDensity density, boolean vertical,
                               boolean flipped, int timerWidth) {
        int lanes = 0;
        // Every cell is sized for the row with the most lanes, so all cells share one width.
        for (HudRow row : rows) lanes = Math.max(lanes, row.lanes().size());

        int laneWidth = laneWidthFor(density, lanes);
        boolean timers = density == HudDensity.EXPANDED && timerWidth > 0;
        int timer = timers ? TIMER_GAP + timerWidth : 0;
        // With CHIPS and two lanes, the lanes take 3 + 6 + 1 = 10, giving a cell width of 28. With
        // EXPANDED and a timer width of 12, the cell grows to 42.
        int cellWidth = SLOT + laneWidth + timer;

        int count = rows.size();
        // Three horizontal cells of 28 give 6 + 84 + 4 = 94. With no rows, a horizontal panel is 6
        // wide and 24 high.
        int width = PAD * 2 + (vertical ? cellWidth
                : count * cellWidth + Math.max(0, count - 1) * GAP);
        int height = PAD * 2 + (vertical ? count * SLOT + Math.max(0, count - 1) * GAP : SLOT);

        return new HudLayout(density, vertical, flipped, cellWidth, SLOT, laneWidth, width, height);
    }

    private static int laneWidthFor(HudDensity density, int lanes) {
        if (lanes <= 0) return 0;
        // MINIMAL always reserves a single lane plus one pixel, however many lanes the rows have.
        if (density == HudDensity.MINIMAL) return LANE + 1;
        return LANE_INSET + lanes * LANE + Math.max(0, lanes - 1) * LANE_GAP;
    }

    /** The left edge of the item within the cell at {@code cellX}. */
    public int itemX(int cellX) {
        // When flipped, the item sits at the right end of the cell and the lanes grow leftward
        // from it.
        return flipped ? cellX + cellWidth - SLOT : cellX;
    }

    /** The left edge of lane {@code index}. */
    public int laneX(int cellX, int index) {
        // Lane 1, unflipped, starts at 3 + 4 = 7 past the item's right edge, which is itemX + 25.
        int offset = LANE_INSET + index * (LANE + LANE_GAP);
        return flipped ? itemX(cellX) - offset - LANE : itemX(cellX) + SLOT + offset;
    }

    /** The left edge of the cooldown tick column. */
    public int tickX(int cellX) {
        // The tick sits one lane's width beyond the item, on the side away from the lanes.
        return flipped ? itemX(cellX) + SLOT + LANE : itemX(cellX) - TICK - LANE;
    }

    /** The left edge of the timer column. */
    public int timerX(int cellX, int textWidth) {
        // When flipped, the text's width is subtracted so its right edge ends TIMER_GAP short of
        // the lanes. Unflipped, textWidth has no effect.
        return flipped ? itemX(cellX) - laneWidth - TIMER_GAP - textWidth
                : itemX(cellX) + SLOT + laneWidth + TIMER_GAP;
    }

    /** Step from one cell to the next along the axis rows run in. */
    public int advance() {
        // Vertical rows step by the slot height, since cellHeight is always SLOT.
        return vertical ? cellHeight + GAP : cellWidth + GAP;
    }
}
