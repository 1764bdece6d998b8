/*
 * Builds and saves one custom style variant from a form made of three text boxes (id, group,
 * cost), four clickable value rows (base style, category, rarity, style page flag) and a details
 * button that opens the attack editor. The constructor seeds the working fields from the existing
 * variant and from a resolved StyleEntry. Picker and editor screens write back into those fields
 * through callbacks and reopen this screen; when layout runs again, each existing box keeps its
 * current value. save checks the id, the base, uniqueness and permission in that order, then sends
 * the variant through ConfigEdits, updates the local CustomStyles copy, rebuilds StyleRegistry and
 * calls onSaved before returning to the parent. A failure message is held in error and replaces
 * the hint until any box's text changes.
 */
package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.affix.AffixTuning;
import net.jalvoto.combat_styles.network.EditConfigPayload;
import net.jalvoto.combat_styles.style.AttackOverride;
import net.jalvoto.combat_styles.style.CustomStyle;
import net.jalvoto.combat_styles.style.CustomStyles;
import net.jalvoto.combat_styles.style.StyleEntry;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StyleRarity;
import net.jalvoto.combat_styles.style.StyleRegistry;
import net.jalvoto.combat_styles.style.StyleText;
import net.jalvoto.combat_styles.style.WeaponCategories;

/**
 * Form for a custom style variant: an id, a group, a base style, optional
 * category / rarity / cost overrides, and the attack editor behind the
 * details button. Bare ids are namespaced (`namespace:name`) before saving.
 */
public class CustomStyleEditorScreen extends PanelScreen {

    private static final int PANEL_WIDTH = 340;
    private static final int PANEL_HEIGHT = 218;
    private static final int PADDING = 10;
    private static final int TITLE_Y = 10;
    /**
     * The three text boxes start FIELD_TOP below the panel top and sit FIELD_STEP apart; render
     * draws their labels on the same grid, LABEL_DROP lower.
     */
    private static final int FIELD_TOP = 24;
    private static final int FIELD_STEP = 18;
    private static final int LABEL_DROP = 3;
    private static final int SECTION_Y = 78;
    private static final int HEADER = 88;
    private static final int FOOTER = 40;
    private static final int ROW_HEIGHT = 18;
    private static final int FIELD_HEIGHT = 14;
    private static final int BUTTON_WIDTH = 74;
    private static final int BUTTON_BOTTOM = 6;
    private static final int GAP = 6;
    private static final int LABEL_WIDTH = 54;
    private static final int NOTICE_DROP = 2;
    /**
     * layout applies this limit to all three boxes, so the group and cost boxes are capped at 64
     * characters too.
     */
    private static final int MAX_ID_LENGTH = 64;
    /**
     * These indices must match the order of ROW_KEYS and the cases in rowValue and clickRow;
     * ROW_COUNT is the number of rows render draws and rowCount reports.
     */
    private static final int ROW_BASE = 0;
    private static final int ROW_CATEGORY = 1;
    private static final int ROW_RARITY = 2;
    private static final int ROW_STYLE_PAGE = 3;
    private static final int ROW_COUNT = 4;
    private static final String NAMESPACE_SEPARATOR = ":";
    private static final String KEY_TITLE = "screen.combat_styles.custom_style_editor";
    private static final String KEY_SECTION = "screen.combat_styles.section_identity";
    private static final String KEY_HINT = "screen.combat_styles.custom_style_hint";
    private static final String KEY_ID = "screen.combat_styles.custom_style_id";
    private static final String KEY_GROUP = "screen.combat_styles.custom_style_group";
    private static final String KEY_BASE = "screen.combat_styles.custom_style_base";
    private static final String KEY_CATEGORY = "screen.combat_styles.custom_style_category";
    private static final String KEY_RARITY = "screen.combat_styles.custom_style_rarity";
    private static final String KEY_COST = "screen.combat_styles.custom_style_cost";
    private static final String KEY_STYLE_PAGE = "screen.combat_styles.custom_style_page";
    private static final String KEY_NATURAL = "screen.combat_styles.style_page_natural";
    private static final String KEY_NOT_NATURAL = "screen.combat_styles.style_page_hidden";
    private static final String KEY_DETAILS = "screen.combat_styles.custom_style_details";
    private static final String KEY_INHERIT = "screen.combat_styles.custom_style_inherit";
    private static final String KEY_NO_BASE = "screen.combat_styles.custom_style_no_base";
    private static final String KEY_NEEDS_ID = "screen.combat_styles.affix_needs_id";
    private static final String KEY_BAD_ID = "screen.combat_styles.affix_bad_id";
    private static final String KEY_EXISTS = "screen.combat_styles.custom_style_exists";
    private static final String KEY_NEEDS_BASE = "screen.combat_styles.custom_style_needs_base";
    private static final String KEY_SAVE_FAILED = "screen.combat_styles.affix_save_failed";
    private static final String KEY_SAVE = "screen.combat_styles.save";
    private static final String KEY_CLOSE = "gui.back";
    /**
     * These suffixes are appended to a caption key to form placeholder and tooltip keys, for
     * example KEY_ID + ".hint" and KEY_ID + ".tip".
     */
    private static final String HINT_SUFFIX = ".hint";
    private static final String TIP_SUFFIX = ".tip";
    /** Row captions, in row order. */
    private static final String[] ROW_KEYS = {KEY_BASE, KEY_CATEGORY, KEY_RARITY, KEY_STYLE_PAGE};

