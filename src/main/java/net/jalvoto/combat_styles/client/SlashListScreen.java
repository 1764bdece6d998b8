/*
 * Edits a working copy of a move's slash list and hands it back only when Apply is pressed. The
 * constructor copies the given list. A click on a row either removes it through the strip at its
 * right edge or opens SlashEditorScreen on it, and the editor's callback writes the edited slash
 * back at the same index. Adding goes through SlashTypeScreen unless particlesOnly was called, in
 * which case a particle slash is added at once. Each render rebuilds the hovered row's tooltip
 * from its slash. Back returns to the parent without calling onApply.
 */
package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.jalvoto.combat_styles.style.AttackOverride;
import net.jalvoto.combat_styles.style.ExtraAttack;
import net.jalvoto.combat_styles.style.InheritGroups;
import net.jalvoto.combat_styles.style.InheritMode;
import net.jalvoto.combat_styles.style.SlashAnchor;
import net.jalvoto.combat_styles.style.SlashMode;
import net.jalvoto.combat_styles.style.SlashPlacement;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StyleText;

/**
 * The ordered list of slashes a move holds.
 *
 * <p>Each row is a slash: its title line, and a one-line summary of mode and timing
 * beneath. Clicking a row opens the editor. The Add button opens the mode picker first,
 * unless the list is restricted to particle slashes.
 */
public class SlashListScreen extends PanelScreen {

    /**
     * Panel geometry in pixels; with HEADER 48 and FOOTER 30 the list area spans 224 - 48 - 30 =
     * 146 pixels, room for six whole 22-pixel rows.
     */
    private static final int PANEL_WIDTH = 320;
    private static final int PANEL_HEIGHT = 224;
    private static final int HEADER = 48;
    private static final int FOOTER = 30;
    private static final int ROW_HEIGHT = 22;
    private static final int BUTTON_WIDTH = 70;
    private static final int GAP = 4;

    /**
     * Offsets from the panel top for the heading and hint line, plus the widths of the index
     * column and of the clickable remove strip at each row's right edge.
     */
    private static final int TITLE_Y = 10;
    private static final int HINT_Y = 24;
    private static final int INDEX_WIDTH = 16;
    private static final int REMOVE_WIDTH = 14;

    /** Offset of the title line from the top of a row. */
    private static final int NAME_Y = 4;

    /** Offset of the summary line from the top of a row. */
    private static final int DESC_Y = 13;

    /** Upper bound on the slashes one list holds. */
    private static final int MAX_SLASHES = 12;

    private static final String KEY_TITLE = "screen.combat_styles.slash_list";
    private static final String KEY_HINT = "screen.combat_styles.slash_list_hint";
    private static final String KEY_ADD = "screen.combat_styles.slash_add";
    private static final String KEY_EMPTY = "screen.combat_styles.slash_list_empty";
    private static final String KEY_APPLY = "screen.combat_styles.apply";
    /**
     * Uses the shared "gui.back" label rather than a screen-specific key.
     */
    private static final String KEY_CLOSE = "gui.back";

    /** Shown for a slash with no particle named. */
    private static final String KEY_DEFAULT_TYPE = "screen.combat_styles.slash_type_default";
    private static final String KEY_REMOVE = "screen.combat_styles.slash_remove";

    /**
     * Mode names are looked up by appending the mode's method_15434 value to this prefix, in both
     * titles and summaries; the two summary keys cover a delayed slash and a slash with no delay.
     */
    private static final String KEY_MODE_PREFIX = "screen.combat_styles.slash_mode_";
    private static final String KEY_AT = "screen.combat_styles.slash_summary_at";
    private static final String KEY_INSTANT = "screen.combat_styles.slash_summary_instant";

    /**
     * Tooltip line keys, each filled with its arguments by tooltipFor.
     */
    private static final String KEY_TIP_OFFSET = "screen.combat_styles.slash_tip_offset";
    private static final String KEY_TIP_ANGLE = "screen.combat_styles.slash_tip_angle";
    private static final String KEY_TIP_FOLLOW = "screen.combat_styles.slash_tip_follow";
    private static final String KEY_TIP_DAMAGE = "screen.combat_styles.slash_tip_damage";
    private static final String KEY_TIP_ATTRS = "screen.combat_styles.slash_tip_attrs";
    private static final String KEY_TIP_INHERIT = "screen.combat_styles.slash_tip_inherit";

    /** Separates inherit groups in a summary, and joins a group to its mode. */
    private static final String SUMMARY_SEPARATOR = ", ";
    private static final String SUMMARY_JOIN = ": ";

    /**
     * Receives an unmodifiable snapshot of the list when Apply is pressed; Back never calls it.
     */
    private final Consumer<List<SlashPlacement>> onApply;

    /**
     * The move this list belongs to, or {@code null}; passed on to the editor.
     */
    private final StylePage page;

