package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.jalvoto.combat_styles.config.CombatStylesConfig;
import net.jalvoto.combat_styles.config.ConfigOptions;
import net.jalvoto.combat_styles.config.StatusEffectConfig;
import net.jalvoto.combat_styles.network.EditConfigPayload;
import org.lwjgl.glfw.GLFW;

/**
 * The in-game configurator panel. Values live in text boxes so each
 * setting is read and typed exactly as stored. Settings that offer
 * completions show a suggestion list under the focused field, completed
 * by click; anything else stays free to type. Dotted keys open as
 * drill-in rows inside their group.
 */
public class ConfigScreen extends PanelScreen {
	private static final String KEY_TITLE = "screen.combat_styles.config";
	private static final String KEY_SAVE = "screen.combat_styles.config.save";
	private static final String KEY_CANCEL = "screen.combat_styles.config.cancel";
	private static final String KEY_SEARCH = "screen.combat_styles.config.search";
	private static final String KEY_HUD_MOVE = "screen.combat_styles.hud_move";
	private static final String KEY_RESET = "screen.combat_styles.config.reset";
	private static final String KEY_RESET_HINT = "screen.combat_styles.config.reset.hint";
	private static final String KEY_TOGGLE_ON = "screen.combat_styles.config.on";
	private static final String KEY_TOGGLE_OFF = "screen.combat_styles.config.off";
	private static final String KEY_BACK = "screen.combat_styles.config_back";
	private static final String KEY_EMPTY = "screen.combat_styles.config.empty";
	private static final int PANEL_WIDTH = 420;
	private static final int PANEL_HEIGHT = 232;
	private static final int SIDEBAR_WIDTH = 118;
	private static final int ROW_HEIGHT = 20;
	private static final int HEADER = 42;
	private static final int FOOTER = 28;
	private static final int FIELD_WIDTH = 92;
	private static final int FIELD_HEIGHT = 15;
	private static final int BUTTON_WIDTH = 74;
	private static final int BUTTON_HEIGHT = 20;
	private static final int SEARCH_HEIGHT = 15;
	private static final int PAD = 8;
	private static final int GAP = 6;
	private static final int LABEL_INSET = 6;
	private static final int VALUE_GAP = 10;
	private static final int TOOLTIP_WIDTH = 180;
	private static final int SUGGESTION_LIMIT = 40;
	private static final int SUGGESTION_ROWS = 8;
	private static final int SUGGESTION_ROW = 10;
	private static final int SUGGESTION_WIDTH = 190;
	private static final int DISCARD_PASSES = 2;

	private final Map<String, List<ConfigOptions.Option>> grouped = new LinkedHashMap<>();
	private final Map<ConfigOptions.Option, class_342> boxes = new LinkedHashMap<>();
	private final List<ConfigOptions.Option> visible = new ArrayList<>();
	private final List<String> groups = new ArrayList<>();
	private final List<String> subjects = new ArrayList<>();
	private final List<String> path = new ArrayList<>();
	private final List<String> matches = new ArrayList<>();
	private class_342 suggestBox;
	private int suggestLeft;
	private int suggestTop;
	private int suggestRows;
	private class_342 search;
	private ConfigOptions.Option hovered;
	private String selected;
	private int sidebarScroll;
	/// Settings as they stood when the screen opened. While connected,
	/// Save sends the differences to the server; offline it writes the
	/// files directly.
	private final Set<EditConfigPayload> baseline = ConfigEdits.settings();
	/// Every option as it stood when the screen opened, for discarding.
	private final Map<String, String> snapshot = new LinkedHashMap<>();

