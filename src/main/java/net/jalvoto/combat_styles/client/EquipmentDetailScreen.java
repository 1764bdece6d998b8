/*
 * Edits one equipment definition in place. The constructor copies each part of the given
 * definition into mutable fields, and click handlers, sub-screens and their callbacks change those
 * fields. Save assembles a fresh definition from them, hands it to the onSave consumer and returns
 * to the parent screen. layout builds the id box, the target buttons and a footer whose widths are
 * shared out at run time. Render draws a header with id, source, target list and a four-column
 * meta block, then a scrollable list of groups with nested members followed by ungrouped effects.
 * The preview dock is rebuilt from the current fields on each frame, so edits show before saving.
 */
package net.jalvoto.combat_styles.client;

import com.google.gson.GsonBuilder;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7923;
import net.jalvoto.combat_styles.affix.AffixEffects;
import net.jalvoto.combat_styles.affix.LibraryRef;
import net.jalvoto.combat_styles.damage.ScaledNumber;
import net.jalvoto.combat_styles.equipment.ActiveIn;
import net.jalvoto.combat_styles.equipment.AttributeBonus;
import net.jalvoto.combat_styles.equipment.EffectCooldown;
import net.jalvoto.combat_styles.equipment.EffectGroup;
import net.jalvoto.combat_styles.equipment.EquipmentDefinition;
import net.jalvoto.combat_styles.equipment.EquipmentEffect;
import net.jalvoto.combat_styles.equipment.EquipmentRegistry;
import net.jalvoto.combat_styles.equipment.EquipmentTrigger;
import net.jalvoto.combat_styles.equipment.PoseTuning;
import net.jalvoto.combat_styles.equipment.SummonProfile;
import net.jalvoto.combat_styles.equipment.SwingHands;
import net.jalvoto.combat_styles.equipment.TriggeredEffect;
import net.jalvoto.combat_styles.equipment.UseSpec;
import net.jalvoto.combat_styles.network.EditConfigPayload;
import net.jalvoto.combat_styles.platform.WeaponRegistryAccess;
import net.jalvoto.combat_styles.style.InnateAffixes;
import net.jalvoto.combat_styles.style.StyleRarity;
import net.jalvoto.combat_styles.style.StyleText;
import net.jalvoto.combat_styles.style.WeaponCategories;

/** Edits one equipment definition: its effects and the items it binds to. */
public class EquipmentDetailScreen extends PanelScreen {
    /**
     * Fixed panel size. layoutFooter divides the panel width less 20 pixels of margin among the
     * footer buttons, and listBottom sits FOOTER pixels above the bottom edge, at top + 260.
     */
    private static final int PANEL_WIDTH = 564, PANEL_HEIGHT = 290;
    /**
     * Vertical offset from the panel top to the effect list. A per-stack editor subtracts
     * TARGET_BLOCK from it, so its list starts at top + 66 instead of top + 122.
     */
    private static final int HEADER = 122;
    /** The target block: selector, scrollable list, give. */
    private static final int TARGET_BLOCK = 56;
    /**
     * Y offset of the first target row and of the pick button. The exclude button sits one button
     * height plus 2 below it, and the give button 28 below it.
     */
    private static final int TARGETS_Y = 78;
    private static final int FOOTER = 30;
    private static final int ROW_HEIGHT = 20;
    private static final int GAP = 4;
    private static final int FOOTER_TEXT_PAD = 4;
    private static final int TITLE_Y = 10;
    private static final int ID_Y = 24;
    private static final int ID_HEIGHT = 14;
    private static final int META_Y = 44;
    private static final int TEXT_INSET = 6;
    private static final int REMOVE_WIDTH = 14;
    private static final int ID_MAX = 96;
    private static final int ID_LABEL_WIDTH = 60;
    private static final int SOURCE_WIDTH = 52;
    /**
     * Row prefixes that targetRows uses to flatten six lists into one string list. removeTarget
     * and targetLabel strip the exclude prefix first and then the tag or category prefix, so an
     * excluded tag reads "!#" followed by the tag.
     */
    private static final String TAG_PREFIX = "#";
    private static final String CATEGORY_PREFIX = "@";
    private static final String EXCLUDE_PREFIX = "!";
    /**
     * Number of visible target rows. The target scroll offset is clamped between 0 and the row
     * count minus this, so five rows allow offsets 0 to 2.
     */
    private static final int TARGET_ROWS = 3;
    private static final int TARGET_ROW_HEIGHT = 12;
    private static final int TARGET_BUTTON_WIDTH = 76;
    private static final int TARGET_BUTTON_HEIGHT = 12;
    private static final int SCROLLBAR_WIDTH = 4;
    /**
     * NEST_INDENT shifts the text of a row nested under a group, and NEST_BAR_X places the accent
     * bar drawn beside that row.
     */
    private static final int NEST_INDENT = 10;
    private static final int NEST_BAR_X = 4;

    /** Editing a single stack's definition: no target list, and the id stays fixed. */
    private final boolean perStack;
    private static final String KEY_GIVE = "screen.combat_styles.equipment_give";
    /**
     * Bases for generated names. addEffect and addGroup append a number to them, raising it until
     * the name is unused.
     */
    private static final String NEW_EFFECT = "effect";
    private static final String NEW_GROUP = "group";
    private static final String KEY_TITLE = "screen.combat_styles.equipment_detail";
    private static final String KEY_ID = "screen.combat_styles.equipment_id";
    private static final String KEY_RARITY = "screen.combat_styles.equipment_rarity";
    private static final String KEY_INNATE = "screen.combat_styles.equipment_innate";
    private static final String KEY_ADD = "screen.combat_styles.equipment_add_effect";
    private static final String KEY_PICK = "screen.combat_styles.equipment_pick_item";
    private static final String KEY_EXCLUDE = "screen.combat_styles.equipment_exclude";
    private static final String KEY_ADD_GROUP = "screen.combat_styles.equipment_add_group";
    private static final String KEY_GROUP_LABEL = "screen.combat_styles.group_label";
    private static final String KEY_EMPTY = "screen.combat_styles.equipment_no_effects";
    private static final String KEY_APPLY = "screen.combat_styles.apply";
    private static final String KEY_CLOSE = "gui.back";
    private static final String KEY_EXPORT = "screen.combat_styles.equipment_export";
    private static final String KEY_EXPORTED = "screen.combat_styles.equipment_exported";
    private static final String KEY_UNKNOWN_ITEM = "screen.combat_styles.equipment_unknown_item";
    private static final String KEY_REMOVE = "screen.combat_styles.slash_remove";
    private static final String KEY_NONE = "screen.combat_styles.value_none";
    private static final String KEY_RESET = "screen.combat_styles.equipment_reset";
    private static final String KEY_SOURCE_CONFIG = "screen.combat_styles.equipment_source_config";
    private static final String KEY_SOURCE_DATA = "screen.combat_styles.equipment_source_data";
    private static final String KEY_POSE = "screen.combat_styles.equipment_pose";
    private static final String KEY_CATEGORY = "screen.combat_styles.equipment_weapon_category";
    private static final String KEY_ACTIVE_IN = "screen.combat_styles.equipment_active_in";
    private static final String KEY_ACTIVE_IN_PREFIX = KEY_ACTIVE_IN + ".";
    private static final String KEY_ACTIVE_IN_HINT = "hint.combat_styles.active_in";
    private static final String KEY_SWINGS = "screen.combat_styles.equipment_swings";
    private static final String KEY_SWINGS_PREFIX = "screen.combat_styles.equipment_swings.";
    private static final String KEY_SWINGS_HINT = "hint.combat_styles.swings";
    /** Marks a value that is kept but hidden from the tooltip. */
    private static final String KEY_SCOPE_HIDDEN = "screen.combat_styles.equipment_scope_hidden";
    private static final String KEY_RARITY_HINT = "hint.combat_styles.equipment_rarity";
    /** Right-click toggles an attachment's visibility rather than advancing it. */
    private static final int RIGHT_BUTTON = 1;
    /** Columns in the meta block - rarity, active-in, swings and innate. */
    private static final int META_COLUMNS = 4;
    private static final String KEY_CATEGORY_PICKER = "screen.combat_styles.weapon_category_picker";
    private static final String KEY_USE = "screen.combat_styles.equipment_use";
    private static final String KEY_PASSIVES = "screen.combat_styles.equipment_passives";
    private static final String KEY_TARGETS = "screen.combat_styles.equipment_targets";
    private static final String KEY_APPLIES_ID = "screen.combat_styles.equipment_applies_id";
    private static final String KEY_APPLIES_BOUND = "screen.combat_styles.equipment_applies_bound";
    private static final String KEY_PROJECTILES = "screen.combat_styles.equipment_projectiles";
    private static final String KEY_LIBRARY_NAME = "screen.combat_styles.equipment_library_name";
    private static final String KEY_SUMMON_PROFILES = "screen.combat_styles.equipment_summon_profiles";
    private static final String KEY_SUMMON_PROFILE_HINT = "screen.combat_styles.equipment_summon_profile.hint";
    /** Button for the entity libraries the effects reference by name. */
    private static final String KEY_ENTITIES = "screen.combat_styles.equipment_entities";
    private static final String KEY_REMOVE_OVERRIDE = "screen.combat_styles.equipment_remove_override";
    private static final String KEY_PROJECTILE_HINT = "screen.combat_styles.equipment_projectile.hint";
    private static final String KEY_CRIT_GROUPS = "screen.combat_styles.equipment_crit_groups";
    private static final String KEY_CRIT_GROUP_HINT = "screen.combat_styles.equipment_crit_group.hint";
    /**
     * libraryName joins each run of whitespace in a typed name with this separator, using
     * WHITESPACE as a regular expression.
     */
    private static final String NAME_SEPARATOR = "_";
    private static final String WHITESPACE = "\\s+";

