package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.class_1839;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.jalvoto.combat_styles.equipment.EffectCooldown;
import net.jalvoto.combat_styles.equipment.UseKind;
import net.jalvoto.combat_styles.equipment.UseSpec;
import net.jalvoto.combat_styles.style.StyleText;
import org.lwjgl.glfw.GLFW;

/**
 * Modal editor for a {@link UseSpec}: the {@link UseKind kind}, the use pose,
 * every timing in ticks, the channel and release animations, and the cooldown.
 *
 * <p>A column of fixed rows with a name label on the left and the value
 * right-aligned. Numeric rows have +/- step buttons and open the
 * {@link FieldBox} typing field when the value is clicked; the mode and pose
 * rows open a {@link ChoicePickerScreen} and the animation rows an
 * {@link AnimationPickerScreen}. Rows that do not apply to the chosen kind are
 * hidden; when the channel animation is set the use pose row hides too.
 * Changing the kind resets the values it no longer uses. Clear returns every
 * value, including the kind, to the empty representation.
 *
 * <p>{@link #onSaved} receives a spec built from the edited values on Apply.
 */
public class UseEditorScreen extends PanelScreen {

	/**
	 * Fixed width; only the height follows the chosen kind.
	 */
	private static final int PANEL_WIDTH = 300;
	/** Gap between the panel bottom and the cancel/apply row. */
	private static final int FOOTER_GAP = 10;
	private static final int ROW_HEIGHT = 18;
	/**
	 * Rows start below the title (TITLE_Y) and the hint line (TITLE_Y + HINT_GAP).
	 */
	private static final int ROWS_TOP = 38;
	private static final int TEXT_INSET = 6;
	/** Width of each +/- step button. */
	private static final int STEP_WIDTH = 14;
	/** Gap between the two step buttons of a numeric row. */
	private static final int STEP_GAP = 4;
	/** Width of the type-in field that overlays a number value. */
	private static final int EDIT_WIDTH = 56;
	private static final int EDIT_HEIGHT = 14;
	/**
	 * Six characters caps typed input at 999999 or -99999, so Integer.parseInt in commitEdit never
	 * overflows.
	 */
	private static final int EDIT_LENGTH = 6;
	private static final int BUTTON_WIDTH = 74;
	private static final int BUTTON_GAP = 6;
	private static final int TITLE_Y = 10;
	/** Gap between the title and the hint line. */
	private static final int HINT_GAP = 12;
	/** Offset from a row's top to its text. */
	private static final int LABEL_LIFT = 5;

	/** Vanilla ticks per second, for the "seconds" readout beside a count. */
	private static final int TICKS_PER_SECOND = 20;
	/** Amount a number changes per shift-click. */
	private static final int SHIFT_STEP = 20;
	/** Amount a number changes per plain click. */
	private static final int PLAIN_STEP = 1;
	/** Sentinel for no row being typed into. */
	private static final int NO_ROW = -1;

	private static final String KEY_TITLE = "screen.combat_styles.use_editor";
	private static final String KEY_HINT = "screen.combat_styles.use_hint";

	private static final String KEY_MODE = "field.combat_styles.mode";
	private static final String KEY_POSE = "field.combat_styles.use_pose";
	private static final String KEY_HOLD = "field.combat_styles.hold_ticks";
	private static final String KEY_CHANNEL = "field.combat_styles.channel_animation";
	private static final String KEY_RELEASE = "field.combat_styles.release_animation";
	private static final String KEY_COOLDOWN = "field.combat_styles.cooldown";

	private static final String KEY_SECONDS = "screen.combat_styles.use_seconds";
	private static final String KEY_INSTANT = "screen.combat_styles.use_instant";
	private static final String KEY_INFINITE = "screen.combat_styles.use_infinite";
	private static final String KEY_NO_THRESHOLD = "screen.combat_styles.use_no_threshold";
	private static final String KEY_IMMEDIATE = "screen.combat_styles.use_immediate";
	private static final String KEY_ONCE = "screen.combat_styles.use_once";
	private static final String KEY_NONE = "screen.combat_styles.choice_unset";
	private static final String KEY_CLEAR = "screen.combat_styles.choice_clear";
	private static final String KEY_APPLY = "screen.combat_styles.apply";
	private static final String KEY_CANCEL = "gui.cancel";