    /** Working copy: edits stay here until the player applies them. */
    private final List<SlashPlacement> slashes;

    /**
     * Lines for the row under the mouse, rebuilt on every render and left null when no row is
     * hovered.
     */
    private List<class_2561> tooltip;

    /**
     * Whether this list only carries particle slashes.
     */
    private boolean particleOnly;

    /**
     * A list not tied to a move.
     */
    public SlashListScreen(class_437 parent, List<SlashPlacement> current, Consumer<List<SlashPlacement>> onApply) {
        this(parent, null, current, onApply);
    }

    /**
     * A list belonging to {@code page}.
     *
     * @param page may be {@code null}
     */
    public SlashListScreen(
        class_437 parent,
        StylePage page,
        List<SlashPlacement> current,
        Consumer<List<SlashPlacement>> onApply
    ) {
        super(class_2561.method_43471(KEY_TITLE), parent);
        this.page = page;
        this.onApply = onApply;
        // A null list starts the screen empty; because this is a copy, removals and edits here
        // never reach the caller's list before Apply.
        this.slashes = new ArrayList<>(current == null ? List.of() : current);
    }

    @Override
    protected int panelWidth() {
        return PANEL_WIDTH;
    }

    @Override
    protected int panelHeight() {
        return PANEL_HEIGHT;
    }

    @Override
    protected int rowHeight() {
        return ROW_HEIGHT;
    }

    @Override
    protected int rowCount() {
        return slashes.size();
    }

    @Override
    protected void layout() {
        // The button row sits 10 pixels above the panel bottom, 224 - 18 - 10 = 196 pixels below
        // the top, inside the 30-pixel footer.
        int y = top + PANEL_HEIGHT - 18 - 10;

        method_37063(
            PanelButton.of(class_2561.method_43471(KEY_ADD), b -> addSlash())
                .bounds(left + 10, y, BUTTON_WIDTH, 18)
                .build()
        );

        // Apply is right-aligned with a 10-pixel margin, and Back sits GAP pixels to its left.
        int applyX = left + PANEL_WIDTH - 10 - BUTTON_WIDTH;
        method_37063(
            PanelButton.of(class_2561.method_43471(KEY_CLOSE), b -> field_22787.method_1507(parent))
                .bounds(applyX - GAP - BUTTON_WIDTH, y, BUTTON_WIDTH, 18)
                .build()
        );
        method_37063(
            PanelButton.of(class_2561.method_43471(KEY_APPLY), b -> {
                // Copying here gives the callback a snapshot that later edits on this screen
                // cannot change.
                onApply.accept(List.copyOf(slashes));
                field_22787.method_1507(parent);
            })
                .bounds(applyX, y, BUTTON_WIDTH, 18)
                .build()
        );
    }

    private void addSlash() {
        // Once MAX_SLASHES is reached, Add does nothing and shows no feedback.
        if (slashes.size() >= MAX_SLASHES) return;

        // A particle-only list skips the mode picker and adds a particle slash directly.
        if (particleOnly) {
            slashes.add(SlashPlacement.DEFAULT.withMode(SlashMode.PARTICLE));
            openEditor(slashes.size() - 1);
            return;
        }

        // Pick the mode first, then open the editor on the new slash.
        field_22787.method_1507(new SlashTypeScreen(this, mode -> {
            slashes.add(SlashPlacement.DEFAULT.withMode(mode));
            openEditor(slashes.size() - 1);
        }));
    }

    private void openEditor(int index) {
        // The callback captures the index, so the edited slash replaces the one at that position;
        // the page, which may be null, is passed through unchanged.
        SlashEditorScreen editor = new SlashEditorScreen(this, page, slashes.get(index), edited -> slashes.set(index, edited));
        // A particle-only list passes the same restriction on to the editor.
        field_22787.method_1507(particleOnly ? editor.particlesOnly() : editor);
    }

    /** Restricts the list to particle slashes. See {@link #particleOnly}. */
    public SlashListScreen particlesOnly() {
        // The flag is read at each add and each edit, so it applies from the next one onward;
        // returning this lets the call chain onto the constructor.
        this.particleOnly = true;
        return this;
    }

    @Override
    protected int listTop() {
        return top + HEADER;
    }

    @Override
    protected int listBottom() {
        return top + PANEL_HEIGHT - FOOTER;
    }

    /**
     * The left edge of the remove strip; both the click test and the remove label use it.
     */
    private int removeX() {
        return contentRight() - REMOVE_WIDTH;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // A press that starts a scrollbar drag is consumed before any row handling.
        if (beginScrollDrag(mouseX, mouseY)) return true;

        int row = rowAt(mouseX, mouseY);
        // Presses outside the rows go to the superclass handler.
        if (row < 0) return super.method_25402(mouseX, mouseY, button);

        // The remove strip is checked before the row itself, so pressing it never opens the
        // editor.
        if (ScreenDraw.isWithin(mouseX, mouseY, removeX(), rowY(row), REMOVE_WIDTH, ROW_HEIGHT)) {
            // Removing a slash shifts every later slash up one index.
            slashes.remove(row);
            return true;
        }

        openEditor(row);
        return true;
    }

