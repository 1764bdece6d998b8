/*
 * Presents a three-column panel for building the held weapon's attack sequence: an optional
 * category rail, a library of learned styles and a slot list with budget and animation preview,
 * whose result is sent to the server as a payload. All sequence, search, sort, category and budget
 * data lives in the shared CustomizerState; the screen keeps only view state such as scroll
 * offsets, selection, drag indices, open groups and the toast. Every change that can alter the
 * library calls rebuildLibrary, which collects, sorts, groups and expands rows into libraryRows.
 * Rendering, tooltips and click handling all find rows by walking that list from the scroll offset
 * in ROW_HEIGHT steps, so the three must keep the same geometry. Creative players also get
 * authoring tools that save config edits and then rebuild the style registry.
 */
package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.class_124;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5684;
import net.jalvoto.combat_styles.affix.AffixRegistry;
import net.jalvoto.combat_styles.affix.AffixTuning;
import net.jalvoto.combat_styles.affix.StyleAffix;
import net.jalvoto.combat_styles.api.AttackShape;
import net.jalvoto.combat_styles.client.tooltip.ArcTooltipComponent;
import net.jalvoto.combat_styles.client.tooltip.TooltipPanel;
import net.jalvoto.combat_styles.config.CombatStylesConfig;
import net.jalvoto.combat_styles.network.ApplySequencePayload;
import net.jalvoto.combat_styles.network.ApplyWeaponCategoryPayload;
import net.jalvoto.combat_styles.network.EditConfigPayload;
import net.jalvoto.combat_styles.network.ExtractStylePayload;
import net.jalvoto.combat_styles.network.NetworkManager;
import net.jalvoto.combat_styles.style.AttackOverride;
import net.jalvoto.combat_styles.style.AttackOverrides;
import net.jalvoto.combat_styles.style.CategoryAffinity;
import net.jalvoto.combat_styles.style.CustomAttack;
import net.jalvoto.combat_styles.style.CustomAttacks;
import net.jalvoto.combat_styles.style.CustomStyles;
import net.jalvoto.combat_styles.style.DefaultStyleConfig;
import net.jalvoto.combat_styles.style.DefaultStyles;
import net.jalvoto.combat_styles.style.InnateAffixes;
import net.jalvoto.combat_styles.style.SequenceComposer;
import net.jalvoto.combat_styles.style.SequenceLimits;
import net.jalvoto.combat_styles.style.SequenceService;
import net.jalvoto.combat_styles.style.StyleCost;
import net.jalvoto.combat_styles.style.StyleEntry;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StyleRegistry;
import net.jalvoto.combat_styles.style.StyleSequence;
import net.jalvoto.combat_styles.style.StyleText;
import net.jalvoto.combat_styles.style.StyleTooltip;
import net.jalvoto.combat_styles.style.WeaponCategories;

/**
 * Combat styles screen: category rail and library (left), sequence (right).
 */
public class CustomizerScreen extends PanelScreen {

	/**
	 * Fixed panel size. Every column position below is computed from it plus the left and top
	 * offsets that PanelScreen supplies.
	 */
	private static final int PANEL_WIDTH = 500;
	private static final int PANEL_HEIGHT = 288;

	/**
	 * Full width of the category column when fully revealed. categoryReveal, from 0 to 1, scales
	 * it.
	 */
	private static final int CATEGORY_WIDTH = 92;
	/**
	 * Width of the clickable toggle strip between the category column and the library.
	 */
	private static final int RAIL_WIDTH = 10;
	/**
	 * Reveal change per animation step. From closed, the rail opens fully in five steps: four
	 * steps reach 0.88 and the fifth is clamped to 1.0.
	 */
	private static final float REVEAL_SPEED = 0.22f;
	/**
	 * Fixed library width. The right column takes whatever panel width is left after it.
	 */
	private static final int LIBRARY_WIDTH = 168;

	/**
	 * Height of one library or category row, and of the clickable top part of a sequence slot.
	 * Tooltip and click hit tests use only this part.
	 */
	private static final int ROW_HEIGHT = 15;
	private static final int SOUND_HEIGHT = 11;
	/**
	 * A filled slot is ROW_HEIGHT 15 plus SOUND_HEIGHT 11, so its sound row sits directly below
	 * the label row. Slots are stacked at SLOT_HEIGHT + 2 = 28 px.
	 */
	private static final int SLOT_HEIGHT = 26;
	private static final int PADDING = 8;
	private static final int GAP = 6;
	/**
	 * Gutter taken from the slot width when the sequence scrollbar is shown.
	 */
	private static final int SCROLLBAR_WIDTH = 4;

	/**
	 * Width of the "+" affix hit box and the "x" remove hit box on a sequence slot.
	 */
	private static final int BUTTON_HIT_WIDTH = 12;
	/**
	 * Side of the square animation preview in the bottom-right corner of the right column.
	 */
	private static final int PREVIEW_SIZE = 84;

	// Sound row layout: text inset and the width reserved for the trailing arrow.
	private static final int SOUND_TEXT_LEFT = 15;
	private static final int SOUND_ARROW_WIDTH = 12;

	/**
	 * Height of the budget strip above the slots: a 4 px bar, then the label at y + 7. A click
	 * here opens the budget override prompt in creative.
	 */
	private static final int BUDGET_HEIGHT = 20;

	private static final int BUTTON_HEIGHT = 16;
	/**
	 * Vertical offset of the header separator line. Column headings are drawn 4 px below it, and
	 * the lists start 14 px below it.
	 */
	private static final int HEADER_HEIGHT = 46;
	/**
	 * Reserved height for the footer buttons. The list bottom and the toast position are measured
	 * above it.
	 */
	private static final int FOOTER_HEIGHT = 26;

	/**
	 * ARGB colors with alpha in the top byte. The shade is mostly opaque and is drawn over the
	 * whole screen behind the panel.
	 */
	private static final int COLOR_SHADE            = 0xC4070606;
	private static final int COLOR_PANEL            = 0xFF191713;
	private static final int COLOR_SUNK             = 0xFF0F0E0C;
	private static final int COLOR_BORDER           = 0xFF35322B;
	private static final int COLOR_BORDER_LIT       = 0xFF5E5749;
	/**
	 * Translucent overlays that tint whatever row background is under them, rather than opaque
	 * fills.
	 */
	private static final int COLOR_ROW_ALT          = 0x12FFFFFF;
	private static final int COLOR_HOVER            = 0x30FFFFFF;
	private static final int COLOR_SELECTED         = 0x4A5A8AC8;
	private static final int COLOR_DRAG             = 0x66C8A05A;
	private static final int COLOR_ACCENT           = 0xFF8FB3D9;
	private static final int COLOR_HEADING          = 0xFFD9A959;
	private static final int COLOR_TEXT             = 0xFFECE8E1;
	private static final int COLOR_MUTED            = 0xFF938C7F;
	private static final int COLOR_LOCKED           = 0xFF57524A;
	private static final int COLOR_GOOD             = 0xFF7FE8C0;
	private static final int COLOR_BAD              = 0xFFD98A8A;
	private static final int COLOR_SCROLL           = 0xFF4C4740;

	/**
	 * Translation keys, resolved through class_2561 whenever text is drawn.
	 */
	private static final String KEY_TITLE = "screen.combat_styles.customizer";
	private static final String KEY_SEQUENCE = "screen.combat_styles.sequence";
	private static final String KEY_EMPTY = "screen.combat_styles.empty_sequence";
	private static final String KEY_UNSUPPORTED = "screen.combat_styles.unsupported_weapon";
	private static final String KEY_IMPROVISE = "screen.combat_styles.improvise";
	private static final String KEY_IMPROVISE_HINT = "screen.combat_styles.improvise_hint";
	/**
	 * The improvise button is drawn at this size and hit-tested at the same size in the click
	 * handler.
	 */
	private static final int IMPROVISE_WIDTH = 120;
	private static final int IMPROVISE_HEIGHT = BUTTON_HEIGHT;
	/**
	 * Set only by the improvise click. Every later apply payload carries it.
	 */
	private boolean improvised;
	private static final String KEY_NO_STYLES = "screen.combat_styles.no_styles";
	private static final String KEY_NO_MATCH = "screen.combat_styles.no_match";
	private static final String KEY_APPLY = "screen.combat_styles.apply";
	private static final String KEY_CLEAR = "screen.combat_styles.clear";
	private static final String KEY_CLEAR_MENU = "screen.combat_styles.clear_menu";
	private static final String KEY_EXPORT_DEFAULT = "screen.combat_styles.export_default";
	private static final String KEY_REMOVE_DEFAULT = "screen.combat_styles.remove_default";
	private static final String KEY_SAVE_CUSTOM_STYLE = "screen.combat_styles.save_custom_style";
	private static final String KEY_CUSTOM_STYLES = "screen.combat_styles.open_custom_styles";
	private static final String KEY_DEFAULT_EXPORTED = "screen.combat_styles.default_exported";
	private static final String KEY_DEFAULT_REMOVED = "screen.combat_styles.default_removed";
	private static final String KEY_PICK_SLOT = "screen.combat_styles.pick_slot";
	/**
	 * Separator in the slot picker labels. Each label is prefixed with its slot number, so the
	 * labels are unique and indexOf can map a picked label back to its slot.
	 */
	private static final String SLOT_LABEL_SEPARATOR = " · ";
	private static final String KEY_AUTHORING_MENU = "screen.combat_styles.authoring_menu";
	private static final String KEY_CUSTOM_ATTACKS = "screen.combat_styles.open_custom_attacks";
	private static final String KEY_POSE = "screen.combat_styles.equipment_pose";
	private static final String KEY_CATEGORY_BUTTON = "screen.combat_styles.equipment_weapon_category";
	private static final String KEY_CATEGORY_PICKER = "screen.combat_styles.weapon_category_picker";
	private static final String KEY_BUILDER_FAILED = "screen.combat_styles.builder_failed";
	private static final String KEY_MAINHAND = "screen.combat_styles.main_hand";
	private static final String KEY_OFFHAND = "screen.combat_styles.off_hand";
	private static final String KEY_SEARCH = "screen.combat_styles.search";
	private static final String KEY_SORT = "screen.combat_styles.sort";
	private static final String KEY_BUDGET = "screen.combat_styles.budget";
	private static final String KEY_BUDGET_OVERRIDDEN = "screen.combat_styles.budget_overridden";
	private static final String KEY_OVER_BUDGET = "screen.combat_styles.over_budget";
	private static final String KEY_LOCKED = "screen.combat_styles.locked";
	private static final String KEY_LEARN_HINT = "screen.combat_styles.learn_hint";
	private static final String KEY_PROGRESS = "screen.combat_styles.progress";
	private static final String KEY_PREVIEW_UNAVAILABLE = "screen.combat_styles.preview_unavailable";
	private static final String KEY_EXPAND = "screen.combat_styles.expand";
	private static final String KEY_CREATIVE_ONLY = "screen.combat_styles.creative_only";
	private static final String KEY_DATAPACK_LOCKED = "screen.combat_styles.datapack_locked";
	private static final String KEY_DEFAULT_SAVED = "screen.combat_styles.default_saved";
	private static final String KEY_EDIT_ON_GROUP = "screen.combat_styles.edit_on_group";
	private static final String KEY_ALL_CATEGORIES = "screen.combat_styles.all_categories";
	private static final String KEY_CATEGORIES = "screen.combat_styles.categories";
	private static final String KEY_LIBRARY = "screen.combat_styles.library";
	private static final String KEY_TOO_EXPENSIVE = "screen.combat_styles.too_expensive";
	private static final String KEY_SLOT_EMPTY = "screen.combat_styles.slot_empty";
	private static final String KEY_SOUND_NONE = "screen.combat_styles.sound_none";

	private static final String KEY_THIS_WEAPON = "screen.combat_styles.this_weapon";

	private static final String KEY_NATIVE = "screen.combat_styles.native_node";
	private static final String KEY_NO_COPIES = "screen.combat_styles.no_copies";
	private static final String KEY_COPIES = "screen.combat_styles.copies";
	private static final String KEY_REPEAT_COST = "screen.combat_styles.repeat_cost";
	private static final String KEY_AFFINITY_RELATED = "screen.combat_styles.affinity_related";
	private static final String KEY_AFFINITY_ALIEN = "screen.combat_styles.affinity_alien";
	private static final String KEY_ETCHED = "screen.combat_styles.etched";
	private static final String KEY_SUBSTITUTED = "screen.combat_styles.substituted";
	private static final String KEY_DEFAULT_SEQUENCE = "screen.combat_styles.default_sequence";
	private static final String KEY_ITEM_LOCKED = "screen.combat_styles.item_locked";
	private static final String KEY_BELOW_MINIMUM = "screen.combat_styles.below_minimum";
	private static final String KEY_NAMED_LOCKED = "screen.combat_styles.named_locked";
	private static final String KEY_COPY_SENT = "screen.combat_styles.copy_sent";
	private static final String KEY_SHORTCUTS = "screen.combat_styles.shortcuts";

	/**
	 * Animations shared by fewer usable rows than this stay as plain rows, with no group header.
	 */
	private static final int MIN_GROUP_SIZE = 2;

	/**
	 * Applied once for rows inside an open animation group and once more for affix and
	 * family-member rows. A member row inside an open group is indented 16 px.
	 */
	private static final int GROUP_INDENT = 8;

	private static final String MEMBER_SEPARATOR = " · ";
	// Depth for the shortcut hint so it draws above the rows beneath it.
	private static final float HINT_DEPTH = 400.0f;
	/**
	 * Unlike the other keys, this one lives under the message namespace.
	 */
	private static final String KEY_ALREADY_ETCHED = "message.combat_styles.already_etched";

	/**
	 * Appended after the label of a conditional page, but not on family-member rows.
	 */
	private static final String MARKER_CONDITIONAL = "*";
	// GLFW key codes.
	private static final int KEY_TAB = 258;
	private static final int KEY_BACKSPACE = 259;
	private static final int KEY_DELETE = 261;
	/**
	 * F, R and S act only together with the class_437.method_25441 modifier check in the key
	 * handler.
	 */
	private static final int KEY_F = 70;
	private static final int KEY_R = 82;
	private static final int KEY_S = 83;

