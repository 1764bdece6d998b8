/*
 * A config screen that lists every equipment definition in the registry, sorted by id and narrowed
 * by a search box. It also opens an editor for the item in the player's main hand. Rows and the
 * "new" button open an EquipmentDetailScreen whose save callback stores the definition through
 * ConfigEdits and EquipmentRegistry. The held-item button sends an ApplyStackEquipmentPayload that
 * stamps or clears the stack instead. The all and shown lists are rebuilt on each layout and after
 * each save, and the shown list drives row count, clicks and drawing, so a row index always means
 * a position in it.
 */
package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_7923;
import net.jalvoto.combat_styles.component.ModComponents;
import net.jalvoto.combat_styles.equipment.EquipmentDefinition;
import net.jalvoto.combat_styles.equipment.EquipmentProviders;
import net.jalvoto.combat_styles.equipment.EquipmentRegistry;
import net.jalvoto.combat_styles.equipment.PoseTuning;
import net.jalvoto.combat_styles.equipment.TriggeredEffect;
import net.jalvoto.combat_styles.equipment.UseSpec;
import net.jalvoto.combat_styles.network.ApplyStackEquipmentPayload;
import net.jalvoto.combat_styles.network.EditConfigPayload;
import net.jalvoto.combat_styles.network.NetworkManager;
import net.jalvoto.combat_styles.style.StyleText;

/**
 * Searchable list of every registered equipment definition. Clicking a row
 * opens its detail screen; saving sends the edit as a config change and
 * accepts it into the local registry.
 */
public class EquipmentEditorScreen extends PanelScreen {

    private static final int PANEL_WIDTH = 360;
    private static final int PANEL_HEIGHT = 240;
    /**
     * List rows start at top plus this offset, and the list ends FOOTER above the panel bottom,
     * giving a list area of 240 - 66 - 30 = 144 pixels.
     */
    private static final int HEADER = 66;          // title, hint, search box
    private static final int FOOTER = 30;          // the button row
    private static final int ROW_HEIGHT = 22;
    private static final int BUTTON_WIDTH = 70;
    private static final int GAP = 4;

    private static final int TITLE_Y = 10;
    private static final int HINT_Y = 22;
    private static final int SEARCH_Y = 38;
    private static final int SEARCH_HEIGHT = 14;
    private static final int NAME_Y = 4;
    private static final int DESC_Y = 13;
    private static final int INDEX_WIDTH = 14;
    private static final int SEARCH_MAX = 64;

    private static final String KEY_TITLE = "screen.combat_styles.equipment_editor";
    private static final String KEY_HINT = "screen.combat_styles.equipment_editor_hint";
    private static final String KEY_SEARCH = "screen.combat_styles.search_equipment";
    private static final String KEY_EMPTY = "screen.combat_styles.no_equipment";
    private static final String KEY_NEW = "screen.combat_styles.equipment_new";
    private static final String KEY_CURRENT = "screen.combat_styles.equipment_list_current";
    private static final String KEY_CLOSE = "gui.back";
    private static final String KEY_EFFECTS = "screen.combat_styles.equipment_effects";
    private static final String KEY_TIP_ID = "screen.combat_styles.equipment_tip_id";
    private static final String KEY_TIP_RARITY = "screen.combat_styles.equipment_tip_rarity";
    private static final String KEY_TIP_INNATE = "screen.combat_styles.equipment_tip_innate";
    private static final String KEY_OVERRIDDEN = "screen.combat_styles.equipment_overridden";
    private static final String BULLET = " · ";

    /**
     * Snapshot of the registry, sorted by id without regard to case; it is only refreshed by
     * reload.
     */
    private final List<EquipmentDefinition> all = new ArrayList<>();
    /**
     * The filtered subset of all, in the same order; row indices, rowCount and clicks all index
     * into this list.
     */
    private final List<EquipmentDefinition> shown = new ArrayList<>();
    /**
     * Rebuilt each frame by the render pass, and only set while a row is hovered.
     */
    private List<class_2561> tooltip;
    private class_342 searchBox;

    public EquipmentEditorScreen(class_437 parent) {
        super(class_2561.method_43471(KEY_TITLE), parent);
        // Runs before searchBox exists, so the first filter uses an empty needle and every
        // definition is shown.
        reload();
    }

