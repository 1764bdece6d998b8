package net.jalvoto.combat_styles.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.jalvoto.combat_styles.affix.AffixTuning;
import net.jalvoto.combat_styles.style.AttackOverride;
import net.jalvoto.combat_styles.style.ExtraAttack;
import net.jalvoto.combat_styles.style.HitboxOffset;
import net.jalvoto.combat_styles.style.HitboxSet;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StyleText;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Editor for the hitboxes an attack carries — its main swing plus any extra
 * hits the style fires — each as its own group of spatial collision boxes in
 * one list.
 *
 * <p>
 * The viewport draws the player body and every box as wire outlines, so a
 * volume is judged by its silhouette instead of guessed at through numbers.
 * Edits are kept here until Apply hands them back to the caller.
 */
public class HitboxEditorScreen extends PanelScreen {

	// Panel layout —————————————————————————————————————————————————————
	private static final int PANEL_WIDTH = 560;
	private static final int PANEL_HEIGHT = 338;
	private static final int HEADER = 28;
	private static final int FOOTER = 100;

	private static final int HINT_HEIGHT = 9;

	private static final int LIST_WIDTH = 136;
	private static final int ROW_HEIGHT = 13;

	private static final int BUTTON_WIDTH = 54;
	private static final int WIDE_BUTTON = 96;
	private static final int GAP = 4;
	private static final int FIELD_WIDTH = 40;
	private static final int FIELD_HEIGHT = 13;
	private static final int FIELD_LABEL = 24;

	// 3D view ——————————————————————————————————————————————————————————
	private static final float SCALE = 13f;
	private static final float ZOOM_STEP = 0.12f;
	private static final float MIN_ZOOM = 0.45f;
	private static final float MAX_ZOOM = 2.6f;
	private static final float DEFAULT_YAW = 32f;
	private static final float DEFAULT_PITCH = 24f;
	private static final float ORBIT_SPEED = 0.6f;
	/** Blocks moved per drag pixel at zoom 1. */
	private static final float MOVE_SPEED = 0.055f;
	/**
	 * Keeps the view short of straight up or down. At that angle a screen-depth drag would have
	 * almost no ground-plane component left to move along.
	 */
	private static final float PITCH_LIMIT = 85f;
	private static final float GRID_STEP = 1f;
	private static final int GRID_LINES = 8;

	/** Keyboard nudge / resize step, blocks. */
	private static final float NUDGE = 0.25f;

	private static final float ALPHA = 0.9f;

	/** Height of the player body outline, blocks. */
	private static final float BODY_HEIGHT = 1.8f;
	private static final float BODY_HALF = 0.3f;
	/** Height above the feet that boxes are placed relative to. */
	private static final float ORIGIN_HEIGHT = 1f;
	/** Half-width of the reach tick marks. */
	private static final float REACH_MARK = 0.12f;

	// ARGB for the wire lines ——————————————————————————————————————————
	private static final int COLOR_GRID = 0x40FFFFFF;
	private static final int COLOR_AXIS = 0x80FFFFFF;
	private static final int COLOR_REACH = 0x6AD9A959;

	private static final float[] BODY = {0.55f, 0.62f, 0.72f};
	private static final float[] DIMMED = {0.42f, 0.44f, 0.5f};
	private static final float[] SELECTED = {1.0f, 0.82f, 0.28f};
	/** Per-box colours so overlapping volumes stay told apart. */
	private static final float[][] PALETTE = {
			{1.0f, 0.45f, 0.15f},
			{0.35f, 0.75f, 1.0f},
			{1.0f, 0.25f, 0.85f},
			{0.55f, 1.0f, 0.35f}
	};

	/** Used when the caller's reach is not positive. */
	private static final double DEFAULT_REACH = 3.0;

	// Lang keys ————————————————————————————————————————————————————————
	private static final String KEY_TITLE = "screen.combat_styles.hitbox_editor";
	private static final String KEY_EMPTY_SELECTION = "screen.combat_styles.hitbox_no_selection";
	private static final String KEY_ADD = "screen.combat_styles.hitbox_add";
	private static final String KEY_COPY = "screen.combat_styles.hitbox_copy";
	private static final String KEY_DELETE = "screen.combat_styles.hitbox_delete";
	private static final String KEY_RESOLVE = "screen.combat_styles.hitbox_resolve";
	private static final String KEY_APPLY = "screen.combat_styles.apply";
	private static final String KEY_CLOSE = "gui.back";

	/** Group labels for the hits a style carries: the main swing and each extra. */
	private static final String KEY_GROUP_MAIN = "screen.combat_styles.hitbox_group_main";
	private static final String KEY_GROUP_EXTRA = "screen.combat_styles.hitbox_group_extra";

	private static final String KEY_BOX = "screen.combat_styles.hitbox_row";
	private static final String KEY_EMPTY_GROUP = "screen.combat_styles.hitbox_group_empty";

	private static final String KEY_HINT_VIEW = "screen.combat_styles.hitbox_hint_view";
	private static final String KEY_HINT_EDIT = "screen.combat_styles.hitbox_hint_edit";

	private static final String KEY_TUNED = "screen.combat_styles.hitbox_tuned";

	private static final String KEY_TUNE = "screen.combat_styles.hitbox_tune";
	private static final String KEY_TUNED_MARK = "screen.combat_styles.hitbox_tuned";