    /**
     * Packed ARGB accent for a mode, one per kind.
     */
    private static int colourFor(SlashMode mode) {
        // The switch expression names all three modes and has no default, so a new SlashMode
        // constant will not compile here until it gets a colour; SlashTypeScreen uses the same
        // values.
        return switch (mode) {
            case PARTICLE -> 0xFF8FB3D9;
            case ATTACK -> 0xFFD98A8A;
            case BOTH -> 0xFF7FE8C0;
        };
    }

    /** The title line: the particle type, or the mode name for a slash without one. */
    private String titleOf(SlashPlacement slash) {
        // A null or blank particle type falls back to the translated default label.
        String particle = slash.particleType() != null && !slash.particleType().isBlank()
            ? slash.particleType()
            : class_2561.method_43471(KEY_DEFAULT_TYPE).getString();
        // A mode that spawns no particle shows its name instead.
        return slash.mode().spawnsParticle() ? particle : class_2561.method_43471(KEY_MODE_PREFIX + slash.mode().method_15434()).getString();
    }

    private class_2561 summaryOf(SlashPlacement slash) {
        // A delay of 0 or less reads as instant. A delay of 5, for example, fills KEY_AT with 5,
        // giving the mode name, a middle dot and that timing.
        class_2561 timing = slash.delayTicks() <= 0
            ? class_2561.method_43471(KEY_INSTANT)
            : class_2561.method_43469(KEY_AT, slash.delayTicks());
        return class_2561.method_43471(KEY_MODE_PREFIX + slash.mode().method_15434())
            .method_27661()
            .method_10852(class_2561.method_43470(" \u00b7 "))
            .method_10852(timing);
    }

    /**
     * A tooltip for one slash: its title and summary, its placement for modes that spawn
     * a particle, and its attack overrides for modes that deal damage.
     */
    private List<class_2561> tooltipFor(SlashPlacement slash) {
        List<class_2561> lines = new ArrayList<>();
        // Title first, summary beneath it, then the detail lines that depend on the mode.
        lines.add(class_2561.method_43470(titleOf(slash)).method_27692(class_124.field_1065));
        lines.add(summaryOf(slash).method_27661().method_27692(class_124.field_1080));

        if (slash.mode().spawnsParticle()) {
            // Values go through StyleText.formatDecimal in x, y, z order here and yaw, pitch, roll
            // order below, matching the positional arguments of the two keys.
            lines.add(class_2561.method_43469(
                                   KEY_TIP_OFFSET,
                                   StyleText.formatDecimal(slash.x()),
                                   StyleText.formatDecimal(slash.y()),
                                   StyleText.formatDecimal(slash.z())
                               )
                               .method_27692(class_124.field_1063));
            lines.add(class_2561.method_43469(
                                   KEY_TIP_ANGLE,
                                   StyleText.formatDecimal(slash.localYaw()),
                                   StyleText.formatDecimal(slash.pitch()),
                                   StyleText.formatDecimal(slash.roll())
                               )
                               .method_27692(class_124.field_1063));
            // Only an anchor other than the weapon gets a line.
            if (slash.anchor() != SlashAnchor.WEAPON) {
                lines.add(class_2561.method_43469(KEY_TIP_FOLLOW, class_2561.method_43471(slash.anchor().translationKey()))
                                   .method_27692(class_124.field_1075));
            }
        }

        if (slash.mode().dealsDamage()) {
            // A damage-dealing slash with no attack set is summarised as ExtraAttack.DEFAULT, and
            // its override is read through overrideOrEmpty.
            ExtraAttack hit = slash.attack().orElse(ExtraAttack.DEFAULT);
            AttackOverride override = hit.overrideOrEmpty();

            // The damage line appears only when a multiplier is present.
            override
            .damageMultiplier()
            .ifPresent(multiplier -> lines.add(class_2561.method_43469(KEY_TIP_DAMAGE,
                StyleText.formatMultiplier(multiplier)
                ).method_27692(class_124.field_1054)));

            // Attributes are shown as a count, not listed.
            if (!override.attributes().isEmpty()) {
                lines.add(class_2561.method_43469(KEY_TIP_ATTRS, override.attributes().size())
                                   .method_27692(class_124.field_1063));
            }

            // No inherit line is shown when groups.all() is true; otherwise inheritSummary lists
            // the groups that are not PARENT.
            InheritGroups groups = hit.inheritOrAll();
            if (!groups.all()) {
                lines.add(class_2561.method_43469(KEY_TIP_INHERIT, inheritSummary(groups))
                                   .method_27692(class_124.field_1062));
            }
        }

        return lines;
    }