    private void reload() {
        all.clear();
        all.addAll(EquipmentRegistry.all());
        all.sort((a, b) -> a.id().compareToIgnoreCase(b.id()));
        // Reapplies the current search text, so a reload after a save or layout keeps the user's
        // filter.
        refilter(searchBox == null ? "" : searchBox.method_1882());
    }

    private void refilter(String text) {
        // Lowercasing with Locale.ROOT on both sides makes the match case-insensitive without
        // locale effects, and trim ignores stray spaces.
        String needle = text == null ? "" : text.toLowerCase(Locale.ROOT).trim();
        shown.clear();
        for (EquipmentDefinition definition : all) {
            if (!needle.isEmpty()
                    && !definition.id().toLowerCase(Locale.ROOT).contains(needle)) {
                continue;
            }
            shown.add(definition);
        }
        // Keeps scroll inside the shrunken list; for example, with 3 matches and a visibleRows of
        // 8, the upper bound is max(0, -5) = 0, so scroll resets to 0.
        scroll = Math.clamp(scroll, 0, Math.max(0, shown.size() - visibleRows()));
    }

    @Override protected int panelWidth() { return PANEL_WIDTH; }
    @Override protected int panelHeight() { return PANEL_HEIGHT; }
    @Override protected int rowHeight() { return ROW_HEIGHT; }
    @Override protected int rowCount() { return shown.size(); }

    @Override
    protected void layout() {
        // Reloading here picks up definitions saved since the screen was last laid out.
        reload();

        // The text must be read from the old box before it is replaced, or a resize would wipe the
        // search.
        String previous = searchBox == null ? "" : searchBox.method_1882();
        searchBox = new FieldBox(field_22793, left + 10, top + SEARCH_Y,
                PANEL_WIDTH - 20, SEARCH_HEIGHT, class_2561.method_43473());
        searchBox.method_1880(SEARCH_MAX);
        searchBox.method_1852(previous);
        searchBox.method_47404(class_2561.method_43471(KEY_SEARCH));
        // Every edit to the text re-filters the list immediately.
        searchBox.method_1863(this::refilter);
        method_37063(searchBox);

        // The buttons are 18 high and sit 10 pixels above the panel bottom (top + 212), inside the
        // 30-pixel footer.
        int buttonY = top + PANEL_HEIGHT - 18 - 10;
        method_37063(PanelButton.of(class_2561.method_43471(KEY_NEW),
                        button -> openEffects(blank()))
                .bounds(left + 10, buttonY, BUTTON_WIDTH, 18).build());
        method_37063(PanelButton.of(class_2561.method_43471(KEY_CURRENT),
                        button -> openCurrent())
                .bounds(left + 10 + BUTTON_WIDTH + 10, buttonY,
                        BUTTON_WIDTH, 18).build());
        method_37063(PanelButton.of(class_2561.method_43471(KEY_CLOSE),
                        button -> field_22787.method_1507(parent))
                .bounds(left + PANEL_WIDTH - 10 - BUTTON_WIDTH,
                        buttonY, BUTTON_WIDTH, 18).build());
    }

    /**
     * Opens the definition of the main-hand item: the stack's own stamped
     * definition first, then a provider's, else a blank one keyed to the item
     * id. Saving stamps the stack; clearing removes the stamp.
     */
    private void openCurrent() {
        // With no player or an empty main hand, the button does nothing.
        var viewer = field_22787.field_1724;
        class_1799 held = viewer == null ? class_1799.field_8037 : viewer.method_6047();
        if (held.method_7960()) return;
        EquipmentDefinition existing = held.method_57824(ModComponents.STACK_EQUIPMENT.get());
        // A component stamped on the stack takes priority over any provider's definition.
        if (existing == null) existing = EquipmentProviders.definitionFor(held);
        EquipmentDefinition base = existing == null
                ? blankForStack(held) : withStackId(existing, held);
        field_22787.method_1507(new EquipmentDetailScreen(this, base,
                saved -> {
                    NetworkManager.sendApplyStackEquipment(
                            ApplyStackEquipmentPayload.applying(saved));
                    field_22787.method_1507(this);
                },
                true).clearingWith(held.method_57826(ModComponents.STACK_EQUIPMENT.get())
                ? () -> {
                    NetworkManager.sendApplyStackEquipment(
                            ApplyStackEquipmentPayload.clearing());
                    field_22787.method_1507(this);
                } : null));
    }

