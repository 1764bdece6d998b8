/*
 * Lets a player compose a custom affix from text boxes, cycling buttons and sub-editors, and shows
 * a live preview of the result. The constructor seeds rarity, effects, behaviour, damage bonuses
 * and filters from an affix being edited. layout() then builds the widgets, reusing any text
 * already typed so a re-layout keeps it. Sub-screens (filter pickers, effect trees, slash list)
 * open with this screen as parent and write their results back through callbacks into the fields
 * here. Every frame rebuilds a StyleAffix from that state to draw the preview. save() validates
 * and sends it, registers it locally, notifies the caller and returns to the parent.
 */
package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_7919;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.affix.AffixEffects;
import net.jalvoto.combat_styles.affix.AffixRegistry;
import net.jalvoto.combat_styles.affix.AffixText;
import net.jalvoto.combat_styles.affix.CustomAffixConfig;
import net.jalvoto.combat_styles.affix.StyleAffix;
import net.jalvoto.combat_styles.damage.DamageBonus;
import net.jalvoto.combat_styles.damage.DamageBonusList;
import net.jalvoto.combat_styles.item.TooltipGem;
import net.jalvoto.combat_styles.network.EditConfigPayload;
import net.jalvoto.combat_styles.style.AttackBehaviour;
import net.jalvoto.combat_styles.style.SlashPlacement;
import net.jalvoto.combat_styles.style.StyleRarity;
import net.jalvoto.combat_styles.style.StyleText;
import net.jalvoto.combat_styles.style.WeaponCategories;

/** In-game editor for creating or editing a custom affix, with a live preview of the result. */
public class AffixBuilderScreen extends PanelScreen {

    /**
     * Panel size in pixels; the footer button row, the footer text and the bottom of the preview
     * pane are all derived from PANEL_HEIGHT.
     */
    private static final int PANEL_WIDTH = 380;
    private static final int PANEL_HEIGHT = 336;
    /**
     * Vertical step between form rows. The render method steps its row labels by the same amount
     * from FORM_TOP, so labels and fields stay aligned only while both use this value.
     */
    private static final int ROW_HEIGHT = 20;
    private static final int BUTTON_WIDTH = 84;
    /**
     * The form column gives labels the first LABEL_WIDTH pixels and fields the rest of FORM_WIDTH
     * (214 - 78 = 136 wide); the preview pane starts to the right of FORM_WIDTH.
     */
    private static final int LABEL_WIDTH = 78;
    private static final int FORM_WIDTH = 214;
    private static final int FIELD_HEIGHT = 14;
    private static final int SWATCH_SIZE = 14;
    private static final int SWATCH_GAP = 4;
    private static final int HEX_LENGTH = 6;
    private static final int HEX_RADIX = 16;
    private static final int GAP = 6;
    private static final int FOOTER_GAP = 6;
    private static final int TITLE_Y = 10;
    private static final int FORM_TOP = 30;
    private static final int PREVIEW_LINE_HEIGHT = 10;
    /**
     * Used as the character limit for every text box, not only the id box.
     */
    private static final int MAX_ID_LENGTH = 64;
    /**
     * Fallback weight when the weight box does not parse as an integer; also the weight of
     * throwaway preview affixes.
     */
    private static final int DEFAULT_WEIGHT = 10;
    private static final double DEFAULT_MULTIPLIER = 1.0;
    /**
     * Options offered by the hitbox filter picker; categories and animations take their options
     * from other sources.
     */
    private static final List<String> HITBOX_CHOICES =
            List.of("HORIZONTAL_PLANE", "VERTICAL_PLANE", "FORWARD_BOX");
    private static final String KEY_TITLE = "screen.combat_styles.affix_builder";
    private static final String KEY_EDIT_TITLE = "screen.combat_styles.affix_builder_edit";
    private static final String KEY_ID = "screen.combat_styles.affix_id";
    private static final String KEY_WEIGHT = "screen.combat_styles.affix_weight";
    private static final String KEY_COST = "screen.combat_styles.affix_cost_label";
    private static final String KEY_DAMAGE = "screen.combat_styles.affix_damage_label";
    private static final String KEY_RARITY = "screen.combat_styles.affix_rarity";
    private static final String KEY_CATEGORIES = "screen.combat_styles.affix_categories";
    private static final String KEY_HITBOXES = "screen.combat_styles.affix_hitboxes";
    private static final String KEY_ANIMATIONS = "screen.combat_styles.affix_animations";
    private static final String KEY_SHAPE = "screen.combat_styles.affix_shape";
    private static final String KEY_TRAIL = "screen.combat_styles.affix_trail";
    private static final String KEY_ON_HIT = "screen.combat_styles.affix_on_hit";
    private static final String KEY_ON_SWING = "screen.combat_styles.affix_on_swing";
    private static final String KEY_SLASHES = "screen.combat_styles.affix_slashes";
    private static final String KEY_DAMAGE_BONUS = "screen.combat_styles.affix_damage_bonus";
    private static final String KEY_PREVIEW = "screen.combat_styles.affix_preview";
    private static final String KEY_PREVIEW_EMPTY = "screen.combat_styles.affix_preview_empty";
    private static final String KEY_SAVE = "screen.combat_styles.save";
    private static final String KEY_CLOSE = "gui.back";
    private static final String KEY_NEEDS_ID = "screen.combat_styles.affix_needs_id";
    private static final String KEY_BAD_ID = "screen.combat_styles.affix_bad_id";
    private static final String KEY_EXISTS = "screen.combat_styles.affix_exists";
    private static final String KEY_SAVE_FAILED = "screen.combat_styles.affix_save_failed";
    private static final String KEY_ANY = "screen.combat_styles.affix_any";
    /**
     * Appended to a label key to form its hint and tooltip keys, e.g. KEY_ID becomes
     * "screen.combat_styles.affix_id.hint".
     */
    private static final String HINT_SUFFIX = ".hint";
    private static final String TIP_SUFFIX = ".tip";