    /**
     * A null value means a new variant is being created; save also uses it to decide whether the
     * typed id may match a stored one.
     */
    private final CustomStyle existing;
    private final Consumer<CustomStyle> onSaved;

    private class_342 idBox;
    private class_342 groupBox;
    private class_342 costBox;
    private class_4185 detailsButton;

    /**
     * True means no style page override is saved; false is saved as an explicit Boolean.FALSE.
     */
    private boolean natural;
    /**
     * When there is no seed, this comes from StyleEntry.of(""); basePage treats a blank id as no
     * base, so details and save stay blocked until one is picked.
     */
    private String baseStyleId;
    private Optional<String> category;
    private Optional<StyleRarity> rarity;
    /**
     * The fields from here to soundId come from the resolved seed entry and go unchanged into the
     * saved entry unless the details editor replaces them; this screen has no control that edits
     * nameKey or soundId.
     */
    private Optional<AttackOverride> attackOverride;
    private List<String> affixIds;
    private Map<String, AffixTuning> affixTuning;
    private Optional<String> name;
    private Optional<String> nameKey;
    private Optional<String> soundId;
    /**
     * A null value means the hint is shown in the footer instead of a message.
     */
    private String error;

    /**
     * @param parent  the screen to return to
     * @param existing the variant being edited, or `null` for a new one
     * @param onSaved called with the saved variant once it is stored
     */
    public CustomStyleEditorScreen(class_437 parent, CustomStyle existing,
            Consumer<CustomStyle> onSaved) {
        // The variant's own entry becomes the seed; a new variant has no seed.
        this(parent, existing, existing == null ? null : existing.entry(), onSaved);
    }

    /**
     * Seeds the editor from a style entry, resolved through
     * {@link CustomStyles#resolve} first.
     */
    public CustomStyleEditorScreen(class_437 parent, CustomStyle existing,
            StyleEntry seed, Consumer<CustomStyle> onSaved) {
        super(class_2561.method_43471(KEY_TITLE), parent);
        this.existing = existing;
        this.onSaved = onSaved;
        // Attack override, affixes, tuning, name, name key and sound come from the resolved seed,
        // while category, rarity and the page flag come only from existing.
        var start = seed == null
                ? StyleEntry.of("")
                : CustomStyles.resolve(seed);
        baseStyleId = start.styleId();
        category = existing == null ? Optional.empty() : existing.category();
        rarity = existing == null ? Optional.empty() : existing.rarity();
        // The flag defaults to true both for a new variant and for an existing one that stores no
        // page flag.
        natural = existing == null || existing.stylePage().orElse(Boolean.TRUE);
        attackOverride = start.attackOverride();
        // The lists and maps are copied into mutable containers so that editor callbacks can
        // replace them without touching the seed.
        affixIds = new ArrayList<>(start.affixIds());
        affixTuning = new LinkedHashMap<>(start.affixTuning());
        name = start.name();
        nameKey = start.nameKey();
        soundId = start.soundId();
    }

