/*
 * Edits the tooltip override of one triggered effect, with a scrollable row list on the left and a
 * draggable live preview. Every change replaces the immutable effect copy, through setOverride or
 * a direct effect update, and then calls rebuild. rebuild regenerates the lines from the
 * definition supplier, rebuilds the rows and preview keys, and hands off to place, which lays the
 * rows out in pixels. Opening a row starts an edit in the docked box, and commitEdit writes the
 * trimmed text back; most other clicks commit first so typed text is not lost. Apply commits,
 * passes the effect to the callback and returns to the parent screen.
 */
package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_5481;
import net.minecraft.class_5684;
import net.jalvoto.combat_styles.client.tooltip.TooltipPanel;
import net.jalvoto.combat_styles.equipment.EquipmentDefinition;
import net.jalvoto.combat_styles.equipment.EquipmentTooltip;
import net.jalvoto.combat_styles.equipment.TooltipOverride;
import net.jalvoto.combat_styles.equipment.TriggeredEffect;
import net.jalvoto.combat_styles.item.ItemTooltip;
import net.jalvoto.combat_styles.item.TooltipGem;
import org.lwjgl.glfw.GLFW;

/**
 * Arrange and tidy one effect's tooltip.
 *
 * Two panes: the rows on the left, and a preview of the tooltip on a draggable panel, rendered
 * with {@link TooltipPanel}. The preview shows only the lines that are visible right now.
 *
 * Editing a row is a click, hiding is a right-click, and the arrows and the x are buttons. Preview
 * lines can be dragged onto each other to reorder them. Opening a row shows a docked editing bar
 * at the bottom (a title, the input, token chips, then a live preview). Nothing is applied until
 * the apply button is pressed. The list scrolls by pixel.
 */
public class TooltipEditorScreen extends PanelScreen {

	/**
	 * Outer spacing, the list panel's width bounds, and its share of the free width. PREVIEW_MIN
	 * is the least room left for the preview, and HEADER and FOOTER reserve pixels above and below
	 * the row list.
	 */
	private static final int MARGIN = 8;
	private static final int GAP = 8;
	private static final int PANEL_MIN = 300;
	private static final int PANEL_MAX = 520;
	private static final int PANEL_MAX_HEIGHT = 380;
	private static final float PANEL_SHARE = 0.6f;
	private static final int PREVIEW_MIN = 150;
	private static final int HEADER = 40;
	private static final int FOOTER = 30;

	/**
	 * Row geometry: each wrapped text line is LINE_HEIGHT tall and each row adds ROW_PAD, so a row
	 * that wraps to two lines is 2 * 10 + 6 = 26 pixels high.
	 */
	private static final int LINE_HEIGHT = 10;
	private static final int ROW_PAD = 6;
	private static final int BADGE_WIDTH = 24;
	private static final int STATE_WIDTH = 60;
	private static final int ARROW_WIDTH = 10;
	private static final int CLEAR_WIDTH = 12;

	private static final int BUTTON_WIDTH = 70;
	private static final int SMALL_BUTTON_WIDTH = 54;
	private static final int TITLE_Y = 10;
	private static final int SUBTITLE_Y = 24;
	private static final int TEXT_INSET = 3;

	/**
	 * EDIT_MAX caps how many characters the edit box accepts.
	 */
	private static final int EDIT_HEIGHT = 14;
	private static final int EDIT_MAX = 512;
	// Room for the input, the token chips and a three-line preview.
	private static final int DOCK_HEIGHT = 112;
	private static final int MIN_LIST_ROWS = 3;
	private static final int DOCK_PREVIEW_LINES = 3;
	/**
	 * refsOf returns nothing once its depth reaches this value, so top-level values and two
	 * further nested levels get names and tokens.
	 */
	private static final int MAX_NEST = 3;
	private static final int CHIP_HEIGHT = 11;
	private static final int CHIP_PAD = 3;
	/**
	 * Each wheel notch moves the list by this many pixels, whatever the size of the notch.
	 */
	private static final int SCROLL_STEP = 12;
	private static final int PREVIEW_INSET = 4;
	private static final int PREVIEW_TEXT_PAD = 10;
	/**
	 * Colours are ARGB; the veil is translucent, so the text of a hidden row stays faintly visible
	 * beneath it.
	 */
	private static final int HIDDEN_VEIL = 0xA0191713;
	private static final int CHIP_FILL = 0x30FFFFFF;
	private static final int CHIP_HOVER = 0x50FFFFFF;

	/**
	 * NO_NUMBER marks rows with no generated line behind them; real lines are numbered from 1, so
	 * 0 cannot clash. UP and DOWN are the index offsets that move applies.
	 */
	private static final int MOUSE_RIGHT = 1;
	private static final int NO_NUMBER = 0;
	private static final int UP = -1;
	private static final int DOWN = 1;
	private static final String UP_GLYPH = "▲";
	private static final String DOWN_GLYPH = "▼";
	private static final String CLEAR_GLYPH = "x";
	private static final String TOKEN_JOIN = " / ";

	// The indent arrows: outdent/indent the row, with their own hint.
	private static final String INDENT_LESS_GLYPH = "‹";
	private static final String INDENT_MORE_GLYPH = "›";
	// The icon picker, and the choice that clears the icon override.
	private static final String ICON_DEFAULT = "default";
	private static final String KEY_ICON_PICK = "screen.combat_styles.tooltip_editor_icon_pick";
	private static final String KEY_ICON_DEFAULT = "screen.combat_styles.tooltip_editor_icon_default";
	private static final String KEY_ICON_NONE = "screen.combat_styles.tooltip_editor_icon_none";
	private static final String KEY_ICON_HINT = "screen.combat_styles.tooltip_editor_icon.hint";
	private static final String KEY_INDENT_HINT = "screen.combat_styles.tooltip_editor_indent.hint";
	// The grab handle on top of the preview.
	private static final int HANDLE_HEIGHT = 13;
	private static final int HANDLE_WIDTH = 150;
	// Extra gap below the first preview line.
	private static final int FIRST_LINE_GAP = 2;
	// The drop marker's colour and the layer it is drawn on.
	private static final int DROP_MARK = 0xFF8FB3D9;
	private static final float DRAG_LAYER = 500f;
	private static final String KEY_VIS_ALL = "screen.combat_styles.tooltip_editor_vis_all";
	private static final String KEY_VIS_CTRL = "screen.combat_styles.tooltip_editor_vis_ctrl";
	private static final String KEY_VIS_BRIEF = "screen.combat_styles.tooltip_editor_vis_brief";
	private static final String KEY_VIS_HINT = "screen.combat_styles.tooltip_editor_vis.hint";

	// Where the preview was left last time.
	private static final String KEY_PREVIEW_DRAG = "screen.combat_styles.tooltip_editor_preview_drag";
	private static final String KEY_PREVIEW_CTRL = "screen.combat_styles.tooltip_editor_preview_ctrl";
	/**
	 * Static, so the parked preview position outlives this screen instance. MIN_VALUE means it was
	 * never placed, and init then falls back to a spot beside the list.
	 */
	private static int savedPreviewX = Integer.MIN_VALUE;
	private static int savedPreviewY = Integer.MIN_VALUE;
	// The preview rides on a draggable panel of its own.
	private int previewX;
	private int previewY;
	private boolean draggingPreview;
	private int dragOffsetX;
	private int dragOffsetY;
	// Which preview line is being dragged, the key each preview line maps to, and the preview line
	// each wrapped segment belongs to.
	private int draggingLine = -1;
	/**
	 * previewOwners is refilled on every preview draw; previewLineAt answers only while
	 * previewKeys and preview hold the same number of entries.
	 */
	private List<String> previewKeys = List.of();
	private List<Integer> previewOwners = List.of();
	// Whether the preview was built with the detailed (ctrl) tooltip, so a change is noticed while
	// rendering.
	private boolean previewDetailed;

