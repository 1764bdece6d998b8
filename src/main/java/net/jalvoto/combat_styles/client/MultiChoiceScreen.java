package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.jalvoto.combat_styles.style.StyleText;

/**
 * Multi-select over a fixed list of plain-string values, on the shared
 * {@link PickerScreen} chassis.
 *
 * <p>Each row puts a tick or a dot in front of the value. Apply hands the ticked
 * list to the caller and returns to {@code parent}.
 */
public class MultiChoiceScreen extends PickerScreen<String> {

	private static final int PANEL_WIDTH = 320;
	private static final int PANEL_HEIGHT = 224;
	private static final int ROW_HEIGHT = 16;
	// Space before the label, where the mark sits.
	private static final int MARK_WIDTH = 14;

	private static final String KEY_TITLE = "screen.combat_styles.multi_picker";
	private static final String KEY_SEARCH = "screen.combat_styles.multi_search";
	private static final String KEY_COUNT = "screen.combat_styles.multi_count";
	private static final String KEY_EMPTY = "screen.combat_styles.multi_empty";
	private static final String KEY_CLEAR = "screen.combat_styles.multi_clear";
	private static final String KEY_DONE = "screen.combat_styles.apply";
	private static final String KEY_RESET = "screen.combat_styles.multi_reset";
	private static final String KEY_ORIGINAL = "screen.combat_styles.multi_original";

	private static final String MARK_ON = "\u2714";
	private static final String MARK_OFF = "\u2022";

	private final List<String> options = new ArrayList<>();
	/** Which options are ticked, in insertion order. */
	private final Set<String> picked = new LinkedHashSet<>();
	private final Consumer<List<String>> onApply;

	/**
	 * The original values, marked on their rows and restored by Reset. The Reset
	 * button is only offered after {@link #withDefaults}.
	 */
	private final Set<String> defaults = new LinkedHashSet<>();
	private boolean hasDefaults;

	/** Maps an option for display. */
	private Function<String, class_2561> labeler = StyleText::choiceName;
	/** Hover lines per option. */
	private Function<String, List<class_2561>> hinter = RefTooltip::forChoice;

	/**
	 * @param subtitle  the title, or null for the generic one
	 * @param choices   every selectable value, in the order they show
	 * @param current   ticked before the first frame
	 * @param onApply   handed the ticked list when Apply is pressed
	 */
	public MultiChoiceScreen(class_437 parent, class_2561 subtitle, List<String> choices, List<String> current, Consumer<List<String>> onApply) {
		super(subtitle == null ? class_2561.method_43471(KEY_TITLE) : subtitle, parent);
		this.onApply = onApply;
		// Choices are copied in, so later changes to the caller's list do not show here.
		options.addAll(choices);
		if (current != null)
			picked.addAll(current);
	}

	/** Marks the values of {@code original} and offers a Reset button that restores them. */
	public MultiChoiceScreen withDefaults(List<String> original) {
		// Clearing first makes a repeated call replace the earlier defaults instead of merging
		// with them.
		defaults.clear();
		if (original != null)
			defaults.addAll(original);
		// This is set even when original is null or empty, and in that case Reset just clears
		// every tick.
		hasDefaults = true;
		return this;
	}

	/** Display names for rows whose stored id is not what the user reads. */
	public MultiChoiceScreen withLabels(Function<String, class_2561> labels) {
		this.labeler = labels;
		return this;
	}

	/** Hover lines for the rows. */
	public MultiChoiceScreen withHints(Function<String, List<class_2561>> hints) {
		this.hinter = hints;
		return this;
	}

	@Override
	protected int panelWidth() {
		return fittedWidth(PANEL_WIDTH);
	}

	/** The Original label's width comes from the font, not a letter count. */
	@Override
	protected int rowWidth(String value) {
		int original = defaults.contains(value)
				? field_22793.method_27525(class_2561.method_43471(KEY_ORIGINAL)) + 4 : 0;
		// Must match renderRow: label width + MARK_WIDTH + 8, plus the Original label and 4 px
		// when present. A 50 px label with no Original gives 72.
		return field_22793.method_1727(labeler.apply(value).getString()) + MARK_WIDTH + 8 + original;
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
	protected List<String> choices() {
		return options;
	}

	@Override
	protected String searchTextOf(String value) {
		// Searchable by display name and by stored value.
		return labeler.apply(value).getString() + " " + value;
	}

	@Override
	protected List<class_2561> tooltipFor(String value) {
		return hinter.apply(value);
	}

	/** Several options get ticked in one visit, so picking does not close the screen. */
	@Override
	protected boolean closeOnPick() {
		return false;
	}

	@Override
	protected class_2561 searchHint() {
		return class_2561.method_43471(KEY_SEARCH);
	}

	@Override
	protected class_2561 headerNote() {
		return class_2561.method_43469(KEY_COUNT, picked.size());
	}

	@Override
	protected class_2561 emptyLabel() {
		return class_2561.method_43471(KEY_EMPTY);
	}

	@Override
	protected void onPicked(String value) {
		// Toggle: a ticked value is unticked, otherwise it is ticked and goes to the end of the
		// order.
		if (!picked.remove(value))
			picked.add(value);
	}

	@Override
	protected void addFooterButtons(int buttonY) {
		method_37063(PanelButton.of(class_2561.method_43471(KEY_CLEAR), btn -> picked.clear())
				.bounds(contentLeft(), buttonY, 74, 18).build());
		// Only when there is something to return to.
		if (hasDefaults)
			method_37063(PanelButton.of(class_2561.method_43471(KEY_RESET), btn -> {
				picked.clear();
				// Reset replaces the current ticks entirely, rather than adding the defaults to
				// them.
				picked.addAll(defaults);
			}).bounds(contentLeft() + 74 + 4, buttonY, 74, 18).build());
		method_37063(PanelButton.of(class_2561.method_43471(KEY_DONE), btn -> {
			// An unmodifiable snapshot in tick order, so ticks made after Apply cannot change what
			// the caller holds.
			onApply.accept(List.copyOf(picked));
			field_22787.method_1507(parent);
		}).bounds(contentRight() - 74, buttonY, 74, 18).build());
	}

	@Override
	protected void renderRow(class_332 graphics, String value, int index, int x, int y, int width, boolean hovered) {
		boolean on = picked.contains(value);
		ScreenDraw.rowBackground(graphics, x + 1, y, width - 2, rowHeight() - 1, index, hovered, on);

		graphics.method_51433(field_22793, on ? MARK_ON : MARK_OFF,
				x + 4, y + 4, on ? -8394560 : -10725778, false);

		// Original values get a trailing label at the right edge.
		int trailing = 0;
		if (defaults.contains(value)) {
			class_2561 original = class_2561.method_43471(KEY_ORIGINAL);
			// The trailing width is subtracted below, so a long label is trimmed before it reaches
			// the Original label.
			trailing = field_22793.method_27525(original) + 4;
			graphics.method_51439(field_22793, original, x + width - trailing, y + 4, -10725778, false);
		}
		ScreenDraw.drawTrimmed(graphics, field_22793, labeler.apply(value).getString(),
				x + MARK_WIDTH, y + 4, width - MARK_WIDTH - 8 - trailing,
				on ? -1251103 : -7107457);
	}
}
