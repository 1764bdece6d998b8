/*
 * Edits a style substitution on a scrollable panel with four controls: an ordered list of style
 * ids, a mode selector that cycles on click, an apply-mode selector shown only in replace_all, and
 * text boxes for slot numbers and a decay tick count. The constructor copies the given
 * substitution, or a default, into mutable fields. Once the boxes exist, their text is the live
 * value for slots and decay: build() reads it back, and layout() saves it before recreating the
 * boxes so typed values survive a rebuild. Sub-screens for picking a style, tuning one, or editing
 * the whole value as a tree write their results into the same fields and then reopen this screen.
 * Apply passes the built value to the callback, or empty when no styles are listed, and returns to
 * the parent; Back returns without calling the callback.
 */
package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.jalvoto.combat_styles.equipment.StyleSubstitution;
import net.jalvoto.combat_styles.style.AttackOverride;
import net.jalvoto.combat_styles.style.SequenceService;
import net.jalvoto.combat_styles.style.StyleEntry;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StyleRegistry;
import net.jalvoto.combat_styles.style.StyleText;

/**
 * Each list row is one style id, and rowCount is the list size, so the inherited scroll and rowY
 * arithmetic index straight into styles.
 */
public class SubstitutionEditorScreen extends PanelScreen {

    private static final int PANEL_WIDTH = 360;
    private static final int PANEL_HEIGHT = 272;
    /**
     * The list starts 98 px below the panel top and stops 30 px above its bottom (top+242). That
     * leaves the footer for the 18 px button row placed at top+244.
     */
    private static final int HEADER = 98;
    private static final int FOOTER = 30;
    private static final int ROW_HEIGHT = 16;
    private static final int BUTTON_WIDTH = 70;
    private static final int GAP = 4;
    private static final int TITLE_Y = 10;
    private static final int HINT_Y = 22;
    /**
     * These are offsets from the panel top for the mode selector (38), the slots box (58) and the
     * decay box (76). Each control is FIELD_HEIGHT tall, and its label is drawn 3 px lower so the
     * text sits inside that band.
     */
    private static final int MODE_Y = 38;
    private static final int FIELD_Y = 58;
    private static final int DECAY_Y = 76;
    private static final int FIELD_HEIGHT = 14;
    private static final int LABEL_WIDTH = 92;
    private static final int TEXT_INSET = 4;
    private static final int REMOVE_WIDTH = 14;
    private static final int FIELD_MAX = 64;
    private static final String KEY_TITLE = "screen.combat_styles.substitution_editor";
    private static final String KEY_HINT = "screen.combat_styles.substitution_hint";
    private static final String KEY_MODE = "screen.combat_styles.substitution_mode";
    private static final String KEY_SLOTS = "screen.combat_styles.substitution_slots";
    private static final String KEY_DECAY = "screen.combat_styles.substitution_decay";
    private static final String KEY_EMPTY = "screen.combat_styles.substitution_empty";
    private static final String KEY_ADD = "screen.combat_styles.substitution_add";
    private static final String KEY_MORE = "screen.combat_styles.substitution_more";
    private static final String KEY_REMOVE = "screen.combat_styles.slash_remove";
    private static final String KEY_APPLY = "screen.combat_styles.apply";
    private static final String KEY_CLOSE = "gui.back";
    /**
     * Mode keys are formed from the lower-cased mode, so replace_slot gives
     * screen.combat_styles.substitution_mode_replace_slot; APPLY_PREFIX keys append the apply mode
     * unchanged.
     */
    private static final String MODE_PREFIX = "screen.combat_styles.substitution_mode_";
    /**
     * joinInts writes this separator without spaces, and parseInts trims around each part, so "1,
     * 2" and "1,2" read the same.
     */
    private static final String LIST_SEPARATOR = ",";

