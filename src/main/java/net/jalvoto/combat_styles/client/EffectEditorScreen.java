/*
 * Edits one triggered effect as a scrollable list of named rows, each summarising one field of the
 * effect or of its inner payload and opening a sub-editor when clicked. The working copy lives in
 * `effect` and is only ever replaced through its with* copies; sub-editor callbacks call payload()
 * when they apply, so each builds on the latest state rather than on the state when the editor
 * opened. The delay and reset rows share one inline number box, which commitCooldown writes back;
 * clicks, Apply and scrolling all call it first so a typed value is not lost. Apply hands the
 * trimmed name and the effect to onApply and returns to the parent; Back and Escape return without
 * calling it.
 */
package net.jalvoto.combat_styles.client;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.jalvoto.combat_styles.affix.AffixRegistry;
import net.jalvoto.combat_styles.affix.AffixTuning;
import net.jalvoto.combat_styles.affix.StyleAffix;
import net.jalvoto.combat_styles.compat.SpellEngineCompat;
import net.jalvoto.combat_styles.damage.DamageBonusList;
import net.jalvoto.combat_styles.equipment.AttributeBonus;
import net.jalvoto.combat_styles.equipment.EffectCooldown;
import net.jalvoto.combat_styles.equipment.EquipmentDefinition;
import net.jalvoto.combat_styles.equipment.SelfEffectList;
import net.jalvoto.combat_styles.equipment.StyleSubstitution;
import net.jalvoto.combat_styles.equipment.TooltipOverride;
import net.jalvoto.combat_styles.equipment.TriggeredEffect;
import net.jalvoto.combat_styles.style.AttackOverride;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StyleText;

/** Field list for one TriggeredEffect; the right column summarises each value. */
public class EffectEditorScreen extends PanelScreen {
    /**
     * Panel width in pixels; the name box, the clear column and every row width are derived from
     * it.
     */
    private static final int PANEL_WIDTH = 340;
    /**
     * Caps the rows the panel grows to fit: with 22 or 23 rows, panelHeight is 62 + 12 * 19 + 30 =
     * 320, and the rest are reached by scrolling.
     */
    private static final int MAX_VISIBLE = 12;
    private static final int HEADER = 62;
    private static final int FOOTER = 30;
    private static final int ROW_HEIGHT = 19;
    private static final int BUTTON_WIDTH = 70;
    private static final int GAP = 4;
    private static final int TITLE_Y = 10;
    private static final int NAME_Y = 26;
    private static final int NAME_HEIGHT = 14;
    private static final int LABEL_INSET = 6;
    private static final int TEXT_INSET = 5;
    private static final int NAME_MAX = 48;
    private static final int SCROLL_STEP = 1;
    private static final int COOLDOWN_WIDTH = 60;
    private static final int COOLDOWN_MAX = 6;
    private static final int CLEAR_WIDTH = 14;
    /**
     * Key codes the key handler treats as Enter and keypad Enter to commit the number box.
     */
    private static final int KEY_ENTER = 257;
    private static final int KEY_NUMPAD_ENTER = 335;
    private static final String KEY_TITLE = "screen.combat_styles.effect_editor";
    private static final String KEY_NAME = "screen.combat_styles.effect_name";
    private static final String KEY_APPLY = "screen.combat_styles.apply";
    private static final String KEY_CLOSE = "gui.back";
    private static final String KEY_EDIT = "screen.combat_styles.slash_edit";
    private static final String KEY_NONE = "screen.combat_styles.value_none";
    private static final String KEY_SET = "screen.combat_styles.value_set";
    private static final String KEY_CLEAR_HINT = "screen.combat_styles.effect_clear_hint";
    /**
     * Appended to a row key to form its hint key, so each row needs both the key and key + ".hint"
     * in the language file.
     */
    private static final String HINT_SUFFIX = ".hint";
    /** Synthetic base for the augment row. */
    private static final String AUGMENT_BASE_ID = "any_attack";
    /**
     * Subtitle shown on the attack editor when it edits the augment.
     */
    private static final String KEY_AUGMENT_SCOPE = "screen.combat_styles.augment_scope";
    private static final String KEY_CLEAR = "screen.combat_styles.slash_remove";
    /** Notes on when a row's settings actually take effect. */
    private static final String KEY_NEEDS_TARGET = "screen.combat_styles.effect_needs_target";
    private static final String KEY_NEEDS_ARMING = "screen.combat_styles.effect_needs_arming";
    private static final String KEY_LIVE_WHILE_USING = "screen.combat_styles.effect_live_while_using";
    private static final String KEY_SWING_GATE_IGNORED = "screen.combat_styles.effect_swing_gate_ignored";
    private static final String KEY_NEEDS_EDGE_WINDOW = "screen.combat_styles.effect_needs_edge_window";
    private static final String KEY_ARMS_ON_SWING = "screen.combat_styles.effect_arms_on_swing";
    private static final String KEY_LIVE_WHILE_SWING = "screen.combat_styles.effect_live_while_swing";
    private static final String KEY_USE_SUBSTITUTION = "screen.combat_styles.effect_use_substitution";
    // Keys double as row labels, tooltip headers, and `key + .hint` for the hint line.
    private static final String ROW_TRIGGER = "screen.combat_styles.effect_row_trigger";
    private static final String ROW_COOLDOWN = "screen.combat_styles.effect_row_cooldown";
    private static final String ROW_SUBSTITUTE = "screen.combat_styles.effect_row_substitute";
    private static final String ROW_SUBSTITUTION = "screen.combat_styles.effect_row_substitution";
    private static final String ROW_AUGMENT = "screen.combat_styles.effect_row_augment";
    private static final String ROW_GRANTS = "screen.combat_styles.effect_row_grants";
    private static final String ROW_TUNES = "screen.combat_styles.effect_row_tunes";
    private static final String ROW_ATTRS = "screen.combat_styles.effect_row_attributes";
    private static final String ROW_DAMAGE_BONUS = "screen.combat_styles.effect_row_damage_bonus";
    /**
     * Maps attribute keys to bonuses in their expanded form, so the attributes row can be edited
     * as one tree.
     */
    private static final Codec<Map<String, AttributeBonus>> ATTRIBUTE_MAP_CODEC =
            Codec.unboundedMap(Codec.STRING, AttributeBonus.EXPANDED);
    private static final String ROW_ON_SWING = "screen.combat_styles.effect_row_on_swing";
    private static final String ROW_ON_HIT = "screen.combat_styles.effect_row_on_hit";
    private static final String ROW_EVENTS = "screen.combat_styles.effect_row_events";
    private static final String ROW_ECHO = "screen.combat_styles.effect_row_echo";
    private static final String ROW_SPELLS = "screen.combat_styles.effect_row_spells";
    private static final String ROW_RESET = "screen.combat_styles.effect_row_reset";
    private static final String ROW_SUMMON_PROFILE = "screen.combat_styles.effect_row_summon_profile";
    private static final String ROW_SUMMON_DIVE = "screen.combat_styles.effect_row_summon_dive";
    private static final String ROW_GRANT_ABILITIES = "screen.combat_styles.effect_row_grant_abilities";
    private static final String ROW_TOOLTIP = "screen.combat_styles.effect_row_tooltip";
    private static final String KEY_TOOLTIP_HIDDEN = "screen.combat_styles.tooltip_editor_state_hidden";
    private static final String ROW_DELAY = "screen.combat_styles.effect_row_delay";
    private static final String ROW_SELF_EFFECTS = "screen.combat_styles.effect_row_self_effects";
    private static final String ROW_STACKING = "screen.combat_styles.effect_row_stacking";
    private static final String ROW_CUSTOM = "screen.combat_styles.effect_row_custom";

