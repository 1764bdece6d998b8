package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1322;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_5134;
import net.minecraft.class_7923;
import net.jalvoto.combat_styles.affix.AffixEffects;
import net.jalvoto.combat_styles.affix.AffixRegistry;
import net.jalvoto.combat_styles.affix.AffixTuning;
import net.jalvoto.combat_styles.affix.StyleAffix;
import net.jalvoto.combat_styles.equipment.AttackConditions;
import net.jalvoto.combat_styles.style.AttackAttribute;
import net.jalvoto.combat_styles.style.AttackBehaviour;
import net.jalvoto.combat_styles.style.AttackDrag;
import net.jalvoto.combat_styles.style.AttackOverride;
import net.jalvoto.combat_styles.style.AttackOverrides;
import net.jalvoto.combat_styles.style.AttackPlacement;
import net.jalvoto.combat_styles.style.AttackTrail;
import net.jalvoto.combat_styles.style.ExtraAttack;
import net.jalvoto.combat_styles.style.HitboxOffset;
import net.jalvoto.combat_styles.style.HitboxSet;
import net.jalvoto.combat_styles.style.InheritGroups;
import net.jalvoto.combat_styles.style.InheritMode;
import net.jalvoto.combat_styles.style.SlashPlacement;
import net.jalvoto.combat_styles.style.StyleCost;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StylePool;
import net.jalvoto.combat_styles.style.StyleRegistry;
import net.jalvoto.combat_styles.style.StyleText;

/**
 * Per-attack editor: the attack's numeric tuning, timing, drag, motion and hitbox fields, its
 * attribute modifiers, its identity picks and, when linked, its affixes, in one scrolling list.
 * Among the numeric fields are these:
 *
 * <ul>
 *   <li>{@code damage_multiplier} ({@link AttackOverride#damageMultiplier()});</li>
 *   <li>{@code angle} ({@link AttackOverride#angle()});</li>
 *   <li>{@code upswing} ({@link AttackOverride#upswing()});</li>
 *   <li>{@code movement_speed_multiplier} ({@link AttackOverride#movementSpeedMultiplier()});</li>
 *   <li>{@code cost} ({@link AttackOverride#costOverride()}).</li>
 * </ul>
 *
 * <p>Each row walks its field with -/+ buttons (shift walks coarse); shift plus the scroll wheel
 * steps the row under the cursor, the plain wheel scrolls the list. The affinity, drag, trail and
 * animation toggles sit in the footer.
 */
public class AttackEditorScreen extends PanelScreen {
	private static final int PANEL_WIDTH = 546;
	private static final int PANEL_HEIGHT = 246;
	private static final int PADDING = 10;
	private static final int HEADER = 62;
	private static final int NAME_BOX_Y = 38;
	private static final int NAME_BOX_HEIGHT = 16;
	/** Longest name the name box accepts. */
	private static final int NAME_MAX_LENGTH = 48;
	/** The footer band below the scrolling list. */
	private static final int FOOTER = 50;
	/** Breathing room between the scrolling attribute list and the footer. */
	private static final int LIST_BOTTOM_GAP = 14;
	private static final int ROW_HEIGHT = 20;
	private static final int BUTTON_WIDTH = 62;
	private static final int BUTTON_GAP = 4;
	private static final int BUTTON_HEIGHT = 18;
	private static final int STEP_WIDTH = 16;
	private static final int REMOVE_GAP = 6;
	private static final int OP_WIDTH = 30;
	private static final int SCROLLBAR_WIDTH = 4;
	private static final int SECTION_HEIGHT = 13;
	// Palette: dark surface levels, a border, a heading colour, text shades and the state colours.
	private static final int COLOR_SHADE = 0xC4070606;
	private static final int COLOR_PANEL = 0xFF191713;
	/** The sunken backdrop behind the trail colour box. */
	private static final int COLOR_SUNK = 0xFF0F0E0C;
	private static final int COLOR_BORDER = 0xFF5E5749;
	private static final int COLOR_ROW_ALT = 0x12FFFFFF;
	private static final int COLOR_HEADING = 0xFFD9A959;
	private static final int COLOR_TEXT = 0xFFECE8E1;
	private static final int COLOR_MUTED = 0xFF938C7F;
	private static final int COLOR_GOOD = 0xFF7FE8C0;
	/** Accent for hover highlights. */
	private static final int COLOR_ACCENT = 0xFF8FB3D9;
	private static final int COLOR_BAD = 0xFFD98A8A;
	/** A field whose value moved off its base. */
	private static final int COLOR_CHANGED = 0xFF7FE8C0;
	/** An inherited field: shown but not editable here. */
	private static final int COLOR_LOCKED = 0xFF57524A;
	private static final String KEY_TITLE = "screen.combat_styles.attack_editor";
	private static final String KEY_HINT = "screen.combat_styles.attack_editor_hint";
	private static final String KEY_AFFINITY_ON = "screen.combat_styles.affinity_on";
	private static final String KEY_AFFINITY_OFF = "screen.combat_styles.affinity_off";
	private static final String KEY_DRAG_ON = "screen.combat_styles.drag_on";
	private static final String KEY_DRAG_OFF = "screen.combat_styles.drag_off";
	private static final String KEY_SCALE_ANIMATION_ON = "screen.combat_styles.scale_animation_on";
	private static final String KEY_SCALE_ANIMATION_OFF = "screen.combat_styles.scale_animation_off";
	/** Extra width the {@code scale animation} toggle grants its footer slot, past the button row. */
	private static final int SCALE_ANIMATION_EXTRA_WIDTH = 50;
	/** The authored trail's swatch square beside the colour box. */
	private static final int TRAIL_SWATCH_SIZE = 12;
	private static final String KEY_RESET = "screen.combat_styles.reset";
	/** Copy another attack's whole tuning over this one. */
	private static final String KEY_BORROW = "screen.combat_styles.borrow_attack";
	/** The name field's caption and hint. */
	private static final String KEY_NAME = "screen.combat_styles.attack_name";
	/** Key codes for Enter (apply or commit) and R (reset with Ctrl). */
	private static final int KEY_ENTER = 257;
	private static final int KEY_R = 82;
	/** The translation key behind the back button. */
	private static final String KEY_CLOSE = "gui.back";
	private static final String KEY_APPLY = "screen.combat_styles.apply";
	private static final String SECTION_ATTACK = "screen.combat_styles.section_attack";
	private static final String SECTION_ATTRIBUTES = "screen.combat_styles.section_attributes";
	/** The timing, drag, motion and hitbox sections. */
	private static final String SECTION_TIMING = "screen.combat_styles.section_attack_timing";
	private static final String SECTION_DRAG = "screen.combat_styles.section_attack_drag";
	private static final String SECTION_MOTION = "screen.combat_styles.section_attack_motion";
	private static final String SECTION_HITBOX = "screen.combat_styles.section_attack_hitbox";
	/** The section above the attack's picks. */
	private static final String SECTION_IDENTITY = "screen.combat_styles.section_attack_identity";
	private static final String SECTION_AFFIXES = "screen.combat_styles.section_attack_affixes";

	/** One slider row: its override key (or {@code attribute:<id>}), its translation key, the {@code base}
	 * value it resets to, the {@code step} and {@code min}/{@code max} the value walks and clamps
	 * to, and the {@code sectionKey} heading it. The live value sits in {@link #values}, parallel to this list. */
	private record Field(String key, String labelKey, double base, double step, double min, double max, String sectionKey) {}

	/** The sections hidden when the editor works in box mode. */
	private static final Set<String> HIDDEN_FOR_BOXES = Set.of(SECTION_DRAG, SECTION_MOTION, SECTION_HITBOX);

	/** The hitbox shape row. */
	private static final String KEY_HITBOX_TYPE = "screen.combat_styles.field_hitbox_type";
	/** The swing sound row. */
	private static final String KEY_SWING_SOUND = "screen.combat_styles.field_swing_sound";
	/** The identity rows before the optional page toggle; the click handlers have to agree with the
	 *  count, or the clicks drift away from the paint. */
	private static final int IDENTITY_ROWS = 4;
	/** The page toggle, drawn after the other identity rows when enabled. */
	private static final String KEY_STYLE_PAGE = "screen.combat_styles.field_style_page";
	/** Its hover hint. */
	private static final String KEY_STYLE_PAGE_HINT = "hint.combat_styles.style_page";
	/** The readout when the page is shown. */
	private static final String KEY_NATURAL = "screen.combat_styles.style_page_natural";
	/** The readout when the page is hidden. */
	private static final String KEY_NOT_NATURAL = "screen.combat_styles.style_page_hidden";
	/** The identity section's availability row. */
	private static final String KEY_CONDITIONS = "screen.combat_styles.field_conditions";
	/** The readout for an empty condition list. */
	private static final String KEY_NO_CONDITIONS = "screen.combat_styles.conditions_none";
	/** The readout for an overridden condition list. */
	private static final String KEY_CONDITIONS_CHANGED = "screen.combat_styles.conditions_changed";
	/** Every condition's hover hint lives together under one prefix, one key per name. */
	private static final String CONDITION_HINT_PREFIX = "hint.combat_styles.attack_condition.";
	/** The chosen damage-type preset. */
	private static final String KEY_DAMAGE_TYPE = "screen.combat_styles.field_damage_type";
	/** The readout for an unset damage type. */
	private static final String KEY_PHYSICAL = "screen.combat_styles.damage_type_physical";
	/** A pick's readout for the untouched field: the style still decides. */
	private static final String KEY_INHERITED = "screen.combat_styles.value_inherited";
	private static final String KEY_NO_SOUND = "screen.combat_styles.sound_none";
	/** The shape picker's vocabulary, read left to right; the leading blank is "inherit". */
	private static final String[] HITBOX_TYPES = {
			"", "horizontal_plane", "vertical_plane", "forward_box"
	};

	/** The button that opens the attribute picker; appended as the last row of the attributes section. */
	private static final String KEY_ADD_ATTRIBUTE = "screen.combat_styles.add_attribute";
	/** The trailing add row of the affix list. */
	private static final String KEY_ADD_AFFIX_ROW = "screen.combat_styles.add_attack_affix";
	/** The button opening the slash placements. */
	private static final String KEY_SLASHES_BUTTON = "screen.combat_styles.slashes_button";
	/** The button opening the hitbox editor, labelled with the box count. */
	private static final String KEY_BOXES_BUTTON = "screen.combat_styles.boxes_button";
	/** The base reach the hitbox editor gets, scaled by the range multiplier. */
	private static final double DEFAULT_SWING_REACH = 3.0;

	/** The prefix marking a field as an attribute modifier, vs a built-in knob. */
	private static final String ATTRIBUTE_PREFIX = "attribute:";

	/** The attribute sliders' walk range in display units. */
	private static final double ATTRIBUTE_LIMIT = 1024.0;
	/** An {@code %}-operation readout's scale: a stored fraction reads as a whole percent. */
	private static final double PERCENT = 100.0;
	/** The remove button's width at a row's right edge. */
	private static final int REMOVE_WIDTH = 10;
	/** The remove button's glyph. */
	private static final String REMOVE_LABEL = "x";

	/** The attributes a fresh editor offers before any are picked. Anything an attack already carries
	 *  is added to this list alongside, so nothing hides. */
	private static final List<String> DEFAULT_ATTRIBUTES = List.of(
			class_5134.field_23721, class_5134.field_23723, class_5134.field_23719,
			class_5134.field_23724, class_5134.field_23718, class_5134.field_23722)
			.stream().map(holder -> class_7923.field_41190.method_10221(holder.comp_349()))
			.filter(Objects::nonNull).map(class_2960::toString).toList();