	/** GLFW key codes handled here. */
	private static final int KEY_UP = 265;
	private static final int KEY_DOWN = 264;
	private static final int KEY_LEFT = 263;
	private static final int KEY_RIGHT = 262;
	private static final int KEY_PAGE_UP = 266;
	private static final int KEY_PAGE_DOWN = 267;
	private static final int KEY_DELETE_BOX = 261;

	/** One renderable, selectable list line — a group header, a box, one of its affixes, or an empty-group note. */
	private record Row(int group, int shape, boolean header, int affix) {
		private Row(int group, int shape, boolean header) {
			this(group, shape, header, -1);
		}

		private boolean isAffix() {
			return affix >= 0;
		}
	}

	/**
	 * One group: the main hit or a single extra, as an editable list of boxes.
	 */
	private static final class Group {
		private final String label;
		private final List<HitboxSet.Shape> shapes = new ArrayList<>();
		private HitboxSet.Resolve resolve;

		/**
		 * The source's shapes are copied into this group's own list, so edits stay here until
		 * Apply.
		 */
		private Group(String label, HitboxSet source) {
			this.label = label;
			this.resolve = source.resolve();
			shapes.addAll(source.shapes());
		}

		private HitboxSet toSet() {
			// An empty group yields HitboxSet.NONE, so its resolve mode is not kept. The copy
			// keeps later edits in this screen out of a set already handed over.
			return shapes.isEmpty() ? HitboxSet.NONE : new HitboxSet(resolve, List.copyOf(shapes));
		}
	}

	/**
	 * Hit groups of the attack being edited: main swing first, then extras.
	 */
	private final List<Group> groups = new ArrayList<>();

	private final List<Row> rows = new ArrayList<>();

	/**
	 * Reach of the parent group, for the range marks. Hitboxes are placed relative
	 * to the player, so this never moves them — it only gives the author a scale.
	 */
	private final double reach;

	private int selectedGroup;
	private int selectedShape = -1;

	// View
	private float viewYaw = DEFAULT_YAW;
	private float viewPitch = DEFAULT_PITCH;
	private float zoom = 1f;
	private boolean orbiting;
	private boolean movingBox;

	// Fields
	private class_342 forwardBox;
	private class_342 upBox;
	private class_342 rightBox;
	private class_342 widthBox;
	private class_342 heightBox;
	private class_342 depthBox;
	private class_342 priorityBox;
	private class_342 delayBox;

	/** Opens the per-hit editor: its own styles, affixes and swing properties. */
	private PanelButton tuneButton;

	/** Page the hit editor writes into; {@code null} disables tuning. */
	private final StylePage page;

	/** Receives the main group's set on Apply. */
	private final Consumer<HitboxSet> onApply;

	/** Receives each extra's set by index on Apply; {@code null} skips them. */
	private final BiConsumer<Integer, HitboxSet> onExtraApply;

	/** Guards the field listeners while values are written in programmatically. */
	private boolean syncing;

	/**
	 * Opens the editor for an attack's hits.
	 *
	 * @param current
	 *            the main swing's hitbox set
	 * @param extras
	 *            the extra hits; may be empty
	 */
	public HitboxEditorScreen(
			class_437 parent,
			HitboxSet current,
			List<ExtraAttack> extras,
			double reach,
			Consumer<HitboxSet> onApply,
			BiConsumer<Integer, HitboxSet> onExtraApply,
			StylePage page) {
		super(class_2561.method_43471(KEY_TITLE), parent);
		this.onApply = onApply;
		this.onExtraApply = onExtraApply;
		this.page = page;
		// A reach of zero or less is replaced by 3 blocks. It only scales the reach marks.
		this.reach = reach <= 0 ? DEFAULT_REACH : reach;
		// A null main set is edited as NONE, and null extras are treated as none. There is always
		// at least the main group, which activeGroup relies on.
		groups.add(new Group(class_2561.method_43471(KEY_GROUP_MAIN).getString(),
				current == null ? HitboxSet.NONE : current));
		List<ExtraAttack> hits = extras == null ? List.of() : extras;
		for (int index = 0; index < hits.size(); index++) {
			// Extra groups are numbered from 1 in their labels.
			groups.add(new Group(class_2561.method_43469(KEY_GROUP_EXTRA, index + 1).getString(),
					hits.get(index).boxes()));
		}
		rebuildRows();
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
		return rows.size();
	}

	@Override
	protected int listTop() {
		return top + HEADER;
	}

	@Override
	protected int listBottom() {
		return top + PANEL_HEIGHT - FOOTER;
	}

	// Rows
	/** Flattens every group into one scrollable list: header, then its boxes. */
	private void rebuildRows() {
		// Per group the order is: header, then each box followed by its affix rows, then the empty
		// note if the group has no boxes. renderList and click selection depend on this order.
		rows.clear();
		for (int group = 0; group < groups.size(); group++) {
			rows.add(new Row(group, -1, true));
			List<HitboxSet.Shape> shapes = groups.get(group).shapes;
			for (int shape = 0; shape < shapes.size(); shape++) {
				rows.add(new Row(group, shape, false));
				List<String> affixes = shapes.get(shape).affixes();
				for (int affix = 0; affix < affixes.size(); affix++) {
					rows.add(new Row(group, shape, false, affix));
				}
			}
			if (shapes.isEmpty()) {
				rows.add(new Row(group, -1, false));
			}
		}
		// The row count may have shrunk, so the scroll offset is brought back into range.
		clampScroll();
	}