	/**
	 * Row indices are also the top-to-bottom draw order. ROWS must stay one past the last index,
	 * because every loop runs 0..ROWS-1.
	 */
	private static final int ROW_MODE = 0;
	private static final int ROW_POSE = 1;
	private static final int ROW_HOLD = 2;
	private static final int ROW_THRESHOLD = 3;
	private static final int ROW_CHANNEL_START = 4;
	private static final int ROW_CHANNEL_TICKS = 5;
	private static final int ROW_CHANNEL = 6;
	private static final int ROW_RELEASE = 7;
	private static final int ROW_COOLDOWN = 8;
	private static final int ROWS = 9;

	/** Receives the edited spec on Apply. */
	private final Consumer<UseSpec> onSaved;

	/**
	 * Working copy of the spec. Nothing reaches onSaved until Apply builds a new UseSpec from
	 * these fields.
	 */
	private UseKind mode;
	private class_1839 pose;
	private int holdTicks;
	private int thresholdTicks;
	private int channelStart;
	private int channelTicks;
	private Optional<String> channelAnimation;
	private Optional<String> releaseAnimation;
	private int cooldownTicks;

	/** The one typing field; visible only while a row is being typed into. */
	private FieldBox valueBox;
	/** The row being typed into, or {@link #NO_ROW}. */
	private int editingRow = NO_ROW;

	public UseEditorScreen(class_437 parent, UseSpec spec, Consumer<UseSpec> onSaved) {
		super(class_2561.method_43471(KEY_TITLE), parent);
		this.onSaved = onSaved;
		// A null spec opens the editor empty.
		UseSpec source = spec == null ? UseSpec.NONE : spec;
		this.mode = source.kind();
		this.pose = source.useAnimation();
		this.holdTicks = source.holdTicks();
		this.thresholdTicks = source.thresholdTicks();
		this.channelStart = source.channelStart();
		this.channelTicks = source.channelTicks();
		this.channelAnimation = source.channelAnimation();
		this.releaseAnimation = source.releaseAnimation();
		// Only the cooldown's tick count is kept; save() rebuilds it with EffectCooldown.of.
		this.cooldownTicks = source.cooldown().ticks();
	}

	@Override
	protected int panelWidth() {
		return PANEL_WIDTH;
	}

	/**
	 * Height is the rows plus a footer row with FOOTER_GAP above and below. With all 9 rows: 38 +
	 * 9*18 + 10 + 18 + 10 = 238. With 5 rows: 38 + 90 + 38 = 166.
	 */
	@Override
	protected int panelHeight() {
		// Hidden rows collapse rather than ghost - the geometry always matches
		// what is drawn.
		return ROWS_TOP + visible() * ROW_HEIGHT + FOOTER_GAP
				+ ROW_HEIGHT + FOOTER_GAP;
	}

	/** How many rows the current kind shows. */
	private int visible() {
		int shown = 0;
		for (int row = 0; row < ROWS; row++) {
			if (!hidden(row)) shown++;
		}
		return shown;
	}

	/** The on-screen slot of a row, counting only the rows showing above it. */
	private int slotOf(int row) {
		// Example: with only ROW_POSE hidden, ROW_HOLD (2) lands in slot 1. Drawing, hit-testing
		// and the row shading all use this slot.
		int slot = 0;
		for (int other = 0; other < row; other++) {
			if (!hidden(other)) slot++;
		}
		return slot;
	}

	@Override
	protected void layout() {
		// One shared typing field, created hidden. beginEdit moves it over whichever row is
		// clicked.
		this.valueBox = new FieldBox(this.field_22793, 0, 0, EDIT_WIDTH, EDIT_HEIGHT, class_2561.method_43473());
		this.valueBox.method_1880(EDIT_LENGTH);
		this.valueBox.method_1862(false);
		method_37063(this.valueBox);

		int buttonY = footerTop();
		method_37063(PanelButton.of(class_2561.method_43471(KEY_CLEAR), b -> clear())
				.bounds(contentLeft(), buttonY, BUTTON_WIDTH, ROW_HEIGHT).build());
		// Cancel closes without calling onSaved, so every edit is dropped.
		method_37063(PanelButton.of(class_2561.method_43471(KEY_CANCEL), b -> this.field_22787.method_1507(this.parent))
				.bounds(contentRight() - BUTTON_WIDTH * 2 - BUTTON_GAP, buttonY, BUTTON_WIDTH, ROW_HEIGHT)
				.build());
		method_37063(PanelButton.of(class_2561.method_43471(KEY_APPLY), b -> save())
				.bounds(contentRight() - BUTTON_WIDTH, buttonY, BUTTON_WIDTH, ROW_HEIGHT).build());
	}

