package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

/// A panel screen whose body is a searchable, clickable list — the shared shape of every picker:
/// title, a search box, the list, cancel, and one action per row.
///
/// Subclasses supply the rows; this class owns widget placement, filtering, width fitting and
/// row hit-testing.
public abstract class PickerScreen<T> extends PanelScreen {
	protected static final int TITLE_Y = 10;
	protected static final int SEARCH_Y = 26;
	protected static final int SEARCH_HEIGHT = 14;
	protected static final int SEARCH_MAX = 64;
	protected static final int BUTTON_WIDTH = 74;
	protected static final int BUTTON_GAP = 4;
	protected static final int TEXT_INSET = 4;
	/// Most pixels a row's ID may take.
	protected static final int ID_CAP = 140;
	/// Ceiling for row-fit growth.
	private static final int MAX_PANEL_WIDTH = 440;
	private static final int SCREEN_MARGIN = 24;
	/**
	 * 12 pixels of room beyond the widest row.
	 */
	private static final int ROW_SLACK = 3 * TEXT_INSET;
	private static final int UNSIZED = -1;

	private static final String KEY_CANCEL = "gui.cancel";
	private static final String KEY_SEARCH_DEFAULT = "screen.combat_styles.multi_search";
	/// Lists with at most this many rows get no search box.
	protected static final int MIN_SEARCHABLE = 8;

	private final List<T> all = new ArrayList<>();
	private final List<T> shown = new ArrayList<>();
	private class_342 searchBox;
	/**
	 * -1 matches no screen width, so the first fittedWidth call always computes.
	 */
	private int fitted = UNSIZED;
	private int fittedFor = UNSIZED;

	protected PickerScreen(class_2561 title, class_437 parent) {
		super(title, parent);
	}

	/// Every row in display order.
	protected abstract List<T> choices();

	/// What the search box filters a row by.
	protected abstract String searchTextOf(T row);

	protected abstract void renderRow(class_332 graphics, T row, int index, int left, int rowY, int width, boolean hovered);

	protected abstract void onPicked(T row);

	protected boolean searchable() {
		// Strictly more than 8: a list of exactly 8 rows has no search box. choices() is called on
		// every check.
		return choices().size() > MIN_SEARCHABLE;
	}

	/// Whether picking a row closes the screen. Toggle-style lists keep it open.
	protected boolean closeOnPick() {
		return true;
	}

	/// Whether a row accepts a pick at all. Rows that refuse stay visible but inert.
	protected boolean selectable(T row) {
		return true;
	}

	protected class_2561 searchHint() {
		return class_2561.method_43471(KEY_SEARCH_DEFAULT);
	}

	/// Right-aligned note in the header, opposite the title. Null draws nothing.
	protected class_2561 headerNote() {
		return null;
	}

	/// Shown in the list's top row while it holds nothing, so an empty list never reads as broken.
	protected class_2561 emptyLabel() {
		return null;
	}

	/// Reported with the row under the cursor, null included, so a subclass can render dependent panels.
	protected void onHover(T row) {
	}

	/// A row's description as a full tooltip, or null for no tooltip.
	protected List<class_2561> tooltipFor(T row) {
		return null;
	}

	/// A row's full natural width for width fitting, inset included. Zero contributes nothing.
	protected int rowWidth(T row) {
		return 0;
	}

	/// Panel width that fits every row: widest row plus slack and both panel walls, capped at
	/// MAX_PANEL_WIDTH and the screen minus its margins, and never below the base width.
	/// Recomputed only when the screen width changes.
	protected final int fittedWidth(int baseWidth) {
		// The cache is keyed on screen width alone, so rows changed by reload keep the old width
		// until the screen width changes.
		if (fittedFor != this.field_22789) {
			int widest = 0;
			for (T row : choices()) widest = Math.max(widest, rowWidth(row));
			// The 20 covers the two 10-pixel panel walls. Example: widest 200 gives 232. On a
			// 400-wide screen the cap is min(440, 352) = 352, so the panel is 232 unless baseWidth
			// is larger.
			int wanted = widest + ROW_SLACK + 20;
			int cap = Math.min(MAX_PANEL_WIDTH, this.field_22789 - SCREEN_MARGIN * 2);
			// baseWidth outranks the cap, so on a narrow screen the panel can exceed the screen
			// minus its margins.
			this.fitted = Math.max(baseWidth, Math.min(wanted, cap));
			this.fittedFor = this.field_22789;
		}
		return fitted;
	}