	/**
	 * Shared model. The screen reads the sequence, budget and ownership counts from it and changes
	 * them only through its methods.
	 */
	private final CustomizerState state;
	/**
	 * Ticked every tick. A click on a library row or a sequence slot selects its animation, and
	 * clearing or switching slots deselects it.
	 */
	private final AnimationPreview preview = new AnimationPreview();
	// Copy of the held stack; compared by content each tick to detect changes.
	private class_1799 trackedWeapon = class_1799.field_8037;
	/**
	 * Flattened rows exactly as displayed. Index i is drawn at listTop + (i - libraryScroll) *
	 * ROW_HEIGHT, and rebuildLibrary is the only place that fills it.
	 */
	private final List<LibraryRow> libraryRows = new ArrayList<>();
	/**
	 * Each scrollbar keeps its own drag state. A mouse release ends all three, and a drag moves
	 * only the one that reports it is dragging.
	 */
	private final Scrollbar categoryScrollbar = new Scrollbar(COLOR_SUNK, COLOR_SCROLL);
	private final Scrollbar libraryScrollbar = new Scrollbar(COLOR_SUNK, COLOR_SCROLL);
	private final Scrollbar sequenceScrollbar = new Scrollbar(COLOR_SUNK, COLOR_SCROLL);

	/**
	 * Style ids whose family is expanded. Held per screen instance, so it survives rebuilds but
	 * not a fresh screen.
	 */
	private final Set<String> expanded = new HashSet<>();
	// Animation groups are collapsed unless listed here.
	private final Set<String> openGroups = new HashSet<>();
	/**
	 * Footer and sort buttons, drawn explicitly in the render method. Order matters: index 0 is
	 * the sort button and index 1 is the slot toggle that the Tab handler relabels.
	 */
	private final List<class_4185> panelButtons = new ArrayList<>();
	/**
	 * Dropdowns hung off footer buttons. The authoring menu stays null outside creative because
	 * layout creates it only there.
	 */
	private DropdownMenu clearMenu;
	private DropdownMenu authoringMenu;
	// Static so the rail keeps its state between screen openings.
	private static boolean categoriesOpen;
	/**
	 * Current rail openness from 0 to 1. Render moves it toward the categoriesOpen target, and
	 * layout snaps it straight to the target.
	 */
	private float categoryReveal;
	private class_4185 sortButton;
	/**
	 * Scroll offsets are the index of the first visible row, category or slot, not pixel offsets.
	 */
	private int libraryScroll;
	private int categoryScroll;
	private int sequenceScroll;
	/**
	 * Selection is the page plus affix id plus learned variant. A library row is highlighted only
	 * when all three match, so a plain row and a variant of the same style are told apart.
	 */
	private StylePage selected;
	private StyleEntry selectedVariant;
	private String selectedAffix;
	private class_342 searchBox;
	/**
	 * Transient message. It shows while toastTicks is positive, and showToast sets the count to
	 * 60.
	 */
	private class_2561 toast = class_2561.method_43473();
	private int toastTicks;
	/**
	 * Drag indices are -1 when no drag is active, and release resets them to -1.
	 */
	private int dragFrom = -1;
	private int dragHoverIndex = -1;
	private boolean dragging;

	public CustomizerScreen(CustomizerState state) {
		super(class_2561.method_43471(KEY_TITLE), null);
		// Title comes from KEY_TITLE. The null second argument is passed straight to PanelScreen.
		this.state = state;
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
		panelButtons.clear();
		categoryReveal = categoriesOpen ? 1.0f : 0.0f;

		int searchX = libraryX();
		// The width 110 and the 4 px gap to the sort button are repeated in repositionWidgets, and
		// both places must agree.
		int searchWidth = 110;
		searchBox = new FieldBox(field_22793, searchX, top + 28, searchWidth, 14,
			class_2561.method_43471(KEY_SEARCH));
		searchBox.method_47404(class_2561.method_43471(KEY_SEARCH).method_27692(class_124.field_1063));
		searchBox.method_1880(48);
		// Restores the query kept in state, so reopening the screen keeps the current filter.
		searchBox.method_1852(state.search());
		// Each edit stores the query in state, jumps the library back to the top and rebuilds the
		// rows, because a filtered list may be much shorter.
		searchBox.method_1863(value -> {
			state.setSearch(value);
			libraryScroll = 0;
			rebuildLibrary();
		});
		method_37063(searchBox);

		// Cycles the sort mode in state, relabels the button from the new mode, then re-sorts
		// through rebuildLibrary.
		sortButton = method_37063(PanelButton.of(sortLabel(), button -> {
			state.cycleSort();
			button.method_25355(sortLabel());
			rebuildLibrary();
		}).bounds(searchX + searchWidth + 4, top + 28, 54, 14).build());
		panelButtons.add(sortButton);

		// The footer: slot toggle, authoring tools, clear and apply.
		int buttonY = top + PANEL_HEIGHT - PADDING - BUTTON_HEIGHT;
		int right = left + PANEL_WIDTH - PADDING;

		// Switching hands drops the selection and preview and resets both scrolls, because the
		// library and categories belong to the other hand's weapon.
		panelButtons.add(method_37063(PanelButton.of(slotLabel(), button -> {
			state.toggleSlot();
			button.method_25355(slotLabel());
			selected = null;
			selectedVariant = null;
			preview.select(null);
			libraryScroll = 0;
			categoryScroll = 0;
			rebuildLibrary();
		}).bounds(left + PADDING, buttonY, 64, BUTTON_HEIGHT).build()));

		// Creative-only buttons sit at offsets 68, 146 and 198 from the left padding. Each offset
		// is the previous offset plus that button's width plus 4: 0+64+4, 68+74+4, 146+48+4.
		if (state.creative()) {
			// A plain click on the authoring button opens the attack builder directly. Its
			// dropdown offers the builder and the custom style manager.
			var authoringButton = method_37063(PanelButton.of(
				class_2561.method_43471(KEY_AUTHORING_MENU), button -> openAttackBuilder())
				.bounds(left + PADDING + 68, buttonY, 74, BUTTON_HEIGHT).build());
			panelButtons.add(authoringButton);
			authoringMenu = new DropdownMenu(authoringButton, List.of(
				DropdownMenu.Option.always(class_2561.method_43471(KEY_CUSTOM_ATTACKS), this::openAttackBuilder),
				DropdownMenu.Option.always(class_2561.method_43471(KEY_CUSTOM_STYLES), this::openCustomStyles)));

			panelButtons.add(method_37063(PanelButton.of(
				class_2561.method_43471(KEY_POSE), button -> field_22787.method_1507(
					PoseEditorScreen.forHeldItem(this, state.slot())))
				.bounds(left + PADDING + 146, buttonY, 48, BUTTON_HEIGHT).build()));

			panelButtons.add(method_37063(PanelButton.of(
				class_2561.method_43471(KEY_CATEGORY_BUTTON), button -> openWeaponCategory())
				.bounds(left + PADDING + 198, buttonY, 72, BUTTON_HEIGHT).build()));
		}

		// Clear sits at right - 112 with width 52, leaving a 4 px gap before Apply, which spans
		// right - 56 to right.
		var clearButton = method_37063(PanelButton.of(
			class_2561.method_43471(KEY_CLEAR_MENU), button -> clearSequence())
			.bounds(right - 112, buttonY, 52, BUTTON_HEIGHT).build());
		panelButtons.add(clearButton);
		// Option predicates are suppliers, so whether an option is enabled is checked against the
		// current state each time, not once at layout.
		clearMenu = new DropdownMenu(clearButton, List.of(
			DropdownMenu.Option.always(class_2561.method_43471(KEY_CLEAR), this::clearSequence),
			// Creative-only options stay listed and are disabled otherwise.
			new DropdownMenu.Option(class_2561.method_43471(KEY_EXPORT_DEFAULT), state::creative, this::exportDefault),
			new DropdownMenu.Option(class_2561.method_43471(KEY_REMOVE_DEFAULT),
				() -> state.creative() && DefaultStyles.hasConfigDefault(state.weapon()),
				this::removeDefault),
			new DropdownMenu.Option(class_2561.method_43471(KEY_SAVE_CUSTOM_STYLE),
				() -> state.creative() && !state.sequence().isEmpty(),
				this::saveSlotAsCustomStyle)));
		panelButtons.add(method_37063(PanelButton.of(
			class_2561.method_43471(KEY_APPLY), button -> apply())
			.bounds(right - 56, buttonY, 56, BUTTON_HEIGHT).build()));

		// Runs last, once searchBox exists, so the first library matches the restored search text.
		rebuildLibrary();
	}

	/**
	 * Any slot other than class_1304.field_6173 gets the off-hand label.
	 */
	private class_2561 slotLabel() {
		return class_2561.method_43471(state.slot() == class_1304.field_6173
			? KEY_MAINHAND : KEY_OFFHAND);
	}

	/**
	 * The sort label wraps the translated name of the current sort mode inside the KEY_SORT text.
	 */
	private class_2561 sortLabel() {
		return class_2561.method_43469(
			KEY_SORT, class_2561.method_43471(state.sort().translationKey()));
	}

	/**
	 * One line of the library: a page, an affix on that page, a learned variant, a family
	 * member, or a group header for an animation shared by several styles.
	 */
	private record LibraryRow(StylePage page, StyleAffix affix, boolean expandable,
		StyleEntry variant, String groupAnimation, int groupSize,
		boolean member) {

		/**
		 * Plain or affix row with no variant, group or member data.
		 */
		LibraryRow(StylePage page, StyleAffix affix, boolean expandable) {
			this(page, affix, expandable, null, null, 0, false);
		}

		/**
		 * Row for a learned variant. page is the registry page of the variant's resolved style.
		 */
		LibraryRow(StylePage page, StyleAffix affix, boolean expandable,
			StyleEntry variant) {
			this(page, affix, expandable, variant, null, 0, false);
		}

		/**
		 * The sample page is what a right-click on the header opens in the default editor.
		 */
		static LibraryRow group(String animation, StylePage sample, int size) {
			return new LibraryRow(sample, null, false, null, animation, size, false);
		}

		/**
		 * Family member row, shown only under an expanded family.
		 */
		static LibraryRow memberOf(StylePage page) {
			return new LibraryRow(page, null, false, null, null, 0, true);
		}

		/**
		 * Records are immutable, so applyFamilies swaps in this copy to mark a row expandable.
		 */
		LibraryRow expandableCopy() {
			return new LibraryRow(page, affix, true, variant, groupAnimation, groupSize, member);
		}

		boolean isGroup() {
			return groupAnimation != null;
		}

		/**
		 * Null for non-affix rows. Objects.equals then matches it against a null selectedAffix.
		 */
		String affixId() {
			return affix == null ? null : affix.serializedId();
		}

		boolean isVariant() {
			return variant != null;
		}
	}

	/**
	 * Builds the list in fixed steps: variant rows, then plain pages, then a stable sort, then
	 * animation grouping, then family expansion, then a scroll clamp. Each step reads the output
	 * of the previous one.
	 */
	private void rebuildLibrary() {
		libraryRows.clear();
		Set<String> variantStyleIds = new HashSet<>();
		// Custom-style variants are resolved to their base style. A variant whose resolved style
		// has no registered page is dropped.
		for (StyleEntry variant : state.visibleVariants()) {
			StyleEntry resolved = CustomStyles.resolve(variant);
			StylePage page = StyleRegistry.get(resolved.styleId());
			if (page != null) {

				libraryRows.add(new LibraryRow(page, null, false, resolved));
				variantStyleIds.add(page.styleId());
			}
		}
		for (StylePage page : state.visiblePages()) {
			// A plain page is hidden when a variant of the same style is shown, unless the player
			// owns the plain style explicitly.
			if (variantStyleIds.contains(page.styleId()) && !state.ownsPlainExplicitly(page.styleId())) {
				continue;
			}
			libraryRows.add(new LibraryRow(page, null, false));
		}
		// Locked rows sink, then the active sort key, then name and id so the order is stable.
		libraryRows.sort(Comparator
			.comparing((LibraryRow row) -> !rowUsable(row))
			.thenComparing((LibraryRow row) -> sortKeyOf(row))
			.thenComparing(row -> rowLabel(row).toLowerCase(Locale.ROOT))
			.thenComparing(row -> row.page().styleId()));
		// Grouping runs before families. applyFamilies skips group headers, and member rows
		// inserted first would otherwise be folded into animation groups.
		applyAnimationGrouping();
		applyFamilies();
		// The list may have shrunk. With 12 visible rows and 40 rows the maximum scroll is 28, and
		// a search that leaves 10 rows clamps it to 0.
		libraryScroll = Math.clamp(libraryScroll, 0, maxLibraryScroll());
	}

	/**
	 * Plain style rows whose style has more than one family member become expandable; when
	 * expanded, the other members follow directly below.
	 */
	private void applyFamilies() {
		// Only plain rows can expand. Group, variant, affix and member rows pass through
		// unchanged.
		List<LibraryRow> out = new ArrayList<>(libraryRows.size());
		for (LibraryRow row : libraryRows) {
			if (row.isGroup() || row.isVariant() || row.affix() != null || row.member()) {
				out.add(row);
				continue;
			}
			List<StylePage> family = StyleRegistry.familyOf(row.page().styleId());
			// A style alone in its family stays a plain, non-expandable row.
			if (family.size() < 2) {
				out.add(row);
				continue;
			}
			out.add(row.expandableCopy());
			// A collapsed family keeps only its expandable row.
			if (!expanded.contains(row.page().styleId())) {
				continue;
			}
			// Members follow in the order familyOf returns them, skipping the row's own style.
			for (StylePage member : family) {
				if (!member.styleId().equals(row.page().styleId())) {
					out.add(LibraryRow.memberOf(member));
				}
			}
		}
		// The list is final, so its contents are replaced in place instead of assigning a new
		// list.
		libraryRows.clear();
		libraryRows.addAll(out);
	}

