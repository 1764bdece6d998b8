/*
 * Shows an editable list of equipment entries in a fixed 340×224 panel. PanelScreen handles
 * scrolling and row hit-testing through the panel, row and list-bounds overrides here. Clicking a
 * row's rightmost column removes that entry from this screen's own copy and reports its id to
 * onRemove. Clicking elsewhere on a row hands the id to onEdit. The footer buttons invoke onAdd,
 * open the held stack's definition for editing, or return to the parent screen; the held-stack
 * editor sends a network payload and comes back to this screen.
 */
package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_437;

/**
 * A scrollable list with a subtitle.
 * Row clicks edit; the remove mark removes.
 */
public class EquipmentListScreen extends PanelScreen {
    /**
     * The id is what the callbacks receive and is drawn prettified. The value may be null, in
     * which case nothing is drawn to the right of the name.
     */
    public record Entry(String id, class_2561 value) {}

    private static final int PANEL_WIDTH = 340;
    private static final int PANEL_HEIGHT = 224;
    /**
     * Together with FOOTER, this leaves a list band from top+46 to top+194, which is 148 pixels:
     * room for 8 full rows of 18.
     */
    private static final int HEADER = 46;
    private static final int FOOTER = 30;
    private static final int ROW_HEIGHT = 18;
    private static final int BUTTON_WIDTH = 70;

    private static final int TITLE_Y = 10;
    private static final int HINT_Y = 24;
    private static final int TEXT_INSET = 5;
    /**
     * The last 14 pixels of each row are the remove hit area, where the remove mark is drawn.
     */
    private static final int REMOVE_WIDTH = 14;
    private static final String KEY_TITLE = "screen.combat_styles.equipment_list";
    private static final String KEY_HINT = "screen.combat_styles.equipment_list_hint";
    private static final String KEY_EMPTY = "screen.combat_styles.equipment_list_empty";
    private static final String KEY_ADD = "screen.combat_styles.equipment_list_add";
    private static final String KEY_CURRENT = "screen.combat_styles.equipment_list_current";
    private static final String KEY_REMOVE = "screen.combat_styles.slash_remove";
    private static final String KEY_CLOSE = "gui.back";

    private final class_2561 subtitle;
    /**
     * These buttons are drawn again at the end of each frame, after the backdrop and panel that
     * are painted over whatever super rendered.
     */
    private final List<class_339> footerButtons = new ArrayList<>();
    private final List<Entry> entries = new ArrayList<>();
    private final Runnable onAdd;
    private final java.util.function.Consumer<String> onRemove;
    private final java.util.function.Consumer<String> onEdit;
    private final java.util.function.Function<String, java.util.List<class_2561>> tooltips;
    /**
     * This is reset on every frame and set only while a row with non-empty tooltip lines is
     * hovered.
     */
    private java.util.List<class_2561> tooltip;

    public EquipmentListScreen(class_437 parent, class_2561 subtitle, List<Entry> entries, Runnable onAdd, java.util.function.Consumer<String> onRemove, java.util.function.Consumer<String> onEdit, java.util.function.Function<String, java.util.List<class_2561>> tooltips) {
        super(class_2561.method_43471(KEY_TITLE), parent);
        this.subtitle = subtitle;
        // The entries are copied, so removing a row later changes only this screen's list and
        // never the caller's.
        this.entries.addAll(entries);
        this.onAdd = onAdd;
        this.onRemove = onRemove;
        this.onEdit = onEdit;
        this.tooltips = tooltips;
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
        return entries.size();
    }

    /**
     * Registers the widget with the screen and also records it for the footer redraw; it returns
     * the widget so it can be used inline.
     */
    private <T extends class_339> T combat_styles$footer(T widget) {
        footerButtons.add(widget);
        return this.method_37063(widget);
    }

    private void renderFooter(class_332 graphics, int mouseX, int mouseY, float partial) {
        for (class_339 button : footerButtons) {
            button.method_25394(graphics, mouseX, mouseY, partial);
        }
    }