	public ConfigScreen(class_437 parent) {
		super(class_2561.method_43471(KEY_TITLE), parent);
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
		// Layout can run again on the same screen. The selected group and the search text are read
		// before the search box is replaced, so both survive a rebuild.
		String previous = selected;
		String query = search == null ? "" : search.method_1882();
		grouped.clear();
		boxes.clear();
		groups.clear();
		// Completions are capped at SUGGESTION_LIMIT (40), and at most SUGGESTION_ROWS (8) of them
		// are drawn.
		ConfigOptions.suggestions((kind, typed) ->
				DropSuggestions.matching(kind, typed, List.of(), SUGGESTION_LIMIT));
		var all = allOptions();
		all.add(ConfigOptions.action("hudMove", class_2561.method_43471(KEY_HUD_MOVE).getString(),
				() -> field_22787.method_1507(new HudPlacementScreen(this)))
				.describedAs("Drag the cooldown HUD to a new spot.").in("Visuals"));
		if (snapshot.isEmpty()) { // first open; later relayouts keep the original baseline
			for (var option : all) {
				if (!option.isAction()) snapshot.put(option.key(), option.read());
			}
		}
		for (var option : all) {
			grouped.computeIfAbsent(option.group(), group -> new ArrayList<>()).add(option);
			// Toggles and actions get no text box, so boxes holds only free-typed options. Commit,
			// apply and the dirty check see only these.
			if (!option.isAction() && !option.isToggle()) {
				var box = new FieldBox(field_22793, 0, 0, FIELD_WIDTH, FIELD_HEIGHT, class_2561.method_43470(option.key()));
				box.method_1852(option.read());
				// Boxes start hidden, and renderOptions shows only those that land on a drawn row.
				box.method_1862(false);
				boxes.put(option, box);
				method_37063(box);
			}
		}
		groups.addAll(grouped.keySet());
		// Keep the previous group if it still exists, otherwise the first group, or null when
		// there are no options at all.
		selected = previous != null && grouped.containsKey(previous) ? previous
				: groups.isEmpty() ? null : groups.getFirst();
		search = new FieldBox(field_22793, left + SIDEBAR_WIDTH + PAD + GAP, top + PAD + 14,
				PANEL_WIDTH - SIDEBAR_WIDTH - PAD * 2 - GAP,
				SEARCH_HEIGHT, class_2561.method_43471(KEY_SEARCH));
		search.method_47404(class_2561.method_43471(KEY_SEARCH));
		// Any edit to the query returns the list to its top.
		search.method_1863(text -> {
			scroll = 0;
			refresh();
		});
		search.method_1852(query);
		method_37063(search);
		method_37063(PanelButton.of(class_2561.method_43471(KEY_RESET), button -> reset())
				.tooltip(class_2561.method_43471(KEY_RESET_HINT))
				.bounds(left + PAD, top + PANEL_HEIGHT - FOOTER + 4, BUTTON_WIDTH, BUTTON_HEIGHT).build());
		method_37063(PanelButton.of(class_2561.method_43471(KEY_SAVE), button -> apply())
				.bounds(left + PANEL_WIDTH - (BUTTON_WIDTH * 2) - PAD - GAP, top + PANEL_HEIGHT - FOOTER + 4, BUTTON_WIDTH, BUTTON_HEIGHT).build());
		method_37063(PanelButton.of(class_2561.method_43471(KEY_CANCEL), button -> requestClose())
				.bounds(left + PANEL_WIDTH - BUTTON_WIDTH - PAD, top + PANEL_HEIGHT - FOOTER + 4, BUTTON_WIDTH, BUTTON_HEIGHT).build());
		refresh();
	}

	/// Every part of the configurator as one list the shared rows render
	/// from; action rows are labeled buttons that run instead of storing.
	private static List<ConfigOptions.Option> allOptions() {
		var all = new ArrayList<ConfigOptions.Option>();
		all.addAll(ConfigOptions.of(CombatStylesConfig.get()));
		all.addAll(ConfigOptions.statusEffects());
		all.addAll(ConfigOptions.summons());
		return all;
	}

	/// Factory-default values for Reset: the stock config, status effects
	/// and summons, matched to current options by key.
	private static List<ConfigOptions.Option> defaultOptions() {
		var defaults = new ArrayList<ConfigOptions.Option>();
		defaults.addAll(ConfigOptions.of(new CombatStylesConfig()));
		defaults.addAll(ConfigOptions.statusEffectDefaults());
		defaults.addAll(ConfigOptions.summonDefaults());
		return defaults;
	}

	/// Any pending edit worth confirming: a box whose text differs from
	/// its option, or a setting changed since the screen opened.
	private boolean dirty() {
		for (var entry : boxes.entrySet()) {
			if (!entry.getValue().method_1882().equals(entry.getKey().read())) return true;
		}
		for (var option : allOptions()) {
			String was = snapshot.get(option.key());
			// A key absent from the snapshot counts as a change.
			if (!option.isAction() && (was == null || !was.equals(option.read()))) return true;
		}
		return false;
	}