    private static final String APPLY_PREFIX = "screen.combat_styles.substitution_apply_";
    private static final int APPLY_WIDTH = 74;
    private static final int APPLY_GAP = 4;
    /**
     * Clicking the apply box toggles between these two values; a value not in the list cycles to
     * on_slot because indexOf gives -1.
     */
    private static final List<String> APPLY_MODES = List.of("on_slot", "after_slot");

    /**
     * Clicking the mode box cycles through these in order; only replace_all shows the apply-mode
     * box next to it.
     */
    private static final List<String> MODES = List.of("replace_all", "replace_slot", "append");

    /**
     * Called at most once, from Apply; Back never calls it.
     */
    private final Consumer<Optional<StyleSubstitution>> onApply;
    /**
     * The same id can be added twice. Duplicates then share one tuning entry because tuning is
     * keyed by id.
     */
    private final List<String> styles = new ArrayList<>();
    private String mode;
    private int lingerTicks;
    private int chargeDecayTicks;
    private boolean restartCombo;
    private String applyMode = "on_slot";
    /**
     * A style with no override has no entry at all, because openTuning removes the key when it
     * gets null or EMPTY back.
     */
    private Map<String, AttackOverride> tuning;
    /**
     * While slotsBox exists its text is authoritative; this list is refreshed from it only in
     * layout() and written by adopt().
     */
    private List<Integer> slots;
    /**
     * These three lists have no controls on this panel, as do lingerTicks and restartCombo. They
     * pass unchanged from the source or the tree editor into build().
     */
    private List<String> weaponCategories;
    private List<String> itemTags;
    private List<Integer> borrowSlots;
    private class_342 slotsBox;
    private class_342 decayBox;
    /**
     * Cleared at the start of every render and set only while a style row is under the pointer.
     */
    private List<class_2561> tooltip;

    public SubstitutionEditorScreen(class_437 parent, StyleSubstitution current,
            Consumer<Optional<StyleSubstitution>> onApply) {
        super(class_2561.method_43471(KEY_TITLE), parent);
        this.onApply = onApply;
        // With no existing substitution, the screen starts from empty lists, replace_all mode,
        // linger 200, decay -1 and no tuning.
        StyleSubstitution source = current == null
                ? new StyleSubstitution(List.of(), List.of(), "replace_all", List.of(), List.of(), List.of(),
                        200, -1, Map.of())
                : current;
        this.styles.addAll(source.styles());
        this.mode = source.mode();
        this.slots = new ArrayList<>(source.slots());
        this.lingerTicks = source.lingerTicks();
        this.chargeDecayTicks = source.chargeDecayTicks();
        this.restartCombo = source.restartCombo();
        this.applyMode = source.apply();
        this.tuning = new LinkedHashMap<>(source.tuning());
        this.weaponCategories = new ArrayList<>(source.weaponCategories());
        this.itemTags = new ArrayList<>(source.itemTags());
        this.borrowSlots = new ArrayList<>(source.borrowSlots());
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
        return styles.size();
    }