	private static final String KEY_TITLE = "screen.combat_styles.tooltip_editor";
	private static final String KEY_SUBTITLE = "screen.combat_styles.tooltip_editor_subtitle";
	private static final String KEY_APPLY = "screen.combat_styles.apply";
	private static final String KEY_CLOSE = "gui.back";
	private static final String KEY_SAVE = "screen.combat_styles.tooltip_editor_save";
	private static final String KEY_CANCEL = "screen.combat_styles.tooltip_editor_cancel";
	private static final String KEY_HIDE_ALL = "screen.combat_styles.tooltip_editor_hide_all";
	private static final String KEY_HIDE_ALL_HINT = "screen.combat_styles.tooltip_editor_hide_all.hint";
	private static final String KEY_HEADER = "screen.combat_styles.tooltip_editor_header";
	private static final String KEY_HEADER_HINT = "screen.combat_styles.tooltip_editor_header.hint";
	private static final String KEY_NO_HEADER = "screen.combat_styles.tooltip_editor_no_header";
	private static final String KEY_STATE_HIDDEN = "screen.combat_styles.tooltip_editor_state_hidden";
	private static final String KEY_STATE_REWRITTEN = "screen.combat_styles.tooltip_editor_state_rewritten";
	private static final String KEY_STATE_ADDED = "screen.combat_styles.tooltip_editor_state_added";
	private static final String KEY_STATE_SHOWN = "screen.combat_styles.tooltip_editor_state_shown";
	private static final String KEY_MISSING = "screen.combat_styles.tooltip_editor_missing";
	private static final String KEY_MISSING_HINT = "screen.combat_styles.tooltip_editor_missing.hint";
	private static final String KEY_ADD_LINE = "screen.combat_styles.tooltip_editor_add_line";
	private static final String KEY_LINE_HINT = "screen.combat_styles.tooltip_editor_line.hint";
	private static final String KEY_ADDED_HINT = "screen.combat_styles.tooltip_editor_added.hint";
	private static final String KEY_MOVE_HINT = "screen.combat_styles.tooltip_editor_move.hint";
	private static final String KEY_ORIGINAL = "screen.combat_styles.tooltip_editor_original";
	private static final String KEY_KEY = "screen.combat_styles.tooltip_editor_key";
	private static final String KEY_PLACEHOLDERS = "screen.combat_styles.tooltip_editor_placeholders";
	private static final String KEY_PLACEHOLDER = "screen.combat_styles.tooltip_editor_placeholder";
	private static final String KEY_REFS = "screen.combat_styles.tooltip_editor_refs";
	private static final String KEY_EDITING_LINE = "screen.combat_styles.tooltip_editor_editing_line";
	private static final String KEY_EDITING_HEADER = "screen.combat_styles.tooltip_editor_editing_header";
	private static final String KEY_EDITING_ADDED = "screen.combat_styles.tooltip_editor_editing_added";
	private static final String KEY_EDITING_NEW = "screen.combat_styles.tooltip_editor_editing_new";
	private static final String KEY_PREVIEW = "screen.combat_styles.tooltip_editor_preview";
	private static final String KEY_NOTHING = "screen.combat_styles.tooltip_editor_nothing";
	private static final String KEY_NUMBER = "screen.combat_styles.tooltip_editor_number";
	private static final String KEY_ON = "screen.combat_styles.value_set";
	private static final String KEY_OFF = "screen.combat_styles.value_none";

	/**
	 * Queried on every rebuild so rows follow the current definition; a null result yields no rows
	 * from lines and an empty preview.
	 */
	private final Supplier<EquipmentDefinition> definition;
	private final String effectName;
	private final Consumer<TriggeredEffect> onApply;
	/**
	 * The working copy: it is replaced, never mutated, on each change, and it reaches onApply only
	 * through the apply button.
	 */
	private TriggeredEffect effect;

	/**
	 * HIDE_ALL toggles the whole tooltip, HEADER is the header line, LINE a generated line,
	 * MISSING an edit whose key no longer exists, ADDED a user-added line, and ADD the trailing
	 * row that creates one.
	 */
	private enum Kind { HIDE_ALL, HEADER, LINE, MISSING, ADDED, ADD }

	/**
	 * index is the position among generated lines for LINE and real HEADER rows, the position in
	 * the override's added lines for ADDED rows, and -1 otherwise. number is index + 1 for
	 * generated lines and NO_NUMBER otherwise.
	 */
	private record Row(Kind kind, String key, class_2561 line, int index, int number) {}
	/**
	 * Placed holds a row's y offset in scrolled content space, its pixel height and its
	 * pre-wrapped text; Chip is a clickable token with its screen box.
	 */
	private record Placed(Row row, int y, int height, List<class_5481> text) {}
	private record Chip(String token, int x, int y, int width) {}

	/**
	 * Only starting values; init recomputes both from the window size before anything is laid out.
	 */
	private int panelWidth = PANEL_MIN;
	private int panelHeight = PANEL_MAX_HEIGHT;
	private List<Row> rows = List.of();
	private List<Placed> placed = List.of();
	private List<class_2561> generated = List.of();
	private List<class_2561> preview = List.of();
	private List<Chip> chips = List.of();

	/**
	 * Total height of all placed rows; pixelScroll is kept between 0 and contentHeight minus the
	 * view height.
	 */
	private int contentHeight;
	private int pixelScroll;

	/**
	 * The edit box is recreated on each layout. editing holds the row whose text is in the box, or
	 * null while the dock is closed.
	 */
	private class_342 editBox;
	private class_4185 saveButton;
	private class_4185 cancelButton;
	private Row editing;

	public TooltipEditorScreen(class_437 parent, Supplier<EquipmentDefinition> definition,
			String effectName, TriggeredEffect effect, Consumer<TriggeredEffect> onApply) {
		super(class_2561.method_43471(KEY_TITLE), parent);
		this.definition = definition;
		this.effectName = effectName;
		this.effect = effect;
		this.onApply = onApply;
	}

	@Override protected int panelWidth() { return panelWidth; }
	@Override protected int panelHeight() { return panelHeight; }
	/**
	 * The smallest usable window: both minimum panes plus two margins and a gap, 300 + 150 + 16 +
	 * 8 = 474 pixels.
	 */
	@Override protected int requiredWidth() { return PANEL_MIN + PREVIEW_MIN + MARGIN * 2 + GAP; }
	@Override protected int requiredHeight() { return 240; }

	/**
	 * Sizes the panel from the window width. At 900 wide, available is 900 - 24 = 876, and 60% of
	 * that (525) is clamped to 520, leaving 356 for the preview. At 500 wide, available is 476,
	 * and 285 is clamped up to 300, leaving 176, which is still enough. The height is capped at
	 * 380 and centred vertically.
	 */
	@Override
	protected void method_25426() {
		int available = this.field_22789 - MARGIN * 3;
		panelWidth = class_3532.method_15340((int) (available * PANEL_SHARE), PANEL_MIN, PANEL_MAX);
		if (available - panelWidth < PREVIEW_MIN) {
			panelWidth = Math.max(PANEL_MIN, available - PREVIEW_MIN);
		}
		panelHeight = Math.min(this.field_22790 - MARGIN * 2, PANEL_MAX_HEIGHT);
		left = MARGIN;
		top = (this.field_22790 - panelHeight) / 2;
		// A position saved from an earlier drag wins; otherwise the preview starts just right of
		// the panel, level with the title.
		previewX = savedPreviewX == Integer.MIN_VALUE ? left + panelWidth + GAP : savedPreviewX;
		previewY = savedPreviewY == Integer.MIN_VALUE ? top + TITLE_Y : savedPreviewY;
		clampPreview();
		layout();
	}

	// Keep the preview on screen even if the window shrank since it was parked.
	private void clampPreview() {
		// Only the handle is held inside the window. At 400 wide, x is limited to 0..250, so the
		// tooltip body below it may still run past the edge.
		previewX = class_3532.method_15340(previewX, 0, Math.max(0, this.field_22789 - HANDLE_WIDTH));
		previewY = class_3532.method_15340(previewY, 0, Math.max(0, this.field_22790 - HANDLE_HEIGHT));
	}

