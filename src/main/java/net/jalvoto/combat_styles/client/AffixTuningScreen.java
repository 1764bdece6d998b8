/*
 * Edits one affix's tuning and hands the result back through a callback. The constructor starts
 * from the current tuning, or from the affix's authored values where the tuning sets nothing. Four
 * numeric rows sit in parallel lists, and rarity, trail colour, glow flag and the two effect trees
 * sit in their own fields. `method_25394` draws the state and the mouse and key handlers change
 * it. The list's hit-testing repeats the drawing walk row by row, and `contentHeight` sums the
 * same rows. `apply` emits overrides only where the state differs from the authored affix, then
 * passes control to `parent`.
 */
package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.affix.AffixEffects;
import net.jalvoto.combat_styles.affix.AffixText;
import net.jalvoto.combat_styles.affix.AffixTuning;
import net.jalvoto.combat_styles.affix.StyleAffix;
import net.jalvoto.combat_styles.style.StyleRarity;
import net.jalvoto.combat_styles.style.StyleText;

/**
 * Editor for the tuning of a single affix.
 * The implicit modifiers are each an adjustable row: the player sets the value,
 * and the row is highlighted when changed from the affix's authored value. Rarity, the
 * on-hit / on-swing effect trees and the trail colour are edited on the same screen.
 */
public class AffixTuningScreen extends PanelScreen {
    private static final int PANEL_WIDTH = 320;
    private static final int PANEL_HEIGHT = 224;
    private static final int PADDING = 10;
    private static final int HEADER = 58;
    private static final int FOOTER = 46;
    private static final int ROW_HEIGHT = 20;
    private static final int SECTION_HEIGHT = 13;
    private static final int STEP_WIDTH = 16;
    private static final int VALUE_WIDTH = 46;
    private static final int VALUE_MAX = 10;
    private static final int SCROLLBAR_WIDTH = 4;
    private static final int BUTTON_WIDTH = 74;
    private static final int BUTTON_HEIGHT = 18;
    private static final int COLOR_SHADE = 0xC4070606;
    private static final int COLOR_BORDER = 0xFF5E5749;
    private static final int COLOR_ROW_ALT = 0x12FFFFFF;
    private static final int COLOR_HEADING = 0xFFD9A959;
    private static final int COLOR_TEXT = 0xFFECE8E1;
    private static final int COLOR_MUTED = 0xFF938C7F;
    private static final int COLOR_ACCENT = 0xFF8FB3D9;
    private static final int COLOR_CHANGED = 0xFF7FE8C0;
    private static final String KEY_TITLE = "screen.combat_styles.affix_tuning";
    private static final String KEY_HINT = "screen.combat_styles.affix_tuning_hint";
    private static final String KEY_RESET = "screen.combat_styles.reset";
    private static final String KEY_CLEARED = "screen.combat_styles.effect_cleared";
    private static final String KEY_APPLY = "screen.combat_styles.apply";
    private static final String KEY_CLOSE = "gui.back";
    private static final String KEY_SECTION_COST = "screen.combat_styles.section_cost";
    private static final String KEY_SECTION_TIMING = "screen.combat_styles.section_timing";
    private static final String KEY_SECTION_DISPLAY = "screen.combat_styles.section_display";
    private static final String KEY_RARITY = "screen.combat_styles.field_rarity";
    private static final String KEY_ON_HIT = "screen.combat_styles.field_on_hit";
    private static final String KEY_ON_SWING = "screen.combat_styles.field_on_swing";
    private static final String KEY_SECTION_EFFECTS = "screen.combat_styles.section_effects";
    private static final String KEY_EDIT = "screen.combat_styles.edit";
    private static final String KEY_TRAIL = "screen.combat_styles.field_trail";
    private static final String KEY_TRAIL_HINT = "screen.combat_styles.field_trail_hint";
    private static final String KEY_GLOWS = "screen.combat_styles.field_glows";
    private static final String FIELD_COST = "cost_modifier";
    private static final String FIELD_DAMAGE = "damage_multiplier";
    private static final String FIELD_CHANCE = "chance";
    private static final String FIELD_COOLDOWN = "cooldown";
    private static final int KEY_ENTER = 257;
    private static final int KEY_ESCAPE = 256;