    /** Fresh state for the substitution row. */
    private static final StyleSubstitution BLANK_SUBSTITUTION = new StyleSubstitution(
            List.of(), List.of(), "replace_all", List.of(), List.of(), List.of(),
            200, -1, Map.of());

    /** Rows that can carry the dependency notes from restNotes. */
    private static final java.util.Set<String> REST_ROWS = java.util.Set.of(
            ROW_TRIGGER, EffectEditorScreen.ROW_COOLDOWN, ROW_SUBSTITUTE, ROW_SUBSTITUTION,
            ROW_ATTRS, ROW_SPELLS, ROW_DAMAGE_BONUS);

    /**
     * Receives the final name and the edited effect; only the Apply button calls it.
     */
    private final BiConsumer<String, TriggeredEffect> onApply;
    /**
     * Not read here; passed on unchanged to the tooltip editor.
     */
    private final Supplier<EquipmentDefinition> definition;
    /**
     * Initial text of the name box and the name used when that box is blank.
     */
    private final String originalName;
    /**
     * Working copy of the effect; every edit replaces it, so nothing reaches the caller until
     * Apply.
     */
    private TriggeredEffect effect;
    private class_342 nameBox;
    /**
     * The one number box shared by the delay and reset rows; layout creates it switched off and
     * beginNumberEdit moves it onto the row being edited.
     */
    private class_342 cooldownBox;
    /**
     * True while the number box is open for any number row; editingRow names which one.
     */
    private boolean editingCooldown;
    /** Which row the number box is editing, when it is not the cooldown row. */
    private String editingRow;
    /**
     * Tooltip lines for the hovered row, cleared and rebuilt every frame.
     */
    private List<class_2561> tooltip;

    /** Row order; the spells row is only listed when Spell Engine is loaded. */
    private static String[] rows() {
        // The list order is the display order and the index space used by scroll, rowAt and rowY.
        List<String> rows = new ArrayList<>(List.of(
                ROW_TRIGGER, ROW_COOLDOWN, ROW_SUBSTITUTE, ROW_SUBSTITUTION, ROW_AUGMENT,
                ROW_GRANTS, ROW_TUNES, ROW_ATTRS, ROW_DAMAGE_BONUS,
                ROW_ON_SWING, ROW_ON_HIT, ROW_EVENTS,
                ROW_ECHO, ROW_RESET,
                ROW_SUMMON_PROFILE, ROW_SUMMON_DIVE, ROW_GRANT_ABILITIES,
                ROW_CUSTOM, ROW_TOOLTIP, ROW_DELAY, ROW_STACKING, ROW_SELF_EFFECTS));
        // Spells goes in at echo's index, so with Spell Engine it sits between events and echo and
        // every later row moves down by one.
        if (SpellEngineCompat.isLoaded()) rows.add(rows.indexOf(ROW_ECHO), ROW_SPELLS);
        return rows.toArray(String[]::new);
    }

    /**
     * Built once when the class loads, so whether Spell Engine is loaded is read only then.
     */
    private static final String[] ROWS = rows();

    /**
     * Only stores its arguments; widgets are created in layout, where left and top are known.
     */
    public EffectEditorScreen(class_437 parent, String name, TriggeredEffect effect,
                              Supplier<EquipmentDefinition> definition,
                              BiConsumer<String, TriggeredEffect> onApply) {
        super(class_2561.method_43471(KEY_TITLE), parent);
        this.originalName = name;
        this.definition = definition;
        this.effect = effect;
        this.onApply = onApply;
    }

    @Override protected int panelWidth() { return PANEL_WIDTH; }
    /**
     * With 12 or more rows this is 62 + 12 * 19 + 30 = 320 pixels.
     */
    @Override protected int panelHeight() { return HEADER + Math.min(ROWS.length, MAX_VISIBLE) * ROW_HEIGHT + FOOTER; }
    @Override protected int rowHeight() { return ROW_HEIGHT; }
    @Override protected int rowCount() { return ROWS.length; }

    /**
     * The name box starts 46 pixels right of the margin to leave room for its label, giving a
     * width of 340 - 20 - 46 = 274.
     */
    @Override protected void layout() {
        nameBox = new FieldBox(field_22793, left + 10 + 46, top + NAME_Y,
                PANEL_WIDTH - 2 * 10 - 46, NAME_HEIGHT, class_2561.method_43473());
        nameBox.method_1880(NAME_MAX);
        nameBox.method_1852(originalName);
        method_37063(nameBox);

        // Placed at the top of the list for now; beginNumberEdit moves it to the row being edited.
        cooldownBox = new FieldBox(field_22793, left + PANEL_WIDTH - 10 - COOLDOWN_WIDTH,
                listTop(), COOLDOWN_WIDTH, NAME_HEIGHT, class_2561.method_43473());
        cooldownBox.method_1880(COOLDOWN_MAX);
        cooldownBox.method_1862(false);
        method_37063(cooldownBox);

        // The 18-pixel buttons sit 10 pixels above the panel's bottom edge, inside the 30-pixel
        // footer.
        int buttonY = top + panelHeight() - 18 - 10;
        // Back returns to the parent without calling onApply, so all edits made here are dropped.
        method_37063(PanelButton.of(class_2561.method_43471(KEY_CLOSE), button -> this.field_22787.method_1507(this.parent))
                .bounds(left + PANEL_WIDTH - 10 - BUTTON_WIDTH * 2 - GAP, buttonY, BUTTON_WIDTH, 18).build());
        // Commits a pending number first so a value typed without Enter is kept; the name is
        // trimmed, so "  Fire  " becomes "Fire" and an all-space name falls back to originalName.
        method_37063(PanelButton.of(class_2561.method_43471(KEY_APPLY), button -> {
                    commitCooldown();
                    String trimmed = nameBox.method_1882().trim();
                    onApply.accept(trimmed.isBlank() ? originalName : trimmed, effect);
                    this.field_22787.method_1507(this.parent);
                })
                .bounds(left + PANEL_WIDTH - 10 - BUTTON_WIDTH, buttonY, BUTTON_WIDTH, 18).build());
    }