    /** The definition re-keyed to the held item's registry id. */
    private EquipmentDefinition withStackId(EquipmentDefinition source, class_1799 stack) {
        var id = class_7923.field_41178.method_10221(stack.method_7909());
        // If the registry returns no id, the source id is kept, and the check below then returns
        // source unchanged.
        String wanted = id == null ? source.id() : id.toString();
        if (wanted.equals(source.id())) return source;
        // Copies every field except the id, so the effects, pose and use settings carry over to
        // the re-keyed definition.
        return new EquipmentDefinition(wanted, source.effects(),
                source.attributes(), source.rarity(), source.innateAffixes(),
                source.groups(), source.pose(), source.offHandPose(),
                source.poseTuning(), source.items(), source.itemTags(),
                source.weaponCategories(), source.excludedItems(),
                source.excludedTags(), source.excludedCategories(),
                source.use(), source.weaponCategory(), source.activeIn(),
                source.swings(), source.hideScopeTooltip(),
                source.hideRarity(), source.projectiles(),
                source.summonProfiles(), source.crits());
    }

    private EquipmentDefinition blankForStack(class_1799 stack) {
        var id = class_7923.field_41178.method_10221(stack.method_7909());
        // Falls back to the id "stack" when the item has no registry id; the rest is empty maps
        // and lists with NONE tuning and use.
        return new EquipmentDefinition(id == null ? "stack" : id.toString(), java.util.Map.of(), java.util.Map.of(),
                Optional.empty(), List.of(), java.util.Map.of(), Optional.empty(), Optional.empty(), PoseTuning.NONE,
                List.of(), List.of(), List.of(), List.of(), List.of(), List.of(), UseSpec.NONE);
    }

    private EquipmentDefinition blank() {
        // Used by the "new" button, so a fresh definition starts with no effects, attributes or
        // filters.
        return new EquipmentDefinition("", java.util.Map.of(), java.util.Map.of(),
                Optional.empty(), List.of(), java.util.Map.of(), Optional.empty(), Optional.empty(),
                PoseTuning.NONE, List.of(), List.of(), List.of(), List.of(), List.of(), List.of(),
                UseSpec.NONE);
    }

    private void openEffects(EquipmentDefinition definition) {
        field_22787.method_1507(new EquipmentDetailScreen(this, definition, saved -> {
            // Only permitted users can save; others get the operator-only message and the registry
            // is left untouched.
            if (!ConfigEdits.permitted()) {
                ConfigEdits.tell(ConfigEdits.operatorOnly());
            } else if (ConfigEdits.save(EditConfigPayload.Kind.EQUIPMENT, saved.id(),
                    EquipmentDefinition.CODEC, saved)) {
                // The local registry is updated only after ConfigEdits.save reports success; a
                // false result is reported as the payload being too large.
                EquipmentRegistry.acceptLocal(saved);
            } else {
                ConfigEdits.tell(ConfigEdits.tooLarge());
            }
            // Runs in all three branches, so the list reflects whatever the registry now holds.
            reload();
        }));
    }