	/**
	 * Folds usable rows that share an animation behind a group header; groups are followed by
	 * the rows that have no animation or are not usable.
	 */
	private void applyAnimationGrouping() {
		// Insertion order makes each group appear where its first sorted member was.
		Map<String, List<LibraryRow>> byAnimation = new LinkedHashMap<>();
		List<LibraryRow> ungrouped = new ArrayList<>();
		for (LibraryRow row : libraryRows) {
			String animation = row.page().animation();
			// Rows with no or blank animation and locked rows go after all animated rows. A usable
			// row without animation therefore moves below every group and singleton.
			if (animation == null || animation.isBlank() || !rowUsable(row)) {
				ungrouped.add(row);
				continue;
			}
			// A usable row with a unique animation still enters the map, making a one-row bucket.
			byAnimation.computeIfAbsent(animation, key -> new ArrayList<>()).add(row);
		}

		List<LibraryRow> grouped = new ArrayList<>(libraryRows.size());
		for (Map.Entry<String, List<LibraryRow>> entry : byAnimation.entrySet()) {
			List<LibraryRow> rows = entry.getValue();
			// One-row buckets keep their position as plain rows.
			if (rows.size() < MIN_GROUP_SIZE) {
				grouped.addAll(rows);
				continue;
			}
			// The header count is the full bucket size, even while the group is collapsed.
			grouped.add(LibraryRow.group(entry.getKey(), groupOwner(rows), rows.size()));
			if (!openGroups.contains(entry.getKey())) {
				continue;
			}
			// Only an open group lists its rows after the header. They keep their sorted order.
			grouped.addAll(rows);
		}
		grouped.addAll(ungrouped);
		libraryRows.clear();
		libraryRows.addAll(grouped);
	}

	/** Picks the page a group header represents: the editable style for the animation if any. */
	private StylePage groupOwner(List<LibraryRow> rows) {
		String animation = rows.getFirst().page().animation();
		StylePage nativePage = nativeStyleFor(animation);
		if (nativePage != null) {
			return nativePage;
		}
		for (LibraryRow row : rows) {

			if (AttackOverrides.isEditable(row.page().styleId())) {
				return row.page();
			}
		}
		return rows.getFirst().page();
	}

	/** First registered style using this animation whose overrides are editable. */
	private StylePage nativeStyleFor(String animation) {
		if (animation == null || animation.isBlank()) {
			return null;
		}
		for (StylePage page : StyleRegistry.all()) {
			if (animation.equals(page.animation()) && AttackOverrides.isEditable(page.styleId())) {
				return page;
			}
		}
		return null;
	}

	/**
	 * True for any row whose animation is an open group key. This drives the extra indent and the
	 * edit-on-group rule for right-clicks.
	 */
	private boolean isGrouped(LibraryRow row) {
		String animation = row.page().animation();
		return animation != null && openGroups.contains(animation);
	}

	/**
	 * Ascending sort key, so quantities where higher should come first are negated: damage 1.5
	 * becomes -1.5 and sorts before 1.2, which becomes -1.2. NAME returns a constant and leaves
	 * ordering to the label tiebreak. Variant rows are measured on the page with their override
	 * applied.
	 */
	private Double sortKeyOf(LibraryRow row) {
		StylePage page = row.isVariant() ? variantPage(row.variant(), row.page()) : row.page();
		return switch (state.sort()) {
			case NAME -> 0.0;
			case DAMAGE -> -page.damageMultiplier();
			case ARC -> -Math.abs(page.angle());
			// Cost is the next copy's cost, not the base cost, so rows already in the sequence
			// sort by what adding another copy would cost.
			case COST -> row.isVariant()
				? state.nextCostOf(row.variant(), page)
				: state.nextCostOf(page, row.affixId());
			case RARITY -> (double) -page.rarity().ordinal();
		};
	}

	/**
	 * Three rules: variants ask canUseVariant, plain rows need the plain style owned, and affix
	 * rows need the style usable.
	 */
	private boolean rowUsable(LibraryRow row) {
		return row.isVariant()
			? state.canUseVariant(row.variant())
			: row.affix() == null
				? state.ownsPlain(row.page().styleId())
				: state.canUse(row.page().styleId());
	}

	/**
	 * Member rows show the style id instead of the translated name, which tells apart family
	 * members that share a name.
	 */
	private static String memberLabel(StylePage page) {
		// Prefixed with the source weapon's name when the page has one.
		return page.sourceWeapon() == null
			? page.styleId()
			: StyleText.registryName(page.sourceWeapon().toString()).getString() + MEMBER_SEPARATOR + page.styleId();
	}

	/**
	 * Also the sort tiebreak, compared lowercased in Locale.ROOT so the order does not depend on
	 * the user's locale.
	 */
	private String rowLabel(LibraryRow row) {
		if (row.affix() != null) {
			return affixName(row.affix());
		}
		return row.isVariant()
			? StyleText.affixedName(row.variant(), row.page()).getString()
			: StyleText.name(row.page()).getString();
	}

	@Override
	protected int listTop() {
		// 14 px below the header separator leaves room for the column headings drawn at
		// HEADER_HEIGHT + 4.
		return top + HEADER_HEIGHT + 14;
	}

	@Override
	protected int listBottom() {
		// List bottom is top + 254, so lists span 194 px.
		return top + PANEL_HEIGHT - FOOTER_HEIGHT - PADDING;
	}

	@Override
	protected int visibleRows() {
		// 194 / 15 = 12 whole rows. The max keeps at least one row if the panel geometry ever
		// shrinks.
		return Math.max(1, (listBottom() - listTop()) / ROW_HEIGHT);
	}

	private int maxLibraryScroll() {
		// With 12 visible rows, a 15-row list scrolls at most 3.
		return Math.max(0, libraryRows.size() - visibleRows());
	}

	/**
	 * Null means all categories. The reserved native category id reads as this weapon, and any
	 * other id is translated by StyleText.
	 */
	private String categoryLabel(String category) {
		if (category == null) {
			return class_2561.method_43471(KEY_ALL_CATEGORIES).getString();
		}
		if ("combat_styles:native".equals(category)) {
			return class_2561.method_43471(KEY_THIS_WEAPON).getString();
		}
		return StyleText.categoryName(category).getString();
	}

	// Null stands for "all categories" and always comes first.
	private List<String> categoryEntries() {
		// A fresh list on every call, so the rail reflects state.tabCategories at once, without a
		// rebuild.
		List<String> entries = new ArrayList<>();
		entries.add(null);
		entries.addAll(state.tabCategories());
		return entries;
	}

	private int maxCategoryScroll() {
		return Math.max(0, categoryEntries().size() - visibleRows());
	}

	/**
	 * Half revealed is round(0.5 * 92) = 46 px.
	 */
	private int categoryWidth() {
		return Math.round(categoryReveal * CATEGORY_WIDTH);
	}

	/**
	 * Anything above zero width counts as visible, so clicks and headings work during the slide.
	 */
	private boolean categoriesVisible() {
		return categoryWidth() > 0;
	}

	private int categoryX() {
		return left + PADDING;
	}

	private int railX() {
		// The gap after the category column is added only when the column is visible. Closed, the
		// rail is at left + 8; fully open, at left + 106.
		return left + PADDING + categoryWidth() + (categoriesVisible() ? GAP : 0);
	}

	private int libraryX() {
		// Library starts at left + 24 when closed and left + 122 when open.
		return railX() + RAIL_WIDTH + GAP;
	}

	private int rightX() {
		// Four extra pixels clear the library scrollbar at LIBRARY_WIDTH + 3. The right column
		// starts at left + 202 closed and left + 300 open.
		return libraryX() + LIBRARY_WIDTH + GAP + 4;
	}

	private int rightWidth() {
		// The right column width follows the rail: 290 px closed, 192 px open.
		return left + PANEL_WIDTH - PADDING - rightX();
	}

	private void promptBudgetOverride() {
		// Seeds the prompt with the override if one is set, otherwise the computed budget, and
		// says whether an override is active. The callback writes the result back into state.
		field_22787.method_1507(new BudgetOverrideScreen(this,
			state.budgetOverride().orElse(state.budget()), state.budgetOverride().isPresent(),
			value -> state.setBudgetOverride(value)));
	}

	private void showToast(class_2561 message) {
		toast = message;
		// 60 ticks counted down in method_25393.
		toastTicks = 60;
	}

	private int sequenceSlotsBottom() {
		// The slot list stops above the preview box.
		return listBottom() - PREVIEW_SIZE - GAP;
	}

	private int visibleSequenceSlots() {
		// Slot area is (top + 164) - (top + 80) = 84 px, which fits 84 / 28 = 3 slots.
		int slotSpace = sequenceSlotsBottom() - (listTop() + BUDGET_HEIGHT);
		return Math.max(1, slotSpace / (SLOT_HEIGHT + 2));
	}

	private int lastVisibleSequenceSlot() {
		// Exclusive end index. With maxAttacks 5, scroll 1 and 3 visible slots, it is 4.
		return Math.min(state.maxAttacks(), sequenceScroll + visibleSequenceSlots());
	}

	/** Narrower when the sequence scrollbar is shown, so row buttons do not sit under it. */
	private int sequenceSlotWidth() {
		// Slots narrow by SCROLLBAR_WIDTH + 3 only when there are more slots than fit. Render,
		// tooltips and clicks all take the width from here so they agree.
		return state.maxAttacks() > visibleSequenceSlots()
			? rightWidth() - SCROLLBAR_WIDTH - 3 : rightWidth();
	}

	private int removeButtonX(int x, int slotWidth) {
		// The hit box ends 2 px inside the slot's right edge.
		return x + slotWidth - BUTTON_HIT_WIDTH - 2;
	}

	private int affixButtonX(int x, int slotWidth, int index) {
		// Recomputes the cost text exactly as render does. The button is placed left of that text,
		// and a different string would shift the hit box away from the drawn "+".
		List<StylePage> pages = state.sequence().resolve();
		StylePage page = index < pages.size() ? pages.get(index) : null;
		String cost = page == null ? "?" : StyleText.formatDecimal(state.costAt(index));
		// The button spans from slot width - cost width - 32 to slot width - cost width - 20 from
		// x, leaving 4 px before the cost text.
		return removeButtonX(x, slotWidth) - field_22793.method_1727(cost) - BUTTON_HIT_WIDTH - GAP;
	}

	private static String variantKeyOf(StyleEntry variant) {
		// Variants are compared by learned key, so two entries with the same key select the same
		// row.
		return variant == null ? null : variant.learnedKey();
	}

	// The slot's own override is layered over the style's override.
	private AttackOverride effectiveOverride(StylePage page, int index) {
		// Both layers are optional. With neither it returns null, and with one it returns that one
		// unchanged.
		AttackOverride fromStyle = page == null ? null : AttackOverrides.get(page.styleId());
		AttackOverride fromSlot = state.attackOverrideFor(index);
		if (fromStyle == null) {
			return fromSlot;
		}
		return fromSlot == null ? fromStyle : fromStyle.overriddenBy(fromSlot);
	}

	/** The search field and sort button follow the library column as the rail opens or closes. */
	private void repositionWidgets() {
		// Called every frame the rail animates, so the search box and sort button slide with the
		// library column.
		int searchX = libraryX();
		int searchWidth = 110;
		if (searchBox != null) {
			searchBox.method_46421(searchX);
		}
		if (sortButton != null) {
			sortButton.method_46421(searchX + searchWidth + 4);
		}
	}

	// The row's own override (variant or native entry) is layered over the style's override.
	private AttackOverride libraryOverride(LibraryRow row, StylePage page) {
		// Same layering as effectiveOverride, with the row's own override taking the slot's place.
		// Variants use their stored override, and other rows use the native baseline override.
		AttackOverride fromStyle = page == null ? null : AttackOverrides.get(page.styleId());
		AttackOverride fromEntry = row.isVariant()
			? row.variant().attackOverride().orElse(null)
			: nativeOverrideOf(page);
		if (fromStyle == null) {
			return fromEntry;
		}
		return fromEntry == null ? fromStyle : fromStyle.overriddenBy(fromEntry);
	}

	private String librarySound(LibraryRow row, StylePage page) {
		// Variant rows show their own sound. Other rows show the sound of the native entry for the
		// style, and null means no sound.
		if (row.isVariant()) {
			return row.variant().soundId().orElse(null);
		}
		StyleEntry nativeEntry = page == null ? null : state.nativeEntryOf(page.styleId());
		return nativeEntry == null ? null : nativeEntry.soundId().orElse(null);
	}

	/**
	 * The attack override carried by the weapon's baseline entry for this native page, taken
	 * only from plain entries (no custom style, no affixes). Null when there is none.
	 */
	private AttackOverride nativeOverrideOf(StylePage page) {
		// Non-native pages never carry a baseline override.
		if (page == null || !state.isNative(page.styleId())) {
			return null;
		}
		for (StyleEntry entry : SequenceService.baselineOf(state.weapon()).entries()) {
			// Entries with a custom style or any affix are skipped, so only the plain baseline
			// entry can supply the override.
			if (entry.customStyleId().isPresent() || !entry.affixIds().isEmpty()) {
				continue;
			}
			StylePage resolved = StyleRegistry.get(entry.styleId());
			// An unregistered style id falls back to the raw id, so it can still match a page with
			// the same id.
			String styleId = resolved == null ? entry.styleId() : resolved.styleId();
			// The first matching entry that has an override wins.
			if (page.styleId().equals(styleId) && entry.attackOverride().isPresent()) {
				return entry.attackOverride().get();
			}
		}
		return null;
	}

	private List<StyleAffix> innateAt(int index) {
		// At most one innate affix per slot index. An unknown id yields an empty list rather than
		// null.
		String affixId = InnateAffixes.affixFor(state.weapon(), index);
		if (affixId == null) {
			return List.of();
		}
		StyleAffix affix = AffixRegistry.get(affixId);
		return affix == null ? List.of() : List.of(affix);
	}

	private StylePage variantPage(StyleEntry variant, StylePage page) {
		// No override returns the page unchanged.
		return variant.attackOverride().map(override -> AttackOverrides.applyTo(page, override)).orElse(page);
	}

	/**
	 * Asks the server to extract the slot's style; refused up front when the weapon is already
	 * etched and the config allows only one etch per weapon.
	 */
	private void copyStyle(int index) {
		// Empty slots are ignored without a toast.
		if (state.sequence().entry(index) == null) {
			return;
		}
		if (SequenceService.isEtched(state.weapon())
			&& CombatStylesConfig.get().etchOncePerWeapon()) {
			showToast(class_2561.method_43471(KEY_ALREADY_ETCHED).method_27692(class_124.field_1061));
			return;
		}
		NetworkManager.sendExtractStyle(new ExtractStylePayload(index));
		// The toast confirms only that the request was sent. The result is decided elsewhere.
		showToast(class_2561.method_43471(KEY_COPY_SENT).method_27692(class_124.field_1075));
	}