	@Override
	protected void layout() {
		// Field columns are 68 pixels apart. Each field sits FIELD_LABEL pixels right of its
		// column start, which leaves room for the label drawn in renderFieldLabels.
		int fieldY = top + PANEL_HEIGHT - FOOTER + 4;
		int x = left + 10 + FIELD_LABEL;
		int step = FIELD_WIDTH + 28;

		forwardBox = numberBox(x, fieldY);
		upBox = numberBox(x + step, fieldY);
		rightBox = numberBox(x + step * 2, fieldY);
		priorityBox = numberBox(x + step * 3, fieldY);
		delayBox = numberBox(x + step * 4, fieldY);

		int sizeY = fieldY + FIELD_HEIGHT + GAP;
		widthBox = numberBox(x, sizeY);
		heightBox = numberBox(x + step, sizeY);
		depthBox = numberBox(x + step * 2, sizeY);

		tuneButton = method_37063(PanelButton.of(tuneLabel(), button -> tuneShape())
				.bounds(x + step * 3, sizeY, WIDE_BUTTON, FIELD_HEIGHT)
				.build());

		int buttonY = top + PANEL_HEIGHT - 18 - 10;
		int buttonX = left + PANEL_WIDTH - 10 - BUTTON_WIDTH;
		method_37063(PanelButton.of(class_2561.method_43471(KEY_APPLY), button -> apply())
				.bounds(buttonX, buttonY, BUTTON_WIDTH, 18)
				.build());
		buttonX -= BUTTON_WIDTH + GAP;
		method_37063(PanelButton.of(class_2561.method_43471(KEY_CLOSE), button -> field_22787.method_1507(parent))
				.bounds(buttonX, buttonY, BUTTON_WIDTH, 18)
				.build());
		buttonX -= BUTTON_WIDTH + GAP;
		method_37063(PanelButton.of(resolveLabel(), button -> {
			Group group = activeGroup();
			group.resolve = group.resolve == HitboxSet.Resolve.UNION
					? HitboxSet.Resolve.PRIORITY : HitboxSet.Resolve.UNION;
			button.method_25355(resolveLabel());
		}).bounds(buttonX, buttonY, BUTTON_WIDTH, 18).build());

		int leftX = left + 10;
		method_37063(PanelButton.of(class_2561.method_43471(KEY_ADD), button -> addShape())
				.bounds(leftX, buttonY, BUTTON_WIDTH, 18)
				.build());
		method_37063(PanelButton.of(class_2561.method_43471(KEY_COPY), button -> copyShape())
				.bounds(leftX + BUTTON_WIDTH + GAP, buttonY, BUTTON_WIDTH, 18)
				.build());
		method_37063(PanelButton.of(class_2561.method_43471(KEY_DELETE), button -> deleteShape())
				.bounds(leftX + BUTTON_WIDTH * 2 + GAP * 2, buttonY, BUTTON_WIDTH, 18)
				.build());

		syncFields();
	}

	private class_342 numberBox(int x, int y) {
		class_342 box = new FieldBox(field_22793, x, y, FIELD_WIDTH, FIELD_HEIGHT,
				class_2561.method_43473());
		// At most 8 characters per field.
		box.method_1880(8);
		box.method_1863(text -> commitFields());
		method_37063(box);
		return box;
	}

	// Selection
	private Group activeGroup() {
		// The index is clamped to the valid range so a stale selectedGroup still finds a group.
		// groups is never empty.
		return groups.get(Math.clamp(selectedGroup, 0, groups.size() - 1));
	}

	/** Reflects whether the selected box carries its own styles and swing. */
	private class_2561 tuneLabel() {
		HitboxSet.Shape current = selectedShape();
		return class_2561.method_43469(KEY_TUNE,
				current != null && current.tunes() ? class_2561.method_43471(KEY_TUNED_MARK) : class_2561.method_43473());
	}

	/**
	 * Opens the hit editor for the selected box.
	 */
	private void tuneShape() {
		HitboxSet.Shape current = selectedShape();
		if (current == null || page == null) {
			return;
		}
		// The group and box are captured now. The callbacks write into that position, and shapeAt
		// drops the write if it no longer exists.
		int index = selectedShape;
		int group = selectedGroup;
		field_22787.method_1507(new AttackEditorScreen(this, page, current.overrideOrEmpty(),
				applied -> applyTuning(group, index, applied), "", name -> {
				}, true)
				.withAffixes(current.affixes(), chosen -> applyAffixes(group, index, chosen))
				.withTuning(current.tuning(), tuned -> applyTuning(group, index, tuned)));
	}

	/** Writes tuned swing/styles back. */
	private void applyTuning(int group, int index, AttackOverride applied) {
		HitboxSet.Shape shape = shapeAt(group, index);
		if (shape == null) {
			return;
		}
		groups.get(group).shapes.set(index, shape.withOverride(
				applied == null || applied.equals(AttackOverride.EMPTY)
						? Optional.empty() : Optional.of(applied)));
		rebuildRows();
	}

	/** Stores the styles a hit was attached to and rebuilds its list rows. */
	private void applyAffixes(int group, int index, List<String> chosen) {
		HitboxSet.Shape shape = shapeAt(group, index);
		if (shape == null) {
			return;
		}
		groups.get(group).shapes.set(index, shape.withAffixes(chosen, shape.tuning()));
		rebuildRows();
	}

