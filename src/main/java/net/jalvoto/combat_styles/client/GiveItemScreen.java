/*
 * Lists items in a searchable picker and puts the picked stack into the local player's inventory.
 * Both item lists are filled once, lazily, on the first choices call: targets from explicit ids,
 * then tag members, then weapon-category matches, deduplicated by id, and everything from the
 * whole item registry. The two tab buttons swap which list the base picker shows. Picking a row
 * only records it; the Give button copies it with the chosen amount into an empty slot, or the
 * selected hotbar slot, and sends it through the creative-mode interaction path.
 */
package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.jalvoto.combat_styles.equipment.WeaponMatch;

/**
 * Picker for giving an item. It opens on the target items and offers every registered item behind
 * a second tab.
 *
 * <p>Giving only works for a player in creative mode.
 */
public class GiveItemScreen extends PickerScreen<class_1799> {
    private static final int PANEL_WIDTH = 340;
    private static final int PANEL_HEIGHT = 232;
    private static final int ROW_HEIGHT = 18;
    private static final int TAB_WIDTH = 80;
    private static final int TAB_Y = 46;
    private static final int ICON_SIZE = 16;
    private static final int EXTRA_HEADER = 22;

    private static final int ITEM_SLOT_OFFSET = 36;
    private static final int STACK_STEP = 8;

    private static final String KEY_TITLE = "screen.combat_styles.give_picker";
    private static final String KEY_SEARCH = "screen.combat_styles.search_items";
    private static final String KEY_COUNT = "screen.combat_styles.give_count";
    private static final String KEY_TAB_TARGETS = "screen.combat_styles.give_tab_targets";
    private static final String KEY_TAB_ALL = "screen.combat_styles.item_tab_all";
    private static final String KEY_EMPTY = "screen.combat_styles.no_items";
    private static final String KEY_GIVE = "screen.combat_styles.equipment_give";
    private static final String KEY_AMOUNT = "screen.combat_styles.give_amount";

    /** Item ids listed as targets. */
    private final List<String> targetIds;
    /** Item tags whose members are listed as targets. */
    private final List<String> targetTags;
    /** Weapon categories whose matching items are listed as targets. */
    private final List<String> targetCategories;
    /**
     * Filled by collect from ids, tags and categories, in that order, without repeating an item
     * id.
     */
    private final List<class_1799> targets = new ArrayList<>();
    /**
     * Every registry item except those whose stack is empty; its emptiness doubles as the "not yet
     * collected" flag for choices.
     */
    private final List<class_1799> everything = new ArrayList<>();

    /**
     * Starts on the targets tab; collect turns this off when no target resolved.
     */
    private boolean showingTargets = true;
    /** The row last picked. */
    private class_1799 chosen = class_1799.field_8037;
    /**
     * Cycles 1, 8, 64 via the amount button and is clamped to the item's max stack size on give.
     */
    private int amount = 1;

    public GiveItemScreen(class_437 parent, List<String> targetIds) {
        this(parent, targetIds, List.of(), List.of());
    }

    public GiveItemScreen(class_437 parent, List<String> targetIds, List<String> targetTags,
                          List<String> targetCategories) {
        super(class_2561.method_43471(KEY_TITLE), parent);
        // Null lists become empty and the rest are copied, so later changes by the caller do not
        // reach the screen.
        this.targetIds = targetIds == null ? List.of() : List.copyOf(targetIds);
        this.targetTags = targetTags == null ? List.of() : List.copyOf(targetTags);
        this.targetCategories = targetCategories == null ? List.of() : List.copyOf(targetCategories);
    }