	private void openAttackBuilder() {
		// Gated again here because the authoring menu can still call in.
		if (!state.creative()) {
			showToast(class_2561.method_43471(KEY_CREATIVE_ONLY).method_27692(class_124.field_1061));
			return;
		}
		field_22787.method_1507(new AttackManagerScreen(this, state.weaponCategory(), state.creative(), created -> {
			// A save needs config edit permission. After a successful save the attack is added
			// locally and the registry rebuilt, so it can be used without waiting for a sync.
			if (!ConfigEdits.permitted()) {
				showToast(ConfigEdits.operatorOnly().method_27661().method_27692(class_124.field_1061));
			} else if (ConfigEdits.save(EditConfigPayload.Kind.ATTACK, created.id(),
					CustomAttack.CODEC, created)) {
				// Make the new attack available right away, not only after the next reload.
				CustomAttacks.acceptLocal(created);
				refreshStyles();
			} else {
				showToast(class_2561.method_43471(KEY_BUILDER_FAILED).method_27692(class_124.field_1061));
			}
		}, removed -> {
			// The removal callback drops the attack locally and refreshes, with no permission
			// check in this callback.
			CustomAttacks.removeLocal(removed);
			refreshStyles();
		}));
	}

	/** Rebuilds the style registry and everything derived from it. */
	private void refreshStyles() {
		// The order matters: the registry first, then state recomputed from the new registry, then
		// rows built from the new state.
		StyleRegistry.rebuild();
		state.refresh();
		rebuildLibrary();
	}

	private void openAttackEditor(int index) {
		// Slot edits are creative-only. A non-creative right-click on a slot only shows this
		// toast.
		if (!state.creative()) {
			showToast(class_2561.method_43471(KEY_CREATIVE_ONLY).method_27692(class_124.field_1061));
			return;
		}
		StyleEntry entry = state.sequence().entry(index);
		StylePage page = StyleRegistry.get(entry == null ? null : entry.styleId());
		if (entry == null || page == null) {
			return;
		}
		// The editor starts from the slot's layered override, but the callback stores the result
		// as the slot's own override only.
		AttackOverride current = effectiveOverride(page, index);
		// Non-native styles are edited as scaled for this weapon's category, unless affinity is ignored.
		StylePage edited = state.isNative(page.styleId())
			|| SequenceComposer.ignoresAffinity(entry, state.attackOverrideFor(index), page.styleId())
				? page
				: CategoryAffinity.scaled(page, state.weaponCategory());
		field_22787.method_1507(new AttackEditorScreen(this, edited, current,
			override -> {
				// The saved override is stored for this slot alone, then this screen is passed
				// back to method_1507. Renaming goes through the separate name callback.
				state.setAttackOverride(index, override);
				field_22787.method_1507(this);
			}, entry.name().orElse(""), name -> state.rename(index, name)));
	}

	/**
	 * Edits the style-wide default override. Its affixes and tuning are kept in locals that the
	 * editor's pickers update, and are written into the saved override.
	 */
	private void openDefaultEditor(StylePage page) {
		// Checks run in order: creative first, then whether the style's override is editable,
		// which rules out datapack-locked styles.
		if (!state.creative()) {
			showToast(class_2561.method_43471(KEY_CREATIVE_ONLY).method_27692(class_124.field_1061));
			return;
		}
		if (!AttackOverrides.isEditable(page.styleId())) {
			showToast(class_2561.method_43471(KEY_DATAPACK_LOCKED).method_27692(class_124.field_1061));
			return;
		}
		AttackOverride current = AttackOverrides.get(page.styleId());
		// A missing override starts from AttackOverride.EMPTY, so the pickers get non-null lists.
		AttackOverride base = current == null ? AttackOverride.EMPTY : current;
		// Mutable copies. The editor's affix and tuning pickers replace their contents, and the
		// save callback reads them back.
		List<String> defaultAffixes = new ArrayList<>(base.affixes());
		Map<String, AffixTuning> defaultTuning = new LinkedHashMap<>(base.affixTuning());
		field_22787.method_1507(new AttackEditorScreen(this, page, base, override -> {
			// Whatever the editor returns, its affixes and tuning are replaced by the pickers'
			// current selections.
			AttackOverride saved = (override == null ? AttackOverride.EMPTY : override)
				.withAffixes(defaultAffixes, defaultTuning);
			if (!ConfigEdits.permitted()) {
				showToast(ConfigEdits.operatorOnly().method_27661().method_27692(class_124.field_1061));
			} else if (ConfigEdits.save(EditConfigPayload.Kind.ATTACK_OVERRIDE, page.styleId(),
					AttackOverride.CODEC, saved)) {
				AttackOverrides.acceptLocal(page.styleId(), saved);
				rebuildLibrary();
				showToast(class_2561.method_43471(KEY_DEFAULT_SAVED).method_27692(class_124.field_1060));
			} else {
				showToast(ConfigEdits.tooLarge().method_27661().method_27692(class_124.field_1061));
			}
			// This screen is passed back to method_1507 on every outcome, after the toast is set.
			field_22787.method_1507(this);
		}).withStylePage().withAffixes(defaultAffixes, added -> {
			defaultAffixes.clear();
			defaultAffixes.addAll(added);
		}).withTuning(defaultTuning, tuned -> {
			defaultTuning.clear();
			defaultTuning.putAll(tuned);
		}));
	}

	private void openExpandedPreview() {
		// Callers ensure selected is set, because the click handler checks it first. If no slot
		// uses the style, the preview shows no affixes.
		List<String> affixIds = List.of();
		// Use the affixes of the first sequence entry with the selected style.
		for (int i = 0; i < state.sequence().entries().size(); i++) {
			StyleEntry entry = state.sequence().entry(i);
			if (entry != null && entry.styleId().equals(selected.styleId())) {
				affixIds = entry.affixIds();
				break;
			}
		}
		field_22787.method_1507(new PreviewScreen(this, preview, selected, affixIds));
	}

	private void openAffixPicker(int index) {
		StyleEntry entry = state.sequence().entry(index);
		StylePage page = StyleRegistry.get(entry == null ? null : entry.styleId());
		if (entry == null || page == null) {
			return;
		}
		// Named entries are locked outside creative only when the config says so. Creative players
		// can always edit them.
		if (entry.isNamed() && !state.creative()
			&& CombatStylesConfig.get().namedEntriesLocked()) {
			showToast(class_2561.method_43471(KEY_NAMED_LOCKED).method_27692(class_124.field_1061));
			return;
		}
		field_22787.method_1507(new AffixPickerScreen(this, page, entry, index, state, chosen -> {
			state.setAffixes(index, chosen);
			field_22787.method_1507(this);
		}));
	}

	private void openSoundPicker(int index) {
		// Sound edits are creative-only.
		if (!state.creative()) {
			showToast(class_2561.method_43471(KEY_CREATIVE_ONLY).method_27692(class_124.field_1061));
			return;
		}
		StyleEntry entry = state.sequence().entry(index);
		StylePage page = entry == null ? null : StyleRegistry.get(entry.styleId());
		// A slot whose style is not registered cannot open the picker.
		if (page == null || field_22787 == null) {
			return;
		}
		field_22787.method_1507(new SoundPickerScreen(this, page, state.soundIdFor(index),
			soundId -> state.setSound(index, soundId)));
	}

	private void apply() {
		// method_25419 runs only when the sequence was actually sent. A refusal leaves the screen
		// open with its toast.
		if (sendApply()) {
			method_25419();
		}
	}

	/**
	 * Sends the sequence to the server. Refused client-side, with a toast, when the item is
	 * locked or the sequence is shorter than the weapon's minimum.
	 */
	private boolean sendApply() {
		// Locked items are refused before anything is checked or sent.
		if (SequenceService.isLocked(state.weapon())) {
			showToast(class_2561.method_43471(KEY_ITEM_LOCKED).method_27692(class_124.field_1061));
			return false;
		}
		int minimum = SequenceLimits.minimumFor(state.weapon());
		// An empty sequence is allowed through even below the minimum. With minimum 3, size 2 is
		// refused and size 0 is sent.
		if (!state.sequence().isEmpty() && state.sequence().size() < minimum) {
			showToast(class_2561.method_43469(KEY_BELOW_MINIMUM, minimum,
				state.sequence().size()).method_27692(class_124.field_1061));
			return false;
		}
		// A sequence identical to the default is sent as empty.
		var outgoing = state.matchesDefault()
			? StyleSequence.EMPTY
			: state.sequence();
		// The payload carries the hand, the sequence or EMPTY, per-slot overrides, the improvised
		// flag and any budget override.
		NetworkManager.sendApplySequence(new ApplySequencePayload(
			state.slot(), outgoing, state.attackOverrides(), improvised, state.budgetOverride()));
		return true;
	}

	private List<DropdownMenu> menus() {
		// The list order is the click priority, with the clear menu before the authoring menu.
		List<DropdownMenu> menus = new ArrayList<>(2);
		if (clearMenu != null) {
			menus.add(clearMenu);
		}
		// The authoring menu is left out outside creative even when it exists.
		if (authoringMenu != null && state.creative()) {
			menus.add(authoringMenu);
		}
		return menus;
	}

	private void clearSequence() {
		// Resets the selection and the preview so they do not point at removed entries.
		state.clear();
		selected = null;
		selectedVariant = null;
		preview.select(null);
	}

	private boolean requireOperator() {
		// On refusal it shows a copy of the operator-only message, styled with
		// class_124.field_1061.
		if (ConfigEdits.permitted()) {
			return true;
		}
		showToast(ConfigEdits.operatorOnly().method_27661().method_27692(class_124.field_1061));
		return false;
	}

	private void exportDefault() {
		// Exporting first applies the current sequence without closing. If that apply is refused,
		// nothing is exported.
		if (!requireOperator() || !sendApply()) {
			return;
		}
		// The edit is keyed by state.slot().method_5923() with an empty body. The success toast
		// shows only when ConfigEdits.send reports success.
		if (ConfigEdits.send(new EditConfigPayload(EditConfigPayload.Kind.DEFAULT_STYLE,
				state.slot().method_5923(), ""))) {
			showToast(class_2561.method_43471(KEY_DEFAULT_EXPORTED).method_27692(class_124.field_1060));
		}
	}

	private void removeDefault() {
		class_2960 itemId = DefaultStyleConfig.itemIdOf(state.weapon());
		// A weapon with no item id does nothing, not even the permission toast.
		if (itemId == null || !requireOperator()) {
			return;
		}
		if (ConfigEdits.remove(EditConfigPayload.Kind.DEFAULT_STYLE_CLEAR, itemId.toString())) {
			showToast(class_2561.method_43471(KEY_DEFAULT_REMOVED).method_27692(class_124.field_1060));
		}
	}

	private void saveSlotAsCustomStyle() {
		// Captured once, so the callback indexes the entries as they were when the picker opened.
		List<StyleEntry> entries = state.sequence().entries();
		List<String> choices = new ArrayList<>(entries.size());
		for (int i = 0; i < entries.size(); i++) {
			var entry = entries.get(i);
			// Custom styles are resolved to the base page for the label. An unregistered base
			// falls back to the raw style id.
			StylePage base = StyleRegistry.get(CustomStyles.resolve(entry).styleId());
			String label = base == null
				? entry.styleId()
				: StyleText.affixedName(entry, base).getString();
			choices.add((i + 1) + SLOT_LABEL_SEPARATOR + label);
		}
		// Pick a slot, then hand off to the custom style editor seeded with that slot's entry.
		field_22787.method_1507(new ChoicePickerScreen(this, class_2561.method_43471(KEY_PICK_SLOT),
			choices, null, picked -> {
				int index = choices.indexOf(picked);
				// A label not found in the list returns to this screen without opening the editor.
				if (index < 0) {
					field_22787.method_1507(this);
					return;
				}
				// The slot's own override is layered over the entry's override.
				var seed = CustomStyles.resolve(entries.get(index));
				var sequenceOverride = state.attackOverrideFor(index);
				if (sequenceOverride != null) {
					seed = seed.withAttackOverride(seed.attackOverride()
						.map(style -> style.overriddenBy(sequenceOverride))
						.orElse(sequenceOverride));
				}
				// Opens the custom style editor with no existing style and the seeded entry. A
				// save refreshes the registry and the library.
				field_22787.method_1507(new CustomStyleEditorScreen(this, null, seed,
					saved -> refreshStyles()));
			}).handingOffOnPick());
	}

	private void openCustomStyles() {
		field_22787.method_1507(new CustomStyleManagerScreen(this, state.creative(), this::refreshStyles));
	}

	private void openWeaponCategory() {
		// The hand is captured now, so a later slot toggle cannot redirect the chosen category.
		class_1304 slot = state.slot();
		field_22787.method_1507(new ChoicePickerScreen(
			this,
			class_2561.method_43471(KEY_CATEGORY_PICKER),
			WeaponCategories.allNames(),
			WeaponCategories.stackCategoryOf(state.weapon()).orElse(null),
			chosen -> {
				// A choice that does not normalize becomes the empty string.
				String category = WeaponCategories.normalize(chosen).orElse("");
				// Sent to the server and stored on the local stack, so state.refreshWeaponCategory
				// sees the new category at once.
				NetworkManager.sendApplyWeaponCategory(new ApplyWeaponCategoryPayload(slot, category));
				WeaponCategories.store(state.weapon(), category);
				state.refreshWeaponCategory();
				rebuildLibrary();
			}
		).creatingNew(WeaponCategories::normalize));
	}

	/**
	 * Per-tick work: advance the preview, count down the toast, and detect a change to the held
	 * stack.
	 */
	public void method_25393() {
		preview.tick();
		if (toastTicks > 0) {
			toastTicks--;
		}
		// Refresh whenever the held stack changes by content.
		class_1799 held = state.weapon();
		if (!class_1799.method_31577(held, trackedWeapon)) {
			// A copy is stored so that later changes to the held stack still differ from it. The
			// first comparison starts from class_1799.field_8037.
			trackedWeapon = held.method_7972();
			state.refresh();
			rebuildLibrary();
		}
	}