	/** Reset everything - including the kind - to the empty representation. */
	private void clear() {
		// Close any open typing field first, so its text cannot later be written over the reset
		// values.
		cancelEdit();
		// Sets the kind directly, not through chooseMode, so none of chooseMode's per-kind
		// adjustments run here.
		this.mode = UseKind.PRESS;
		this.pose = UseSpec.DEFAULT_POSE;
		this.holdTicks = 0;
		this.thresholdTicks = 0;
		this.channelStart = 0;
		this.channelTicks = 0;
		this.channelAnimation = Optional.empty();
		this.releaseAnimation = Optional.empty();
		this.cooldownTicks = 0;
	}

	private void save() {
		// Commit first, so a number still in the typing field is part of the saved spec.
		commitEdit();
		// With no consumer, Apply only closes the screen.
		if (this.onSaved != null) {
			this.onSaved.accept(new UseSpec(this.mode, this.holdTicks, this.thresholdTicks,
					this.channelStart, this.channelTicks, this.pose,
					this.channelAnimation, this.releaseAnimation,
					EffectCooldown.of(this.cooldownTicks)));
		}
		this.field_22787.method_1507(this.parent);
	}

	@Override
	public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
		// Widgets are drawn last, so the typing field and footer buttons sit on top of the row
		// readouts.
		super.method_25394(graphics, mouseX, mouseY, partialTick);
		drawPanel(graphics);
		drawTitle(graphics, class_2561.method_43471(KEY_TITLE), top + TITLE_Y);
		ScreenDraw.drawTrimmed(graphics, this.field_22793,
				class_2561.method_43471(KEY_HINT).getString(), contentLeft(),
				top + TITLE_Y + HINT_GAP, contentWidth(), -7107457);

		for (int row = 0; row < ROWS; row++) {
			drawRow(graphics, row, mouseX, mouseY);
		}