    /**
     * One numeric row. `base` is the value the row counts as unchanged against. `step` is the
     * amount one click adds or removes, and `min`/`max` bound both stepping and typed input. Rows
     * with the same `sectionKey` in a row share one heading.
     */
    private record Field(String key, double base, double step, double min, double max, String sectionKey) {}

    private final StyleAffix affix;
    private final Consumer<AffixTuning> onApply;
    /**
     * Parallel to `values`: index i of both lists is the same row. `apply` relies on the order the
     * constructor adds them: 0 cost, 1 damage, 2 chance, 3 cooldown.
     */
    private final List<Field> fields = new ArrayList<>();
    private final List<Double> values = new ArrayList<>();
    private StyleRarity rarity;
    /**
     * `editingIndex` is -1 when no row is being typed into. Otherwise it is the index in `fields`
     * whose value `valueBox` currently holds.
     */
    private class_342 trailBox; private class_342 valueBox; private int editingIndex = -1;
    private String trailColor; private boolean trailGlows;
    /**
     * The affix's authored trail, kept so that reset can restore it and `tunedTrail` can tell an
     * override from the authored colour.
     */
    private final Optional<StyleAffix.TrailColor> baseTrail;
    /**
     * An empty Optional means no override, so the affix's own tree applies. A present value,
     * including `AffixEffects.OnHit.EMPTY`, is written out as an override.
     */
    private Optional<AffixEffects.OnHit> onHit;
    private Optional<AffixEffects.OnHit> onSwing;

    public AffixTuningScreen(
        class_437 parent,
        StyleAffix affix,
        AffixTuning current,
        Consumer<AffixTuning> onApply
    ) {
        super(class_2561.method_43471(KEY_TITLE), parent);
        this.affix = affix;
        this.onApply = onApply;
        // A null `current` is treated like `AffixTuning.NONE`, so every field falls back to the
        // affix's authored value.
        var tuning = current == null ? AffixTuning.NONE : current;
        this.rarity = tuning.rarity().orElse(affix.rarity());
        this.onHit = tuning.onHit();
        this.onSwing = tuning.onSwing();
        this.baseTrail = affix.trail();
        // A trail override wins, then the authored trail is used. With neither, the colour starts
        // blank and glowing starts on, the same defaults `resetAll` uses.
        var startTrail = tuning.trail().or(affix::trail).orElse(null);
        this.trailColor = startTrail == null ? "" : startTrail.color();
        this.trailGlows = startTrail == null || startTrail.glows();
        add(FIELD_COST, affix.costModifier(), tuning.costModifier().orElse(affix.costModifier()), 0.05, 0.0, 10.0, KEY_SECTION_COST);
        add(FIELD_DAMAGE, affix.damageMultiplier(), tuning.damageMultiplier().orElse(affix.damageMultiplier()), 0.05, 0.0, 10.0, KEY_SECTION_COST);
        // Chance and cooldown have no authored value on the affix. They are measured against fixed
        // bases of 1.0 and 0, so they count as changed only when they differ from those bases.
        add(FIELD_CHANCE, 1.0, tuning.chance().orElse(1.0), 0.05, 0.0, 1.0, KEY_SECTION_TIMING);
        // The stored cooldown is an integer, but the row holds it as a double. Stepping is in
        // units of 5, and `apply` rounds the value back to an int.
        add(FIELD_COOLDOWN, 0.0, tuning.cooldown().orElse(0), 5.0, 0.0, 600.0, KEY_SECTION_TIMING);
    }