    /** Targets first, then every item in the registry, so either tab has its answer ready. */
    private void collect() {
        targets.clear();
        everything.clear();

        // Shared by all three target sources so an item reached by id, tag and category is listed
        // once, at its first position.
        Set<String> seen = new LinkedHashSet<>();
        for (String id : targetIds) {
            class_2960 parsed = class_2960.method_12829(id);
            // Ids that fail to parse or are not registered are skipped silently.
            if (parsed == null || !class_7923.field_41178.method_10250(parsed) || !seen.add(id)) continue;
            targets.add(new class_1799(class_7923.field_41178.method_10223(parsed)));
        }
        collectTagged(seen);
        collectCategorised(seen);
        for (class_1792 item : class_7923.field_41178) {
            class_1799 stack = new class_1799(item);
            if (!stack.method_7960()) everything.add(stack);
        }

        // With an empty target list the picker opens on the full registry instead of an empty tab.
        if (targets.isEmpty()) showingTargets = false; // nothing to narrow to, so open wide
    }

    private void collectTagged(Set<String> seen) {
        for (String tag : targetTags) {
            class_2960 parsed = class_2960.method_12829(tag);
            if (parsed == null) continue;

            // Builds an item tag key and tests every registered item against it, one full registry
            // pass per tag.
            class_6862<class_1792> key = class_6862.method_40092(class_7924.field_41197, parsed);
            for (class_1792 item : class_7923.field_41178) {
                class_1799 stack = new class_1799(item);
                if (!stack.method_7960() && stack.method_31573(key) && seen.add(idOf(stack))) targets.add(stack);
            }
        }
    }

    private void collectCategorised(Set<String> seen) {
        // Skips the registry pass entirely when no categories were given.
        if (targetCategories.isEmpty()) return;
        for (class_1792 item : class_7923.field_41178) {
            class_1799 stack = new class_1799(item);
            // The first check avoids calling WeaponMatch on items already listed; the seen.add
            // below still guards the insert.
            if (stack.method_7960() || seen.contains(idOf(stack))) continue;
            if (WeaponMatch.matches(stack, targetCategories, List.of()) && seen.add(idOf(stack))) {
                targets.add(stack);
            }
        }
    }

    private static String idOf(class_1799 stack) {
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        // An item without a registry id yields an empty string, which then sorts and searches as
        // blank.
        return id == null ? "" : id.toString();
    }

    @Override protected int panelWidth() { return fittedWidth(PANEL_WIDTH); }

    /** The icon and name share the row with the item's id. */
    @Override protected int rowWidth(class_1799 row) {
        // The measured width is the display name plus the icon, with the id text handed separately
        // to splitRowWidth.
        return splitRowWidth(field_22793.method_1727(row.method_7964().getString()) + ICON_SIZE, idOf(row), ROW_HEIGHT);
    }
    @Override protected int panelHeight() { return PANEL_HEIGHT; }
    @Override protected int rowHeight() { return ROW_HEIGHT; }
    @Override protected int listTop() { return super.listTop() + EXTRA_HEADER; }
    @Override protected boolean searchable() { return true; }
    /**
     * Keeps the screen open so several items can be given without reopening it.
     */
    @Override protected boolean closeOnPick() { return false; }

    @Override
    protected List<class_1799> choices() {
        // Collects on first use; after that both lists are reused and only showingTargets selects
        // between them.
        if (everything.isEmpty()) collect();
        return showingTargets ? targets : everything;
    }

    /** Includes the id, since that is what people recognise an item by. */
    @Override
    protected String searchTextOf(class_1799 row) {
        // Name is lowercased with the root locale, so matching does not depend on the player's
        // language.
        return idOf(row) + " " + row.method_7964().getString().toLowerCase(Locale.ROOT);
    }

    @Override protected class_2561 searchHint() { return class_2561.method_43471(KEY_SEARCH); }

    @Override
    protected class_2561 headerNote() {
        return class_2561.method_43469(KEY_COUNT, visible().size());
    }

    @Override protected class_2561 emptyLabel() { return class_2561.method_43471(KEY_EMPTY); }

    @Override protected void onPicked(class_1799 row) { chosen = row; }