    /** Notes on when the effect's rest rows actually apply, read off the effect's flags. */
    private List<class_2561> restNotes(String row) {
        // Rows outside REST_ROWS get no notes, which also means no marker is drawn after their
        // label.
        if (!REST_ROWS.contains(row)) return List.of();
        List<class_2561> notes = new ArrayList<>();
        // This chain adds at most one of arming, edge window or live-while-using, in that
        // priority.
        if (effect.needsArming()) {
            notes.add(class_2561.method_43471(KEY_NEEDS_ARMING));
        } else if (effect.needsEdgeWindow()) {
            notes.add(class_2561.method_43471(KEY_NEEDS_EDGE_WINDOW));
        } else if (effect.liveWhileUsing()) {
            notes.add(class_2561.method_43471(KEY_LIVE_WHILE_USING));
            // The substitution note is only added under live-while-using, and only when the
            // payload substitutes.
            if (EquipmentDefinition.substitutes(payload())) notes.add(class_2561.method_43471(KEY_USE_SUBSTITUTION));
        }
        // A second, independent chain adds at most one swing note; the swing-gate note below is
        // added on its own.
        if (effect.armsOnSwing()) {
            notes.add(class_2561.method_43471(KEY_ARMS_ON_SWING));
        } else if (effect.liveWhileSwingMatches()) {
            notes.add(class_2561.method_43471(KEY_LIVE_WHILE_SWING));
        }
        if (effect.swingGateIgnored()) notes.add(class_2561.method_43471(KEY_SWING_GATE_IGNORED));
        return notes;
    }

    /**
     * Read fresh on every call; callbacks use this instead of a captured payload so they apply
     * onto whatever earlier callbacks wrote.
     */
    private net.jalvoto.combat_styles.equipment.EquipmentEffect payload() {
        return effect.effect();
    }

    /**
     * Replaces only the payload; trigger, cooldown, delay and the other effect-level fields are
     * carried over by withEffect.
     */
    private void setPayload(net.jalvoto.combat_styles.equipment.EquipmentEffect updated) {
        effect = effect.withEffect(updated);
    }

    /** Rows start below the NAME field so the label column never overlaps it. */
    @Override protected int listTop() { return top + HEADER; }
    /**
     * Ends at the footer, so with a 320-pixel panel the list spans 228 pixels.
     */
    @Override protected int listBottom() { return top + panelHeight() - FOOTER; }
    /**
     * Whole rows only, never below one: 228 / 19 = 12 rows.
     */
    @Override protected int visibleRows() { return Math.max(1, (listBottom() - listTop()) / ROW_HEIGHT); }
    /**
     * Rows above scroll get a y above the list top; callers only draw indices from scroll to
     * scroll + visibleRows().
     */
    @Override protected int rowY(int index) { return listTop() + (index - scroll) * ROW_HEIGHT; }

    /**
     * Tests only the visible rows across the list's inner width; for example with scroll 3 a click
     * 20 pixels below listTop returns index 4, and -1 means no row was hit.
     */
    @Override protected int rowAt(double mouseX, double mouseY) {
        int first = scroll;
        int last = Math.min(ROWS.length, first + visibleRows());
        for (int index = first; index < last; index++) {
            if (ScreenDraw.isWithin(mouseX, mouseY, left + 10, rowY(index),
                    PANEL_WIDTH - 2 * 10, ROW_HEIGHT)) return index;
        }
        return -1;
    }

    /**
     * Builds the right-hand summary text; it only reads state and is called once per visible row
     * each frame.
     */
    private class_2561 valueOf(String row) {
        net.jalvoto.combat_styles.equipment.EquipmentEffect payload = payload();
        return switch (row) {
            case ROW_TRIGGER -> class_2561.method_43471(KEY_EDIT);
            case ROW_COOLDOWN -> cooldownLabel();
            case ROW_SUBSTITUTE -> text(payload.substituteStyle().orElse(null));
            case ROW_SUBSTITUTION -> flag(payload.substitution().isPresent());
            case ROW_AUGMENT -> flag(payload.augment().isPresent());
            case ROW_GRANTS -> count(payload.grantAffixes().size());
            case ROW_TUNES -> count(payload.tuneAffixes().size());
            case ROW_ATTRS -> count(payload.attributes().size());
            case ROW_DAMAGE_BONUS -> count(payload.damageBonus().size());
            case ROW_ON_SWING -> flag(payload.onSwing().isPresent());
            case ROW_ON_HIT -> flag(payload.onHit().isPresent());
            case ROW_EVENTS -> count(payload.events().payloads().size());
            case ROW_ECHO -> flag(payload.echo().isPresent());
            case ROW_SPELLS -> flag(!payload.spells().isEmpty());
            // An absent reset count and a count of 0 both show as none through count.
            case ROW_RESET -> count(payload.resetCombo().orElse(0));
            case ROW_TOOLTIP -> tooltipLabel();
            case ROW_DELAY -> delayLabel();
            case ROW_SELF_EFFECTS -> count(effect.selfEffects().size());
            // Shows the stacking source's name, or none when no stacking is set.
            case ROW_STACKING -> text(effect.stacking().map(net.jalvoto.combat_styles.equipment.EffectStacking::source).orElse(null));
            case ROW_SUMMON_PROFILE -> flag(payload.summonProfile().isPresent());
            case ROW_SUMMON_DIVE -> flag(payload.summonDive().isPresent());
            case ROW_GRANT_ABILITIES -> flag(payload.grantAbilities().isPresent());
            case ROW_CUSTOM -> count(net.jalvoto.combat_styles.custom.Customs.of(payload).size());
            // Any row without a case gets empty text.
            default -> class_2561.method_43473();
        };
    }

    private class_2561 text(String value) {
        // Null and blank both show as none; any other value is shown through StyleText.choiceName.
        return value == null || value.isBlank() ? class_2561.method_43471(KEY_NONE) : StyleText.choiceName(value);
    }

    private class_2561 flag(boolean value) {
        return class_2561.method_43471(value ? KEY_SET : KEY_NONE);
    }

    private class_2561 count(int value) {
        // Zero or negative shows as none, anything else as the plain number.
        return value <= 0 ? class_2561.method_43471(KEY_NONE) : class_2561.method_43470(String.valueOf(value));
    }