	/**
	 * Recreates the edit box and all four buttons each time it runs, then restores the dock state
	 * and any open edit, and rebuilds the rows at the new widths.
	 */
	@Override
	protected void layout() {
		int dockTop = dockTop();
		// Text typed before a resize is carried into the new box.
		String pending = editBox == null ? "" : editBox.method_1882();
		// Placed inside the dock just below its title line, and kept invisible until an edit
		// opens.
		editBox = new FieldBox(this.field_22793, contentLeft(), dockTop + TITLE_Y + 2, contentWidth(), EDIT_HEIGHT, class_2561.method_43473());
		editBox.method_1880(EDIT_MAX);
		editBox.method_1862(false);
		// The change responder relays the chips, although their layout depends only on the row
		// being edited and the geometry, not on the typed text.
		editBox.method_1863(value -> refreshChips());
		method_37063(editBox);

		// All four buttons share one 18-pixel row at the panel's bottom: save and cancel on the
		// left, back and apply on the right.
		int buttonY = top + panelHeight - 18 - TITLE_Y;
		saveButton = method_37063(PanelButton.of(class_2561.method_43471(KEY_SAVE), b -> commitEdit())
				.bounds(contentLeft(), buttonY, SMALL_BUTTON_WIDTH, 18).build());
		cancelButton = method_37063(PanelButton.of(class_2561.method_43471(KEY_CANCEL), b -> cancelEdit())
				.bounds(contentLeft() + SMALL_BUTTON_WIDTH + MARGIN, buttonY, SMALL_BUTTON_WIDTH, 18).build());
		method_37063(PanelButton.of(class_2561.method_43471(KEY_CLOSE), b -> this.field_22787.method_1507(parent))
				.bounds(contentRight() - BUTTON_WIDTH * 2 - MARGIN, buttonY, BUTTON_WIDTH, 18).build());
		// Apply commits any open edit first, so text still in the box is part of the effect handed
		// to onApply.
		method_37063(PanelButton.of(class_2561.method_43471(KEY_APPLY), b -> {
			commitEdit();
			onApply.accept(effect);
			this.field_22787.method_1507(parent);
		}).bounds(contentRight() - BUTTON_WIDTH, buttonY, BUTTON_WIDTH, 18).build());

		// showDock touches saveButton and cancelButton, so it has to run after both are created.
		showDock(editing != null);
		if (editing != null) {
			editBox.method_1852(pending);
			method_25395(editBox);
			refreshChips();
		}
		// rebuild ends in place, which rewraps every row to the current text width.
		rebuild();
	}

	// The list sits below the title and subtitle.
	private int listTopY() { return top + HEADER; }
	/**
	 * The dock takes DOCK_HEIGHT pixels above the footer. While it is open the list ends a margin
	 * above it, which shrinks viewHeight and changes the scroll clamp.
	 */
	private int dockTop() { return top + panelHeight - FOOTER - DOCK_HEIGHT; }
	private int listBottomY() { return editing == null ? top + panelHeight - FOOTER : dockTop() - MARGIN; }
	private int viewHeight() { return listBottomY() - listTopY(); }
	private int textLeft() { return contentLeft() + BADGE_WIDTH; }
	/**
	 * Row text stops a margin before the leftmost control, the outdent arrow.
	 */
	private int controlsLeft() { return indentLessX() - MARGIN; }
	// The icon opens a picker; the indent arrows step one level at a time.
	private void openIconPicker(Row row) {
		List<String> choices = new java.util.ArrayList<>();
		choices.add(ICON_DEFAULT);
		choices.addAll(TooltipGem.iconNames());
		String current = override().iconOf(row.key());
		field_22787.method_1507(new ChoicePickerScreen(this, class_2561.method_43471(KEY_ICON_PICK),
				choices, current == null ? ICON_DEFAULT : current,
				picked -> setOverride(override().withIcon(row.key(), ICON_DEFAULT.equals(picked) ? null : picked))));
	}

	// The picked gem's icon, or a label when none is set or the name is unknown.
	private class_2561 iconLabel(Row row) {
		String icon = override().iconOf(row.key());
		if (icon == null) {
			return class_2561.method_43471(KEY_ICON_DEFAULT);
		}
		// Matched by serialized name, so a stored name with no matching gem falls through to the
		// "none" label.
		for (TooltipGem gem : TooltipGem.values()) {
			if (gem.serializedName().equals(icon)) {
				return gem.icon();
			}
		}
		return class_2561.method_43471(KEY_ICON_NONE);
	}
	/**
	 * Controls are packed right to left from the up arrow: state text, detail toggle, icon, then
	 * the two indent arrows. With right edge R, upX is R - 32, visX is R - 138, iconX is R - 160,
	 * indentMoreX is R - 176, indentLessX is R - 184, and the text stops at R - 192.
	 */
	private int visX() { return upX() - MARGIN - STATE_WIDTH - VIS_WIDTH; }
	private int iconX() { return visX() - MARGIN - ICON_WIDTH; }
	private int indentMoreX() { return iconX() - MARGIN - INDENT_WIDTH; }
	private int indentLessX() { return indentMoreX() - MARGIN; }
	private static final int ICON_WIDTH = 14;
	private static final int INDENT_WIDTH = 8;
	private static final int INDENT_STEP = 6;
	private static final int VIS_WIDTH = 38;

	/**
	 * A header counts only when it has a real line number, so the placeholder header gets no
	 * detail, icon or indent controls.
	 */
	private boolean detailable(Row row) {
		return row.kind() == Kind.LINE || row.kind() == Kind.ADDED
				|| (row.kind() == Kind.HEADER && row.number() != NO_NUMBER);
	}

	/**
	 * Steps the mode from unset to ctrl, from ctrl to brief, and from brief back to unset; any
	 * stored value other than ctrl also steps to unset.
	 */
	private void cycleDetail(Row row) {
		String mode = override().detailOf(row.key());
		String next = mode == null ? "ctrl" : ("ctrl".equals(mode) ? "brief" : null);
		setOverride(override().withDetail(row.key(), next));
	}

	/**
	 * Uses the same three-way split as cycleDetail: unset shows the "all" label, ctrl its own
	 * label, and every other value the brief label.
	 */
	private class_2561 detailLabel(Row row) {
		String mode = override().detailOf(row.key());
		return class_2561.method_43471(mode == null ? KEY_VIS_ALL : ("ctrl".equals(mode) ? KEY_VIS_CTRL : KEY_VIS_BRIEF));
	}

	private int detailColour(Row row) {
		String mode = override().detailOf(row.key());
		return mode == null ? 0xFF5C566E : ("ctrl".equals(mode) ? DROP_MARK : 0xFFB9A87F);
	}

	// The rendered preview lives below the drag handle, at the width it wraps to.
	private int previewBoxY() { return previewY + HANDLE_HEIGHT + GAP; }
	/**
	 * The wrap width fills the window to the right of the preview, less margin and padding, and is
	 * never below 75. At 900 wide with previewX at 528, it is 900 - 528 - 8 - 10 = 354.
	 */
	private int previewWrap() { return Math.max(PREVIEW_MIN / 2, field_22789 - previewX - MARGIN - PREVIEW_TEXT_PAD); }

	// The preview as wrapped lines, recording for each wrapped segment which tooltip line it
	// belongs to.
	private List<class_5481> previewWrapped() {
		// An empty preview shows one grey placeholder line, which is recorded as owner 0 in
		// previewOwners.
		List<class_2561> shown = preview.isEmpty()
				? List.of(class_2561.method_43471(KEY_NOTHING).method_27692(class_124.field_1080))
				: preview;
		List<class_5481> wrapped = new java.util.ArrayList<>();
		List<Integer> owners = new java.util.ArrayList<>();
		for (int index = 0; index < shown.size(); index++) {
			List<class_5481> split = this.field_22793.method_1728(shown.get(index), previewWrap());
			wrapped.addAll(split);
			for (int part = 0; part < split.size(); part++) {
				owners.add(index);
			}
		}
		// Kept as a side effect, so hit tests between draws use the same wrapping; previewLineAt
		// and the drop marker depend on this having run.
		previewOwners = List.copyOf(owners);
		return wrapped;
	}

	/**
	 * Segment 0 sits at the box top and every later segment is pushed down by FIRST_LINE_GAP, so
	 * segment 3 is at previewBoxY + 30 + 2.
	 */
	private int segmentTop(int segment) {
		return previewBoxY() + segment * LINE_HEIGHT + (segment > 0 ? FIRST_LINE_GAP : 0);
	}

	// The tooltip line behind a position in the preview, or -1 off the text.
	private int previewLineAt(double mouseX, double mouseY) {
		// Gives -1 when previewKeys and preview differ in length, or when x falls outside the
		// preview's text width; otherwise the matching segment's owner line is returned.
		if (previewKeys.size() != preview.size() || mouseX < previewX || mouseX > previewX + previewWrap() + PREVIEW_TEXT_PAD) {
			return -1;
		}
		for (int segment = 0; segment < previewOwners.size(); segment++) {
			int y = segmentTop(segment);
			if (mouseY >= y && mouseY < y + LINE_HEIGHT) {
				return previewOwners.get(segment);
			}
		}
		return -1;
	}

