/*
 * Gives each of the nine screen anchors a column and a row from 0 to 2. These indices set where
 * the cooldown panel is laid out, and they also snap a dragged point to the anchor of its third of
 * the screen. Config keys are the lower-case constant names.
 */
package net.jalvoto.combat_styles.client;

import java.util.Locale;

/**
 * The corner, edge or centre of the screen the cooldown HUD is placed from. Offsets in the config
 * are measured from the anchor's origin.
 */
public enum HudAnchor {
    TOP_LEFT(0, 0),
    TOP_CENTER(1, 0),
    TOP_RIGHT(2, 0),
    CENTER_LEFT(0, 1),
    CENTER(1, 1),
    CENTER_RIGHT(2, 1),
    BOTTOM_LEFT(0, 2),
    BOTTOM_CENTER(1, 2),
    BOTTOM_RIGHT(2, 2);

    /** 0 left, 1 centre, 2 right. */
    private final int column;
    /** 0 top, 1 middle, 2 bottom. */
    private final int row;

    HudAnchor(int column, int row) {
        this.column = column;
        this.row = row;
    }

    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** Matching ignores case. A null or unknown key falls back to TOP_LEFT. */
    public static HudAnchor byKey(String key) {
        if (key != null) {
            for (HudAnchor anchor : values()) {
                if (anchor.key().equalsIgnoreCase(key)) return anchor;
            }
        }
        return TOP_LEFT;
    }

    /** The anchor whose third of the screen holds the point, on both axes. */
    public static HudAnchor nearest(int x, int y, int screenWidth, int screenHeight) {
        int column = third(x, screenWidth);
        int row = third(y, screenHeight);
        for (HudAnchor anchor : values()) {
            if (anchor.column == column && anchor.row == row) return anchor;
        }
        // This line is not reached, because third only returns 0, 1 or 2 and every column and row
        // pair has a constant.
        return TOP_LEFT;
    }

    private static int third(int position, int size) {
        // The position is multiplied by 3 instead of dividing the size. On a 300-wide screen, x 99
        // gives 0 (297 < 300), x 100 gives 1 (300 < 600) and x 200 gives 2.
        if (position * 3 < size) return 0;
        return position * 3 < size * 2 ? 1 : 2;
    }

    /** Left edge of a panel this wide placed at the anchor with no offset. */
    public int originX(int screenWidth, int panelWidth) {
        // Halving column times the free space places the panel at none, half or all of that space.
        // A 300 screen with a 100 panel gives 0, 100 or 200. Integer division floors odd gaps, so
        // 201 * 1 / 2 is 100.
        return (screenWidth - panelWidth) * column / 2;
    }

    /** Top edge of a panel this tall placed at the anchor with no offset. */
    public int originY(int screenHeight, int panelHeight) {
        return (screenHeight - panelHeight) * row / 2;
    }
}