	private static final String FIELD_DAMAGE = "damage_multiplier";
	private static final String FIELD_ANGLE = "angle";
	private static final String FIELD_UPSWING = "upswing";
	private static final String FIELD_RANGE = "range_multiplier";
	private static final String FIELD_MOVEMENT = "movement_speed_multiplier";
	/** The timing sliders: authored on the attack's override like every other field. */
	private static final String FIELD_COOLDOWN_SCALE = "cooldown_scale";
	private static final String FIELD_HASTENS_NEXT = "hastens_next";
	private static final String FIELD_COST = "cost";
	/** The drag sliders. */
	private static final String FIELD_DRAG_TICKS = "drag_ticks";
	/** The authored trail ribbon's colour box; blank authors no trail. */
	private static final String KEY_TRAIL = "screen.combat_styles.trail_color";
	/** The trail box's hint. */
	private static final String KEY_TRAIL_HINT = "screen.combat_styles.trail_hint";
	/** The force toggle's two states: the authored colour overrides affix trails, or not. */
	private static final String KEY_TRAIL_FORCED_ON = "screen.combat_styles.trail_forced_on";
	private static final String KEY_TRAIL_FORCED_OFF = "screen.combat_styles.trail_forced_off";
	private static final String FIELD_DRAG_MAX_TARGETS = "drag_max_targets";
	// The motion sliders: the dash's push, the blink's distance, and the iframes they share.
	private static final String FIELD_DASH_FORWARD = "dash_forward";
	private static final String FIELD_DASH_UPWARD = "dash_upward";
	private static final String FIELD_BLINK_DISTANCE = "blink_distance";
	private static final String FIELD_MOTION_IFRAMES = "motion_iframes";
	// The hitbox sliders: the hitbox's relative frame.
	private static final String FIELD_HITBOX_FORWARD = "hitbox_forward";
	private static final String FIELD_HITBOX_UP = "hitbox_up";
	private static final String FIELD_HITBOX_RIGHT = "hitbox_right";
	private static final String FIELD_HITBOX_YAW = "hitbox_yaw";
	private static final String FIELD_HITBOX_PITCH = "hitbox_pitch";
	private static final String FIELD_HITBOX_ROLL = "hitbox_roll";
	/** The placement's cursor-follow range: zero means no cursor placement. */
	private static final String FIELD_CURSOR_RANGE = "cursor_range";

	/** The shortest upswing the field allows. */
	private static final double MIN_UPSWING = 0.05;

	/** The level a timing factor starts from: one is neutral. */
	private static final double NEUTRAL_SCALE = 1.0;

	private static final double MIN_TIMING_SCALE = 0.05;
	private static final double MAX_TIMING_SCALE = 4.0;

	/** The resource cost field's ceiling. */
	private static final double MAX_COST = 512.0;

	/** The ceiling of the motion iframes field. */
	private static final double MAX_IFRAMES = 100.0;

	private final StylePage page;
	private final Consumer<AttackOverride> onApply;
	private final Consumer<String> onRename;
	private final String currentName;
	private final List<Field> fields = new ArrayList<>();
	private final List<Double> values = new ArrayList<>();
	/** The free-text name field; its value is handed back via {@link #onRename} on apply. */
	private class_342 nameBox;
	/** Whether the attack ignores elemental affinity. */
	private boolean ignoreAffinity;
	/** Whether the attack's hit drag is enabled. */
	private boolean dragEnabled;
	/** Whether the swing animation is scaled to the swing. */
	private boolean scaleAnimation;

	/** Whether the scrollbar is held mid-drag. */
	private boolean combat_styles$draggingBar;
	/** The hitbox shape, swing sound and damage type picks; blank leaves the style's own. */
	private String hitboxChoice = "";
	private String soundChoice = "";
	private String damageTypeChoice = "";
	/** The condition names the style's own attack carries: the untouched starting point. */
	private final List<String> inheritedConditions;
	/** The availability pick: {@code null} until touched. A pick equal to the inherited list is
	 *  stored as {@code null}. */
	private List<String> conditionChoice;
	/** Whether the style page row is shown. */
	private boolean stylePageShown;
	/** The page pick: {@code null} until touched. A pick equal to the style's own default is
	 *  dropped on apply. */
	private Boolean stylePageChoice;
	/** Whether the page row holds the cursor this frame, which swaps the footer hint for its own. */
	private boolean stylePageHovered;
	/** The drag's trail flag, carried through from the existing drag. */
	private boolean dragTrail;
	/** The colour box: layout rebuilds build it fresh over the carried {@link #trailColor}. */
	private class_342 trailBox;
	/** The footer's widgets, cleared on each layout and drawn over the panel. */
	private final List<class_339> footerButtons = new ArrayList<>();
	/** The authored trail colour as text. */
	private String trailColor = "";
	/** Whether the authored trail colour overrides affix trails. */
	private boolean trailForced;
	/** The active operation per attribute id and per timing field key: held outside the Field record so
	 *  {@link Field} stays shared with the fixed-shape rows. */
	private final java.util.Map<String, class_1322.class_1323> operations = new java.util.LinkedHashMap<>();
	/** Whether each modifier stacks; defaults on. */
	private final java.util.Map<String, Boolean> stacking = new java.util.LinkedHashMap<>();
	/** The inline row editor, shown over the value of {@link #editingRow}. */
	private class_342 valueBox;
	/** The number row being typed, or {@code -1} for none. One row at a time keeps the box single. */
	private int editingRow = -1;
	/** The slash placements, authored boxes and placement this attack brings with it. */
	private final List<SlashPlacement> slashes = new ArrayList<>();
	private HitboxSet boxes = HitboxSet.NONE;
	private AttackPlacement placement = AttackPlacement.NONE;

	/** Whether this editor works over a box pick: the drag, motion and hitbox sections are hidden. */
	private final boolean boxMode;
	/** The inheritance mode per group, plus the callback to write it back; {@code null} for a
	 *  standalone editor. */
	private InheritGroups inherit;
	/** The attack's own affix list; {@code null} when the host does not link it. */
	private List<String> ownAffixes;
	private java.util.function.Consumer<List<String>> onAffixes;
	/** The authored per-affix tuning; {@code null} when the host links tuning out. */
	private Map<String, AffixTuning> ownTuning;
	private java.util.function.Consumer<Map<String, AffixTuning>> onTuning;
	private java.util.function.Consumer<InheritGroups> onInherit;
	/** The line under the title, defaulting to the style's name. */
	private class_2561 subtitle;
	/** The width of a section header's inherit toggle. */
	private static final int INHERIT_WIDTH = 40;

	/** Shows the style page row among the identity rows. */
	public AttackEditorScreen withStylePage() {
		stylePageShown = true;
		return this;
	}

	public AttackEditorScreen withSubtitle(class_2561 value) {
		subtitle = value;
		return this;
	}

	/** Arms the editor's inheritance toggles and their write-back. */
	public AttackEditorScreen withInherit(InheritGroups groups, Consumer<InheritGroups> callback) {
		inherit = groups;
		onInherit = callback;
		return this;
	}

	/** Links the attack's affix list for editing; every change is reported to {@code callback}. */
	public AttackEditorScreen withAffixes(List<String> current, Consumer<List<String>> callback) {
		// The list is copied so in-place edits here never touch the caller's list; every change
		// reaches the host through the callback.
		ownAffixes = new ArrayList<>(current);
		onAffixes = callback;
		return this;
	}

	/** Links the authored per-affix tuning map for editing. */
	public AttackEditorScreen withTuning(Map<String, AffixTuning> current,
			Consumer<Map<String, AffixTuning>> callback) {
		// The map is copied, like the affix list; changes reach the host only through the
		// callback.
		ownTuning = new LinkedHashMap<>(current);
		onTuning = callback;
		return this;
	}

	/** Resolves a field's section to its inheritance group. */
	private static String combat_styles$groupOf(String section) {
		// Timing and drag share the "timing" group, and motion and hitbox share "behaviour".
		// Attributes and identity both fall to "meta", so one header's toggle flips every section
		// in its group.
		if (SECTION_TIMING.equals(section) || SECTION_DRAG.equals(section)) {
			return "timing";
		}
		if (SECTION_MOTION.equals(section) || SECTION_HITBOX.equals(section)) {
			return "behaviour";
		}
		if (SECTION_AFFIXES.equals(section)) {
			return "affixes";
		}
		return SECTION_ATTACK.equals(section) ? "shape" : "meta";
	}

	/** The x of a section header's inherit toggle. */
	private int combat_styles$inheritX(int x, int listWidth) {
		// For example, the list is 546 - 2 * 10 = 526 pixels wide, so the toggle starts 480 pixels
		// in and is 40 pixels wide.
		return x + listWidth - INHERIT_WIDTH - 6;
	}

	private void combat_styles$renderInherit(class_332 graphics, String section, int x, int y, int listWidth) {
		if (inherit == null) {
			return;
		}
		InheritMode mode = inherit.mode(combat_styles$groupOf(section));
		// A group that inherits shows in the good colour, and one that uses its own values shows
		// muted.
		graphics.method_51439(field_22793, class_2561.method_43471(mode.translationKey()),
				combat_styles$inheritX(x, listWidth), y + 3, mode.inherits() ? COLOR_GOOD : COLOR_MUTED, false);
	}

	public AttackEditorScreen(class_437 parent, StylePage page, AttackOverride current, Consumer<AttackOverride> onApply) {
		// This editor has a blank name, and renames go nowhere.
		this(parent, page, current, onApply, "", name -> {
		});
	}

	public AttackEditorScreen(class_437 parent, StylePage page, AttackOverride current, Consumer<AttackOverride> onApply, String currentName, Consumer<String> onRename) {
		// This is not box mode: every section is shown.
		this(parent, page, current, onApply, currentName, onRename, false);
	}