    @Override
    protected void layout() {
        // Saves the typed slots before the box is replaced. On the first layout the box is null,
        // so the constructor's list is kept.
        if (this.slotsBox != null) {
            this.slots = parseInts(this.slotsBox.method_1882());
        }
        // Reads the old decay box, or keeps the stored value when there is no box yet or its text
        // is not an integer.
        this.chargeDecayTicks = parsedDecay();
        // Both boxes start after the 92 px label column at left+102 and are 360-20-92 = 248 px
        // wide, ending 10 px inside the panel's right edge.
        this.slotsBox = new FieldBox(this.field_22793, this.left + 10 + LABEL_WIDTH, this.top + FIELD_Y,
                PANEL_WIDTH - 20 - LABEL_WIDTH, FIELD_HEIGHT, class_2561.method_43473());
        this.slotsBox.method_1880(FIELD_MAX);
        this.slotsBox.method_1852(joinInts(this.slots));
        this.method_37063(this.slotsBox);

        this.decayBox = new FieldBox(this.field_22793, this.left + 10 + LABEL_WIDTH, this.top + DECAY_Y,
                PANEL_WIDTH - 20 - LABEL_WIDTH, FIELD_HEIGHT, class_2561.method_43473());
        this.decayBox.method_1880(FIELD_MAX);
        this.decayBox.method_1852(String.valueOf(this.chargeDecayTicks));
        this.method_37063(this.decayBox);

        // buttonY = top + 272 - 28 = top+244, so the 18 px buttons end 10 px above the panel
        // bottom. Add and More sit at left+10 and left+84; Back and Apply sit at left+206 and
        // left+280.
        int buttonY = this.top + PANEL_HEIGHT - 18 - 10;
        this.method_37063(PanelButton.of(class_2561.method_43471(KEY_ADD),
                button -> addStyle()).bounds(this.left + 10, buttonY, BUTTON_WIDTH, 18)
                .build());
        this.method_37063(PanelButton.of(class_2561.method_43471(KEY_MORE),
                button -> openTree()).bounds(this.left + 10 + BUTTON_WIDTH + GAP, buttonY,
                BUTTON_WIDTH, 18).build());
        // Returns without calling onApply, so edits made on this screen are not passed back.
        this.method_37063(PanelButton.of(class_2561.method_43471(KEY_CLOSE),
                button -> this.field_22787.method_1507(this.parent)).bounds(
                this.left + PANEL_WIDTH - 10 - (BUTTON_WIDTH * 2) - GAP, buttonY, BUTTON_WIDTH,
                18).build());
        this.method_37063(PanelButton.of(class_2561.method_43471(KEY_APPLY),
                button -> apply()).bounds(this.left + PANEL_WIDTH - 10 - BUTTON_WIDTH, buttonY,
                BUTTON_WIDTH, 18).build());
    }

    /**
     * Opens the attack editor for one listed style, seeded with its saved override or EMPTY. It
     * does nothing if the id has no sequence entry or that entry's page is not registered. The
     * callback stores a non-empty result, drops the entry for null or EMPTY, and then shows this
     * screen again.
     */
    private void openTuning(String styleId) {
        StyleEntry entry = SequenceService.entryFor(styleId);
        StylePage page = entry == null ? null : StyleRegistry.get(entry.styleId());
        if (page == null) {
            return;
        }
        AttackOverride current = this.tuning.getOrDefault(styleId, AttackOverride.EMPTY);
        this.field_22787.method_1507(new AttackEditorScreen(this, page, current, applied -> {
            if (applied == null || AttackOverride.EMPTY.equals(applied)) {
                this.tuning.remove(styleId);
            } else {
                this.tuning.put(styleId, applied);
            }
            this.field_22787.method_1507(this);
        }).withSubtitle(styleName(styleId)));
    }

    /**
     * Looks up the entry and page the same way openTuning does. When either is missing it shows
     * the prettified raw id instead of a display name.
     */
    private static class_2561 styleName(String styleId) {
        StyleEntry entry = SequenceService.entryFor(styleId);
        StylePage page = entry == null ? null : StyleRegistry.get(entry.styleId());
        return page == null ? class_2561.method_43470(StyleText.prettify(styleId)) : StyleText.name(entry, page);
    }

    /**
     * Appends the picked page's style id to the end of the list; no tuning entry is created here.
     */
    private void addStyle() {
        this.field_22787.method_1507(new AttackPickerScreen(this, (page, override) -> {
            this.styles.add(page.styleId());
            this.field_22787.method_1507(this);
        }));
    }

    private void openTree() {
        this.field_22787.method_1507(new EffectTreeScreen(this,
                class_2561.method_43471(KEY_TITLE), StyleSubstitution.CODEC, build(),
                applied -> applied.ifPresent(this::adopt)).withSchema("@substitution"));
    }