    /**
     * Appended to a button label to show a count; with 3 it appends " 3".
     */
    private static final String COUNT_SUFFIX = " %s";

    /**
     * Path used when the id box is blank or unparsable, and for the affixes built only to count
     * effect lines.
     */
    private static final String PREVIEW_ID = "preview";
    /**
     * May be null; save() checks before calling it.
     */
    private final Consumer<StyleAffix> onSaved;
    /**
     * Null when creating a new affix; also decides the title and whether saving over an existing
     * id is allowed.
     */
    private final StyleAffix existing;

    /**
     * Recreated on every layout() call; a non-null box means an earlier layout ran, and its text
     * is carried into the new box.
     */
    private class_342 idBox;
    private class_342 weightBox;
    private class_342 costBox;
    private class_342 damageBox;
    private class_4185 categoryButton;
    private class_4185 hitboxButton;
    private class_4185 animationButton;
    /**
     * Empty lists mean "no filter". A picker callback replaces each list whole rather than
     * mutating it.
     */
    private List<String> categories = List.of();
    private List<String> hitboxes = List.of();
    private List<String> animations = List.of();
    private class_342 trailBox;

    private class_4185 rarityButton;
    private class_4185 onHitButton;
    private class_4185 onSwingButton;
    private class_4185 slashButton;
    private class_4185 shapeButton;
    private class_4185 damageBonusButton;

    /**
     * Values edited through buttons and sub-screens rather than text boxes; widgets only read
     * them, so they survive a re-layout.
     */
    private StyleRarity rarity = StyleRarity.UNCOMMON;
    private AffixEffects.OnHit onHit = AffixEffects.OnHit.EMPTY;
    private AffixEffects.OnHit onSwing = AffixEffects.OnHit.EMPTY;
    /**
     * Kept empty rather than holding AttackBehaviour.NONE; applyBehaviour() turns an empty
     * behaviour back into Optional.empty().
     */
    private Optional<AttackBehaviour> behaviour = Optional.empty();
    private List<DamageBonus> damageBonus = List.of();
    /**
     * Footer message; null shows the id hint instead. Any text change in any box clears it.
     */
    private String error;

    public AffixBuilderScreen(class_437 parent, Consumer<StyleAffix> onSaved) {
        // Create mode: no existing affix.
        this(parent, null, onSaved);
    }

    /** @param existing the affix being edited, or {@code null} to create a new one */
    public AffixBuilderScreen(class_437 parent, StyleAffix existing, Consumer<StyleAffix> onSaved) {
        // The title key depends on whether an affix is being edited.
        super(class_2561.method_43471(existing == null ? KEY_TITLE : KEY_EDIT_TITLE), parent);
        this.onSaved = onSaved;
        this.existing = existing;
        // Only the non-text state is copied here; the text boxes read weight, cost, damage, id and
        // trail from existing when layout() first creates them.
        if (existing != null) {
            rarity = existing.rarity();
            onHit = existing.onHit();
            onSwing = existing.onSwing();
            behaviour = existing.behaviour();
            damageBonus = existing.damageBonus();
            categories = existing.appliesTo().categories();
            hitboxes = existing.appliesTo().hitboxes();
            animations = existing.appliesTo().animations();
        }
    }

