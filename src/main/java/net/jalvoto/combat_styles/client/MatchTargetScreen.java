package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.class_1304;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1811;
import net.minecraft.class_1819;
import net.minecraft.class_1835;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5134;
import net.minecraft.class_5151;
import net.minecraft.class_7923;
import net.minecraft.class_9285;
import net.minecraft.class_9334;
import net.jalvoto.combat_styles.style.StyleText;
import net.jalvoto.combat_styles.style.WeaponCategories;

/**
 * {@link PickerScreen} over the targets a match can name: items, item tags and
 * weapon categories, each on its own tab and kept in its own list.
 *
 * <p>It also opens in two single-pick modes. {@link #forSlot} picks the one item
 * id an equipment slot holds, and {@link #forStack} hands back one item stack.
 * Both close on pick.
 */
public class MatchTargetScreen extends PickerScreen<MatchTargetScreen.Row> {

	/**
	 * One selectable target.
	 *
	 * @param id    what gets matched: an item id, a tag id, or a category name
	 * @param icon  drawn at the left edge, empty for a tag or a category
	 * @param label the item's display name, or the shortened tag or category name
	 */
	public record Row(String id, class_1799 icon, class_2561 label) {
	}

	/**
	 * Which list is showing. {@code FITS} is offered only in slot mode, listing the
	 * items that fit the slot.
	 */
	public enum Tab {
		INVENTORY, FITS, ALL, TAGS, CATEGORIES
	}

	/** Does nothing; used when no change callback is given. */
	private static final Runnable NO_CHANGE = () -> {
	};

	private static final int PANEL_WIDTH = 340;
	private static final int PANEL_HEIGHT = 232;
	private static final int ROW_HEIGHT = 18;

	/** Tab buttons: width, offset below the panel top, and gap between them. */
	private static final int TAB_WIDTH = 68;
	private static final int TAB_Y = 46;
	private static final int TAB_GAP = 4;
	private static final int ICON_SIZE = 16;
	/** Extra room above the list for the tab row. */
	private static final int EXTRA_HEADER = 22;

	private static final String TAG_MARKER = "#";
	private static final String SLOT_LABEL_PREFIX = "field.combat_styles.";

	// Titles and messages.
	private static final String KEY_TITLE = "screen.combat_styles.match_targets";
	private static final String KEY_SEARCH = "screen.combat_styles.match_search";
	private static final String KEY_COUNT = "screen.combat_styles.match_count";
	private static final String KEY_EMPTY = "screen.combat_styles.match_empty";

	// Tabs and footer.
	private static final String KEY_TAB_INVENTORY = "screen.combat_styles.item_tab_inventory";
	private static final String KEY_TAB_ALL = "screen.combat_styles.item_tab_all";
	private static final String KEY_TAB_TAGS = "screen.combat_styles.match_kind_tag";
	private static final String KEY_TAB_CATEGORIES = "screen.combat_styles.match_kind_category";
	private static final String KEY_COUNT_ANY = "screen.combat_styles.match_count_any";
	private static final String KEY_ANY = "screen.combat_styles.choice_any";

	// Slot mode and stack mode.
	private static final String KEY_SLOT_TITLE = "screen.combat_styles.slot_picker";
	private static final String KEY_SLOT_COUNT = "screen.combat_styles.slot_count";
	private static final String KEY_SLOT_NONE = "screen.combat_styles.slot_none";
	private static final String KEY_TAB_FITS = "screen.combat_styles.match_kind_fits";
	private static final String KEY_STACK_TITLE = "screen.combat_styles.drop_entry_picker";

	private static final int SINGLE = 1;

	private final List<String> items;
	private final List<String> tags;
	private final List<String> categories;
	/** Run after a pick toggles an entry in browse mode; {@link #NO_CHANGE} otherwise. */
	private final Runnable onChanged;

	private final List<Row> inventory = new ArrayList<>();
	private final List<Row> everything = new ArrayList<>();
	private final List<Row> tagRows = new ArrayList<>();
	private final List<Row> categoryRows = new ArrayList<>();
	private final List<Row> fitting = new ArrayList<>();

	/** The slot being filled, or null outside slot mode. */
	private class_1304 slot;
	/** The id the slot already holds, drawn highlighted. */
	private String picked = "";
	/** Slot mode: hand the pick over and leave. */
	private Consumer<String> onPick;
	/** Stack mode: hand back a copy of the picked stack. */
	private Consumer<class_1799> onStack;

	private Tab tab = Tab.INVENTORY;

	/**
	 * When on, an empty selection reads as "any" in the header, and an Any button
	 * clears all three lists. Set with {@link #emptyMeansAny()}.
	 */
	private boolean emptyMeansAny;