    /**
     * Receives the assembled definition when Apply is pressed, just before the screen returns to
     * its parent.
     */
    private final Consumer<EquipmentDefinition> onSave;
    /**
     * The id the definition was opened with. It stays fixed while editedId follows the box, so
     * save can detect a rename, and reset and the source label still look up the original record.
     */
    private final String definitionId;
    /**
     * Effects by name in insertion order, which is the order the ungrouped rows appear. A renamed
     * effect is removed and re-put, so it moves to the end.
     */
    private final Map<String, TriggeredEffect> effects = new LinkedHashMap<>();
    private final List<InnateAffixes.Slot> innate = new ArrayList<>();
    private final Map<String, AttributeBonus> passiveAttributes = new LinkedHashMap<>();

    /** Named projectile profiles the effects refer to. */
    private final Map<String, AffixEffects.Projectile> projectiles = new LinkedHashMap<>();
    /** Named summon profiles the effects refer to. */
    private final Map<String, SummonProfile> summonProfiles
            = new LinkedHashMap<>();
    /** Named crit blocks. */
    private final Map<String, ScaledNumber.Crit> crits = new LinkedHashMap<>();
    /**
     * Dropdown menus attached to footer buttons. They are cleared and rebuilt in each layout, and
     * each click is offered to them before any other handler.
     */
    private final List<DropdownMenu> menus = new ArrayList<>();
    /** Action behind the remove-override button; null when there is none. */
    private Runnable onClear;

    /**
     * Codec for the passive attribute map, string keys to bonuses in expanded form, used by the
     * tree editor behind the passives button.
     */
    private static final Codec<Map<String, AttributeBonus>> ATTRIBUTE_MAP_CODEC
            = Codec.unboundedMap(Codec.STRING, AttributeBonus.EXPANDED);
    /**
     * Created anew in each layout and null before the first one; currentId then reads editedId
     * instead.
     */
    private class_342 idBox;
    /** The id kept across layout rebuilds (resize), typed or defaulted. */
    private String editedId;
    /**
     * Index of the first visible target row. removeTarget and the wheel handler keep it between 0
     * and the row count minus TARGET_ROWS.
     */
    private int targetScroll;
    /**
     * Set when a press lands on the target scrollbar, so drag events move only that list until the
     * button is released.
     */
    private boolean draggingTargets;
    /**
     * Empty means no rarity. nextRarity walks through each tier and then back to empty.
     */
    private Optional<StyleRarity> rarity;
    private Optional<String> pose;
    private Optional<String> offHandPose;
    private PoseTuning poseTuning;
    private UseSpec use
            = UseSpec.NONE;
    private Optional<String> weaponCategory;
    private ActiveIn activeIn;
    private SwingHands swings;
    /**
     * Right-clicking either scope field flips this. scopeLabel then wraps the active-in and swings
     * values in the hidden marker.
     */
    private boolean hideScopeTooltip;
    /**
     * Right-clicking the rarity field flips this without changing the tier.
     */
    private boolean hideRarity;

    /** The items, tags and categories this definition applies to. */
    private final List<String> matchItems = new ArrayList<>();
    private final List<String> matchTags = new ArrayList<>();
    private final List<String> matchCategories = new ArrayList<>();
    /** Targets excluded from the match. */
    private final List<String> excludeItems = new ArrayList<>();
    private final List<String> excludeTags = new ArrayList<>();
    private final List<String> excludeCategories = new ArrayList<>();
    /**
     * Preview panel beside the editor. It is offered clicks, drags and releases before the
     * screen's own handling.
     */
    private final TooltipPreviewDock dock = new TooltipPreviewDock();
    /**
     * Tooltip for the current frame. It is reset to null at the start of each render and set by
     * the last hovered field or row drawn.
     */
    private List<class_2561> tooltip;
    /**
     * Set once export copies JSON. Nothing here clears it, so the exported note stays on the title
     * line while this screen is open.
     */
    private boolean exported;

    /**
     * Opens the full editor, with a target list and an editable id.
     */
    public EquipmentDetailScreen(class_437 parent, EquipmentDefinition definition,
                                 Consumer<EquipmentDefinition> onSave) {
        this(parent, definition, onSave, false);
    }

    /**
     * With perStack set, the screen hides the target list, target buttons and source label, locks
     * the id and moves the effect list up into the target area. It also offers the remove-override
     * button in place of reset.
     */
    public EquipmentDetailScreen(class_437 parent, EquipmentDefinition definition,
                                 Consumer<EquipmentDefinition> onSave, boolean perStack) {
        // Each collection of the definition is copied into this screen's own containers. Edits
        // here therefore leave the passed definition's collections unchanged until save builds a
        // new definition.
        super(class_2561.method_43471(KEY_TITLE), parent);
        this.perStack = perStack;
        this.onSave = onSave;
        this.definitionId = definition.id();
        this.effects.putAll(definition.effects());
        this.innate.addAll(definition.innateAffixes());
        // groups is declared further down, but like every field initializer it runs before this
        // constructor body, so putAll finds a live map.
        this.groups.putAll(definition.groups());
        this.passiveAttributes.putAll(definition.attributes());
        this.projectiles.putAll(definition.projectiles());
        this.summonProfiles.putAll(definition.summonProfiles());
        this.crits.putAll(definition.crits());
        this.rarity = definition.rarity();
        this.pose = definition.pose();
        this.offHandPose = definition.offHandPose();
        this.poseTuning = definition.poseTuning();
        this.use = definition.use();
        this.weaponCategory = definition.weaponCategory();
        this.activeIn = definition.activeIn();
        this.swings = definition.swings();
        this.hideScopeTooltip = definition.hideScopeTooltip();
        this.hideRarity = definition.hideRarity();
        this.matchItems.addAll(definition.items());
        this.matchTags.addAll(definition.itemTags());
        this.matchCategories.addAll(definition.weaponCategories());
        this.excludeItems.addAll(definition.excludedItems());
        this.excludeTags.addAll(definition.excludedTags());
        this.excludeCategories.addAll(definition.excludedCategories());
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
        // Counts group rows, nested member rows and ungrouped effect rows, rebuilding the row list
        // on each call.
        return rows().size();
    }

    /** Only a creative player can be handed an item from the in-game editor. */
    private boolean canGive() {
        // Either null check returning false means the give button is not added during layout.
        return field_22787 != null && field_22787.field_1724 != null
                && field_22787.field_1724.method_31549().field_7477;
    }

    private int targetListWidth() {
        // Leaves room on the right for the column of target buttons plus a gap.
        return contentWidth() - TARGET_BUTTON_WIDTH - GAP;
    }

    /** Every target as one display row, prefixed by its kind. */
    private List<String> targetRows() {
        // Order is included items, tags and categories, then the three exclusion lists. Render,
        // scrolling and clickedTarget all index into this order, so it must stay the same between
        // those calls.
        List<String> rows = new ArrayList<>();
        rows.addAll(matchItems);
        for (String tag : matchTags) rows.add(TAG_PREFIX + tag);
        for (String category : matchCategories) rows.add(CATEGORY_PREFIX + category);
        for (String item : excludeItems) rows.add(EXCLUDE_PREFIX + item);
        for (String tag : excludeTags) rows.add(EXCLUDE_PREFIX + TAG_PREFIX + tag);
        for (String category : excludeCategories) rows.add(EXCLUDE_PREFIX + CATEGORY_PREFIX + category);
        return rows;
    }