	/** Writes the re-tuned styles back into the box being edited. */
	private void applyTuning(int group, int index, Map<String, AffixTuning> tuned) {
		HitboxSet.Shape shape = shapeAt(group, index);
		if (shape == null) {
			return;
		}
		groups.get(group).shapes.set(index, shape.withAffixes(shape.affixes(), tuned));
		rebuildRows();
	}

	private HitboxSet.Shape shapeAt(int group, int index) {
		if (group < 0 || group >= groups.size()) {
			return null;
		}
		List<HitboxSet.Shape> shapes = groups.get(group).shapes;
		return index < 0 || index >= shapes.size() ? null : shapes.get(index);
	}

	private class_2561 resolveLabel() {
		return class_2561.method_43469(KEY_RESOLVE,
				class_2561.method_43470(activeGroup().resolve.method_15434()));
	}

	private void addShape() {
		Group group = activeGroup();
		// The new box's priority is the group's current box count. Example: with two boxes the new
		// one gets priority 2.
		group.shapes.add(new HitboxSet.Shape(HitboxOffset.NONE, group.shapes.size(),
				Optional.empty()));
		selectedShape = group.shapes.size() - 1;
		rebuildRows();
		syncFields();
	}

	private void copyShape() {
		HitboxSet.Shape current = selectedShape();
		if (current == null) {
			return;
		}
		Group group = activeGroup();
		// Duplicates every field of the selected box, appends the copy at the end and selects it.
		group.shapes.add(new HitboxSet.Shape(current.offset(), current.priority(),
				current.damageSpec(), current.width(), current.height(), current.depth(),
				current.affixes(), current.tuning(), current.override(), current.delayTicks()));
		selectedShape = group.shapes.size() - 1;
		rebuildRows();
		syncFields();
	}

	private void deleteShape() {
		Group group = activeGroup();
		if (selectedShape < 0 || selectedShape >= group.shapes.size()) {
			return;
		}
		group.shapes.remove(selectedShape);
		// The selection stays at the same index, clamped to the new last box. Example: deleting
		// box 3 of 3 selects box 2. An emptied group selects nothing.
		selectedShape = group.shapes.isEmpty() ? -1 : Math.min(selectedShape, group.shapes.size() - 1);
		rebuildRows();
		syncFields();
	}

	private HitboxSet.Shape selectedShape() {
		Group group = activeGroup();
		return selectedShape < 0 || selectedShape >= group.shapes.size()
				? null : group.shapes.get(selectedShape);
	}

	// Fields
	private void syncFields() {
		HitboxSet.Shape current = selectedShape();
		syncing = true;
		boolean has = current != null;
		for (class_342 box : List.of(forwardBox, upBox, rightBox, widthBox, heightBox,
				depthBox, priorityBox, delayBox)) {
			box.method_1862(has);
		}
		// The fields and the tune button are shown only while a box is selected, and
		// renderFieldLabels draws their wells under the same condition.
		tuneButton.field_22764 = has;

		if (has) {
			HitboxOffset offset = current.offset();
			forwardBox.method_1852(StyleText.formatDecimal(offset.forward()));
			upBox.method_1852(StyleText.formatDecimal(offset.up()));
			rightBox.method_1852(StyleText.formatDecimal(offset.right()));
			widthBox.method_1852(StyleText.formatDecimal(current.width()));
			heightBox.method_1852(StyleText.formatDecimal(current.height()));
			depthBox.method_1852(StyleText.formatDecimal(current.depth()));
			priorityBox.method_1852(String.valueOf(current.priority()));
			delayBox.method_1852(String.valueOf(current.delayTicks()));
			tuneButton.method_25355(tuneLabel());
		}
		syncing = false;
	}

	private void commitFields() {
		// Returns without effect while syncFields writes values in, so the box is rebuilt only
		// from text the user typed.
		if (syncing) {
			return;
		}
		// Writing the text of one field fires its change listener, which runs commitFields.
		// Without this guard, filling the first field for a newly selected box would commit the
		// other fields while they still hold the previous box's values, and so overwrite the new
		// box.
		HitboxSet.Shape current = selectedShape();
		if (current == null) {
			return;
		}
		HitboxOffset offset = current.offset();
		activeGroup().shapes.set(selectedShape, new HitboxSet.Shape(
				new HitboxOffset(parse(forwardBox, offset.forward()), parse(upBox, offset.up()),
						parse(rightBox, offset.right()), offset.yaw(), offset.pitch(), offset.roll()),
				(int) parse(priorityBox, current.priority()),
				current.damageSpec(),
				parse(widthBox, current.width()),
				parse(heightBox, current.height()),
				parse(depthBox, current.depth()),
				current.affixes(),
				current.tuning(),
				current.override(),
				(int) parse(delayBox, current.delayTicks())));
	}

	private static float parse(class_342 box, double fallback) {
		try {
			// Surrounding whitespace is ignored. Any text that Float.parseFloat rejects falls back
			// to the stored value, narrowed to float.
			return Float.parseFloat(box.method_1882().trim());
		} catch (NumberFormatException ignored) {
			return (float) fallback;
		}
	}