    @Override protected int panelWidth() { return PANEL_WIDTH; }
    @Override protected int panelHeight() { return PANEL_HEIGHT; }

    @Override
    protected void layout() {
        // The fields start after the label column. Width = 340 - (left + 64) + left - 10 = 266, so
        // each field ends PADDING from the right edge.
        int fieldX = left + PADDING + LABEL_WIDTH, fieldWidth = PANEL_WIDTH - fieldX + left - PADDING;
        int y = top + FIELD_TOP;
        // On the first layout the text comes from existing or a default; afterwards the previous
        // box's text is reused, so typed input survives a return from a picker.
        idBox = field(fieldX, y, fieldWidth, idBox == null ? (existing == null ? "" : existing.id()) : idBox.method_1882(),
                KEY_ID);
        y += FIELD_STEP;
        // A new variant starts in the "custom" group, the same fallback that save uses for a blank
        // group.
        groupBox = field(fieldX, y, fieldWidth, groupBox == null ? (existing == null ? "custom" : existing.group())
                : groupBox.method_1882(), KEY_GROUP);
        y += FIELD_STEP;
        // An empty cost box means no cost override; parseCost maps empty text back to
        // Optional.empty().
        costBox = field(fieldX, y, fieldWidth, costBox == null ? (existing == null ? "" : existing.costOverride()
                .map(StyleText::formatDecimal).orElse("")) : costBox.method_1882(), KEY_COST);

        // With the panel 218 high this is top + 218 - 18 - 6 = top + 194, the bottom button row.
        int buttonY = top + PANEL_HEIGHT - ROW_HEIGHT - BUTTON_BOTTOM;
        int detailsWidth = 160;
        detailsButton = method_37063(PanelButton.of(class_2561.method_43471(KEY_DETAILS),
                button -> openDetails()).tooltip(class_2561.method_43471(KEY_DETAILS + TIP_SUFFIX))
                .bounds(left + PADDING, buttonY, detailsWidth, ROW_HEIGHT).build());
        // Back returns to the parent without saving, dropping all working state. It spans left +
        // 176 to left + 250, leaving a 6-pixel gap before Save at left + 256 to left + 330.
        method_37063(PanelButton.of(class_2561.method_43471(KEY_CLOSE),
                button -> field_22787.method_1507(parent)).bounds(left + PANEL_WIDTH - PADDING - 2 * BUTTON_WIDTH - GAP,
                buttonY, BUTTON_WIDTH, ROW_HEIGHT).build());
        method_37063(PanelButton.of(class_2561.method_43471(KEY_SAVE), button -> save())
                .bounds(left + PANEL_WIDTH - PADDING - BUTTON_WIDTH, buttonY, BUTTON_WIDTH, ROW_HEIGHT).build());
    }

    private class_342 field(int x, int y, int width, String value, String labelKey) {
        class_342 box = new FieldBox(field_22793, x, y, width, FIELD_HEIGHT, class_2561.method_43473());
        // The same length cap applies to every box created here.
        box.method_1880(MAX_ID_LENGTH);
        box.method_1852(value);
        // Any edit clears the current message, so a stale error disappears as soon as the player
        // retypes.
        box.method_1863(text -> error = null);
        // The placeholder text key is the caption key plus ".hint", shown in a muted style.
        box.method_47404(class_2561.method_43471(labelKey + HINT_SUFFIX).method_27692(class_124.field_1063));
        box.method_47400(class_7919.method_47407(
                class_2561.method_43471(labelKey + TIP_SUFFIX)));
        method_37063(box);
        return box;
    }