	/**
	 * @param items      the lists that picks toggle entries in; entries already in
	 *                   them show as chosen
	 */
	public MatchTargetScreen(class_437 parent, List<String> items, List<String> tags, List<String> categories) {
		this(parent, items, tags, categories, Tab.INVENTORY);
	}

	/** As above, opening on the given tab instead of the inventory. */
	public MatchTargetScreen(class_437 parent, List<String> items, List<String> tags, List<String> categories, Tab opening) {
		this(parent, items, tags, categories, opening, NO_CHANGE);
	}

	/** As above, running {@code onChanged} after each toggle. */
	public MatchTargetScreen(class_437 parent, List<String> items, List<String> tags, List<String> categories, Tab opening, Runnable onChanged) {
		super(class_2561.method_43471(KEY_TITLE), parent);
		this.items = items;
		this.tags = tags;
		this.categories = categories;
		// A null opening tab falls back to the inventory tab, and a null callback to NO_CHANGE, so
		// later code never checks either for null.
		this.tab = opening == null ? Tab.INVENTORY : opening;
		this.onChanged = onChanged == null ? NO_CHANGE : onChanged;
	}

	/**
	 * Slot and stack modes get fresh empty lists of their own, so chosenCount() is zero and no
	 * caller list is touched; onPicked returns before any toggle in these modes.
	 */
	private MatchTargetScreen(class_437 parent, class_2561 title) {
		super(title, parent);
		this.items = new ArrayList<>();
		this.tags = new ArrayList<>();
		this.categories = new ArrayList<>();
		this.onChanged = NO_CHANGE;
	}

	/**
	 * Picks one item id for {@code slot}, opening on the Fits tab. A pick or "None"
	 * hands the id (or an empty string) to {@code onPick}.
	 */
	public static MatchTargetScreen forSlot(class_437 parent, class_1304 slot, String current, Consumer<String> onPick) {
		// The title names the slot through a translation key made of SLOT_LABEL_PREFIX followed by
		// the slot's name.
		MatchTargetScreen screen = new MatchTargetScreen(parent,
				class_2561.method_43469(KEY_SLOT_TITLE, class_2561.method_43471(SLOT_LABEL_PREFIX + slot.method_5923())));
		screen.slot = slot;
		screen.picked = current == null ? "" : current;
		screen.onPick = onPick;
		screen.tab = Tab.FITS;
		return screen;
	}

	/**
	 * Picks one item stack from the inventory or from all items, opening on the
	 * inventory tab. A pick hands a copy of the row's stack to {@code onStack}.
	 */
	public static MatchTargetScreen forStack(class_437 parent, Consumer<class_1799> onStack) {
		MatchTargetScreen screen = new MatchTargetScreen(parent, class_2561.method_43471(KEY_STACK_TITLE));
		screen.onStack = onStack;
		screen.tab = Tab.INVENTORY;
		return screen;
	}

	/**
	 * Whether {@code stack} can go in {@code slot}: armor and body slots take only
	 * equipment for that slot; other slots take certain weapon kinds, shields only
	 * in the offhand, and anything with attack damage modifiers.
	 */
	private static boolean fits(class_1304 slot, class_1799 stack) {
		class_5151 equipable = class_5151.method_48957(stack);
		// An item with no equipment data never fits an armor or body slot, because a null
		// equipable fails the check.
		if (slot.method_46643() || slot == class_1304.field_48824)
			return equipable != null && equipable.method_7685() == slot;
		class_1792 item = stack.method_7909();
		if (item instanceof class_1811 || item instanceof class_1835)
			return true;
		if (slot == class_1304.field_6171 && item instanceof class_1819)
			return true;
		// Items without the attribute-modifier component read as the empty default, so they fail
		// here and do not fit.
		return stack.method_57825(class_9334.field_49636, class_9285.field_49326).comp_2393().stream()
				.anyMatch(entry -> entry.comp_2395().equals(class_5134.field_23721));
	}

	/** Makes an empty selection read as "any" and adds a button that clears all lists. */
	public MatchTargetScreen emptyMeansAny() {
		this.emptyMeansAny = true;
		return this;
	}