	@Override
	public boolean method_25421() {
		return false;
	}

	@Override
	public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
		// The superclass draws first, so everything below is painted over it.
		super.method_25394(graphics, mouseX, mouseY, partialTick);

		float target = categoriesOpen ? 1.0f : 0.0f;
		if (categoryReveal != target) {
			// The step is at least one REVEAL_SPEED and grows with partialTick above 1. The min or
			// max clamp stops at the target without overshooting.
			float step = REVEAL_SPEED * Math.max(1.0f, partialTick);
			categoryReveal = categoryReveal < target
				? Math.min(target, categoryReveal + step)
				: Math.max(target, categoryReveal - step);
			// Widgets move only while the rail animates, not every frame.
			repositionWidgets();
		}

		graphics.method_25294(0, 0, field_22789, field_22790, COLOR_SHADE);
		graphics.method_25294(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, COLOR_PANEL);
		graphics.method_49601(left, top, PANEL_WIDTH, PANEL_HEIGHT, COLOR_BORDER_LIT);
		// A faint 1 px highlight just inside the panel's top border.
		graphics.method_25294(left + 1, top + 1, left + PANEL_WIDTH - 1, top + 2, 0x14FFFFFF);

		// Draw order sets layering: columns, then buttons and the search box, then the shortcut
		// hint, the toast and the menus. Tooltips come last so they sit above everything.
		renderHeader(graphics);
		renderColumnHeadings(graphics);
		renderCategories(graphics, mouseX, mouseY);
		renderRail(graphics, mouseX, mouseY);
		renderLibrary(graphics, mouseX, mouseY);
		renderRightPanel(graphics, mouseX, mouseY);

		for (var button : panelButtons) {
			button.method_25394(graphics, mouseX, mouseY, partialTick);
		}
		searchBox.method_25394(graphics, mouseX, mouseY, partialTick);