    private static List<String> rarityKeys() {
        return Arrays.stream(StyleRarity.values()).map(StyleRarity::key).toList();
    }

    /**
     * The match ignores case and returns empty for an unknown key. Picker values come from
     * rarityKeys, so a picked key always maps back to its rarity.
     */
    private static Optional<StyleRarity> rarityOf(String key) {
        for (StyleRarity value : StyleRarity.values()) {
            if (value.key().equalsIgnoreCase(key)) return Optional.of(value);
        }
        return Optional.empty();
    }

    /**
     * Null when no base id is set or when StyleRegistry.get finds no page; this drives the base
     * label, the details button state and the checks in openDetails and save.
     */
    private StylePage basePage() {
        return baseStyleId == null || baseStyleId.isBlank() ? null : StyleRegistry.get(baseStyleId);
    }

    private class_2561 baseLabel() {
        StylePage page = basePage();
        return page == null
                ? class_2561.method_43471(KEY_NO_BASE).method_27692(class_124.field_1063)
                : StyleText.name(page);
    }

    private class_2561 categoryLabel() {
        return category.isEmpty()
                ? class_2561.method_43471(KEY_INHERIT).method_27692(class_124.field_1063)
                : class_2561.method_43470(StyleText.prettify(category.get()));
    }

    private class_2561 stylePageLabel() {
        return class_2561.method_43471(natural ? KEY_NATURAL : KEY_NOT_NATURAL);
    }

    /** The optional rarity override, or the inherit label when unset. */
    private class_2561 rarityLabel() {
        return rarity.isEmpty()
                ? class_2561.method_43471(KEY_INHERIT).method_27692(class_124.field_1063)
                : StyleText.rarityName(rarity.get());
    }

    /**
     * The default branch covers ROW_STYLE_PAGE, so any index outside 0 to 2 shows the page flag.
     */
    private class_2561 rowValue(int row) {
        return switch (row) {
            case ROW_BASE -> baseLabel();
            case ROW_CATEGORY -> categoryLabel();
            case ROW_RARITY -> rarityLabel();
            default -> stylePageLabel();
        };
    }

    private void clickRow(int row) {
        switch (row) {
            // Only the picked page's style id is kept; the override passed to the callback is
            // ignored. The callback then reopens this screen.
            case ROW_BASE -> field_22787.method_1507(new AttackPickerScreen(this, (page, override) -> {
                baseStyleId = page.styleId();
                field_22787.method_1507(this);
            }));
            // Picking stores the category as an override. The picker is also told whether the
            // override is unset now and given a callback that clears it back to inherit.
            case ROW_CATEGORY -> field_22787.method_1507(new ChoicePickerScreen(this,
                    class_2561.method_43471(KEY_CATEGORY), WeaponCategories.allNames(), category.orElse(""),
                    picked -> category = Optional.of(picked)).offeringAny(category.isEmpty(), () -> category = Optional.empty()));
            // The picked key is turned back into a rarity through rarityOf, so an unmatched key
            // leaves the rarity empty, which means inherit.
            case ROW_RARITY -> field_22787.method_1507(new ChoicePickerScreen(this,
                    class_2561.method_43471(KEY_RARITY), rarityKeys(), rarity.map(StyleRarity::key).orElse(""),
                    picked -> rarity = rarityOf(picked)).offeringAny(rarity.isEmpty(), () -> rarity = Optional.empty()));
            // The flag flips in place without opening another screen.
            case ROW_STYLE_PAGE -> natural = !natural;
            default -> { }
        }
    }