    @Override protected int listTop() { return top + HEADER; }
    @Override protected int listBottom() { return top + PANEL_HEIGHT - FOOTER; }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // A press on the scrollbar starts a drag and stops anything below from seeing the click.
        if (beginScrollDrag(mouseX, mouseY)) return true;
        int index = rowAt(mouseX, mouseY);
        // Clicks outside any row go to the superclass, which handles the search box and buttons.
        if (index < 0) return super.method_25402(mouseX, mouseY, button);
        openEffects(shown.get(index));
        return true;
    }

    private class_2561 summaryOf(EquipmentDefinition definition) {
        // Shows the count of triggered effects under each row name.
        return class_2561.method_43469(KEY_EFFECTS, definition.effects().size());
    }

    private List<class_2561> tooltipFor(EquipmentDefinition definition) {
        List<class_2561> lines = new ArrayList<>();
        // The tooltip reads: gold prettified name, grey raw id, then optional rarity, the innate
        // affix count, and one bullet per effect key.
        lines.add(class_2561.method_43470(StyleText.prettify(definition.id()))
                .method_27692(class_124.field_1065));
        lines.add(class_2561.method_43469(KEY_TIP_ID, definition.id())
                .method_27692(class_124.field_1063));
        definition.rarity().ifPresent(rarity -> lines.add(class_2561.method_43469(KEY_TIP_RARITY,
                StyleText.prettify(rarity.method_15434())).method_27692(class_124.field_1080)));
        if (!definition.innateAffixes().isEmpty()) {
            lines.add(class_2561.method_43469(KEY_TIP_INNATE, definition.innateAffixes().size())
                    .method_27692(class_124.field_1080));
        }
        for (Map.Entry<String, TriggeredEffect> entry : definition.effects().entrySet()) {
            lines.add(class_2561.method_43470(BULLET + entry.getKey()).method_27692(class_124.field_1063));
        }
        return lines;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // The superclass renders first; the dim overlay and panel are then painted over it, and
        // widgets are drawn explicitly later by drawWidgets.
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        // Cleared every frame so a tooltip never lingers after the mouse leaves a row.
        tooltip = null;
        graphics.method_25294(0, 0, field_22789, field_22790, -1006172666);

        ScreenDraw.panel(graphics, left, top, PANEL_WIDTH, PANEL_HEIGHT);
        graphics.method_51439(field_22793, class_2561.method_43471(KEY_TITLE),
                left + 10, top + TITLE_Y, -2512551, false);
        graphics.method_51439(field_22793, class_2561.method_43471(KEY_HINT),
                left + 10, top + HINT_Y, -7107457, false);

        ScreenDraw.sunken(graphics, left + 10, listTop() - 2,
                PANEL_WIDTH - 2 * 10, visibleRows() * ROW_HEIGHT + 4);

        if (shown.isEmpty()) {
            graphics.method_51439(field_22793, class_2561.method_43471(KEY_EMPTY),
                    left + 10 + INDEX_WIDTH, listTop() + NAME_Y, -10725778, false);
            // Widgets are still drawn on an empty list so the search box and buttons stay usable.
            drawWidgets(graphics, mouseX, mouseY, partialTick);
            return;
        }

        int hovered = rowAt(mouseX, mouseY);
        int first = scroll;
        // Only rows from scroll to scroll + visibleRows are drawn, capped at the list size so a
        // short filtered list draws fewer rows.
        int last = Math.min(shown.size(), first + visibleRows());
        for (int index = first; index < last; index++) {
            EquipmentDefinition definition = shown.get(index);
            int y = rowY(index);
            boolean isHovered = index == hovered;
            ScreenDraw.rowBackground(graphics, left + 10 + 1, y,
                    PANEL_WIDTH - 2 * 10 - 2, ROW_HEIGHT - 1, index, isHovered, false);

            graphics.method_51433(field_22793, StyleText.prettify(definition.id()),
                    left + 10 + 4, y + NAME_Y, -1251103, false);
            graphics.method_51439(field_22793, summaryOf(definition),
                    left + 10 + 4, y + DESC_Y, -7107457, false);

            // The mark appears when the registry reports an override for the id, or when the id
            // did not come from data.
            if (EquipmentRegistry.isOverridden(definition.id())
                    || !EquipmentRegistry.fromData(definition.id())) {
                class_2561 mark = class_2561.method_43471(KEY_OVERRIDDEN);
                graphics.method_51439(field_22793, mark,
                        left + PANEL_WIDTH - 10 - 4 - field_22793.method_27525(mark),
                        y + NAME_Y, -8394560, false);
            }

            if (isHovered) {
                // The hovered row's tooltip is stored now but drawn after the widgets, so it sits
                // above them.
                tooltip = tooltipFor(definition);
            }
        }

        // The scrollbar sits just inside the panel's right padding and spans the same height as
        // the visible rows.
        ScreenDraw.scrollbar(graphics, left + PANEL_WIDTH - 10 - 2, listTop(),
                visibleRows() * ROW_HEIGHT, visibleRows(), shown.size(), scroll);

        drawWidgets(graphics, mouseX, mouseY, partialTick);
        if (tooltip != null && !tooltip.isEmpty()) {
            ScreenDraw.tooltip(graphics, field_22793, tooltip, mouseX, mouseY);
        }
    }
}