	/// Close without asking when nothing changed; otherwise store the
	/// typed values and ask whether to save or discard.
	private void requestClose() {
		if (!dirty()) {
			field_22787.method_1507(parent);
			return;
		}
		// Typed text is stored before asking, so Save sees it and Discard can roll it back from
		// the snapshot.
		commitValues();
		field_22787.method_1507(new UnsavedChangesScreen(this, this::apply, this::discard));
	}

	/// Throw away every session edit and close. Restoring runs twice so
	/// options that depend on others settle regardless of traversal order.
	private void discard() {
		for (int pass = 0; pass < DISCARD_PASSES; pass++) {
			for (var option : allOptions()) {
				String was = snapshot.get(option.key());
				if (!option.isAction() && was != null && !was.equals(option.read())) option.write(was);
			}
		}
		field_22787.method_1507(parent);
	}

	/// Recompute visible rows for the current mode — the selected group,
	/// or every search match if a query is active.
	private void refresh() {
		String query = search == null ? "" : search.method_1882();
		visible.clear();
		subjects.clear();
		if (query.isBlank()) {
			var inGroup = grouped.getOrDefault(selected, List.of());
			String prefix = pathPrefix();
			for (var option : inGroup) {
				if (!option.key().startsWith(prefix)) continue;
				String rest = option.key().substring(prefix.length());
				int dot = rest.indexOf('.');
				// Keys are matched against the drill path. With path ["a"], "a.x" leaves rest "x"
				// with no dot and shows as an option, while "a.b.c" leaves "b.c" and adds "b" once
				// as a drill-in row. A rest starting with a dot also counts as a direct option.
				if (dot <= 0) visible.add(option); // a direct option, not a sub-tree
				else {
					String owner = rest.substring(0, dot);
					if (!subjects.contains(owner)) subjects.add(owner);
				}
			}
		} else for (var options : grouped.values()) {
			// Search ignores the drill path and looks at every group.
			for (var option : options) if (option.matches(query)) visible.add(option);
		}
		clampScroll();
	}

	/// The dotted namespace being drilled into, ending in a dot.
	private String pathPrefix() {
		if (path.isEmpty()) return "";
		return String.join(".", path) + ".";
	}

	private boolean searching() {
		return search != null && !search.method_1882().isBlank();
	}

	/// Restore only what the visible scope covers — the open group or
	/// search — so a reset never silently reverts other categories.
	private void reset() {
		var defaults = new LinkedHashMap<String, String>();
		for (var option : defaultOptions()) {
			if (!option.isAction()) defaults.put(option.key(), option.read());
		}
		// A reset covers the whole selected group, including keys below any drilled sub-path, not
		// only the rows at the current level.
		var targets = searching() ? new ArrayList<>(visible)
				: new ArrayList<>(grouped.getOrDefault(selected, List.of()));
		for (var option : targets) {
			String fallback = defaults.get(option.key());
			// Options with no matching default key are left unchanged.
			if (!option.isAction() && fallback != null) option.write(fallback);
		}
		// Boxes are filled from option values only when built, so they must be rebuilt to show the
		// restored values.
		rebuild();
	}

	/// Copy the open boxes into their options; true when a structural
	/// one changed, so the caller can rebuild.
	private boolean commitValues() {
		boolean changed = false;
		for (var entry : boxes.entrySet()) {
			var option = entry.getKey();
			if (option.isAction()) continue;
			String typed = entry.getValue().method_1882();
			// Unchanged text is skipped, so a box that matches its option neither rewrites it nor
			// triggers a rebuild.
			if (typed.equals(option.read())) continue;
			option.write(typed);
			// The result is true if any written option is structural.
			changed |= option.structural();
		}
		return changed;
	}

	/// Store every box; a structural change rebuilds so the panel exposes
	/// what the new value unlocked.
	private void commit() {
		if (commitValues()) rebuild();
	}

	/// Rebuild the widgets in place, keeping the drill position and scroll.
	private void rebuild() {
		var keep = new ArrayList<>(path);
		// The search responder sets scroll to 0 during relayout, so the position is saved first
		// and clamped afterwards in case fewer rows remain.
		int at = scroll;
		method_41843();
		path.clear();
		path.addAll(keep);
		refresh();
		scroll = at;
		clampScroll();
	}

	private void apply() {
		// Every box is written here, even when unchanged. Toggles were already written when
		// clicked.
		for (var entry : boxes.entrySet()) entry.getKey().write(entry.getValue().method_1882());
		CombatStylesConfig.save();
		// The main config is always saved locally. The status effect file is written only offline,
		// and online the differences go to the server instead.
		if (!ConfigEdits.connected()) StatusEffectConfig.save();
		else sendChanges();
		field_22787.method_1507(parent);
	}