    @Override
    protected void addFooterButtons(int buttonY) {
        super.addFooterButtons(buttonY);

        method_37063(PanelButton.of(class_2561.method_43471(KEY_TAB_TARGETS),
                        button -> switchTab(true))
                .bounds(contentLeft(), top + TAB_Y, TAB_WIDTH, 16).build());
        method_37063(PanelButton.of(class_2561.method_43471(KEY_TAB_ALL),
                        button -> switchTab(false))
                .bounds(contentLeft() + TAB_WIDTH + 4, top + TAB_Y, TAB_WIDTH, 16).build());

        method_37063(PanelButton.of(amountLabel(), button -> {
            // Each press multiplies by 8 until 64 is reached, then wraps: 1 to 8, 8 to 64, 64 to
            // 1.
            amount = amount >= 64 ? 1 : amount * STACK_STEP;
            button.method_25355(amountLabel());
        }).bounds(contentLeft() + 168, top + TAB_Y, TAB_WIDTH / 2, 16).build());

        // Placed one button width plus a gap left of the right edge, beside the buttons the base
        // class adds.
        method_37063(PanelButton.of(class_2561.method_43471(KEY_GIVE), button -> give())
                .bounds(contentRight() - 148 - 4, buttonY, 74, 18).build());
    }

    private class_2561 amountLabel() {
        return class_2561.method_43469(KEY_AMOUNT, amount);
    }

    private void switchTab(boolean toTargets) {
        showingTargets = toTargets;
        scroll = 0;
        reload();
    }

    private void give() {
        // Does nothing unless a row is picked, a player exists and that player's abilities report
        // creative mode.
        if (chosen.method_7960() || field_22787.field_1724 == null
                || !field_22787.field_1724.method_31549().field_7477) return;

        class_1799 stack = chosen.method_7972();
        // Copies before resizing so the listed row keeps its count; amount 64 on an item with max
        // stack 16 gives 16.
        stack.method_7939(Math.min(amount, stack.method_7914()));

        class_1661 inventory = field_22787.field_1724.method_31548();
        int slot = inventory.method_7376();
        // With no empty slot the stack replaces whatever is in the currently selected hotbar slot.
        if (slot < 0) slot = inventory.field_7545;
        inventory.method_5447(slot, stack);
        // The inventory is updated locally first, then the same stack is sent to the slot index
        // the creative interaction expects.
        field_22787.field_1761.method_2909(stack, slotIndexOf(slot));
    }

    /** Hotbar slots sit after the main inventory in the player's screen slots. */
    private static int slotIndexOf(int slot) {
        // Inventory indices below the hotbar size are shifted by 36, so hotbar slot 0 maps to 36;
        // main inventory indices pass through unchanged.
        return slot < class_1661.method_7368() ? slot + ITEM_SLOT_OFFSET : slot;
    }

    @Override
    protected void renderRow(class_332 graphics, class_1799 row, int index,
                             int x, int y, int width, boolean hovered) {
        // Compares by item id, so any row for the same item as the picked one shows as selected.
        boolean selected = !chosen.method_7960() && idOf(row).equals(idOf(chosen));
        ScreenDraw.rowBackground(graphics, x + 1, y, width - 2, ROW_HEIGHT - 1, index, hovered, selected);
        graphics.method_51427(row, x + 2, y);

        // The shortened id is measured only to reserve space; the name gets the remaining width
        // after the icon and 14 pixels of padding.
        String id = shortId(idOf(row), width);
        int idWidth = field_22793.method_1727(id);
        ScreenDraw.drawTrimmed(graphics, field_22793, row.method_7964().getString(),
                x + ICON_SIZE + 6, y + 4,
                width - idWidth - ICON_SIZE - 14, selected ? 0xFF7FE8C0 : 0xFFECE8E1);
        // The id is drawn anchored 4 pixels inside the right edge in a muted colour, with the row
        // width passed for shortening.
        drawId(graphics, idOf(row), x + width - 4, y + 4, width, 0xFF938C7F);
    }
}