		renderShortcuts(graphics);
		renderToast(graphics);
		boolean menuOpen = false;
		for (DropdownMenu menu : menus()) {
			menu.render(graphics, field_22793, mouseX, mouseY);
			// Any open menu suppresses tooltips for this frame.
			menuOpen |= menu.isOpen();
		}
		// No tooltips while a dropdown is open over the panel.
		if (!menuOpen) {
			renderTooltips(graphics, mouseX, mouseY);
		}
	}

	private void renderHeader(class_332 graphics) {
		graphics.method_51439(field_22793, field_22785, left + PADDING, top + 8, COLOR_TEXT, false);

		class_1799 weapon = state.weapon();
		if (!weapon.method_7960()) {
			String fullName = weapon.method_7964().getString();
			// The name is trimmed to 170 px and right-aligned, leaving 20 px for the item icon at
			// the far right.
			String name = ScreenDraw.trim(field_22793, fullName, 170);
			int nameWidth = field_22793.method_1727(name);
			graphics.method_51433(field_22793, name,
				left + PANEL_WIDTH - PADDING - nameWidth - 20, top + 8, COLOR_MUTED, false);
			ScreenDraw.clippedIf(fullName, name, left + PANEL_WIDTH - PADDING - nameWidth - 20,
				top + 8, nameWidth, 9);
			// The icon is nudged up 4 px so its 16 px height lines up with the text baseline.
			graphics.method_51427(
				weapon, left + PANEL_WIDTH - PADDING - 18 + 1, top + 8 - 4);
		}

		graphics.method_51439(field_22793,
			class_2561.method_43469(KEY_PROGRESS, state.learnedCount(), state.totalCount()),
			left + PADDING, top + 8 + 11, COLOR_LOCKED, false);

		// One status word, right-aligned, in priority order.
		class_2561 status;
		int color;
		// Substitution outranks the locked state, which outranks an etched, non-default sequence.
		// Only when none apply is the default label shown.
		if (state.substituted()) {
			status = class_2561.method_43471(KEY_SUBSTITUTED);
			color = COLOR_ACCENT;
		} else if (SequenceService.isLocked(state.weapon())) {
			status = class_2561.method_43471(KEY_ITEM_LOCKED);
			color = COLOR_BAD;
		} else if (!SequenceService.usesDefault(state.weapon())) {
			status = class_2561.method_43471(KEY_ETCHED);
			color = COLOR_ACCENT;
		} else {
			status = class_2561.method_43471(KEY_DEFAULT_SEQUENCE);
			color = COLOR_LOCKED;
		}
		graphics.method_51439(field_22793, status,
			left + PANEL_WIDTH - PADDING - field_22793.method_27525(status), top + 8 + 11, color, false);

		int separator = top + HEADER_HEIGHT;
		graphics.method_25294(left + PADDING, separator, left + PANEL_WIDTH - PADDING, separator + 1, COLOR_BORDER);
	}

	private void renderColumnHeadings(class_332 graphics) {
		// Headings sit between the header separator and listTop.
		int y = top + HEADER_HEIGHT + 4;
		if (categoriesVisible()) {
			graphics.method_51439(field_22793, class_2561.method_43471(KEY_CATEGORIES),
				categoryX(), y, COLOR_HEADING, false);
		}
		graphics.method_51439(field_22793, class_2561.method_43471(KEY_LIBRARY),
			libraryX(), y, COLOR_HEADING, false);
		graphics.method_51439(field_22793, class_2561.method_43471(KEY_SEQUENCE),
			rightX(), y, COLOR_HEADING, false);
	}

	/** Toggle strip between the categories and the library. */
	private void renderRail(class_332 graphics, int mouseX, int mouseY) {
		int x = railX();
		int listTop = listTop();
		int listBottom = listBottom();
		// The whole rail height is one hit area, which matches the click handler.
		boolean hovered = ScreenDraw.isWithin(mouseX, mouseY, x, listTop, RAIL_WIDTH, listBottom - listTop);
		graphics.method_25294(x, listTop, x + RAIL_WIDTH, listBottom, hovered ? COLOR_HOVER : COLOR_SUNK);
		graphics.method_25294(x, listTop, x + 1, listBottom, COLOR_ACCENT);
		String glyph = categoriesOpen ? "<" : ">";
		// The glyph is centered horizontally in the 10 px rail and placed at the vertical middle.
		graphics.method_51433(field_22793, glyph, x + (RAIL_WIDTH - field_22793.method_1727(glyph)) / 2,
			(listTop + listBottom) / 2 - 4,
			hovered ? COLOR_ACCENT : COLOR_LOCKED, false);
	}

	private void renderCategories(class_332 graphics, int mouseX, int mouseY) {
		if (!categoriesVisible()) {
			return;
		}
		int x = categoryX();
		int listTop = listTop();
		int listBottom = listBottom();
		int revealed = categoryWidth();
		// Clipped to the revealed width so the panel slides out of the rail.
		graphics.method_44379(x - 2, listTop - 2, x + revealed, listBottom + 2);
		graphics.method_25294(x - 2, listTop - 2, x + CATEGORY_WIDTH + 2, listBottom + 2, COLOR_SUNK);

		List<String> entries = categoryEntries();
		int y = listTop;
		// Rows run from categoryScroll to at most 12 further, matching the click handler's loop.
		int limit = Math.min(entries.size(), categoryScroll + visibleRows());
		for (int i = categoryScroll; i < limit; i++) {
			String category = entries.get(i);
			// The null entry is active when no category is set in state.
			boolean active = category == null
				? state.activeCategory() == null
				: category.equals(state.activeCategory());
			boolean hovered = ScreenDraw.isWithin(mouseX, mouseY, x, y, CATEGORY_WIDTH, ROW_HEIGHT);

			if (active) {
				graphics.method_25294(x, y, x + CATEGORY_WIDTH, y + ROW_HEIGHT, COLOR_SELECTED);
				graphics.method_25294(x, y, x + 2, y + ROW_HEIGHT, COLOR_ACCENT);
			} else if (hovered) {
				graphics.method_25294(x, y, x + CATEGORY_WIDTH, y + ROW_HEIGHT, COLOR_HOVER);
			} else if ((i & 1) == 1) {
				graphics.method_25294(x, y, x + CATEGORY_WIDTH, y + ROW_HEIGHT, COLOR_ROW_ALT);
			}

			String label = categoryLabel(category);
			String count = String.valueOf(state.categoryCount(category));
			int countWidth = field_22793.method_1727(count);
			// Label space leaves 14 px of margins plus the count's width, so the count never
			// overlaps the label.
			ScreenDraw.drawTrimmed(graphics, field_22793, label, x + 6, y + 3,
				CATEGORY_WIDTH - countWidth - 14, active ? COLOR_TEXT : COLOR_MUTED);
			graphics.method_51433(field_22793, count, x + CATEGORY_WIDTH - countWidth - 4, y + 3, COLOR_LOCKED, false);
			y += ROW_HEIGHT;
		}
		categoryScrollbar.render(graphics, x + CATEGORY_WIDTH + 3,
			listTop, listBottom, categoryScroll, maxCategoryScroll(), entries.size(), visibleRows());
		graphics.method_44380();
	}

	private void renderLibrary(class_332 graphics, int mouseX, int mouseY) {
		int x = libraryX();
		int listTop = listTop();
		int listBottom = listBottom();
		graphics.method_25294(x - 2, listTop - 2, x + LIBRARY_WIDTH + 2, listBottom + 2, COLOR_SUNK);

		// Two empty cases: no styles at all for this weapon, or none matching the current search
		// or category.
		if (libraryRows.isEmpty()) {
			String key = state.totalCount() == 0 ? KEY_NO_STYLES : KEY_NO_MATCH;
			ScreenDraw.drawTrimmed(graphics, field_22793,
				class_2561.method_43471(key).getString(), x + 4, listTop + 4, LIBRARY_WIDTH - 8, COLOR_LOCKED);
			return;
		}

		int y = listTop;
		int limit = Math.min(libraryRows.size(), libraryScroll + visibleRows());
		for (int i = libraryScroll; i < limit; i++) {
			LibraryRow row = libraryRows.get(i);
			if (row.isGroup()) {
				renderGroupHeader(graphics, row, x, y, mouseX, mouseY);
				y += ROW_HEIGHT;
				continue;
			}

			// Rows inside an open group are indented under their header.
			int rowIndent = isGrouped(row) ? GROUP_INDENT : 0;

			StylePage page = row.page();
			String affixId = row.affixId();
			// True for affix rows. Learned variants are the ones where row.isVariant() is true.
			boolean affixRow = row.affix() != null;

			// For variant rows this equals rowUsable. Both paths ask canUseVariant.
			boolean usable = row.isVariant() ? state.canUseVariant(row.variant()) : rowUsable(row);
			// spare means an unused copy remains, so another one can be added.
			boolean spare = row.isVariant()
				? state.hasSpareVariant(row.variant())
				: state.hasSpareCopy(page.styleId(), affixId);
			// Affordability checks the page as it will be added, so a variant is checked with its
			// override applied.
			boolean affordable = usable && state.canAfford(
				row.isVariant() ? variantPage(row.variant(), page) : page, affixId);
			boolean hovered = ScreenDraw.isWithin(mouseX, mouseY, x, y, LIBRARY_WIDTH, ROW_HEIGHT);

			// All three selection parts must match, so only the exact clicked row lights up.
			boolean isSelected = selected != null && selected.styleId().equals(page.styleId())
				&& Objects.equals(selectedAffix, affixId)
				&& Objects.equals(variantKeyOf(selectedVariant), variantKeyOf(row.variant()));
			if (isSelected) {
				graphics.method_25294(x, y, x + LIBRARY_WIDTH, y + ROW_HEIGHT, COLOR_SELECTED);
			} else if (hovered) {
				graphics.method_25294(x, y, x + LIBRARY_WIDTH, y + ROW_HEIGHT, COLOR_HOVER);
			} else if ((i & 1) == 1) {
				graphics.method_25294(x, y, x + LIBRARY_WIDTH, y + ROW_HEIGHT, COLOR_ROW_ALT);
			}

			// Leading stripe: affix color, rarity color, or locked.
			boolean isNative = state.isNative(page.styleId());
			int stripe = affixRow ? affixColor(row.affix())
				: usable ? rarityColor(page) : COLOR_LOCKED;
			graphics.method_25294(x, y, x + 2, y + ROW_HEIGHT, stripe);
			// Native styles get a thin accent seam beside the stripe.
			if (!affixRow && isNative) {
				graphics.method_25294(x + 2, y, x + 3, y + ROW_HEIGHT, COLOR_ACCENT);
			}

			// Affix and member rows get an extra indent on top of any group indent.
			int textLeft = x + PADDING - 1 + rowIndent + (affixRow || row.member() ? GROUP_INDENT : 0);
			// Expandable rows draw their +/- marker at x + 6 and push the label 7 px right. The
			// click handler toggles the family for clicks left of x + 14.
			if (row.expandable()) {
				graphics.method_51433(field_22793, expanded.contains(page.styleId()) ? "-" : "+",
					x + 6, y + 3, COLOR_ACCENT, false);
				textLeft += 7;
			}
			// Locked rows show "x" in place of a cost.
			String cost = usable
				? StyleText.formatDecimal(row.isVariant() ? state.nextCostOf(row.variant(), page) : state.nextCostOf(page, affixId))
				: "x";
			int costWidth = field_22793.method_1727(cost);

			// "spare/owned" copy count, shown outside creative for tracked rows.
			String copies = "";
			// Copies are counted only outside creative, never for native variants, and for plain
			// rows only when they are not native.
			boolean tracked = usable && !state.creative()
				&& !(row.isVariant() && state.isNativeVariant(row.variant()))
				&& (affixRow || row.isVariant() || !isNative);
			if (tracked) {
				int owned;
				int used;
				if (row.isVariant()) {
					owned = state.variantCopies(row.variant());
					used = state.variantUsed(row.variant());
				} else {
					owned = state.copiesOwned(page.styleId(), affixId);
					used = state.copiesUsed(page.styleId(), affixId);
				}
				// Shown as spare over owned: 3 owned with 1 used reads "2/3".
				copies = (owned - used) + "/" + owned;
			}
			int copiesWidth = copies.isEmpty() ? 0 : field_22793.method_1727(copies) + 6;
			// Leave room for the cost, the copy count and the margins.
			int textWidth = LIBRARY_WIDTH - costWidth - copiesWidth - (textLeft - x) - 9;
			String label = affixRow
				? affixName(row.affix())
				: row.isVariant() ? StyleText.affixedName(row.variant(), page).getString() : StyleText.name(page).getString();
			if (row.member()) {
				label = memberLabel(page);
			}
			if (page.isConditional() && !row.member()) {
				label = label + " " + MARKER_CONDITIONAL;
			}
			// Locked rows are dim. Usable rows are red when unaffordable or out of copies. Affix
			// rows use the affix color instead of the normal text color.
			int labelColor = !usable ? COLOR_LOCKED : (affordable && spare) ? COLOR_TEXT : COLOR_BAD;
			if (affixRow) labelColor = spare && affordable ? affixColor(row.affix()) : COLOR_BAD;
			ScreenDraw.drawTrimmed(graphics, field_22793, label, textLeft, y + 3, textWidth, labelColor);

			if (!copies.isEmpty()) {
				graphics.method_51433(field_22793, copies,
					x + LIBRARY_WIDTH - costWidth - copiesWidth - 5,
					y + 3, spare ? COLOR_MUTED : COLOR_BAD, false);
			}
			graphics.method_51433(field_22793, cost, x + LIBRARY_WIDTH - costWidth - 5, y + 3,
				!usable ? COLOR_LOCKED : affordable ? COLOR_HEADING : COLOR_BAD, false);
			y += ROW_HEIGHT;
		}

		// The scrollbar sits 3 px right of the library, inside the 6 + 4 px gap before the right
		// column.
		libraryScrollbar.render(graphics, x + LIBRARY_WIDTH + 3,
			listTop, listBottom, libraryScroll, maxLibraryScroll(), libraryRows.size(), visibleRows());
	}

	private void renderRightPanel(class_332 graphics, int mouseX, int mouseY) {
		int x = rightX();
		int width = rightWidth();

		// Unsupported weapon: only a message and, in creative, the improvise button.
		if (!state.weaponSupported()) {
			ScreenDraw.drawTrimmed(graphics, field_22793,
				class_2561.method_43471(KEY_UNSUPPORTED).getString(),
				x, listTop(), width, COLOR_BAD);
			if (state.creative()) {
				int buttonY = listTop() + 16;
				boolean hovered = ScreenDraw.isWithin(mouseX, mouseY, x, buttonY, IMPROVISE_WIDTH, IMPROVISE_HEIGHT);
				graphics.method_25294(x, buttonY, x + IMPROVISE_WIDTH, buttonY + IMPROVISE_HEIGHT,
					hovered ? 0x40FFFFFF : 0x20FFFFFF);
				graphics.method_49601(x, buttonY, IMPROVISE_WIDTH, IMPROVISE_HEIGHT, COLOR_SCROLL);
				graphics.method_51439(field_22793, class_2561.method_43471(KEY_IMPROVISE),
					x + 6, buttonY + 4, hovered ? COLOR_ACCENT : COLOR_TEXT, false);
				ScreenDraw.drawTrimmed(graphics, field_22793,
					class_2561.method_43471(KEY_IMPROVISE_HINT).getString(),
					x, buttonY + IMPROVISE_HEIGHT + 6, width, COLOR_MUTED);
			}
			return;
		}

		int y = listTop();
		renderBudget(graphics, x, y, width);
		y += BUDGET_HEIGHT;

		List<String> styleIds = state.sequence().styleIds();
		List<StylePage> pages = state.sequence().resolve();

		int slots = state.maxAttacks();
		int slotsBottom = sequenceSlotsBottom();
		int visibleSlots = visibleSequenceSlots();
		boolean scrollable = slots > visibleSlots;
		int slotWidth = sequenceSlotWidth();

		// Upper clamp for the sequence scroll. The mouse wheel clamps only at zero, so this is
		// where the upper limit is enforced.
		sequenceScroll = Math.clamp(sequenceScroll, 0, Math.max(0, slots - visibleSlots));
		int firstSlot = sequenceScroll;
		int lastSlot = lastVisibleSequenceSlot();

		graphics.method_25294(x - 2, y - 2, x + width, slotsBottom, COLOR_SUNK);

		int slotsTop = y;
		// Filled slots take 26 px and empty ones 15 px, but clicks and tooltips use a 28 px pitch.
		// That is safe only because they look at filled slots alone.
		for (int i = firstSlot; i < lastSlot; i++) {
			boolean filled = i < styleIds.size();
			boolean hovered = ScreenDraw.isWithin(mouseX, mouseY, x, y,
				slotWidth, SLOT_HEIGHT);
			// Insertion marker above the slot the drag is hovering.
			if (dragging && dragHoverIndex == i && dragFrom != i) {
				graphics.method_25294(x, y - 2, x + slotWidth, y - 1, COLOR_ACCENT);
			}
			if (filled) {
				// A slot whose style does not resolve has a null page. It is drawn with a red
				// stripe, its raw id and "?" as cost.
				StylePage page = i < pages.size() ? pages.get(i) : null;
				int background = dragging && dragFrom == i ? COLOR_DRAG
					: hovered ? COLOR_HOVER : COLOR_ROW_ALT;
				graphics.method_25294(x, y, x + slotWidth, y + SLOT_HEIGHT, background);
				StyleEntry slotEntry = state.sequence().entry(i);
				List<StyleAffix> slotAffixes = slotEntry == null
					? List.of() : slotEntry.resolveAffixes().affixes();
				graphics.method_25294(x, y, x + 2, y + SLOT_HEIGHT,
					page == null
						? COLOR_BAD
						: rarityColor(page));

				String prefix = (i + 1) + ".";
				graphics.method_51433(field_22793, prefix, x + 6, y + 3, COLOR_MUTED, false);
				int textLeft = x + 8 + field_22793.method_1727(prefix);

				String cost = page == null ? "?" : StyleText.formatDecimal(state.costAt(i));
				int costWidth = field_22793.method_1727(cost);

				int available = x + slotWidth - 16 - costWidth - textLeft - 4;
				String label = page == null
					? styleIds.get(i)
					: StyleText.affixedName(slotEntry, page).getString();
				// Marked when the player's equipment affects this slot in any stance.
				if (EquipmentHints.affectedInAnyStance(field_22787.field_1724,
						state.sequence().entries(), slotEntry, i)) {
					label = "◇ " + label;
				}
				// An affixed entry that the player is not allowed to use is drawn red with a "!"
				// before it, even though it stays in the sequence.
				boolean unlearned = slotEntry != null && !slotAffixes.isEmpty() && !state.variantAllowed(slotEntry);
				int labelColour = page == null || unlearned ? COLOR_BAD
					: slotAffixes.isEmpty() ? COLOR_TEXT : affixColor(slotAffixes.getFirst());
				ScreenDraw.drawTrimmed(graphics, field_22793, label,
					textLeft, y + 3, available - 14, labelColour);
				if (unlearned) {
					graphics.method_51433(field_22793, "!", textLeft - 6, y + 3, COLOR_BAD, false);
				}
				graphics.method_51433(field_22793, cost, x + slotWidth - 16 - costWidth, y + 3, COLOR_HEADING, false);

				int affixButtonX = affixButtonX(x, slotWidth, i);
				boolean overAffix = ScreenDraw.isWithin(mouseX, mouseY, affixButtonX, y, BUTTON_HIT_WIDTH, ROW_HEIGHT);
				// Lit when the slot already carries an affix.
				graphics.method_51433(field_22793, "+", affixButtonX + 2, y + 3,
					overAffix ? COLOR_HEADING : slotAffixes.isEmpty() ? COLOR_LOCKED : COLOR_ACCENT, false);

				int removeX = removeButtonX(x, slotWidth);
				boolean overX = ScreenDraw.isWithin(mouseX, mouseY, removeX, y, BUTTON_HIT_WIDTH, ROW_HEIGHT);
				graphics.method_51433(field_22793, "x", removeX + 2, y + 3,
					overX ? COLOR_BAD : COLOR_LOCKED, false);

				// The sound row is drawn directly under the 15 px label row, inside the slot's 26
				// px.
				renderSoundRow(graphics, x, y + ROW_HEIGHT, slotWidth, i, mouseX, mouseY);
			} else {
				graphics.method_49601(x, y, slotWidth, ROW_HEIGHT, COLOR_BORDER);
				// Only the first empty slot shows a hint. It reads as an empty sequence when
				// nothing is filled, otherwise as a free slot.
				String hint = i == styleIds.size()
					? class_2561.method_43471(state.sequence().isEmpty() ? KEY_EMPTY : KEY_SLOT_EMPTY).getString()
					: "";
				if (!hint.isEmpty()) {
					ScreenDraw.drawTrimmed(graphics, field_22793, hint,
						x + 7, y + 3, slotWidth - 10, COLOR_LOCKED);
				}
			}
			y += (filled ? SLOT_HEIGHT : ROW_HEIGHT) + 2;
		}
		if (scrollable) {
			// The track spans the slot area. Its range is the same overflow count that the render
			// clamp allows.
			sequenceScrollbar.render(graphics, x + width - SCROLLBAR_WIDTH - 1,
				slotsTop, slotsBottom - 2, sequenceScroll, Math.max(0, slots - visibleSlots), slots, visibleSlots);
		}

		// The preview is anchored to the right column's bottom-right, matching the hit box in the
		// click handler.
		int previewX = x + width - PREVIEW_SIZE;
		int previewY = listBottom() - PREVIEW_SIZE;
		renderPreview(graphics, previewX, previewY, mouseX, mouseY);
	}

	private void renderSoundRow(class_332 graphics, int x, int y, int width,
		int index, int mouseX, int mouseY) {
		graphics.method_25294(x + 2, y, x + width, y + SOUND_HEIGHT, COLOR_SUNK);
		String soundId = state.soundIdFor(index);
		String label = soundId == null
			? class_2561.method_43471(KEY_SOUND_NONE).getString()
			: StyleText.soundName(soundId);
		// Only an entry with its own sound is drawn in accent color. Otherwise the shown sound is
		// whatever state.soundIdFor resolves.
		boolean custom = state.sequence().entry(index) != null
			&& state.sequence().entry(index).hasCustomSound();
		boolean hovered = ScreenDraw.isWithin(mouseX, mouseY, x + 2, y, width - 2, SOUND_HEIGHT);
		if (hovered) {
			graphics.method_25294(x + 2, y, x + width, y + SOUND_HEIGHT, COLOR_HOVER);
		}
		graphics.method_51433(field_22793, "~", x + 6, y + 1,
			custom ? COLOR_ACCENT : COLOR_LOCKED, false);
		// The label runs from the 15 px inset up to the 12 px reserved for the trailing arrow.
		ScreenDraw.drawTrimmed(graphics, field_22793, label,
			x + SOUND_TEXT_LEFT, y + 1, width - SOUND_TEXT_LEFT - SOUND_ARROW_WIDTH,
			custom ? COLOR_ACCENT : COLOR_LOCKED);
		graphics.method_51433(field_22793, ">",
			x + width - 9, y + 1, hovered ? COLOR_ACCENT : COLOR_LOCKED, false);
	}

	private void renderBudget(class_332 graphics, int x, int y, int width) {
		double budget = state.budget();
		double spent = state.spent();
		boolean over = state.overBudget();

		graphics.method_25294(x, y, x + width, y + 4, COLOR_SUNK);
		// Capped at a full bar. Spent 6 of budget 4 fills the whole bar in red, and a budget of 0
		// or less shows an empty bar.
		double ratio = budget <= 0 ? 0.0 : Math.min(1.0, spent / budget);
		// At width 290 and ratio 0.5 the fill is 145 px.
		int filled = (int) Math.round(width * ratio);
		graphics.method_25294(x, y, x + filled, y + 4, over ? COLOR_BAD : COLOR_GOOD);
		graphics.method_49601(x, y, width, 4, COLOR_BORDER);

		String label = over
			? class_2561.method_43471(KEY_OVER_BUDGET).getString()
			: class_2561.method_43469(KEY_BUDGET,
				StyleText.formatDecimal(spent), StyleText.formatDecimal(budget)).getString();
		// The override marker is appended to either the budget label or the over-budget label.
		if (state.budgetOverride().isPresent()) {
			label += " " + class_2561.method_43471(KEY_BUDGET_OVERRIDDEN).getString();
		}
		// A non-empty sequence below the weapon's minimum shows "size of minimum" in red.
		int minimum = SequenceLimits.minimumFor(state.weapon());
		int size = state.sequence().size();
		boolean tooFew = size > 0 && size < minimum;
		String slots = tooFew
			? size + " of " + minimum
			: size + "/" + state.maxAttacks();
		int slotsWidth = field_22793.method_1727(slots);
		ScreenDraw.drawTrimmed(graphics, field_22793, label,
			x, y + 7, width - slotsWidth - 6, over ? COLOR_BAD : COLOR_MUTED);
		graphics.method_51433(field_22793, slots, x + width - slotsWidth, y + 7,
			tooFew ? COLOR_BAD : COLOR_LOCKED, false);
	}

	private void renderPreview(class_332 graphics,
							   int x, int y, int mouseX, int mouseY) {
		graphics.method_25294(x, y, x + PREVIEW_SIZE, y + PREVIEW_SIZE, COLOR_SUNK);
		graphics.method_49601(x, y, PREVIEW_SIZE, PREVIEW_SIZE, COLOR_BORDER);

		if (selected == null) {
			return;
		}
		// When the preview is disabled by config or unavailable, a message is drawn instead. The
		// click handler refuses expansion under the same conditions.
		if (!CombatStylesConfig.get().animationPreviewEnabled()
			|| !preview.isAvailable()) {
			ScreenDraw.drawTrimmed(graphics, field_22793,
				class_2561.method_43471(KEY_PREVIEW_UNAVAILABLE).getString(),
				x + 4, y + PREVIEW_SIZE / 2 - 4, PREVIEW_SIZE - 6, COLOR_LOCKED);
			return;
		}

		// Scissor 1 px inside the border so the model cannot draw over the frame.
		graphics.method_44379(x + 1, y + 1, x + PREVIEW_SIZE - 1, y + PREVIEW_SIZE - 1);
		PreviewRenderer.render(
			graphics, x, y, PREVIEW_SIZE, preview);
		graphics.method_44380();

		// On hover the accent border and the expand label tell the player that a click opens the
		// larger preview.
		if (ScreenDraw.isWithin(mouseX, mouseY, x, y, PREVIEW_SIZE, PREVIEW_SIZE)) {
			graphics.method_49601(x, y, PREVIEW_SIZE, PREVIEW_SIZE, COLOR_ACCENT);
			String expand = class_2561.method_43471(KEY_EXPAND).getString();
			graphics.method_51433(field_22793, expand, x + PREVIEW_SIZE - field_22793.method_1727(expand) - 3,
				y + PREVIEW_SIZE - 10, COLOR_ACCENT, false);
		}
	}

	private void renderToast(class_332 graphics) {
		if (toastTicks <= 0) {
			return;
		}
		int textWidth = field_22793.method_27525(toast);
		// Centered on the panel, 12 px above the footer band.
		int x = left + (PANEL_WIDTH - textWidth) / 2;
		int y = top + PANEL_HEIGHT - FOOTER_HEIGHT - 12;
		graphics.method_25294(x - 4, y - 2, x + textWidth + 4, y + 10, COLOR_SUNK);
		graphics.method_51439(field_22793, toast, x, y, COLOR_TEXT, false);
	}

	/** Header row of an animation group: toggle glyph, animation name and member count. */
	private void renderGroupHeader(class_332 graphics,
		LibraryRow row, int x, int y, int mouseX, int mouseY) {
		boolean hovered = ScreenDraw.isWithin(mouseX, mouseY, x, y, LIBRARY_WIDTH, ROW_HEIGHT);
		graphics.method_25294(x, y, x + LIBRARY_WIDTH, y + ROW_HEIGHT,
			hovered ? COLOR_HOVER : COLOR_SUNK);
		graphics.method_25294(x, y, x + 2, y + ROW_HEIGHT, COLOR_ACCENT);

		// A group's open state lives only in openGroups, keyed by animation id.
		boolean collapsed = !openGroups.contains(row.groupAnimation());
		graphics.method_51433(field_22793, collapsed ? "+" : "-", x + 6, y + 3, COLOR_MUTED, false);

		String label = StyleText.prettify(animationLabel(row.groupAnimation()));
		String count = String.valueOf(row.groupSize());
		int countWidth = field_22793.method_1727(count);
		// The label is prettified from the animation path without its namespace. The count is
		// right-aligned.
		ScreenDraw.drawTrimmed(graphics, field_22793, label,
			x + 16, y + 3, LIBRARY_WIDTH - countWidth - 24, COLOR_TEXT);
		graphics.method_51433(field_22793, count,
			x + LIBRARY_WIDTH - countWidth - 6, y + 3, COLOR_MUTED, false);
	}

	/** The animation id without its namespace. */
	private static String animationLabel(String animation) {
		if (animation == null || animation.isBlank()) {
			return "";
		}
		int colon = animation.indexOf(':');
		// Only the first colon splits, so "ns:swing" becomes "swing" and an id without a colon is
		// returned whole.
		return colon < 0 ? animation : animation.substring(colon + 1);
	}

	/** Shortcut hint above the footer, drawn only while Alt is held. */
	private void renderShortcuts(class_332 graphics) {
		if (!class_437.method_25443()) {
			return;
		}
		String hint = class_2561.method_43471(KEY_SHORTCUTS).getString();
		int width = field_22793.method_1727(hint) + 8;
		int x = left + (PANEL_WIDTH - width) / 2;
		int y = top + PANEL_HEIGHT - FOOTER_HEIGHT - 24;

		// The pose is pushed, moved forward in depth and popped, so the shift does not affect
		// anything drawn later.
		graphics.method_51448().method_22903();
		graphics.method_51448().method_46416(0.0f, 0.0f, HINT_DEPTH);
		graphics.method_25294(x, y - 2, x + width, y + 11, COLOR_SUNK);
		graphics.method_49601(x, y - 2, width, 13, COLOR_BORDER);
		graphics.method_51433(field_22793, hint, x + 4, y + 1, COLOR_MUTED, false);
		graphics.method_51448().method_22909();
	}

	/**
	 * Returns true once a slot tooltip is drawn, so the library tooltip pass is skipped. Only the
	 * 15 px label row of each filled, visible slot counts.
	 */
	private boolean renderSequenceTooltip(class_332 graphics, int mouseX, int mouseY) {
		int x = rightX();
		int width = sequenceSlotWidth();
		int y = listTop() + BUDGET_HEIGHT;
		List<StylePage> pages = state.sequence().resolve();
		int count = Math.min(state.sequence().size(), lastVisibleSequenceSlot());
		for (int index = sequenceScroll; index < count; index++) {
			if (ScreenDraw.isWithin(mouseX, mouseY, x, y, width, ROW_HEIGHT)) {
				StyleEntry entry = state.sequence().entry(index);
				StylePage page = index < pages.size() ? pages.get(index) : null;
				// An unresolved slot shows no tooltip and falls through to the library pass.
				if (page == null) {
					return false;
				}
				// Same affinity scaling the composer applies to this slot.
				CategoryAffinity.Tier tier = state.isNative(page.styleId())
					|| SequenceComposer.ignoresAffinity(entry, state.attackOverrideFor(index), page.styleId())
					? CategoryAffinity.Tier.NATIVE
					: CategoryAffinity.tierOf(CustomStyles.categoryOf(entry, page), state.weaponCategory());
				// Non-native slots show stats scaled for the weapon's category, as the composer
				// would apply them.
				StylePage shown = tier == CategoryAffinity.Tier.NATIVE ? page
					: CategoryAffinity.scaled(page, state.weaponCategory());
				List<class_2561> lines = new ArrayList<>();
				lines.add(StyleText.affixedName(entry, page));
				List<StyleAffix> affixes = entry == null
					? List.of() : entry.resolveAffixes().affixes();
				// The variant's own override is applied on top of the scaled page.
				StylePage slotPage = entry == null ? shown : variantPage(entry, shown);
				lines.add(StyleTooltip.subtitle(slotPage, state.costAt(index)));
				if (tier != CategoryAffinity.Tier.NATIVE
					&& CombatStylesConfig.get().showAffinityInTooltip()) {
					lines.add(class_2561.method_43471(tier == CategoryAffinity.Tier.RELATED
							? KEY_AFFINITY_RELATED : KEY_AFFINITY_ALIEN)
						.method_27692(tier == CategoryAffinity.Tier.RELATED
							? class_124.field_1054 : class_124.field_1061));
				}
				if (!affixes.isEmpty()) {
					lines.add(class_2561.method_43473());
					StyleTooltip.appendAffixes(affixes, lines);
				}
				List<class_2561> defaults = new ArrayList<>();
				StyleTooltip.appendDefaultAffixes(slotPage, defaults);
				if (!defaults.isEmpty()) {
					lines.add(class_2561.method_43473());
					lines.addAll(defaults);
				}
				List<StyleAffix> innate = innateAt(index);
				if (!innate.isEmpty()) {
					lines.add(class_2561.method_43473());
					StyleTooltip.appendInnateAffixes(innate, lines);
				}
				lines.add(class_2561.method_43473());
				// Stats come from the slot page with the style and slot overrides layered on.
				AttackOverride effective = effectiveOverride(slotPage, index);
				StylePage shownStats = effective == null
					? slotPage : AttackOverrides.applyTo(slotPage, effective);
				StyleTooltip.appendStatGrid(shownStats, lines);
				// Timing counts innate affixes as well as the entry's own affixes.
				List<StyleAffix> acting = new ArrayList<>(affixes);
				acting.addAll(innate);
				StyleTooltip.appendTiming(effective, acting, lines);
				StyleTooltip.appendAttributes(effective, lines);
				EquipmentHints.appendAffectingGear(field_22787.field_1724, state.sequence().entries(), entry, index,
					lines);
				// Details while Shift is held, otherwise a hint that they exist.
				if (class_437.method_25442()) {
					StyleTooltip.appendDetails(shownStats, state.soundIdFor(index), lines);
				} else {
					lines.add(StyleTooltip.expandHint());
				}
				renderWithArc(graphics, lines, shownStats, mouseX, mouseY);
				return true;
			}
			y += SLOT_HEIGHT + 2;
		}
		return false;
	}

	/**
	 * Sequence tooltips take priority. Library hover uses the same 12-row window as rendering.
	 */
	private void renderTooltips(class_332 graphics, int mouseX, int mouseY) {
		if (renderSequenceTooltip(graphics, mouseX, mouseY)) {
			return;
		}

		int x = libraryX();
		int y = listTop();
		int limit = Math.min(libraryRows.size(), libraryScroll + visibleRows());
		for (int i = libraryScroll; i < limit; i++) {
			if (ScreenDraw.isWithin(mouseX, mouseY, x, y, LIBRARY_WIDTH, ROW_HEIGHT)) {
				LibraryRow row = libraryRows.get(i);
				// Group headers have no tooltip.
				if (row.isGroup()) {
					return;
				}
				StylePage page = row.page();
				String affixId = row.affixId();
				boolean rowUsable = row.isVariant() ? state.canUseVariant(row.variant()) : state.canUse(page.styleId());
				List<class_2561> lines = new ArrayList<>();
				lines.add(row.isVariant() ? StyleText.affixedName(row.variant(), page) : StyleText.name(page));
				StylePage shownPage = row.isVariant() ? variantPage(row.variant(), page) : page;
				List<StyleAffix> rowAffixes = new ArrayList<>();
				if (row.affix() != null) {
					rowAffixes.add(row.affix());
				}
				if (row.isVariant()) {
					rowAffixes.addAll(row.variant().resolveAffixes().affixes());
				}
				// The base cost is multiplied by each affix's modifier: base 2.0 with modifiers
				// 1.5 and 1.2 gives 3.6.
				double rowCost = StyleCost.of(shownPage);
				for (StyleAffix affix : rowAffixes) {
					rowCost *= affix.costModifier();
				}
				lines.add(StyleTooltip.subtitle(shownPage, rowCost));
				if (!rowAffixes.isEmpty()) {
					lines.add(class_2561.method_43473());
					StyleTooltip.appendAffixes(rowAffixes, lines);
				}
				List<class_2561> rowDefaults = new ArrayList<>();
				StyleTooltip.appendDefaultAffixes(shownPage, rowDefaults);
				if (!rowDefaults.isEmpty()) {
					lines.add(class_2561.method_43473());
					lines.addAll(rowDefaults);
				}
				lines.add(class_2561.method_43473());
				AttackOverride rowOverride = libraryOverride(row, shownPage);
				// Stats of a native row include the baseline entry's own override.
				AttackOverride statOverride = row.isVariant() ? null : nativeOverrideOf(shownPage);
				StylePage rowStats = statOverride == null
					? shownPage : AttackOverrides.applyTo(shownPage, statOverride);
				StyleTooltip.appendStatGrid(rowStats, lines);
				StyleTooltip.appendTiming(rowOverride, rowAffixes, lines);
				StyleTooltip.appendAttributes(rowOverride, lines);
				if (class_437.method_25442()) {
					StyleTooltip.appendDetails(shownPage, librarySound(row, shownPage), lines);
				}
				int used = state.copiesUsed(page.styleId(), affixId);
				// The repeat-cost line appears once any copy of the style is in use, even one with
				// a different affix.
				if (!row.isVariant() && state.copiesUsed(page.styleId()) > 0) {
					lines.add(class_2561.method_43473());
					lines.add(class_2561.method_43469(KEY_REPEAT_COST,
						StyleText.formatDecimal(state.nextCostOf(page, affixId)))
						.method_27692(class_124.field_1065));
				}
				if (row.isVariant()) {
					if (!state.creative()) {
						// The total is the larger of held and available copies, and the remaining
						// count never goes below zero.
						int total = Math.max(state.variantCopies(row.variant()),
							state.availableCopies(row.variant()));
						lines.add(class_2561.method_43469(KEY_COPIES,
							Math.max(0, total - state.variantUsed(row.variant())), total)
							.method_27692(class_124.field_1063));
					}
				} else if (state.isNative(page.styleId()) && row.affix() == null) {
					lines.add(class_2561.method_43473());
					lines.add(class_2561.method_43471(KEY_NATIVE).method_27692(class_124.field_1075));
					if (!state.creative()) {
						// Native styles count granted copies against all uses of the style.
						int granted = state.grantedCopies(page.styleId());
						lines.add(class_2561.method_43469(KEY_COPIES,
							Math.max(0, granted - state.styleUsed(page.styleId())), granted)
							.method_27692(class_124.field_1063));
					}
				} else if (rowUsable && !state.creative()) {
					int total = state.copiesOwned(page.styleId(), affixId);
					lines.add(class_2561.method_43469(KEY_COPIES, Math.max(0, total - used), total)
						.method_27692(class_124.field_1063));
				}
				if (!rowUsable) {
					lines.add(class_2561.method_43473());
					lines.add(class_2561.method_43471(KEY_LOCKED).method_27692(class_124.field_1061));
					lines.add(class_2561.method_43471(KEY_LEARN_HINT).method_27692(class_124.field_1063));
				} else if (!state.canAfford(page)) {
					lines.add(class_2561.method_43473());
					lines.add(class_2561.method_43471(KEY_TOO_EXPENSIVE).method_27692(class_124.field_1061));
				}
				if (!class_437.method_25442()) {
					lines.add(StyleTooltip.expandHint());
				}
				renderWithArc(graphics, lines, shownPage, mouseX, mouseY);
				return;
			}
			y += ROW_HEIGHT;
		}
	}

	private void renderWithArc(class_332 graphics, List<class_2561> lines,
		StylePage page, int mouseX, int mouseY) {
		// One text component per line, plus an optional arc diagram appended last.
		List<class_5684> components = new ArrayList<>(lines.size() + 1);
		for (class_2561 line : lines) {
			components.add(class_5684.method_32662(line.method_30937()));
		}
		if (page != null) {
			// The arc is built from the page's hitbox and angle, at the page's range multiplier.
			components.add(new ArcTooltipComponent(AttackShape.of(page.hitbox(), page.angle()),
				page.angle(), page.rangeMultiplier(), 1.0));
		}
		TooltipPanel.render(graphics, field_22793, components, mouseX, mouseY, field_22789, field_22790);
	}

	private String affixName(StyleAffix affix) {
		// The fallback name is used when the key has no translation.
		return class_2561.method_48321(affix.nameKey(), affix.fallbackName()).getString();
	}

	private int affixColor(StyleAffix affix) {
		if (affix == null) {
			return COLOR_MUTED;
		}
		// An authored trail color takes precedence over the rarity color.
		if (affix.trail().isPresent()) {
			return affix.trail().get().argb();
		}
		// A missing rarity color falls back to the accent. A present one is forced opaque, so
		// 0x55FF55 becomes 0xFF55FF55.
		Integer color = affix.rarity().color().method_532();
		return color == null ? COLOR_ACCENT : 0xFF000000 | color;
	}

	private int rarityColor(StylePage page) {
		Integer color = page.rarity().color().method_532();
		// Styles without a rarity color use the muted color instead of the accent.
		return color == null ? COLOR_MUTED : 0xFF000000 | color;
	}

	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		for (DropdownMenu menu : menus()) {
			if (menu.mouseClicked(field_22793, mouseX, mouseY)) {
				return true;
			}
		}
		if (searchBox.method_25402(mouseX, mouseY, button)) {
			method_25395(searchBox);
			return true;
		}

		// Toggles the rail target. The width animates in render, and the category scroll resets to
		// the top.
		if (ScreenDraw.isWithin((int) mouseX, (int) mouseY, railX(), listTop(),
			RAIL_WIDTH, listBottom() - listTop())) {
			categoriesOpen = !categoriesOpen;
			categoryScroll = 0;
			return true;
		}

		// Clicking the budget strip in creative opens the budget override prompt.
		if (state.creative() && state.weaponSupported()
			&& ScreenDraw.isWithin((int) mouseX, (int) mouseY, rightX(), listTop(), rightWidth(), BUDGET_HEIGHT)) {
			promptBudgetOverride();
			return true;
		}

		// Improvise: apply a one-entry sequence seeded from the first visible variant.
		if (!state.weaponSupported() && state.creative()
			&& ScreenDraw.isWithin((int) mouseX, (int) mouseY, rightX(), listTop() + 16, IMPROVISE_WIDTH, IMPROVISE_HEIGHT)) {
			// At most the first visible variant seeds the one-entry sequence. If none is visible,
			// a toast is shown and nothing is sent.
			List<StyleEntry> seed = state.visibleVariants().stream().limit(1).toList();
			if (seed.isEmpty()) {
				showToast(class_2561.method_43471(KEY_NO_STYLES).method_27692(class_124.field_1061));
				return true;
			}
			improvised = true;
			// Sent as improvised, keeping the current sequence name, overrides and budget
			// override, then the screen is closed with method_25419.
			NetworkManager.sendApplySequence(new ApplySequencePayload(
				state.slot(), new StyleSequence(state.sequence().name(), seed), state.attackOverrides(),
				true, state.budgetOverride()));
			method_25419();
			return true;
		}

		// Grabbing a track starts its drag and stores the scroll that beginDrag returns.
		for (Scrollbar scrollbar : new Scrollbar[]{categoryScrollbar, libraryScrollbar, sequenceScrollbar}) {
			if (scrollbar.isOverTrack(mouseX, mouseY)) {
				if (scrollbar == categoryScrollbar) {
					categoryScroll = scrollbar.beginDrag(mouseX, mouseY, categoryScroll);
				} else if (scrollbar == libraryScrollbar) {
					libraryScroll = scrollbar.beginDrag(mouseX, mouseY, libraryScroll);
				} else {
					sequenceScroll = scrollbar.beginDrag(mouseX, mouseY, sequenceScroll);
				}
				return true;
			}
		}

		List<String> entries = categoryEntries();
		int catY = listTop();
		// While the rail is hidden the limit equals the start, so the loop never runs.
		int catLimit = categoriesVisible() ? Math.min(entries.size(), categoryScroll + visibleRows()) : categoryScroll;
		for (int i = categoryScroll; i < catLimit; i++) {
			if (ScreenDraw.isWithin((int) mouseX, (int) mouseY, categoryX(), catY, CATEGORY_WIDTH, ROW_HEIGHT)) {
				// Selecting a category resets the library scroll and rebuilds the list, because
				// the filtered list changes.
				state.setActiveCategory(entries.get(i));
				libraryScroll = 0;
				rebuildLibrary();
				return true;
			}
			catY += ROW_HEIGHT;
		}

		int libY = listTop();
		int libLimit = Math.min(libraryRows.size(), libraryScroll + visibleRows());
		for (int i = libraryScroll; i < libLimit; i++) {
			if (ScreenDraw.isWithin((int) mouseX, (int) mouseY, libraryX(), libY, LIBRARY_WIDTH, ROW_HEIGHT)) {
				LibraryRow row = libraryRows.get(i);
				if (row.isGroup()) {
					// A right-click on a header edits the owner page's defaults. A left-click
					// toggles the group.
					if (button == 1) {
						openDefaultEditor(row.page());
						return true;
					}
					// remove returns false when the group was closed, so that case adds it, making
					// this a toggle.
					if (!openGroups.remove(row.groupAnimation())) {
						openGroups.add(row.groupAnimation());
					}
					rebuildLibrary();
					return true;
				}
				StylePage page = row.page();
				String affixId = row.affixId();

				// The leading marker column toggles the family.
				if (row.expandable() && mouseX < libraryX() + 14) {
					if (!expanded.remove(page.styleId())) {
						expanded.add(page.styleId());
					}
					rebuildLibrary();
					return true;
				}

				// Any click on a row selects it first, whichever button was used.
				selected = page;
				selectedAffix = affixId;
				selectedVariant = row.variant();
				preview.select(page.animation());
				if (button == 1) {
					// Inside an open group, non-editable styles are edited through the group header.
					if (isGrouped(row) && !AttackOverrides.isEditable(page.styleId())) {
						showToast(class_2561.method_43471(KEY_EDIT_ON_GROUP).method_27692(class_124.field_1054));
						return true;
					}
					openDefaultEditor(page);
					return true;
				}
				if (button == 0) {
					// Every refusal gets a toast.
					boolean usable = row.isVariant() ? state.canUseVariant(row.variant()) : rowUsable(row);
					boolean spare = row.isVariant() ? state.hasSpareVariant(row.variant())
						: state.hasSpareCopy(page.styleId(), affixId);
					int owned = row.isVariant() ? state.variantCopies(row.variant())
						: state.copiesOwned(page.styleId(), affixId);
					if (!usable) {
						showToast(class_2561.method_43471(KEY_LOCKED).method_27692(class_124.field_1061));
					} else if (!spare) {
						showToast(class_2561.method_43469(KEY_NO_COPIES, owned)
							.method_27692(class_124.field_1061));
					} else if (!state.canAfford(page, affixId)) {
						showToast(class_2561.method_43471(KEY_TOO_EXPENSIVE).method_27692(class_124.field_1061));
					} else if (state.isFull()) {
						showToast(class_2561.method_43471(KEY_SLOT_EMPTY).method_27692(class_124.field_1061));
					} else if (row.isVariant()) {
						state.add(row.variant());
					} else {
						// Plain and affix rows add by style id and affix id. Variant rows add the
						// whole variant entry.
						state.add(page.styleId(), affixId);
					}
				}
				return true;
			}
			libY += ROW_HEIGHT;
		}

		int previewX = rightX() + rightWidth() - PREVIEW_SIZE;
		int previewY = listBottom() - PREVIEW_SIZE;
		// Only a live preview of a selection can be expanded, matching what renderPreview shows.
		if (ScreenDraw.isWithin((int) mouseX, (int) mouseY, previewX, previewY, PREVIEW_SIZE, PREVIEW_SIZE)
			&& selected != null
			&& CombatStylesConfig.get().animationPreviewEnabled()
			&& preview.isAvailable()) {
			openExpandedPreview();
			return true;
		}

		int seqX = rightX();
		int slotWidth = sequenceSlotWidth();
		int seqY = listTop() + BUDGET_HEIGHT;
		// Only filled slots within the visible window are hit-tested.
		int count = Math.min(state.sequence().size(), lastVisibleSequenceSlot());
		for (int i = sequenceScroll; i < count; i++) {
			if (ScreenDraw.isWithin((int) mouseX, (int) mouseY, seqX, seqY, slotWidth, ROW_HEIGHT)) {
				int removeX = removeButtonX(seqX, slotWidth);
				int affixX = affixButtonX(seqX, slotWidth, i);
				// Button priority: remove box, affix box, right-click editor, middle-click copy.
				// Any other click starts a drag.
				if (ScreenDraw.isWithin((int) mouseX, (int) mouseY, removeX, seqY, BUTTON_HIT_WIDTH, ROW_HEIGHT)) {
					state.remove(i);
				} else if (ScreenDraw.isWithin((int) mouseX, (int) mouseY, affixX, seqY, BUTTON_HIT_WIDTH, ROW_HEIGHT)) {
					openAffixPicker(i);
				} else if (button == 1) {
					openAttackEditor(i);
				} else if (button == 2) {
					copyStyle(i);
				} else {
					// A drag starts on the slot with hover equal to source, so a release without
					// moving does nothing.
					dragFrom = i;
					dragHoverIndex = i;
					dragging = true;

					List<StylePage> pages = state.sequence().resolve();
					// The slot's style also becomes the selection and plays in the preview.
					if (i < pages.size() && pages.get(i) != null) {
						selected = pages.get(i);
						selectedVariant = state.sequence().entry(i);
						preview.select(selected.animation());
					}
				}
				return true;
			}
			// The sound row below the slot opens the sound picker.
			int soundY = seqY + ROW_HEIGHT;
			if (ScreenDraw.isWithin((int) mouseX, (int) mouseY, seqX, soundY, slotWidth, SOUND_HEIGHT)) {
				openSoundPicker(i);
				return true;
			}
			seqY += SLOT_HEIGHT + 2;
		}

		return super.method_25402(mouseX, mouseY, button);
	}

	@Override
	public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
		if (categoryScrollbar.isDragging()) {
			categoryScroll = categoryScrollbar.drag(mouseY, categoryScroll);
			return true;
		}
		if (libraryScrollbar.isDragging()) {
			libraryScroll = libraryScrollbar.drag(mouseY, libraryScroll);
			return true;
		}
		if (sequenceScrollbar.isDragging()) {
			sequenceScroll = sequenceScrollbar.drag(mouseY, sequenceScroll);
			return true;
		}
		if (dragging) {
			// The slot under the cursor, clamped to the filled slots.
			int size = state.sequence().size();
			// The slot under the cursor counts from the scroll offset at a 28 px pitch. With
			// scroll 1, a cursor 30 px below the slots' top gives 1 + 1 = 2.
			int relative = sequenceScroll + (int) ((mouseY - (listTop() + BUDGET_HEIGHT)) / (SLOT_HEIGHT + 2.0));
			// Clamped to the filled slots, so dropping below the last entry moves it to the end.
			dragHoverIndex = Math.clamp(relative, 0, Math.max(0, size - 1));
			return true;
		}
		return super.method_25403(mouseX, mouseY, button, dragX, dragY);
	}

	@Override
	public boolean method_25406(double mouseX, double mouseY, int button) {
		// Every scrollbar drag ends on any release, whichever one was active.
		categoryScrollbar.endDrag();
		libraryScrollbar.endDrag();
		sequenceScrollbar.endDrag();
		if (dragging) {
			if (dragFrom >= 0 && dragHoverIndex >= 0 && dragFrom != dragHoverIndex) {
				// Moves only when source and target differ.
				state.move(dragFrom, dragHoverIndex);
			}
			dragging = false;
			dragFrom = -1;
			dragHoverIndex = -1;
			return true;
		}
		return super.method_25406(mouseX, mouseY, button);
	}

	@Override
	public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
		// One unit per wheel event, whatever the delta size.
		int step = (int) Math.signum(scrollY);
		// The region is chosen by cursor x: the category column if visible, then up to the right
		// column's gap for the library, otherwise the sequence.
		if (categoriesVisible() && mouseX < railX()) {
			categoryScroll = Math.clamp(categoryScroll - step, 0, maxCategoryScroll());
			return true;
		}
		if (mouseX < rightX() - GAP) {
			libraryScroll = Math.clamp(libraryScroll - step, 0, maxLibraryScroll());
			return true;
		}
		// Clamped only at zero here. The upper bound is applied in renderRightPanel on the next
		// frame.
		sequenceScroll = Math.max(0, sequenceScroll - step);
		return true;
	}

	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		// While searching, keys go to the search field; Escape (256) still reaches the screen.
		if (searchBox.method_25370() && keyCode != 256) {
			// If the search box does not consume the key, the superclass still gets it.
			return searchBox.method_25404(keyCode, scanCode, modifiers) || super.method_25404(keyCode, scanCode, modifiers);
		}

		if (keyCode == KEY_F && class_437.method_25441()) {
			method_25395(searchBox);
			searchBox.method_25365(true);
			return true;
		}
		if (keyCode == KEY_S && class_437.method_25441()) {
			apply();
			return true;
		}
		if (keyCode == KEY_DELETE || keyCode == KEY_BACKSPACE) {
			// Delete and Backspace remove the last slot. On an empty sequence they fall through to
			// the superclass.
			int last = state.sequence().size() - 1;
			if (last >= 0) {
				state.remove(last);
				return true;
			}
		}
		if (keyCode == KEY_TAB) {
			// Unlike the footer button, Tab keeps the selection, the preview and the scroll
			// offsets.
			state.toggleSlot();
			// The footer slot button is the second panel button, added right after the sort button.
			panelButtons.get(1).method_25355(slotLabel());
			rebuildLibrary();
			return true;
		}
		if (keyCode == KEY_R && class_437.method_25441()) {
			// Replaces the sequence with EMPTY and recomputes state before rebuilding the library.
			state.setSequence(StyleSequence.EMPTY);
			state.refresh();
			rebuildLibrary();
			return true;
		}
		return super.method_25404(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean method_25400(char character, int modifiers) {
		// While the search box has focus, typed characters go only to it.
		if (searchBox.method_25370()) {
			return searchBox.method_25400(character, modifiers);
		}
		return super.method_25400(character, modifiers);
	}
}
