/*
 * Edits a working list of innate affix entries, each pairing an affix with either a numbered slot
 * or no slot, meaning any slot. The constructor copies the given entries into `slots`, and every
 * edit changes only that list: clicking a row's remove mark deletes the entry, clicking its slot
 * chip steps the slot, and clicking elsewhere on the row opens the affix picker to swap the affix.
 * Adding and swapping both hand the picker a callback that writes into `slots`. Apply passes an
 * immutable copy to `onApply` and returns to the parent, while Back returns without calling it.
 */
package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.jalvoto.combat_styles.style.InnateAffixes;
import net.jalvoto.combat_styles.style.StyleText;

/**
 * Edits a list of innate affixes, each attached either to one slot or to any slot. Apply hands the
 * edited list back; Back leaves without applying.
 */
public class InnateAffixScreen extends PanelScreen {

  private static final int PANEL_WIDTH = 360;
  private static final int PANEL_HEIGHT = 224;
  private static final int HEADER = 46;
  private static final int FOOTER = 30;
  private static final int ROW_HEIGHT = 18;
  private static final int BUTTON_WIDTH = 70;
  private static final int GAP = 4;
  private static final int TITLE_Y = 10;
  private static final int HINT_Y = 24;
  private static final int TEXT_INSET = 5;
  private static final int REMOVE_WIDTH = 14;
  private static final int SLOT_WIDTH = 46;

  /**
   * Stands in for an empty slot while stepping, so a forward step from any slot gives -1 + 1 = 0,
   * and a back step from slot 0 gives -1, which is turned back into an empty slot.
   */
  private static final int ANY_SLOT = -1;

  private static final String KEY_TITLE = "screen.combat_styles.innate_title";
  private static final String KEY_HINT = "screen.combat_styles.innate_hint";
  private static final String KEY_EMPTY = "screen.combat_styles.innate_empty";
  private static final String KEY_ADD = "screen.combat_styles.innate_add";
  private static final String KEY_ANY = "screen.combat_styles.innate_any_slot";
  private static final String KEY_SLOT = "screen.combat_styles.innate_slot";
  private static final String KEY_APPLY = "screen.combat_styles.apply";
  private static final String KEY_CLOSE = "gui.back";
  private static final String KEY_REMOVE = "screen.combat_styles.slash_remove";

  private final Consumer<List<InnateAffixes.Slot>> onApply;
  /**
   * Owned by this screen, so edits here leave the caller's list untouched until Apply hands over a
   * copy.
   */
  private final java.util.List<InnateAffixes.Slot> slots = new java.util.ArrayList<>();

  public InnateAffixScreen(
      class_437 parent, List<InnateAffixes.Slot> current, Consumer<List<InnateAffixes.Slot>> onApply) {
    super(class_2561.method_43471(KEY_TITLE), parent);
    this.onApply = onApply;
    slots.addAll(current);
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
    return slots.size();
  }

  @Override
  protected int listTop() {
    return top + HEADER;
  }

  @Override
  protected int listBottom() {
    // With the header and footer taken off, the list area is 224 - 46 - 30 = 148 px tall, which
    // holds 8 full rows of 18 px.
    return top + PANEL_HEIGHT - FOOTER;
  }

  @Override
  protected void layout() {
    method_37063(
        PanelButton.of(class_2561.method_43471(KEY_ADD), button -> addSlot())
            .bounds(contentLeft(), footerTop(), BUTTON_WIDTH, ROW_HEIGHT)
            .build());
    method_37063(
        PanelButton.of(class_2561.method_43471(KEY_CLOSE), button -> field_22787.method_1507(parent))
            .bounds(contentRight() - BUTTON_WIDTH * 2 - GAP, footerTop(), BUTTON_WIDTH, ROW_HEIGHT)
            .build());
    method_37063(
        PanelButton.of(
                class_2561.method_43471(KEY_APPLY),
                button -> {
                  // List.copyOf gives the receiver an unmodifiable snapshot, so later edits to
                  // `slots` cannot reach it.
                  onApply.accept(java.util.List.copyOf(slots));
                  field_22787.method_1507(parent);
                })
            .bounds(contentRight() - BUTTON_WIDTH, footerTop(), BUTTON_WIDTH, ROW_HEIGHT)
            .build());
  }

  /**
   * The slot number is read from slots.size() when the picker's callback runs. With two entries
   * already in the list, the new one gets slot 2, which the chip shows as 3.
   */
  private void addSlot() {
    /* A new entry attaches to the slot numbered by its position in the list; the row's own slot
     * button changes it afterwards.
     */
    field_22787.method_1507(
        new EquipmentAffixPickerScreen(
            this,
            java.util.List.of(),
            picked -> slots.add(new InnateAffixes.Slot(Optional.of(slots.size()), picked))));
  }