	// Buttons
	private void apply() {
		// The main group is always at index 0. Extras start at 1 and are reported as index - 1,
		// which matches their position in the list given to the constructor.
		onApply.accept(groups.getFirst().toSet());
		if (onExtraApply != null) {
			for (int index = 1; index < groups.size(); index++) {
				onExtraApply.accept(index - 1, groups.get(index).toSet());
			}
		}
		field_22787.method_1507(parent);
	}

	// Input
	/**
	 * World-space axis a screen direction maps to under the current view.
	 *
	 * <p>
	 * Boxes render through the view transform, so a drag has to be unprojected
	 * back to world space to know which of forward/right it should move — and
	 * drop the vertical component so a drag stays on the ground plane.
	 */
	private class_243 screenAxis(float screenX, float screenY) {
		// Degrees to radians.
		Quaternionf view = new Quaternionf()
				.rotateX(viewPitch * 0.017453292F)
				.rotateY(viewYaw * 0.017453292F);
		// The inverse rotation maps a screen direction back into world space. x is world right and
		// z is world forward, as drawShape places them.
		Vector3f axis = view.transformInverse(new Vector3f(screenX, 0f, screenY));
		class_243 flat = new class_243(axis.x(), 0.0, axis.z());
		// When the direction is almost vertical, its ground component is near zero and cannot be
		// normalised. The zero vector is returned, so the drag has no effect.
		return flat.method_1027() < 1e-6 ? class_243.field_1353 : flat.method_1029();
	}

	/**
	 * Moves the selected box by the given block deltas and mirrors that into the
	 * number fields.
	 */
	private void nudge(float forward, float up, float right) {
		HitboxSet.Shape current = selectedShape();
		if (current == null) {
			return;
		}
		HitboxOffset offset = current.offset();
		activeGroup().shapes.set(selectedShape, current.withOffset(new HitboxOffset(
				offset.forward() + forward, offset.up() + up, offset.right() + right,
				offset.yaw(), offset.pitch(), offset.roll())));
		syncFields();
	}

	/**
	 * Resizes the selected box by the given block deltas.
	 */
	private void resize(float width, float height, float depth) {
		HitboxSet.Shape current = selectedShape();
		if (current == null) {
			return;
		}
		activeGroup().shapes.set(selectedShape,
				current.withSize(current.width() + width, current.height() + height, current.depth() + depth));
		syncFields();
	}