	/** Gathers the tab lists. Runs when the lists are first asked for. */
	private void collect() {
		// Every list is cleared first so a second collect() starts from nothing instead of
		// appending.
		inventory.clear();
		everything.clear();
		tagRows.clear();
		categoryRows.clear();
		fitting.clear();

		// Outside stack mode this keeps the first stack of each item id, in inventory order; stack
		// mode uses distinct() instead.
		Set<String> seen = new LinkedHashSet<>();
		if (field_22787 != null && field_22787.field_1724 != null) {
			// The inventory list is copied before the offhand stack is added, so the player's own
			// list is never modified.
			List<class_1799> held = new ArrayList<>(field_22787.field_1724.method_31548().field_7547);
			held.add(field_22787.field_1724.method_6079());
			for (class_1799 stack : held) {
				// Stack mode keeps each distinct stack; other modes keep one row per item id.
				if (!stack.method_7960() && (onStack == null ? seen.add(idOf(stack)) : distinct(stack)))
					inventory.add(rowOf(stack));
			}
		}

		for (class_1792 item : class_7923.field_41178) {
			class_1799 stack = new class_1799(item);
			// Stacks that come out empty are skipped on every tab.
			if (stack.method_7960())
				continue;
			everything.add(rowOf(stack));
			// Fits rows are only gathered in slot mode; elsewhere the list stays empty.
			if (slot != null && fits(slot, stack))
				fitting.add(rowOf(stack));
		}

		// Tag rows are sorted by their full id string, namespace included.
		class_7923.field_41178.method_40273()
				.map(tag -> tag.comp_327().toString())
				.sorted()
				.forEach(id -> tagRows.add(new Row(id, class_1799.field_8037, class_2561.method_43470(TAG_MARKER + shortName(id)))));

		for (String category : WeaponCategories.allNames())
			categoryRows.add(new Row(category, class_1799.field_8037, class_2561.method_43470(StyleText.prettify(shortName(category)))));
	}

	/** Whether no inventory row already holds an equal stack. */
	private boolean distinct(class_1799 stack) {
		for (Row row : inventory) {
			// The check is against rows already added, so the first of several equal stacks is the
			// one kept.
			if (class_1799.method_31577(row.icon(), stack))
				return false;
		}
		return true;
	}

	private static Row rowOf(class_1799 stack) {
		return new Row(idOf(stack), stack.method_46651(1), stack.method_7964());
	}

	private static String idOf(class_1799 stack) {
		class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
		// A null id becomes an empty string rather than a null row id.
		return id == null ? "" : id.toString();
	}

	/** {@code namespace:path} down to {@code path}. */
	private static String shortName(String id) {
		int colon = id.indexOf(':');
		// Only the first colon splits: "a:b" gives "b", "a:b:c" gives "b:c", and an id with no
		// colon is returned unchanged.
		return colon < 0 ? id : id.substring(colon + 1);
	}

	private List<String> targetFor(Tab which) {
		return switch (which) {
			case TAGS -> tags;
			case CATEGORIES -> categories;
			// INVENTORY, FITS and ALL all toggle entries in the items list.
			default -> items;
		};
	}

	@Override
	protected int panelWidth() {
		return fittedWidth(PANEL_WIDTH);
	}

	@Override
	protected int rowWidth(Row row) {
		// Rows without an icon get 2 px of padding; rows with one get 16 px for the icon plus a 6
		// px gap, which is 22 px.
		int icon = row.icon().method_7960() ? 2 : ICON_SIZE + 6;
		return splitRowWidth(field_22793.method_1727(row.label().getString()) + icon, row.id(), 12);
	}

	@Override
	protected int panelHeight() {
		return PANEL_HEIGHT;
	}

	@Override
	protected int rowHeight() {
		return ROW_HEIGHT;
	}

	/** Room for the tab row. */
	@Override
	protected int listTop() {
		return super.listTop() + EXTRA_HEADER;
	}

	@Override
	protected List<Row> choices() {
		// Lists are built lazily on first use. An empty everything list is read as "not collected
		// yet".
		if (everything.isEmpty())
			collect();
		return switch (tab) {
			case FITS -> fitting;
			case ALL -> everything;
			case TAGS -> tagRows;
			case CATEGORIES -> categoryRows;
			default -> inventory;
		};
	}

	@Override
	protected String searchTextOf(Row row) {
		// The id is kept as it is, and only the label is lower-cased.
		return row.id() + " " + row.label().getString().toLowerCase(Locale.ROOT);
	}

	@Override
	protected class_2561 searchHint() {
		return class_2561.method_43471(KEY_SEARCH);
	}

	@Override
	protected class_2561 headerNote() {
		if (slot != null)
			return class_2561.method_43469(KEY_SLOT_COUNT, visible().size());
		// The "any" note only shows when no list holds an entry; one chosen entry on any tab
		// switches back to the plain count.
		if (emptyMeansAny && chosenCount() == 0)
			return class_2561.method_43469(KEY_COUNT_ANY, visible().size());
		return class_2561.method_43469(KEY_COUNT, visible().size(), chosenCount());
	}