    /**
     * Appends one row's definition and its starting value at the same index. This keeps `fields`
     * and `values` aligned.
     */
    private void add(String key, double base, double value, double step, double min, double max, String sectionKey) {
        fields.add(new Field(key, base, step, min, max, sectionKey));
        values.add(value);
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
        // `scroll` survives a re-layout, but `maxScroll` depends on the panel position. Clamping
        // keeps the list from being scrolled past its end.
        scroll = Math.clamp(scroll, 0, maxScroll());
        // The trail hex editor sits just under the list (outside it); live preview via the setter.
        trailBox = new FieldBox(
            field_22793,
            left + PADDING + BUTTON_WIDTH, trailRowY(), 72, 12,
            class_2561.method_43471(KEY_TRAIL));
        trailBox.method_1880(9);
        trailBox.method_47404(
            class_2561.method_43471(KEY_TRAIL_HINT).method_27692(class_124.field_1063));
        trailBox.method_1852(trailColor);
        // Every edit to the box is written straight into `trailColor`. The next frame's swatch,
        // changed highlight and `apply` all read that field, so the preview is live.
        trailBox.method_1863(value -> trailColor = value);
        method_37063(trailBox);
        // One shared box is reused for whichever row is being typed into. It starts hidden and is
        // moved onto a row by `beginEdit`.
        valueBox = new FieldBox(field_22793, left + PADDING, listTop(), VALUE_WIDTH, 14, class_2561.method_43473());
        valueBox.method_1880(VALUE_MAX);
        valueBox.method_1862(false);
        method_37063(valueBox);
        // The widgets were just rebuilt, so any edit in progress is dropped rather than left
        // pointing at the new box.
        editingIndex = -1;
        int buttonY = top + PANEL_HEIGHT - BUTTON_HEIGHT - 6;
        method_37063(PanelButton.of(
            class_2561.method_43471(KEY_RESET), _button -> resetAll()
        ).bounds(left + PADDING, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).build());
        method_37063(PanelButton.of(
            class_2561.method_43471(KEY_CLOSE), _button -> field_22787.method_1507(parent)
        ).bounds(left + PANEL_WIDTH - PADDING - BUTTON_WIDTH * 2 - 6, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).build());
        method_37063(PanelButton.of(
            class_2561.method_43471(KEY_APPLY), _button -> apply()
        ).bounds(left + PANEL_WIDTH - PADDING - BUTTON_WIDTH, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).build());
    }

    /**
     * Puts every editable value back to its authored or fixed base. Effect overrides are cleared
     * to empty Optionals, which means "use the affix's trees". The trail box text is set as well,
     * because the box keeps its own copy of the string.
     */
    private void resetAll() {
        for (int i = 0; i < fields.size(); i++) {
            values.set(i, fields.get(i).base());
        }
        onHit = Optional.empty();
        onSwing = Optional.empty();
        rarity = affix.rarity();
        trailColor = baseTrail.map(StyleAffix.TrailColor::color).orElse("");
        trailGlows = baseTrail.map(StyleAffix.TrailColor::glows).orElse(true);
        trailBox.method_1852(trailColor);
    }

    /** The trail colour as typed (6 or 8 hex digits, optional leading '#'), or empty if unparseable. */
    private Optional<StyleAffix.TrailColor> parsedTrail() {
        var raw = trailColor == null ? "" : trailColor.trim();
        var hex = raw.startsWith("#") ? raw.substring(1) : raw;
        if (!(hex.length() == 6 || hex.length() == 8)) return Optional.empty();
        try {
            Long.parseLong(hex, 16);
        } catch (NumberFormatException ignored) {
            return Optional.empty();
        }
        return Optional.of(new StyleAffix.TrailColor("#" + hex.toLowerCase(Locale.ROOT), trailGlows));
    }

    /** The tuned trail override, or empty when it matches the affix's authored trail. */
    private Optional<StyleAffix.TrailColor> tunedTrail() {
        var parsed = parsedTrail();
        // The comparison uses `Optional.equals` on the normalised parse against the authored
        // trail. Only an exact match of colour string and glow flag counts as unchanged. An
        // unparseable entry stays empty, so no override is sent.
        return parsed.isPresent() && parsed.equals(baseTrail) ? Optional.empty() : parsed;
    }

    private void apply() {
        // An open typed edit is folded in first; otherwise the text still in `valueBox` would be
        // lost.
        commitEdit();
        // Emit an override only where the player deviated from the authored value;
        // unaltered rows stay unset.
        var cost = changed(0) ? Optional.of(values.get(0)) : Optional.<Double>empty();
        var damage = changed(1) ? Optional.of(values.get(1)) : Optional.<Double>empty();
        var chance = changed(2) ? Optional.of(values.get(2)) : Optional.<Double>empty();
        var cooldown = changed(3) ? Optional.of((int) Math.round(values.get(3))) : Optional.<Integer>empty();
        // Rarity is compared by identity with the authored rarity, so cycling all the way round to
        // the authored rarity emits no override.
        var tunedRarity = rarity == affix.rarity() ? Optional.<StyleRarity>empty() : Optional.of(rarity);
        var tuning = new AffixTuning(
            cost, damage, chance, cooldown,
            tunedTrail(), Optional.empty(), tunedRarity,
            Optional.empty(), onHit, onSwing);
        // When `AffixTuning` reports itself empty, the callback gets null instead of an all-empty
        // tuning.
        onApply.accept(tuning.isEmpty() ? null : tuning);
        field_22787.method_1507(parent);
    }