    /**
     * Replaces every field with the edited value, including those this panel has no control for.
     * It then pushes slots and decay into the boxes, if they exist, so the next build or layout
     * reads the new values and not the old text.
     */
    private void adopt(StyleSubstitution edited) {
        this.styles.clear();
        this.styles.addAll(edited.styles());
        this.mode = edited.mode();
        this.slots = new ArrayList<>(edited.slots());
        this.lingerTicks = edited.lingerTicks();
        this.chargeDecayTicks = edited.chargeDecayTicks();
        this.restartCombo = edited.restartCombo();
        this.applyMode = edited.apply();
        this.tuning = new LinkedHashMap<>(edited.tuning());
        if (this.decayBox != null) {
            this.decayBox.method_1852(String.valueOf(this.chargeDecayTicks));
        }
        this.weaponCategories = new ArrayList<>(edited.weaponCategories());
        this.itemTags = new ArrayList<>(edited.itemTags());
        this.borrowSlots = new ArrayList<>(edited.borrowSlots());
        if (this.slotsBox != null) {
            this.slotsBox.method_1852(joinInts(this.slots));
        }
    }

    /**
     * Reads slots and decay from the boxes when they exist; before the first layout, slots
     * round-trip through joinInts and parseInts. The mutable lists and map are copied, so the
     * result does not share this screen's collections.
     */
    private StyleSubstitution build() {
        return new StyleSubstitution(List.copyOf(this.styles),
                parseInts(this.slotsBox == null ? joinInts(this.slots) : this.slotsBox.method_1882()),
                this.mode, List.copyOf(this.weaponCategories), List.copyOf(this.itemTags),
                List.copyOf(this.borrowSlots), this.lingerTicks, parsedDecay(), Map.copyOf(this.tuning),
                this.restartCombo, this.applyMode);
    }

    /**
     * Parses the trimmed text, so " 40 " gives 40. Blank or non-integer text such as 4.5 falls
     * back to the last stored value.
     */
    private int parsedDecay() {
        if (this.decayBox == null) {
            return this.chargeDecayTicks;
        }
        try {
            return Integer.parseInt(this.decayBox.method_1882().trim());
        } catch (NumberFormatException ignored) {
            return this.chargeDecayTicks;
        }
    }

    /**
     * An empty style list yields Optional.empty whatever the other fields hold. The parent screen
     * is reopened in both cases.
     */
    private void apply() {
        this.onApply.accept(this.styles.isEmpty() ? Optional.empty() : Optional.of(build()));
        this.field_22787.method_1507(this.parent);
    }

    /**
     * Joins with commas and no spaces, so [1, 3, 5] gives "1,3,5"; an empty list gives an empty
     * string.
     */
    private static String joinInts(List<Integer> values) {
        StringBuilder builder = new StringBuilder();
        for (int value : values) {
            if (!builder.isEmpty()) {
                builder.append(LIST_SEPARATOR);
            }
            builder.append(value);
        }
        return builder.toString();
    }

    /**
     * Null or blank text gives an empty list. For example, "1, 2,x,4" gives [1, 2] and "1,,2"
     * gives [1] because the empty middle part fails. String.split drops trailing empty parts, so
     * "1,2," gives [1, 2]. Negative numbers parse normally.
     */
    private static List<Integer> parseInts(String raw) {
        List<Integer> values = new ArrayList<>();
        if (raw == null || raw.isBlank()) {
            return values;
        }
        // Stops at the first unparsable entry, keeping what came before it.
        for (String part : raw.split(LIST_SEPARATOR)) {
            try {
                values.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException ignored) {
                return values;
            }
        }
        return values;
    }

    @Override
    protected int listTop() {
        return this.top + HEADER;
    }

    @Override
    protected int listBottom() {
        return this.top + PANEL_HEIGHT - FOOTER;
    }

    /**
     * The remove marker takes the last 14 px of each row, ending at contentRight().
     */
    private int removeX() {
        return contentRight() - REMOVE_WIDTH;
    }