    /**
     * The rows sit between top + 88 and top + 172, which is 84 pixels and enough for the four
     * 18-pixel rows (72).
     */
    @Override protected int listTop() { return top + HEADER; }
    @Override protected int listBottom() { return top + PANEL_HEIGHT - FOOTER - BUTTON_BOTTOM; }
    @Override protected int rowHeight() { return ROW_HEIGHT; }
    @Override protected int rowCount() { return ROW_COUNT; }

    /**
     * The attack editor needs a resolvable base page, so without one only the error is set.
     */
    private void openDetails() {
        StylePage page = basePage();
        if (page == null) {
            error = class_2561.method_43471(KEY_NEEDS_BASE).getString();
            return;
        }
        // The attack editor, seeded with this variant's override, name,
        // affixes and tuning. Applying returns here.
        field_22787.method_1507(new AttackEditorScreen(this, page, attackOverride.orElse(AttackOverride.EMPTY),
                applied -> {
                    // A null or blank override is stored as empty so that save writes no override;
                    // the rename callback below treats a blank name the same way.
                    attackOverride = applied == null || applied.isBlank() ? Optional.empty() : Optional.of(applied);
                    // Reopening this screen runs layout again, which carries over the text already
                    // typed in the boxes.
                    field_22787.method_1507(this);
                }, name.orElse(""), renamed -> name = (renamed == null || renamed.isBlank())
                        ? Optional.empty() : Optional.of(renamed))
                .withAffixes(affixIds, picked -> affixIds = new ArrayList<>(picked))
                .withTuning(affixTuning, tuned -> affixTuning = new LinkedHashMap<>(tuned)));
    }

    /** The typed id, namespaced when the player wrote a bare name. */
    private String parseId() {
        // The text is trimmed and lowercased, so "  Heavy_Cleave " becomes "heavy_cleave".
        String raw = idBox.method_1882().trim().toLowerCase(Locale.ROOT);
        if (raw.isEmpty()) {
            error = class_2561.method_43471(KEY_NEEDS_ID).getString();
            return null;
        }
        // Text with a separator is parsed as a full id; bare text gets the namespace from
        // CombatStyles.id. A null result from either path is reported as a bad id.
        class_2960 id = raw.contains(NAMESPACE_SEPARATOR) ? class_2960.method_12829(raw) : CombatStyles.id(raw);
        if (id == null) {
            error = class_2561.method_43471(KEY_BAD_ID).getString();
            return null;
        }
        // This string form is what save stores and compares against existing.id().
        return id.toString();
    }

    /**
     * Both blank and unparseable text yield empty without setting an error, so "abc" saves with no
     * cost override.
     */
    private Optional<Double> parseCost() {
        String raw = costBox.method_1882().trim();
        if (raw.isEmpty()) return Optional.empty();
        try {
            return Optional.of(Double.parseDouble(raw));
        } catch (NumberFormatException ignored) {
            return Optional.empty();
        }
    }

