/*
 * Lists the registered affixes that are not already on a piece of equipment and hands the chosen
 * affix id back. The constructor snapshots the registry once, skips ids found in existing, and
 * sorts the rest by serialized id. The PickerScreen base drives layout, search, the header count,
 * the empty label, tooltips and row drawing through the overrides, and calls onPicked when a row
 * is chosen. Whether the screen closes after a pick depends on whether handlingNavigation was
 * called before the pick.
 */
package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.jalvoto.combat_styles.affix.AffixRegistry;
import net.jalvoto.combat_styles.affix.StyleAffix;
import net.jalvoto.combat_styles.style.StyleText;

/**
 * Searchable picker over every affix not yet present on an equipment piece.
 */
public class EquipmentAffixPickerScreen extends PickerScreen<StyleAffix> {
  private static final int PANEL_WIDTH = 330;
  private static final int PANEL_HEIGHT = 224;

  private static final int ROW_HEIGHT = 14;
  private static final int NAME_MARGIN = 90;

  private static final String KEY_TITLE = "screen.combat_styles.affix_picker";
  private static final String KEY_SEARCH = "screen.combat_styles.search_affixes";
  private static final String KEY_COUNT = "screen.combat_styles.affix_count";
  private static final String KEY_EMPTY = "screen.combat_styles.no_affixes";

  /**
   * keepOpen defaults to false, so the picker closes after a pick unless handlingNavigation was
   * called.
   */
  private final Consumer<String> onPick;
  private final List<StyleAffix> all = new ArrayList<>();
  private boolean keepOpen;

  public EquipmentAffixPickerScreen(
      class_437 parent, Collection<String> existing, Consumer<String> onPick) {
    super(class_2561.method_43471(KEY_TITLE), parent);
    this.onPick = onPick;
    for (StyleAffix affix : AffixRegistry.all()) {
      // A null existing collection excludes nothing.
      if (existing != null && existing.contains(affix.serializedId())) {
        continue;
      }
      all.add(affix);
    }
    // Sorting by the raw id means the display order follows ids, not prettified names.
    all.sort(Comparator.comparing(StyleAffix::serializedId));
  }

  /** Panel width fitted from the base width. */
  @Override
  protected int panelWidth() {
    return fittedWidth(PANEL_WIDTH);
  }

  @Override
  protected int rowWidth(StyleAffix row) {
    // Row width is the prettified name plus the margin reserved for the right-aligned rarity
    // label.
    return field_22793.method_1727(StyleText.prettify(row.serializedId())) + NAME_MARGIN;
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
  protected List<StyleAffix> choices() {
    return all;
  }

  @Override
  protected String searchTextOf(StyleAffix row) {
    return row.serializedId();
  }

  @Override
  protected class_2561 searchHint() {
    return class_2561.method_43471(KEY_SEARCH);
  }

  @Override
  protected class_2561 headerNote() {
    // The count comes from visible() rather than from the full list.
    return class_2561.method_43469(KEY_COUNT, visible().size());
  }

  @Override
  protected class_2561 emptyLabel() {
    return class_2561.method_43471(KEY_EMPTY);
  }

  /** Keeps the picker open after a pick, for callers that handle navigation themselves. */
  public EquipmentAffixPickerScreen handlingNavigation() {
    this.keepOpen = true;
    return this;
  }

  @Override
  protected boolean closeOnPick() {
    return !keepOpen;
  }

  @Override
  protected void onPicked(StyleAffix row) {
    // Only the serialized id is passed back, not the affix object.
    onPick.accept(row.serializedId());
  }

  /** Hovering an affix explains it right where it is applied to equipment. */
  @Override
  protected List<class_2561> tooltipFor(StyleAffix row) {
    return RefTooltip.forAffix(row.serializedId(), null);
  }

  @Override
  protected void renderRow(
      class_332 graphics,
      StyleAffix row,
      int index,
      int x,
      int y,
      int width,
      boolean hovered) {
    // The background is inset one pixel on each side and is one pixel shorter than the row, which
    // leaves gaps between rows.
    ScreenDraw.rowBackground(graphics, x + 1, y, width - 2, ROW_HEIGHT - 1, index, hovered, false);
    // The name is trimmed to the width minus NAME_MARGIN so that it cannot run into the rarity
    // label.
    ScreenDraw.drawTrimmed(
        graphics,
        field_22793,
        StyleText.prettify(row.serializedId()),
        x + 4,
        y + 4,
        width - NAME_MARGIN,
        -1251103);
    class_2561 rarity = class_2561.method_43471(row.rarity().translationKey())
        .method_27661()
        .method_27692(row.rarity().color());
    // The rarity text is right-aligned with 6 pixels of padding from the row's right edge.
    graphics.method_51439(
        field_22793,
        rarity,
        x + width - field_22793.method_27525(rarity) - 6,
        y + 4,
        -7107457,
        false);
  }
}