    /** Removes one row from whichever list it came from by its prefix. */
    private void removeTarget(String row) {
        // Example: "!#minecraft:logs" loses the "!" to become "#minecraft:logs", and the "#" then
        // sends "minecraft:logs" to excludeTags. List.remove drops only the first equal entry, so
        // a duplicated id takes one click per copy.
        String body = row.startsWith(EXCLUDE_PREFIX) ? row.substring(EXCLUDE_PREFIX.length()) : row;
        boolean excluding = row.startsWith(EXCLUDE_PREFIX);
        if (body.startsWith(TAG_PREFIX)) {
            (excluding ? excludeTags : matchTags).remove(body.substring(TAG_PREFIX.length()));
        } else if (body.startsWith(CATEGORY_PREFIX)) {
            (excluding ? excludeCategories : matchCategories)
                    .remove(body.substring(CATEGORY_PREFIX.length()));
        } else {
            (excluding ? excludeItems : matchItems).remove(body);
        }
        // Removing a row can leave the offset past the end. Clamping to the row count minus
        // TARGET_ROWS, but not below 0, pulls it back: with offset 2, going from five rows to four
        // sets it to 1.
        targetScroll = Math.clamp(targetScroll, 0, Math.max(0, targetRows().size() - TARGET_ROWS));
    }

    private String currentId() {
        // Before the first layout there is no box, so the kept editedId is read instead.
        String typed = idBox == null ? editedId : idBox.method_1882();
        if (typed == null || typed.isBlank()) {
            // A blank entry falls back to the original id. A new file with no id falls back to its
            // first target, and a tag or category is returned without its prefix. The result can
            // still be blank, and save and export then do nothing.
            return definitionId.isBlank() ? primaryTarget() : definitionId;
        }
        return typed.trim();
    }

    /** The first attached target, the default id for a file with none. */
    private String primaryTarget() {
        // Included lists are tried in the order items, tags, categories. With no included targets,
        // the definition's own id is used when it names a registered item.
        if (!matchItems.isEmpty()) return matchItems.getFirst();
        if (!matchTags.isEmpty()) return matchTags.getFirst();
        if (!matchCategories.isEmpty()) return matchCategories.getFirst();
        return boundItemId();
    }

    /** The edited id when it names a registered item, otherwise empty. */
    private String boundItemId() {
        // Reads editedId rather than the box, so it follows the last typed value once one exists.
        String id = editedId == null ? definitionId : editedId;
        if (id == null || id.isBlank()) return "";
        // A null parse result, or a parsed id missing from the item registry, counts as unbound
        // and yields the empty string.
        class_2960 parsed = class_2960.method_12829(id);
        return parsed != null && class_7923.field_41178.method_10250(parsed) ? id : "";
    }

    @Override
    protected void layout() {
        // Hands the three libraries over as method references, so their names are read from these
        // live maps when asked rather than copied now.
        EffectChoices.offerLibraries(projectiles::keySet, summonProfiles::keySet, crits::keySet);
        // layout can run again, for example on resize, so the menus from the previous run are
        // dropped before new ones are added.
        menus.clear();
        dock.place(left, top, PANEL_WIDTH, field_22789, field_22790);
        // Refreshes the dock now so it has content before the first frame is drawn.
        refreshPreview();
        idBox = new FieldBox(field_22793, contentLeft() + ID_LABEL_WIDTH, top + ID_Y,
                contentWidth() - ID_LABEL_WIDTH - SOURCE_WIDTH, ID_HEIGHT, class_2561.method_43473());
        idBox.method_1880(ID_MAX);
        // Restores the last typed id after a rebuild, or the original id on the first layout.
        idBox.method_1852(editedId == null ? definitionId : editedId);
        // Typing updates editedId, and that value is what the next rebuild restores.
        idBox.method_1863(value -> editedId = value);
        // A per-stack definition keeps its id.
        idBox.method_1888(!perStack);
        method_37063(idBox);
        if (!perStack) {
            // Both target pickers receive the live lists themselves, unlike giveTarget, which
            // passes copies.
            method_37063(PanelButton.of(class_2561.method_43471(KEY_PICK),
                    button -> field_22787.method_1507(new MatchTargetScreen(this,
                            matchItems, matchTags, matchCategories)))
                    .bounds(contentRight() - TARGET_BUTTON_WIDTH, top + TARGETS_Y,
                            TARGET_BUTTON_WIDTH, TARGET_BUTTON_HEIGHT).build());
            method_37063(PanelButton.of(class_2561.method_43471(KEY_EXCLUDE),
                    button -> field_22787.method_1507(new MatchTargetScreen(this,
                            excludeItems, excludeTags, excludeCategories)))
                    .bounds(contentRight() - TARGET_BUTTON_WIDTH,
                            top + TARGETS_Y + TARGET_BUTTON_HEIGHT + 2,
                            TARGET_BUTTON_WIDTH, TARGET_BUTTON_HEIGHT).build());
        }
        if (!perStack && canGive()) {
            method_37063(PanelButton.of(class_2561.method_43471(KEY_GIVE),
                    button -> giveTarget())
                    .bounds(contentRight() - TARGET_BUTTON_WIDTH, top + TARGETS_Y + 28,
                            TARGET_BUTTON_WIDTH, TARGET_BUTTON_HEIGHT).build());
        }
        // Reset is offered only in the full editor for an overridden definition. Remove-override
        // is offered only in a per-stack editor whose clear action was set through clearingWith
        // before layout ran.
        boolean resettable = !perStack && EquipmentRegistry.isOverridden(definitionId);
        boolean removable = perStack && onClear != null;
        List<class_4185> footer = new ArrayList<>();
        // Buttons that open a dropdown and so reserve room for its caret.
        Set<class_4185> anchors = new LinkedHashSet<>();
        footer.add(footerButton(class_2561.method_43471(KEY_ADD), button -> addEffect()));
        footer.add(footerButton(class_2561.method_43471(KEY_ADD_GROUP), button -> addGroup()));
        if (resettable) {
            footer.add(footerButton(class_2561.method_43471(KEY_RESET), button -> {
                // A refused reset tells the player and leaves the screen open with nothing
                // changed.
                if (!ConfigEdits.permitted()) {
                    ConfigEdits.tell(ConfigEdits.operatorOnly());
                    return;
                }
                // The config record is removed first, the local registry entry is restored next,
                // and the screen then returns to its parent without calling onSave.
                ConfigEdits.remove(EditConfigPayload.Kind.EQUIPMENT_CLEAR, definitionId);
                EquipmentRegistry.restoreLocal(definitionId);
                field_22787.method_1507(parent);
            }));
        }
        if (removable) {
            footer.add(footerButton(class_2561.method_43471(KEY_REMOVE_OVERRIDE),
                    button -> onClear.run()));
        }
        footer.add(footerButton(class_2561.method_43471(KEY_PASSIVES), button -> openPassives()));
        // Clicking the entities button opens the projectile library directly. Its dropdown offers
        // projectiles, summon profiles and crit groups.
        class_4185 entities = footerButton(class_2561.method_43471(KEY_ENTITIES),
                button -> openLibrary(projectileLibrary()));
        footer.add(entities);
        anchors.add(entities);
        menus.add(new DropdownMenu(entities, List.of(
                DropdownMenu.Option.always(class_2561.method_43471(KEY_PROJECTILES), () -> openLibrary(projectileLibrary())),
                DropdownMenu.Option.always(class_2561.method_43471(KEY_SUMMON_PROFILES), () -> openLibrary(summonLibrary())),
                DropdownMenu.Option.always(class_2561.method_43471(KEY_CRIT_GROUPS), () -> openLibrary(critLibrary())))));
        // The looks button opens the pose editor. Its dropdown adds the weapon category picker.
        class_4185 looks = footerButton(class_2561.method_43471(KEY_POSE), button -> openPoses());
        footer.add(looks);
        anchors.add(looks);
        menus.add(new DropdownMenu(looks, List.of(
                DropdownMenu.Option.always(class_2561.method_43471(KEY_POSE), this::openPoses),
                DropdownMenu.Option.always(class_2561.method_43471(KEY_CATEGORY), this::openWeaponCategory))));
        footer.add(footerButton(useLabel(), button -> openUse()));
        footer.add(footerButton(class_2561.method_43471(KEY_EXPORT), button -> export()));
        footer.add(footerButton(class_2561.method_43471(KEY_CLOSE), button -> field_22787.method_1507(parent)));
        footer.add(footerButton(class_2561.method_43471(KEY_APPLY), button -> save()));
        // The buttons were created with zero x and zero width; layoutFooter now sets both.
        layoutFooter(footer, anchors);
    }