	/// Online, send what differs from the baseline; without permission the
	/// edits are reverted and the player is told.
	private void sendChanges() {
		var changed = ConfigEdits.changedSince(baseline);
		// With no differences there is no permission check and no message.
		if (changed.isEmpty()) return;
		if (!ConfigEdits.permitted()) {
			ClientConfigSync.revert();
			ConfigEdits.tell(ConfigEdits.operatorOnly());
			return;
		}
		for (var edit : changed) {
			// Edits are sent one by one, and a rejected send only reports size; the remaining
			// edits are still sent.
			if (!ConfigEdits.send(edit)) ConfigEdits.tell(ConfigEdits.tooLarge());
		}
	}

	@Override
	protected int rowHeight() {
		return ROW_HEIGHT;
	}

	/// A back row sits first while drilled in.
	private int optionsTop() {
		// While drilled in, the back row takes the first slot and options start one row lower.
		return listTop() + (path.isEmpty() ? 0 : ROW_HEIGHT);
	}

	@Override
	protected int listTop() {
		return top + HEADER;
	}

	@Override
	protected int listBottom() {
		return top + PANEL_HEIGHT - FOOTER - 4;
	}

	@Override
	protected int rowCount() {
		// Row index space: indices below subjects.size() are drill-in rows, and later indices map
		// to visible at index - subjects.size(). Every click and render loop depends on this
		// order.
		return subjects.size() + visible.size(); // drill-in rows, then options
	}

	private int sidebarTop() {
		return top + HEADER;
	}

	private int optionsLeft() {
		return left + SIDEBAR_WIDTH + GAP;
	}

	private int optionsWidth() {
		return PANEL_WIDTH - SIDEBAR_WIDTH - GAP - PAD;
	}

	@Override
	protected int scrollbarX() {
		return optionsLeft() + optionsWidth() + 1;
	}

	private int sidebarRows() {
		// At least one row. With the current sizes, (232 - 28 - 4 - 42) / 20 = 7 rows.
		return Math.max(1, (listBottom() - sidebarTop()) / ROW_HEIGHT);
	}