    @Override protected int panelWidth() { return PANEL_WIDTH; }
    @Override protected int panelHeight() { return PANEL_HEIGHT; }

    @Override
    protected void layout() {
        // Fields start after a 10-pixel margin plus the label column, and rows step down from
        // FORM_TOP.
        int fieldX = left + 10 + LABEL_WIDTH;
        int fieldWidth = FORM_WIDTH - LABEL_WIDTH;
        int y = top + FORM_TOP;

        // On the first layout the box is null and takes the initial id; later layouts keep
        // whatever was typed.
        idBox = field(fieldX, y, fieldWidth,
                idBox == null ? initialId() : idBox.method_1882(), MAX_ID_LENGTH, KEY_ID);
        y += ROW_HEIGHT;
        // Weight starts at the edited affix's weight or DEFAULT_WEIGHT.
        weightBox = field(fieldX, y, fieldWidth,
                weightBox == null ? String.valueOf(existing == null ? DEFAULT_WEIGHT : existing.weight())
                        : weightBox.method_1882(), MAX_ID_LENGTH, KEY_WEIGHT);
        y += ROW_HEIGHT;
        costBox = field(fieldX, y, fieldWidth,
                costBox == null ? format(existing == null ? DEFAULT_MULTIPLIER : existing.costModifier())
                        : costBox.method_1882(), MAX_ID_LENGTH, KEY_COST);
        y += ROW_HEIGHT;
        damageBox = field(fieldX, y, fieldWidth,
                damageBox == null ? format(existing == null ? DEFAULT_MULTIPLIER : existing.damageMultiplier())
                        : damageBox.method_1882(), MAX_ID_LENGTH, KEY_DAMAGE);
        y += ROW_HEIGHT;

        // Each click advances rarity to the next enum value and relabels the button straight away.
        rarityButton = method_37063(tipped(PanelButton.of(rarityLabel(), button -> {
            rarity = next(rarity);
            button.method_25355(rarityLabel());
        }), KEY_RARITY).bounds(fieldX, y, fieldWidth, 18).build());
        y += ROW_HEIGHT;

        // Filters open a multi-choice list; leaving all of them empty applies to any weapon.
        categoryButton = method_37063(tipped(PanelButton.of(listLabel(categories),
                button -> openFilter(KEY_CATEGORIES, WeaponCategories.allNames(), categories,
                        picked -> categories = picked)), KEY_CATEGORIES)
                .bounds(fieldX, y, fieldWidth, 18).build());
        y += ROW_HEIGHT;
        hitboxButton = method_37063(tipped(PanelButton.of(listLabel(hitboxes),
                button -> openFilter(KEY_HITBOXES, HITBOX_CHOICES, hitboxes, picked -> hitboxes = picked)),
                KEY_HITBOXES).bounds(fieldX, y, fieldWidth, 18).build());
        y += ROW_HEIGHT;
        animationButton = method_37063(tipped(PanelButton.of(listLabel(animations),
                button -> openFilter(KEY_ANIMATIONS, AnimationCatalogue.all(), animations,
                        picked -> animations = picked)), KEY_ANIMATIONS)
                .bounds(fieldX, y, fieldWidth, 18).build());
        y += ROW_HEIGHT;

        // "#RRGGBB", or blank for no trail. A swatch drawn beside the box shows the colour.
        trailBox = field(fieldX, y, fieldWidth - SWATCH_SIZE - SWATCH_GAP,
                trailBox == null ? initialTrail() : trailBox.method_1882(), MAX_ID_LENGTH, KEY_TRAIL);
        // An extra GAP separates the text rows from the effect buttons below.
        y += ROW_HEIGHT + GAP;

        // Two equal columns across the form: (214 - 6) / 2 = 104 wide, the right one starting at
        // left + 120 and ending at left + 224, the form's right edge.
        int effectWidth = (FORM_WIDTH - GAP) / 2;
        int effectRight = left + 10 + effectWidth + GAP;
        // The effect tree hands back an Optional; an empty result becomes OnHit.EMPTY, so onHit is
        // never null afterwards. The button label is refreshed each frame in render, not in this
        // callback.
        onHitButton = method_37063(tipped(PanelButton.of(effectLabel(KEY_ON_HIT, onHit), button ->
                field_22787.method_1507(new EffectTreeScreen(this,
                        class_2561.method_43471(KEY_ON_HIT), onHit,
                        applied -> onHit = applied.orElse(AffixEffects.OnHit.EMPTY))
                .withTrigger(EffectSchema.Trigger.ON_HIT))), KEY_ON_HIT)
                .bounds(left + 10, y, effectWidth, 18).build());
        // Same editor as on-hit, but with the ON_SWING trigger, writing into onSwing.
        onSwingButton = method_37063(tipped(PanelButton.of(effectLabel(KEY_ON_SWING, onSwing), button ->
                field_22787.method_1507(new EffectTreeScreen(this,
                        class_2561.method_43471(KEY_ON_SWING), onSwing,
                        applied -> onSwing = applied.orElse(AffixEffects.OnHit.EMPTY))
                .withTrigger(EffectSchema.Trigger.ON_SWING))), KEY_ON_SWING)
                .bounds(effectRight, y, effectWidth, 18).build());
        y += 24;
        // The slash list edits only the current behaviour's slashes; applySlashes() folds them
        // back in and keeps the rest of the behaviour.
        slashButton = method_37063(tipped(PanelButton.of(slashLabel(), button ->
                field_22787.method_1507(new SlashListScreen(this, behaviourOrNone().slashes(), this::applySlashes))),
                KEY_SLASHES).bounds(left + 10, y, effectWidth, 18).build());
        // The shape button edits the whole AttackBehaviour through its codec under the
        // "@behaviour" schema.
        shapeButton = method_37063(tipped(PanelButton.of(shapeLabel(), button ->
                field_22787.method_1507(new EffectTreeScreen(this,
                        class_2561.method_43471(KEY_SHAPE), AttackBehaviour.CODEC,
                        behaviourOrNone(), this::applyBehaviour).withSchema("@behaviour"))), KEY_SHAPE)
                .bounds(effectRight, y, effectWidth, 18).build());
        y += 24;
        // Damage bonuses are wrapped in a DamageBonusList so the generic codec editor can edit
        // them as one value.
        damageBonusButton = method_37063(tipped(PanelButton.of(damageBonusLabel(), button ->
                field_22787.method_1507(new EffectTreeScreen(this,
                        class_2561.method_43471(KEY_DAMAGE_BONUS), DamageBonusList.CODEC,
                        new DamageBonusList(damageBonus), this::applyDamageBonus)
                .withSchema("@damage_bonus"))), KEY_DAMAGE_BONUS)
                .bounds(left + 10, y, FORM_WIDTH, 18).build());

        // The bottom button row sits 10 pixels above the panel's bottom edge; footerTextY()
        // repeats this formula and must stay in step with it.
        int buttonY = top + PANEL_HEIGHT - 18 - 10;
        // Back returns to the parent without saving; unsaved edits are dropped.
        method_37063(PanelButton.of(class_2561.method_43471(KEY_CLOSE), button -> field_22787.method_1507(parent))
                .bounds(left + PANEL_WIDTH - 10 - BUTTON_WIDTH * 2 - 6, buttonY, BUTTON_WIDTH, 18).build());
        method_37063(PanelButton.of(class_2561.method_43471(KEY_SAVE), button -> save())
                .bounds(left + PANEL_WIDTH - 10 - BUTTON_WIDTH, buttonY, BUTTON_WIDTH, 18).build());
    }