    /**
     * Opens the effect-tree editor. It is seeded with the current override, or with the affix's
     * own tree for the matching trigger. `sink` is how the chosen tree gets back into `onHit` or
     * `onSwing` on this screen. The label key also picks the trigger passed to `withTrigger`.
     */
    private void openEffectTree(String labelKey, Optional<AffixEffects.OnHit> current, Consumer<Optional<AffixEffects.OnHit>> sink) {
        var seed = current.orElseGet(() -> labelKey.equals(KEY_ON_HIT) ? affix.onHit() : affix.onSwing());
        field_22787.method_1507(new EffectTreeScreen(this, class_2561.method_43471(labelKey), seed, sink)
            .withTrigger(labelKey.equals(KEY_ON_HIT) ? EffectSchema.Trigger.ON_HIT : EffectSchema.Trigger.ON_SWING));
    }

    private boolean changed(int index) {
        // This is an exact double comparison. `step` rounds to three decimals so that stepping up
        // and back down lands on the same double as the base instead of a value a tiny fraction
        // away.
        return values.get(index).doubleValue() != fields.get(index).base();
    }

    /**
     * This has to match the rows that `method_25394` draws. With the four current rows it gives 13
     * + 2·20 for effects, then 2 headings ·13 + 4 rows ·20 = 106, then 13 + 20 for display, for a
     * total of 192.
     */
    private int contentHeight() {
        int height = SECTION_HEIGHT + ROW_HEIGHT * 2; // effects section: on-hit and on-swing rows
        String section = null;
        for (var field : fields) {
            if (!field.sectionKey().equals(section)) {
                section = field.sectionKey();
                height += SECTION_HEIGHT;
            }
            height += ROW_HEIGHT;
        }
        return height + SECTION_HEIGHT + ROW_HEIGHT; // display section: rarity row
    }

    /**
     * The trail row sits in the footer, below `listBottom`, so it never scrolls.
     */
    private int trailRowY() {
        return top + PANEL_HEIGHT - FOOTER + 4;
    }

    @Override
    protected int listTop() {
        return top + HEADER;
    }

    @Override
    protected int listBottom() {
        return top + PANEL_HEIGHT - FOOTER - 14;
    }