    /**
     * The checks run in order: id, base, duplicate, permission. Each failure sets error and
     * returns before anything is sent.
     */
    private void save() {
        String id = parseId();
        if (id == null) return;
        if (basePage() == null) {
            error = class_2561.method_43471(KEY_NEEDS_BASE).getString();
            return;
        }
        // An unchanged id skips the duplicate check; a new or changed id is rejected if
        // CustomStyles already has it.
        boolean editingSame = existing != null && existing.id().equals(id);
        if (!editingSame && CustomStyles.contains(id)) {
            error = class_2561.method_43471(KEY_EXISTS).getString();
            return;
        }
        // Permission is checked only after the local checks pass.
        if (!ConfigEdits.permitted()) {
            error = ConfigEdits.operatorOnly().getString();
            return;
        }
        // A blank group falls back to "custom".
        String group = groupBox.method_1882().trim();
        // Everything chosen in the details editor travels on the entry.
        StyleEntry entry =
                new StyleEntry(
                        baseStyleId, soundId, List.copyOf(affixIds), attackOverride, name, nameKey,
                        Map.copyOf(affixTuning));
        // The page flag is saved only as FALSE or empty, never TRUE; this matches the constructor
        // reading a missing flag as true.
        CustomStyle style = new CustomStyle(id, group.isEmpty() ? "custom" : group, entry,
                category, rarity, parseCost(), natural ? Optional.empty() : Optional.of(Boolean.FALSE));
        // Local state is changed only after this save succeeds. On failure the registry and
        // CustomStyles stay as they were.
        if (!ConfigEdits.save(EditConfigPayload.Kind.CUSTOM_STYLE, id, CustomStyle.CODEC, style)) {
            error = class_2561.method_43471(KEY_SAVE_FAILED).getString();
            return;
        }
        // The local copy is updated and the registry rebuilt before onSaved runs, so the callback
        // sees the new variant.
        CustomStyles.acceptLocal(style);
        StyleRegistry.rebuild();
        if (onSaved != null) onSaved.accept(style);
        field_22787.method_1507(parent);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        graphics.method_25294(0, 0, field_22789, field_22790, -1006172666);
        ScreenDraw.panel(graphics, left, top, PANEL_WIDTH, PANEL_HEIGHT);
        // The button is enabled or disabled every frame, following whether the base currently
        // resolves.
        detailsButton.field_22763 = basePage() != null;
        graphics.method_51439(field_22793, field_22785, left + PADDING, top + TITLE_Y, -2512551, false);

        // The captions line up with the field grid from layout: one per box, FIELD_STEP apart,
        // LABEL_DROP lower.
        int labelY = top + FIELD_TOP + LABEL_DROP;
        for (String key : List.of(KEY_ID, KEY_GROUP, KEY_COST)) {
            graphics.method_51439(field_22793, class_2561.method_43471(key), left + PADDING, labelY, -7107457, false);
            labelY += FIELD_STEP;
        }

        ScreenDraw.sectionHeader(graphics, field_22793, class_2561.method_43471(KEY_SECTION), left + PADDING, top + SECTION_Y,
                PANEL_WIDTH - 2 * PADDING);

        int x = left + PADDING, width = PANEL_WIDTH - 2 * PADDING;
        // The sunken frame reaches 2 pixels beyond the list area on every side.
        ScreenDraw.sunken(graphics, x - 2, listTop() - 2, width + 2, listBottom() - listTop() + 4);
        int y = listTop();
        // valueRow returns the y position for the next row, so the rows are stacked in ROW_KEYS
        // order.
        for (int row = 0; row < ROW_COUNT; row++) {
            y = ScreenDraw.valueRow(graphics, field_22793, class_2561.method_43471(ROW_KEYS[row]), rowValue(row), x, y,
                    width, ROW_HEIGHT, mouseX, mouseY);
        }

        // A pending error replaces the hint and is drawn in a different color.
        class_2561 notice = error != null ? class_2561.method_43470(error)
                : class_2561.method_43471(KEY_HINT);
        graphics.method_51439(field_22793, notice, x, top + PANEL_HEIGHT - FOOTER + NOTICE_DROP,
                error == null ? -10725778 : -2520438, false);

        // Widgets are drawn after the panel and rows so they appear above them; the row tooltip
        // comes last so it overlays the widgets.
        drawWidgets(graphics, mouseX, mouseY, partialTick);

        // A negative result means the mouse is over no row.
        int hovered = rowAt(mouseX, mouseY);
        if (hovered >= 0) ScreenDraw.tooltip(graphics, field_22793, class_2561.method_43471(ROW_KEYS[hovered] + TIP_SUFFIX),
                mouseX, mouseY);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // A click on a list row is handled here and never reaches the widgets; clicks elsewhere go
        // to the superclass.
        int row = rowAt(mouseX, mouseY);
        if (row >= 0) {
            method_25395(null); // no text field keeps the keyboard
            clickRow(row);
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }
}