		drawWidgets(graphics, mouseX, mouseY, partialTick);
	}

	private void drawRow(class_332 graphics, int row, int mouseX, int mouseY) {
		// Hidden rows draw nothing; slotOf already left them no space.
		if (hidden(row)) return;
		int y = rowY(row);
		boolean hovered = ScreenDraw.isWithin(mouseX, mouseY, contentLeft(), y, contentWidth(), ROW_HEIGHT);
		ScreenDraw.rowBackground(graphics, contentLeft(), y, contentWidth(), ROW_HEIGHT, slotOf(row), hovered, false);

		graphics.method_51439(this.field_22793, labelOf(row),
				contentLeft() + TEXT_INSET, y + LABEL_LIFT, -1251103, false);

		// While a number row is being typed into, the field draws itself over
		// the value - keep the readout from showing through it.
		if (this.editingRow == row) return;

		if (numeric(row)) {
			drawNumber(graphics, row, y, mouseX, mouseY);
			return;
		}

		class_2561 value = valueOf(row);
		int valueLeft = contentRight() - TEXT_INSET - this.field_22793.method_27525(value);
		ScreenDraw.hoverField(graphics, valueLeft, y + 1, this.field_22793.method_27525(value), ROW_HEIGHT - 2, mouseX, mouseY);
		graphics.method_51439(this.field_22793, value,
				valueLeft, y + LABEL_LIFT, -7359527, false);
	}

	/** A numeric value: the readout with two step buttons pinned to the right edge. */
	private void drawNumber(class_332 graphics, int row, int y, int mouseX, int mouseY) {
		class_2561 shown = valueOf(row);
		// The number is right-aligned to sit TEXT_INSET left of the minus button.
		int numberRight = minusX() - TEXT_INSET;
		int numberLeft = numberRight - this.field_22793.method_27525(shown);
		ScreenDraw.hoverField(graphics, numberLeft, y + 1, this.field_22793.method_27525(shown), ROW_HEIGHT - 2, mouseX, mouseY);
		graphics.method_51439(this.field_22793, shown,
				numberLeft, y + LABEL_LIFT, -7359527, false);
		drawStep(graphics, minusX(), y, "-", mouseX, mouseY);
		drawStep(graphics, plusX(), y, "+", mouseX, mouseY);
	}

	private void drawStep(class_332 graphics, int x, int y, String label, int mouseX, int mouseY) {
		boolean hovered = ScreenDraw.isWithin(mouseX, mouseY, x, y + 1, STEP_WIDTH, ROW_HEIGHT - 2);
		graphics.method_25294(x, y + 1, x + STEP_WIDTH, y + ROW_HEIGHT - 1, hovered ? 0x30_FF_FF_FF : 0x20_FF_FF_FF);
		// Centres the label in the button: half of STEP_WIDTH minus half the label width.
		graphics.method_51433(this.field_22793, label,
				x + STEP_WIDTH / 2 - this.field_22793.method_1727(label) / 2,
				y + LABEL_LIFT,
				hovered ? -7359527 : -1251103, false);
	}

	private int plusX() {
		// Example: plus starts at contentRight - 6 - 14 = contentRight - 20. Minus starts at
		// contentRight - 20 - 14 - 4 = contentRight - 38.
		return contentRight() - TEXT_INSET - STEP_WIDTH;
	}

	private int minusX() {
		return plusX() - STEP_WIDTH - STEP_GAP;
	}

	/** The rows whose value is an editable integer. */
	private boolean numeric(int row) {
		return row == ROW_HOLD || row == ROW_THRESHOLD
				|| row == ROW_CHANNEL_START || row == ROW_CHANNEL_TICKS || row == ROW_COOLDOWN;
	}

	/** Whether a row does not apply to the chosen kind (or is shadowed). */
	private boolean hidden(int row) {
		boolean result;
		switch (row) {
			// the channel animation takes the use pose's place while it is set,
			// so the pose row is dead until it is cleared
			case ROW_POSE -> result = !this.mode.holds() || this.channelAnimation.isPresent();
			case ROW_HOLD, ROW_CHANNEL -> result = !this.mode.holds();
			case ROW_THRESHOLD -> result = !this.mode.completesOnRelease();
			case ROW_CHANNEL_START, ROW_CHANNEL_TICKS -> result = !this.mode.repeats();
			// repeating kinds have no release animation
			case ROW_RELEASE -> result = this.mode.repeats();
			default -> result = false;
		}
		return result;
	}

	/** The pixel top of a row, by slot so hidden rows leave no gap. */
	@Override
	protected int rowY(int row) {
		// Drawing and click hit-testing both go through this, so the two always agree when rows
		// hide.
		return top + ROWS_TOP + slotOf(row) * ROW_HEIGHT;
	}

	private class_2561 labelOf(int row) {
		class_5250 text;
		switch (row) {
			case ROW_MODE -> text = class_2561.method_43471(KEY_MODE);
			case ROW_POSE -> text = class_2561.method_43471(KEY_POSE);
			case ROW_HOLD -> text = class_2561.method_43471(KEY_HOLD);
			case ROW_THRESHOLD -> text = class_2561.method_43471("field.combat_styles.threshold_ticks");
			case ROW_CHANNEL_START -> text = class_2561.method_43471("field.combat_styles.channel_start");
			case ROW_CHANNEL_TICKS -> text = class_2561.method_43471("field.combat_styles.channel_ticks");
			case ROW_CHANNEL -> text = class_2561.method_43471(KEY_CHANNEL);
			case ROW_RELEASE -> text = class_2561.method_43471(KEY_RELEASE);
			// Any index not matched above, including ROW_COOLDOWN, gets the cooldown label.
			default -> text = class_2561.method_43471(KEY_COOLDOWN);
		}
		return text;
	}

	/** A duration in ticks, with the seconds it works out to beside it. */
	private class_2561 ticks(int value) {
		// Zero or less reads as instant. Example: 30 ticks gives 30 and "1.50" seconds, formatted
		// in the default locale.
		if (value <= 0) return class_2561.method_43471(KEY_INSTANT);
		return class_2561.method_43469(KEY_SECONDS, value, String.format("%.2f", value / (double) TICKS_PER_SECOND));
	}

	private class_2561 named(Optional<String> animation) {
		return animation.isEmpty()
				? class_2561.method_43471(KEY_NONE)
				: class_2561.method_43470(StyleText.prettify(animation.get()));
	}

	private class_2561 valueOf(int row) {
		class_2561 text;
		switch (row) {
			case ROW_MODE -> text = class_2561.method_43470(StyleText.prettify(this.mode.serializedName()));
			case ROW_POSE -> text = class_2561.method_43470(StyleText.prettify(poseName(this.pose)));
			// Only -1 reads as infinite; 0 falls through to ticks() and reads as instant.
			case ROW_HOLD -> text = this.holdTicks == -1
					? class_2561.method_43471(KEY_INFINITE) : ticks(this.holdTicks);
			// Zero or less shows its own "no threshold" text, so ticks()'s instant text never
			// appears for this row.
			case ROW_THRESHOLD -> text = this.thresholdTicks <= 0
					? class_2561.method_43471(KEY_NO_THRESHOLD) : ticks(this.thresholdTicks);
			case ROW_CHANNEL_START -> text = this.channelStart <= 0
					? class_2561.method_43471(KEY_IMMEDIATE) : ticks(this.channelStart);
			case ROW_CHANNEL_TICKS -> text = this.channelTicks <= 0
					? class_2561.method_43471(KEY_ONCE) : ticks(this.channelTicks);
			case ROW_CHANNEL -> text = named(this.channelAnimation);
			case ROW_RELEASE -> text = named(this.releaseAnimation);
			default -> text = ticks(this.cooldownTicks);
		}
		return text;
	}

	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		// A click inside the visible typing field stays with it. Any other click commits the field
		// first.
		if (this.valueBox.method_1885() && this.valueBox.method_25402(mouseX, mouseY, button)) {
			method_25395(this.valueBox);
			return true;
		}
		// Committing only changes numbers, never the kind or animations, so which rows are hidden
		// is unchanged. The hit-test below stays valid.
		if (this.editingRow != NO_ROW) commitEdit();

		for (int row = 0; row < ROWS; row++) {
			if (hidden(row)) continue;
			if (onRow(row, mouseX, mouseY)) {
				click(row, (int) mouseX, (int) mouseY);
				return true;
			}
		}
		// Footer buttons are reached only when no row was hit.
		return super.method_25402(mouseX, mouseY, button);
	}

	private boolean onRow(int row, double mouseX, double mouseY) {
		return ScreenDraw.isWithin(mouseX, mouseY, contentLeft(), rowY(row), contentWidth(), ROW_HEIGHT);
	}

	private void click(int row, int mouseX, int mouseY) {
		if (row == ROW_MODE) {
			pickMode();
			return;
		}
		if (row == ROW_POSE) {
			pickPose();
			return;
		}
		if (row == ROW_CHANNEL || row == ROW_RELEASE) {
			pickAnimation(row == ROW_CHANNEL);
			return;
		}

		// Only numeric rows get this far.
		int y = rowY(row);
		// Holding shift turns a plain click into a coarse step, so a count is
		// not ground out one click at a time.
		int step = method_25442() ? SHIFT_STEP : PLAIN_STEP;

		if (ScreenDraw.isWithin(mouseX, mouseY, plusX(), y + 1, STEP_WIDTH, ROW_HEIGHT - 2)) {
			setNumber(row, numberOf(row) + step);
			return;
		}
		if (ScreenDraw.isWithin(mouseX, mouseY, minusX(), y + 1, STEP_WIDTH, ROW_HEIGHT - 2)) {
			setNumber(row, numberOf(row) - step);
			return;
		}
		// A click anywhere else on a numeric row, label included, opens the typing field.
		beginEdit(row);
	}

	private int numberOf(int row) {
		return switch (row) {
			case ROW_HOLD -> this.holdTicks;
			case ROW_THRESHOLD -> this.thresholdTicks;
			case ROW_CHANNEL_START -> this.channelStart;
			case ROW_CHANNEL_TICKS -> this.channelTicks;
			default -> this.cooldownTicks;
		};
	}

	private void setNumber(int row, int value) {
		// The hold keeps its one signed value: only -1 means no limit, so
		// everything else reads back as a plain upward count.
		if (row == ROW_HOLD) {
			// Example: hold at 5, a shift-minus gives -15, clamped to -1 (infinite). A plain plus
			// from -1 gives 0.
			this.holdTicks = Math.max(-1, value);
		} else if (row == ROW_THRESHOLD) {
			// Every count except hold stops at zero.
			this.thresholdTicks = Math.max(0, value);
		} else if (row == ROW_CHANNEL_START) {
			this.channelStart = Math.max(0, value);
		} else if (row == ROW_CHANNEL_TICKS) {
			this.channelTicks = Math.max(0, value);
		} else {
			this.cooldownTicks = Math.max(0, value);
		}
	}

	private void beginEdit(int row) {
		this.editingRow = row;
		// Right-aligned in the row. 2 centres the 14-pixel field in the 18-pixel row. It covers
		// the step buttons, which drawRow skips while this row is edited.
		this.valueBox.method_48229(contentRight() - TEXT_INSET - EDIT_WIDTH, rowY(row) + 2);
		this.valueBox.method_1862(true);
		// The field starts from the raw stored number, e.g. -1 for an infinite hold.
		this.valueBox.method_1852(String.valueOf(numberOf(row)));
		this.valueBox.method_25365(true);
		method_25395(this.valueBox);
	}

	/** Write the typed value back; a half-typed one ("-") keeps what was there. */
	private void commitEdit() {
		if (this.editingRow == NO_ROW) return;
		try {
			// Typed values go through setNumber's clamps. Example: -50 typed for the cooldown
			// becomes 0.
			setNumber(this.editingRow, Integer.parseInt(this.valueBox.method_1882().trim()));
		} catch (NumberFormatException ignored) {
			// Leave the field as it was.
			setNumber(this.editingRow, numberOf(this.editingRow));
		}
		cancelEdit();
	}

	private void cancelEdit() {
		this.editingRow = NO_ROW;
		this.valueBox.method_1862(false);
		this.valueBox.method_25365(false);
		// Clears screen focus as well, so keys no longer reach the hidden field.
		method_25395(null);
	}

	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		if (this.editingRow != NO_ROW) {
			if (keyCode == GLFW.GLFW_KEY_ENTER) {
				commitEdit();
				return true;
			}
			if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
				cancelEdit();
				return true;
			}
			// Other keys (backspace, arrows) go to the field first, then to the screen.
			return this.valueBox.method_25404(keyCode, scanCode, modifiers) || super.method_25404(keyCode, scanCode, modifiers);
		}
		// Escape with no field open closes like Cancel, discarding edits.
		if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
			this.field_22787.method_1507(this.parent);
			return true;
		}
		return super.method_25404(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean method_25400(char character, int modifiers) {
		if (this.editingRow != NO_ROW) {
			// While a row is edited, every typed character goes to the field.
			return this.valueBox.method_25400(character, modifiers);
		}
		return super.method_25400(character, modifiers);
	}

	/** Changing the kind drops the timings it no longer has - visibly, not silently hidden. */
	private void chooseMode(UseKind picked) {
		// Re-picking the current kind keeps all values.
		if (this.mode == picked) return;
		this.mode = picked;
		if (!this.mode.holds()) {
			this.holdTicks = 0;
			this.channelAnimation = Optional.empty();
			this.pose = UseSpec.DEFAULT_POSE;
		}
		if (!this.mode.completesOnRelease()) this.thresholdTicks = 0;
		// Repeating kinds have no release animation; other kinds have no channel timings.
		if (this.mode.repeats()) {
			this.releaseAnimation = Optional.empty();
			// A repeating kind keeps a channel cadence of at least one tick.
			this.channelTicks = Math.max(1, this.channelTicks);
		} else {
			this.channelStart = 0;
			this.channelTicks = 0;
		}
	}

	/** A pose's menu/config name: the lowercase constant ({@code brush}, ...). */
	private static String poseName(class_1839 pose) {
		return pose.name().toLowerCase(Locale.ROOT);
	}

	/** Pick the use pose - every UseAction except NONE (which means no pose). */
	private void pickPose() {
		List<String> options = new ArrayList<>();
		for (class_1839 option : class_1839.values()) {
			if (option != class_1839.field_8952) options.add(poseName(option));
		}
		this.field_22787.method_1507(new ChoicePickerScreen(this, class_2561.method_43471(KEY_POSE), options,
				poseName(this.pose), picked -> this.pose = UseSpec.poseByName(picked)));
	}

	private void pickMode() {
		List<String> options = new ArrayList<>();
		for (UseKind option : UseKind.values()) options.add(option.serializedName());
		// Options follow UseKind's declaration order; the current kind is passed as the selection.
		this.field_22787.method_1507(new ChoicePickerScreen(this, class_2561.method_43471(KEY_MODE), options,
				this.mode.serializedName(), picked -> chooseMode(UseKind.byName(picked))));
	}

	private void pickAnimation(boolean channel) {
		// This screen is the picker's parent, so leaving the picker comes back here.
		this.field_22787.method_1507(new AnimationPickerScreen(this, picked -> {
			// A null or blank pick unsets the animation. Setting the channel animation also hides
			// the pose row.
			Optional<String> chosen = picked == null || picked.isBlank() ? Optional.empty() : Optional.of(picked);
			if (channel) {
				this.channelAnimation = chosen;
			} else {
				this.releaseAnimation = chosen;
			}
		}));
	}
}