	// Drop one tooltip line before or after another by rewriting the order of the movable rows.
	private void dropPreviewLine(int from, int to) {
		if (from < 0 || to < 0 || from == to) {
			return;
		}
		String moving = previewKeys.get(from);
		String target = previewKeys.get(to);
		List<String> order = new java.util.ArrayList<>();
		for (Row candidate : rows) {
			if (movable(candidate)) {
				order.add(candidate.key());
			}
		}
		// If either key is not among the movable rows, the order is left unchanged.
		if (!order.remove(moving)) {
			return;
		}
		int at = order.indexOf(target);
		if (at < 0) {
			return;
		}
		order.add(from < to ? at + 1 : at, moving);
		setOverride(override().withOrder(order));
	}
	// The text runs from after the badge up to the row's controls.
	private int textWidth() { return Math.max(1, controlsLeft() - textLeft() - MARGIN); }

	private TooltipOverride override() { return effect.tooltip(); }

	/**
	 * Every override change goes through here, so rows, preview and layout are regenerated
	 * together.
	 */
	private void setOverride(TooltipOverride value) {
		effect = effect.withTooltip(value);
		rebuild();
	}

	/**
	 * Rows come out as hide-all first, then each natural key in override order, then edits whose
	 * lines have vanished, then the add row; the preview and its key map are rebuilt alongside.
	 */
	private void rebuild() {
		EquipmentDefinition owner = definition.get();
		List<EquipmentTooltip.EditableLine> lines = owner == null
				? List.of() : EquipmentTooltip.editableLines(owner, effectName, effect);
		List<class_2561> components = new java.util.ArrayList<>();
		List<String> keys = new java.util.ArrayList<>();
		for (var line : lines) {
			components.add(line.line());
			keys.add(line.key());
		}
		generated = List.copyOf(components);
		TooltipOverride override = override();
		List<Row> built = new java.util.ArrayList<>();
		// The hide-all row has an empty key and no line.
		built.add(new Row(Kind.HIDE_ALL, "", class_2561.method_43473(), -1, NO_NUMBER));
		// There is always a header row, a placeholder one when the tooltip has none.
		boolean headed = false;
		for (String key : override.ordered(override.naturalKeys(keys))) {
			// Keys starting with "+" name added lines by their index in the override's lines, so
			// "+2" parses to index 2, the third added line.
			if (key.startsWith("+")) {
				int index = Integer.parseInt(key.substring(1));
				built.add(new Row(Kind.ADDED, key, class_2561.method_43473(), index, NO_NUMBER));
			} else {
				// For a generated key, its position in keys gives both the component shown and the
				// row number position + 1.
				int position = keys.indexOf(key);
				boolean header = key.equals(TooltipOverride.HEADER_KEY);
				headed |= header;
				built.add(new Row(header ? Kind.HEADER : Kind.LINE, key, components.get(position), position, position + 1));
			}
		}
		if (!headed) {
			// Inserted right after the hide-all row.
			built.add(1, new Row(Kind.HEADER, TooltipOverride.HEADER_KEY,
					class_2561.method_43471(KEY_NO_HEADER), -1, NO_NUMBER));
		}
		// Edits whose line no longer exists still get a row, so they can be seen and cleared.
		Set<String> present = new HashSet<>(keys);
		// Edits whose key is among the generated keys already appear on their LINE or HEADER row,
		// so only the others get a MISSING row.
		for (var edit : override.edits().entrySet()) {
			if (!present.contains(edit.getKey())) {
				built.add(new Row(Kind.MISSING, edit.getKey(),
						class_2561.method_43469(KEY_MISSING, edit.getKey()), -1, NO_NUMBER));
			}
		}
		built.add(new Row(Kind.ADD, "", class_2561.method_43471(KEY_ADD_LINE), -1, NO_NUMBER));
		rows = List.copyOf(built);
		// The preview lines come from the tooltip code, while previewKeys below is worked out
		// separately; the two must line up index by index for a dragged line to reach the right
		// row.
		preview = owner == null ? List.of() : EquipmentTooltip.shownLines(owner, effectName, effect);
		// The keys of the lines the preview shows, in order, so a preview line maps back to its row.
		List<String> visible = new java.util.ArrayList<>();
		// Hidden keys drop out first, then the rest are put in override order, and finally lines
		// not shown at the current detail level are removed.
		for (String key : override.naturalKeys(keys)) {
			if (!override.hides(key)) {
				visible.add(key);
			}
		}
		// Lines that do not show at the current detail level are left out too.
		List<String> showing = new java.util.ArrayList<>();
		for (String key : override.ordered(visible)) {
			if (override.showsNow(key)) {
				showing.add(key);
			}
		}
		// With the whole tooltip hidden no preview line maps to a key.
		previewKeys = effect.hideTooltip() ? List.of() : List.copyOf(showing);
		// Recorded so the render loop can notice the ctrl state flipping and rebuild.
		previewDetailed = ItemTooltip.detailed();
		place();
	}

	/**
	 * Lays rows top to bottom from y 0 in content space. An unindented LINE that wraps to three
	 * lines takes 3 * 10 + 6 = 36 pixels, and the next row starts 36 lower. Each indent level
	 * removes 6 pixels from the wrap width.
	 */
	private void place() {
		List<Placed> laid = new java.util.ArrayList<>();
		int y = 0;
		for (Row row : rows) {
			// Indented text wraps to the narrower width.
			int indent = detailable(row) ? override().indentOf(row.key()) * INDENT_STEP : 0;
			List<class_5481> text = this.field_22793.method_1728(displayOf(row), Math.max(1, textWidth() - indent));
			int height = Math.max(1, text.size()) * LINE_HEIGHT + ROW_PAD;
			laid.add(new Placed(row, y, height, text));
			y += height;
		}
		placed = List.copyOf(laid);
		contentHeight = y;
		// Content may have shrunk, for example after a row is removed, so the scroll is clamped
		// again.
		clampPixelScroll();
	}

	private void clampPixelScroll() {
		// With 300 pixels of rows in a 200-pixel view the scroll ranges over 0..100; when
		// everything fits, it is pinned to 0.
		pixelScroll = class_3532.method_15340(pixelScroll, 0, Math.max(0, contentHeight - viewHeight()));
	}

	/**
	 * null means the line has no edit, an empty string means it is hidden, and any other text is a
	 * rewrite template.
	 */
	private String editOf(Row row) {
		return override().edits().get(row.key());
	}

	/**
	 * Only LINE and HEADER rows can be hidden, and only by an empty-string edit.
	 */
	private boolean hidden(Row row) {
		return (row.kind() == Kind.LINE || row.kind() == Kind.HEADER) && "".equals(editOf(row));
	}

	/**
	 * A hidden or unedited line shows its generated text under the veil, and an edited one shows
	 * its rewritten form, with the generated lines available for references. An added line is
	 * rewritten with no base line.
	 */
	private class_2561 displayOf(Row row) {
		return switch (row.kind()) {
			case HIDE_ALL -> class_2561.method_43471(KEY_HIDE_ALL);
			case HEADER -> class_2561.method_43469(KEY_HEADER, row.line());
			case LINE -> {
				String edit = editOf(row);
				yield edit == null || edit.equals("")
						? row.line() : EquipmentTooltip.rewritten(edit, row.line(), generated);
			}
			case MISSING, ADD -> row.line();
			case ADDED -> EquipmentTooltip.rewritten(override().lines().get(row.index()), null, generated);
		};
	}

	private boolean movable(Row row) {
		// Lines, added lines and a real header line move; the placeholder header does not.
		return row.kind() == Kind.LINE || row.kind() == Kind.ADDED
				|| (row.kind() == Kind.HEADER && row.number() != NO_NUMBER);
	}