	@Override
	public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
		if (!insideViewport(mouseX, mouseY)) {
			return super.method_25401(mouseX, mouseY, scrollX, scrollY);
		}
		// Each scroll notch changes zoom by 0.12, kept within 0.45..2.6.
		zoom = Math.clamp(zoom + (float) scrollY * ZOOM_STEP, MIN_ZOOM, MAX_ZOOM);
		return true;
	}

	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		// A focused field takes the key for its own editing — never steal
		// arrows or backspace while the user is typing a number.
		if (method_25399() instanceof class_342) {
			return super.method_25404(keyCode, scanCode, modifiers);
		}

		// Ctrl turns moves into resizes. Left/right affect width or right offset, up/down affect
		// depth or forward, and page up/down affect height or up.
		boolean resizing = method_25441(); // ctrl = resize
		switch (keyCode) {
			case KEY_DELETE_BOX -> deleteShape();
			case KEY_RIGHT -> {
				if (resizing) {
					resize(NUDGE, 0, 0);
				} else {
					nudge(0, 0, NUDGE);
				}
			}
			case KEY_LEFT -> {
				if (resizing) {
					resize(-NUDGE, 0, 0);
				} else {
					nudge(0, 0, -NUDGE);
				}
			}
			case KEY_UP -> {
				if (resizing) {
					resize(0, 0, NUDGE);
				} else {
					nudge(NUDGE, 0, 0);
				}
			}
			case KEY_DOWN -> {
				if (resizing) {
					resize(0, 0, -NUDGE);
				} else {
					nudge(-NUDGE, 0, 0);
				}
			}
			case KEY_PAGE_UP -> {
				if (resizing) {
					resize(0, NUDGE, 0);
				} else {
					nudge(0, NUDGE, 0);
				}
			}
			case KEY_PAGE_DOWN -> {
				if (resizing) {
					resize(0, -NUDGE, 0);
				} else {
					nudge(0, -NUDGE, 0);
				}
			}
			default -> {
				return super.method_25404(keyCode, scanCode, modifiers);
			}
		}
		// Every handled key is consumed, even when no box is selected and nothing changes.
		return true;
	}

	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		int index = rowAt(mouseX, mouseY);
		if (index >= 0 && index < rows.size()) {
			Row row = rows.get(index);
			selectedGroup = row.group();
			// A header or the empty-group note selects its group with no box. A list click takes
			// precedence over the viewport.
			selectedShape = row.header() ? -1 : row.shape();
			syncFields();
			return true;
		}

		if (insideViewport(mouseX, mouseY)) {
			if (method_25443()) { // alt: orbit
				orbiting = true;
			} else { // drag the selected box
				// A drag only moves a box when one is selected. The click is still consumed so it
				// does not reach other widgets.
				movingBox = selectedShape() != null;
			}
			return true;
		}
		return super.method_25402(mouseX, mouseY, button);
	}

	private boolean insideViewport(double mouseX, double mouseY) {
		return mouseX > left + 10 + LIST_WIDTH && mouseX < left + PANEL_WIDTH - 10
				&& mouseY > listTop() && mouseY < listBottom();
	}

	@Override
	public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
		if (orbiting) {
			viewYaw += (float) dragX * ORBIT_SPEED;
			viewPitch = class_3532.method_15363(viewPitch + (float) dragY * ORBIT_SPEED,
					-PITCH_LIMIT, PITCH_LIMIT);
			return true;
		}
		if (movingBox) {
			// Converts drag pixels to blocks, scaled down as the view zooms in. Example: at zoom
			// 2, a 10-pixel drag moves 10 × 0.055 / 2 = 0.275 blocks.
			float speed = MOVE_SPEED / zoom; // screen pixels → blocks, at this zoom
			// Shift is checked before ctrl, so holding both moves vertically. dragY is negated
			// because screen y grows downward.
			if (method_25442()) { // shift: vertical only
				nudge(0, (float) -dragY * speed, 0);
				return true;
			}
			if (method_25441()) { // ctrl: sideways only
				nudge(0, 0, (float) dragX * speed);
				return true;
			}
			// Plain drag: slide on the ground plane, along where the cursor points.
			class_243 moveRight = screenAxis(1, 0);
			class_243 moveDepth = screenAxis(0, 1);
			double pushX = dragX * speed;
			double pushY = dragY * speed;
			// World x is right and world z is forward, matching how drawShape places a box.
			float right = (float) (moveRight.field_1352 * pushX + moveDepth.field_1352 * pushY);
			float forward = (float) (moveRight.field_1350 * pushX + moveDepth.field_1350 * pushY);
			nudge(forward, 0, right);
			return true;
		}
		return super.method_25403(mouseX, mouseY, button, dragX, dragY);
	}

	@Override
	public boolean method_25406(double mouseX, double mouseY, int button) {
		// Releasing any button ends both orbit and box drag.
		orbiting = false;
		movingBox = false;
		return super.method_25406(mouseX, mouseY, button);
	}

	@Override
	protected int rowAt(double mouseX, double mouseY) {
		// Limits row hits to the list column, so clicks in the viewport never select a row.
		if (mouseX < left + 10 || mouseX > left + 10 + LIST_WIDTH) {
			return -1;
		}
		return super.rowAt(mouseX, mouseY);
	}

	// Render
	@Override
	public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
		super.method_25394(graphics, mouseX, mouseY, partialTick);
		drawPanel(graphics);
		drawTitle(graphics, method_25440(), top + 9);
		renderList(graphics, mouseX, mouseY);
		renderViewport(graphics);
		renderFieldLabels(graphics);
		// Widgets are drawn last so the number fields and buttons sit above the wells and labels.
		drawWidgets(graphics, mouseX, mouseY, partialTick);
	}

	private void renderFieldLabels(class_332 graphics) {
		// These positions repeat the formulas in layout and must stay in step with them. damageY
		// is the third row, which holds only the hints.
		int fieldY = top + PANEL_HEIGHT - FOOTER + 4;
		int sizeY = fieldY + FIELD_HEIGHT + GAP;
		int damageY = sizeY + FIELD_HEIGHT + GAP;
		int x = left + 10;
		int step = FIELD_WIDTH + 28;

		// Without a selection the fields are hidden, so draw only the notice and
		// the view hint.
		if (selectedShape() == null) {
			graphics.method_51439(field_22793,
					class_2561.method_43471(KEY_EMPTY_SELECTION),
					x, fieldY + 3, 0xFF5C566E, false);
			graphics.method_51439(field_22793,
					class_2561.method_43471(KEY_HINT_VIEW),
					x, damageY + FIELD_HEIGHT + GAP + 2, 0xFF938C7F, false);
			return;
		}

		sunkenField(graphics, x, fieldY);
		sunkenField(graphics, x + step, fieldY);
		sunkenField(graphics, x + step * 2, fieldY);
		sunkenField(graphics, x + step * 3, fieldY);
		sunkenField(graphics, x + step * 4, fieldY);
		sunkenField(graphics, x, sizeY);
		sunkenField(graphics, x + step, sizeY);
		sunkenField(graphics, x + step * 2, sizeY);

		label(graphics, "Fwd", x, fieldY);
		label(graphics, "Up", x + step, fieldY);
		label(graphics, "Rgt", x + step * 2, fieldY);
		label(graphics, "Pri", x + step * 3, fieldY); // priority
		label(graphics, "Wait", x + step * 4, fieldY); // delay, ticks
		label(graphics, "W", x, sizeY); // width
		label(graphics, "H", x + step, sizeY); // height
		label(graphics, "D", x + step * 2, sizeY); // depth

		int hintY = damageY + 2;
		graphics.method_51439(field_22793, class_2561.method_43471(KEY_HINT_VIEW),
				x, hintY, 0xFF938C7F, false);
		graphics.method_51439(field_22793, class_2561.method_43471(KEY_HINT_EDIT),
				x, hintY + HINT_HEIGHT, 0xFF938C7F, false);
	}

	/** Sunken well behind a field. */
	private void sunkenField(class_332 graphics, int x, int y) {
		ScreenDraw.sunken(graphics, x + FIELD_LABEL - 2, y - 1, FIELD_WIDTH + 4, FIELD_HEIGHT + 2);
	}

	private void label(class_332 graphics, String text, int x, int y) {
		graphics.method_51433(field_22793, text, x, y + 3, 0xFF938C7F, false);
	}

	/**
	 * All groups in one scrollable list: a header per group, then its boxes and
	 * their affixes.
	 */
	private void renderList(class_332 graphics, int mouseX, int mouseY) {
		int x = left + 10;
		ScreenDraw.sunken(graphics, x - 2, listTop() - 2, LIST_WIDTH + 4, listBottom() - listTop() + 4);
		// The clip keeps rows that are scrolled out of range from drawing past the list well. It
		// is ended after the loop.
		graphics.method_44379(x - 2, listTop() - 2, x + LIST_WIDTH + 2, listBottom() + 2);
		int hovered = rowAt(mouseX, mouseY);
		int last = Math.min(rows.size(), scroll + visibleRows());
		for (int index = scroll; index < last; index++) {
			Row row = rows.get(index);
			int y = rowY(index);
			if (row.header()) {
				ScreenDraw.drawTrimmed(graphics, field_22793, groups.get(row.group()).label,
						x + 2, y + 3, LIST_WIDTH - 6, 0xFFD9A959);
				continue;
			}
			if (row.shape() < 0) {
				graphics.method_51439(field_22793,
						class_2561.method_43471(KEY_EMPTY_GROUP),
						x + 10, y + 3, 0xFF5C566E, false);
				continue;
			}
			// Only the box row itself is highlighted as active, never its affix rows.
			boolean active = row.group() == selectedGroup && row.shape() == selectedShape;
			ScreenDraw.rowBackground(graphics, x, y, LIST_WIDTH, ROW_HEIGHT - 1, index,
					index == hovered, active && !row.isAffix());
			HitboxSet.Shape shape = groups.get(row.group()).shapes.get(row.shape());
			if (row.isAffix()) {
				String affixId = shape.affixes().get(row.affix());
				String tuned = shape.tuning().containsKey(affixId)
						? class_2561.method_43471(KEY_TUNED).getString() : "";
				ScreenDraw.drawTrimmed(graphics, field_22793,
						"\u2022 " + StyleText.prettify(affixId) + tuned,
						x + 18, y + 3, LIST_WIDTH - 20, 0xFF938C7F);
				continue;
			}
			// Box numbers in the list are 1-based.
			String label = class_2561.method_43469(KEY_BOX, row.shape() + 1, shape.priority())
					.getString();
			if (shape.tunes()) {
				label += class_2561.method_43471(KEY_TUNED_MARK).getString();
			}
			ScreenDraw.drawTrimmed(graphics, field_22793, label, x + 10, y + 3, LIST_WIDTH - 12,
					shape.tunes() ? 0xFFD9A959 : 0xFFECE8E1);
		}
		graphics.method_44380();
	}

	private void renderViewport(class_332 graphics) {
		int viewLeft = left + 10 + LIST_WIDTH + GAP;
		int viewRight = left + PANEL_WIDTH - 10;
		int viewTop = listTop();
		int viewBottom = listBottom();

		ScreenDraw.sunken(graphics, viewLeft, viewTop, viewRight - viewLeft, viewBottom - viewTop);
		graphics.method_44379(viewLeft, viewTop, viewRight, viewBottom);

		class_4587 poses = graphics.method_51448();
		poses.method_22903();
		poses.method_46416((viewLeft + viewRight) / 2f, (viewTop + viewBottom) / 2f, 100f);
		// y flipped: world space is y-up, the ortho matrix is screen-style y-down.
		poses.method_22905(SCALE * zoom, -SCALE * zoom, SCALE * zoom);
		poses.method_22907(new Quaternionf().rotateX(viewPitch * 0.017453292F));
		poses.method_22907(new Quaternionf().rotateY(viewYaw * 0.017453292F));
		// Centre the body vertically in the view.
		poses.method_46416(0, -BODY_HEIGHT / 2, 0);

		RenderSystem.enableBlend();
		// Culling is off so wire lines stay visible whichever way the view faces. Blending is
		// needed for the 0.9 line alpha.
		RenderSystem.disableCull();

		class_4597.class_4598 buffers = graphics.method_51450();
		class_4588 lines = buffers.getBuffer(class_1921.method_23594());

		drawGrid(poses, lines);
		drawReach(poses, lines);
		drawBody(poses, lines);

		// Every group is drawn, but only the active one's boxes are coloured —
		// the others fade to muted wires so a dense volume stays judgeable.
		for (int group = 0; group < groups.size(); group++) {
			List<HitboxSet.Shape> shapes = groups.get(group).shapes;
			for (int index = 0; index < shapes.size(); index++) {
				boolean active = group == selectedGroup;
				// The selected index only counts inside the selected group. Other boxes in that
				// group cycle through the four palette colours, so box 5 reuses box 1's colour.
				// Boxes in other groups are dimmed.
				float[] color = active && index == selectedShape
						? SELECTED
						: active ? PALETTE[index % PALETTE.length] : DIMMED;
				drawShape(poses, lines, shapes.get(index), color);
			}
		}

		// The buffer is drawn here, while blending is on and culling is off. Flushing it after the
		// state is restored would draw the wires under the wrong state.
		buffers.method_22994(class_1921.method_23594());
		RenderSystem.enableCull();
		RenderSystem.disableBlend();
		poses.method_22909();
		// End the viewport scissor.
		graphics.method_44380();
	}

	private void drawGrid(class_4587 poses, class_4588 lines) {
		float span = GRID_LINES * GRID_STEP;
		// 17 lines each way, from -8 to 8 blocks; the centre lines use the brighter axis colour.
		for (int step = -GRID_LINES; step <= GRID_LINES; step++) {
			float at = step * GRID_STEP;
			int color = step == 0 ? COLOR_AXIS : COLOR_GRID;
			line(poses, lines, new class_243(-span, 0, at), new class_243(span, 0, at), color);
			line(poses, lines, new class_243(at, 0, -span), new class_243(at, 0, span), color);
		}
	}

	/**
	 * Reach guide: a line ahead of the player out to the group's reach, a bar at
	 * the reach and a tick per block.
	 */
	private void drawReach(class_4587 poses, class_4588 lines) {
		float rise = ORIGIN_HEIGHT;
		// Drawn along +z, which is forward, at ORIGIN_HEIGHT above the feet.
		line(poses, lines, new class_243(0, rise, 0), new class_243(0, rise, reach), COLOR_REACH);
		line(poses, lines, new class_243(-REACH_MARK * 2, rise, reach), new class_243(REACH_MARK * 2, rise, reach), COLOR_REACH);
		// One tick per whole block up to the floored reach. Example: reach 3.5 puts ticks at 1, 2
		// and 3, and the wider bar at 3.5.
		for (int step = 1; step <= (int) Math.floor(reach); step++) {
			line(poses, lines, new class_243(-REACH_MARK, rise, step),
					new class_243(REACH_MARK, rise, step), COLOR_REACH);
		}
	}

	private void drawBody(class_4587 poses, class_4588 lines) {
		// Outline 0.6 blocks wide and 1.8 tall, with the feet at y = 0.
		box(poses, lines,
				new class_243(-BODY_HALF, 0, -BODY_HALF),
				new class_243(BODY_HALF, BODY_HEIGHT, BODY_HALF),
				pack(BODY[0], BODY[1], BODY[2]));
	}

	private void drawShape(class_4587 poses, class_4588 lines, HitboxSet.Shape shape, float[] color) {
		// The clamped offset and sizes are drawn, so the wire shows what the clamps allow even
		// when the stored numbers lie outside them.
		HitboxOffset offset = shape.offset().clamped();
		// Axis mapping: right goes on x, forward on z, and up is measured from ORIGIN_HEIGHT above
		// the feet. The box is centred on that point and extends half its size each way.
		class_243 centre = new class_243(
				offset.right(), ORIGIN_HEIGHT + offset.up(), offset.forward());
		class_243 half = new class_243(shape.clampedWidth() / 2.0, shape.clampedHeight() / 2.0,
				shape.clampedDepth() / 2.0);
		box(poses, lines, centre.method_1020(half), centre.method_1019(half), pack(color[0], color[1], color[2]));
	}

	private void box(class_4587 poses, class_4588 lines, class_243 min, class_243 max, int packed) {
		class_243[] bottom = {
				new class_243(min.field_1352, min.field_1351, min.field_1350), new class_243(max.field_1352, min.field_1351, min.field_1350),
				new class_243(max.field_1352, min.field_1351, max.field_1350), new class_243(min.field_1352, min.field_1351, max.field_1350) };
		class_243[] topFace = {
				new class_243(min.field_1352, max.field_1351, min.field_1350), new class_243(max.field_1352, max.field_1351, min.field_1350),
				new class_243(max.field_1352, max.field_1351, max.field_1350), new class_243(min.field_1352, max.field_1351, max.field_1350) };
		// 12 edges: four on the bottom, four on the top, and four verticals joining matching
		// corners.
		for (int index = 0; index < 4; index++) {
			line(poses, lines, bottom[index], bottom[(index + 1) % 4], packed);
			line(poses, lines, topFace[index], topFace[(index + 1) % 4], packed);
			line(poses, lines, bottom[index], topFace[index], packed);
		}
	}

	private static int pack(float red, float green, float blue) {
		// Packs ARGB from channels in 0..1; a channel above 1 would spill into the next byte.
		// Example: SELECTED gives alpha round(229.5) = 230 (0xE6), red 255, green round(209.1) =
		// 209, blue round(71.4) = 71, which is 0xE6FFD147.
		return Math.round(ALPHA * 255f) << 24
				| Math.round(red * 255f) << 16
				| Math.round(green * 255f) << 8
				| Math.round(blue * 255f);
	}

	/**
	 * One wire line. Vanilla's line renderer needs a direction per vertex for its
	 * normal; the segment's own axis is correct for an axis-aligned wire.
	 */
	private void line(class_4587 poses, class_4588 lines, class_243 from, class_243 to, int color) {
		class_243 direction = to.method_1020(from);
		// A zero-length segment has no direction to normalise, for example an edge of a box with a
		// zero size, so nothing is drawn for it.
		if (direction.method_1027() < 1e-6) {
			return;
		}
		direction = direction.method_1029();
		// Both vertices carry the same normal, the segment's own direction, as the line renderer
		// expects.
		lines.method_56824(poses.method_23760(), (float) from.field_1352, (float) from.field_1351, (float) from.field_1350)
				.method_39415(color)
				.method_60831(poses.method_23760(), (float) direction.field_1352, (float) direction.field_1351,
						(float) direction.field_1350);
		lines.method_56824(poses.method_23760(), (float) to.field_1352, (float) to.field_1351, (float) to.field_1350)
				.method_39415(color)
				.method_60831(poses.method_23760(), (float) direction.field_1352, (float) direction.field_1351,
						(float) direction.field_1350);
	}
}
