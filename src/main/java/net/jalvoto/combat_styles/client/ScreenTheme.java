package net.jalvoto.combat_styles.client;

/**
 * The colour, sizing and spacing vocabulary every styles screen shares.
 *
 * <p>Centralising these values means each screen describes itself in terms of
 * <em>roles</em> rather than repeating hex literals.
 */
public final class ScreenTheme {
    /**
     * The top byte of each colour is alpha. The 0xFF values are opaque, while ROW_ALT, HOVER,
     * PRESSED and TRACK are faint white washes that lighten whatever lies beneath, so they can
     * stack over a row. CHANGED is the same value as GOOD, so retuning GOOD recolours both.
     * SCROLLBAR_WIDTH and Scrollbar.WIDTH are separate constants that happen to agree, as do
     * ROW_HEIGHT and the editor's own row height, so keep each pair in step by hand.
     */
    private ScreenTheme() {
    }

    // ---------------------------------------------------------------- surfaces

    /** Full-screen dimmer behind every modal. */
    public static final int SHADE = 0xC4070606;

    /** Modal surface. */
    public static final int PANEL = 0xFF191713;

    /** A field sunk into the panel: list viewport, text entry box. */
    public static final int SUNK = 0xFF0F0E0C;

    /** The layered outline drawn around a panel. */
    public static final int BORDER = 0xFF5E5749;

    /** An inner, fainter border: the rim of a sunken well, a divider's leading edge. */
    public static final int BORDER_SOFT = 0xFF35322B;

    /** Zebra stripe laid under alternate rows. */
    public static final int ROW_ALT = 0x12FFFFFF;

    /** Hover wash across a row or button. */
    public static final int HOVER = 0x30FFFFFF;

    /** Pressed state of a button. */
    public static final int PRESSED = 0x40FFFFFF;

    /** The resting track behind a slider. */
    public static final int TRACK = 0x20FFFFFF;

    /** The selected state of a list row. */
    public static final int SELECTED = 0x4A5A8AC8;

    /** A row floating under the cursor. */
    public static final int DRAG = 0x66C8A05A;

    /** A scrollbar's resting thumb. */
    public static final int SCROLL = 0xFF4C4740;

    // -------------------------------------------------------------------- text

    /** Section headings, screen titles. */
    public static final int HEADING = 0xFFD9A959;

    /** Body text. */
    public static final int TEXT = 0xFFECE8E1;

    /** Hints and values at rest. */
    public static final int MUTED = 0xFF938C7F;

    /** Secondary labels. */
    public static final int DIM = 0xFF5C566E;

    // ------------------------------------------------------------- semantic

    /** The cursor, the open-group arrow, the mouse hinting at a click. */
    public static final int ACCENT = 0xFF8FB3D9;

    /** Cursor over an editable number. */
    public static final int FIELD_HOVER = 0xFFB9A574;

    /** Positive deltas, boons, instant effects. */
    public static final int GOOD = 0xFF7FE8C0;

    /** Negative deltas. */
    public static final int BAD = 0xFFD98A8A;

    /** A boon that ends with the wielder's turn, or a reference to another group. */
    public static final int LOCKED = 0xFF57524A;

    /** The arrow marking a modified leaf. */
    public static final int CHANGED = GOOD;

    // ------------------------------------------------------------ thin rules

    /** A divider. */
    public static final int BRANCH = 0xFFB9A87F;

    // --------------------------------------------------------------- metrics

    /** The one padding used between a panel's edge and its content. */
    public static final int PADDING = 10;

    /** The height of one definition row in a list. */
    public static final int ROW_HEIGHT = 18;

    /** The width reserved for a scrollbar, track included. */
    public static final int SCROLLBAR_WIDTH = 4;

    /** The height every button shares. */
    public static final int BUTTON_HEIGHT = 18;

    /** The gap between two rows that are different <em>kinds</em> of thing. */
    public static final int SECTION_HEIGHT = 13;
}
