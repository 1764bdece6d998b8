/*
 * Lets the user edit one effect group in a panel and, on Apply, builds a fresh EffectGroup from
 * the typed text. That group and the name go to the callback, and then the screen returns to its
 * parent. The constructor copies the group into start values and a working entry list. layout
 * rebuilds every widget and carries typed text over, and rebuildEntryBoxes keeps one chance field
 * per entry in the same order as the entries. Trigger and cooldown are edited on child tree
 * screens whose callbacks write back into this screen's fields, and new entries come from a picker
 * limited to effects not yet listed.
 */
package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_7919;
import net.jalvoto.combat_styles.equipment.EffectCooldown;
import net.jalvoto.combat_styles.equipment.EffectGroup;
import net.jalvoto.combat_styles.equipment.EquipmentTrigger;

/**
 * Editor for one named effect group: its entries and their chances, the group's
 * own chance, how many entries it picks, its trigger, cooldown and tooltip header.
 * "Apply" hands the name and group to the callback; "Back" discards the edits.
 */
public class EffectGroupScreen extends PanelScreen {

    private static final int PANEL_WIDTH = 410;
    private static final int PANEL_HEIGHT = 326;
    /**
     * The entry list starts 180 px below the panel top, which clears the tooltip row (148 + 14 =
     * 162) and leaves room for the column heads drawn 11 px above the list.
     */
    private static final int HEADER = 180;
    /**
     * With HEADER this leaves (326 − 180 − 52) / 18 = 5 whole entry rows, and room below the list
     * for the hint line and the button row.
     */
    private static final int FOOTER = 52;
    private static final int ROW_HEIGHT = 18;
    private static final int BUTTON_WIDTH = 70;
    private static final int GAP = 4;
    private static final int TITLE_Y = 10;
    private static final int NAME_Y = 28;
    private static final int FIELD_HEIGHT = 14;
    private static final int NAME_MAX = 64;
    private static final int CHANCE_Y = 48;
    private static final int PICKS_Y = 68;
    private static final int COUNT_Y = 88;
    private static final int TRIGGER_Y = 108;
    private static final int WINDOW_Y = 128;
    private static final int TOOLTIP_Y = 148;
    private static final int TOOLTIP_MAX = 128;
    private static final int TRIGGER_BUTTON_WIDTH = 96;
    private static final int LABEL_WIDTH = 84;
    private static final int SMALL_FIELD = 34;
    private static final int PERCENT_WIDTH = 12;
    private static final int REMOVE_WIDTH = 14;
    private static final int PERCENT = 100;
    /// A percent is at most three digits ("100").
    private static final int NUMBER_MAX = 3;
    private static final int TEXT_INSET = 5;
    private static final int HEAD_OFFSET = 11;
    /**
     * Marks a blank count or percent. readNumber returns it for empty fields, and a "> UNSET" test
     * means the user typed a value, so 0 counts as set.
     */
    private static final int UNSET = -1;
    /// Lower bound of the pick range when only a maximum is given.
    private static final int MAX_ONLY_MIN = 1;

    private static final String KEY_TITLE = "screen.combat_styles.group_title";
    private static final String KEY_NAME = "screen.combat_styles.group_name";
    private static final String KEY_CHANCE = "screen.combat_styles.group_chance";
    private static final String KEY_NOTHING = "screen.combat_styles.group_nothing";
    private static final String KEY_NOTHING_HINT = "screen.combat_styles.group_nothing_hint";
    private static final String KEY_FIXED = "screen.combat_styles.group_fixed_count";
    private static final String KEY_RANGE = "screen.combat_styles.group_range_count";
    private static final String KEY_MIN = "screen.combat_styles.group_min";
    private static final String KEY_MAX = "screen.combat_styles.group_max";
    private static final String KEY_ADD = "screen.combat_styles.group_add_entry";
    private static final String KEY_EMPTY = "screen.combat_styles.group_no_entries";
    private static final String KEY_HINT = "screen.combat_styles.group_hint";
    private static final String KEY_COL_EFFECT = "screen.combat_styles.group_col_effect";
    private static final String KEY_COL_CHANCE = "screen.combat_styles.group_col_chance";
    private static final String KEY_SUMMARY = "screen.combat_styles.group_summary";
    private static final String KEY_TRIGGER = "screen.combat_styles.group_trigger";
    private static final String KEY_TOOLTIP = "screen.combat_styles.tooltip_header";
    private static final String KEY_TOOLTIP_HINT = "screen.combat_styles.tooltip_header_hint";
    private static final String KEY_NEEDS_ARMING = "screen.combat_styles.effect_needs_arming";
    private static final String KEY_LIVE_WHILE_USING = "screen.combat_styles.effect_live_while_using";
    private static final String KEY_NEEDS_EDGE_WINDOW = "screen.combat_styles.effect_needs_edge_window";
    private static final String KEY_ARMS_ON_SWING = "screen.combat_styles.effect_arms_on_swing";
    private static final String KEY_LIVE_WHILE_SWING = "screen.combat_styles.effect_live_while_swing";
    private static final String KEY_TRIGGER_EDIT = "screen.combat_styles.group_trigger_edit";
    private static final String KEY_COOLDOWN = "screen.combat_styles.group_cooldown";
    private static final String KEY_COOLDOWN_EDIT = "screen.combat_styles.group_cooldown_edit";
    private static final String KEY_ALWAYS = "screen.combat_styles.effect_always";
    private static final String KEY_NONE = "screen.combat_styles.value_none";