    /**
     * Lines come in a fixed order: row name, hint, target warning, dependency notes, active
     * events, references, then the clear hint.
     */
    private List<class_2561> tooltipFor(String row) {
        net.jalvoto.combat_styles.equipment.EquipmentEffect payload = payload();
        // Row name first, then its hint line.
        List<class_2561> lines = new ArrayList<>();
        lines.add(class_2561.method_43471(row).method_27661().method_27692(class_124.field_1068));
        lines.add(class_2561.method_43471(row + HINT_SUFFIX).method_27661()
                .method_27692(class_124.field_1080));
        // Warns only when the trigger requires a target and the payload has no on-hit part.
        if (row.equals(ROW_TRIGGER) && effect.trigger().requiresTarget() && payload.onHit().isEmpty()) {
            lines.add(class_2561.method_43471(KEY_NEEDS_TARGET).method_27661().method_27692(class_124.field_1065));
        }
        // Each dependency note is prefixed with the window marker.
        for (class_2561 note : restNotes(row)) {
            lines.add(class_2561.method_43470(FieldDependency.WINDOW.marker() + " ")
                    .method_54663(FieldDependency.WINDOW.color())
                    .method_10852(note.method_27661().method_27692(class_124.field_1065)));
        }
        // Lists the label of each event kind the payload has, in enum order.
        if (row.equals(ROW_EVENTS)) {
            for (net.jalvoto.combat_styles.equipment.EventKind kind
                    : net.jalvoto.combat_styles.equipment.EventKind.values()) {
                if (payload.events().has(kind)) {
                    lines.add(class_2561.method_43471(kind.labelKey())
                            .method_27661().method_27692(class_124.field_1075));
                }
            }
        }
        switch (row) {
            case ROW_SUBSTITUTE -> payload.substituteStyle().ifPresent(style ->
                    lines.addAll(RefTooltip.forStyle(style)));
            case ROW_GRANTS -> {
                for (String affix : payload.grantAffixes()) {
                    // Each granted affix is shown with its tuning from tuneAffixes, or null when
                    // it has none.
                    lines.addAll(RefTooltip.forAffix(affix, payload.tuneAffixes().get(affix)));
                }
            }
            case ROW_TUNES -> {
                for (Map.Entry<String, AffixTuning> tune : payload.tuneAffixes().entrySet()) {
                    lines.addAll(RefTooltip.forAffix(tune.getKey(), tune.getValue()));
                }
            }
            case ROW_SUMMON_PROFILE -> payload.summonProfile()
                    .flatMap(net.jalvoto.combat_styles.equipment.SummonProfile::entity)
                    .ifPresent(entity -> lines.addAll(RefTooltip.forEntity(entity)));
            default -> {}
        }
        // Shown under the same condition that draws the clear button, so the hint matches what the
        // row offers.
        if (isSet(row)) {
            lines.add(class_2561.method_43471(KEY_CLEAR_HINT).method_27661().method_27692(class_124.field_1063));
        }
        return lines;
    }

    /**
     * Order matters: a scroll drag wins, then a click inside the open number box keeps editing,
     * and any other click commits the number first so opening another row cannot drop the typed
     * value.
     */
    @Override public boolean method_25402(double mouseX, double mouseY, int button) {
        if (beginScrollDrag(mouseX, mouseY)) return true;
        if (editingCooldown && cooldownBox.method_25402(mouseX, mouseY, button)) {
            method_25395(cooldownBox);
            return true;
        }
        commitCooldown();
        if (nameBox.method_25402(mouseX, mouseY, button)) {
            method_25395(nameBox);
            return true;
        }
        int index = rowAt(mouseX, mouseY);
        // Clicks outside the list fall through to the superclass, which handles the buttons.
        if (index < 0) return super.method_25402(mouseX, mouseY, button);
        String row = ROWS[index];
        // The clear button is only hit-tested when the row is set; otherwise a click anywhere on
        // the row opens it.
        if (isSet(row) && ScreenDraw.isWithin(mouseX, mouseY, clearX(), rowY(index), CLEAR_WIDTH, ROW_HEIGHT)) {
            clearRow(row);
            return true;
        }
        openRow(row);
        return true;
    }