	/**
	 * Decides whether the clear button appears and whether the state uses the changed colour. A
	 * header counts as changed when a header text is set or it has an edit; an added line always
	 * counts and the add row never does.
	 */
	private boolean isChanged(Row row) {
		return switch (row.kind()) {
			case HIDE_ALL -> effect.hideTooltip();
			case HEADER -> !effect.tooltipHeader().isBlank() || editOf(row) != null;
			case LINE, MISSING -> editOf(row) != null;
			case ADDED -> true;
			case ADD -> false;
		};
	}

	// The status shown beside each row.
	private class_2561 stateOf(Row row) {
		// Hidden wins over rewritten: a LINE whose edit is the empty string reads as hidden, even
		// though its edit is non-null.
		return switch (row.kind()) {
			case HIDE_ALL -> class_2561.method_43471(effect.hideTooltip() ? KEY_ON : KEY_OFF);
			case HEADER, LINE -> {
				if (hidden(row)) {
					yield class_2561.method_43471(KEY_STATE_HIDDEN);
				}
				// A header also counts as rewritten when a header text is set.
				boolean rewritten = editOf(row) != null
						|| (row.kind() == Kind.HEADER && !effect.tooltipHeader().isBlank());
				yield class_2561.method_43471(rewritten ? KEY_STATE_REWRITTEN : KEY_STATE_SHOWN);
			}
			case MISSING, ADD -> class_2561.method_43473();
			case ADDED -> class_2561.method_43471(KEY_STATE_ADDED);
		};
	}

	/**
	 * Hidden is checked first, so a hidden row, which isChanged also reports, gets red rather than
	 * the changed colour.
	 */
	private int stateColour(Row row) {
		if (hidden(row)) {
			return 0xFFD98A8A;
		}
		return isChanged(row) ? 0xFF7FE8C0 : 0xFF938C7F;
	}

	/**
	 * Builds the hover hint. LINE rows list their original text and every token that can reference
	 * the line and its values; the move, detail, indent and icon hints are added for rows that
	 * have those controls.
	 */
	private List<class_2561> hintFor(Row row) {
		List<class_2561> lines = new java.util.ArrayList<>();
		switch (row.kind()) {
			case HIDE_ALL -> lines.add(class_2561.method_43471(KEY_HIDE_ALL_HINT).method_27692(class_124.field_1080));
			case HEADER -> {
				lines.add(row.line());
				lines.add(class_2561.method_43471(KEY_HEADER_HINT).method_27692(class_124.field_1080));
			}
			case LINE -> {
				lines.add(class_2561.method_43469(KEY_ORIGINAL, row.number()).method_27692(class_124.field_1080));
				lines.add(row.line());
				lines.add(class_2561.method_43471(KEY_PLACEHOLDERS).method_27692(class_124.field_1080));
				// The whole line can be referenced as {line} or by its line number; the value
				// shown beside the tokens is what bodyOf gives for the line.
				lines.add(placeholderLine("{line} / " + TooltipOverride.lineRef(row.number()), TooltipOverride.bodyOf(row.line())));
				// The line's named values, each with its short and its line-qualified token.
				for (Ref ref : refsOf(row.line(), null, 0)) {
					lines.add(placeholderLine(TooltipOverride.wrap(ref.path()) + " / "
							+ TooltipOverride.wrap(TooltipOverride.under(TooltipOverride.lineName(row.number()), ref.path())),
						ref.value()));
				}
				lines.add(class_2561.method_43471(KEY_LINE_HINT).method_27692(class_124.field_1080));
				// The line's key.
				lines.add(class_2561.method_43469(KEY_KEY, row.key()).method_27692(class_124.field_1063));
			}
			case MISSING -> lines.add(class_2561.method_43471(KEY_MISSING_HINT).method_27692(class_124.field_1080));
			case ADDED -> {
				lines.add(class_2561.method_43471(KEY_ADDED_HINT).method_27692(class_124.field_1080));
				lines.add(class_2561.method_43471(KEY_REFS).method_27692(class_124.field_1063));
			}
			case ADD -> lines.add(class_2561.method_43471(KEY_REFS).method_27692(class_124.field_1063));
			default -> { }
		}
		if (movable(row)) {
			lines.add(class_2561.method_43471(KEY_MOVE_HINT).method_27692(class_124.field_1063));
		}
		if (detailable(row)) {
			lines.add(class_2561.method_43471(KEY_VIS_HINT).method_27692(class_124.field_1063));
			lines.add(class_2561.method_43471(KEY_INDENT_HINT).method_27692(class_124.field_1063));
			lines.add(class_2561.method_43471(KEY_ICON_HINT).method_27692(class_124.field_1063));
		}
		return lines;
	}

	// One referenceable piece: where it sits, and what it says now.
	private record Ref(String path, class_2561 value) {}

	// Every value a line contains, named, including nested values up to MAX_NEST levels deep.
	private static List<Ref> refsOf(class_2561 line, String parent, int depth) {
		List<Ref> refs = new java.util.ArrayList<>();
		if (depth >= MAX_NEST) {
			return refs;
		}
		List<class_2561> values = TooltipOverride.valuesOf(line);
		// Paths are built depth first: each value is listed, then its own nested values straight
		// after, so a value's children follow it directly in hints.
		for (int index = 0; index < values.size(); index++) {
			String path = parent == null ? TooltipOverride.valueName(index) : TooltipOverride.nestedRef(parent, index);
			refs.add(new Ref(path, values.get(index)));
			refs.addAll(refsOf(values.get(index), path, depth + 1));
		}
		return refs;
	}

	/**
	 * One hint entry pairing the styled token text with the current value it stands for.
	 */
	private static class_2561 placeholderLine(String tokens, class_2561 value) {
		return class_2561.method_43469(KEY_PLACEHOLDER,
				class_2561.method_43470(tokens).method_27692(class_124.field_1075), value);
	}