	/** Opens the editor over a style's attack; with {@code forBox} the drag, motion and hitbox
	 *  sections are left out. */
	public AttackEditorScreen(class_437 parent, StylePage page, AttackOverride current, Consumer<AttackOverride> onApply,
			String currentName, Consumer<String> onRename, boolean forBox) {
		super(class_2561.method_43471(KEY_TITLE), parent);
		this.boxMode = forBox;
		this.page = page;
		this.onApply = onApply;
		this.onRename = onRename;
		// A null name edits as blank.
		this.currentName = currentName == null ? "" : currentName;
		// A null override edits as empty, so every row starts from the page's own values.
		AttackOverride override = current == null ? AttackOverride.EMPTY : current;
		// A blank pick means the style's own hitbox, sound or damage type stays in force.
		this.ignoreAffinity = override.ignoreAffinity().orElse(false);
		this.scaleAnimation = override.scalesAnimation();
		this.hitboxChoice = override.hitbox().orElse("");
		this.soundChoice = override.swingSound().orElse("");
		this.damageTypeChoice = override.damageType().orElse("");
		StylePage original = StyleRegistry.raw(page.styleId());
		// The inherited conditions come from the registered style when there is one, else from the page.
		inheritedConditions = AttackOverride.namesOf((original == null ? page : original).attack().conditions());
		stylePageChoice = override.stylePage().orElse(null); // null until touched
		conditionChoice = override.conditions() // null until touched; a match IS the inheritance
				.filter(chosen -> !AttackOverride.sameConditions(chosen, inheritedConditions)).orElse(null);
		addField(FIELD_DAMAGE, page.damageMultiplier(),
				override.damageMultiplier().orElse(page.damageMultiplier()), 0.1, 0.0, 100.0);
		addField(FIELD_ANGLE, page.angle(), override.angle().orElse(page.angle()), 5.0, 0.0, 360.0);
		addField(FIELD_UPSWING, page.upswing(), override.upswing().orElse(page.upswing()), 0.05, MIN_UPSWING, 10.0);
		addField(FIELD_RANGE, page.rangeMultiplier(), override.rangeMultiplier().orElse(page.rangeMultiplier()), 0.1, 0.1, 20.0);
		addField(FIELD_MOVEMENT, page.movementSpeedMultiplier(), override.movementSpeedMultiplier().orElse(page.movementSpeedMultiplier()), 0.05, 0.0, 20.0);
		addTiming(FIELD_COOLDOWN_SCALE, override.cooldownScale().orElse(null), NEUTRAL_SCALE, MIN_TIMING_SCALE, MAX_TIMING_SCALE);
		addTiming(FIELD_HASTENS_NEXT, override.hastensNext().orElse(null), NEUTRAL_SCALE, MIN_TIMING_SCALE, MAX_TIMING_SCALE);
		// The base cost is the page's cost with this override applied.
		double baseCost = StyleCost.of(AttackOverrides.applyTo(page, override));
		addField(FIELD_COST, baseCost, override.costOverride().orElse(baseCost), 0.5, 0.0, MAX_COST, SECTION_TIMING);
		AttackDrag drag = override.dragOrDefault();
		this.dragEnabled = drag.enabled();
		this.dragTrail = drag.trail();
		AttackTrail trail = override.behaviourOrDefault().trail().orElse(AttackTrail.NONE);
		this.trailColor = trail.color().orElse("");
		this.trailForced = trail.overridesAffixes();
		addField(FIELD_DRAG_TICKS, 10.0, drag.ticks(), 1.0, 1.0, 40.0, SECTION_DRAG);
		addField(FIELD_DRAG_MAX_TARGETS, 8.0, drag.maxTargets(), 1.0, 1.0, 64.0, SECTION_DRAG);
		AffixEffects.Motion motion = override.behaviourOrDefault().motionOrNone();
		// These motion rows read 0 when the override carries no dash or no blink.
		addField(FIELD_DASH_FORWARD, 0.0, (double) motion.dash().map(AffixEffects.Dash::forward).orElse(0f), 0.05, -128.0, 128.0, SECTION_MOTION);
		addField(FIELD_DASH_UPWARD, 0.0, (double) motion.dash().map(AffixEffects.Dash::upward).orElse(0f), 0.05, -64.0, 64.0, SECTION_MOTION);
		addField(FIELD_BLINK_DISTANCE, 0.0, (double) motion.blink().map(AffixEffects.Blink::distance).orElse(0f), 0.05, -128.0, 128.0, SECTION_MOTION);
		// One iframes slider shared by both motion kinds: the dash's value, else the blink's.
		addField(FIELD_MOTION_IFRAMES, 0.0, (double) motion.dash().map(AffixEffects.Dash::iframes)
			.orElseGet(() -> motion.blink().map(AffixEffects.Blink::iframes).orElse(0)), 1.0, 0.0, MAX_IFRAMES, SECTION_MOTION);
		HitboxOffset offset = override.behaviourOrDefault().offsetOrNone();
		addField(FIELD_HITBOX_FORWARD, 0.0, (double) offset.forward(), 0.1, -32.0, 32.0, SECTION_HITBOX);
		addField(FIELD_HITBOX_UP, 0.0, (double) offset.up(), 0.1, -32.0, 32.0, SECTION_HITBOX);
		addField(FIELD_HITBOX_RIGHT, 0.0, (double) offset.right(), 0.1, -32.0, 32.0, SECTION_HITBOX);
		addField(FIELD_HITBOX_YAW, 0.0, (double) offset.yaw(), 5.0, -180.0, 180.0, SECTION_HITBOX);
		addField(FIELD_HITBOX_PITCH, 0.0, (double) offset.pitch(), 5.0, -180.0, 180.0, SECTION_HITBOX);
		addField(FIELD_HITBOX_ROLL, 0.0, (double) offset.roll(), 5.0, -180.0, 180.0, SECTION_HITBOX);
		// The cursor row shows the clamped range only for a placement that follows the cursor; any
		// other placement reads 0.
		addField(FIELD_CURSOR_RANGE, 0.0, override.behaviourOrDefault().placementOrNone().followsCursor()
				? override.behaviourOrDefault().placementOrNone().clampedRange() : 0.0, 1.0, 0.0, 64.0, SECTION_HITBOX);
		slashes.addAll(override.behaviourOrDefault().slashes());
		boxes = override.behaviourOrDefault().boxesOrNone();
		placement = override.behaviourOrDefault().placementOrNone();
		// The offered attributes are the defaults, plus whatever the attack already carries.
		List<String> shown = new ArrayList<>(DEFAULT_ATTRIBUTES);
		// Row order is the defaults first, then any other authored attributes in the override's
		// key order.
		for (String extra : override.attributes().keySet()) {
			if (!shown.contains(extra)) {
				shown.add(extra);
			}
		}
		for (String attribute : shown) {
			AttackAttribute existing = override.attributes().get(attribute);
			// Fraction-space ops author as percent, so the slider walks +20% rather than 0.2.
			double value = existing == null ? 0.0 : toDisplayed(existing.amount(), existing.operation());
			// A fresh attribute defaults to the flat operation.
			operations.put(attribute, existing == null ? class_1322.class_1323.field_6328 : existing.operation());
			// New attributes stack by default; a row keeps whatever the attack authored.
			stacking.put(attribute, existing == null || existing.stacks());
			addField(ATTRIBUTE_PREFIX + attribute, 0.0, value, 0.5, -ATTRIBUTE_LIMIT, ATTRIBUTE_LIMIT, SECTION_ATTRIBUTES);
		}
	}

	/** Builds the attribute a timing field authors from its displayed value and operation, so a
	 *  shown {@code +20%} stores {@code 0.2} while a flat value stores as shown. */
	private AttackAttribute timingOf(Field field, double displayed) {
		// Timing rows key the operation and stacking maps by field key, and attribute rows by the
		// bare id. A missing entry reads as flat and stacking.
		class_1322.class_1323 operation = operations.getOrDefault(field.key(), class_1322.class_1323.field_6328);
		return new AttackAttribute(toStored(displayed, operation), operation, stacking.getOrDefault(field.key(), true));
	}

	/** Adds a timing-scale field, reading an existing one in display units. */
	private void addTiming(String key, AttackAttribute existing, double fallback, double min, double max) {
		// With nothing authored, the row starts at the fallback under the flat operation, e.g. 1.0
		// for a neutral scale.
		double value = existing == null ? fallback : toDisplayed(existing.amount(), existing.operation());
		operations.put(key, existing == null ? class_1322.class_1323.field_6328 : existing.operation());
		stacking.put(key, existing == null || existing.stacks());
		addField(key, fallback, value, 0.05, min, max, SECTION_TIMING);
	}

	/** A percent-space amount is stored as a fraction; flat amounts are unchanged. */
	private static double toStored(double displayed, class_1322.class_1323 operation) {
		// For example, a %base or %tot row showing 20 stores 0.2, while a flat row showing 20
		// stores 20.
		return operation == class_1322.class_1323.field_6328 ? displayed : displayed / PERCENT;
	}

	/** A stored percent-space amount (a fraction) reads as a percent for editing. */
	private static double toDisplayed(double stored, class_1322.class_1323 operation) {
		// This is the inverse of toStored: a stored 0.2 under a percent operation edits as 20.
		return operation == class_1322.class_1323.field_6328 ? stored : stored * PERCENT;
	}

	/** Removes the attribute row at {@code index} (and frees its operation). */
	private void removeAttributeField(int index) {
		Field field = fields.get(index);
		// operations is keyed by the bare attribute id, not by the row key.
		operations.remove(attributeIdOf(field));
		fields.remove(index);
		values.remove(index);
		// An edit open on the removed row is closed without committing.
		if (editingRow == index) {
			cancelEdit();
		}
		// The list just lost a row, so the old scroll may lie past the new maximum.
		scroll = java.lang.Math.clamp(scroll, 0, maxScroll());
	}

	/** Opens the inline number editor over row {@code index}, prefilled with its current value. */
	private void beginEdit(int index) {
		// One box serves every row; renderRow moves it over the edited row each frame.
		editingRow = index;
		valueBox.method_1862(true);
		valueBox.method_1852(StyleText.formatDecimal(values.get(index)));
		valueBox.method_25365(true); // the text-input focus that routes typed characters here
		method_25395(valueBox);
	}

	/** Backs the inline editor out without touching the value. */
	private void cancelEdit() {
		editingRow = -1;
		valueBox.method_1862(false);
		valueBox.method_25365(false);
		method_25395(null);
	}

	/** Commits the typed value into the row (clamped to its range) and closes the editor; an unparseable
	 *  or blank entry leaves the value as it was. */
	private void commitEdit() {
		if (editingRow < 0) {
			return;
		}
		Field field = fields.get(editingRow);
		try {
			double parsed = Double.parseDouble(valueBox.method_1882().trim());
			// The typed value is clamped to the row's range; for example, 500 in the 0..360 angle
			// row stores 360.
			values.set(editingRow, java.lang.Math.clamp(parsed, field.min(), field.max()));
		} catch (NumberFormatException ignored) {
			// keep the previous value
		}
		cancelEdit();
	}

	/** Adds the attribute {@code attributeId} as a new editable row, starting from no modifier, so the user
	 *  dials its amount directly. A duplicate of an existing row is ignored. */
	private void addAttributeField(String attributeId) {
		// A repeat pick of an attribute that already has a row is dropped, so no attribute gets
		// two rows.
		if (fields.stream().anyMatch(field -> field.key().equals(ATTRIBUTE_PREFIX + attributeId))) {
			return;
		}
		// putIfAbsent keeps an operation already chosen for this id.
		operations.putIfAbsent(attributeId, class_1322.class_1323.field_6328);
		addField(ATTRIBUTE_PREFIX + attributeId, 0.0, 0.0, 0.5, -ATTRIBUTE_LIMIT, ATTRIBUTE_LIMIT, SECTION_ATTRIBUTES);
	}

	/** The attribute ids the editor currently edits, in order, so the picker can grey out ones already added. */
	private List<String> currentAttributeIds() {
		return fields.stream().filter(this::isAttribute).map(this::attributeIdOf).toList();
	}

	/** Opens the attribute picker, returning here to have {@link #addAttributeField} apply the chosen attribute. */
	private void openAttributePicker() {
		this.field_22787.method_1507(new AttributePickerScreen(this, currentAttributeIds(), this::addAttributeField));
	}

	private void addField(String key, double base, double value, double step, double min, double max) {
		addField(key, base, value, step, min, max, SECTION_ATTACK);
	}