    private class_4185 footerButton(class_2561 label, class_4185.class_4241 action) {
        // Registers each button as a widget 18 pixels tall, its bottom 10 pixels above the panel's
        // bottom edge.
        return method_37063(PanelButton.of(label, action)
                .bounds(0, top + PANEL_HEIGHT - 18 - 10,
                        0, 18).build());
    }

    /** Every footer button fits its own caption, the spare width is shared
     * between them and the last one ends at the panel's edge. */
    private void layoutFooter(List<class_4185> footer, Set<class_4185> anchors) {
        // Example: nine buttons give a span of 564 - 20 - 4 × 8 = 512. Natural widths totalling
        // 400 leave a spare of 112, so each button gets 12 and the first 112 % 9 = 4 buttons get
        // one pixel more.
        int span = PANEL_WIDTH - 20 - GAP * (footer.size() - 1);
        int[] widths = new int[footer.size()];
        int natural = 0;
        for (int index = 0; index < footer.size(); index++) {
            class_4185 button = footer.get(index);
            // A button's natural width is its caption plus 8, plus the caret width when it anchors
            // a dropdown.
            widths[index] = field_22793.method_27525(button.method_25369()) + 8
                    + (anchors.contains(button) ? DropdownMenu.caretWidth(field_22793) : 0);
            natural += widths[index];
        }
        int spare = span - natural;
        int x = left + 10;
        for (int index = 0; index < footer.size(); index++) {
            // With too little room the spare is negative, and each button shrinks in proportion to
            // its width, computed in long. Example: a spare of -45 over a natural total of 557
            // gives a 60-wide button -2700 / 557, truncated to -4.
            int share = spare >= 0 ? spare / footer.size() + (index < spare % footer.size() ? 1 : 0)
                    : (int) ((long) spare * widths[index] / natural);
            int width = widths[index] + share;
            // Integer shares can leave the total a few pixels short or long, so the last button
            // takes whatever width ends at the right margin, left + 10 + 544.
            if (index == footer.size() - 1) width = left + 10 + PANEL_WIDTH - 20 - x;
            class_4185 button = footer.get(index);
            button.method_46421(x);
            button.method_25358(width);
            x += width + GAP;
        }
    }

    /** Sets the action behind the remove-override button. */
    public EquipmentDetailScreen clearingWith(Runnable clear) {
        // Returns this so the call can be chained after the constructor.
        this.onClear = clear;
        return this;
    }

    /** False only for a listed item id that isn't a registered item. */
    private boolean matchesItem(String id) {
        // Only a raw item id can be checked against the registry; anything
        // else is presumed to match.
        if (id.isBlank() || !matchItems.contains(id)) return true;
        class_2960 parsed = class_2960.method_12829(id);
        // A listed id that fails to parse is also reported as unknown.
        return parsed != null && class_7923.field_41178.method_10250(parsed);
    }