    /**
     * The viewport is (224 − 46 − 14) − 58 = 106 pixels. With the 192-pixel content, scrolling
     * stops at 86. If the content is shorter than the viewport, the result is 0.
     */
    @Override
    protected int maxScroll() {
        return Math.max(0, contentHeight() - (listBottom() - listTop()));
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        // The shade is drawn after the parent's rendering and before the panel, so everything
        // behind the panel is dimmed.
        graphics.method_25294(0, 0, field_22789, field_22790, COLOR_SHADE);
        ScreenDraw.panel(graphics, left, top, PANEL_WIDTH, PANEL_HEIGHT);
        graphics.method_51439(field_22793, class_2561.method_43471(KEY_TITLE),
            left + PADDING, top + PADDING, COLOR_HEADING, false);
        graphics.method_51439(field_22793,
            AffixText.name(affix).method_27661().method_27692(affix.rarity().color()),
            left + PADDING, top + PADDING + 14, COLOR_TEXT, false);
        graphics.method_51439(field_22793, class_2561.method_43471(KEY_HINT),
            left + PADDING, top + PADDING + 28, COLOR_MUTED, false);
        int x = left + PADDING;
        int listWidth = PANEL_WIDTH - PADDING * 2;
        ScreenDraw.sunken(graphics, x - 2, listTop() - 2, listWidth + 2, listBottom() - listTop() + 4);
        // The section and row walk from here to `method_44380` runs in the same order as the
        // hit-testing in `method_25402`. Reordering rows means changing both, and `contentHeight`
        // too.
        graphics.method_44379(x - 2, listTop() - 2, x + listWidth, listBottom() + 2);
        String section = null;
        // Rows are laid out from the top of the list, shifted up by `scroll`. Rows pushed out of
        // view are skipped by each draw helper's bounds check.
        int y = listTop() - scroll;
        for (int i = 0; i < fields.size(); i++) {
            var field = fields.get(i);
            if (!field.sectionKey().equals(section)) {
                section = field.sectionKey();
                drawSection(graphics, section, x, y, listWidth);
                y += SECTION_HEIGHT;
            }
            drawRow(graphics, field, values.get(i).doubleValue(), x, y, listWidth, i, mouseX, mouseY);
            y += ROW_HEIGHT;
        }
        drawSection(graphics, KEY_SECTION_DISPLAY, x, y, listWidth);
        y += SECTION_HEIGHT;
        drawRarityRow(graphics, x, y, listWidth, mouseX, mouseY);
        y += ROW_HEIGHT;
        drawSection(graphics, KEY_SECTION_EFFECTS, x, y, listWidth);
        y += SECTION_HEIGHT;
        drawEffectRow(graphics, KEY_ON_HIT, onHit, x, y, listWidth, mouseX, mouseY);
        y += ROW_HEIGHT;
        drawEffectRow(graphics, KEY_ON_SWING, onSwing, x, y, listWidth, mouseX, mouseY);
        graphics.method_44380();
        // The trail color editor (outside the scrolling list, on the footer row above Reset).
        int trailY = trailRowY();
        // The trail label is highlighted only when a valid colour differs from the authored one.
        // Half-typed or invalid text is not shown as changed.
        boolean trailChanged = tunedTrail().isPresent();
        graphics.method_51439(field_22793, class_2561.method_43471(KEY_TRAIL),
            left + PADDING, trailY + 2, trailChanged ? COLOR_CHANGED : COLOR_TEXT, false);
        var preview = parsedTrail();
        int swatchX = left + PADDING + 150;
        graphics.method_25294(swatchX, trailY, swatchX + 12, trailY + 12,
            preview.map(StyleAffix.TrailColor::argb).orElse(0xFF3A352C));
        graphics.method_49601(swatchX, trailY, 12, 12, COLOR_BORDER);
        // The glow toggle starts 168 pixels in from `left + PADDING` (150 + 18). `method_25402`
        // hard-codes that same offset, so the two must move together.
        int glowX = swatchX + 18;
        boolean glowHovered = ScreenDraw.isWithin(mouseX, mouseY, glowX, trailY, 58, 12);
        graphics.method_25294(glowX, trailY, glowX + 58, trailY + 12,
            glowHovered ? 0x40FFFFFF : 0x20FFFFFF);
        graphics.method_51439(field_22793,
            class_2561.method_43471(KEY_GLOWS).method_27661()
                .method_27693(trailGlows ? " ✔" : " ✘"),
            glowX + 3, trailY + 2, trailGlows ? COLOR_ACCENT : COLOR_MUTED, false);
        int viewport = listBottom() - listTop();
        ScreenDraw.scrollbar(graphics, x + listWidth - SCROLLBAR_WIDTH - 1,
            listTop(), viewport, viewport, contentHeight(), scroll);
        // Widgets are drawn last, so the trail box and the value box sit on top of the list.
        drawWidgets(graphics, mouseX, mouseY, partialTick);
    }

    private void drawSection(class_332 graphics, String key, int x, int y, int listWidth) {
        // Headings wholly above or below the visible list are skipped. Ones partly in view are
        // still drawn.
        if (y + SECTION_HEIGHT < listTop() || y > listBottom()) return;
        graphics.method_51439(field_22793, class_2561.method_43471(key),
            x + 4, y + 3, COLOR_HEADING, false);
        graphics.method_25294(
            x + 4, y + SECTION_HEIGHT - 2, x + listWidth - 4, y + SECTION_HEIGHT - 1, 0x30FFFFFF);
    }