    private static final String KEY_OPEN = "screen.combat_styles.group_window_open";
    private static final String KEY_USES_COUNT = "screen.combat_styles.group_uses_count";
    private static final String TICK_MARK = "t";
    private static final String SUMMARY_JOIN = " · ";

    private static final String KEY_APPLY = "screen.combat_styles.apply";
    private static final String KEY_CLOSE = "gui.back";
    private static final String KEY_REMOVE = "screen.combat_styles.slash_remove";
    private static final String PERCENT_MARK = "%";

    /**
     * Fills the name field on first layout and is reused as the group name when the field is left
     * blank on Apply.
     */
    private final String originalName;
    private final BiConsumer<String, EffectGroup> onApply;

    private final List<String> available;
    /**
     * Working copy of the entries. Index i here always matches index i in entryChance, and both
     * apply and the remove-click handler rely on that pairing.
     */
    private final List<EffectGroup.Entry> entries = new ArrayList<>();

    private class_342 nameBox;
    private class_342 chanceBox;
    private class_342 nothingBox;
    private class_342 fixedBox;
    private class_342 minBox;
    private class_342 maxBox;
    private class_342 tooltipBox;
    private final String startTooltip;

    /**
     * Replaced by the callbacks of the trigger and cooldown child screens. Apply reads them as
     * they stand at that moment.
     */
    private EquipmentTrigger trigger;
    private EffectCooldown cooldown;
    /// This frame's hovered rest note, held so the tooltip draws after everything
    /// else. {@code null} when no note is hovered.
    private class_2561 pendingRestNote;
    /**
     * One percent field per entry, kept in entry order. Only the fields of rows inside the
     * scrolled window are shown.
     */
    private final List<class_342> entryChance = new ArrayList<>();

    /**
     * The group's values as percents or counts, with UNSET for absent options. They are read only
     * when a field has not been built yet, which is the first layout.
     */
    private final int startChance;
    private final int startFixed;
    private final int startMin;
    private final int startNothing;
    private final int startMax;