	/** Entries chosen across items, tags and categories together. */
	private int chosenCount() {
		// This counts all three lists, whichever tab is showing.
		return items.size() + tags.size() + categories.size();
	}

	@Override
	protected class_2561 emptyLabel() {
		return class_2561.method_43471(KEY_EMPTY);
	}

	/**
	 * Slot mode and stack mode pick exactly one value; browse mode toggles several,
	 * so the screen has to stay put.
	 */
	@Override
	protected boolean closeOnPick() {
		return slot != null || onStack != null;
	}

	@Override
	protected boolean searchable() {
		return true;
	}

	@Override
	protected void onPicked(Row row) {
		if (onStack != null) {
			// A copy is handed over so the caller can change it without altering the row's icon.
			onStack.accept(row.icon().method_7972());
			return;
		}
		if (slot != null) {
			onPick.accept(row.id());
			return;
		}
		List<String> target = targetFor(tab);
		// remove() takes out only the first match, so an id listed twice in the caller's list
		// needs two picks before a pick adds it again.
		if (!target.remove(row.id()))
			target.add(row.id());
		// This runs after every toggle, whether the entry was added or removed.
		onChanged.run();
	}

	@Override
	protected void addFooterButtons(int buttonY) {
		super.addFooterButtons(buttonY);
		// Stack mode: there is no slot to judge against, so no Fits tab.
		if (onStack != null) {
			addTab(KEY_TAB_INVENTORY, Tab.INVENTORY, 0);
			addTab(KEY_TAB_ALL, Tab.ALL, 1);
			return;
		}
		if (slot != null) {
			method_37063(PanelButton.of(class_2561.method_43471(KEY_SLOT_NONE), btn -> {
				onPick.accept("");
				// None is a button, not a row pick, so it has to return to the parent itself.
				field_22787.method_1507(parent);
			}).bounds(contentLeft(), buttonY, 74, 18).build());
			addTab(KEY_TAB_INVENTORY, Tab.INVENTORY, 0);
			addTab(KEY_TAB_FITS, Tab.FITS, 1);
			addTab(KEY_TAB_ALL, Tab.ALL, 2);
			return;
		}
		if (emptyMeansAny) {
			method_37063(PanelButton.of(class_2561.method_43471(KEY_ANY), btn -> {
				// Clear all three lists at once.
				items.clear();
				tags.clear();
				categories.clear();
				onChanged.run();
			}).bounds(contentLeft(), buttonY, 74, 18).build());
		}
		addTab(KEY_TAB_INVENTORY, Tab.INVENTORY, 0);
		addTab(KEY_TAB_ALL, Tab.ALL, 1);
		addTab(KEY_TAB_TAGS, Tab.TAGS, 2);
		addTab(KEY_TAB_CATEGORIES, Tab.CATEGORIES, 3);
	}

	/** One tab button, at position {@code slot} in the tab row. */
	private void addTab(String labelKey, Tab which, int slot) {
		// Tabs step right by TAB_WIDTH + TAB_GAP = 72 px, so position 3 starts 216 px from
		// contentLeft().
		method_37063(PanelButton.of(class_2561.method_43471(labelKey), btn -> switchTab(which))
				.bounds(contentLeft() + (TAB_WIDTH + TAB_GAP) * slot, top + TAB_Y, TAB_WIDTH, 16).build());
	}

	private void switchTab(Tab which) {
		tab = which;
		// Scroll is reset because the new list may be shorter than the old offset.
		scroll = 0;
		reload();
	}

	@Override
	protected void renderRow(class_332 graphics, Row row, int index, int x, int y, int width, boolean hovered) {
		// Stack mode never highlights a row. Slot mode compares against the id already held;
		// browse mode checks the list behind the current tab.
		boolean chosen = onStack == null && (slot != null ? row.id().equals(picked) : targetFor(tab).contains(row.id()));
		ScreenDraw.rowBackground(graphics, x + 1, y, width - 2, ROW_HEIGHT - 1, index, hovered, chosen);

		int textX = x + 2;
		if (!row.icon().method_7960()) {
			graphics.method_51427(row.icon(), x + 2, y);
			// Must match the 22 px that rowWidth() reserves for rows with an icon.
			textX = x + ICON_SIZE + 6;
		}
		int idWidth = field_22793.method_1727(shortId(row.id(), width));
		// The label is trimmed to leave room for the id drawn at the right edge, plus an 8 px
		// margin.
		ScreenDraw.drawTrimmed(graphics, field_22793, row.label().getString(),
				textX, y + 4, width - idWidth - (textX - x) - 8,
				chosen ? -8394560 : -1251103);
		drawId(graphics, row.id(), x + width - 4, y + 4, width, -7107457);
	}
}