    /**
     * This uses the same geometry as the click tests. With a 300-pixel list, `right` is `left +
     * 300`. The minus button is 16 wide at `right − 36`, the plus button is at `right − 16`, and
     * the text is right-aligned 12 pixels before the minus button.
     */
    private void drawRow(class_332 graphics, Field field, double value, int x, int y, int listWidth, int index, int mouseX, int mouseY) {
        if (y + ROW_HEIGHT < listTop() || y > listBottom()) return;
        boolean isChanged = value != field.base();
        // Odd-indexed rows get the faint alternate fill, which stops short of the scrollbar.
        if ((index & 1) == 1) {
            graphics.method_25294(x, y, x + listWidth - SCROLLBAR_WIDTH - 2, y + ROW_HEIGHT, COLOR_ROW_ALT);
        }
        if (isChanged) {
            graphics.method_25294(x, y, x + 2, y + ROW_HEIGHT, COLOR_CHANGED);
        }
        graphics.method_51439(field_22793, class_2561.method_43471("screen.combat_styles.field_" + field.key()),
            x + 6, y + 6, isChanged ? COLOR_CHANGED : COLOR_TEXT, false);
        int right = x + listWidth - SCROLLBAR_WIDTH - 6;
        // While this row is being typed into, its text is left out so that `valueBox` can show in
        // that spot.
        if (editingIndex != index) {
            var shown = StyleText.formatDecimal(value);
            int valueLeft = right - STEP_WIDTH * 2 - 12 - field_22793.method_1727(shown);
            ScreenDraw.hoverField(graphics, valueLeft, y + 3,
                field_22793.method_1727(shown), 14, mouseX, mouseY);
            graphics.method_51433(field_22793, shown, valueLeft,
                y + 6, isChanged ? COLOR_CHANGED : COLOR_MUTED, false);
        }
        drawStep(graphics, right - STEP_WIDTH * 2 - 4, y, "-", mouseX, mouseY);
        drawStep(graphics, right - STEP_WIDTH, y, "+", mouseX, mouseY);
    }

    private void drawRarityRow(class_332 graphics, int x, int y, int listWidth, int mouseX, int mouseY) {
        if (y + ROW_HEIGHT < listTop() || y > listBottom()) return;
        // The rarity button is 90 pixels wide and ends at `right`. A click there in `method_25402`
        // moves to the next rarity.
        boolean isChanged = rarity != affix.rarity();
        if (isChanged) {
            graphics.method_25294(x, y, x + 2, y + ROW_HEIGHT, COLOR_CHANGED);
        }
        graphics.method_51439(field_22793, class_2561.method_43471(KEY_RARITY),
            x + 6, y + 6, isChanged ? COLOR_CHANGED : COLOR_TEXT, false);
        int right = x + listWidth - SCROLLBAR_WIDTH - 6;
        boolean hovered = ScreenDraw.isWithin(mouseX, mouseY, right - 90, y + 3, 90, 14);
        graphics.method_25294(right - 90, y + 3, right, y + ROW_HEIGHT - 3,
            hovered ? 0x40FFFFFF : 0x20FFFFFF);
        var label = class_2561.method_43471(rarity.translationKey())
            .method_27661().method_27692(rarity.color());
        graphics.method_51439(field_22793, label, right - 86, y + 6, COLOR_TEXT, false);
    }

    private void drawEffectRow(class_332 graphics, String labelKey, Optional<AffixEffects.OnHit> value, int x, int y, int listWidth, int mouseX, int mouseY) {
        if (y + ROW_HEIGHT < listTop() || y > listBottom()) return;
        boolean isChanged = value.isPresent();
        if (isChanged) {
            graphics.method_25294(x, y, x + 2, y + ROW_HEIGHT, COLOR_CHANGED);
        }
        graphics.method_51439(field_22793, class_2561.method_43471(labelKey),
            x + 6, y + 6, isChanged ? COLOR_CHANGED : COLOR_TEXT, false);
        int right = x + listWidth - SCROLLBAR_WIDTH - 6;
        boolean hovered = ScreenDraw.isWithin(mouseX, mouseY, right - 60, y + 3, 60, 14);
        graphics.method_25294(right - 60, y + 3, right, y + ROW_HEIGHT - 3,
            hovered ? 0x40FFFFFF : 0x20FFFFFF);
        var label = class_2561.method_43471(KEY_EDIT);
        graphics.method_51439(field_22793, label,
            right - 30 - field_22793.method_27525(label) / 2, y + 6,
            hovered ? COLOR_ACCENT : COLOR_MUTED, false);
        // An override equal to `AffixEffects.OnHit.EMPTY` is labelled as cleared, so it can be
        // told apart from having no override at all.
        if (value.filter(AffixEffects.OnHit.EMPTY::equals).isPresent()) {
            var cleared = class_2561.method_43471(KEY_CLEARED);
            graphics.method_51439(field_22793, cleared,
                right - 60 - 6 - field_22793.method_27525(cleared), y + 6, COLOR_MUTED, false);
        }
    }

