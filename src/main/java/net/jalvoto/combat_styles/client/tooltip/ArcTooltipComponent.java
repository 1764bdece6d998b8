/*
 * Draws a cell grid that previews which cells around the player an attack reaches. The constructor
 * normalizes shape and reach. isRound chooses between a 17x10 grid with the origin on the bottom
 * row and a 17x17 grid with the origin centered, and that choice drives rows, originRow and
 * radiusFor. The draw method fills the background, then paints each cell as the origin, as the
 * live reach in the fill color, or as the extra area the base reach would add in a dim color.
 */
package net.jalvoto.combat_styles.client.tooltip;

import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5684;
import net.jalvoto.combat_styles.api.AttackShape;

/**
 * Draws the attack-arc preview.
 */
public class ArcTooltipComponent implements class_5684 {

    /**
     * Pixels per grid cell. The widths and heights below are counted in cells.
     */
    private static final int CELL = 3;
    private static final int GRID_WIDTH = 17;
    private static final int HALF_WIDTH = GRID_WIDTH / 2;
    private static final int FLAT_HEIGHT = 10;
    private static final int ROUND_HEIGHT = GRID_WIDTH;
    private static final int PADDING = 2;
    /**
     * Angles at or above this count as a full circle, so a near-complete sweep draws as a disc.
     */
    private static final double FULL_CIRCLE = 330.0D;

    private static final int COLOR_GROUND = 0xFF0F0D18;
    private static final int COLOR_HORIZONTAL = 0xFF8FD7E8;
    private static final int COLOR_VERTICAL = 0xFFC08AE8;
    private static final int COLOR_REDUCED = 0xFFE88A8A;
    private static final int COLOR_LOST = 0xFF332C46;
    private static final int COLOR_ORIGIN = 0xFFFFD98A;

    private final AttackShape shape;
    private final double angle;
    private final double reach;
    private final double baseReach;

    public ArcTooltipComponent(AttackShape shape, double angle, double reach, double baseReach) {
        // A null shape falls back to a horizontal sweep. Negative reach clamps to zero, and
        // baseReach is raised to at least reach, so the ghost area is never smaller than the live
        // area.
        this.shape = shape == null ? AttackShape.HORIZONTAL_SWEEP : shape;
        this.angle = angle;
        this.reach = Math.max(0.0D, reach);
        this.baseReach = Math.max(this.reach, baseReach);
    }

    /**
     * Wide circular sweeps draw as a disc around the player.
     */
    private boolean isRound() {
        // Vertical sweeps always draw flat, and the sign of angle is ignored.
        return shape != AttackShape.VERTICAL_SWEEP && Math.abs(angle) >= FULL_CIRCLE;
    }

    private int rows() {
        return isRound() ? ROUND_HEIGHT : FLAT_HEIGHT;
    }

    private int originRow() {
        // The round grid puts the origin at row 8 of 17. The flat grid puts it on the last row, 9.
        return isRound() ? (ROUND_HEIGHT - 1) / 2 : FLAT_HEIGHT - 1;
    }

    private double radiusFor(double multiplier) {
        // Scales reach to cells. A multiplier of 1.0 gives a radius of 8.5 on the round grid or 9
        // on the flat one, so base reach just fills the grid.
        return (isRound() ? HALF_WIDTH + 0.5D : FLAT_HEIGHT - 1.0D) * multiplier;
    }

    /** Whether the cell sits within the swept sector. */
    private boolean covers(int dx, int dy, double radius) {
        // The origin cell is never part of the sector; the draw loop paints it separately.
        if (dx == 0 && dy == 0) {
            return false;
        }

        double distance = Math.sqrt((double) dx * dx + (double) dy * dy);
        if (distance > radius) {
            return false;
        }

        // Thrust ignores angle and covers only the three center columns ahead of the origin,
        // limited by radius.
        if (shape == AttackShape.THRUST) {
            return Math.abs(dx) <= 1 && dy > 0;
        }
        // atan2(dx, dy) measures from straight ahead, which is positive dy. For example, an angle
        // of 90 gives half = 45 degrees and covers cells where |dx| <= dy. An angle of 360 covers
        // every cell within the radius.
        double half = Math.toRadians(Math.abs(angle)) / 2.0D;
        return Math.abs(Math.atan2(dx, dy)) <= half;
    }

    private int fillColor() {
        // Any reach below base reach uses the reduced color, whatever the shape.
        if (reach < baseReach) {
            return COLOR_REDUCED;
        }
        return shape == AttackShape.VERTICAL_SWEEP ? COLOR_VERTICAL : COLOR_HORIZONTAL;
    }

    @Override
    public int method_32661() {
        // Height in pixels: the flat grid gives 10*3+4 = 34, and the round grid gives 17*3+4 = 55.
        return rows() * CELL + PADDING * 2;
    }

    @Override
    public int method_32664(class_327 font) {
        // Width is the same for both grids: 17*3+4 = 55.
        return GRID_WIDTH * CELL + PADDING * 2;
    }

    @Override
    public void method_32666(class_327 font, int x, int y, class_332 graphics) {
        int left = x + PADDING;
        int top = y + PADDING;
        int rows = rows();
        int origin = originRow();
        double radius = radiusFor(reach);
        double ghostRadius = radiusFor(baseReach);
        int color = fillColor();

        graphics.method_25294(left, top,
                left + GRID_WIDTH * CELL, top + rows * CELL, COLOR_GROUND);

        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < GRID_WIDTH; column++) {
                int dx = column - HALF_WIDTH;
                // dy grows upward, so rows above the origin get positive dy, which covers treats
                // as in front.
                int dy = origin - row;
                int px = left + column * CELL;
                int py = top + row * CELL;

                // Priority is origin first, then live reach, then ghost area. Cells outside both
                // keep the background color.
                if (dx == 0 && dy == 0) {
                    graphics.method_25294(px, py, px + CELL, py + CELL, COLOR_ORIGIN);
                } else if (covers(dx, dy, radius)) {
                    graphics.method_25294(px, py, px + CELL, py + CELL, color);
                } else if (covers(dx, dy, ghostRadius)) {
                    graphics.method_25294(px, py, px + CELL, py + CELL, COLOR_LOST);
                }
            }
        }
    }
}