    /**
     * @param parent the screen to return to
     * @param name the group's current name
     * @param group the group as it stands
     * @param available every effect a group may hold
     * @param onApply receives the final name and group when the user confirms
     */
    public EffectGroupScreen(class_437 parent, String name, EffectGroup group, List<String> available,
                             BiConsumer<String, EffectGroup> onApply) {
        super(class_2561.method_43471(KEY_TITLE), parent);
        this.originalName = name;
        this.onApply = onApply;
        this.available = List.copyOf(available);
        entries.addAll(group.entries());
        // Stored chances are 0–1 floats. For example, 0.35 × 100 rounds to 35 for the field.
        this.startChance = Math.round(group.chance() * PERCENT);
        this.startFixed = group.picks().orElse(UNSET);
        this.startMin = group.minPicks().orElse(UNSET);
        // An absent nothing chance becomes UNSET, so its field starts blank rather than showing 0.
        this.startNothing = group.nothingChance().map(value -> Math.round(value * PERCENT)).orElse(UNSET);
        this.startMax = group.maxPicks().orElse(UNSET);
        this.trigger = group.trigger();
        this.cooldown = group.cooldown();
        this.startTooltip = group.tooltipHeader();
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
    protected void layout() {
        /// Keep what was typed so far when the fields are rebuilt.
        String keptName = nameBox == null ? originalName : nameBox.method_1882();
        String keptChance = chanceBox == null ? String.valueOf(startChance) : chanceBox.method_1882();
        String keptFixed = fixedBox == null ? blankIfUnset(startFixed) : fixedBox.method_1882();
        String keptMin = minBox == null ? blankIfUnset(startMin) : minBox.method_1882();
        String keptNothing = nothingBox == null ? blankIfUnset(startNothing) : nothingBox.method_1882();
        String keptMax = maxBox == null ? blankIfUnset(startMax) : maxBox.method_1882();
        String keptTooltip = tooltipBox == null ? startTooltip : tooltipBox.method_1882();

        // fieldX is the left edge of every input, 84 px right of the labels. contentWidth is 410 −
        // 20 = 390, so the name and tooltip fields are 390 − 84 = 306 px wide.
        int fieldX = left + 10 + LABEL_WIDTH;
        int contentWidth = PANEL_WIDTH - 10 * 2;

        nameBox = new FieldBox(field_22793, fieldX, top + NAME_Y, contentWidth - LABEL_WIDTH, FIELD_HEIGHT,
                class_2561.method_43473());
        nameBox.method_1880(NAME_MAX);
        nameBox.method_1852(keptName);
        method_37063(nameBox);

        chanceBox = numberBox(fieldX, top + CHANCE_Y, keptChance);
        method_37063(chanceBox);

        /// The nothing-chance field shares the chance row, to the right of it.
        nothingBox = numberBox(fieldX + SMALL_FIELD + LABEL_WIDTH - TEXT_INSET * 4 - 2, top + CHANCE_Y, keptNothing);
        nothingBox.method_47400(class_7919.method_47407(class_2561.method_43471(KEY_NOTHING_HINT)));
        method_37063(nothingBox);

        /// An unset count shows as an empty field.
        fixedBox = numberBox(fieldX, top + PICKS_Y, keptFixed);
        method_37063(fixedBox);

        minBox = numberBox(fieldX, top + COUNT_Y, keptMin);
        method_37063(minBox);
        // Uses the same x as the nothing field: fieldX + 34 + 84 − 20 − 2 = fieldX + 96. The max
        // box therefore sits directly under it.
        maxBox = numberBox(fieldX + SMALL_FIELD + LABEL_WIDTH - TEXT_INSET * 4 - 2, top + COUNT_Y, keptMax);
        method_37063(maxBox);

        method_37063(PanelButton.of(class_2561.method_43471(KEY_TRIGGER_EDIT), button -> openTrigger())
                .bounds(fieldX, top + TRIGGER_Y, TRIGGER_BUTTON_WIDTH, FIELD_HEIGHT)
                .build());

        method_37063(PanelButton.of(class_2561.method_43471(KEY_COOLDOWN_EDIT), button -> openCooldown())
                .bounds(fieldX, top + WINDOW_Y, TRIGGER_BUTTON_WIDTH, FIELD_HEIGHT)
                .build());

        tooltipBox = new FieldBox(field_22793, fieldX, top + TOOLTIP_Y, contentWidth - LABEL_WIDTH, FIELD_HEIGHT,
                class_2561.method_43473());
        tooltipBox.method_1880(TOOLTIP_MAX);
        tooltipBox.method_1852(keptTooltip);
        tooltipBox.method_47404(class_2561.method_43471(KEY_TOOLTIP_HINT));
        method_37063(tooltipBox);

        // The buttons sit at top + 326 − 18 − 10 = top + 298, below the list bottom (top + 274)
        // and the hint line at top + 282.
        int buttonY = top + PANEL_HEIGHT - ROW_HEIGHT - 10;
        method_37063(PanelButton.of(class_2561.method_43471(KEY_ADD), button -> addEntry())
                .bounds(left + 10, buttonY, 86, ROW_HEIGHT)
                .build());
        // Back only switches to the parent and never calls onApply, so the entry list and every
        // field edit are dropped with this screen.
        method_37063(PanelButton.of(class_2561.method_43471(KEY_CLOSE), button -> field_22787.method_1507(parent))
                .bounds(left + PANEL_WIDTH - 10 - BUTTON_WIDTH * 2 - GAP, buttonY,
                        BUTTON_WIDTH, ROW_HEIGHT)
                .build());
        method_37063(PanelButton.of(class_2561.method_43471(KEY_APPLY), button -> apply())
                .bounds(left + PANEL_WIDTH - 10 - BUTTON_WIDTH, buttonY, BUTTON_WIDTH,
                        ROW_HEIGHT)
                .build());

        // Runs last, after the other widgets are added. It reads the text of the existing entry
        // fields first, so edited entry percents also survive a relayout.
        rebuildEntryBoxes();
    }

    /**
     * An unset count renders blank rather than as -1.
     */
    private static String blankIfUnset(int value) {
        // Any value of −1 or below shows as blank, while 0 still shows as "0".
        return value <= UNSET ? "" : String.valueOf(value);
    }

    /**
     * A small digits-only field of up to three characters, used for every count
     * and percent in the editor.
     */
    private class_342 numberBox(int x, int y, String value) {
        class_342 box = new FieldBox(field_22793, x, y, SMALL_FIELD, FIELD_HEIGHT,
                class_2561.method_43473());
        box.method_1880(NUMBER_MAX);
        box.method_1852(value);
        // The filter checks the whole text an edit would produce, so paste or typing that adds a
        // non-digit is refused. Three digits keep parsing far from int overflow.
        box.method_1890(EffectGroupScreen::digitsOnly);
        return box;
    }

    /**
     * Digits only, with empty allowed so a field can be cleared back to blank.
     */
    private static boolean digitsOnly(String raw) {
        // An empty string never enters the loop and passes, which lets a field be cleared.
        for (int i = 0; i < raw.length(); i++) {
            if (!Character.isDigit(raw.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Replaces the chance fields with one new field per entry.
     */
    private void rebuildEntryBoxes() {
        // Typed text is kept by position, so after a removal the old field must already be gone
        // from entryChance for the texts to stay on the right entries.
        List<String> typed = new ArrayList<>();
        for (class_342 box : entryChance) {
            typed.add(box.method_1882());
            // Each old field is taken off the screen before the new set is added, so no stale
            // field stays drawn or clickable.
            method_37066(box);
        }
        entryChance.clear();

        for (int index = 0; index < entries.size(); index++) {
            EffectGroup.Entry entry = entries.get(index);
            // A field keeps the text already typed for its entry. A new field starts from the
            // entry's stored 0–1 chance shown as a percent, e.g. 0.35 becomes "35". The y of 0 is
            // temporary; positionEntryBoxes moves the field onto its row.
            String value = index < typed.size() ? typed.get(index)
                    : String.valueOf(Math.round(entry.chance() * PERCENT));
            class_342 chance = numberBox(chanceX(), 0, value);
            entryChance.add(chance);
            method_37063(chance);
        }

        // New fields are built at y = 0, so this step is needed to place them and hide the rows
        // that are scrolled out.
        positionEntryBoxes();
    }

    /**
     * Shows only the visible rows' fields and moves them onto their rows.
     */
    private void positionEntryBoxes() {
        // Example: 7 entries, scroll 3 and 5 visible rows give last = min(7, 8) = 7, so rows 3–6
        // are shown and rows 0–2 are hidden.
        int last = Math.min(entries.size(), scroll + visibleRows());
        for (int index = 0; index < entries.size(); index++) {
            boolean shown = index >= scroll && index < last;
            class_342 chance = entryChance.get(index);
            chance.method_1862(shown);
            // Both the visibility call and this flag follow shown, so a scrolled-out field is
            // switched off as well as hidden.
            chance.field_22763 = shown;
            if (shown) {
                // TEXT_INSET / 2 is 2 in integer math, which drops the 14 px field 2 px into its
                // 18 px row.
                int y = rowY(index) + TEXT_INSET / 2;
                chance.method_48229(chanceX(), y);
            }
        }
    }

    /**
     * Parses the trimmed text. Blank or unparsable text gives the fallback, so each caller decides
     * what blank means: UNSET for counts and the nothing chance, 100 for chances.
     */
    private int readNumber(class_342 box, int fallback) {
        String raw = box.method_1882().trim();
        if (raw.isEmpty()) {
            return fallback;
        }
        try {
            return Integer.parseInt(raw);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * The nothing chance as it will be stored: a 0–1 share, or empty when the
     * field is blank.
     */
    private Optional<Float> nothingChance() {
        int nothing = readNumber(nothingBox, UNSET);
        // Example: "35" gives 0.35 and "0" gives a present 0.0, while a blank field gives empty so
        // the option is left out of the group.
        return nothing > UNSET ? Optional.of(Math.clamp(nothing, 0, PERCENT) / (float) PERCENT) : Optional.empty();
    }

    /**
     * Builds the pick-count note for the title row from the live field text, with the same
     * precedence apply uses, so it updates every frame as the user types.
     */
    private class_2561 summary() {
        int fixed = readNumber(fixedBox, UNSET);
        // A fixed count of 0 is treated like blank, so the range fields decide the note.
        if (fixed > 0) {
            return class_2561.method_43469(KEY_SUMMARY, fixed);
        }
        int low = readNumber(minBox, UNSET);
        int high = readNumber(maxBox, UNSET);
        if (low > UNSET || high > UNSET) {
            int from = low > UNSET ? low : MAX_ONLY_MIN;
            // Examples with 4 entries: min 2 and max blank gives 2–4; min blank and max 3 gives
            // 1–3; min 3 and max 1 gives 3–3, because max is raised to min.
            int to = high > UNSET ? Math.max(from, high) : Math.max(from, entries.size());
            return class_2561.method_43469(KEY_RANGE, from, to);
        }
        // With no count set the note shows the entry count, and with no entries it shows at least
        // 1.
        return class_2561.method_43469(KEY_SUMMARY, Math.max(1, entries.size()));
    }

    private void apply() {
        String name = nameBox.method_1882().trim();
        // A blank group chance means 100%. Values above 100 are clamped, so "250" is stored as
        // 1.0.
        int percent = Math.clamp(readNumber(chanceBox, PERCENT), 0, PERCENT);
        List<EffectGroup.Entry> built = new ArrayList<>(entries.size());
        for (int index = 0; index < entries.size(); index++) {
            EffectGroup.Entry entry = entries.get(index);
            // Entry fields pair with entries by index. A blank entry percent is stored as 1.0,
            // just like a new entry.
            int entryPercent = Math.clamp(readNumber(entryChance.get(index), PERCENT), 0, PERCENT);
            built.add(new EffectGroup.Entry(entry.effect(), entryPercent / (float) PERCENT));
        }

        /// A fixed count wins: the range fields are only consulted when it is
        /// blank or zero, and each range end stays optional.
        int fixed = readNumber(fixedBox, UNSET);
        int low = readNumber(minBox, UNSET);
        int high = readNumber(maxBox, UNSET);

        Optional<Integer> picks = fixed > 0 ? Optional.of(fixed) : Optional.empty();
        Optional<Integer> minPicks = Optional.empty();
        Optional<Integer> maxPicks = Optional.empty();
        // Example: fixed blank, min blank and max 3 store min 1 and max 3. Min 2 with max blank
        // stores min 2 and no max, which differs from the summary, where a missing max is shown as
        // the entry count.
        if (fixed <= 0 && (low > UNSET || high > UNSET)) {
            int from = low > UNSET ? low : MAX_ONLY_MIN;
            minPicks = Optional.of(from);
            maxPicks = high > UNSET ? Optional.of(Math.max(from, high)) : Optional.empty();
        }

        /// A chance gate inside the trigger follows the group's chance; a trigger
        /// without one stays ungated.
        EquipmentTrigger synced = trigger.chance().isPresent()
                ? trigger.withChance(Optional.of(percent / (float) PERCENT))
                : trigger;

        // A blank or whitespace-only name keeps the group's old name.
        onApply.accept(name.isBlank() ? originalName : name,
                new EffectGroup(percent / (float) PERCENT, built, picks, minPicks, maxPicks, synced, cooldown,
                        tooltipBox.method_1882().trim(), nothingChance()));
        // The callback runs before the screen switch, so the parent already holds the new group
        // when it is shown again.
        field_22787.method_1507(parent);
    }

    private void openCooldown() {
        // This screen is passed as the child's parent, and an empty result from the child resets
        // the cooldown to NONE.
        field_22787.method_1507(new EffectTreeScreen(this, class_2561.method_43471(KEY_COOLDOWN),
                EffectCooldown.EXPANDED, cooldown, applied -> cooldown = applied.orElse(EffectCooldown.NONE))
                .withSchema("@cooldown"));
    }

    /**
     * Short text for the cooldown: none, its length in ticks, or for a windowed
     * cooldown its length, use limit and span.
     */
    private String cooldownSummary() {
        if (cooldown.isEmpty()) {
            return class_2561.method_43471(KEY_NONE).getString();
        }
        // A plain cooldown shows only its length, for example "20t".
        if (!cooldown.windowed()) {
            return cooldown.ticks() + TICK_MARK;
        }
        String uses = cooldown.limited()
                ? class_2561.method_43469(KEY_USES_COUNT, cooldown.uses()).getString()
                : class_2561.method_43471(KEY_OPEN).getString();
        // Example: a windowed cooldown of 20 ticks, limited to 3 uses, over 100 ticks gives "20t ·
        // " + the uses text + " · 100t".
        return cooldown.ticks() + TICK_MARK + SUMMARY_JOIN + uses + SUMMARY_JOIN + cooldown.span() + TICK_MARK;
    }

    private void openTrigger() {
        // An empty result from the child resets the trigger to ALWAYS, which restNote and the
        // summary treat as "no note" and the always label.
        field_22787.method_1507(new EffectTreeScreen(this, class_2561.method_43471(KEY_TRIGGER), EquipmentTrigger.CODEC, trigger,
                applied -> trigger = applied.orElse(EquipmentTrigger.ALWAYS)).withSchema("@trigger"));
    }

    /**
     * Collects the available effects that no entry holds yet, so the picker can never add the same
     * effect twice.
     */
    private void addEntry() {
        List<String> free = new ArrayList<>();
        for (String candidate : available) {
            boolean taken = false;
            for (EffectGroup.Entry entry : entries) {
                if (entry.effect().equals(candidate)) {
                    taken = true;
                    break;
                }
            }
            if (!taken) {
                free.add(candidate);
            }
        }
        // When every effect is already listed, the button does nothing and no picker opens.
        if (free.isEmpty()) {
            return;
        }

        field_22787.method_1507(new ChoicePickerScreen(this, class_2561.method_43471(KEY_ADD), free, "", picked -> {
            // A new entry starts at 1.0, shown as 100%. Rebuilding keeps the text typed in the
            // other entry fields.
            entries.add(new EffectGroup.Entry(picked, 1F));
            rebuildEntryBoxes();
        }));
    }

    @Override
    protected int listTop() {
        return top + HEADER;
    }

    @Override
    protected int listBottom() {
        return top + PANEL_HEIGHT - FOOTER;
    }

    @Override
    protected int visibleRows() {
        // At least one row even if the list area were shorter than a row. With the current sizes
        // this gives 5.
        return Math.max(1, (listBottom() - listTop()) / ROW_HEIGHT);
    }

    @Override
    protected int rowY(int index) {
        // Rows above the scroll position get negative offsets, but draw and click code only visit
        // rows from scroll to the last visible one.
        return listTop() + (index - scroll) * ROW_HEIGHT;
    }

    private int removeX() {
        // Right-aligned: 410 − 10 − 14 puts the remove cell at left + 386.
        return left + PANEL_WIDTH - 10 - REMOVE_WIDTH;
    }

    private int chanceX() {
        // The percent field sits 4 px gap, 34 px field and 12 px for the "%" mark to the left of
        // the remove cell, at left + 336.
        return removeX() - GAP - SMALL_FIELD - PERCENT_WIDTH;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Remove clicks are tested before the widgets get the event, and only on visible rows. The
        // removed row's field is dropped with it before the rebuild that follows.
        int last = Math.min(entries.size(), scroll + visibleRows());
        for (int index = scroll; index < last; index++) {
            if (ScreenDraw.isWithin(mouseX, mouseY, removeX(), rowY(index), REMOVE_WIDTH, ROW_HEIGHT)) {
                entries.remove(index);
                method_37066(entryChance.remove(index));
                rebuildEntryBoxes();
                return true;
            }
        }
        // Clicks outside every visible remove cell fall through to the normal widget handling.
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double deltaX, double deltaY) {
        // An upward scroll (positive deltaY) lowers scroll by one row. The range is 0 to entries −
        // visible rows, so 7 entries with 5 rows allow 0–2.
        scroll = Math.clamp(scroll - (int) Math.signum(deltaY), 0, Math.max(0, entries.size() - visibleRows()));
        positionEntryBoxes();
        // The event is always consumed, and the fields are moved right away so they follow the
        // scrolled rows.
        return true;
    }

    /**
     * Escape returns to the parent screen without applying.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            field_22787.method_1507(parent);
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        // Cleared every frame so a note hovered earlier is not drawn once the pointer leaves the
        // label.
        pendingRestNote = null;
        /// Dims everything behind the panel.
        graphics.method_25294(0, 0, field_22789, field_22790, 0xC4070606);
        ScreenDraw.panel(graphics, left, top, PANEL_WIDTH, PANEL_HEIGHT);

        int labelX = left + 10;
        graphics.method_51439(field_22793, class_2561.method_43471(KEY_TITLE), labelX, top + TITLE_Y,
                -2512551, false);
        class_2561 note = summary();
        // Right-aligned on the title row: x is the panel's inner right edge minus the note's
        // width.
        graphics.method_51439(field_22793, note, left + PANEL_WIDTH - 10 - field_22793.method_27525(note),
                top + TITLE_Y, -7359527, false);

        graphics.method_51439(field_22793, class_2561.method_43471(KEY_NAME), labelX, top + NAME_Y + 3,
                -7107457, false);
        graphics.method_51439(field_22793, class_2561.method_43471(KEY_CHANCE), labelX, top + CHANCE_Y + 3,
                -7107457, false);
        graphics.method_51433(field_22793, PERCENT_MARK, chanceBox.method_46426() + SMALL_FIELD + GAP,
                top + CHANCE_Y + 3, -7107457, false);

        graphics.method_51439(field_22793, class_2561.method_43471(KEY_NOTHING),
                nothingBox.method_46426() - field_22793.method_27525(class_2561.method_43471(KEY_NOTHING)) - 6,
                top + CHANCE_Y + 3, -7107457, false);
        graphics.method_51433(field_22793, PERCENT_MARK, nothingBox.method_46426() + SMALL_FIELD + GAP,
                top + CHANCE_Y + 3, -7107457, false);

        graphics.method_51439(field_22793, class_2561.method_43471(KEY_FIXED), labelX, top + PICKS_Y + 3,
                -7107457, false);

        graphics.method_51439(field_22793, class_2561.method_43471(KEY_MIN), labelX, top + COUNT_Y + 3,
                -7107457, false);
        graphics.method_51439(field_22793, class_2561.method_43471(KEY_MAX),
                maxBox.method_46426() - field_22793.method_27525(class_2561.method_43471(KEY_MAX)) - 6,
                top + COUNT_Y + 3, -7107457, false);

        /// The trigger row: its label, an optional rest-note marker, then a
        /// summary of the trigger beside the edit button.
        class_2561 triggerLabel = class_2561.method_43471(KEY_TRIGGER);
        graphics.method_51439(field_22793, triggerLabel, labelX, top + TRIGGER_Y + 3, -7107457, false);

        /// A marker after the label flags a rest note; hovering the label or the
        /// marker shows the note as a tooltip.
        class_2561 restNote = restNote();
        if (restNote != null) {
            // TEXT_INSET * 4 / 5 is 4, so the marker starts 4 px after the trigger label.
            int markerX = labelX + field_22793.method_27525(triggerLabel) + TEXT_INSET * 4 / 5;
            graphics.method_51433(field_22793, FieldDependency.WINDOW.marker(), markerX, top + TRIGGER_Y + 3,
                    FieldDependency.WINDOW.color(), false);
            // The hover box spans from the label's left edge to the marker's right edge, one field
            // high, so either part shows the note.
            if (ScreenDraw.isWithin(mouseX, mouseY, labelX, top + TRIGGER_Y,
                    markerX + field_22793.method_1727(FieldDependency.WINDOW.marker()) - labelX, FIELD_HEIGHT)) {
                pendingRestNote = restNote;
            }
        }

        // Starts 4 px past the edit button's right edge (labelX + 84 + 96). Both the trigger and
        // cooldown summaries use this x and are trimmed to the panel's inner right edge.
        int summaryX = labelX + LABEL_WIDTH + TRIGGER_BUTTON_WIDTH + TEXT_INSET * 4 / 5;
        String summary = trigger.isAlways() ? class_2561.method_43471(KEY_ALWAYS).getString() : trigger.describe();
        ScreenDraw.drawTrimmed(graphics, field_22793, summary, summaryX, top + TRIGGER_Y + 3,
                left + PANEL_WIDTH - 10 - summaryX,
                trigger.isAlways() ? -10725778 : -7359527);

        graphics.method_51439(field_22793, class_2561.method_43471(KEY_COOLDOWN), labelX,
                top + WINDOW_Y + 3, -7107457, false);
        graphics.method_51439(field_22793, class_2561.method_43471(KEY_TOOLTIP), labelX,
                top + TOOLTIP_Y + 3, -7107457, false);
        ScreenDraw.drawTrimmed(graphics, field_22793, cooldownSummary(), summaryX,
                top + WINDOW_Y + 3, left + PANEL_WIDTH - 10 - summaryX,
                cooldown.isEmpty() ? -10725778 : -7359527);

        int listWidth = PANEL_WIDTH - 10 * 2;
        graphics.method_51439(field_22793, class_2561.method_43471(KEY_COL_EFFECT), labelX + TEXT_INSET, listTop() - HEAD_OFFSET,
                -10725778, false);
        graphics.method_51439(field_22793, class_2561.method_43471(KEY_COL_CHANCE), chanceX(), listTop() - HEAD_OFFSET,
                -10725778, false);

        // The sunken frame reaches 2 px outside the list area on every side.
        ScreenDraw.sunken(graphics, labelX - 2, listTop() - 2, listWidth + 4, listBottom() - listTop() + 4);
        // An empty list shows a placeholder line in place of rows, and the row loop below then
        // draws nothing.
        if (entries.isEmpty()) {
            graphics.method_51439(field_22793, class_2561.method_43471(KEY_EMPTY), labelX + TEXT_INSET,
                    listTop() + TEXT_INSET, -10725778, false);
        }

        int last = Math.min(entries.size(), scroll + visibleRows());
        for (int index = scroll; index < last; index++) {
            EffectGroup.Entry entry = entries.get(index);
            int y = rowY(index);
            boolean hovered = ScreenDraw.isWithin(mouseX, mouseY, labelX, y, listWidth, ROW_HEIGHT);
            // The row index is passed along with hover, and it stays the absolute index even when
            // scrolled.
            ScreenDraw.rowBackground(graphics, labelX + 1, y, listWidth - 2, ROW_HEIGHT - 1, index, hovered,
                    false);
            ScreenDraw.drawTrimmed(graphics, field_22793, entry.effect(), labelX + TEXT_INSET, y + TEXT_INSET,
                    chanceX() - labelX - 12, -1251103);
            graphics.method_51433(field_22793, PERCENT_MARK, chanceX() + SMALL_FIELD + 2, y + TEXT_INSET,
                    -7107457, false);
            graphics.method_51439(field_22793, class_2561.method_43471(KEY_REMOVE), removeX() + 3, y + TEXT_INSET,
                    -2520438, false);
        }

        graphics.method_51439(field_22793, class_2561.method_43471(KEY_HINT), labelX, listBottom() + GAP * 2,
                -7107457, false);
        // Only the visible rows' fields are drawn here, after their row backgrounds so the fields
        // sit on top.
        for (int index = scroll; index < last; index++) {
            entryChance.get(index).method_25394(graphics, mouseX, mouseY, partialTick);
        }
        drawWidgets(graphics, mouseX, mouseY, partialTick);
        // The tooltip is drawn after the widgets so nothing covers it.
        if (pendingRestNote != null) {
            ScreenDraw.tooltip(graphics, field_22793, pendingRestNote, mouseX, mouseY);
        }
    }

    /**
     * A note on how the trigger behaves together with the cooldown when the holder
     * is at rest, or {@code null} when there is nothing to point out.
     */
    private class_2561 restNote() {
        // The checks run in order and the first match wins. A windowed cooldown ends the search:
        // it gives a note only for a swing-driven trigger that is not an event, and otherwise
        // returns null without the later checks.
        if (trigger.isAlways()) {
            return null;
        }
        if (cooldown.windowed()) {
            return !trigger.isEvent() && trigger.swingDriven()
                    ? class_2561.method_43471(KEY_ARMS_ON_SWING) : null;
        }
        if (trigger.needsArmingAtRest()) {
            return class_2561.method_43471(KEY_NEEDS_ARMING);
        }
        if (!cooldown.holdWhileActive()) {
            return class_2561.method_43471(KEY_NEEDS_EDGE_WINDOW);
        }
        if (trigger.swingOnlyAtRest()) {
            return class_2561.method_43471(KEY_LIVE_WHILE_SWING);
        }
        return trigger.liveWhileUsing() ? class_2561.method_43471(KEY_LIVE_WHILE_USING) : null;
    }

    /**
     * The game keeps running while this screen is open.
     */
    @Override
    public boolean method_25421() {
        return false;
    }
}