    /** Enter commits the number box, Escape cancels it; Escape otherwise returns to the parent. */
    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Both Enter codes commit and close the box.
        if (editingCooldown && (keyCode == KEY_ENTER || keyCode == KEY_NUMPAD_ENTER)) {
            commitCooldown();
            return true;
        }
        // Escape while editing closes the box without writing, keeping the previous value.
        if (editingCooldown && keyCode == 256) {
            editingCooldown = false;
            cooldownBox.method_1862(false);
            method_25395(null);
            return true;
        }
        // Escape outside the number box returns to the parent without applying, the same as Back.
        if (keyCode == 256) {
            field_22787.method_1507(parent);
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Each case opens a sub-editor whose callback reads payload() or effect only when it applies,
     * so edits made meanwhile are kept.
     */
    private void openRow(String row) {
        net.jalvoto.combat_styles.equipment.EquipmentEffect payload = payload();
        switch (row) {
            // An empty result resets the trigger to ALWAYS, the same value clearRow writes and
            // isSet treats as unset.
            case ROW_TRIGGER -> openTree(ROW_TRIGGER, net.jalvoto.combat_styles.equipment.EquipmentTrigger.CODEC,
                    effect.trigger(), applied -> effect = effect.withTrigger(
                            applied.orElse(net.jalvoto.combat_styles.equipment.EquipmentTrigger.ALWAYS)));
            case ROW_COOLDOWN -> openCooldown();
            case ROW_DELAY -> beginDelayEdit();
            // An absent stacking opens from the sample value, and the applied Optional is stored
            // as is, so an empty result removes stacking.
            case ROW_STACKING -> openTree(ROW_STACKING,
                    net.jalvoto.combat_styles.equipment.EffectStacking.CODEC,
                    effect.stacking().orElse(net.jalvoto.combat_styles.equipment.EffectStacking.SAMPLE),
                    applied -> effect = effect.withStacking(applied));
            case ROW_SELF_EFFECTS -> openSelfEffects();
            case ROW_TOOLTIP -> openTooltip();
            case ROW_RESET -> beginRepeatEdit();
            // Opens from the blank substitution when none is set; the applied Optional is passed
            // to withSubstitution unchanged.
            case ROW_SUBSTITUTION -> field_22787.method_1507(new SubstitutionEditorScreen(this,
                    payload.substitution().orElse(BLANK_SUBSTITUTION),
                    applied -> setPayload(net.jalvoto.combat_styles.equipment.EquipmentEffects
                            .withSubstitution(payload(), applied))));
            case ROW_SUBSTITUTE -> openSubstitute();
            case ROW_AUGMENT -> openAugment();
            case ROW_GRANTS -> openGrants();
            case ROW_TUNES -> openTunes();
            // The tree editor gets a copy of the attribute map, and an empty result writes an
            // empty map.
            case ROW_ATTRS -> openTree(ROW_ATTRS, ATTRIBUTE_MAP_CODEC, Map.copyOf(payload.attributes()),
                    applied -> setPayload(net.jalvoto.combat_styles.equipment.EquipmentEffects.withAttributes(payload(), applied.orElse(Map.of()))));
            case ROW_DAMAGE_BONUS -> openDamageBonus();
            case ROW_ON_SWING -> openTree(ROW_ON_SWING, net.jalvoto.combat_styles.affix.AffixEffects.OnHit.CODEC,
                    payload.onSwing().orElse(net.jalvoto.combat_styles.affix.AffixEffects.OnHit.EMPTY),
                    applied -> setPayload(net.jalvoto.combat_styles.equipment.EquipmentEffects.withOnSwing(payload(), applied)));
            case ROW_ON_HIT -> openTree(ROW_ON_HIT, net.jalvoto.combat_styles.affix.AffixEffects.OnHit.CODEC,
                    payload.onHit().orElse(net.jalvoto.combat_styles.affix.AffixEffects.OnHit.EMPTY),
                    applied -> setPayload(net.jalvoto.combat_styles.equipment.EquipmentEffects.withOnHit(payload(), applied)));
            case ROW_EVENTS -> openEvents();
            case ROW_CUSTOM -> openTree(ROW_CUSTOM,
                    net.jalvoto.combat_styles.custom.CustomUseList.CODEC,
                    new net.jalvoto.combat_styles.custom.CustomUseList(
                            net.jalvoto.combat_styles.custom.Customs.of(payload)),
                    applied -> setPayload(net.jalvoto.combat_styles.equipment.EquipmentEffects.withCustom(
                            payload(),
                            applied.orElse(net.jalvoto.combat_styles.custom.CustomUseList.EMPTY).uses())));
            // With no echo set, the tree editor is given null as its current value.
            case ROW_ECHO -> openTree(ROW_ECHO, net.jalvoto.combat_styles.affix.AffixEffects.Echo.CODEC,
                    payload.echo().orElse(null),
                    applied -> setPayload(net.jalvoto.combat_styles.equipment.EquipmentEffects.withEcho(payload(), applied)));
            // An empty result writes SpellLocks.NONE, the same value clearRow uses.
            case ROW_SPELLS -> openTree(ROW_SPELLS, net.jalvoto.combat_styles.equipment.SpellLocks.CODEC,
                    payload.spells(),
                    applied -> setPayload(net.jalvoto.combat_styles.equipment.EquipmentEffects.withSpells(payload(), applied.orElse(net.jalvoto.combat_styles.equipment.SpellLocks.NONE))));
            case ROW_SUMMON_PROFILE -> openTree(ROW_SUMMON_PROFILE, net.jalvoto.combat_styles.equipment.SummonProfile.CODEC,
                    payload.summonProfile().orElse(net.jalvoto.combat_styles.equipment.SummonProfile.EMPTY),
                    applied -> setPayload(net.jalvoto.combat_styles.equipment.EquipmentEffects.withSummonProfile(payload(), applied)));
            case ROW_SUMMON_DIVE -> openTree(ROW_SUMMON_DIVE, net.jalvoto.combat_styles.equipment.SummonDive.CODEC,
                    payload.summonDive().orElse(null),
                    applied -> setPayload(net.jalvoto.combat_styles.equipment.EquipmentEffects.withSummonDive(payload(), applied)));
            case ROW_GRANT_ABILITIES -> openTree(ROW_GRANT_ABILITIES, net.jalvoto.combat_styles.equipment.AbilityGrant.CODEC,
                    payload.grantAbilities().orElse(net.jalvoto.combat_styles.equipment.AbilityGrant.EMPTY),
                    applied -> setPayload(net.jalvoto.combat_styles.equipment.EquipmentEffects.withGrantAbilities(payload(), applied)));
            default -> {}
        }
    }

    /** Two steps: pick an event kind, then edit that kind's payload. */
    private void openEvents() {
        // Step one offers every event kind by its serialized name; a pick that matches no kind
        // returns here without editing.
        List<String> kinds = new ArrayList<>();
        for (net.jalvoto.combat_styles.equipment.EventKind kind
                : net.jalvoto.combat_styles.equipment.EventKind.values()) {
            kinds.add(kind.serializedName());
        }
        field_22787.method_1507(new ChoicePickerScreen(this,
                class_2561.method_43471(ROW_EVENTS), kinds, "", picked -> {
            net.jalvoto.combat_styles.equipment.EventKind match = eventNamed(picked);
            if (match == null) {
                field_22787.method_1507(this);
                return;
            }
            openEvent(match);
        }).handingOffOnPick());
    }

    /**
     * Linear scan over the event kinds; returns null when no serialized name matches.
     */
    private static net.jalvoto.combat_styles.equipment.EventKind eventNamed(String name) {
        for (net.jalvoto.combat_styles.equipment.EventKind kind
                : net.jalvoto.combat_styles.equipment.EventKind.values()) {
            if (kind.serializedName().equals(name)) return kind;
        }
        return null;
    }

    /** Reads and writes slot zero only. */
    private void openEvent(net.jalvoto.combat_styles.equipment.EventKind kind) {
        // Opens from the first entry, or from EMPTY when the kind has none.
        List<net.jalvoto.combat_styles.affix.AffixEffects.OnHit> current =
                payload().events().get(kind);
        field_22787.method_1507(new EffectTreeScreen(this, class_2561.method_43471(kind.labelKey()),
                net.jalvoto.combat_styles.affix.AffixEffects.OnHit.CODEC,
                current.isEmpty() ? net.jalvoto.combat_styles.affix.AffixEffects.OnHit.EMPTY
                        : current.getFirst(),
                applied -> {
                    List<net.jalvoto.combat_styles.affix.AffixEffects.OnHit> next =
                            new ArrayList<>(payload().events().get(kind));
                    net.jalvoto.combat_styles.affix.AffixEffects.OnHit value =
                            applied.orElse(net.jalvoto.combat_styles.affix.AffixEffects.OnHit.EMPTY);
                    if (next.isEmpty()) next.add(value); else next.set(0, value);
                    setPayload(net.jalvoto.combat_styles.equipment.EquipmentEffects.withEvents(
                            payload(), payload().events().with(kind, next)));
                }).withSchema(""));
    }

    /**
     * The bare list is wrapped so the codec has one value to edit; an empty result writes an empty
     * list.
     */
    private void openDamageBonus() {
        field_22787.method_1507(new EffectTreeScreen(this, class_2561.method_43471(ROW_DAMAGE_BONUS),
                DamageBonusList.CODEC, new DamageBonusList(payload().damageBonus()),
                applied -> setPayload(net.jalvoto.combat_styles.equipment.EquipmentEffects.withDamageBonus(
                        payload(), applied.orElse(DamageBonusList.EMPTY).damageBonus())))
                .withSchema("@damage_bonus"));
    }

    /**
     * Self effects live on the effect itself rather than on its payload, so this writes effect
     * directly.
     */
    private void openSelfEffects() {
        field_22787.method_1507(new EffectTreeScreen(this, class_2561.method_43471(ROW_SELF_EFFECTS),
                SelfEffectList.CODEC, new SelfEffectList(effect.selfEffects()),
                applied -> effect = effect.withSelfEffects(
                        applied.orElse(SelfEffectList.EMPTY).selfEffects()))
                .withSchema("@self_effects"));
    }

    /**
     * Shared path for the tree-edited rows; the schema comes from schemaFor, so rows without a
     * schema get "".
     */
    private <T> void openTree(String labelKey, Codec<T> codec, T current, Consumer<Optional<T>> onApply) {
        field_22787.method_1507(new EffectTreeScreen(this, class_2561.method_43471(labelKey),
                codec, current, onApply).withSchema(schemaFor(labelKey)));
    }

    /** Schema key for a row's tree editor; empty when the row has none. */
    private static String schemaFor(String labelKey) {
        // On-swing and on-hit fall to the default and get no schema; cooldown, events, damage
        // bonus and self effects set their schema where they open.
        return switch (labelKey) {
            case ROW_TRIGGER -> "@trigger";
            case ROW_SUBSTITUTION -> "@substitution";
            case ROW_SUMMON_PROFILE -> "@summon_profile";
            case ROW_SUMMON_DIVE -> "@summon_dive";
            case ROW_GRANT_ABILITIES -> "@ability_grant";
            case ROW_ECHO -> "@echo";
            case ROW_SPELLS -> "@spells";
            case ROW_ATTRS -> "@conditional_attributes";
            case ROW_STACKING -> "@stacking";
            case ROW_DAMAGE_BONUS -> "@damage_bonus";
            case ROW_CUSTOM -> "@effect_hooks";
            default -> "";
        };
    }

    /** x of the clear button at the row's right edge; shared by hit testing and drawing. */
    private int clearX() {
        // With PANEL_WIDTH 340 this is left + 316; values are right-aligned 6 pixels before it and
        // the number box ends 4 pixels before it.
        return left + PANEL_WIDTH - 10 - CLEAR_WIDTH;
    }

    /**
     * Shows the tick count only when the effect reports itself delayed, otherwise none.
     */
    private class_2561 delayLabel() {
        return effect.delayed()
                ? class_2561.method_43470(String.valueOf(effect.delayTicks()))
                : class_2561.method_43471(KEY_NONE);
    }

    private void beginDelayEdit() { beginNumberEdit(ROW_DELAY, effect.delayTicks()); }

    /**
     * Plain ticks when not windowed; windowed with ticks 40, 3 uses and span 200 gives "40t · 3
     * uses · 200t", and without a use limit "40t · open · 200t".
     */
    private class_2561 cooldownLabel() {
        EffectCooldown cooldown = effect.cooldown();
        if (cooldown.isEmpty()) return class_2561.method_43471(KEY_NONE);
        if (!cooldown.windowed()) return class_2561.method_43470(String.valueOf(cooldown.ticks()));
        return class_2561.method_43470(cooldown.ticks() + "t \u00b7 "
                + (cooldown.limited() ? cooldown.uses() + " uses" : "open") + " \u00b7 " + cooldown.span() + "t");
    }

    /**
     * Edited through the expanded codec; an empty result writes NONE, which the label and isSet
     * treat as unset.
     */
    private void openCooldown() {
        field_22787.method_1507(new EffectTreeScreen(this, class_2561.method_43471(ROW_COOLDOWN),
                EffectCooldown.EXPANDED, effect.cooldown(),
                applied -> effect = effect.withCooldown(applied.orElse(EffectCooldown.NONE)))
                .withSchema("@cooldown"));
    }

    /** Opens the tooltip editor for the current effect; its result replaces the whole effect. */
    private void openTooltip() {
        // Passes the name box's current text with the same blank fallback as Apply, so the tooltip
        // editor sees a name that has not been applied yet.
        String trimmed = nameBox.method_1882().trim();
        field_22787.method_1507(new TooltipEditorScreen(this, definition,
                trimmed.isBlank() ? originalName : trimmed, effect, edited -> effect = edited));
    }

    private class_2561 tooltipLabel() {
        // Hiding takes precedence over any override contents.
        if (effect.hideTooltip()) return class_2561.method_43471(KEY_TOOLTIP_HIDDEN);
        TooltipOverride tooltip = effect.tooltip();
        // Counts edits, extra lines and a header as one; for example 2 edits, 1 line and a header
        // show 4.
        return count(tooltip.edits().size() + tooltip.lines().size()
                + (tooltip.header().isEmpty() ? 0 : 1));
    }

    /** The number-box editors share the cooldown box; only commit differs. */
    private void beginRepeatEdit() {
        // Opens on the current reset count, or 0 when none is set.
        beginNumberEdit(ROW_RESET, payload().resetCombo().orElse(0));
    }

    /**
     * editingRow is set first because commitCooldown and render both read it to find the row.
     */
    private void beginNumberEdit(String row, int value) {
        editingRow = row;
        editingCooldown = true;
        // Places the box just left of the clear column, 2 pixels below the row's text line.
        cooldownBox.method_48229(clearX() - COOLDOWN_WIDTH - GAP, rowY(rowIndexOf(row)) + TEXT_INSET - 3);
        cooldownBox.method_1852(String.valueOf(value));
        cooldownBox.method_1862(true);
        cooldownBox.method_25365(true);
        method_25395(cooldownBox);
    }

    /**
     * Returns 0, the trigger row, when the row is not listed.
     */
    private int rowIndexOf(String row) {
        for (int index = 0; index < ROWS.length; index++) {
            if (ROWS[index].equals(row)) return index;
        }
        return 0;
    }

    /** Tolerant commit: an unparsable box closes without writing. */
    private void commitCooldown() {
        // A no-op unless the box is open, so callers can invoke it unconditionally.
        if (!editingCooldown) return;
        try {
            // Negative numbers are raised to 0, so "-5" stores 0; empty text, "abc" or a number
            // outside int range throws and nothing is written.
            int value = Math.max(0, Integer.parseInt(cooldownBox.method_1882().trim()));
            if (ROW_RESET.equals(editingRow)) {
                setPayload(net.jalvoto.combat_styles.equipment.EquipmentEffects.withResetCombo(payload(), value));
            } else if (ROW_DELAY.equals(editingRow)) {
                effect = effect.withDelayTicks(value);
            } else {
                effect = effect.withCooldown(effect.cooldown().withTicks(value));
            }
        } catch (NumberFormatException ignored) {
            // Keep the previous value.
            editingCooldown = false;
        }
        // Reached on success and failure alike, so the box always closes here.
        editingRow = null;
        editingCooldown = false;
        cooldownBox.method_1862(false);
        cooldownBox.method_25365(false);
        method_25395(null);
    }

    /**
     * Each case writes the row's empty or default value; rows without a case are left unchanged.
     */
    private void clearRow(String row) {
        net.jalvoto.combat_styles.equipment.EquipmentEffect payload = payload();
        switch (row) {
            case ROW_SUBSTITUTE -> setPayload(net.jalvoto.combat_styles.equipment.EquipmentEffects.withSubstituteStyle(payload, Optional.empty()));
            case ROW_SUBSTITUTION -> setPayload(net.jalvoto.combat_styles.equipment.EquipmentEffects.withSubstitution(payload, Optional.empty()));
            case ROW_AUGMENT -> setPayload(net.jalvoto.combat_styles.equipment.EquipmentEffects.withAugment(payload, Optional.empty()));
            case ROW_ON_SWING -> setPayload(net.jalvoto.combat_styles.equipment.EquipmentEffects.withOnSwing(payload, Optional.empty()));
            case ROW_ON_HIT -> setPayload(net.jalvoto.combat_styles.equipment.EquipmentEffects.withOnHit(payload, Optional.empty()));
            case ROW_EVENTS -> setPayload(net.jalvoto.combat_styles.equipment.EquipmentEffects.withEvents(
                    payload, net.jalvoto.combat_styles.equipment.EventPayloads.EMPTY));
            case ROW_ECHO -> setPayload(net.jalvoto.combat_styles.equipment.EquipmentEffects.withEcho(payload, Optional.empty()));
            case ROW_SPELLS -> setPayload(net.jalvoto.combat_styles.equipment.EquipmentEffects.withSpells(payload, net.jalvoto.combat_styles.equipment.SpellLocks.NONE));
            case ROW_SUMMON_PROFILE -> setPayload(net.jalvoto.combat_styles.equipment.EquipmentEffects.withSummonProfile(payload, Optional.empty()));
            case ROW_SUMMON_DIVE -> setPayload(net.jalvoto.combat_styles.equipment.EquipmentEffects.withSummonDive(payload, Optional.empty()));
            case ROW_GRANT_ABILITIES -> setPayload(net.jalvoto.combat_styles.equipment.EquipmentEffects.withGrantAbilities(payload, Optional.empty()));
            case ROW_GRANTS -> setPayload(net.jalvoto.combat_styles.equipment.EquipmentEffects.withGrantAffixes(payload, List.of()));
            case ROW_TUNES -> setPayload(net.jalvoto.combat_styles.equipment.EquipmentEffects.withTuneAffixes(payload, Map.of()));
            case ROW_ATTRS -> setPayload(net.jalvoto.combat_styles.equipment.EquipmentEffects.withAttributes(payload, Map.of()));
            case ROW_DAMAGE_BONUS -> setPayload(net.jalvoto.combat_styles.equipment.EquipmentEffects.withDamageBonus(payload, List.of()));
            case ROW_CUSTOM -> setPayload(net.jalvoto.combat_styles.equipment.EquipmentEffects.withCustom(payload, List.of()));
            case ROW_COOLDOWN -> effect = effect.withCooldown(EffectCooldown.NONE);
            case ROW_TRIGGER -> effect = effect.withTrigger(net.jalvoto.combat_styles.equipment.EquipmentTrigger.ALWAYS);
            // Clearing the tooltip row also un-hides the tooltip.
            case ROW_TOOLTIP -> effect = effect.withHideTooltip(false).withTooltip(TooltipOverride.NONE);
            case ROW_DELAY -> effect = effect.withDelayTicks(0);
            case ROW_SELF_EFFECTS -> effect = effect.withSelfEffects(List.of());
            case ROW_STACKING -> effect = effect.withStacking(Optional.empty());
            default -> {}
        }
    }

    /** Whether the row holds a non-default value. */
    private boolean isSet(String row) {
        net.jalvoto.combat_styles.equipment.EquipmentEffect payload = payload();
        return switch (row) {
            case ROW_SUBSTITUTE -> payload.substituteStyle().isPresent();
            case ROW_SUBSTITUTION -> payload.substitution().isPresent();
            case ROW_ON_SWING -> payload.onSwing().isPresent();
            case ROW_AUGMENT -> payload.augment().isPresent();
            case ROW_ON_HIT -> payload.onHit().isPresent();
            case ROW_EVENTS -> !payload.events().isEmpty();
            case ROW_ECHO -> payload.echo().isPresent();
            case ROW_SPELLS -> !payload.spells().isEmpty();
            case ROW_SUMMON_PROFILE -> payload.summonProfile().isPresent();
            case ROW_SUMMON_DIVE -> payload.summonDive().isPresent();
            case ROW_GRANT_ABILITIES -> payload.grantAbilities().isPresent();
            case ROW_GRANTS -> !payload.grantAffixes().isEmpty();
            case ROW_TUNES -> !payload.tuneAffixes().isEmpty();
            case ROW_ATTRS -> !payload.attributes().isEmpty();
            case ROW_DAMAGE_BONUS -> !payload.damageBonus().isEmpty();
            case ROW_CUSTOM -> net.jalvoto.combat_styles.custom.Customs.has(payload);
            case ROW_COOLDOWN -> !effect.cooldown().isEmpty();
            // Any trigger other than ALWAYS counts as set.
            case ROW_TRIGGER -> !effect.trigger().equals(net.jalvoto.combat_styles.equipment.EquipmentTrigger.ALWAYS);
            case ROW_TOOLTIP -> effect.hideTooltip() || !effect.tooltip().isEmpty();
            case ROW_STACKING -> effect.stacking().isPresent();
            default -> false;
        };
    }

    /**
     * The list shows the granted affixes; adding goes through the picker, removing edits the list,
     * and the edit action opens tuning.
     */
    private void openGrants() {
        field_22787.method_1507(new EquipmentListScreen(this, class_2561.method_43471(ROW_GRANTS),
                payload().grantAffixes().stream()
                        .map(affix -> new EquipmentListScreen.Entry(affix, null)).toList(),
                () -> field_22787.method_1507(new EquipmentAffixPickerScreen(this,
                        payload().grantAffixes(), affix -> {
                    // Add, then reopen the list so it re-reads the payload.
                    List<String> granted = new ArrayList<>(payload().grantAffixes());
                    // Appends the picked affix, then reopens this list so it is rebuilt from the
                    // updated payload.
                    granted.add(affix);
                    setPayload(net.jalvoto.combat_styles.equipment.EquipmentEffects.withGrantAffixes(payload(), granted));
                    openGrants();
                }).handlingNavigation()), affix -> {
            List<String> granted = new ArrayList<>(payload().grantAffixes());
            // Removes only the first equal entry.
            granted.remove(affix);
            setPayload(net.jalvoto.combat_styles.equipment.EquipmentEffects.withGrantAffixes(payload(), granted));
        }, this::openTuningFor, affix -> RefTooltip.forAffix(affix,
                payload().tuneAffixes().get(affix))));
    }

    /**
     * The list shows the tuned affixes' keys with an edit label; adding picks an affix, removing
     * drops its tuning.
     */
    private void openTunes() {
        // A newly picked affix starts with no tuning.
        field_22787.method_1507(new EquipmentListScreen(this, class_2561.method_43471(ROW_TUNES),
                payload().tuneAffixes().keySet().stream()
                        .map(affix -> new EquipmentListScreen.Entry(affix,
                                class_2561.method_43471(KEY_EDIT))).toList(),
                () -> field_22787.method_1507(new EquipmentAffixPickerScreen(this,
                        payload().tuneAffixes().keySet(), picked -> {
                    // LinkedHashMap keeps insertion order; putIfAbsent leaves an affix that is
                    // already tuned unchanged.
                    Map<String, AffixTuning> tuned = new java.util.LinkedHashMap<>(payload().tuneAffixes());
                    tuned.putIfAbsent(picked, AffixTuning.NONE);
                    setPayload(net.jalvoto.combat_styles.equipment.EquipmentEffects.withTuneAffixes(payload(), tuned));
                    openTuningFor(picked); // Go straight to tuning the picked affix.
                }).handlingNavigation()), affix -> {
            // Removing drops the affix's tuning entry while keeping the other entries in order.
            Map<String, AffixTuning> tuned = new java.util.LinkedHashMap<>(payload().tuneAffixes());
            tuned.remove(affix);
            setPayload(net.jalvoto.combat_styles.equipment.EquipmentEffects.withTuneAffixes(payload(), tuned));
        }, this::openTuningFor, affix -> RefTooltip.forAffix(affix,
                payload().tuneAffixes().get(affix))));
    }

    /**
     * Ids not found in AffixRegistry open nothing.
     */
    private void openTuningFor(String affixId) {
        StyleAffix affix = AffixRegistry.get(affixId);
        if (affix == null) return;
        field_22787.method_1507(new AffixTuningScreen(this, affix,
                payload().tuneAffixes().get(affixId), applied -> {
            Map<String, AffixTuning> tuned = new java.util.LinkedHashMap<>(payload().tuneAffixes());
            // A null result stores NONE, so the affix stays listed with no tuning.
            tuned.put(affixId, applied == null ? AffixTuning.NONE : applied);
            setPayload(net.jalvoto.combat_styles.equipment.EquipmentEffects.withTuneAffixes(payload(), tuned));
        }));
    }

    private void openAugment() {
        // With no augment set, editing starts from the empty attack override.
        AttackOverride current = payload().augment().orElse(AttackOverride.EMPTY);
        // The augment applies to any attack, so it is edited against a neutral base page.
        StylePage page = augmentBase();
        if (page == null) return;
        // A null result clears the augment; any other result replaces it.
        field_22787.method_1507(new AttackEditorScreen(this, page, current,
                applied -> setPayload(net.jalvoto.combat_styles.equipment.EquipmentEffects.withAugment(payload(),
                        applied == null ? Optional.empty() : Optional.of(applied))))
                .withSubtitle(class_2561.method_43471(KEY_AUGMENT_SCOPE)));
    }

    /**
     * A new neutral page with the "any_attack" id is built on each call.
     */
    private StylePage augmentBase() {
        return new StylePage(AUGMENT_BASE_ID, "", 0, net.jalvoto.combat_styles.style.DeclaredAttack.neutral(),
                null, net.jalvoto.combat_styles.style.StyleRarity.COMMON);
    }

    private void openSubstitute() {
        pickSubstitute();
    }

    /**
     * Only the picked page's style id is stored; the override the picker also returns is ignored.
     */
    private void pickSubstitute() {
        field_22787.method_1507(new AttackPickerScreen(this, (page, override) ->
                setPayload(net.jalvoto.combat_styles.equipment.EquipmentEffects.withSubstituteStyle(payload(),
                        Optional.of(page.styleId())))));
    }

    @Override public boolean method_25401(double mouseX, double mouseY, double deltaX, double deltaY) {
        // Highest scroll is rows minus visible rows, so 23 rows with 12 visible allow 0 to 11.
        int max = Math.max(0, ROWS.length - visibleRows());
        // Moves one row per wheel event in the direction of deltaY and ignores its size.
        scroll = Math.clamp(scroll - (int) Math.signum(deltaY) * SCROLL_STEP, 0, max);
        return true;
    }

    /**
     * Draws in a fixed order: backdrop, panel, title, list, scrollbar, widgets, then the tooltip
     * last so it covers everything.
     */
    @Override public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        tooltip = null;
        graphics.method_25294(0, 0, field_22789, field_22790, -1006172666);
        ScreenDraw.panel(graphics, left, top, PANEL_WIDTH, panelHeight());
        graphics.method_51439(field_22793, class_2561.method_43471(KEY_TITLE), left + 10, top + TITLE_Y, -2512551, false);
        graphics.method_51439(field_22793, class_2561.method_43471(KEY_NAME), left + 10, top + NAME_Y + 3, -7107457, false);
        // One inset list viewport.
        ScreenDraw.sunken(graphics, left + 10, listTop() - 2, PANEL_WIDTH - 2 * 10, visibleRows() * ROW_HEIGHT + 4);
        // Follow the row when wheel scrolling changes its location.
        if (editingCooldown) {
            int row = rowIndexOf(editingRow == null ? ROW_COOLDOWN : editingRow);
            // If scrolling moved the edited row out of view the value is committed, which also
            // closes the box; otherwise the box follows the row.
            if (row < scroll || row >= scroll + visibleRows()) {
                commitCooldown();
            } else {
                cooldownBox.method_48229(clearX() - COOLDOWN_WIDTH - GAP, rowY(row) + TEXT_INSET - 3);
            }
        }
        int hovered = rowAt(mouseX, mouseY);
        int first = scroll;
        int last = Math.min(ROWS.length, first + visibleRows());
        for (int index = first; index < last; index++) {
            String row = ROWS[index];
            int y = rowY(index);
            boolean isHovered = (index == hovered);
            ScreenDraw.rowBackground(graphics, left + 10 + 1, y, PANEL_WIDTH - 2 * 10 - 2, ROW_HEIGHT - 1,
                    index, isHovered, false);
            class_2561 rowLabel = class_2561.method_43471(row);
            // Each row's label is its translation key, the same key used for its tooltip header.
            graphics.method_51439(field_22793, rowLabel, left + 10 + LABEL_INSET, y + TEXT_INSET, -1251103, false);
            // Marker after the label of rows that carry dependency notes.
            if (!restNotes(row).isEmpty()) {
                // The marker sits 4 pixels after the label's rendered width.
                graphics.method_51433(field_22793, FieldDependency.WINDOW.marker(),
                        left + 10 + LABEL_INSET + field_22793.method_27525(rowLabel) + 4, y + TEXT_INSET,
                        FieldDependency.WINDOW.color(), false);
            }
            boolean set = isSet(row);
            // While editing, the live number box overlays this cell.
            if (!editingCooldown || !row.equals(editingRow)) {
                class_2561 value = valueOf(row);
                // Set rows use a different colour from unset ones, and hovering overrides both.
                int colour = set ? -8394560 : -7107457;
                graphics.method_51439(field_22793, value, clearX() - field_22793.method_27525(value) - LABEL_INSET, y + TEXT_INSET,
                        isHovered ? -7359527 : colour, false);
            }
            if (set) {
                boolean overClear = ScreenDraw.isWithin(mouseX, mouseY, clearX(), y, CLEAR_WIDTH, ROW_HEIGHT);
                graphics.method_51439(field_22793, class_2561.method_43471(KEY_CLEAR),
                        clearX() + 3, y + TEXT_INSET, overClear ? -2520438 : -7107457, false);
            }
            if (isHovered) {
                // Only the hovered row builds its tooltip lines, which are drawn after all rows.
                List<class_2561> lines = tooltipFor(row);
                if (!lines.isEmpty()) tooltip = lines;
            }
        }
        // Sized to the visible rows and fed the total row count and scroll offset.
        ScreenDraw.scrollbar(graphics, left + PANEL_WIDTH - 10 - 2, listTop(),
                visibleRows() * ROW_HEIGHT, visibleRows(), ROWS.length, scroll);
        // Widgets are drawn after the rows so the name box, number box and buttons appear over
        // them.
        drawWidgets(graphics, mouseX, mouseY, partialTick);
        if (tooltip != null && !tooltip.isEmpty()) {
            ScreenDraw.tooltip(graphics, field_22793, tooltip, mouseX, mouseY);
        }
    }

    /** The editor does not pause the game. */
    @Override public boolean method_25421() { return false; }
}