    // Edit what is in the held slot right here; the change syncs that stack.
    private void openCurrent() {
        net.minecraft.class_1657 viewer = this.field_22787.field_1724;
        // Without a player the stack counts as empty, so the method returns on the next line and
        // no screen opens.
        net.minecraft.class_1799 held = viewer == null ? net.minecraft.class_1799.field_8037 : viewer.method_6047();
        if (held.method_7960()) return;
        net.jalvoto.combat_styles.equipment.EquipmentDefinition existing = held.method_57824(net.jalvoto.combat_styles.component.ModComponents.STACK_EQUIPMENT.get());
        // Edits the stack's existing equipment component if it has one; otherwise it starts from a
        // blank definition.
        net.jalvoto.combat_styles.equipment.EquipmentDefinition base = existing != null ? existing : blankForStack(held);
        // A clear action is given only when the stack already carries the component; otherwise
        // null is passed and no clearing is offered.
        this.field_22787.method_1507(new EquipmentDetailScreen(this, base,
                saved -> {
                    // Sends the saved definition to be applied to the held stack, then reopens
                    // this list.
                    net.jalvoto.combat_styles.network.NetworkManager.sendApplyStackEquipment(net.jalvoto.combat_styles.network.ApplyStackEquipmentPayload.applying(saved));
                    this.field_22787.method_1507(this);
                },
                true).clearingWith(held.method_57826(net.jalvoto.combat_styles.component.ModComponents.STACK_EQUIPMENT.get()) ? () -> {
            net.jalvoto.combat_styles.network.NetworkManager.sendApplyStackEquipment(net.jalvoto.combat_styles.network.ApplyStackEquipmentPayload.clearing());
            this.field_22787.method_1507(this);
        } : null));
    }

    // Minimal empty definition for a stack that has no equipment yet.
    private net.jalvoto.combat_styles.equipment.EquipmentDefinition blankForStack(net.minecraft.class_1799 stack) {
        // The item's registry id path becomes the definition id, for example "iron_sword" for an
        // item whose id path is iron_sword; "stack" is used if no id is found.
        net.minecraft.class_2960 id = net.minecraft.class_7923.field_41178.method_10221(stack.method_7909());
        // Every other field is empty, absent or NONE, so only the id carries information.
        return new net.jalvoto.combat_styles.equipment.EquipmentDefinition(id == null ? "stack" : id.method_12832(),
                java.util.Map.of(), java.util.Map.of(), java.util.Optional.empty(), java.util.List.of(),
                java.util.Map.of(), java.util.Optional.empty(), java.util.Optional.empty(),
                net.jalvoto.combat_styles.equipment.PoseTuning.NONE, java.util.List.of(),
                java.util.List.of(), java.util.List.of(), java.util.List.of(), java.util.List.of(), java.util.List.of(),
                net.jalvoto.combat_styles.equipment.UseSpec.NONE);
    }

    @Override
    protected int listTop() {
        return top + HEADER;
    }

    @Override
    protected int listBottom() {
        // The list ends 30 pixels above the panel's bottom, at top+194.
        return top + PANEL_HEIGHT - FOOTER;
    }

    @Override
    protected void layout() {
        // Clearing first keeps repeated layout calls from piling up stale buttons in the redraw
        // list.
        this.footerButtons.clear();
        int buttonY = footerTop();
        // Add sits at the content's left edge, Current 80 pixels to its right (70 wide plus a 10
        // gap), and Back is right-aligned.
        combat_styles$footer(PanelButton.of(class_2561.method_43471(KEY_ADD), b -> onAdd.run())
                .bounds(contentLeft(), buttonY, BUTTON_WIDTH, 18).build());
        combat_styles$footer(PanelButton.of(class_2561.method_43471(KEY_CURRENT), b -> openCurrent())
                .bounds(contentLeft() + BUTTON_WIDTH + 10, buttonY, BUTTON_WIDTH, 18).build());
        combat_styles$footer(PanelButton.of(class_2561.method_43471(KEY_CLOSE), b -> this.field_22787.method_1507(parent))
                .bounds(contentRight() - BUTTON_WIDTH, buttonY, BUTTON_WIDTH, 18).build());
    }