    /**
     * Creates a box at the given place, applies the length limit and starting text, adds it to the
     * screen and returns it so layout() can keep a reference.
     */
    private class_342 field(int x, int y, int width, String value, int limit, String labelKey) {
        class_342 box = new FieldBox(field_22793, x, y, width, FIELD_HEIGHT, class_2561.method_43473());
        box.method_1880(limit);
        box.method_1852(value);
        // Any edit clears the footer error, so a stale message never sits beside corrected input.
        box.method_1863(text -> error = null);
        // A null key would skip the hint and tooltip; every call here passes a key.
        if (labelKey != null) {
            box.method_47404(class_2561.method_43471(labelKey + HINT_SUFFIX)
                    .method_27692(class_124.field_1063));
            box.method_47400(class_7919.method_47407(class_2561.method_43471(labelKey + TIP_SUFFIX)));
        }
        method_37063(box);
        return box;
    }

    /** The id to start with: the edited affix's, or blank for a new one. */
    private String initialId() {
        return existing == null ? "" : existing.serializedId();
    }

    private String initialTrail() {
        // Starts from the edited affix's trail colour string, or blank (no trail) when creating or
        // when it has none.
        return existing == null ? "" :
                existing.trail().map(StyleAffix.TrailColor::color).orElse("");
    }

