package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_7923;

/**
 * Picks an item by id. Lists real items rather than making a player type an id out of memory,
 * with a search over both the id and the name so either reads.
 *
 * <p>Two tabs: what the player carries (one entry per id, offhand included) and every registered
 * item. The currently set id is highlighted in the list.
 */
public class ItemPickerScreen extends PickerScreen<class_1799> {

  private static final int PANEL_WIDTH = 340;
  private static final int PANEL_HEIGHT = 232;
  /** Tall enough for a 16px item icon. */
  private static final int ROW_HEIGHT = 18;

  private static final int TAB_WIDTH = 80;
  private static final int TAB_Y = 24;

  private static final int ICON_SIZE = 16;

  /**
   * Room under the title for the row of tab buttons.
   */
  private static final int EXTRA_HEADER = 22;

  private static final String KEY_TITLE = "screen.combat_styles.item_picker";
  private static final String KEY_SEARCH = "screen.combat_styles.search_items";
  private static final String KEY_COUNT = "screen.combat_styles.item_count";
  private static final String KEY_TAB_INVENTORY = "screen.combat_styles.item_tab_inventory";
  private static final String KEY_TAB_ALL = "screen.combat_styles.item_tab_all";
  private static final String KEY_EMPTY = "screen.combat_styles.no_items";

  private final Consumer<String> onPick;
  private final String current;
  /** The player's carried items and offhand, one per id, in slot order. */
  private final List<class_1799> inventory = new ArrayList<>();
  /** Every registered item, built the first time the list is asked for. */
  private final List<class_1799> everything = new ArrayList<>();

  private boolean showingInventory = true;

  public ItemPickerScreen(class_437 parent, String current, Consumer<String> onPick) {
    super(class_2561.method_43471(KEY_TITLE), parent);
    // A null current id becomes empty, so the highlight comparison needs no null check.
    this.current = current == null ? "" : current;
    this.onPick = onPick;
  }

  /** Reads the live inventory and the item registry, the first time the choices are needed. */
  private void collect() {
    inventory.clear();
    everything.clear();
    // Keyed on item id, so stacks of one item with different data collapse to the first one in
    // slot order.
    Set<String> seen = new LinkedHashSet<>();
    // With no player, the inventory tab is empty but the full registry is still listed.
    if (field_22787 != null && field_22787.field_1724 != null) {
      for (class_1799 stack : field_22787.field_1724.method_31548().field_7547) {
        if (!stack.method_7960() && seen.add(idOf(stack))) {
          inventory.add(stack);
        }
      }
      class_1799 offhand = field_22787.field_1724.method_6079();
      // The offhand is checked last, so it only adds an item the main inventory does not already
      // hold.
      if (!offhand.method_7960() && seen.add(idOf(offhand))) {
        inventory.add(offhand);
      }
    }
    for (class_1792 item : class_7923.field_41178) {
      class_1799 stack = new class_1799(item);
      // Items whose stack is empty, such as air, are left out.
      if (!stack.method_7960()) {
        everything.add(stack);
      }
    }
  }

  private static String idOf(class_1799 stack) {
    class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
    return id == null ? "" : id.toString();
  }

  @Override
  protected int panelWidth() {
    return fittedWidth(PANEL_WIDTH);
  }

  /** Sized by the icon and the name plus the id. */
  @Override
  protected int rowWidth(class_1799 row) {
    return splitRowWidth(field_22793.method_1727(row.method_7964().getString()) + ICON_SIZE, idOf(row), ROW_HEIGHT);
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
  protected int listTop() {
    return super.listTop() + EXTRA_HEADER;
  }

  @Override
  protected List<class_1799> choices() {
    // The inventory is read at the same moment, so it reflects what the player carried when the
    // list was first built.
    if (everything.isEmpty()) {
      collect();
    }
    return showingInventory ? inventory : everything;
  }

  /** Matches on the namespace/path and the rendered name both: you may remember either half. */
  @Override
  protected String searchTextOf(class_1799 row) {
    // The name is lowercased with ROOT so the search text does not depend on the default locale.
    return idOf(row) + ' ' + row.method_7964().getString().toLowerCase(java.util.Locale.ROOT);
  }

  @Override
  protected class_2561 searchHint() {
    return class_2561.method_43471(KEY_SEARCH);
  }

  @Override
  protected class_2561 headerNote() {
    // Counts the rows left after filtering, not the whole tab.
    return class_2561.method_43469(KEY_COUNT, visible().size());
  }

  @Override
  protected class_2561 emptyLabel() {
    return class_2561.method_43471(KEY_EMPTY);
  }

  @Override
  protected void onPicked(class_1799 row) {
    onPick.accept(idOf(row));
  }

  @Override
  protected void addFooterButtons(int buttonY) {
    super.addFooterButtons(buttonY);
    method_37063(
        PanelButton.of(class_2561.method_43471(KEY_TAB_INVENTORY), button -> switchTab(true))
            .bounds(contentLeft(), top + TAB_Y, TAB_WIDTH, ICON_SIZE)
            .build());
    method_37063(
        PanelButton.of(class_2561.method_43471(KEY_TAB_ALL), button -> switchTab(false))
            .bounds(contentLeft() + TAB_WIDTH + 4, top + TAB_Y, TAB_WIDTH, ICON_SIZE)
            .build());
  }

  private void switchTab(boolean toInventory) {
    showingInventory = toInventory;
    // Scroll goes back to the top, because the old offset can run past the end of the other,
    // shorter list.
    scroll = 0;
    reload();
  }

  @Override
  protected void renderRow(class_332 graphics, class_1799 row, int index, int x, int y, int width, boolean hovered) {
    String id = idOf(row);
    // The highlight compares ids, so any stack of the set item is marked.
    boolean selected = id.equals(current);
    ScreenDraw.rowBackground(graphics, x + 1, y, width - 2, ROW_HEIGHT - 1, index, hovered, selected);
    graphics.method_51427(row, x + 2, y);
    graphics.method_51439(field_22793, row.method_7964(), x + 2 + ICON_SIZE + 4, y + 4, selected ? 0xFF7FE8C0 : 0xFFECE8E1, false);
    drawId(graphics, id, x + width - 4, y + 4, width, 0xFF938C7F);
  }
}