    private int removeX() {
        return contentRight() - REMOVE_WIDTH;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // A press on the scrollbar starts a drag and takes priority over row clicks.
        if (beginScrollDrag(mouseX, mouseY)) {
            return true;
        }
        int index = rowAt(mouseX, mouseY);
        // Clicks outside every row fall through to the default handling, which reaches the footer
        // buttons.
        if (index < 0) {
            return super.method_25402(mouseX, mouseY, button);
        }
        String id = entries.get(index).id();
        // Removal happens first in the local list so the row vanishes at once, then onRemove is
        // told.
        if (ScreenDraw.isWithin(mouseX, mouseY, removeX(), rowY(index), REMOVE_WIDTH, ROW_HEIGHT)) {
            entries.remove(index);
            onRemove.accept(id);
            return true;
        }
        // With no edit callback, a row click is still consumed but does nothing.
        if (onEdit != null) {
            onEdit.accept(id);
        }
        return true;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        this.tooltip = null;
        // Fills the whole screen as a backdrop behind the panel.
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, -1006172666);
        ScreenDraw.panel(graphics, this.left, this.top, PANEL_WIDTH, PANEL_HEIGHT);

        graphics.method_51439(this.field_22793, subtitle, this.left + 10, this.top + TITLE_Y, -2512551, false);
        graphics.method_51439(this.field_22793, class_2561.method_43471(KEY_HINT), this.left + 10, this.top + HINT_Y, -7107457, false);
        // The sunken frame starts 2 pixels above the list and is 4 pixels taller than the visible
        // rows.
        ScreenDraw.sunken(graphics, this.left + 10, this.listTop() - 2, PANEL_WIDTH - 2 * 10, visibleRows() * ROW_HEIGHT + 4);

        // An empty list shows only the message and the footer, with no rows and no scrollbar.
        if (entries.isEmpty()) {
            graphics.method_51439(this.field_22793, class_2561.method_43471(KEY_EMPTY), this.left + 10 + TEXT_INSET, this.listTop() + TEXT_INSET, -10725778, false);
            renderFooter(graphics, mouseX, mouseY, partialTick);
            return;
        }

        int hovered = rowAt(mouseX, mouseY);
        int first = this.scroll;
        // Draws at most visibleRows rows from the scroll offset, clamped to the list size. For
        // example, with scroll 3, 8 visible rows and 5 entries, only rows 3 and 4 are drawn.
        int last = Math.min(entries.size(), first + visibleRows());
        for (int index = first; index < last; index++) {
            Entry entry = entries.get(index);
            int y = rowY(index);
            boolean isHovered = index == hovered;
            ScreenDraw.rowBackground(graphics, this.left + 10 + 1, y, PANEL_WIDTH - 2 * 10 - 2, ROW_HEIGHT - 1, index, isHovered, false);
            // Names are trimmed to 190 pixels so they do not run into the value column.
            ScreenDraw.drawTrimmed(graphics, this.field_22793, net.jalvoto.combat_styles.style.StyleText.prettify(entry.id()), this.left + 10 + TEXT_INSET, y + TEXT_INSET, 190, -1251103);
            if (entry.value() != null) {
                // The value is right-aligned to end 6 pixels before the remove column, and it is
                // brighter while its row is hovered.
                graphics.method_51439(this.field_22793, entry.value(), removeX() - this.field_22793.method_27525(entry.value()) - 6, y + TEXT_INSET, isHovered ? -7359527 : -7107457, false);
            }
            graphics.method_51439(this.field_22793, class_2561.method_43471(KEY_REMOVE), removeX() + 3, y + TEXT_INSET, -2520438, false);
            if (isHovered && tooltips != null) {
                java.util.List<class_2561> lines = tooltips.apply(entry.id());
                // Null or empty tooltip lines leave the tooltip unset, so no box is drawn.
                if (lines != null && !lines.isEmpty()) tooltip = lines;
            }
        }
        // The scrollbar runs along the panel's inner right edge, spanning exactly the visible
        // rows.
        ScreenDraw.scrollbar(graphics, this.left + PANEL_WIDTH - 10 - 2, this.listTop(), visibleRows() * ROW_HEIGHT, visibleRows(), entries.size(), this.scroll);
        // Drawn after the rows so the tooltip sits on top of them.
        if (tooltip != null && !tooltip.isEmpty()) {
            ScreenDraw.tooltip(graphics, this.field_22793, tooltip, mouseX, mouseY);
        }
        renderFooter(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