    private static PanelButton.Builder tipped(PanelButton.Builder builder, String labelKey) {
        // Every tipped widget uses its label key plus TIP_SUFFIX as tooltip key.
        return builder.tooltip(class_2561.method_43471(labelKey + TIP_SUFFIX));
    }

    private class_2561 rarityLabel() {
        return StyleText.rarityName(rarity);
    }

    private AttackBehaviour behaviourOrNone() {
        // Lets callers treat "no behaviour" as an AttackBehaviour value.
        return behaviour.orElse(AttackBehaviour.NONE);
    }

    private void applySlashes(List<SlashPlacement> slashes) {
        // Replaces only the slashes, keeping motion, offset and the rest of the current behaviour.
        applyBehaviour(Optional.of(behaviourOrNone().withSlashes(slashes)));
    }

    private void applyBehaviour(Optional<AttackBehaviour> applied) {
        // A cancelled or emptied editor gives NONE; an empty behaviour is stored as
        // Optional.empty() so the built affix carries none. The null checks let this run before
        // layout() has created the buttons.
        AttackBehaviour updated = applied.orElse(AttackBehaviour.NONE);
        behaviour = updated.isEmpty() ? Optional.empty() : Optional.of(updated);
        if (slashButton != null) {
            slashButton.method_25355(slashLabel());
        }
        if (shapeButton != null) {
            shapeButton.method_25355(shapeLabel());
        }
    }

    private class_2561 shapeLabel() {
        AttackBehaviour current = behaviourOrNone();
        // The shape counts as set only when motion or offset is non-empty; slashes alone leave
        // this label grey and show on the slash button instead.
        boolean set = !current.motionOrNone().isEmpty() || !current.offsetOrNone().isEmpty();
        class_2561 label = class_2561.method_43471(KEY_SHAPE);
        return set ? label.method_27661().method_27692(class_124.field_1068)
                : label.method_27661().method_27692(class_124.field_1080);
    }

    private void applyDamageBonus(Optional<DamageBonusList> applied) {
        // An empty result clears all bonuses and relabels the button.
        damageBonus = applied.orElse(DamageBonusList.EMPTY).damageBonus();
        if (damageBonusButton != null) {
            damageBonusButton.method_25355(damageBonusLabel());
        }
    }

    private class_2561 damageBonusLabel() {
        class_2561 label = class_2561.method_43471(KEY_DAMAGE_BONUS);
        // Grey base text when there are no bonuses; otherwise the count is appended, e.g. two
        // bonuses give the label plus " 2".
        return damageBonus.isEmpty()
                ? label.method_27661().method_27692(class_124.field_1080)
                : label.method_27661().method_27693(COUNT_SUFFIX.formatted(damageBonus.size()))
                        .method_27692(class_124.field_1068);
    }

    private class_2561 slashLabel() {
        // Counts slashes in the current behaviour; NONE is used when none is set.
        int count = behaviourOrNone().slashes().size();
        class_2561 label = class_2561.method_43471(KEY_SLASHES);
        return count == 0
                ? label.method_27661().method_27692(class_124.field_1080)
                : label.method_27661().method_27693(COUNT_SUFFIX.formatted(count))
                        .method_27692(class_124.field_1068);
    }

    /** Greyed base text when empty, the same text plus a count when set. */
    private class_2561 effectLabel(String key, AffixEffects.OnHit effects) {
        int count = countOf(effects);
        class_2561 label = class_2561.method_43471(key);
        return count == 0
                ? label.method_27661().method_27692(class_124.field_1080)
                : label.method_27661().method_27693(COUNT_SUFFIX.formatted(count))
                        .method_27692(class_124.field_1068);
    }

    /** Counts the effect lines a preview of these effects would list. */
    private static int countOf(AffixEffects.OnHit effects) {
        // Null or empty effects count as 0 without building a preview.
        if (effects == null || effects.isEmpty()) return 0;
        List<class_2561> lines = new ArrayList<>();
        // The count is the number of lines appendEffects adds for a throwaway affix, so it matches
        // what the preview would list rather than the raw effect count.
        AffixText.appendEffects(previewOf(effects), lines, false);
        return lines.size();
    }

    /**
     * Puts the effects in the on-hit slot and fills every other part with defaults; countOf uses
     * it for on-swing effects too, so both are counted the same way.
     */
    private static StyleAffix previewOf(AffixEffects.OnHit effects) {
        return new StyleAffix(CombatStyles.id(PREVIEW_ID), DEFAULT_WEIGHT, StyleRarity.COMMON,
                Optional.empty(), effects, AffixEffects.OnHit.EMPTY, StyleAffix.AppliesTo.ANY,
                DEFAULT_MULTIPLIER, DEFAULT_MULTIPLIER, Optional.empty(), List.of());
    }