	private int maxSidebarScroll() {
		return Math.max(0, groups.size() - sidebarRows());
	}

	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		// Suggestions first: they float above panel chrome and underlying boxes.
		if (clickedSuggestion(mouseX, mouseY)) return true;
		if (beginScrollDrag(mouseX, mouseY)) return true;
		if (clickedToggle(mouseX, mouseY)) return true;
		if (clickedAction(mouseX, mouseY)) return true;
		if (!subjects.isEmpty() && clickedSubject(mouseX, mouseY)) return true;
		if (!path.isEmpty() && clickedBack(mouseX, mouseY)) return true;
		// The row count is limited by the groups left after the scroll offset.
		int rows = Math.min(sidebarRows(), groups.size() - sidebarScroll);
		for (int row = 0; row < rows; row++) {
			int y = sidebarTop() + row * ROW_HEIGHT;
			if (ScreenDraw.isWithin((int) mouseX, (int) mouseY, left + PAD, y, SIDEBAR_WIDTH - 8, ROW_HEIGHT - 2)) {
				selected = groups.get(sidebarScroll + row);
				path.clear();
				// Choosing a group clears the query and the drill path, so the group's top level
				// shows.
				search.method_1852("");
				scroll = 0;
				refresh();
				return true;
			}
		}
		return super.method_25402(mouseX, mouseY, button);
	}

	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		// Enter stores typed values without closing the configurator.
		if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
			commit(); // apply typed values without closing the configurator
			return true;
		}
		if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
			requestClose();
			return true;
		}
		return super.method_25404(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
		if (mouseX < left + SIDEBAR_WIDTH) {
			// Each wheel notch moves exactly one group, whatever the size of the delta, clamped to
			// the valid range.
			sidebarScroll = Math.clamp(sidebarScroll - (int) Math.signum(scrollY), 0, maxSidebarScroll());
			return true;
		}
		return super.method_25401(mouseX, mouseY, scrollX, scrollY);
	}

	@Override
	public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
		super.method_25394(graphics, mouseX, mouseY, partialTick);
		ScreenDraw.panel(graphics, left, top, PANEL_WIDTH, PANEL_HEIGHT);
		graphics.method_51439(field_22793, field_22785, left + PAD, top + PAD, 0xFFECE8E1, false);
		// Cleared each frame; renderOptions sets it when the mouse is over an option row.
		hovered = null;
		renderSidebar(graphics, mouseX, mouseY);
		renderOptions(graphics, mouseX, mouseY);
		// This fills matches before the tooltip check below reads it, so the order of these calls
		// matters.
		renderSuggestions(graphics, mouseX, mouseY);
		// No description tooltip while the suggestion list is open.
		if (hovered != null && !hovered.description().isBlank() && matches.isEmpty()) {
			ScreenDraw.markTooltip();
			graphics.method_51447(field_22793,
					field_22793.method_1728(class_2561.method_43470(hovered.description()), TOOLTIP_WIDTH), mouseX, mouseY);
		}
		drawWidgets(graphics, mouseX, mouseY, partialTick);
	}

	/// The field a suggestion is currently aimed at: focused, visible,
	/// and offering completions.
	private ConfigOptions.Option focusedOption() {
		for (var entry : boxes.entrySet()) {
			// Only a focused box on a drawn row whose option has a non-empty kind can show
			// completions.
			if (entry.getValue().method_25370() && entry.getValue().field_22764 && !entry.getKey().kind().isEmpty()) {
				return entry.getKey();
			}
		}
		return null;
	}

	/// Draw the completion list below the focused field and remember its
	/// geometry for clicks.
	private void renderSuggestions(class_332 graphics, int mouseX, int mouseY) {
		matches.clear();
		suggestBox = null;
		var option = focusedOption();
		if (option == null) return;
		var box = boxes.get(option);
		matches.addAll(option.suggestions(box.method_1882()));
		if (matches.isEmpty()) return;
		suggestBox = box;
		int rows = Math.min(matches.size(), SUGGESTION_ROWS);
		int width = SUGGESTION_WIDTH;
		// The list is shifted left so it ends PAD inside the panel: with left = 0 it starts at
		// most at 420 - 190 - 8 = 222.
		int listLeft = Math.min(box.method_46426(), left + PANEL_WIDTH - width - PAD);
		int top = box.method_46427() + FIELD_HEIGHT + 1;
		int height = rows * SUGGESTION_ROW + 2;
		graphics.method_25294(listLeft - 1, top - 1, listLeft + width + 1, top + height, 0xFF191713);
		graphics.method_49601(listLeft - 1, top - 1, width + 2, height + 1, 0xFF8FB3D9);
		for (int row = 0; row < rows; row++) {
			int y = top + row * SUGGESTION_ROW;
			boolean over = ScreenDraw.isWithin(mouseX, mouseY, listLeft, y, width, SUGGESTION_ROW);
			if (over) graphics.method_25294(listLeft, y, listLeft + width, y + SUGGESTION_ROW, 0x30FFFFFF);
			ScreenDraw.drawTrimmed(graphics, field_22793, matches.get(row), listLeft + 2, y + 1, width - 4,
					over ? 0xFF8FB3D9 : 0xFFECE8E1);
		}
		// Geometry is kept from the last drawn frame, and clickedSuggestion tests against it.
		suggestLeft = listLeft;
		suggestTop = top;
		suggestRows = rows;
	}

	/// A click landing on a suggestion completes the field and commits.
	private boolean clickedSuggestion(double mouseX, double mouseY) {
		// suggestBox is cleared every frame when no field is offering completions, so a stale list
		// cannot be clicked.
		if (suggestBox == null || matches.isEmpty()) return false;
		for (int row = 0; row < suggestRows; row++) {
			int y = suggestTop + row * SUGGESTION_ROW;
			if (ScreenDraw.isWithin((int) mouseX, (int) mouseY, suggestLeft, y, SUGGESTION_WIDTH, SUGGESTION_ROW)) {
				suggestBox.method_1852(matches.get(row));
				commit();
				return true;
			}
		}
		return false;
	}

	private void renderSidebar(class_332 graphics, int mouseX, int mouseY) {
		int listLeft = left + PAD;
		int width = SIDEBAR_WIDTH - 8;
		// While searching, no group is highlighted: matches can come from any.
		ScreenDraw.sunken(graphics, listLeft - 2, sidebarTop() - 2, width + 4, listBottom() - sidebarTop() + 4);
		graphics.method_44379(listLeft - 2, sidebarTop() - 2, listLeft + width + 2, listBottom() + 2);
		int rows = Math.min(sidebarRows(), groups.size() - sidebarScroll);
		for (int row = 0; row < rows; row++) {
			int index = sidebarScroll + row;
			String group = groups.get(index);
			int y = sidebarTop() + row * ROW_HEIGHT;
			boolean hovered = ScreenDraw.isWithin(mouseX, mouseY, listLeft, y, width, ROW_HEIGHT - 2);
			boolean active = !searching() && group.equals(selected);
			ScreenDraw.rowBackground(graphics, listLeft, y, width, ROW_HEIGHT - 2, index, hovered, active);
			ScreenDraw.drawTrimmed(graphics, field_22793, group, listLeft + LABEL_INSET, y + 6, width - LABEL_INSET * 2,
					active ? 0xFF8FB3D9 : 0xFFECE8E1);
		}
		graphics.method_44380();
	}

	/// A yes/no setting as a switch in the value column.
	private void drawToggle(class_332 graphics, ConfigOptions.Option option, int x, int y, int mouseX, int mouseY) {
		// Only the exact text "true" reads as on; any other stored value shows as off.
		boolean on = "true".equals(option.read());
		boolean over = ScreenDraw.isWithin(mouseX, mouseY, x, y, FIELD_WIDTH, FIELD_HEIGHT);
		graphics.method_25294(x, y, x + FIELD_WIDTH, y + FIELD_HEIGHT, over ? 0x30FFFFFF : 0x20FFFFFF);
		ScreenDraw.fieldOutline(graphics, x, y, FIELD_WIDTH, FIELD_HEIGHT, over);
		class_2561 value = class_2561.method_43471(on ? KEY_TOGGLE_ON : KEY_TOGGLE_OFF);
		graphics.method_51439(field_22793, value, x + FIELD_WIDTH / 2 - field_22793.method_27525(value) / 2, y + 3,
				on ? 0xFF7FE8C0 : 0xFF938C7F, false);
	}

	private boolean clickedToggle(double mouseX, double mouseY) {
		int listLeft = optionsLeft();
		int width = optionsWidth();
		int rows = visibleRows();
		for (int row = 0; row < rows && scroll + row < rowCount(); row++) {
			int index = scroll + row;
			if (index < subjects.size()) continue;
			var option = visible.get(index - subjects.size());
			if (!option.isToggle()) continue;
			int y = optionsTop() + row * ROW_HEIGHT;
			// A row that would overflow the list bottom is neither drawn nor clickable.
			if (y + ROW_HEIGHT > listBottom()) break;
			if (ScreenDraw.isWithin((int) mouseX, (int) mouseY, listLeft + width - FIELD_WIDTH - LABEL_INSET, y + 3, FIELD_WIDTH, FIELD_HEIGHT)) {
				option.toggle();
				// Only a structural toggle needs new widgets; typed fields are stored first so the
				// rebuild keeps them.
				if (option.structural()) {
					commitValues();
					rebuild();
				}
				return true;
			}
		}
		return false;
	}

	/// A labeled button row runs its option's behavior.
	private boolean clickedAction(double mouseX, double mouseY) {
		int listLeft = optionsLeft();
		int width = optionsWidth();
		int rows = visibleRows();
		for (int row = 0; row < rows && scroll + row < rowCount(); row++) {
			int index = scroll + row;
			if (index < subjects.size()) continue;
			var option = visible.get(index - subjects.size());
			if (!option.isAction()) continue;
			int y = optionsTop() + row * ROW_HEIGHT;
			if (y + ROW_HEIGHT > listBottom()) break;
			if (ScreenDraw.isWithin((int) mouseX, (int) mouseY, listLeft, y, width, ROW_HEIGHT - 2)) {
				commitValues(); // don't lose half-typed fields to the action
				option.run();
				// The action may have changed options, so the widgets are rebuilt afterwards.
				rebuild();
				return true;
			}
		}
		return false;
	}

	/// Clicking a drill-in row steps into that sub-category.
	private boolean clickedSubject(double mouseX, double mouseY) {
		int listLeft = optionsLeft();
		int width = optionsWidth();
		int rows = visibleRows();
		// Drill-in rows come first, so only indices below subjects.size() are checked.
		for (int row = 0; row < rows && scroll + row < subjects.size(); row++) {
			int y = optionsTop() + row * ROW_HEIGHT;
			if (y + ROW_HEIGHT > listBottom()) break;
			if (ScreenDraw.isWithin((int) mouseX, (int) mouseY, listLeft, y, width, ROW_HEIGHT - 2)) {
				path.add(subjects.get(scroll + row));
				scroll = 0;
				refresh();
				return true;
			}
		}
		return false;
	}

	/// Clicking the back row pops one level out of the drill stack.
	private boolean clickedBack(double mouseX, double mouseY) {
		int listLeft = optionsLeft();
		int width = optionsWidth();
		// The back row is fixed at listTop and does not scroll.
		if (!ScreenDraw.isWithin((int) mouseX, (int) mouseY, listLeft, listTop(), width, ROW_HEIGHT - 2)) return false;
		path.removeLast();
		scroll = 0;
		refresh();
		return true;
	}

	private void renderOptions(class_332 graphics, int mouseX, int mouseY) {
		int listLeft = optionsLeft();
		int width = optionsWidth();
		ScreenDraw.sunken(graphics, listLeft - 2, listTop() - 2, width + 4, listBottom() - listTop() + 4);
		// Every box is hidden each frame before the visible rows show theirs again, so boxes
		// scrolled out or in another group stay hidden.
		for (var box : boxes.values()) box.method_1862(false);
		graphics.method_44379(listLeft - 2, listTop() - 2, listLeft + width + 2, listBottom() + 2);
		if (!path.isEmpty()) {
			boolean back = ScreenDraw.isWithin(mouseX, mouseY, listLeft, listTop(), width, ROW_HEIGHT - 2);
			ScreenDraw.rowBackground(graphics, listLeft, listTop(), width, ROW_HEIGHT - 2, 0, back, false);
			graphics.method_51439(field_22793, class_2561.method_43469(KEY_BACK, ConfigOptions.prettify(path.getLast())),
					listLeft + LABEL_INSET, listTop() + LABEL_INSET, back ? 0xFF8FB3D9 : 0xFF938C7F, false);
		}
		if (subjects.isEmpty() && visible.isEmpty()) {
			graphics.method_51439(field_22793, class_2561.method_43471(KEY_EMPTY), listLeft + LABEL_INSET, listTop() + LABEL_INSET, 0xFF938C7F, false);
			graphics.method_44380();
			return;
		}
		// With the current sizes, the options width is 420 - 118 - 6 - 8 = 288, and labels get 288
		// - 92 - 10 - 12 = 174.
		int labelWidth = width - FIELD_WIDTH - VALUE_GAP - LABEL_INSET * 2;
		int rows = visibleRows();
		int total = rowCount();
		for (int row = 0; row < rows && scroll + row < total; row++) {
			int index = scroll + row;
			int y = optionsTop() + row * ROW_HEIGHT;
			if (y + ROW_HEIGHT > listBottom()) break;
			boolean over = ScreenDraw.isWithin(mouseX, mouseY, listLeft, y, width, ROW_HEIGHT - 2);
			ScreenDraw.rowBackground(graphics, listLeft, y, width, ROW_HEIGHT - 2, index, over, false);
			if (index < subjects.size()) {
				graphics.method_51433(field_22793, ConfigOptions.prettify(subjects.get(index)), listLeft + LABEL_INSET, y + 6, over ? 0xFF8FB3D9 : 0xFFECE8E1, false);
				continue;
			}
			var option = visible.get(index - subjects.size());
			if (over) hovered = option;
			// Search results can come from any group, so the group name is shown in front of the
			// label.
			String label = searching() ? option.group() + " \u00b7 " + option.label() : option.label();
			if (option.isAction()) {
				ScreenDraw.drawTrimmed(graphics, field_22793, label, listLeft + LABEL_INSET, y + 6, width - LABEL_INSET * 2,
						over ? 0xFF8FB3D9 : 0xFF938C7F);
			} else {
				ScreenDraw.drawTrimmed(graphics, field_22793, label, listLeft + LABEL_INSET, y + 6, labelWidth, 0xFFECE8E1);
				if (option.isToggle()) {
					drawToggle(graphics, option, listLeft + width - FIELD_WIDTH - LABEL_INSET, y + 3, mouseX, mouseY);
					continue;
				}
				var box = boxes.get(option);
				box.method_48229(listLeft + width - FIELD_WIDTH - LABEL_INSET, y + 3);
				box.method_1862(true);
			}
		}
		graphics.method_44380();
		drawScrollbar(graphics);
	}

	@Override
	public boolean method_25421() {
		return true;
	}
}