	private void addField(String key, double base, double value, double step, double min, double max, String sectionKey) {
		// Box mode drops drag, motion and hitbox rows here. Any lookup by key has to tolerate
		// their absence, as combat_styles$valueOf does with its fallback.
		if (boxMode && HIDDEN_FOR_BOXES.contains(sectionKey)) {
			return;
		}
		// Attribute rows name the attribute itself; built-in knobs name their field.
		String labelKey = key.startsWith(ATTRIBUTE_PREFIX)
				? "attribute.name." + key.substring(ATTRIBUTE_PREFIX.length()).replace(':', '.')
				: "screen.combat_styles.field_" + key;
		// fields and values are parallel lists, so every add or remove touches both at the same
		// index. A header is painted whenever a row's section differs from the row before it, so
		// one section's fields must be added back to back or the section gets a second header. For
		// attribute rows, an id "ns:path" gets the label key "attribute.name.ns.path".
		fields.add(new Field(key, labelKey, base, step, min, max, sectionKey));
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
		// Layout can run more than once. Clearing first keeps each footer widget in the redraw
		// list only once.
		footerButtons.clear();
		nameBox = new FieldBox(this.field_22793, left + PADDING, top + NAME_BOX_Y, PANEL_WIDTH - 2 * PADDING, NAME_BOX_HEIGHT,
			class_2561.method_43471(KEY_NAME));
		nameBox.method_47404(class_2561.method_43471(KEY_NAME).method_27692(class_124.field_1063));
		nameBox.method_1880(NAME_MAX_LENGTH);
		nameBox.method_1852(currentName);
		method_37063(nameBox);
		// The trail colour box leads the footer, followed by its force toggle and swatch.
		trailBox = new FieldBox(this.field_22793, left + PADDING, top + PANEL_HEIGHT - FOOTER + 3,
			80, 14, class_2561.method_43471(KEY_TRAIL));
		trailBox.method_1880(9); // an RRGGBB hex, plus room for a stray '#'
		trailBox.method_47404(class_2561.method_43471(KEY_TRAIL_HINT).method_27692(class_124.field_1063));
		// The box is refilled from trailColor and writes every edit back, so the colour survives
		// layout rebuilds.
		trailBox.method_1852(trailColor);
		trailBox.method_1863(value -> trailColor = value);
		method_37063(trailBox);
		// In panel space the trail box spans 10..90 and the force toggle 94..186. The swatch sits
		// at 188 (10 + 86 + 62 + 30), and the animation toggle at 204, 112 pixels wide.
		// method_25394 repeats this swatchX, so the two must stay equal.
		int swatchX = left + PADDING + 86 + BUTTON_WIDTH + 30;
		combat_styles$footer(PanelButton.of(trailForcedLabel(),
			button -> {
				trailForced = !trailForced;
				button.method_25355(trailForcedLabel());
			}
		).bounds(left + PADDING + 80 + 4, top + PANEL_HEIGHT - FOOTER + 2, 92, 16).build());
		combat_styles$footer(PanelButton.of(scaleAnimationLabel(),
			button -> {
				scaleAnimation = !scaleAnimation;
				button.method_25355(scaleAnimationLabel());
			}
		).bounds(swatchX + TRAIL_SWATCH_SIZE + BUTTON_GAP,
			top + PANEL_HEIGHT - FOOTER + 2, BUTTON_WIDTH + SCALE_ANIMATION_EXTRA_WIDTH, 16).build());
		// One inline value editor, moved over the active row's value on click. It starts hidden.
		valueBox = new FieldBox(this.field_22793, left + PADDING, top + NAME_BOX_Y, 60, 12, class_2561.method_43473());
		valueBox.method_1880(12);
		valueBox.method_1862(false);
		method_37063(valueBox);
		// The footer band starts 196 pixels below the top, so the button row sits at 223 and ends
		// at 241 inside the 246-pixel panel. Slots are 66 pixels apart: reset 0, affinity 1, drag
		// 2, slashes 3, boxes 4 and borrow 5. Back and apply are right-aligned at 408 and 474.
		int buttonY = top + PANEL_HEIGHT - FOOTER + BUTTON_HEIGHT + 9;
		combat_styles$footer(PanelButton.of(class_2561.method_43471(KEY_RESET), button -> resetAll()).bounds(left + PADDING, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).build());
		combat_styles$footer(PanelButton.of(affinityLabel(), button -> {
				ignoreAffinity = !ignoreAffinity;
				button.method_25355(affinityLabel());
			}
		).bounds(left + PADDING + BUTTON_WIDTH + BUTTON_GAP, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).build());
		combat_styles$footer(PanelButton.of(dragLabel(), button -> {
				dragEnabled = !dragEnabled;
				button.method_25355(dragLabel());
			}
		).bounds(left + PADDING + (BUTTON_WIDTH + BUTTON_GAP) * 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).build());
		// The hitbox editor's reach is the range multiplier times 3.0; for example, 1.5 gives 4.5.
		// If no range row exists, the multiplier counts as 1.0.
		combat_styles$footer(PanelButton.of(class_2561.method_43469(KEY_BOXES_BUTTON, boxes.shapes().size()), button -> field_22787.method_1507(new HitboxEditorScreen(this, boxes,
			combat_styles$extras(), combat_styles$valueOf(FIELD_RANGE, 1.0) * DEFAULT_SWING_REACH,
				applied -> boxes = applied, this::combat_styles$applyExtraBoxes, page))
		).bounds(left + PADDING + (BUTTON_WIDTH + BUTTON_GAP) * 4, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).build());
		combat_styles$footer(PanelButton.of(slashesLabel(), button -> {
			SlashListScreen list = new SlashListScreen(this, page, slashes, applied -> {
				slashes.clear();
				slashes.addAll(applied);
			});
			// Editors in box mode or with inherit groups open the slash list restricted to
			// particles.
			field_22787.method_1507(boxMode || inherit != null ? list.particlesOnly() : list);
		}).bounds(left + PADDING + (BUTTON_WIDTH + BUTTON_GAP) * 3, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).build());
		if (inherit != null) {
			// Imports another attack's whole tuning over this one.
			combat_styles$footer(PanelButton.of(class_2561.method_43471(KEY_BORROW), button -> combat_styles$openBorrow())
				.bounds(left + PADDING + (BUTTON_WIDTH + BUTTON_GAP) * 5, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).build());
		}
		combat_styles$footer(PanelButton.of(class_2561.method_43471(KEY_CLOSE), button -> field_22787.method_1507(parent))
			.bounds(left + PANEL_WIDTH - PADDING - 2 * BUTTON_WIDTH - BUTTON_GAP, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).build());
		combat_styles$footer(PanelButton.of(class_2561.method_43471(KEY_APPLY), button -> apply())
			.bounds(left + PANEL_WIDTH - PADDING - BUTTON_WIDTH, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).build());
	}