    private static StyleRarity next(StyleRarity current) {
        StyleRarity[] all = StyleRarity.values();
        // Wraps around: after the last rarity the ordinal modulo length goes back to the first.
        return all[(current.ordinal() + 1) % all.length];
    }

    /** Assembles the affix from the current values; behaviour was already picked via {@link #applyBehaviour}. */
    private StyleAffix build(class_2960 id) {
        // Unparsable numbers fall back silently, e.g. weight "abc" becomes 10 and cost "x" becomes
        // 1.0. The preview and the saved affix both come from this same call.
        return new StyleAffix(id,
                parseInt(weightBox.method_1882(), DEFAULT_WEIGHT), rarity,
                trailOf(trailBox.method_1882()), onHit, onSwing, appliesTo(),
                parseDouble(costBox.method_1882(), DEFAULT_MULTIPLIER),
                parseDouble(damageBox.method_1882(), DEFAULT_MULTIPLIER),
                behaviour, damageBonus);
    }

    /** No filters at all means any weapon, not one no weapon can satisfy. */
    private StyleAffix.AppliesTo appliesTo() {
        // The constructor takes hitboxes first, then categories, then animations, unlike the order
        // of the buttons.
        return categories.isEmpty() && hitboxes.isEmpty() && animations.isEmpty()
                ? StyleAffix.AppliesTo.ANY
                : new StyleAffix.AppliesTo(hitboxes, categories, animations);
    }

    private class_2561 listLabel(List<String> values) {
        // Empty shows the grey "any" text; one entry shows its prettified name; more show a count
        // such as "3 selected".
        if (values.isEmpty()) {
            return class_2561.method_43471(KEY_ANY).method_27661().method_27692(class_124.field_1063);
        }
        return values.size() == 1
                ? class_2561.method_43470(StyleText.prettify(values.getFirst()))
                : class_2561.method_43470(values.size() + " selected");
    }

    private void openFilter(String labelKey, List<String> choices, List<String> current,
                            Consumer<List<String>> onPicked) {
        // The picker starts from the current selection. On confirm it stores the new list and then
        // refreshes all three filter labels.
        field_22787.method_1507(new MultiChoiceScreen(this, class_2561.method_43471(labelKey),
                choices, current, picked -> {
                    onPicked.accept(picked);
                    refreshLabels();
                }));
    }

    private void refreshLabels() {
        // Null checks cover a callback arriving before layout() has created the buttons.
        if (categoryButton != null) categoryButton.method_25355(listLabel(categories));
        if (hitboxButton != null) hitboxButton.method_25355(listLabel(hitboxes));
        if (animationButton != null) animationButton.method_25355(listLabel(animations));
    }

    private static Optional<StyleAffix.TrailColor> trailOf(String raw) {
        String trimmed = raw == null ? "" : raw.trim();
        // Any non-blank text becomes a TrailColor with no format check here; only the swatch
        // checks the hex.
        return trimmed.isEmpty() ? Optional.empty() : Optional.of(new StyleAffix.TrailColor(trimmed, true));
    }

    /** Tolerant of a half-typed id - the preview must render even when the real id is not valid yet. */
    private class_2960 previewId() {
        // Lower-cased and trimmed as in parseId(), so the preview shows the id save() would use.
        String rawId = idBox.method_1882().trim().toLowerCase(Locale.ROOT);
        if (rawId.isEmpty()) return CombatStyles.id(PREVIEW_ID);
        // Text with a colon is parsed as a full id. A null result from method_12829 falls back to
        // the preview id instead of failing.
        class_2960 id = rawId.contains(":") ? class_2960.method_12829(rawId) : CombatStyles.id(rawId);
        return id == null ? CombatStyles.id(PREVIEW_ID) : id;
    }

    /** Parses the id box, bare names filed under this mod's namespace; sets the error and returns null if invalid. */
    private class_2960 parseId() {
        String rawId = idBox.method_1882().trim().toLowerCase(Locale.ROOT);
        if (rawId.isEmpty()) {
            // The message is resolved to a string now, because the footer draws error as literal
            // text.
            error = class_2561.method_43471(KEY_NEEDS_ID).getString();
            return null;
        }
        class_2960 id = rawId.contains(":") ? class_2960.method_12829(rawId) : CombatStyles.id(rawId);
        if (id == null) {
            error = class_2561.method_43471(KEY_BAD_ID).getString();
            return null;
        }
        return id;
    }