	/**
	 * Converts screen y to content space by adding the scroll: with the list top at 48 and a
	 * scroll of 20, a click at y 60 tests content y 32. Anything outside the visible list box
	 * gives null, so rows scrolled out of view cannot be hit.
	 */
	private Placed placedAt(double mouseX, double mouseY) {
		if (mouseY < listTopY() || mouseY >= listBottomY() || mouseX < contentLeft() || mouseX >= contentRight()) {
			return null;
		}
		double inList = mouseY - listTopY() + pixelScroll;
		for (Placed entry : placed) {
			if (inList >= entry.y() && inList < entry.y() + entry.height()) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * The inverse of placedAt's conversion: content offset minus scroll, plus the list top.
	 */
	private int rowTop(Placed entry) {
		return listTopY() + entry.y() - pixelScroll;
	}

	// The arrows and the clear button sit in fixed slots at the row's right edge.
	private int upX() { return contentRight() - CLEAR_WIDTH - 20; }
	private int downX() { return contentRight() - CLEAR_WIDTH - 10; }
	private int clearX() { return contentRight() - CLEAR_WIDTH; }

	/**
	 * Clicks are tried in order: dock chips and edit box, the preview handle, preview lines, row
	 * controls, then the row body. Every row control commits an open edit before acting, so typed
	 * text is saved before the rows are rebuilt.
	 */
	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		if (editing != null) {
			Chip chip = chipAt(mouseX, mouseY);
			if (chip != null) {
				// The token is inserted at the cursor and focus goes back to the box, leaving the
				// edit open.
				editBox.method_1867(chip.token());
				method_25395(editBox);
				return true;
			}
			if (editBox.method_25402(mouseX, mouseY, button)) {
				method_25395(editBox);
				return true;
			}
		}
		// The grab handle first, so dragging the preview does not open a row underneath it.
		if (ScreenDraw.isWithin(mouseX, mouseY, previewX, previewY, HANDLE_WIDTH, HANDLE_HEIGHT)) {
			draggingPreview = true;
			dragOffsetX = (int) mouseX - previewX;
			dragOffsetY = (int) mouseY - previewY;
			return true;
		}
		// A line of the rendered tooltip can be picked up and dropped onto another to reorder them.
		int line = previewLineAt(mouseX, mouseY);
		if (line >= 0) {
			// Starting a line drag closes any open edit first, so its text is saved before the
			// order changes.
			commitEdit();
			draggingLine = line;
			return true;
		}
		Placed entry = placedAt(mouseX, mouseY);
		if (entry == null) {
			return super.method_25402(mouseX, mouseY, button);
		}
		Row row = entry.row();
		int y = rowTop(entry);
		// Control hit boxes are 16 pixels tall from the row top, however many lines the row wraps
		// to.
		if (detailable(row) && ScreenDraw.isWithin(mouseX, mouseY, visX(), y, VIS_WIDTH, 16)) {
			commitEdit();
			cycleDetail(row);
			return true;
		}
		if (detailable(row) && ScreenDraw.isWithin(mouseX, mouseY, iconX(), y, ICON_WIDTH, 16)) {
			commitEdit();
			openIconPicker(row);
			return true;
		}
		if (detailable(row) && ScreenDraw.isWithin(mouseX, mouseY, indentLessX(), y, INDENT_WIDTH, 16)) {
			commitEdit();
			// Each indent arrow steps the stored level by one in its direction.
			setOverride(override().withIndent(row.key(), override().indentOf(row.key()) - 1));
			return true;
		}
		if (detailable(row) && ScreenDraw.isWithin(mouseX, mouseY, indentMoreX(), y, INDENT_WIDTH, 16)) {
			commitEdit();
			setOverride(override().withIndent(row.key(), override().indentOf(row.key()) + 1));
			return true;
		}
		// The clear box only responds on rows that isChanged reports, which are the rows where the
		// glyph is drawn.
		if (isChanged(row) && ScreenDraw.isWithin(mouseX, mouseY, clearX(), y, CLEAR_WIDTH, 16)) {
			commitEdit();
			clear(row);
			return true;
		}
		if (movable(row) && ScreenDraw.isWithin(mouseX, mouseY, upX(), y, ARROW_WIDTH, 16)) {
			commitEdit();
			move(row, UP);
			return true;
		}
		if (movable(row) && ScreenDraw.isWithin(mouseX, mouseY, downX(), y, ARROW_WIDTH, 16)) {
			commitEdit();
			move(row, DOWN);
			return true;
		}
		// The click reached the row body: any open edit is saved before another row is toggled or
		// opened.
		commitEdit();
		// Right-click toggles hiding; any other click opens the row.
		if (button == MOUSE_RIGHT) {
			toggleHidden(row);
			return true;
		}
		open(row);
		return true;
	}

	/**
	 * HIDE_ALL toggles at once with no dock. A LINE opens with its edit, or {line} when unedited
	 * or hidden, so saving that unchanged text removes the edit and unhides the line. MISSING has
	 * no case, so a plain click on it only commits.
	 */
	private void open(Row row) {
		switch (row.kind()) {
			case HIDE_ALL -> {
				effect = effect.withHideTooltip(!effect.hideTooltip());
				rebuild();
			}
			case HEADER -> beginEdit(row, effect.tooltipHeader());
			case LINE -> {
				String edit = editOf(row);
				beginEdit(row, edit == null || edit.equals("") ? "{line}" : edit);
			}
			case ADDED -> beginEdit(row, override().lines().get(row.index()));
			case ADD -> beginEdit(row, "");
		}
	}

	/**
	 * Flips between hidden (an empty edit) and no edit; a rewrite on the line is discarded when
	 * the line is hidden.
	 */
	private void toggleHidden(Row row) {
		if (row.kind() != Kind.LINE && row.kind() != Kind.HEADER) {
			return;
		}
		setOverride(override().withEdit(row.key(), hidden(row) ? null : ""));
	}

	// Swap the row with its neighbour among the movable rows, writing the result as the override's
	// explicit order.
	private void move(Row row, int direction) {
		List<String> order = new java.util.ArrayList<>();
		for (Row candidate : rows) {
			if (movable(candidate)) {
				order.add(candidate.key());
			}
		}
		int from = order.indexOf(row.key());
		int to = from + direction;
		if (from < 0 || to < 0 || to >= order.size()) {
			return;
		}
		order.set(from, order.get(to));
		order.set(to, row.key());
		setOverride(override().withOrder(order));
	}

	/**
	 * Clearing a header removes both the header text and its edit; an added row is removed
	 * outright.
	 */
	private void clear(Row row) {
		switch (row.kind()) {
			case HIDE_ALL -> {
				effect = effect.withHideTooltip(false);
				rebuild();
			}
			case HEADER -> setOverride(override().withHeader("").withEdit(row.key(), null));
			case LINE, MISSING -> setOverride(override().withEdit(row.key(), null));
			case ADDED -> removeAdded(row.index());
			default -> { }
		}
	}

	// Drop a line and keep the order's references to the lines after it pointing at the right slots.
	private void removeAdded(int index) {
		List<String> lines = new java.util.ArrayList<>(override().lines());
		lines.remove(index);
		List<String> order = new java.util.ArrayList<>();
		for (String key : override().order()) {
			if (!key.startsWith("+")) {
				order.add(key);
				continue;
			}
			// Added keys after the removed one shift down by one: removing index 1 from +0 +1 +2
			// leaves +0 +1, with the old +2 becoming +1. Generated keys pass through unchanged.
			int added = Integer.parseInt(key.substring(1));
			if (added != index) {
				order.add(TooltipOverride.addedKey(added > index ? added - 1 : added));
			}
		}
		setOverride(override().withLines(lines).withOrder(order));
	}

	private void beginEdit(Row row, String value) {
		// editing is set before place runs because listBottomY and viewHeight read it to make room
		// for the dock.
		editing = row;
		showDock(true);
		editBox.method_1852(value);
		editBox.method_1872(false);
		editBox.method_25365(true);
		method_25395(editBox);
		refreshChips();
		// Scroll the list so the edited row stays in view above the dock.
		place();
		// If the row's bottom lies below the view, the scroll is set so that bottom meets the
		// view's bottom: a row at 200 with height 16, scroll 0 and view 150 gives a scroll of 66.
		Placed entry = placed.stream().filter(candidate -> candidate.row().equals(row)).findFirst().orElse(null);
		if (entry != null && entry.y() + entry.height() > pixelScroll + viewHeight()) {
			pixelScroll = entry.y() + entry.height() - viewHeight();
			clampPixelScroll();
		}
	}

	/**
	 * Only the box and the save and cancel buttons are toggled; the dock's title, chips and
	 * preview are drawn from editing instead.
	 */
	private void showDock(boolean shown) {
		editBox.method_1862(shown);
		saveButton.field_22764 = shown;
		cancelButton.field_22764 = shown;
	}

	/**
	 * cancelEdit runs before the write, so editing is already null when setOverride rebuilds at
	 * full list height. A header stores the text, where empty clears it; an empty or {line} value
	 * removes a line's edit; emptying an added line deletes it; an empty new line adds nothing.
	 */
	private void commitEdit() {
		if (editing == null) {
			return;
		}
		Row row = editing;
		// Surrounding spaces are dropped; interior spaces survive.
		String value = editBox.method_1882().trim();
		cancelEdit();
		switch (row.kind()) {
			case HEADER -> setOverride(override().withHeader(value));
			case LINE -> setOverride(override().withEdit(row.key(),
					value.isEmpty() || value.equals("{line}") ? null : value));
			case ADDED -> {
				if (value.isEmpty()) {
					removeAdded(row.index());
				} else {
					List<String> lines = new java.util.ArrayList<>(override().lines());
					lines.set(row.index(), value);
					setOverride(override().withLines(lines));
				}
			}
			case ADD -> {
				if (!value.isEmpty()) {
					List<String> lines = new java.util.ArrayList<>(override().lines());
					lines.add(value);
					setOverride(override().withLines(lines));
				}
			}
			default -> { }
		}
	}

	/**
	 * Drops focus from every widget and re-places the rows, since the list gets the dock's space
	 * back.
	 */
	private void cancelEdit() {
		editing = null;
		chips = List.of();
		showDock(false);
		editBox.method_25365(false);
		method_25395(null);
		place();
	}

	/**
	 * Token order is {line} and the edited line's own values (for LINE rows only), then the
	 * reference of every generated line except the row's own. Chips wrap when the next one would
	 * pass the right edge, and laying stops once a chip row would reach the dock preview, so later
	 * tokens are not offered.
	 */
	private void refreshChips() {
		if (editing == null) {
			chips = List.of();
			return;
		}
		List<String> tokens = new java.util.ArrayList<>();
		// Only a line row has its own {line} and value tokens.
		if (editing.kind() == Kind.LINE) {
			tokens.add("{line}");
			for (Ref ref : refsOf(editing.line(), null, 0)) {
				tokens.add(TooltipOverride.wrap(ref.path()));
			}
		}
		// Then a reference to every other generated line.
		for (int number = 1; number <= generated.size(); number++) {
			// Rows carrying NO_NUMBER (0) match no line number, so they get references to all
			// generated lines.
			if (editing.number() != number) {
				tokens.add(TooltipOverride.lineRef(number));
			}
		}
		List<Chip> laid = new java.util.ArrayList<>();
		int x = contentLeft();
		int y = dockTop() + TITLE_Y + EDIT_HEIGHT + MARGIN;
		for (String token : tokens) {
			int chipWidth = this.field_22793.method_1727(token) + CHIP_PAD * 2;
			if (x + chipWidth > contentRight()) {
				x = contentLeft();
				y += CHIP_HEIGHT + 2;
			}
			if (y + CHIP_HEIGHT > dockPreviewY() - 2) {
				break;
			}
			laid.add(new Chip(token, x, y, chipWidth));
			// The next chip starts CHIP_PAD - 1 = 2 pixels after this chip's box.
			x += chipWidth + CHIP_PAD - 1;
		}
		chips = List.copyOf(laid);
	}

	private Chip chipAt(double mouseX, double mouseY) {
		for (Chip chip : chips) {
			if (ScreenDraw.isWithin(mouseX, mouseY, chip.x(), chip.y(), chip.width(), CHIP_HEIGHT)) {
				return chip;
			}
		}
		return null;
	}

	/**
	 * While the handle is held, the preview follows the cursor at the grab offset and stays
	 * clamped. A line drag swallows motion so the list does not react, and the drop is resolved on
	 * release.
	 */
	@Override
	public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
		if (draggingPreview) {
			previewX = (int) mouseX - dragOffsetX;
			previewY = (int) mouseY - dragOffsetY;
			clampPreview();
			return true;
		}
		if (draggingLine >= 0) {
			return true;
		}
		return super.method_25403(mouseX, mouseY, button, dragX, dragY);
	}