	/// Width needed to fit the panel with a side panel of the given size on either side.
	protected int requiredWidthWithSidePanel(int sideWidth, int gap) {
		// Room for a side panel on both sides, since either side may be used.
		return panelWidth() + (sideWidth + gap + SCREEN_MARGIN) * 2;
	}

	/// X for a docked side panel. Prefers the right of main; falls back to the left only when the
	/// right edge overflows.
	protected int sidePanelX(int sideWidth, int gap) {
		int right = this.left + panelWidth() + gap;
		if (right + sideWidth <= this.field_22789 - SCREEN_MARGIN) return right;
		// The left fallback never goes past SCREEN_MARGIN, so the side panel may overlap the main
		// panel when neither side fits.
		return Math.max(SCREEN_MARGIN, this.left - gap - sideWidth);
	}

	/// Pixel span a row's ID needs, capped so callers agree by construction.
	protected int idWidth(String id) {
		return Math.min(this.field_22793.method_1727(id), ID_CAP);
	}

	/// Natural row width of a label beside its id at the given margin.
	protected int splitRowWidth(int labelWidth, String id, int margin) {
		int idWidth = idWidth(id);
		// The idWidth * 2 floor keeps the id within half the row, matching idCap. Example: label
		// 50, id 100, margin 8 gives max(158, 200) = 200.
		return Math.max(labelWidth + idWidth + margin, idWidth * 2);
	}

	/// An ID trimmed to the row's id cap.
	protected String shortId(String id, int rowWidth) {
		return ScreenDraw.trim(this.field_22793, id, idCap(rowWidth));
	}

	/// Most a row ever spends on its id: ID_CAP, or half the row if that is less.
	protected int idCap(int rowWidth) {
		// Example: a 200-wide row gives 100; a 400-wide row gives 140.
		return Math.min(ID_CAP, rowWidth / 2);
	}

	/// An ID trimmed to its cap and right-aligned to `right`.
	protected void drawId(class_332 graphics, String id, int right, int y, int rowWidth, int color) {
		ScreenDraw.drawTrimmed(graphics, this.field_22793, id,
				right - this.field_22793.method_1727(shortId(id, rowWidth)), y, idCap(rowWidth), color);
	}

	/// The shared cancel button every picker ends with, anchored to the panel's right edge.
	protected void addFooterButtons(int buttonY) {
		method_37063(PanelButton.of(class_2561.method_43471(KEY_CANCEL), button -> this.field_22787.method_1507(parent))
				.bounds(contentRight() - BUTTON_WIDTH, buttonY, BUTTON_WIDTH, 18)
				.build());
	}

	/// Rows left after filtering.
	protected List<T> visible() {
		return shown;
	}

	@Override
	protected int rowCount() {
		return shown.size();
	}

	@Override
	protected int listTop() {
		// 48 is the search box's 26 + 14 height + 8. Without a search box, the list starts where
		// the box would sit.
		return top + (searchable() ? 48 : 26);
	}

	@Override
	protected int listBottom() {
		return footerTop() - 6;
	}

	public void reload() {
		all.clear();
		all.addAll(choices());
		// Keeps the current search text across a reload.
		refilter(searchBox == null ? "" : searchBox.method_1882());
	}

	protected void refilter(String text) {
		// Case-insensitive under Locale.ROOT and trimmed. An empty needle shows every row.
		String needle = text == null ? "" : text.toLowerCase(Locale.ROOT).trim();
		shown.clear();
		if (rebuildsOnSearch()) {
			// Reseat `all` on the result for this needle so it never grows across keystrokes.
			all.clear();
			all.addAll(rowsFor(needle));
			shown.addAll(all);
			// Re-clamped after the row count changes, so `scroll` never points past the end.
			clampScroll();
			return;
		}
		for (T row : all) {
			String haystack = searchTextOf(row);
			// Rows with null search text are never filtered out.
			if (!needle.isEmpty() && haystack != null && !haystack.toLowerCase(Locale.ROOT).contains(needle)) continue;
			shown.add(row);
		}
		clampScroll();
	}