    private void save() {
        // Steps run in order: parse id, build, duplicate check, permission, send, local register,
        // callback, return. Any failure sets error and leaves the screen open with the input
        // intact.
        class_2960 id = parseId();
        if (id == null) return;
        StyleAffix affix = build(id);
        // Editing keeps its id; creating over an affix that exists is stopped before it is overwritten.
        boolean editingSame = existing != null
                && existing.serializedId().equals(affix.serializedId());
        // Saving under the edited affix's own id is allowed. Creating, or renaming during an edit
        // to an id already in the loaded config, is refused.
        if (!editingSame && CustomAffixConfig.loaded().containsKey(affix.serializedId())) {
            error = class_2561.method_43471(KEY_EXISTS).getString();
            return;
        }
        // Only players allowed to edit the config may save.
        if (!ConfigEdits.permitted()) {
            error = ConfigEdits.operatorOnly().getString();
            return;
        }
        // A false return from ConfigEdits.save keeps the screen open with the save-failed message,
        // and nothing is registered locally.
        if (!ConfigEdits.save(EditConfigPayload.Kind.AFFIX, affix.serializedId(), StyleAffix.CODEC, affix)) {
            error = class_2561.method_43471(KEY_SAVE_FAILED).getString();
            return;
        }
        // Register the saved affix locally so it shows immediately.
        AffixRegistry.acceptLocal(affix);
        if (onSaved != null) {
            onSaved.accept(affix);
        }
        // Leaves only after a successful save; the parent is the screen given to the constructor.
        field_22787.method_1507(parent);
    }

    private static String format(double value) {
        // Decimal text shown in the cost and damage boxes; parseDouble reads it back.
        return StyleText.formatDecimal(value);
    }