    private void drawStep(class_332 graphics, int x, int y, String label, int mouseX, int mouseY) {
        boolean hovered = ScreenDraw.isWithin(mouseX, mouseY, x, y + 3, STEP_WIDTH, 14);
        graphics.method_25294(x, y + 3, x + STEP_WIDTH, y + ROW_HEIGHT - 3,
            hovered ? 0x40FFFFFF : 0x20FFFFFF);
        graphics.method_51433(field_22793, label, x + STEP_WIDTH / 2 - field_22793.method_1727(label) / 2,
            y + 6, hovered ? COLOR_ACCENT : COLOR_TEXT, false);
    }

    /**
     * For example, cost 1.0 with step 0.05 and direction 5 gives 1.25. Rounding to three decimals
     * removes float drift, then the result is clamped to the field's range, so 9.9 plus 0.5 stops
     * at 10.0.
     */
    private void step(int index, Field field, int direction) {
        double next = values.get(index).doubleValue() + field.step() * direction;
        values.set(index, Math.clamp(Math.round(next * 1000.0) / 1000.0, field.min(), field.max()));
    }

    /**
     * Any edit in progress is committed first, so switching rows never drops typed text. The box
     * is placed 10 pixels before the minus button, at the row's on-screen `y`, which is the same
     * rectangle the click test used.
     */
    private void beginEdit(int index, int y) {
        commitEdit();
        editingIndex = index;
        int right = left + PANEL_WIDTH - PADDING - SCROLLBAR_WIDTH - 6;
        valueBox.method_48229(right - STEP_WIDTH * 2 - 10 - VALUE_WIDTH, y + 3);
        valueBox.method_25358(VALUE_WIDTH);
        valueBox.method_1852(StyleText.formatDecimal(values.get(index).doubleValue()));
        valueBox.method_1862(true);
        valueBox.method_25365(true);
        method_25395(valueBox);
    }