	@Override
	public boolean method_25406(double mouseX, double mouseY, int button) {
		// Only a finished handle drag updates the static position, so later screens open the
		// preview there.
		if (draggingPreview) {
			draggingPreview = false;
			savedPreviewX = previewX;
			savedPreviewY = previewY;
			return true;
		}
		if (draggingLine >= 0) {
			int from = draggingLine;
			draggingLine = -1;
			// The target is the line under the cursor at release; releasing off the text gives -1,
			// which dropPreviewLine ignores.
			dropPreviewLine(from, previewLineAt(mouseX, mouseY));
			return true;
		}
		return super.method_25406(mouseX, mouseY, button);
	}

	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		// Enter and keypad enter commit an open edit, and escape cancels it.
		if (editing != null && (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)) {
			commitEdit();
			return true;
		}
		if (editing != null && keyCode == GLFW.GLFW_KEY_ESCAPE) {
			cancelEdit();
			return true;
		}
		// Escape with no open edit returns straight to the parent without calling onApply, so
		// unapplied changes to the effect are not handed on.
		if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
			field_22787.method_1507(parent);
			return true;
		}
		return super.method_25404(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
		// Only the sign of the wheel is used: a positive value moves 12 pixels toward the top,
		// wherever the cursor is.
		pixelScroll -= (int) Math.signum(scrollY) * SCROLL_STEP;
		clampPixelScroll();
		return true;
	}

	@Override
	public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
		super.method_25394(graphics, mouseX, mouseY, partialTick);
		// Holding ctrl changes what the preview shows and fires no event here, so rebuild when it
		// changes while no row is being edited.
		if (previewDetailed != ItemTooltip.detailed() && editing == null) {
			rebuild();
		}
		drawPanel(graphics);
		drawTitle(graphics, class_2561.method_43471(KEY_TITLE), top + TITLE_Y);
		graphics.method_51439(this.field_22793, class_2561.method_43469(KEY_SUBTITLE, effectName),
				contentLeft(), top + SUBTITLE_Y, 0xFF938C7F, false);

		// The sunken frame extends 2 pixels beyond the list area above and below.
		ScreenDraw.sunken(graphics, contentLeft(), listTopY() - 2, contentWidth(), viewHeight() + 4);

		Placed hovered = placedAt(mouseX, mouseY);
		// Rows are clipped to the list box and only those overlapping it are drawn, but index
		// counts every row, so alternating backgrounds stay put while scrolling.
		graphics.method_44379(contentLeft(), listTopY(), contentRight(), listBottomY());
		int index = 0;
		for (Placed entry : placed) {
			int y = rowTop(entry);
			if (y + entry.height() >= listTopY() && y <= listBottomY()) {
				drawRow(graphics, entry, y, index, entry == hovered, mouseX, mouseY);
			}
			index++;
		}
		graphics.method_44380();
		ScreenDraw.scrollbar(graphics, contentRight() - 2, listTopY(), viewHeight(), viewHeight(), contentHeight, pixelScroll);

		if (editing != null) {
			drawDock(graphics, mouseX, mouseY);
		}
		drawWidgets(graphics, mouseX, mouseY, partialTick);
		// The preview is drawn over the widgets.
		drawPreview(graphics, mouseX, mouseY);
		// Row hints are suppressed while the dock is open.
		if (hovered != null && editing == null) {
			queueTooltip(hintFor(hovered.row()));
		}
		drawQueuedTooltip(graphics, mouseX, mouseY);
	}

	/**
	 * Draws the number badge, the wrapped text shifted by the indent, a veil over hidden text and
	 * the state before the up arrow. Then come the detail, icon and indent controls, the arrows
	 * and the clear glyph, each only on rows that allow it.
	 */
	private void drawRow(class_332 graphics, Placed entry, int y, int index, boolean hovered, int mouseX, int mouseY) {
		Row row = entry.row();
		ScreenDraw.rowBackground(graphics, contentLeft() + 1, y, contentWidth() - 2, entry.height() - 1, index, hovered, row.equals(editing));
		// The number matches the line's {lineN} reference.
		if (row.number() != NO_NUMBER) {
			graphics.method_51439(this.field_22793, class_2561.method_43469(KEY_NUMBER, row.number()),
					contentLeft() + TEXT_INSET, y + TEXT_INSET, 0xFF5C566E, false);
		}
		// Missing rows are grey, the add row uses the accent colour, and every other row is near
		// white.
		int colour = row.kind() == Kind.MISSING ? 0xFF938C7F : (row.kind() == Kind.ADD ? DROP_MARK : 0xFFECE8E1);
		int lineY = y + TEXT_INSET;
		// The indent shifts the whole block of text in.
		int indent = detailable(row) ? override().indentOf(row.key()) * INDENT_STEP : 0;
		for (class_5481 text : entry.text()) {
			graphics.method_51430(this.field_22793, text, textLeft() + indent, lineY, colour, false);
			lineY += LINE_HEIGHT;
		}
		if (hidden(row)) {
			graphics.method_25294(textLeft(), y + 1, controlsLeft(), y + entry.height() - 2, HIDDEN_VEIL);
		}
		// The status, right-aligned before the arrows.
		class_2561 state = stateOf(row);
		// The state text's own width sets its x, so it always ends a margin before the up arrow.
		graphics.method_51439(this.field_22793, state, upX() - MARGIN - this.field_22793.method_27525(state), y + TEXT_INSET, stateColour(row), false);
		// The detail control brightens on hover.
		if (detailable(row)) {
			class_2561 vis = detailLabel(row);
			boolean overVis = ScreenDraw.isWithin(mouseX, mouseY, visX(), y, VIS_WIDTH, 16);
			graphics.method_51439(this.field_22793, vis, visX() + (VIS_WIDTH - this.field_22793.method_27525(vis)) / 2,
					y + TEXT_INSET, overVis ? DROP_MARK : detailColour(row), false);
		}
		// The icon cell, highlighted under the cursor, then the indent arrows.
		if (detailable(row)) {
			class_2561 icon = iconLabel(row);
			boolean overIcon = ScreenDraw.isWithin(mouseX, mouseY, iconX(), y, ICON_WIDTH, 16);
			if (overIcon) {
				// The hover fill spans a single-line row's height, whatever the row's wrapped
				// height.
				graphics.method_25294(iconX(), y + 1, iconX() + ICON_WIDTH, y + LINE_HEIGHT + ROW_PAD - 1, CHIP_HOVER);
			}
			graphics.method_51439(this.field_22793, icon, iconX() + (ICON_WIDTH - this.field_22793.method_27525(icon)) / 2,
					y + TEXT_INSET,
					override().iconOf(row.key()) == null ? 0xFF5C566E : 0xFFECE8E1, false);
			int level = override().indentOf(row.key());
			drawIndentGlyph(graphics, INDENT_LESS_GLYPH, indentLessX(), y, mouseX, mouseY, level > 0);
			// Outdent is drawn dim at level 0, and indent at level 4 or more.
			drawIndentGlyph(graphics, INDENT_MORE_GLYPH, indentMoreX(), y, mouseX, mouseY, level < 4);
		}
		if (movable(row)) {
			drawGlyph(graphics, UP_GLYPH, upX(), y, mouseX, mouseY);
			drawGlyph(graphics, DOWN_GLYPH, downX(), y, mouseX, mouseY);
		}
		if (isChanged(row)) {
			boolean over = ScreenDraw.isWithin(mouseX, mouseY, clearX(), y, CLEAR_WIDTH, 16);
			graphics.method_51433(this.field_22793, CLEAR_GLYPH, clearX() + 3, y + TEXT_INSET, over ? 0xFFD98A8A : 0xFF938C7F, false);
		}
	}

	/**
	 * Centres the glyph in its ARROW_WIDTH slot and brightens it under the cursor.
	 */
	private void drawGlyph(class_332 graphics, String glyph, int x, int y, int mouseX, int mouseY) {
		boolean over = ScreenDraw.isWithin(mouseX, mouseY, x, y, ARROW_WIDTH, 16);
		graphics.method_51433(this.field_22793, glyph, x + (ARROW_WIDTH - this.field_22793.method_1727(glyph)) / 2, y + TEXT_INSET,
				over ? DROP_MARK : 0xFF938C7F, false);
	}

	// A single-character button with no border: dark when there is no level left that way, bright
	// under the cursor.
	private void drawIndentGlyph(class_332 graphics, String glyph, int x, int y, int mouseX, int mouseY, boolean enabled) {
		boolean over = enabled && ScreenDraw.isWithin(mouseX, mouseY, x, y, INDENT_WIDTH, 16);
		int colour = !enabled ? 0xFF5C566E : (over ? DROP_MARK : 0xFF938C7F);
		graphics.method_51433(this.field_22793, glyph, x + (INDENT_WIDTH - this.field_22793.method_1727(glyph)) / 2,
				y + TEXT_INSET, colour, false);
	}

	/**
	 * The title names what is being edited: the header, a numbered line, an added line, or a new
	 * line for the add row.
	 */
	private void drawDock(class_332 graphics, int mouseX, int mouseY) {
		int y = dockTop();
		class_2561 title = switch (editing.kind()) {
			case HEADER -> class_2561.method_43471(KEY_EDITING_HEADER);
			case LINE -> class_2561.method_43469(KEY_EDITING_LINE, editing.number());
			case ADDED -> class_2561.method_43471(KEY_EDITING_ADDED);
			default -> class_2561.method_43471(KEY_EDITING_NEW);
		};
		graphics.method_51439(this.field_22793, title, contentLeft(), y, 0xFFD9A959, false);

		for (Chip chip : chips) {
			boolean over = ScreenDraw.isWithin(mouseX, mouseY, chip.x(), chip.y(), chip.width(), CHIP_HEIGHT);
			graphics.method_25294(chip.x(), chip.y(), chip.x() + chip.width(), chip.y() + CHIP_HEIGHT, over ? CHIP_HOVER : CHIP_FILL);
			graphics.method_51433(this.field_22793, chip.token(), chip.x() + CHIP_PAD, chip.y() + CHIP_PAD - 1, over ? DROP_MARK : 0xFFECE8E1, false);
		}

		// The live preview sits below the chips.
		int previewTop = dockPreviewY();
		ScreenDraw.sunken(graphics, contentLeft(), previewTop - 2, contentWidth(), DOCK_PREVIEW_LINES * LINE_HEIGHT + 4);
		String value = editBox.method_1882();
		// A blank box leaves the preview frame empty.
		if (value.isBlank()) {
			return;
		}
		// The row's icon and indent apply to the live preview too.
		String key = editing.key();
		// A header is previewed as styled plain text with no icon or indent. Other rows are
		// rewritten against the edited line (none for added and new lines), with the row's icon
		// and indent applied.
		class_2561 live = editing.kind() == Kind.HEADER
				? TooltipOverride.text(value).method_27692(class_124.field_1065)
				: TooltipOverride.indented(EquipmentTooltip.rewritten(value,
						editing.kind() == Kind.LINE ? editing.line() : null, generated,
						override().iconOf(key)), override().indentOf(key));
		List<class_5481> wrapped = this.field_22793.method_1728(live, contentWidth() - TEXT_INSET * 2);
		int lineY = previewTop;
		// At most three wrapped lines fit the dock preview; the rest is not drawn.
		for (int index = 0; index < Math.min(DOCK_PREVIEW_LINES, wrapped.size()); index++) {
			graphics.method_51430(this.field_22793, wrapped.get(index), contentLeft() + TEXT_INSET, lineY, 0xFFECE8E1, false);
			lineY += LINE_HEIGHT;
		}
	}

	/**
	 * DOCK_HEIGHT - MARGIN - FOOTER puts it 112 - 8 - 30 = 74 pixels below the dock top, the same
	 * bound refreshChips stops laying chips at.
	 */
	private int dockPreviewY() {
		return dockTop() + DOCK_HEIGHT - MARGIN - FOOTER;
	}

	/**
	 * Draws the handle with the preview title (the ctrl variant when built detailed) and a
	 * right-aligned drag label. Then comes the wrapped tooltip through TooltipPanel, and a drop
	 * marker while a line drag is in progress.
	 */
	private void drawPreview(class_332 graphics, int mouseX, int mouseY) {
		// The handle bar the preview is dragged by.
		ScreenDraw.panel(graphics, previewX, previewY, HANDLE_WIDTH, HANDLE_HEIGHT);
		graphics.method_51439(this.field_22793,
				class_2561.method_43471(previewDetailed ? KEY_PREVIEW_CTRL : KEY_PREVIEW),
				previewX + TEXT_INSET * 2, previewY + TEXT_INSET, 0xFFD9A959, false);
		class_2561 drag = class_2561.method_43471(KEY_PREVIEW_DRAG);
		graphics.method_51439(this.field_22793, drag, previewX + HANDLE_WIDTH - this.field_22793.method_27525(drag) - TEXT_INSET * 2,
				previewY + TEXT_INSET, draggingPreview ? DROP_MARK : 0xFF938C7F, false);

		// Drawn at the panel's position rather than at the mouse.
		List<class_5481> wrapped = previewWrapped();
		int boxX = previewX + PREVIEW_INSET;
		int boxY = previewBoxY();
		// previewWrapped has just refreshed previewOwners, which the drop marker below and the
		// click hit tests read.
		TooltipPanel.renderAt(graphics, this.field_22793, wrapped.stream().map(class_5684::method_32662).toList(), boxX, boxY);

		// While a preview line is dragged, mark where it would land.
		if (draggingLine < 0) {
			return;
		}
		int target = previewLineAt(mouseX, mouseY);
		if (target < 0) {
			return;
		}
		int segment = previewOwners.indexOf(target);
		// Dragging downward marks the bottom of the target's last segment, matching insertion
		// after it in dropPreviewLine; dragging upward marks just above its first segment,
		// matching insertion before it.
		int markY = target > draggingLine
				? segmentTop(previewOwners.lastIndexOf(target)) + LINE_HEIGHT
				: segmentTop(segment) - 1;
		// Drawn on a raised layer so it sits above the tooltip.
		graphics.method_51448().method_22903();
		graphics.method_51448().method_46416(0.0f, 0.0f, DRAG_LAYER);
		graphics.method_25294(boxX, markY, boxX + previewWrap() + PREVIEW_TEXT_PAD, markY + 1, DROP_MARK);
		// The push and pop pair keeps the raised layer from affecting anything drawn afterwards.
		graphics.method_51448().method_22909();
	}

	// The game keeps running behind the editor.
	@Override
	public boolean method_25421() {
		return false;
	}
}