	/// Sources that build their rows from the search text rather than filtering fixed rows.
	protected boolean rebuildsOnSearch() {
		return false;
	}

	/// Rows for a needle on rebuild views. Defaults to every choice.
	protected List<T> rowsFor(String needle) {
		return choices();
	}

	@Override
	protected void layout() {
		// Only fill the lists the first time; later layouts keep the current rows.
		if (all.isEmpty()) {
			all.addAll(choices());
			shown.addAll(all);
		}

		if (searchable()) {
			// The kept rows were filtered by the old box's text, so the new box starts with it.
			String previous = searchBox == null ? "" : searchBox.method_1882();
			searchBox = new FieldBox(this.field_22793, contentLeft(), top + SEARCH_Y,
					contentWidth(), SEARCH_HEIGHT, class_2561.method_43473());
			searchBox.method_1880(SEARCH_MAX);
			searchBox.method_1852(previous);
			searchBox.method_47404(searchHint());
			searchBox.method_1863(this::refilter);
			method_37063(searchBox);
			// Focus the search box so typing goes straight to it.
			method_48265(searchBox);
		}

		addFooterButtons(footerTop());
	}

	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		if (beginScrollDrag(mouseX, mouseY)) return true;

		int index = rowAt(mouseX, mouseY);
		if (index >= 0 && index < shown.size()) {
			T row = shown.get(index);
			// Inert rows still consume the click, so it reaches nothing beneath them.
			if (!selectable(row)) return true;
			onPicked(row);
			if (closeOnPick()) this.field_22787.method_1507(parent);
			return true;
		}
		return super.method_25402(mouseX, mouseY, button);
	}

	@Override
	public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
		// super runs first, so clipped-text tracking starts before any row is drawn.
		super.method_25394(graphics, mouseX, mouseY, partialTick);
		drawPanel(graphics);
		drawTitle(graphics, method_25440(), top + TITLE_Y);
		// Notes are greyer than the title.
		class_2561 note = headerNote();
		if (note != null) graphics.method_51439(this.field_22793, note,
				contentRight() - this.field_22793.method_27525(note), top + TITLE_Y, 0xFF938C7F, false);

		ScreenDraw.sunken(graphics, contentLeft() - 2, listTop() - 2,
				contentWidth() + 4, listBottom() - listTop() + 4);

		class_2561 empty = emptyLabel();
		if (shown.isEmpty() && empty != null) {
			graphics.method_51439(this.field_22793, empty, contentLeft() + TEXT_INSET, listTop() + TEXT_INSET, 0xFF5C566E, false);
		}

		int hovered = rowAt(mouseX, mouseY);
		int last = Math.min(shown.size(), scroll + visibleRows());
		// Clip every row to the sunken list box.
		graphics.method_44379(contentLeft() - 2, listTop() - 2,
				contentRight() + 2, listBottom() + 2);
		for (int index = scroll; index < last; index++) {
			renderRow(graphics, shown.get(index), index, contentLeft(),
					rowY(index), contentWidth(), index == hovered);
		}
		graphics.method_44380();

		T hoveredRow = hovered >= 0 && hovered < shown.size() ? shown.get(hovered) : null;
		// Called every frame, with null whenever no row is under the cursor.
		onHover(hoveredRow);

		drawScrollbar(graphics);
		if (hoveredRow != null) {
			List<class_2561> tip = tooltipFor(hoveredRow);
			if (tip != null && !tip.isEmpty()) ScreenDraw.tooltip(graphics, this.field_22793, tip, mouseX, mouseY);
		}

		// Widgets are drawn last, above the rows and the row tooltip.
		drawWidgets(graphics, mouseX, mouseY, partialTick);
	}
}