    /**
     * Non-numeric text keeps the row's previous value. Numeric text is clamped to the row's range,
     * so typing 5 into chance stores 1.0. In both cases the edit ends and focus is released.
     */
    private void commitEdit() {
        if (editingIndex < 0) return;
        var field = fields.get(editingIndex);
        try {
            double typed = Double.parseDouble(valueBox.method_1882().trim());
            values.set(editingIndex, Math.clamp(typed, field.min(), field.max()));
        } catch (NumberFormatException ignored) {
            CombatStyles.LOGGER.debug("Ignored non-numeric tuning value");
        }
        editingIndex = -1;
        valueBox.method_1862(false);
        method_25395(null);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // The scrollbar gets the click first. Its column overlaps the list rows, so without this
        // order a click on the bar could trigger a row button.
        if (beginBarDrag(mouseX, mouseY)) return true;
        int trailY = trailRowY();
        // The glow toggle lies outside the list, so it is tested before the list's vertical bounds
        // check would pass the click on to the superclass.
        if (ScreenDraw.isWithin((int) mouseX, (int) mouseY,
                left + PADDING + 168, trailY, 58, 12)) {
            trailGlows = !trailGlows;
            return true;
        }
        int x = left + PADDING;
        int listWidth = PANEL_WIDTH - PADDING * 2;
        // Clicks above or below the visible list go to the superclass, which handles the footer
        // buttons and the trail box.
        if (mouseY < listTop() || mouseY > listBottom()) return super.method_25402(mouseX, mouseY, button);
        String section = null;
        int y = listTop() - scroll;
        for (int i = 0; i < fields.size(); i++) {
            var field = fields.get(i);
            if (!field.sectionKey().equals(section)) {
                section = field.sectionKey();
                y += SECTION_HEIGHT;
            }
            int right = x + listWidth - SCROLLBAR_WIDTH - 6;
            if (ScreenDraw.isWithin((int) mouseX, (int) mouseY, right - STEP_WIDTH * 2 - 4, y + 3, STEP_WIDTH, 14)) {
                // When `method_25442()` is true, one click moves five steps instead of one.
                step(i, field, method_25442() ? -5 : -1);
                return true;
            }
            if (ScreenDraw.isWithin((int) mouseX, (int) mouseY, right - STEP_WIDTH, y + 3, STEP_WIDTH, 14)) {
                step(i, field, method_25442() ? 5 : 1);
                return true;
            }
            if (ScreenDraw.isWithin((int) mouseX, (int) mouseY, right - STEP_WIDTH * 2 - 10 - VALUE_WIDTH, y + 3, VALUE_WIDTH, 14)) {
                beginEdit(i, y);
                return true;
            }
            y += ROW_HEIGHT;
        }
        // The display heading and the effects heading are passed over only by advancing `y`. They
        // are not clickable, but skipping them keeps the `y` for later rows in line with where
        // they are drawn.
        y += SECTION_HEIGHT; // display section header
        int right = x + listWidth - SCROLLBAR_WIDTH - 6;
        if (ScreenDraw.isWithin((int) mouseX, (int) mouseY, right - 90, y + 3, 90, 14)) {
            var all = StyleRarity.values();
            // The index wraps, so clicking on the last rarity goes back to the first.
            rarity = all[(rarity.ordinal() + 1) % all.length];
            return true;
        }
        y += ROW_HEIGHT + SECTION_HEIGHT; // rarity row, then effects section header
        if (ScreenDraw.isWithin((int) mouseX, (int) mouseY, right - 60, y + 3, 60, 14)) {
            // The lambda writes back into this screen's field, so the result shows here when
            // control returns.
            openEffectTree(KEY_ON_HIT, onHit, result -> onHit = result);
            return true;
        }
        y += ROW_HEIGHT;
        if (ScreenDraw.isWithin((int) mouseX, (int) mouseY, right - 60, y + 3, 60, 14)) {
            openEffectTree(KEY_ON_SWING, onSwing, result -> onSwing = result);
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    private boolean beginBarDrag(double mouseX, double mouseY) {
        int viewport = listBottom() - listTop();
        int barX = left + PADDING + PANEL_WIDTH - PADDING * 2 - SCROLLBAR_WIDTH - 1;
        if (!ScreenDraw.onScrollbar(mouseX, mouseY, barX, listTop(), viewport, viewport, contentHeight())) {
            return false;
        }
        // The list stays in drag mode until the button is released, even if the pointer leaves the
        // bar.
        draggingList = true;
        scroll = ScreenDraw.scrollFromDrag(mouseY, listTop(), viewport, viewport, contentHeight());
        return true;
    }

    /**
     * This is set only by `beginBarDrag` and cleared in `method_25406`. While it is true, drag
     * events move the list instead of going to the superclass.
     */
    private boolean draggingList;

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingList) {
            int viewport = listBottom() - listTop();
            scroll = ScreenDraw.scrollFromDrag(mouseY, listTop(), viewport, viewport, contentHeight());
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        draggingList = false;
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel unit moves one row height: scrolling by +1 lowers `scroll` by 20, toward the
        // top. The result is kept within 0 and `maxScroll`.
        scroll = Math.clamp(scroll - (int) (scrollY * ROW_HEIGHT), 0, maxScroll());
        return true;
    }

    @Override
    public boolean method_25400(char character, int modifiers) {
        // While a row is being typed into, all characters go to the value box, even when it lacks
        // focus.
        if (editingIndex >= 0) return valueBox.method_25400(character, modifiers);
        return super.method_25400(character, modifiers);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (editingIndex >= 0) {
            // Enter commits only the typed value. The whole tuning is not applied until a later
            // Enter or the apply button.
            if (keyCode == KEY_ENTER) {
                commitEdit();
                return true;
            }
            if (keyCode == KEY_ESCAPE) {
                // Escape drops the typed text without parsing it, so the row keeps its previous
                // value.
                editingIndex = -1;
                valueBox.method_1862(false);
                method_25395(null);
                return true;
            }
            return valueBox.method_25404(keyCode, scanCode, modifiers)
                || super.method_25404(keyCode, scanCode, modifiers);
        }
        // The trail hex box owns the keyboard while focused (not Enter/Esc — those
        // apply/go back).
        if (trailBox != null && trailBox.method_25370()
                && keyCode != KEY_ENTER && keyCode != KEY_ESCAPE) {
            return trailBox.method_25404(keyCode, scanCode, modifiers)
                || super.method_25404(keyCode, scanCode, modifiers);
        }
        if (keyCode == KEY_ENTER) {
            // Enter outside any edit applies the tuning, which also leaves the screen. Escape
            // leaves without sending anything to `onApply`.
            apply();
            return true;
        }
        if (keyCode == KEY_ESCAPE) {
            field_22787.method_1507(parent);
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