    /** Just the groups that do not inherit from the parent, as one phrase. */
    private static String inheritSummary(InheritGroups groups) {
        // Walks GROUPS in their fixed order, skips PARENT entries and puts the separator only
        // between entries. For example, if only the second and third groups differ, the result is
        // "<group2>: <mode>, <group3>: <mode>" in translated text; if every group is PARENT, the
        // result is an empty string.
        StringBuilder out = new StringBuilder();
        for (String group : InheritGroups.GROUPS) {
            InheritMode mode = groups.mode(group);
            if (mode == InheritMode.PARENT) continue;
            if (!out.isEmpty()) out.append(SUMMARY_SEPARATOR);
            out.append(class_2561.method_43471(InheritGroups.translationKey(group)).getString())
               .append(SUMMARY_JOIN)
               .append(class_2561.method_43471(mode.translationKey()).getString());
        }
        return out.toString();
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        // Cleared every frame so a tooltip never outlives the hover that produced it.
        tooltip = null;

        // Fills the whole screen behind the panel before the panel is drawn.
        graphics.method_25294(0, 0, field_22789, field_22790, -1006172666);
        ScreenDraw.panel(graphics, left, top, PANEL_WIDTH, PANEL_HEIGHT);

        graphics.method_51439(
            field_22793,
            class_2561.method_43471(KEY_TITLE),
            left + 10,
            top + TITLE_Y,
            -2512551,
            false
        );
        graphics.method_51439(
            field_22793,
            class_2561.method_43471(KEY_HINT),
            left + 10,
            top + HINT_Y,
            -7107457,
            false
        );

        // The sunken frame is sized to the visible rows plus 2 pixels on each side, not to the
        // number of slashes.
        ScreenDraw.sunken(graphics, left + 10, listTop() - 2, PANEL_WIDTH - 10 * 2, visibleRows() * ROW_HEIGHT + 4);

        // An empty list shows only the message and the buttons, and returns before the scrollbar
        // and tooltip are drawn.
        if (slashes.isEmpty()) {
            graphics.method_51439(
                field_22793,
                class_2561.method_43471(KEY_EMPTY),
                left + 10 + 16,
                listTop() + 4,
                -10725778,
                false
            );
            drawWidgets(graphics, mouseX, mouseY, partialTick);
            return;
        }

        int hovered = rowAt(mouseX, mouseY);
        // Only rows from the scroll offset up to the last visible one are drawn; with scroll 4,
        // six visible rows and 12 slashes, rows 4 to 9 are drawn.
        int from = scroll;
        int to = Math.min(slashes.size(), from + visibleRows());

        for (int i = from; i < to; i++) {
            SlashPlacement slash = slashes.get(i);
            int rowY = rowY(i);
            boolean isHovered = i == hovered;

            int colour = colourFor(slash.mode());

            ScreenDraw.rowBackground(
                graphics,
                left + 10 + 1,
                rowY,
                PANEL_WIDTH - 10 * 2 - 2,
                ROW_HEIGHT - 1,
                i,
                isHovered,
                false
            );
            ScreenDraw.accentBar(graphics, left + 10 + 1, rowY, ROW_HEIGHT - 1, colour);

            // The index is shown counting from 1.
            graphics.method_51433(
                field_22793,
                String.valueOf(i + 1),
                left + 10 + INDEX_WIDTH / 4 + 2,
                rowY + NAME_Y,
                -7107457,
                false
            );
            graphics.method_51433(field_22793, titleOf(slash), left + 10 + INDEX_WIDTH, rowY + NAME_Y, -1251103, false);
            graphics.method_51439(field_22793, summaryOf(slash), left + 10 + INDEX_WIDTH, rowY + DESC_Y, -7107457, false);

            // The remove label is drawn inside the same strip that the click test uses.
            graphics.method_51439(
                field_22793,
                class_2561.method_43471(KEY_REMOVE),
                removeX() + 4,
                rowY + NAME_Y,
                0xFFD98A8A,
                false
            );

            if (isHovered) tooltip = tooltipFor(slash);
        }

        ScreenDraw.scrollbar(
            graphics,
            left + PANEL_WIDTH - 10 - 2,
            listTop(),
            visibleRows() * ROW_HEIGHT,
            visibleRows(),
            slashes.size(),
            scroll
        );
        drawWidgets(graphics, mouseX, mouseY, partialTick);

        // Drawn after the widgets so the tooltip covers the rows and buttons.
        if (tooltip != null && !tooltip.isEmpty()) {
            ScreenDraw.tooltip(graphics, field_22793, tooltip, mouseX, mouseY);
        }
    }
}