    /**
     * The label column leaves 248 px. With the apply box shown, the mode box shrinks to 248 - 74 -
     * 4 = 170 px, and applyX puts the apply box at left+276 so it ends at left+350, the same right
     * edge as the text boxes.
     */
    private int modeWidth() {
        int full = PANEL_WIDTH - 20 - LABEL_WIDTH;
        return showsApply() ? full - applyWidth() - APPLY_GAP : full;
    }

    private boolean showsApply() {
        return "replace_all".equals(this.mode);
    }

    private int applyWidth() {
        return APPLY_WIDTH;
    }

    private int applyX() {
        return this.left + 10 + LABEL_WIDTH + modeWidth() + APPLY_GAP;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (ScreenDraw.isWithin(mouseX, mouseY, this.left + 10 + LABEL_WIDTH, this.top + MODE_Y, modeWidth(),
                FIELD_HEIGHT)) {
            // Advances with wraparound, so append (index 2) gives (2+1+3)%3 = 0, which is
            // replace_all. The added MODES.size() also makes an unknown mode (index -1) give
            // (-1+1+3)%3 = 0, resetting it to replace_all.
            this.mode = MODES.get((MODES.indexOf(this.mode) + 1 + MODES.size()) % MODES.size());
            return true;
        }
        if (showsApply() && ScreenDraw.isWithin(mouseX, mouseY, applyX(), this.top + MODE_Y, applyWidth(),
                FIELD_HEIGHT)) {
            this.applyMode = APPLY_MODES.get((APPLY_MODES.indexOf(this.applyMode) + 1) % APPLY_MODES.size());
            return true;
        }
        if (beginScrollDrag(mouseX, mouseY)) {
            return true;
        }
        // Only rows on screen are tested, from scroll up to scroll + visibleRows() or the list
        // end.
        int first = this.scroll;
        int last = Math.min(this.styles.size(), first + visibleRows());
        for (int index = first; index < last; index++) {
            int y = rowY(index);
            if (!ScreenDraw.isWithin(mouseX, mouseY, this.left + 10, y, PANEL_WIDTH - 20, ROW_HEIGHT)) {
                continue;
            }
            // A click in the remove column deletes that row and the tuning entry for its id, so
            // any other row with the same id loses its tuning too.
            if (ScreenDraw.isWithin(mouseX, mouseY, removeX(), y, REMOVE_WIDTH, ROW_HEIGHT)) {
                String removed = this.styles.remove(index);
                this.tuning.remove(removed);
                // Pulls scroll back so the last page stays full. For example, 5 styles with 3
                // visible rows allow scroll 0 to 2; with fewer styles than rows it becomes 0.
                this.scroll = Math.clamp(this.scroll, 0, Math.max(0, this.styles.size() - visibleRows()));
                return true;
            }
            // A click anywhere else on a row opens the tuning editor for that row's style.
            openTuning(styles.get(index));
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        // Reset before drawing so a tooltip from a previous frame is not shown once the pointer
        // leaves the list.
        this.tooltip = null;
        // Fills the full screen area before the panel is drawn on top of it.
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, -1006172666);
        ScreenDraw.panel(graphics, this.left, this.top, PANEL_WIDTH, PANEL_HEIGHT);
        graphics.method_51439(this.field_22793, class_2561.method_43471(KEY_TITLE), this.left + 10,
                this.top + TITLE_Y, -2512551, false);
        graphics.method_51439(this.field_22793, class_2561.method_43471(KEY_HINT), this.left + 10,
                this.top + HINT_Y, -7107457, false);
        graphics.method_51439(this.field_22793, class_2561.method_43471(KEY_MODE), this.left + 10,
                this.top + MODE_Y + 3, -1251103, false);
        boolean modeHover = ScreenDraw.isWithin(mouseX, mouseY, this.left + 10 + LABEL_WIDTH, this.top + MODE_Y,
                modeWidth(), FIELD_HEIGHT);
        ScreenDraw.sunken(graphics, this.left + 10 + LABEL_WIDTH, this.top + MODE_Y, modeWidth(), FIELD_HEIGHT);
        // The mode is lower-cased to form the key, and the text changes colour while the pointer
        // is over the mode box.
        graphics.method_51439(this.field_22793,
                class_2561.method_43471(MODE_PREFIX + this.mode.toLowerCase(Locale.ROOT)),
                this.left + 10 + LABEL_WIDTH + TEXT_INSET,
                this.top + MODE_Y + 3,
                modeHover ? -7359527 : -1251103, false);
        if (showsApply()) {
            boolean applyHover = ScreenDraw.isWithin(mouseX, mouseY, applyX(), this.top + MODE_Y, applyWidth(),
                    FIELD_HEIGHT);
            ScreenDraw.sunken(graphics, applyX(), this.top + MODE_Y, applyWidth(), FIELD_HEIGHT);
            graphics.method_51439(this.field_22793,
                    class_2561.method_43471(APPLY_PREFIX + this.applyMode),
                    applyX() + TEXT_INSET, this.top + MODE_Y + 3,
                    applyHover ? -7359527 : -1251103, false);
        }
        graphics.method_51439(this.field_22793, class_2561.method_43471(KEY_SLOTS), this.left + 10,
                this.top + FIELD_Y + 3, -1251103, false);
        graphics.method_51439(this.field_22793, class_2561.method_43471(KEY_DECAY), this.left + 10,
                this.top + DECAY_Y + 3, -1251103, false);
        // The frame always spans visibleRows() rows plus 2 px of padding above and below, even
        // when fewer styles exist.
        ScreenDraw.sunken(graphics, this.left + 10, listTop() - 2, PANEL_WIDTH - 20,
                visibleRows() * ROW_HEIGHT + 4);
        if (this.styles.isEmpty()) {
            graphics.method_51439(this.field_22793, class_2561.method_43471(KEY_EMPTY), this.left + 10 + TEXT_INSET,
                    listTop() + TEXT_INSET, -10725778, false);
        } else {
            int first = this.scroll;
            int last = Math.min(this.styles.size(), first + visibleRows());
            for (int index = first; index < last; index++) {
                String style = this.styles.get(index);
                int y = rowY(index);
                boolean hovered = ScreenDraw.isWithin(mouseX, mouseY, this.left + 10, y, PANEL_WIDTH - 20,
                        ROW_HEIGHT);
                ScreenDraw.rowBackground(graphics, this.left + 10 + 1, y, PANEL_WIDTH - 20 - 2, ROW_HEIGHT - 1,
                        index, hovered, false);
                // Rows are numbered from 1, so index 0 shows "1.". The name starts 18 px to the
                // right and is trimmed to 280 px.
                graphics.method_51439(this.field_22793, class_2561.method_43470((index + 1) + "."),
                        this.left + 10 + TEXT_INSET, y + TEXT_INSET, -7107457, false);
                ScreenDraw.drawTrimmed(graphics, this.field_22793, styleName(style).getString(),
                        this.left + 10 + TEXT_INSET + 18, y + TEXT_INSET,
                        280, -1251103);
                graphics.method_51439(this.field_22793, class_2561.method_43471(KEY_REMOVE), removeX() + 3,
                        y + TEXT_INSET, -2520438, false);
                if (hovered) {
                    this.tooltip = RefTooltip.forStyle(style);
                }
            }
        }
        ScreenDraw.scrollbar(graphics, this.left + PANEL_WIDTH - 10 - 2, listTop(),
                visibleRows() * ROW_HEIGHT, visibleRows(), this.styles.size(), this.scroll);

        // Widgets and then the tooltip are drawn after the list, so the tooltip appears above the
        // boxes and buttons.
        drawWidgets(graphics, mouseX, mouseY, partialTick);
        if (this.tooltip != null && !this.tooltip.isEmpty()) {
            ScreenDraw.tooltip(graphics, this.field_22793, this.tooltip, mouseX, mouseY);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