    private static int parseInt(String raw, int fallback) {
        try {
            // Whitespace is trimmed first: " 25 " gives 25, while "2.5" or blank gives the
            // fallback.
            return Integer.parseInt(raw.trim());
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private static double parseDouble(String raw, double fallback) {
        try {
            // "1.5" gives 1.5; text that is not a number gives the fallback, usually 1.0.
            return Double.parseDouble(raw.trim());
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Drawing order matters: dim and panel first, then labels, swatch, preview and footer, and
        // the widgets last so they sit on top.
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        // Dim the world behind the panel.
        graphics.method_25294(0, 0, field_22789, field_22790, 0xC4070606);
        ScreenDraw.panel(graphics, left, top, PANEL_WIDTH, PANEL_HEIGHT);

        // Effect and rarity labels are recomputed every frame because the effect-tree callbacks
        // only set onHit and onSwing.
        onHitButton.method_25355(effectLabel(KEY_ON_HIT, onHit));
        onSwingButton.method_25355(effectLabel(KEY_ON_SWING, onSwing));
        rarityButton.method_25355(rarityLabel());

        graphics.method_51439(field_22793, method_25440(), left + 10, top + TITLE_Y, 0xFFD9A959, false);
        // Centres the label text on the 14-pixel field height; if field_2000 is 9, the offset is
        // (14 - 9) / 2 + 1 = 3.
        int y = top + FORM_TOP + (FIELD_HEIGHT - field_22793.field_2000) / 2 + 1;
        // These nine keys must match the row order in layout(): id, weight, cost, damage, rarity,
        // then the three filters, then trail.
        for (String key : List.of(KEY_ID, KEY_WEIGHT, KEY_COST, KEY_DAMAGE, KEY_RARITY,
                KEY_CATEGORIES, KEY_HITBOXES, KEY_ANIMATIONS, KEY_TRAIL)) {
            graphics.method_51439(field_22793, class_2561.method_43471(key), left + 10, y,
                    0xFFECE8E1, false);
            y += ROW_HEIGHT;
        }
        renderTrailSwatch(graphics);

        renderPreview(graphics);
        renderFooter(graphics);
        drawWidgets(graphics, mouseX, mouseY, partialTick);
    }

    /** A filled preview of the typed colour, an empty outline when the hex is illegible. */
    private void renderTrailSwatch(class_332 graphics) {
        Integer colour = parseColour(trailBox.method_1882());
        // The swatch sits SWATCH_GAP to the right of the trail box, which layout() narrowed by
        // exactly that room.
        int swatchX = trailBox.method_46426() + trailBox.method_25368() + SWATCH_GAP;
        int swatchY = trailBox.method_46427();
        if (colour == null) {
            ScreenDraw.fieldOutline(graphics, swatchX, swatchY, SWATCH_SIZE, SWATCH_SIZE, false);
            return;
        }
        // The parsed value holds only RGB; OR-ing in 0xFF000000 makes it opaque, e.g. 0x3366CC
        // becomes 0xFF3366CC.
        graphics.method_25294(swatchX, swatchY, swatchX + SWATCH_SIZE, swatchY + SWATCH_SIZE, 0xFF000000 | colour);
        ScreenDraw.fieldOutline(graphics, swatchX, swatchY, SWATCH_SIZE, SWATCH_SIZE, false);
    }

    /** Parses {@code #RRGGBB} or {@code RRGGBB}; null when it is not a six-digit hex colour. */
    private static Integer parseColour(String raw) {
        String trimmed = raw == null ? "" : raw.trim();
        // One leading # is dropped, so "#3366CC" and "3366CC" parse the same.
        if (trimmed.startsWith("#")) {
            trimmed = trimmed.substring(1);
        }
        // The length is checked first, so a short code such as "FFF" is rejected rather than read
        // as 0xFFF.
        if (trimmed.length() != HEX_LENGTH) {
            return null;
        }
        try {
            return Integer.parseInt(trimmed, HEX_RADIX);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /** The headline reassembled from the affix as it stands, so fields update it live. */
    private void renderPreview(class_332 graphics) {
        // The pane runs from 10 pixels past the form to 10 pixels before the panel edge: 380 - 10
        // - 214 - 10 - 10 = 136 wide.
        int paneX = left + 10 + FORM_WIDTH + 10;
        int paneWidth = left + PANEL_WIDTH - 10 - paneX;
        int paneY = top + FORM_TOP - 13;
        // The pane stops FOOTER_GAP above the footer text, so the error line is never covered.
        int paneBottom = footerTextY() - FOOTER_GAP;

        ScreenDraw.sectionHeader(graphics, field_22793, class_2561.method_43471(KEY_PREVIEW),
                paneX, paneY, paneWidth);
        int bodyY = paneY + 13;
        ScreenDraw.sunken(graphics, paneX, bodyY, paneWidth, paneBottom - bodyY);

        int textX = paneX + 6;
        int textWidth = paneWidth - 12;
        int lineY = bodyY + 6;

        class_2960 id = previewId();
        // The whole affix is rebuilt from the current text and state on every frame, which is what
        // makes the preview live.
        StyleAffix affix = build(id);
        graphics.method_51439(field_22793,
                class_2561.method_43470(ScreenDraw.trim(field_22793, AffixText.name(affix).getString(), textWidth))
                        .method_27692(affix.rarity().color()),
                textX, lineY, 0xFFECE8E1, false);
        lineY += PREVIEW_LINE_HEIGHT + 2;

        List<class_2561> lines = new ArrayList<>();
        AffixText.appendEffects(affix, lines, true);
        // Effect lines pass through the same indenting as the gem tooltip, so the preview matches
        // it.
        lines = TooltipGem.indentDetails(lines);
        // With no effect lines, a placeholder message is drawn instead.
        if (lines.isEmpty()) {
            graphics.method_51439(field_22793, class_2561.method_43471(KEY_PREVIEW_EMPTY),
                    textX, lineY, 0xFF5C566E, false);
            return;
        }
        for (class_2561 line : lines) {
            if (lineY + PREVIEW_LINE_HEIGHT > paneBottom - 6) break; // never draw over the footer
            // Each line is wrapped to the pane width, and the inner check can stop partway through
            // a wrapped line.
            for (class_5481 wrapped : field_22793.method_1728(line, textWidth)) {
                if (lineY + PREVIEW_LINE_HEIGHT > paneBottom - 6) break;
                graphics.method_51430(field_22793, wrapped, textX, lineY, 0xFF938C7F, false);
                lineY += PREVIEW_LINE_HEIGHT;
            }
        }
    }

    private int footerTextY() {
        // Same button-row formula as layout(); the footer text sits one font height plus
        // FOOTER_GAP above it.
        int buttonY = top + PANEL_HEIGHT - 18 - 10;
        return buttonY - field_22793.field_2000 - FOOTER_GAP;
    }

    private void renderFooter(class_332 graphics) {
        int footerY = footerTextY();
        // A set error replaces the id hint and is drawn in red; otherwise the hint is drawn in
        // muted grey.
        class_2561 message = error != null
                ? class_2561.method_43470(error)
                : class_2561.method_43471(KEY_ID + HINT_SUFFIX);
        // The message is trimmed to 292 pixels so it ends before the footer buttons.
        ScreenDraw.drawTrimmed(graphics, field_22793, message.getString(), left + 10, footerY, 292,
                error != null ? 0xFFD98A8A : 0xFF938C7F);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