	/** While the scrollbar is held, dragging seeks the list. */
	@Override
	public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
		// Only a drag that began on the scrollbar track seeks the list; any other drag goes to
		// super.
		if (!combat_styles$draggingBar) {
			return super.method_25403(mouseX, mouseY, button, dragX, dragY);
		}
		combat_styles$scrollTo(mouseY);
		return true;
	}

	@Override
	public boolean method_25406(double mouseX, double mouseY, int button) {
		// Any button's release ends a scrollbar drag.
		combat_styles$draggingBar = false;
		return super.method_25406(mouseX, mouseY, button);
	}

	/** Scrolls so the list position matches {@code mouseY}'s place along the track. */
	private void combat_styles$scrollTo(double mouseY) {
		int listTop = editorListTop();
		int listBottom = editorListBottom();
		int viewport = listBottom - listTop;
		int content = contentHeight();
		// Nothing scrolls while the content fits. The early return also keeps content - viewport
		// from going negative.
		if (content <= viewport) {
			return;
		}
		// max(1, ...) keeps a zero-height viewport from dividing by zero.
		double ratio = (mouseY - listTop) / java.lang.Math.max(1, viewport);
		// For example, the viewport is 120 pixels (246 - 50 - 14 - 62). With 400 pixels of content
		// the scroll range is 0..280, so a press halfway down the track, 60 pixels in, scrolls to
		// 140.
		scroll = java.lang.Math.clamp((int) (ratio * (content - viewport)), 0, content - viewport);
	}

	/** Grabs the scrollbar when the click lands on its track and the list overflows. */
	private boolean combat_styles$clickScrollbar(double mouseX, double mouseY) {
		int x = left + PADDING;
		int listWidth = PANEL_WIDTH - 2 * PADDING;
		int listTop = editorListTop();
		int listBottom = editorListBottom();
		// The track takes no clicks while the content fits, so those clicks reach the rows beneath
		// it.
		if (contentHeight() <= listBottom - listTop) {
			return false;
		}
		// The scrollbar is 4 pixels wide and sits one pixel in from the list's right edge; the
		// paint call uses the same x.
		int barX = x + listWidth - SCROLLBAR_WIDTH - 1;
		if (!ScreenDraw.isWithin(mouseX, mouseY, barX, listTop, SCROLLBAR_WIDTH, listBottom - listTop)) {
			return false;
		}
		combat_styles$draggingBar = true;
		combat_styles$scrollTo(mouseY);
		return true;
	}

	/** Opens the attack picker; a borrowed attack is applied at once and the editor reopens over it,
	 *  no longer inheriting anything. */
	private void combat_styles$openBorrow() {
		field_22787.method_1507(new AttackPickerScreen(this, (source, borrowed) -> {
			if (borrowed == null) {
				return;
			}
			// The borrowed attack reaches the host at once, without Apply, and inheritance is
			// switched off for every group. A cancelled pick (null) changes nothing.
			onApply.accept(borrowed);
			if (onInherit != null) {
				onInherit.accept(InheritGroups.NONE);
			}
			// The reopened editor carries over only the inheritance callback and the affix link.
			// It is built without box mode, the page row, the subtitle or the tuning link.
			AttackEditorScreen reopened = new AttackEditorScreen(parent, page, borrowed, onApply, currentName, onRename)
					.withInherit(InheritGroups.NONE, onInherit);
			if (ownAffixes != null) {
				reopened.withAffixes(ownAffixes, onAffixes);
			}
			field_22787.method_1507(reopened);
		}));
	}

	private class_2561 trailForcedLabel() {
		return class_2561.method_43471(trailForced ? KEY_TRAIL_FORCED_ON : KEY_TRAIL_FORCED_OFF);
	}

	private class_2561 slashesLabel() {
		return class_2561.method_43469(KEY_SLASHES_BUTTON, slashes.size());
	}

	private class_2561 affinityLabel() {
		return class_2561.method_43471(ignoreAffinity ? KEY_AFFINITY_OFF : KEY_AFFINITY_ON);
	}

	private class_2561 scaleAnimationLabel() {
		return class_2561.method_43471(scaleAnimation ? KEY_SCALE_ANIMATION_ON : KEY_SCALE_ANIMATION_OFF);
	}

	private class_2561 dragLabel() {
		return class_2561.method_43471(dragEnabled ? KEY_DRAG_ON : KEY_DRAG_OFF);
	}

	/** Builds the override from the edited state, hands it (or {@code null} when nothing is authored)
	 *  and the name back, and returns to the parent. Attribute, timing, drag and motion fields are always
	 *  written; the rest only when moved off their base. */
	private void apply() {
		AttackOverride override = AttackOverride.EMPTY;
		boolean any = false;
		// These defaults equal the drag and motion rows' bases. A row hidden in box mode leaves
		// its local here exactly as an untouched row would.
		int dragTicks = 10;
		int dragMaxTargets = 8;
		float dashForward = 0.0F;
		float dashUpward = 0.0F;
		float blinkDistance = 0.0F;
		int motionIframes = 0;
		float hitboxForward = 0.0F;
		float hitboxUp = 0.0F;
		float hitboxRight = 0.0F;
		float hitboxYaw = 0.0F;
		float hitboxPitch = 0.0F;
		float hitboxRoll = 0.0F;
		float cursorRange = 0.0F;
		Map<String, AttackAttribute> attributes = new LinkedHashMap<>();
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			double value = values.get(i);
			// Only attack-section and hitbox-section rows are skipped while at their base.
			// Attribute, timing, drag and motion rows are always read, so their values reach the
			// switch even when untouched.
			if (value == field.base() && !field.key().startsWith(ATTRIBUTE_PREFIX)
					&& !SECTION_TIMING.equals(field.sectionKey())
					&& !SECTION_DRAG.equals(field.sectionKey())
					&& !SECTION_MOTION.equals(field.sectionKey())) {
				continue;
			}
			if (field.key().startsWith(ATTRIBUTE_PREFIX)) {
				String attributeId = field.key().substring(ATTRIBUTE_PREFIX.length());
				class_1322.class_1323 operation = operations.getOrDefault(attributeId, class_1322.class_1323.field_6328);
				attributes.put(attributeId, new AttackAttribute(toStored(value, operation), operation,
						stacking.getOrDefault(attributeId, true)));
				any = true;
				continue;
			}
			any = true;
			switch (field.key()) {
				case FIELD_DAMAGE -> override = override.withDamageMultiplier(value);
				case FIELD_ANGLE -> override = override.withAngle(value);
				case FIELD_UPSWING -> override = override.withUpswing(value);
				case FIELD_RANGE -> override = override.withRangeMultiplier((float) value);
				case FIELD_MOVEMENT -> override = override.withMovementSpeedMultiplier((float) value);
				case FIELD_COOLDOWN_SCALE -> override = override.withCooldownScale(timingOf(field, value));
				case FIELD_HASTENS_NEXT -> override = override.withHastensNext(timingOf(field, value));
				case FIELD_COST -> override = override.withCostOverride(value);
				// Drag and iframe counts are whole numbers. Rounding turns a typed 2.6 into 3,
				// where a plain cast would give 2.
				case FIELD_DRAG_TICKS -> dragTicks = (int) java.lang.Math.round(value);
				case FIELD_DRAG_MAX_TARGETS -> dragMaxTargets = (int) java.lang.Math.round(value);
				case FIELD_DASH_FORWARD -> dashForward = (float) value;
				case FIELD_DASH_UPWARD -> dashUpward = (float) value;
				case FIELD_MOTION_IFRAMES -> motionIframes = (int) java.lang.Math.round(value);
				case FIELD_HITBOX_FORWARD -> hitboxForward = (float) value;
				case FIELD_HITBOX_UP -> hitboxUp = (float) value;
				case FIELD_HITBOX_RIGHT -> hitboxRight = (float) value;
				case FIELD_HITBOX_YAW -> hitboxYaw = (float) value;
				case FIELD_HITBOX_PITCH -> hitboxPitch = (float) value;
				case FIELD_HITBOX_ROLL -> hitboxRoll = (float) value;
				case FIELD_CURSOR_RANGE -> cursorRange = (float) value;
				case FIELD_BLINK_DISTANCE -> blinkDistance = (float) value;
				default -> {
				}
			}
		}
		// dragTrail passes through unchanged from the override the editor opened with; no row or
		// toggle here edits it.
		AttackDrag drag = new AttackDrag(dragEnabled, dragTicks, dragMaxTargets, dragTrail);
		if (!drag.equals(AttackDrag.NONE)) {
			override = override.withDrag(drag);
			any = true;
		}
		// A dash is authored only when forward or upward is non-zero, and a blink only for a
		// non-zero distance. Iframes alone author no motion, and dash and blink both take the one
		// shared iframes value.
		AffixEffects.Motion motion = new AffixEffects.Motion(dashForward == 0.0F && dashUpward == 0.0F
				? Optional.empty()
				: Optional.of(new AffixEffects.Dash(dashForward, dashUpward, false, 1.0F, 0.0F, 0.0F, motionIframes)),
				blinkDistance != 0.0F ? Optional.of(new AffixEffects.Blink(blinkDistance, false, motionIframes))
						: Optional.empty(), 0);
		HitboxOffset offset = new HitboxOffset(hitboxForward, hitboxUp, hitboxRight, hitboxYaw, hitboxPitch, hitboxRoll)
				.clamped();
		// A cursor range above zero authors cursor placement. It keeps the stop-at-entities flag
		// and margin of the placement the editor opened with. Zero authors no placement.
		AttackPlacement shaped = cursorRange > 0.0F
				? new AttackPlacement(AttackPlacement.Mode.CURSOR, cursorRange, placement.stopAtEntities(),
						placement.stopMargin()) : AttackPlacement.NONE;
		// A blank box authors no trail; otherwise the colour is trimmed before it is stored.
		AttackTrail authoredTrail = trailColor != null && !trailColor.isBlank()
				? new AttackTrail(Optional.of(trailColor.trim()), true, trailForced) : AttackTrail.NONE;
		// The behaviour block is written only when at least one part holds something, and each
		// empty part goes in as Optional.empty().
		if (!motion.isEmpty() || !offset.isEmpty() || !slashes.isEmpty() || !boxes.isEmpty() || !shaped.isEmpty()
				|| !authoredTrail.isEmpty()) {
			override = override.withBehaviour(new AttackBehaviour(
					motion.isEmpty() ? Optional.empty() : Optional.of(motion),
					offset.isEmpty() ? Optional.empty() : Optional.of(offset),
					slashes,
					List.of(),
					shaped.isEmpty() ? Optional.empty() : Optional.of(shaped),
					boxes.isEmpty() ? Optional.empty() : Optional.of(boxes),
					authoredTrail.isEmpty() ? Optional.empty() : Optional.of(authoredTrail)));
			any = true;
		}
		if (!attributes.isEmpty()) {
			override = override.withAttributes(attributes);
			any = true;
		}
		if (!hitboxChoice.isBlank()) {
			override = override.withHitbox(hitboxChoice);
			any = true;
		}
		if (!damageTypeChoice.isBlank()) {
			override = override.withDamageType(damageTypeChoice);
			any = true;
		}
		if (!soundChoice.isBlank()) {
			override = override.withSwingSound(soundChoice);
			any = true;
		}
		if (ignoreAffinity) {
			override = override.withIgnoreAffinity(true);
			any = true;
		}
		if (scaleAnimation) {
			override = override.withScaleAnimation(Optional.of(Boolean.TRUE));
			any = true;
		}
		if (conditionChoice != null) {
			override = override.withConditions(Optional.of(List.copyOf(conditionChoice)));
			any = true;
		}
		// A page pick equal to the style's own default authors nothing.
		if (stylePageShown && stylePageChoice != null
				&& stylePageChoice != StylePool.definedNatural(page.styleId())) {
			override = override.withStylePage(Optional.of(stylePageChoice));
			any = true;
		}
		onApply.accept(any ? override : null);
		// The name is trimmed before it is reported; without a name box, the name passed in is
		// sent back unchanged.
		onRename.accept(nameBox == null ? currentName : nameBox.method_1882().trim());
		field_22787.method_1507(parent);
	}

	@Override
	public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
		super.method_25394(graphics, mouseX, mouseY, partialTick);
		graphics.method_25294(0, 0, field_22789, field_22790, COLOR_SHADE);
		graphics.method_25294(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, COLOR_PANEL);
		graphics.method_49601(left, top, PANEL_WIDTH, PANEL_HEIGHT, COLOR_BORDER);
		graphics.method_51439(field_22793, field_22785, left + PADDING, top + PADDING, COLOR_HEADING, false);
		graphics.method_51439(field_22793, subtitle == null ? StyleText.name(page) : subtitle, left + PADDING, top + 22,
				COLOR_MUTED, false);
		int x = left + PADDING;
		int listWidth = PANEL_WIDTH - 2 * PADDING;
		int listTop = editorListTop();
		int listBottom = editorListBottom();
		ScreenDraw.sunken(graphics, x - 2, listTop - 2, listWidth + 2, listBottom - listTop + 4);
		graphics.method_44379(x - 2, listTop - 2, x + listWidth, listBottom + 2);
		String section = null;
		int y = listTop - scroll;
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			if (!field.sectionKey().equals(section)) {
				section = field.sectionKey();
				// The "- 2" in these visibility tests matches the 2-pixel margin the list's
				// backdrop leaves above listTop.
				if (y + SECTION_HEIGHT > listTop - 2 && y < listBottom) {
					graphics.method_51439(field_22793, class_2561.method_43471(section), x + 4, y + 3, COLOR_HEADING, false);
					combat_styles$renderInherit(graphics, section, x, y, listWidth);
					graphics.method_25294(x + 4, y + SECTION_HEIGHT - 2, x + listWidth - 4, y + SECTION_HEIGHT - 1, 0x30FFFFFF);
				}
				y += SECTION_HEIGHT;
			}
			if (y + ROW_HEIGHT > listTop - 2 && y < listBottom) {
				renderRow(graphics, field, values.get(i), x, y, listWidth, i, mouseX, mouseY);
			}
			y += ROW_HEIGHT;
		}
		// The trailing "add attribute" row.
		if (y + ROW_HEIGHT > listTop - 2 && y < listBottom) {
			boolean hovered = ScreenDraw.isWithin(mouseX, mouseY, x, y, listWidth - 4 - 2, ROW_HEIGHT);
			graphics.method_25294(x, y + 2, x + listWidth - 4 - 2, y + ROW_HEIGHT - 2, hovered ? 0x40FFFFFF : 0x18FFFFFF);
			class_2561 label = class_2561.method_43471(KEY_ADD_ATTRIBUTE);
			graphics.method_51439(field_22793, label, x + 6, y + 6, hovered ? COLOR_ACCENT : COLOR_MUTED, false);
		}
		y += ROW_HEIGHT;
		if (y + SECTION_HEIGHT > listTop - 2 && y < listBottom) {
			graphics.method_51439(field_22793, class_2561.method_43471(SECTION_IDENTITY), x + 4, y + 3, COLOR_HEADING, false);
			combat_styles$renderInherit(graphics, SECTION_IDENTITY, x, y, listWidth);
			graphics.method_25294(x + 4, y + SECTION_HEIGHT - 2, x + listWidth - 4, y + SECTION_HEIGHT - 1, 0x30FFFFFF);
		}
		y += SECTION_HEIGHT;
		if (y + ROW_HEIGHT > listTop - 2 && y < listBottom) {
			combat_styles$identityRow(graphics, KEY_HITBOX_TYPE, combat_styles$hitboxLabel(), x, y, listWidth, mouseX, mouseY);
		}
		y += ROW_HEIGHT;
		if (y + ROW_HEIGHT > listTop - 2 && y < listBottom) {
			combat_styles$identityRow(graphics, KEY_SWING_SOUND, combat_styles$soundLabel(), x, y, listWidth, mouseX, mouseY);
		}
		y += ROW_HEIGHT;
		if (y + ROW_HEIGHT > listTop - 2 && y < listBottom) {
			combat_styles$identityRow(graphics, KEY_DAMAGE_TYPE, combat_styles$damageTypeLabel(), x, y, listWidth, mouseX, mouseY);
		}
		y += ROW_HEIGHT;
		if (y + ROW_HEIGHT > listTop - 2 && y < listBottom) {
			combat_styles$identityRow(graphics, KEY_CONDITIONS, combat_styles$conditionsLabel(), x, y, listWidth, mouseX, mouseY);
		}
		y += ROW_HEIGHT;
		// Reset each frame, so the footer hint reverts once the page row scrolls out of view or is
		// hidden.
		stylePageHovered = false;
		if (stylePageShown) {
			if (y + ROW_HEIGHT > listTop - 2 && y < listBottom) {
				stylePageHovered = ScreenDraw.isWithin(mouseX, mouseY, x, y, listWidth - 4 - 2, ROW_HEIGHT);
				combat_styles$identityRow(graphics, KEY_STYLE_PAGE,
						class_2561.method_43471(combat_styles$natural() ? KEY_NATURAL : KEY_NOT_NATURAL).getString(),
						x, y, listWidth, mouseX, mouseY);
			}
			y += ROW_HEIGHT;
		}
		if (combat_styles$hasAffixSection()) {
			if (y + SECTION_HEIGHT > listTop - 2 && y < listBottom) {
				graphics.method_51439(field_22793, class_2561.method_43471(SECTION_AFFIXES), x + 4, y + 3, COLOR_HEADING, false);
				combat_styles$renderInherit(graphics, SECTION_AFFIXES, x, y, listWidth);
				graphics.method_25294(x + 4, y + SECTION_HEIGHT - 2, x + listWidth - 4, y + SECTION_HEIGHT - 1, 0x30FFFFFF);
			}
			y += SECTION_HEIGHT;
		}
		if (ownAffixes != null) {
			for (String affix : ownAffixes) {
				if (y + ROW_HEIGHT > listTop - 2 && y < listBottom) {
					combat_styles$affixRow(graphics, affix, x, y, listWidth, mouseX, mouseY);
				}
				y += ROW_HEIGHT;
			}
			if (y + ROW_HEIGHT > listTop - 2 && y < listBottom) {
				combat_styles$addAffixRow(graphics, x, y, listWidth, mouseX, mouseY);
			}
		}
		// The inline value box is drawn inside the list's clip, so it scrolls out with its row.
		valueBox.method_25394(graphics, mouseX, mouseY, partialTick);
		graphics.method_44380();
		int viewport = listBottom - listTop;
		ScreenDraw.scrollbar(graphics, x + listWidth - SCROLLBAR_WIDTH - 1, listTop, viewport, viewport, contentHeight(), scroll);
		graphics.method_51439(field_22793, class_2561.method_43471(stylePageHovered ? KEY_STYLE_PAGE_HINT : KEY_HINT),
				left + PADDING, top + PANEL_HEIGHT - FOOTER - PADDING, COLOR_MUTED, false);
		int trailY = top + PANEL_HEIGHT - FOOTER + 3;
		graphics.method_25294(left + PADDING - 1, trailY - 1, left + PADDING + 81, trailY + 15, COLOR_SUNK);
		graphics.method_49601(left + PADDING - 1, trailY - 1, 82, 16, COLOR_BORDER);
		// This must equal swatchX in layout(), where the animation toggle is placed beside the
		// swatch.
		int swatchX = left + PADDING + 86 + BUTTON_WIDTH + 30;
		graphics.method_25294(swatchX, trailY + 2, swatchX + TRAIL_SWATCH_SIZE, trailY + 2 + TRAIL_SWATCH_SIZE, trailSwatch());
		graphics.method_49601(swatchX, trailY + 2, TRAIL_SWATCH_SIZE, TRAIL_SWATCH_SIZE, COLOR_BORDER);
		nameBox.method_25394(graphics, mouseX, mouseY, partialTick);
		trailBox.method_25394(graphics, mouseX, mouseY, partialTick);
		// The panel fill near the top of this method covers anything drawn before it, so the text
		// boxes and footer widgets are drawn again here.
		for (class_339 button : footerButtons) {
			button.method_25394(graphics, mouseX, mouseY, partialTick);
		}
	}

	/** Registers a footer widget so it is drawn over the panel, and adds it like any other. */
	private <T extends class_339> T combat_styles$footer(T widget) {
		footerButtons.add(widget);
		return method_37063(widget);
	}

	/** The swatch's fill: the authored colour, or dark grey while the box is blank. */
	private int trailSwatch() {
		// A blank box shows a fixed dark grey, so no colour parse runs on empty text.
		if (trailColor == null || trailColor.isBlank()) {
			return 0xFF3A352C;
		}
		return new StyleAffix.TrailColor(trailColor.trim(), true).argb();
	}

	private boolean isAttribute(Field field) {
		return field.key().startsWith(ATTRIBUTE_PREFIX);
	}

	private String attributeIdOf(Field field) {
		return field.key().substring(ATTRIBUTE_PREFIX.length());
	}

	/** The total content height: each field row plus its section dividers, the attributes' add-row, the
	 *  identity section and the affix list, laid end to end. Used to bound the scroll range. */
	private int contentHeight() {
		int height = 0;
		String section = null;
		for (Field field : fields) {
			if (!field.sectionKey().equals(section)) {
				section = field.sectionKey();
				height += SECTION_HEIGHT;
			}
			height += ROW_HEIGHT;
		}
		height += ROW_HEIGHT; // the trailing "add attribute" row, part of the scrolling content
		// The identity section: a header and its rows.
		height += SECTION_HEIGHT + ROW_HEIGHT * combat_styles$identityRows();
		if (combat_styles$hasAffixSection()) {
			height += SECTION_HEIGHT; // the affixes divider
		}
		// The linked affix list: its rows plus the add prompt, under the affixes divider.
		if (ownAffixes != null) {
			height += ROW_HEIGHT * (ownAffixes.size() + 1);
		}
		return height;
	}

	@Override
	protected int maxScroll() {
		// This is the same span as editorListBottom() minus editorListTop(): 246 - 50 - 14 - 62 =
		// 120 pixels. Content shorter than that gives a maximum of 0, so the list does not scroll.
		int viewport = top + PANEL_HEIGHT - FOOTER - LIST_BOTTOM_GAP - (top + HEADER);
		return java.lang.Math.max(0, contentHeight() - viewport);
	}

	/** The short label shown for an operation in a row's chip. */
	private static String operationLabel(class_1322.class_1323 operation) {
		// Only field_6330 and field_6331 get percent labels; any other operation reads "flat".
		return switch (operation) {
			case field_6330 -> "%base";
			case field_6331 -> "%tot";
			default -> "flat";
		};
	}

	/** Cycles an operation flat -> %base -> %tot -> flat, so the chip rotates through the three. */
	private static class_1322.class_1323 nextOperation(class_1322.class_1323 operation) {
		// Any operation outside the cycle goes back to field_6328, the flat one.
		return switch (operation) {
			case field_6328 -> class_1322.class_1323.field_6330;
			case field_6330 -> class_1322.class_1323.field_6331;
			default -> class_1322.class_1323.field_6328;
		};
	}

	/** Whether {@code field} reads its section as inherited, so the editor shows the base value and
	 *  refuses to edit it - the row is read-only, with the switch in plain sight to take it back. */
	private boolean combat_styles$inherited(Field field) {
		// Only PARENT mode locks a row; an editor without inherit groups never locks one.
		return inherit != null && inherit.mode(combat_styles$groupOf(field.sectionKey())) == InheritMode.PARENT;
	}

	/** Renders one numeric row at content-row {@code index}: an alternating tint, the label, its operation
	 *  chip (attributes only), the value (hidden for the active row, which shows the inline editor instead),
	 *  the -/+ buttons, and — for attributes — a right-side remove button. */
	private void renderRow(class_332 graphics, Field field, double raw, int x, int y, int listWidth, int index, int mouseX, int mouseY) {
		boolean locked = combat_styles$inherited(field);
		// A locked row shows its base, while the edited value stays in values. Switching the
		// section back to its own value shows that value again.
		double value = locked ? field.base() : raw;
		// The comparison is exact, so a value stepped back onto its base reads as unchanged.
		boolean changed = !locked && value != field.base();
		if ((index & 1) == 1) {
			graphics.method_25294(x, y, x + listWidth - 4 - 2, y + ROW_HEIGHT, COLOR_ROW_ALT);
		}
		// A changed row wears one accent stripe, not a wash over its whole width.
		if (changed) {
			graphics.method_25294(x, y, x + 2, y + ROW_HEIGHT, COLOR_CHANGED);
		}
		graphics.method_51439(this.field_22793, class_2561.method_43471(field.labelKey()), x + 6, y + 6, changed ? COLOR_CHANGED : COLOR_TEXT, false);
		// Attribute rows reserve REMOVE_WIDTH + 4 = 14 pixels at the right for the remove glyph,
		// which pushes their step buttons left. The click handler repeats this arithmetic.
		int right = x + listWidth - 4 - 6 - (isAttribute(field) ? REMOVE_WIDTH + 4 : 0);
		int minusX = right - 2 * STEP_WIDTH - BUTTON_GAP;
		int plusX = right - STEP_WIDTH;
		// The op chip ("flat"/"%base"/"%tot") sits just left of the -/+ buttons, cycling the operation on a click.
		if (isAttribute(field)) {
			class_1322.class_1323 operation = operations.getOrDefault(attributeIdOf(field), class_1322.class_1323.field_6328);
			int opX = minusX - OP_WIDTH - BUTTON_GAP;
			boolean hovered = ScreenDraw.isWithin(mouseX, mouseY, opX, y + 3, OP_WIDTH, BUTTON_HEIGHT - 4);
			graphics.method_25294(opX, y + 3, opX + OP_WIDTH, y + ROW_HEIGHT - 3, hovered ? 0x40FFFFFF : 0x20FFFFFF);
			String label = operationLabel(operation);
			graphics.method_51433(this.field_22793, label, opX + OP_WIDTH / 2 - this.field_22793.method_1727(label) / 2, y + 6, hovered ? COLOR_ACCENT : COLOR_MUTED, false);
		}
		// The remove button sits at the row's right edge, past the +.
		if (isAttribute(field)) {
			boolean removeHover = ScreenDraw.isWithin(mouseX, mouseY, x + listWidth - 4 - REMOVE_WIDTH - 2, y + 4, REMOVE_WIDTH, BUTTON_HEIGHT - 6);
			graphics.method_51433(this.field_22793, REMOVE_LABEL, x + listWidth - 4 - REMOVE_WIDTH, y + 6, removeHover ? COLOR_BAD : COLOR_MUTED, false);
		}
		// The row being typed shows only the inline box: its value text and step buttons are not
		// drawn.
		if (index == editingRow) {
			// The inline editor replaces the value display, anchored left of the -/+ buttons.
			valueBox.method_46421(minusX - OP_WIDTH - 74);
			valueBox.method_46419(y + 4);
			return;
		}
		// On attribute rows the value ends left of the operation chip; on other rows it ends 8
		// pixels short of the minus button.
		int valueRight = isAttribute(field) ? minusX - OP_WIDTH - REMOVE_WIDTH : minusX - 8;
		String shown = StyleText.formatDecimal(value);
		int valueLeft = valueRight - this.field_22793.method_1727(shown);
		// An editable number highlights as a field under the mouse.
		if (!locked) {
			ScreenDraw.hoverField(graphics, valueLeft, y + 3, this.field_22793.method_1727(shown), BUTTON_HEIGHT - 4, mouseX, mouseY);
		}
		graphics.method_51433(this.field_22793, shown, valueLeft, y + 6, locked ? COLOR_LOCKED : (changed ? COLOR_CHANGED : COLOR_MUTED), false);
		if (locked) {
			return; // the read-only row: no step buttons
		}
		drawStep(graphics, minusX, y, "-", mouseX, mouseY);
		drawStep(graphics, plusX, y, "+", mouseX, mouseY);
	}

	/** Draws one -/+ step button, highlighting on hover. */
	private void drawStep(class_332 graphics, int x, int y, String label, int mouseX, int mouseY) {
		boolean hovered = ScreenDraw.isWithin(mouseX, mouseY, x, y + 3, STEP_WIDTH, BUTTON_HEIGHT - 4);
		graphics.method_25294(x, y + 3, x + STEP_WIDTH, y + ROW_HEIGHT - 3, hovered ? 0x40FFFFFF : 0x20FFFFFF);
		graphics.method_51433(this.field_22793, label, x + STEP_WIDTH / 2 - this.field_22793.method_1727(label) / 2, y + 6, hovered ? COLOR_ACCENT : COLOR_TEXT, false);
	}

	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		// The scrollbar track takes its clicks first.
		if (combat_styles$clickScrollbar(mouseX, mouseY)) {
			return true;
		}
		// The section headers' inherit toggles.
		if (combat_styles$clickInherit(mouseX, mouseY)) {
			return true;
		}
		// The linked affix list rows sit past the affix section's divider.
		if (combat_styles$clickAffixes(mouseX, mouseY)) {
			return true;
		}
		// The identity rows sit past the attributes' add row.
		if (combat_styles$clickIdentity(mouseX, mouseY)) {
			return true;
		}
		// Clicks into the name box focus it and place the caret.
		if (nameBox.method_25402(mouseX, mouseY, button)) {
			method_25395(nameBox);
			return true;
		}
		// Clicks into the inline value editor place its caret; a click outside it closes (and commits) it.
		if (valueBox.method_1885() && valueBox.method_25402(mouseX, mouseY, button)) {
			method_25395(valueBox);
			return true;
		}
		// Any click that gets this far lands outside the open value box, so the typed value is
		// committed before the click is handled.
		if (editingRow >= 0) {
			commitEdit();
		}
		// The "+ add" row opens the attribute picker.
		if (clickedAddAttribute(mouseX, mouseY)) {
			openAttributePicker();
			return true;
		}
		int x = left + PADDING;
		int listWidth = PANEL_WIDTH - 2 * PADDING;
		int listTop = editorListTop();
		// Clicks above or below the list fall through to super, where the footer widgets take
		// them.
		if (outsideList(mouseY)) {
			return super.method_25402(mouseX, mouseY, button);
		}
		String section = null;
		int y = listTop - scroll;
		// This walk must match the paint loop in method_25394 row for row. A header's height is
		// added each time the section key changes, and each row then adds ROW_HEIGHT. A change to
		// either loop shifts every hit below it off its painted row.
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			if (!field.sectionKey().equals(section)) {
				section = field.sectionKey();
				y += SECTION_HEIGHT;
			}
			int right = x + listWidth - 4 - 6 - (isAttribute(field) ? REMOVE_WIDTH + 4 : 0);
			int minusX = right - 2 * STEP_WIDTH - BUTTON_GAP;
			int plusX = right - STEP_WIDTH;
			// Remove (attributes only) sits at the row's right edge.
			if (isAttribute(field) && ScreenDraw.isWithin((int) mouseX, (int) mouseY, x + listWidth - 4 - REMOVE_WIDTH - 2, y + 4, REMOVE_WIDTH, BUTTON_HEIGHT - 6)) {
				removeAttributeField(i);
				return true;
			}
			// A click on the value area (left of the -/+ buttons) opens the inline editor.
			int valueRight = isAttribute(field) ? minusX - OP_WIDTH - REMOVE_WIDTH : minusX - 8;
			// The hit area starts where renderRow places the inline box (minusX - OP_WIDTH - 74).
			// It covers the value text and the blank space to its left. max(1, ...) keeps the
			// width positive.
			int valueLeft = minusX - OP_WIDTH - 74;
			if (ScreenDraw.isWithin((int) mouseX, (int) mouseY, valueLeft, y + 3, java.lang.Math.max(1, valueRight - valueLeft), BUTTON_HEIGHT - 4)) {
				beginEdit(i);
				return true;
			}
			// step() already applies the shift multiplier.
			if (ScreenDraw.isWithin((int) mouseX, (int) mouseY, minusX, y + 3, STEP_WIDTH, BUTTON_HEIGHT - 4)) {
				step(i, field, -1);
				return true;
			}
			if (ScreenDraw.isWithin((int) mouseX, (int) mouseY, plusX, y + 3, STEP_WIDTH, BUTTON_HEIGHT - 4)) {
				step(i, field, 1);
				return true;
			}
			// The operation chip cycles flat -> %base -> %tot on a click (attribute rows only).
			if (isAttribute(field)) {
				int opX = minusX - OP_WIDTH - BUTTON_GAP;
				if (ScreenDraw.isWithin((int) mouseX, (int) mouseY, opX, y + 3, OP_WIDTH, BUTTON_HEIGHT - 4)) {
					String id = attributeIdOf(field);
					class_1322.class_1323 from = operations.getOrDefault(id, class_1322.class_1323.field_6328);
					class_1322.class_1323 to = nextOperation(from);
					operations.put(id, to);
					// Keep the author's number: convert it between percent and flat display space.
					values.set(i, toDisplayed(toStored(values.get(i), from), to));
					return true;
				}
			}
			y += ROW_HEIGHT;
		}
		return super.method_25402(mouseX, mouseY, button);
	}

	/** Nudges a numeric field one step (negative {@code direction} lowers), five with shift held, clamped
	 *  to its range and rounded so repeated steps don't drift into float noise. */
	private void step(int index, Field field, int direction) {
		if (combat_styles$inherited(field)) {
			return; // inherited fields answer no step buttons: the switch is the way in
		}
		// Shift walks five steps at once: a 0.05 step moves 0.25, and a 5-degree step moves 25.
		double multiplier = method_25442() ? 5.0 : 1.0;
		double next = values.get(index) + field.step() * direction * multiplier;
		next = java.lang.Math.clamp(next, field.min(), field.max());
		// Rounding to three decimals keeps repeated steps exact; 0.1 plus 0.2 lands on 0.3 rather
		// than 0.30000000000000004. Clamping comes first, so a rounded value never leaves the
		// range.
		values.set(index, java.lang.Math.round(next * 1000.0) / 1000.0);
	}

	/** The top of the scrolling list body (just under the header). */
	private int editorListTop() {
		return top + HEADER;
	}

	/** The bottom of the scrolling list body (just above the footer gap). */
	private int editorListBottom() {
		return top + PANEL_HEIGHT - FOOTER - LIST_BOTTOM_GAP;
	}

	/** True if {@code mouseY} lies above or below the scrolling list body. */
	private boolean outsideList(double mouseY) {
		// The edges are inclusive: a y exactly on the list's top or bottom counts as inside.
		return mouseY < editorListTop() || mouseY > editorListBottom();
	}

	/** True if the click is on the trailing "add attribute" row, which sits after the attribute fields. */
	private boolean clickedAddAttribute(double mouseX, double mouseY) {
		int x = left + PADDING;
		int listWidth = PANEL_WIDTH - 2 * PADDING;
		int listTop = editorListTop();
		if (outsideList(mouseY)) {
			return false;
		}
		String section = null;
		int y = listTop - scroll;
		for (Field field : fields) {
			if (!field.sectionKey().equals(section)) {
				section = field.sectionKey();
				y += SECTION_HEIGHT;
			}
			y += ROW_HEIGHT;
		}
		// The add row's y comes from the same header-and-row walk as the paint loop.
		return ScreenDraw.isWithin((int) mouseX, (int) mouseY, x, y, listWidth - 4 - 2, ROW_HEIGHT);
	}

	/** The chosen hitbox shape, or the inherited readout while none is chosen. */
	private String combat_styles$hitboxLabel() {
		return hitboxChoice.isBlank() ? class_2561.method_43471(KEY_INHERITED).getString()
				: StyleText.prettify(hitboxChoice);
	}

	/** The swing sound's readout: the inherited readout, the silence readout, or the sound's name. */
	private String combat_styles$soundLabel() {
		if (soundChoice.isBlank()) {
			return class_2561.method_43471(KEY_INHERITED).getString();
		}
		return AttackOverride.isSilent(soundChoice)
				? class_2561.method_43471(KEY_NO_SOUND).getString() : StyleText.soundName(soundChoice);
	}

	/** The damage-type readout: blank reads as the physical preset, anything else its prettified name. */
	private String combat_styles$damageTypeLabel() {
		return damageTypeChoice.isBlank() ? class_2561.method_43471(KEY_PHYSICAL).getString()
				: StyleText.prettify(damageTypeChoice);
	}

	/** The identity section's row count: the picks, plus the page toggle when shown. */
	private int combat_styles$identityRows() {
		return stylePageShown ? IDENTITY_ROWS + 1 : IDENTITY_ROWS;
	}

	/** The page's readout truth: the pick once touched, the style's own default before. */
	private boolean combat_styles$natural() {
		return stylePageChoice != null ? stylePageChoice : StylePool.definedNatural(page.styleId());
	}

	/** The availability readout: the inherited names when untouched, the chosen names once changed. */
	private String combat_styles$conditionsLabel() {
		List<String> shown = conditionChoice == null ? inheritedConditions : conditionChoice;
		// An empty list shows the "none" readout rather than a blank.
		String names = shown.isEmpty()
				? class_2561.method_43471(KEY_NO_CONDITIONS).getString()
				: StyleText.conditionNames(AttackOverride.conditionsOf(shown)).getString();
		// An overridden list is marked as changed.
		return conditionChoice == null ? names
				: class_2561.method_43469(KEY_CONDITIONS_CHANGED, names).getString();
	}

	/** Opens the toggle-list editor seeded with the current conditions; a pick equal to the inherited
	 *  list clears the override. */
	private void combat_styles$openConditions() {
		List<String> current = conditionChoice == null ? inheritedConditions : conditionChoice;
		// Picking exactly the inherited list stores null, so the row reads as inherited again and
		// apply authors no conditions.
		field_22787.method_1507(new MultiChoiceScreen(this, class_2561.method_43471(KEY_CONDITIONS),
				AttackConditions.names(), current,
				picked -> conditionChoice = AttackOverride.sameConditions(picked, inheritedConditions)
						? null : List.copyOf(picked))
				.withDefaults(inheritedConditions)
				.withLabels(name -> StyleText.conditionName(AttackOverride.conditionNamed(name)))
				.withHints(name -> List.of(class_2561.method_43471(
						CONDITION_HINT_PREFIX + name.toLowerCase(Locale.ROOT)))));
	}

	private void combat_styles$identityRow(class_332 graphics, String labelKey,
			String value, int x, int y, int listWidth, int mouseX, int mouseY) {
		boolean hovered = ScreenDraw.isWithin(mouseX, mouseY, x, y, listWidth - 4 - 2, ROW_HEIGHT);
		ScreenDraw.rowBackground(graphics, x, y, listWidth - 4 - 2, ROW_HEIGHT, 0, hovered, false);
		graphics.method_51439(this.field_22793, class_2561.method_43471(labelKey), x + 6, y + 6, COLOR_TEXT, false);
		int right = x + listWidth - 4 - 8;
		// The readout turns accent on hover; a click changes the pick.
		ScreenDraw.hoverField(graphics, right - this.field_22793.method_1727(value), y + 3, this.field_22793.method_1727(value),
				ROW_HEIGHT - 6, mouseX, mouseY);
		graphics.method_51433(this.field_22793, value, right - this.field_22793.method_1727(value), y + 6,
				hovered ? COLOR_ACCENT : COLOR_MUTED, false);
	}

	/** One affix row: its name (red when unknown, green when tuned) and the same x remove glyph the
	 *  numeric rows carry (red on hover). */
	private void combat_styles$affixRow(class_332 graphics, String affix, int x, int y,
			int listWidth, int mouseX, int mouseY) {
		int width = listWidth - 4 - 2;
		boolean hovered = ScreenDraw.isWithin(mouseX, mouseY, x, y, width, ROW_HEIGHT);
		ScreenDraw.rowBackground(graphics, x, y, width, ROW_HEIGHT, 0, hovered, false);
		// Unknown affixes show in the bad colour, tuned ones in the good colour, and the rest in
		// plain text.
		boolean known = AffixRegistry.get(affix) != null;
		boolean tuned = ownTuning != null && ownTuning.containsKey(affix);
		// The name is trimmed to leave room for the x.
		ScreenDraw.drawTrimmed(graphics, this.field_22793, StyleText.prettify(affix), x + 6, y + 6,
				width - REMOVE_WIDTH - 12,
				!known ? COLOR_BAD : tuned ? COLOR_GOOD : COLOR_TEXT);
		int removeX = x + width - REMOVE_WIDTH - 4;
		boolean removeHover = ScreenDraw.isWithin(mouseX, mouseY, removeX, y + 4, REMOVE_WIDTH, BUTTON_HEIGHT - 6);
		graphics.method_51433(this.field_22793, REMOVE_LABEL, removeX, y + 6, removeHover ? COLOR_BAD : COLOR_MUTED, false);
	}

	/** The trailing "add" prompt of the linked list - {@link #KEY_ADD_ATTRIBUTE}'s affix twin. */
	private void combat_styles$addAffixRow(class_332 graphics, int x, int y, int listWidth, int mouseX, int mouseY) {
		int width = listWidth - 4 - 2;
		boolean hovered = ScreenDraw.isWithin(mouseX, mouseY, x, y, width, ROW_HEIGHT);
		ScreenDraw.rowBackground(graphics, x, y, width, ROW_HEIGHT, 0, hovered, false);
		class_2561 label = class_2561.method_43471(KEY_ADD_AFFIX_ROW);
		ScreenDraw.hoverField(graphics, x + 6, y + 3, this.field_22793.method_27525(label), ROW_HEIGHT - 6, mouseX, mouseY);
		graphics.method_51439(this.field_22793, label, x + 6, y + 6, hovered ? COLOR_ACCENT : COLOR_MUTED, false);
	}

	/** True when the affixes section header is shown: in inherit mode, or with a linked affix list. */
	private boolean combat_styles$hasAffixSection() {
		return inherit != null || ownAffixes != null;
	}

	/** Where the linked list starts: past the identity picks, under the affixes divider. */
	private int combat_styles$affixTop() {
		// This skips the identity rows (four, or five with the page toggle) and, when it is
		// present, the affixes divider.
		int y = combat_styles$identityTop() + ROW_HEIGHT * combat_styles$identityRows();
		if (combat_styles$hasAffixSection()) {
			y += SECTION_HEIGHT;
		}
		return y;
	}

	/** The linked list's hits: remove on the glyph, open on the body, prompt at the end. */
	private boolean combat_styles$clickAffixes(double mouseX, double mouseY) {
		if (ownAffixes == null) {
			return false;
		}
		int x = left + PADDING;
		int listWidth = PANEL_WIDTH - 2 * PADDING;
		if (outsideList(mouseY)) {
			return false;
		}
		int width = listWidth - 4 - 2;
		int y = combat_styles$affixTop();
		for (int index = 0; index < ownAffixes.size(); index++) {
			// The remove glyph sits inside the row body, so it is tested first. Otherwise a click
			// on it would open tuning instead of removing the affix.
			if (ScreenDraw.isWithin(mouseX, mouseY, x + width - REMOVE_WIDTH - 4, y + 4, REMOVE_WIDTH, BUTTON_HEIGHT - 6)) {
				// Removing shifts later entries up. The method returns at once, so the loop never
				// reads past the shortened list.
				ownAffixes.remove(index);
				combat_styles$pushAffixes();
				return true;
			}
			if (ScreenDraw.isWithin(mouseX, mouseY, x, y, width, ROW_HEIGHT)) {
				combat_styles$openAffixTuning(ownAffixes.get(index));
				return true;
			}
			y += ROW_HEIGHT;
		}
		if (ScreenDraw.isWithin(mouseX, mouseY, x, y, width, ROW_HEIGHT)) {
			field_22787.method_1507(new EquipmentAffixPickerScreen(this, ownAffixes, picked -> {
				// A cancelled pick (null) and an affix already listed are both ignored, so the
				// list never holds duplicates.
				if (picked != null && !ownAffixes.contains(picked)) {
					ownAffixes.add(picked);
					combat_styles$pushAffixes();
				}
			}));
			return true;
		}
		return false;
	}

	/** The damage-bearing placements' attacks, in placement order. */
	private List<ExtraAttack> combat_styles$extras() {
		// Non-damaging placements are skipped, so positions in this list are not positions in
		// slashes. combat_styles$applyExtraBoxes maps them back.
		List<ExtraAttack> found = new ArrayList<>();
		for (SlashPlacement slash : slashes) {
			if (slash.mode().dealsDamage()) {
				found.add(slash.asAttack());
			}
		}
		return found;
	}

	/** Folds one damage-bearing slash's edited boxes back into its placement. */
	private void combat_styles$applyExtraBoxes(int index, HitboxSet applied) {
		// index counts only damage-bearing slashes, in the order combat_styles$extras() handed to
		// the hitbox editor. For example, with slashes [non-damaging, damaging, damaging], index 1
		// updates the third slash.
		int seen = 0;
		for (int at = 0; at < slashes.size(); at++) {
			SlashPlacement slash = slashes.get(at);
			if (slash.mode().dealsDamage()) {
				if (seen == index) {
					slashes.set(at, slash.withAttack(slash.asAttack().withBoxes(applied)));
					return;
				}
				seen++;
			}
		}
	}

	/** The current editor value of a named field, or {@code fallback} when it is not shown. */
	private double combat_styles$valueOf(String key, double fallback) {
		for (int index = 0; index < fields.size(); index++) {
			if (fields.get(index).key().equals(key)) {
				return values.get(index);
			}
		}
		return fallback;
	}

	/** Reports the current affix list to the host. */
	private void combat_styles$pushAffixes() {
		if (onAffixes != null) {
			// The host gets an unmodifiable copy, so later edits to ownAffixes do not reach its
			// list.
			onAffixes.accept(List.copyOf(ownAffixes));
		}
	}

	/** Opens the tuning editor for a known affix when tuning is linked. */
	private void combat_styles$openAffixTuning(String affixId) {
		StyleAffix target = AffixRegistry.get(affixId);
		// A body click on an unknown affix, or on an editor without a tuning link, opens nothing.
		if (target == null || ownTuning == null) {
			return;
		}
		field_22787.method_1507(new AffixTuningScreen(this, target, ownTuning.get(affixId), result -> {
			if (result == null) {
				// A null result clears this affix's tuning entry, and a non-null one replaces it.
				ownTuning.remove(affixId);
			} else {
				ownTuning.put(affixId, result);
			}
			if (onTuning != null) {
				// The host gets an unmodifiable snapshot after every change, before Apply and
				// whether or not Apply follows.
				onTuning.accept(Map.copyOf(ownTuning));
			}
		}));
	}

	/** The screen y of the identity section's first row, derived from the scrolled list's layout. */
	private int combat_styles$identityTop() {
		int y = editorListTop() - scroll;
		String section = null;
		for (Field field : fields) {
			if (!field.sectionKey().equals(section)) {
				section = field.sectionKey();
				y += SECTION_HEIGHT;
			}
			y += ROW_HEIGHT;
		}
		// This mirrors the paint order: every field row with its headers, then the add-attribute
		// row, then the identity header. It also feeds combat_styles$affixTop, so the identity and
		// affix hits move with it.
		return y + ROW_HEIGHT + SECTION_HEIGHT; // the attributes' add row and the identity divider
	}

	private boolean combat_styles$clickIdentity(double mouseX, double mouseY) {
		int x = left + PADDING;
		int listWidth = PANEL_WIDTH - 2 * PADDING;
		if (outsideList(mouseY)) {
			return false;
		}
		int y = combat_styles$identityTop();
		int width = listWidth - 4 - 2;
		// The hitbox row cycles its shapes; the other rows open their pickers.
		if (ScreenDraw.isWithin(mouseX, mouseY, x, y, width, ROW_HEIGHT)) {
			// An authored shape not in HITBOX_TYPES reads as index 0, so the first click lands on
			// "horizontal_plane". floorMod wraps the step past "forward_box" back to the blank
			// inherit entry.
			int next = indexOf(HITBOX_TYPES, hitboxChoice) + 1;
			hitboxChoice = HITBOX_TYPES[java.lang.Math.floorMod(next, HITBOX_TYPES.length)];
			return true;
		}
		if (ScreenDraw.isWithin(mouseX, mouseY, x, y + ROW_HEIGHT, width, ROW_HEIGHT)) {
			field_22787.method_1507(new SoundPickerScreen(this, page, soundChoice,
					picked -> soundChoice = picked == null ? "" : picked));
			return true;
		}
		if (ScreenDraw.isWithin(mouseX, mouseY, x, y + ROW_HEIGHT * 2, width, ROW_HEIGHT)) {
			field_22787.method_1507(new ChoicePickerScreen(this, class_2561.method_43471(KEY_DAMAGE_TYPE),
					EffectChoices.damageTypeIds(), damageTypeChoice,
					picked -> damageTypeChoice = picked == null ? "" : picked));
			return true;
		}
		if (ScreenDraw.isWithin(mouseX, mouseY, x, y + ROW_HEIGHT * 3, width, ROW_HEIGHT)) {
			combat_styles$openConditions();
			return true;
		}
		// The page toggle flips the shown state outright.
		if (stylePageShown && ScreenDraw.isWithin(mouseX, mouseY, x, y + ROW_HEIGHT * IDENTITY_ROWS, width, ROW_HEIGHT)) {
			// The new pick is the opposite of what the row shows now, whether that came from an
			// earlier pick or from the style's default.
			stylePageChoice = !combat_styles$natural();
			return true;
		}
		return false;
	}

	private static int indexOf(String[] values, String value) {
		for (int index = 0; index < values.length; index++) {
			if (values[index].equals(value)) {
				return index;
			}
		}
		// Any value not in the array maps to 0, the blank entry.
		return 0;
	}

	/** Hit-tests the section headers' inherit toggles. */
	private boolean combat_styles$clickInherit(double mouseX, double mouseY) {
		if (inherit == null) {
			return false;
		}
		int x = left + PADDING;
		int listWidth = PANEL_WIDTH - 2 * PADDING;
		int listTop = editorListTop();
		if (outsideList(mouseY)) {
			return false;
		}
		String section = null;
		int y = listTop - scroll;
		for (Field field : fields) {
			if (!field.sectionKey().equals(section)) {
				section = field.sectionKey();
				if (ScreenDraw.isWithin((int) mouseX, (int) mouseY, combat_styles$inheritX(x, listWidth), y, INHERIT_WIDTH, SECTION_HEIGHT)) {
					// Each toggle is written back to the host at once, not on Apply.
					inherit = inherit.toggle(combat_styles$groupOf(section));
					if (onInherit != null) {
						onInherit.accept(inherit);
					}
					return true;
				}
				y += SECTION_HEIGHT;
			}
			y += ROW_HEIGHT;
		}
		y += ROW_HEIGHT; // the attributes' add row precedes the identity divider
		if (combat_styles$clickSection(mouseX, mouseY, SECTION_IDENTITY, x, listWidth, y)) {
			return true;
		}
		y += SECTION_HEIGHT + ROW_HEIGHT * combat_styles$identityRows(); // the identity rows, then the affixes divider
		return combat_styles$clickSection(mouseX, mouseY, SECTION_AFFIXES, x, listWidth, y);
	}

	/** One section header's toggle, for the identity and affixes sections. */
	private boolean combat_styles$clickSection(double mouseX, double mouseY, String section, int x, int listWidth, int y) {
		if (!ScreenDraw.isWithin((int) mouseX, (int) mouseY, combat_styles$inheritX(x, listWidth), y, INHERIT_WIDTH, SECTION_HEIGHT)) {
			return false;
		}
		inherit = inherit.toggle(combat_styles$groupOf(section));
		if (onInherit != null) {
			onInherit.accept(inherit);
		}
		return true;
	}

	/** The index of the numeric row under the mouse (the add-row and footer don't count), or -1. */
	@Override
	protected int rowAt(double mouseX, double mouseY) {
		int x = left + PADDING;
		int listWidth = PANEL_WIDTH - 2 * PADDING;
		int listTop = editorListTop();
		if (outsideList(mouseY)) {
			return -1;
		}
		String section = null;
		int y = listTop - scroll;
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			if (!field.sectionKey().equals(section)) {
				section = field.sectionKey();
				y += SECTION_HEIGHT;
			}
			// The hit width is the full list width, scrollbar column included.
			if (ScreenDraw.isWithin((int) mouseX, (int) mouseY, x, y, listWidth, ROW_HEIGHT)) {
				return i;
			}
			y += ROW_HEIGHT;
		}
		return -1;
	}

	/** Wheel: shift steps the row under the cursor; otherwise the content scrolls. */
	@Override
	public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
		int row = rowAt(mouseX, mouseY);
		// With shift held over a numeric row, the wheel steps that row. Over the add row, the
		// identity rows or the affix rows, rowAt gives -1 and the wheel scrolls instead.
		if (method_25442() && row >= 0) {
			// signum turns any wheel delta into one step up or down. A zero delta steps by nothing
			// and only re-rounds the value.
			step(row, fields.get(row), (int) java.lang.Math.signum(scrollY));
			return true;
		}
		// One wheel notch moves one row height, 20 pixels. The clamp keeps the scroll between 0
		// and maxScroll().
		scroll = java.lang.Math.clamp(scroll - (int) (scrollY * ROW_HEIGHT), 0, maxScroll());
		return true;
	}

	/** Routes keys to the inline editor first: Enter commits, Escape backs out, everything else is the
	 *  text box's. A focused name box takes every key but Escape. Otherwise Enter applies and Ctrl+R resets. */
	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		if (editingRow >= 0) {
			if (keyCode == KEY_ENTER) {
				commitEdit();
				return true;
			}
			// 256 is the Escape key: it closes the inline box without committing.
			if (keyCode == 256) {
				cancelEdit();
				return true;
			}
			// Keys the value box does not take fall through to super.
			return valueBox.method_25404(keyCode, scanCode, modifiers) || super.method_25404(keyCode, scanCode, modifiers);
		}
		// While the name field is focused, let it consume its keys so typing never applies or resets.
		if (nameBox.method_25370() && keyCode != 256) {
			return nameBox.method_25404(keyCode, scanCode, modifiers) || super.method_25404(keyCode, scanCode, modifiers);
		}
		if (keyCode == KEY_ENTER) {
			apply();
			return true;
		}
		// Reset needs Ctrl, so a bare R never throws away the edits.
		if (keyCode == KEY_R && method_25441()) {
			resetAll();
			return true;
		}
		return super.method_25404(keyCode, scanCode, modifiers);
	}

	/** Returns every field to its base value and clears the condition override. */
	private void resetAll() {
		// Only the numeric rows and the condition pick go back. The toggles, the other picks, the
		// trail, slashes, boxes and name keep their current state.
		for (int i = 0; i < fields.size(); i++) {
			values.set(i, fields.get(i).base());
		}
		conditionChoice = null;
	}

	/** Routes typed characters to the inline editor or the focused name box. */
	@Override
	public boolean method_25400(char character, int modifiers) {
		if (editingRow >= 0) {
			// While a row is being typed, characters go only to the value box.
			return valueBox.method_25400(character, modifiers);
		}
		if (nameBox.method_25370()) {
			return nameBox.method_25400(character, modifiers);
		}
		return super.method_25400(character, modifiers);
	}

	/** Esc returns to the parent screen without applying. */
	@Override
	public void method_25419() {
		// Numeric, toggle and pick edits are dropped here. Affix and tuning changes were already
		// reported to their callbacks as they were made.
		field_22787.method_1507(parent);
	}

	@Override
	public boolean method_25421() {
		return false;
	}
}