  /** Left edge of a row's slot-cycle chip; the remove button sits to its right. */
  private int slotX() {
    // The remove mark takes the last 14 px of the row, then a 4 px gap, so the chip starts 64 px
    // in from the content's right edge.
    return contentRight() - REMOVE_WIDTH - GAP - SLOT_WIDTH;
  }

  private class_2561 slotLabel(InnateAffixes.Slot slot) {
    // Slots are stored zero-based and shown one-based, so slot 0 reads as 1.
    return slot.slot().isEmpty()
        ? class_2561.method_43471(KEY_ANY)
        : class_2561.method_43469(KEY_SLOT, slot.slot().get() + 1);
  }

  @Override
  public boolean method_25402(double mouseX, double mouseY, int button) {
    // A scrollbar grab is checked first, so a press on the bar never lands on a row as well.
    if (beginScrollDrag(mouseX, mouseY)) {
      return true;
    }
    int index = rowAt(mouseX, mouseY);
    // rowAt can return -1 or an index past the last entry, and this check sends those presses on
    // to the base handler.
    if (index >= 0 && index < slots.size()) {
      if (ScreenDraw.isWithin(mouseX, mouseY, contentRight() - REMOVE_WIDTH, rowY(index), REMOVE_WIDTH, ROW_HEIGHT)) {
        // Removal happens at once, and every later row moves up one index.
        slots.remove(index);
        return true;
      }
      if (ScreenDraw.isWithin(mouseX, mouseY, slotX(), rowY(index), SLOT_WIDTH, ROW_HEIGHT)) {
        // A right click (button 1) steps back, and any other button steps forward.
        cycleSlot(index, button == 1 ? -1 : 1);
        return true;
      }
      /* Swap in place: the new affix keeps the slot it was attached to. */
      InnateAffixes.Slot slot = slots.get(index);
      field_22787.method_1507(
          new EquipmentAffixPickerScreen(
              this, java.util.List.of(), picked -> slots.set(index, new InnateAffixes.Slot(slot.slot(), picked))));
      return true;
    }
    return super.method_25402(mouseX, mouseY, button);
  }

  /** Steps the slot an affix attaches to; stepping below slot 0 goes back to any slot. */
  private void cycleSlot(int index, int direction) {
    InnateAffixes.Slot slot = slots.get(index);
    // Traced: slot 2 stepped back gives 1, any slot stepped forward gives 0, and slot 0 stepped
    // back gives -1, which becomes any slot. Forward steps have no upper limit here.
    int next = slot.slot().orElse(ANY_SLOT) + direction;
    slots.set(
        index,
        new InnateAffixes.Slot(
            next < 0 ? Optional.<Integer>empty() : Optional.of(next), slot.affix()));
  }

  @Override
  public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
    super.method_25394(graphics, mouseX, mouseY, partialTick);
    drawPanel(graphics);
    drawTitle(graphics, class_2561.method_43471(KEY_TITLE), top + TITLE_Y);
    graphics.method_51439(field_22793, class_2561.method_43471(KEY_HINT), contentLeft(), top + HINT_Y, 0xFF938C7F, false);

    ScreenDraw.sunken(graphics, contentLeft() - 2, listTop() - 2, contentWidth() + 4, listBottom() - listTop() + 4);

    if (slots.isEmpty()) {
      graphics.method_51439(field_22793, class_2561.method_43471(KEY_EMPTY), contentLeft() + TEXT_INSET, listTop() + TEXT_INSET, 0xFF5C566E, false);
    }

    int hovered = rowAt(mouseX, mouseY);
    // Only rows from `scroll` up to `scroll + visibleRows()` are drawn, capped at the list size.
    int last = Math.min(slots.size(), scroll + visibleRows());
    for (int index = scroll; index < last; index++) {
      InnateAffixes.Slot slot = slots.get(index);
      int y = rowY(index);
      ScreenDraw.rowBackground(graphics, contentLeft() + 1, y, contentWidth() - 2, ROW_HEIGHT - 1, index, index == hovered, false);

      // The affix name is trimmed to the width left of the slot chip, less an inset on each side.
      ScreenDraw.drawTrimmed(graphics, field_22793, StyleText.prettify(slot.affix()), contentLeft() + TEXT_INSET, y + TEXT_INSET, slotX() - contentLeft() - 2 * TEXT_INSET, 0xFFECE8E1);

      class_2561 label = slotLabel(slot);
      ScreenDraw.hoverField(graphics, slotX(), y + 2, SLOT_WIDTH - 6, ROW_HEIGHT - 5, mouseX, mouseY);
      graphics.method_51439(field_22793, label, slotX(), y + TEXT_INSET, 0xFF8FB3D9, false);

      graphics.method_51439(field_22793, class_2561.method_43471(KEY_REMOVE), contentRight() - REMOVE_WIDTH + 3, y + TEXT_INSET, 0xFFD98A8A, false);
    }

    // The scrollbar and widgets are drawn after the rows, so they sit on top of them.
    drawScrollbar(graphics);
    drawWidgets(graphics, mouseX, mouseY, partialTick);
  }
}