    /** Draws the target list, a few rows at a time. */
    private void renderTargets(class_332 graphics, int mouseX, int mouseY) {
        // A per-stack editor draws no target list.
        if (perStack) return;
        List<String> rows = targetRows();
        int listY = top + TARGETS_Y;
        ScreenDraw.sunken(graphics, contentLeft(), listY - 1,
                targetListWidth(), TARGET_ROWS * TARGET_ROW_HEIGHT + 2);
        if (rows.isEmpty()) {
            // With no targets, the label says the definition applies by its id, or names the
            // registered item that the id binds to, in a different colour.
            String bound = boundItemId();
            class_2561 label = bound.isEmpty() ? class_2561.method_43471(KEY_APPLIES_ID)
                    : class_2561.method_43469(KEY_APPLIES_BOUND, bound);
            ScreenDraw.drawTrimmed(graphics, field_22793, label.getString(),
                    contentLeft() + TEXT_INSET, listY + 2,
                    targetListWidth() - TEXT_INSET * 2,
                    bound.isEmpty() ? -10725778 : -8394560);
            return;
        }
        int width = targetListWidth();
        // The scrollbar appears only beyond three rows and is drawn just inside the list's right
        // edge.
        if (rows.size() > TARGET_ROWS) {
            ScreenDraw.scrollbar(graphics, contentLeft() + width - SCROLLBAR_WIDTH - 1, listY,
                    TARGET_ROW_HEIGHT * TARGET_ROWS, TARGET_ROWS, rows.size(), targetScroll);
        }
        // Draws the rows from targetScroll to targetScroll + 2, or fewer at the end of the list.
        int last = Math.min(rows.size(), targetScroll + TARGET_ROWS);
        for (int index = targetScroll; index < last; index++) {
            String row = rows.get(index);
            int rowY = listY + (index - targetScroll) * TARGET_ROW_HEIGHT;
            boolean hovered = ScreenDraw.isWithin(mouseX, mouseY, contentLeft(),
                    rowY, width, TARGET_ROW_HEIGHT);
            if (hovered) graphics.method_25294(contentLeft() + 1, rowY, contentLeft() + width - 1,
                    rowY + TARGET_ROW_HEIGHT, 822083583);
            // Exclusion rows get their own colour, and hovering replaces both colours.
            int colour = row.startsWith(EXCLUDE_PREFIX)
                    ? -2520438 : -1251103;
            ScreenDraw.drawTrimmed(graphics, field_22793, targetLabel(row),
                    contentLeft() + TEXT_INSET, rowY + 2,
                    width - REMOVE_WIDTH - 8,
                    hovered ? -7359527 : colour);
            // The remove marker is drawn at the right of each row, but clickedTarget removes a row
            // clicked anywhere outside the scrollbar strip.
            graphics.method_51439(field_22793, class_2561.method_43471(KEY_REMOVE),
                    contentLeft() + width - REMOVE_WIDTH, rowY + 2,
                    hovered ? -2520438 : -10725778, false);
        }
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        int width = targetListWidth();
        int listY = top + TARGETS_Y;
        if (ScreenDraw.isWithin(mouseX, mouseY, contentLeft(), listY, width,
                TARGET_ROWS * TARGET_ROW_HEIGHT)) {
            // Each wheel event moves the list one row whatever its magnitude, since only the sign
            // is used. Scrolling up, a positive scrollY, lowers the offset.
            targetScroll = Math.clamp(targetScroll - (int) Math.signum(scrollY), 0,
                    Math.max(0, targetRows().size() - TARGET_ROWS));
            return true;
        }
        // Outside the target list, the wheel goes to the base class.
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    // ==== The target list's own scrollbar

    private int targetScrollbarX() {
        return contentLeft() + targetListWidth() - SCROLLBAR_WIDTH - 1;
    }

    private int targetListHeight() {
        return TARGET_ROWS * TARGET_ROW_HEIGHT;
    }

    private boolean beginTargetScrollDrag(double mouseX, double mouseY) {
        // Checked before clickedTarget, so a press on the scrollbar starts a drag instead of
        // removing the row beneath it.
        if (!perStack && ScreenDraw.onScrollbar(mouseX, mouseY, targetScrollbarX(),
                top + TARGETS_Y, targetListHeight(), TARGET_ROWS, targetRows().size())) {
            draggingTargets = true;
            // Jumps to the pressed position at once, before any drag event arrives.
            dragTargets(mouseY);
            return true;
        }
        return false;
    }

    private void dragTargets(double mouseY) {
        // Maps the pointer's y within the list to the index of the first visible row.
        targetScroll = ScreenDraw.scrollFromDrag(mouseY, top + TARGETS_Y,
                targetListHeight(), TARGET_ROWS, targetRows().size());
    }

    /** Unbinds the row under the pointer - click to remove. */
    private boolean clickedTarget(double mouseX, double mouseY) {
        List<String> rows = targetRows();
        if (rows.isEmpty()) return false;
        int listY = top + TARGETS_Y;
        int width = targetListWidth();
        // When the scrollbar shows, its strip plus two pixels are left out of the clickable width.
        int clickable = rows.size() > TARGET_ROWS ? width - SCROLLBAR_WIDTH - 2 : width;
        int last = Math.min(rows.size(), targetScroll + TARGET_ROWS);
        for (int index = targetScroll; index < last; index++) {
            int rowY = listY + (index - targetScroll) * TARGET_ROW_HEIGHT;
            if (ScreenDraw.isWithin(mouseX, mouseY, contentLeft(), rowY, clickable, TARGET_ROW_HEIGHT)) {
                // There is no confirmation; a single click removes the row.
                removeTarget(rows.get(index));
                return true;
            }
        }
        return false;
    }

    /** Readable label for a target row; a plain item shows its id beside its name. */
    private String targetLabel(String row) {
        // Example: "!#minecraft:logs" recurses on "#minecraft:logs" and yields "! #logs".
        if (row.startsWith(EXCLUDE_PREFIX)) return "! " + targetLabel(row.substring(EXCLUDE_PREFIX.length()));
        if (row.startsWith(TAG_PREFIX)) return TAG_PREFIX + shortName(row.substring(TAG_PREFIX.length()));
        if (row.startsWith(CATEGORY_PREFIX)) return StyleText.prettify(shortName(row.substring(CATEGORY_PREFIX.length())));
        // A plain item shows its prettified short name, then two spaces, then the full id, so a
        // row for "minecraft:iron_sword" ends with that id.
        return StyleText.prettify(shortName(row)) + "  " + row;
    }

    private void giveTarget() {
        // The give screen receives immutable snapshots of the included targets only; exclusions
        // are not passed.
        field_22787.method_1507(new GiveItemScreen(this, List.copyOf(matchItems),
                List.copyOf(matchTags), List.copyOf(matchCategories)));
    }

    private static String shortName(String id) {
        // Example: "minecraft:stick" gives "stick"; an id without a colon is returned unchanged.
        int colon = id.indexOf(':');
        return colon < 0 ? id : id.substring(colon + 1);
    }

    // ==== Passives ===================================================

    /** Edits the passive attribute bonuses in the tree editor. */
    private void openPassives() {
        // The tree editor starts from an immutable copy, and its result replaces the whole map. An
        // empty result clears each passive bonus.
        field_22787.method_1507(new EffectTreeScreen(this, class_2561.method_43471(KEY_PASSIVES),
                ATTRIBUTE_MAP_CODEC, Map.copyOf(passiveAttributes),
                saved -> {
                    passiveAttributes.clear();
                    passiveAttributes.putAll(saved.orElse(Map.of()));
                }).withSchema("@attribute_map"));
    }

    /** The shared shape of a named library: projectiles, summon profiles and crits. */
    private record Library<T>(String titleKey, String hintKey, Map<String, T> entries,
                              T sample, Codec<T> codec, String schema) {}

    /**
     * Wraps the live projectiles map, so changes made through the library land in this screen's
     * field directly. The summon and crit libraries do the same with their maps.
     */
    private Library<AffixEffects.Projectile> projectileLibrary() {
        return new Library<>(KEY_PROJECTILES, KEY_PROJECTILE_HINT, projectiles,
                EffectSchema.SAMPLE_PROJECTILE, AffixEffects.Projectile.CODEC,
                "@projectile");
    }

    private Library<SummonProfile> summonLibrary() {
        return new Library<>(KEY_SUMMON_PROFILES, KEY_SUMMON_PROFILE_HINT, summonProfiles,
                SummonProfile.EMPTY,
                SummonProfile.CODEC,
                "@summon_profile");
    }

    private Library<ScaledNumber.Crit> critLibrary() {
        return new Library<>(KEY_CRIT_GROUPS, KEY_CRIT_GROUP_HINT, crits,
                ScaledNumber.Crit.SAMPLE, ScaledNumber.Crit.CODEC,
                "@scaled_number/crit");
    }

    /** Opens a library's list of named entries. */
    private <T> void openLibrary(Library<T> library) {
        // Besides one row per entry name, the list screen receives four actions: one that opens a
        // name picker, removal bound to the live map, an action opening a named entry's editor,
        // and a per-name tooltip showing the reference form and a hint.
        field_22787.method_1507(new EquipmentListScreen(this, class_2561.method_43471(library.titleKey()),
                library.entries().keySet().stream()
                        .map(name -> new EquipmentListScreen.Entry(name,
                                class_2561.method_43470(LibraryRef.refTo(name))))
                        .toList(),
                () -> field_22787.method_1507(new ChoicePickerScreen(this,
                        class_2561.method_43471(KEY_LIBRARY_NAME),
                        List.copyOf(library.entries().keySet()), null,
                        picked -> {
                            // A new name is given the library's sample value, while an existing
                            // name keeps its value. Either way, its editor opens next.
                            library.entries().putIfAbsent(picked, library.sample());
                            openLibraryEntry(library, picked);
                        }).creatingNew(EquipmentDetailScreen::libraryName).handingOffOnPick()),
                library.entries()::remove,
                name -> openLibraryEntry(library, name),
                name -> List.of(class_2561.method_43470(LibraryRef.refTo(name)),
                        class_2561.method_43471(library.hintKey()).method_27692(class_124.field_1080))));
    }

    private <T> void openLibraryEntry(Library<T> library, String name) {
        T current = library.entries().get(name);
        // Does nothing for a name no longer in the library.
        if (current == null) return;
        // An empty save result keeps the previous value, so this editor never stores a null entry.
        field_22787.method_1507(new EffectTreeScreen(this,
                class_2561.method_43470(LibraryRef.refTo(name)),
                library.codec(), current,
                saved -> library.entries().put(name, saved.orElse(current)))
                .withSchema(library.schema()));
    }

    /** Library names are one token: trimmed, lower-cased, whitespace underscored. */
    private static Optional<String> libraryName(String typed) {
        String name = typed == null ? "" : typed.trim();
        // Lower-cased with Locale.ROOT so the result does not depend on the system language. After
        // the case and whitespace steps, "Fire Ball" becomes "fire_ball".
        name = LibraryRef.nameOf(name).toLowerCase(Locale.ROOT);
        name = name.replaceAll(WHITESPACE, NAME_SEPARATOR);
        // A name that ends up blank is rejected as empty.
        return name.isBlank() ? Optional.empty() : Optional.of(name);
    }

    // ==== Use + poses + categories ===================================

    private class_2561 useLabel() {
        return class_2561.method_43471(KEY_USE);
    }

    private void openUse() {
        // The use spec is replaced only when the editor calls back with a choice.
        field_22787.method_1507(new UseEditorScreen(this, use, chosen -> use = chosen));
    }

    private void openPoses() {
        // All three pose values are replaced together from one callback.
        field_22787.method_1507(new PoseEditorScreen(this, pose, offHandPose, poseTuning,
                (chosenPose, chosenOffHand, chosenTuning) -> {
                    pose = chosenPose;
                    offHandPose = chosenOffHand;
                    poseTuning = chosenTuning;
                }));
    }

    private void openWeaponCategory() {
        // The current category is preselected, or none when unset. Both a picked name and a newly
        // typed one pass through WeaponCategories.normalize before being stored.
        field_22787.method_1507(new ChoicePickerScreen(this, class_2561.method_43471(KEY_CATEGORY_PICKER),
                WeaponCategories.allNames(), weaponCategory.orElse(null),
                chosen -> weaponCategory = WeaponCategories.normalize(chosen))
                .creatingNew(WeaponCategories::normalize));
    }

    /** The definition assembled from the current fields. The id is taken as
     * given - callers decide its fallback. */
    private EquipmentDefinition currentDefinition(String id) {
        // Each collection is passed as an immutable copy, so a built definition is unaffected by
        // later edits on this screen. The three libraries are attached afterwards through the with
        // methods.
        return new EquipmentDefinition(id, Map.copyOf(effects), Map.copyOf(passiveAttributes),
                rarity, List.copyOf(innate), Map.copyOf(groups),
                pose, offHandPose, poseTuning,
                List.copyOf(matchItems), List.copyOf(matchTags), List.copyOf(matchCategories),
                List.copyOf(excludeItems), List.copyOf(excludeTags), List.copyOf(excludeCategories),
                use, weaponCategory, activeIn, swings, hideScopeTooltip, hideRarity)
                .withProjectiles(Map.copyOf(projectiles))
                .withSummonProfiles(Map.copyOf(summonProfiles))
                .withCrits(Map.copyOf(crits));
    }

    /**
     * Groups by name in insertion order, which is the order their rows lead the effect list.
     */
    private final Map<String, EffectGroup> groups = new LinkedHashMap<>();

    /** Copies the definition to the clipboard as pretty-printed JSON. */
    private void export() {
        String id = currentId();
        // A blank id exports nothing.
        if (id.isBlank()) return;
        EquipmentDefinition definition = currentDefinition(id);
        // If encoding fails, result() is empty, and neither the clipboard nor the exported flag
        // changes.
        EquipmentDefinition.CODEC.encodeStart(JsonOps.INSTANCE, definition).result()
                .ifPresent(json -> {
                    field_22787.field_1774.method_1455(new GsonBuilder().setPrettyPrinting().create().toJson(json));
                    exported = true;
                });
    }

    private void save() {
        String id = currentId();
        if (id.isBlank()) return;
        // A renamed override drops the record kept under its old id.
        if (!definitionId.isBlank() && !definitionId.equals(id)
                && EquipmentRegistry.isOverridden(definitionId)
                && ConfigEdits.permitted()) {
            // This cleanup needs a non-blank original id that differs from the new one, an
            // existing override and edit permission. Without permission the old record stays, and
            // the new definition is still saved below.
            ConfigEdits.remove(EditConfigPayload.Kind.EQUIPMENT_CLEAR, definitionId);
            EquipmentRegistry.forgetLocal(definitionId);
        }
        // The definition is built under the new id and passed to onSave before the screen closes.
        onSave.accept(currentDefinition(id));
        field_22787.method_1507(parent);
    }

    private void addEffect() {
        // Starts at the count plus one and steps past taken names. With effect1 and effect3
        // present, index 3 is taken, so the new effect is named effect4.
        int index = effects.size() + 1;
        String name = NEW_EFFECT + index;
        while (effects.containsKey(name)) name = NEW_EFFECT + (++index);
        // A new effect starts with the always trigger, an empty effect and no cooldown, and its
        // editor opens at once.
        effects.put(name, new TriggeredEffect(EquipmentTrigger.ALWAYS,
                EquipmentEffect.EMPTY,
                EffectCooldown.NONE,
                false));
        openEffect(name);
    }

    /** A new group starts empty under the first free name. */
    private void addGroup() {
        // Same naming as addEffect; with no groups yet, the first is named group1.
        int index = groups.size() + 1;
        String name = NEW_GROUP + index;
        while (groups.containsKey(name)) name = NEW_GROUP + (++index);
        groups.put(name, EffectGroup.EMPTY);
        openGroup(name);
    }

    /** Removes an effect from every group holding it. */
    private void dropFromGroups(String effect) {
        // Loops over a copy of the entries because the map is written inside the loop.
        for (Map.Entry<String, EffectGroup> named : new ArrayList<>(groups.entrySet())) {
            EffectGroup group = named.getValue();
            if (!group.holds(effect)) continue;
            List<EffectGroup.Entry> kept = new ArrayList<>();
            // Keeps the entries for other effects in their original order.
            for (EffectGroup.Entry entry : group.entries()) if (!entry.effect().equals(effect)) kept.add(entry);
            groups.put(named.getKey(), group.withEntries(kept));
        }
    }

    /** Effects a given group could take - ungrouped ones, and its own members. */
    private List<String> freeEffects(String owner) {
        // An effect held by any other group counts as claimed. Effects held only by the owner stay
        // offered, so its current members remain selectable.
        Set<String> claimed = new LinkedHashSet<>();
        for (Map.Entry<String, EffectGroup> named : groups.entrySet())
            if (!named.getKey().equals(owner))
                for (EffectGroup.Entry entry : named.getValue().entries())
                    claimed.add(entry.effect());
        List<String> free = new ArrayList<>();
        for (String name : names()) if (!claimed.contains(name)) free.add(name);
        return free;
    }

    private void openGroup(String name) {
        EffectGroup current = groups.get(name);
        if (current == null) return;
        field_22787.method_1507(new EffectGroupScreen(this, name, current,
                freeEffects(name), (key, edited) -> {
                    // A renamed group is removed and re-put, so it moves to the end of the order.
                    // Each entry's chance is then pushed into its effect.
                    if (!key.equals(name)) groups.remove(name);
                    groups.put(key, edited);
                    pushEntryChances(edited);
                }));
    }

    /** Writes each entry's chance into its effect's trigger. A full chance
     * clears the trigger's chance instead. */
    private void pushEntryChances(EffectGroup group) {
        for (EffectGroup.Entry entry : group.entries()) {
            TriggeredEffect effect = effects.get(entry.effect());
            // Entries that name a missing effect are skipped.
            if (effect == null) continue;
            // Example: an entry at 0.25 sets the trigger's chance to 0.25, while an entry at 1.0
            // clears it, so a full chance is stored as no chance.
            Optional<Float> chance = entry.chance() < 1f ? Optional.of(entry.chance()) : Optional.empty();
            effects.put(entry.effect(),
                    effect.withTrigger(effect.trigger().withChance(chance)));
        }
    }

    /** Copies an effect's chance back into the group entries holding it. */
    private void pullEntryChance(String effectKey, TriggeredEffect effect) {
        // An effect without its own chance leaves the group entries as they are.
        if (effect.trigger().chance().isEmpty()) return;
        float chance = effect.trigger().chance().get();
        for (Map.Entry<String, EffectGroup> named : groups.entrySet()) {
            EffectGroup group = named.getValue();
            EffectGroup.Entry entry = group.entryFor(effectKey);
            // Only entries whose chance differs are rewritten. setValue replaces a value without
            // changing the map's structure, so the loop can carry on.
            if (entry == null || entry.chance() == chance) continue;
            List<EffectGroup.Entry> replaced = new ArrayList<>(group.entries());
            replaced.set(replaced.indexOf(entry), new EffectGroup.Entry(effectKey, chance));
            named.setValue(group.withEntries(replaced));
        }
    }

    private void openEffect(String name) {
        TriggeredEffect current = effects.get(name);
        if (current == null) return;
        // The editor receives a supplier that builds the whole current definition on demand, using
        // currentId.
        field_22787.method_1507(new EffectEditorScreen(this, name, current,
                () -> currentDefinition(currentId()),
                (key, edited) -> {
                    // A renamed effect is removed and re-put at the end of the order. Its chance
                    // is then copied into any group entries under the new key.
                    if (!key.equals(name)) effects.remove(name);
                    effects.put(key, edited);
                    pullEntryChance(key, edited);
                }));
    }

    private List<String> names() {
        return new ArrayList<>(effects.keySet());
    }

    /**
     * One list row: key names a group or an effect, group marks a group row, and nested marks an
     * effect drawn under its group.
     */
    private record Row(String key, boolean group, boolean nested) {}

    /** Groups lead with their members nested under them, effects in a group
     * show only there, the ungrouped ones follow. */
    private List<Row> rows() {
        List<Row> rows = new ArrayList<>();
        Set<String> claimed = new LinkedHashSet<>();
        for (Map.Entry<String, EffectGroup> named : groups.entrySet()) {
            rows.add(new Row(named.getKey(), true, false));
            for (EffectGroup.Entry entry : named.getValue().entries()) {
                String effect = entry.effect();
                // Skips blank names and missing effects. claimed.add fails for an effect already
                // shown under an earlier group, so each effect appears once. Example: groups a{x,
                // y} and b{y} with effects x, y, z give rows a, x, y, b, z.
                if (!effect.isBlank() && effects.containsKey(effect) && claimed.add(effect))
                    rows.add(new Row(effect, false, true));
            }
        }
        for (String name : names()) if (!claimed.contains(name)) rows.add(new Row(name, false, false));
        return rows;
    }

    private Row rowAtIndex(int index) {
        List<Row> rows = rows();
        // An out-of-range index gives null, which rowKey and isGroupRow turn into null and false.
        return index < 0 || index >= rows.size() ? null : rows.get(index);
    }

    private boolean isGroupRow(int index) {
        Row row = rowAtIndex(index);
        return row != null && row.group();
    }

    private String rowKey(int index) {
        Row row = rowAtIndex(index);
        return row == null ? null : row.key();
    }

    @Override
    protected int listTop() {
        // A per-stack editor has no target block.
        return top + (perStack ? HEADER - TARGET_BLOCK : HEADER);
    }

    @Override
    protected int listBottom() {
        return top + PANEL_HEIGHT - FOOTER;
    }

    private int removeX() {
        return contentRight() - REMOVE_WIDTH;
    }

    /** Width of one meta column. */
    private int metaColumn() {
        // Integer division of the content width. The rarity, active-in and swings fields are one
        // column less GAP wide, and innate spans from its column to contentRight.
        return contentWidth() / META_COLUMNS;
    }

    private int rarityWidth() {
        return metaColumn() - GAP;
    }

    private int activeInX() {
        return contentLeft() + metaColumn();
    }

    private int activeInWidth() {
        return metaColumn() - GAP;
    }

    private int swingsX() {
        return activeInX() + metaColumn();
    }

    /** The innate field fills the last meta column. */
    private int innateX() {
        // Three columns in, after rarity, active-in and swings.
        return contentLeft() + metaColumn() * 3;
    }

    /** Marks a scope value as hidden from the tooltip. */
    private class_2561 scopeLabel(class_2561 value) {
        return hideScopeTooltip
                ? class_2561.method_43469(KEY_SCOPE_HIDDEN, value)
                : value;
    }

    private SwingHands nextSwings() {
        SwingHands[] values = SwingHands.values();
        // Wraps from the last constant back to the first.
        return values[(swings.ordinal() + 1) % values.length];
    }

    private ActiveIn nextActiveIn() {
        ActiveIn[] values = ActiveIn.values();
        return values[(activeIn.ordinal() + 1) % values.length];
    }

    /** Innate affixes are offered only when the primary target is a weapon. */
    private boolean isWeapon() {
        // A tag or category target counts only if its text is also a registered item id; any other
        // non-item id returns false.
        class_2960 parsed = class_2960.method_12829(primaryTarget());
        if (parsed == null || !class_7923.field_41178.method_10250(parsed)) return false;
        class_1799 stack = new class_1799(
                class_7923.field_41178.method_10223(parsed));
        // A registered item whose stack is empty, or one for which WeaponRegistryAccess gives no
        // raw attributes, is not treated as a weapon.
        return !stack.method_7960()
                && WeaponRegistryAccess.rawAttributesFor(stack) != null;
    }

    private void openInnate() {
        // The innate editor starts from a copy, and its result replaces the whole list.
        field_22787.method_1507(new InnateAffixScreen(this, List.copyOf(innate), slots -> {
            innate.clear();
            innate.addAll(slots);
        }));
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // An open menu takes the click first.
        for (DropdownMenu menu : menus) {
            if (menu.mouseClicked(field_22793, mouseX, mouseY)) return true;
        }
        // Next come the preview dock, the effect list's scrollbar, the target scrollbar and the
        // target rows, in that order. The first handler that accepts the click stops the rest.
        if (dock.click(mouseX, mouseY, field_22787)) return true;
        if (beginScrollDrag(mouseX, mouseY)) return true;
        if (beginTargetScrollDrag(mouseX, mouseY)) return true;
        if (clickedTarget(mouseX, mouseY)) return true;
        // A click anywhere on the rarity field advances the tier.
        if (ScreenDraw.isWithin(mouseX, mouseY, left + 10, top + META_Y, rarityWidth(), ROW_HEIGHT)) {
            // A right-click toggles hiding instead of advancing the tier.
            if (button == RIGHT_BUTTON) hideRarity = !hideRarity;
            else rarity = nextRarity();
            return true;
        }
        // Right-click on either scope field hides the scope from the tooltip.
        if (button == RIGHT_BUTTON && (ScreenDraw.isWithin(mouseX, mouseY, activeInX(), top + META_Y, activeInWidth(), ROW_HEIGHT)
                || ScreenDraw.isWithin(mouseX, mouseY, swingsX(), top + META_Y, activeInWidth(), ROW_HEIGHT))) {
            hideScopeTooltip = !hideScopeTooltip;
            return true;
        }
        // Only non-right clicks reach here, since right clicks on these fields were taken above.
        // Each click steps to the next constant, wrapping at the end.
        if (ScreenDraw.isWithin(mouseX, mouseY, activeInX(), top + META_Y, activeInWidth(), ROW_HEIGHT)) {
            activeIn = nextActiveIn();
            return true;
        }
        if (ScreenDraw.isWithin(mouseX, mouseY, swingsX(), top + META_Y, activeInWidth(), ROW_HEIGHT)) {
            swings = nextSwings();
            return true;
        }
        // The innate field takes clicks only when it is drawn, that is, when the primary target is
        // a weapon.
        if (isWeapon() && ScreenDraw.isWithin(mouseX, mouseY, innateX(), top + META_Y, contentRight() - innateX(), ROW_HEIGHT)) {
            openInnate();
            return true;
        }
        // A negative index, or an index past the rows, falls through to the base handler.
        int index = rowAt(mouseX, mouseY);
        String key = index < 0 ? null : rowKey(index);
        if (key == null) return super.method_25402(mouseX, mouseY, button);
        boolean group = isGroupRow(index);
        if (ScreenDraw.isWithin(mouseX, mouseY, removeX(), rowY(index), REMOVE_WIDTH, ROW_HEIGHT)) {
            // Removing a group leaves its effects in place, so they reappear as ungrouped rows.
            // Removing an effect also drops it from each group that holds it.
            if (group) groups.remove(key);
            else {
                effects.remove(key);
                dropFromGroups(key);
            }
            return true;
        }
        // Any other click on a row opens that group's or effect's editor.
        if (group) openGroup(key);
        else openEffect(key);
        return true;
    }

    private Optional<StyleRarity> nextRarity() {
        StyleRarity[] values = StyleRarity.values();
        // Example with three tiers: none, first, second, third, then none again.
        if (rarity.isEmpty()) return Optional.of(values[0]);
        int next = rarity.get().ordinal() + 1;
        return next >= values.length ? Optional.empty() : Optional.of(values[next]);
    }

    private int totalRows() {
        return rowCount();
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        // Cleared before anything is drawn, so a tooltip never outlives the hover that set it.
        tooltip = null;
        graphics.method_25294(0, 0, field_22789, field_22790, -1006172666);
        ScreenDraw.panel(graphics, left, top, PANEL_WIDTH, PANEL_HEIGHT);
        graphics.method_51439(field_22793, class_2561.method_43471(KEY_TITLE),
                left + 10, top + TITLE_Y, -2512551, false);
        if (exported) {
            class_2561 note = class_2561.method_43471(KEY_EXPORTED);
            graphics.method_51439(field_22793, note,
                    left + PANEL_WIDTH - 10 - field_22793.method_27525(note),
                    top + TITLE_Y, -7359527, false);
        }
        // The warning shows when the first included item is not a registered item id.
        if (!matchesItem(primaryTarget())) {
            class_2561 warning = class_2561.method_43471(KEY_UNKNOWN_ITEM);
            graphics.method_51439(field_22793, warning,
                    left + PANEL_WIDTH - 10 - field_22793.method_27525(warning),
                    top + META_Y - TEXT_INSET - 4, -2520438, false);
        }
        graphics.method_51439(field_22793, class_2561.method_43471(KEY_ID),
                left + 10, top + ID_Y + 3, -7107457, false);
        if (!perStack) {
            // The source reads as config when an override exists or when no data file supplied
            // this id.
            boolean fromConfig = EquipmentRegistry.isOverridden(definitionId) || !EquipmentRegistry.fromData(definitionId);
            class_2561 source = class_2561.method_43471(fromConfig ? KEY_SOURCE_CONFIG : KEY_SOURCE_DATA);
            graphics.method_51439(field_22793, source,
                    contentRight() - field_22793.method_27525(source),
                    top + ID_Y + 3,
                    fromConfig ? -8394560 : -10725778, false);
            graphics.method_51439(field_22793, class_2561.method_43471(KEY_TARGETS),
                    left + 10, top + TARGETS_Y - 10,
                    -7107457, false);
        }
        renderTargets(graphics, mouseX, mouseY);
        boolean rarityHover = ScreenDraw.isWithin(mouseX, mouseY, contentLeft(), top + META_Y, rarityWidth(), ROW_HEIGHT);
        ScreenDraw.rowBackground(graphics, contentLeft(), top + META_Y, rarityWidth(),
                ROW_HEIGHT - 2, 0, rarityHover, false);
        graphics.method_51439(field_22793, class_2561.method_43471(KEY_RARITY),
                contentLeft() + TEXT_INSET, top + META_Y + TEXT_INSET - 1,
                -1251103, false);
        class_2561 rarityValue = rarity
                .map(value -> class_2561.method_43470(StyleText.prettify(value.method_15434()))
                        .method_27692(value.color()))
                .orElse(class_2561.method_43471(KEY_NONE).method_27661().method_27692(class_124.field_1063));
        // A hidden rarity is marked rather than left blank, so it still reads as set.
        class_2561 rarityLabel = hideRarity
                ? class_2561.method_43469(KEY_SCOPE_HIDDEN, rarityValue)
                : rarityValue;
        graphics.method_51439(field_22793, rarityLabel,
                contentLeft() + rarityWidth() - TEXT_INSET - field_22793.method_27525(rarityLabel),
                top + META_Y + TEXT_INSET - 1, -7107457, false);
        if (rarityHover) tooltip = List.of(class_2561.method_43471(KEY_RARITY_HINT));

        boolean activeHover = ScreenDraw.isWithin(mouseX, mouseY, activeInX(), top + META_Y, activeInWidth(), ROW_HEIGHT);
        ScreenDraw.rowBackground(graphics, activeInX(), top + META_Y, activeInWidth(),
                ROW_HEIGHT - 2, 1, activeHover, false);
        graphics.method_51439(field_22793, class_2561.method_43471(KEY_ACTIVE_IN),
                activeInX() + TEXT_INSET, top + META_Y + TEXT_INSET - 1,
                -1251103, false);
        // The label key is the prefix plus the constant's method_15434 value, so each constant
        // needs a matching translation. The swings label follows the same rule.
        class_2561 activeLabel = scopeLabel(class_2561.method_43471(KEY_ACTIVE_IN_PREFIX + activeIn.method_15434()));
        graphics.method_51439(field_22793, activeLabel,
                activeInX() + activeInWidth() - TEXT_INSET - field_22793.method_27525(activeLabel),
                top + META_Y + TEXT_INSET - 1, -7107457, false);
        if (activeHover) tooltip = List.of(class_2561.method_43471(KEY_ACTIVE_IN_HINT));

        boolean swingsHover = ScreenDraw.isWithin(mouseX, mouseY, swingsX(), top + META_Y, activeInWidth(), ROW_HEIGHT);
        ScreenDraw.rowBackground(graphics, swingsX(), top + META_Y, activeInWidth(),
                ROW_HEIGHT - 2, 1, swingsHover, false);
        graphics.method_51439(field_22793, class_2561.method_43471(KEY_SWINGS),
                swingsX() + TEXT_INSET, top + META_Y + TEXT_INSET - 1,
                -1251103, false);
        class_2561 swingsLabel = scopeLabel(class_2561.method_43471(KEY_SWINGS_PREFIX + swings.method_15434()));
        graphics.method_51439(field_22793, swingsLabel,
                swingsX() + activeInWidth() - TEXT_INSET - field_22793.method_27525(swingsLabel),
                top + META_Y + TEXT_INSET - 1, -7107457, false);
        if (swingsHover) tooltip = List.of(class_2561.method_43471(KEY_SWINGS_HINT));

        // Innate slots are offered only on weapons.
        if (isWeapon()) {
            int innateWidth = contentRight() - innateX();
            boolean innateHover = ScreenDraw.isWithin(mouseX, mouseY, innateX(), top + META_Y, innateWidth, ROW_HEIGHT);
            ScreenDraw.rowBackground(graphics, innateX(), top + META_Y, innateWidth,
                    ROW_HEIGHT - 2, 1, innateHover, false);
            graphics.method_51439(field_22793, class_2561.method_43471(KEY_INNATE),
                    innateX() + TEXT_INSET, top + META_Y + TEXT_INSET - 1,
                    -1251103, false);
            // Shows the slot count, or the dimmed none label when there are no slots.
            class_2561 innateCount = innate.isEmpty()
                    ? class_2561.method_43471(KEY_NONE).method_27661().method_27692(class_124.field_1063)
                    : class_2561.method_43470(String.valueOf(innate.size()));
            graphics.method_51439(field_22793, innateCount,
                    contentRight() - TEXT_INSET - field_22793.method_27525(innateCount),
                    top + META_Y + TEXT_INSET - 1, -7107457, false);
        }

        ScreenDraw.sunken(graphics, left + 10, listTop() - 2,
                PANEL_WIDTH - 20, visibleRows() * ROW_HEIGHT + 4);

        // With no rows, only the empty message is drawn, but drawFooter still runs so widgets,
        // menus and tooltip appear.
        if (totalRows() == 0) {
            graphics.method_51439(field_22793, class_2561.method_43471(KEY_EMPTY),
                    left + 10 + TEXT_INSET, listTop() + TEXT_INSET,
                    -10725778, false);
            drawFooter(graphics, mouseX, mouseY, partialTick);
            return;
        }

        // The hovered index drives both the row highlight and the effect tooltip.
        int hovered = rowAt(mouseX, mouseY);
        int first = scroll;
        int last = Math.min(totalRows(), first + visibleRows());
        List<Row> visible = rows();
        for (int index = first; index < last; index++) {
            // The bounds check skips any index past the end of the freshly built row list.
            Row row = index < visible.size() ? visible.get(index) : null;
            if (row == null) continue;
            String name = row.key();
            boolean group = row.group();
            int y = rowY(index);
            boolean isHovered = (index == hovered);
            ScreenDraw.rowBackground(graphics, left + 10 + 1, y,
                    PANEL_WIDTH - 22,
                    ROW_HEIGHT - 1, index, isHovered, false);
            int textX = left + 10 + TEXT_INSET + (row.nested() ? NEST_INDENT : 0);
            if (row.nested())
                ScreenDraw.accentBar(graphics, left + 10 + NEST_BAR_X, y, ROW_HEIGHT - 1, -4609921);
            graphics.method_51439(field_22793,
                    group ? class_2561.method_43469(KEY_GROUP_LABEL, name) : class_2561.method_43470(name),
                    textX, y + TEXT_INSET,
                    group ? -2512551 : -1251103, false);
            if (group) {
                EffectGroup held = groups.get(name);
                StringBuilder text = new StringBuilder();
                // Example: an ungated group with chance 0.5, three entries and a 40-tick cooldown
                // reads "50% · 3 · 40t". A gated group starts with its trigger's description.
                if (held.gated()) text.append(held.trigger().describe()).append(" \u00b7 ");
                text.append(Math.round(held.chance() * 100)).append("% \u00b7 ").append(held.entries().size());
                if (held.onCooldown()) text.append(" \u00b7 ").append(held.cooldown().ticks()).append('t');
                if (held.windowed()) text.append(" \u00b7 ").append(held.duration()).append('t');
                if (held.limited()) text.append(" \u00b7 ").append(held.uses()).append('x');
                class_2561 summary = class_2561.method_43470(text.toString());
                graphics.method_51439(field_22793, summary,
                        removeX() - GAP - field_22793.method_27525(summary),
                        y + TEXT_INSET, -7107457, false);
            }
            graphics.method_51439(field_22793, class_2561.method_43471(KEY_REMOVE),
                    removeX() + GAP, y + TEXT_INSET,
                    -2520438, false);
            // Hovering an effect row shows its summary; a group row sets no tooltip.
            if (isHovered && !group) tooltip = EffectSummary.describe(name, effects.get(name));
        }
        // Last, so the rows drawn under it can't land on top of it.
        ScreenDraw.scrollbar(graphics, left + PANEL_WIDTH - 10 - 2,
                listTop(), visibleRows() * ROW_HEIGHT, visibleRows(), totalRows(), scroll);
        drawFooter(graphics, mouseX, mouseY, partialTick);
    }

    /** Draws the preview dock, widgets, menus and tooltip over everything else. */
    private void drawFooter(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // The preview is rebuilt each frame from the current fields, so unsaved edits show at
        // once.
        refreshPreview();
        dock.render(graphics, field_22793);
        drawWidgets(graphics, mouseX, mouseY, partialTick);
        for (DropdownMenu menu : menus) menu.render(graphics, field_22793, mouseX, mouseY);
        if (tooltip != null && !tooltip.isEmpty()) ScreenDraw.tooltip(graphics, field_22793, tooltip, mouseX, mouseY);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // The dock sees each drag, even one that the target scrollbar or the base class then
        // takes.
        dock.drag(mouseX, mouseY, field_22789, field_22790);
        // A drag on the target scrollbar belongs to it alone.
        if (draggingTargets) {
            dragTargets(mouseY);
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        dock.release();
        // Releasing any button ends a target drag.
        draggingTargets = false;
        return super.method_25406(mouseX, mouseY, button);
    }

    /** Refreshes the preview dock from the current fields. */
    private void refreshPreview() {
        class_1799 sample = PreviewSamples.first(matchItems, matchTags, matchCategories);
        // When the included targets yield an empty sample stack, the item named by the id is tried
        // instead.
        if (sample.method_7960()) sample = PreviewSamples.ofItem(boundItemId());
        dock.sample(sample);
        dock.preview(field_22787, currentDefinition(currentId()));
    }

}
