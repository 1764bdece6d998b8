/*
 * Lets the player choose which affix combination a style entry's slot will use, then reports the
 * choice back through a callback. The constructor seeds the working selection and tuning from the
 * entry. rebuild() turns the state's learned combinations into the filtered, ordered available
 * list, and drawing, row counting and click hit-testing all index into that list. So available
 * must be rebuilt after any change to the search text, the selection or the pinned list. Clicks go
 * through toggle() or, for creative right-clicks, to the tuning screen, whose results are written
 * to the state at once. confirm() stores the trimmed tuning and hands an immutable copy of the
 * selection to onChosen.
 */
package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.jalvoto.combat_styles.affix.AffixRegistry;
import net.jalvoto.combat_styles.affix.AffixText;
import net.jalvoto.combat_styles.affix.AffixTuning;
import net.jalvoto.combat_styles.affix.ResolvedAffixes;
import net.jalvoto.combat_styles.affix.StyleAffix;
import net.jalvoto.combat_styles.config.CombatStylesConfig;
import net.jalvoto.combat_styles.item.TooltipGem;
import net.jalvoto.combat_styles.style.StyleCost;
import net.jalvoto.combat_styles.style.StyleEntry;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StyleText;

/**
 * Picks the affix combination for a style entry's slot.
 *
 * <p>For a normal player this is a single choice of one learned combination. In creative mode
 * several affixes can be selected at once, up to the configured cap, and a single affix can be
 * tuned with a right-click.
 */
public class AffixPickerScreen extends PanelScreen {

    private static final int PANEL_WIDTH = 260;
    private static final int PANEL_HEIGHT = 216;
    /**
     * Returned by rowHeight() and also used directly by renderList and the click handler, so the
     * rows that are drawn and the rows that are hit stay aligned.
     */
    private static final int ROW_HEIGHT = 13;

    private static final int PADDING = 8;
    /**
     * The list starts this far below the panel top, and the search box sits just above it at top +
     * 60 - 14 - 4, that is 42 pixels down.
     */
    private static final int HEADER = 60;
    private static final int SEARCH_HEIGHT = 14;
    private static final int SEARCH_MAX_LENGTH = 48;
    /**
     * With a 26-pixel footer and 18-pixel buttons, the buttons are centred at top + 216 - 26 + 4 =
     * top + 194, below the list's bottom edge at top + 186.
     */
    private static final int FOOTER = 26;
    private static final int SCROLLBAR_WIDTH = 4;
    /**
     * When the preview has a blended trail, the preview name loses this width plus a 6-pixel gap
     * to make room for the colour swatch.
     */
    private static final int SWATCH_WIDTH = 18;

    private static final int GAP = 6;
    /**
     * Two buttons and one gap are packed against the right edge: Cancel starts at left + 260 - 8 -
     * 148 - 6 = left + 98, and Confirm starts at left + 178.
     */
    private static final int BUTTON_WIDTH = 74;
    private static final int BUTTON_HEIGHT = 18;

    /**
     * Packed colour values passed to the fill, outline and text draw calls; in renderList a
     * background of 0 means the row gets no fill at all.
     */
    private static final int COLOR_SHADE = -1006172666;
    private static final int COLOR_PANEL = -15132909;
    private static final int COLOR_SUNK = -15790580;
    private static final int COLOR_BORDER = -10594487;
    private static final int COLOR_ROW_ALT = 318767103;
    private static final int COLOR_HOVER = 822083583;
    private static final int COLOR_SELECTED = 1247447752;
    private static final int COLOR_ACCENT = -7359527;
    private static final int COLOR_HEADING = -2512551;
    private static final int COLOR_TEXT = -1251103;
    private static final int COLOR_MUTED = -7107457;
    private static final int COLOR_LOCKED = -11054518;
    private static final int COLOR_BAD = -2520438;
    private static final int COLOR_SCROLL = -11778240;

    private static final String KEY_TITLE = "screen.combat_styles.pick_affixes";
    private static final String KEY_SELECTED = "screen.combat_styles.affixes_selected";
    private static final String KEY_NONE = "screen.combat_styles.affix_none";
    private static final String KEY_CANCEL = "gui.cancel";
    private static final String KEY_CONFIRM = "screen.combat_styles.confirm";
    private static final String KEY_MANAGE_AFFIXES = "screen.combat_styles.manage_affixes";

    private static final String KEY_COMBINATIONS = "screen.combat_styles.affix_combinations";
    private static final String KEY_COST = "screen.combat_styles.affix_cost";
    private static final String KEY_NO_AFFIX = "screen.combat_styles.affix_none_option";
    private static final String KEY_TIP_COST = "screen.combat_styles.affix_tip_cost";
    private static final String KEY_TIP_OWNED = "screen.combat_styles.affix_tip_owned";
    private static final String KEY_TIP_GRANTED = "screen.combat_styles.affix_tip_granted";

    private static final String KEY_SEARCH = "screen.combat_styles.search_affixes";

    private final StylePage page;
    private final StyleEntry entry;
    private final CustomizerState state;
    /**
     * Receives an unmodifiable copy of the final sorted ids, and only from confirm().
     */
    private final Consumer<List<String>> onChosen;
    /**
     * Identifies the slot whose tuning is written to the state on confirm and after each tuning
     * edit.
     */
    private final int slotIndex;
    /** Per-affix tuning, keyed by affix id. */
    private final Map<String, AffixTuning> tuning = new LinkedHashMap<>();
    /**
     * Rows in display order, with pinned combinations first; row i on screen is available.get(i).
     */
    private final List<List<String>> available = new ArrayList<>();

    /** Combinations picked on this screen (and the initial one); they are listed ahead of the rest. */
    private final List<List<String>> pinned = new ArrayList<>();
    /**
     * Sorted working ids. In single-choice mode this is exactly one listed combination; in
     * creative mode it is a union of affix ids, capped by the config.
     */
    private List<String> chosen = List.of();
    /**
     * Cleared at the start of each frame and set by hovered() while rows are drawn, then painted
     * last so it appears above the list and the search box.
     */
    private List<class_2561> hoverTooltip;

    private class_342 searchBox;
    /**
     * Kept across layout() calls, so a rebuilt search box gets its previous text back.
     */
    private String search = "";

    public AffixPickerScreen(class_437 parent, StylePage page, StyleEntry entry, int slotIndex,
                             CustomizerState state, Consumer<List<String>> onChosen) {
        super(class_2561.method_43471(KEY_TITLE), parent, new Scrollbar(COLOR_SUNK, COLOR_SCROLL));
        this.page = page;
        this.entry = entry;
        this.state = state;
        this.onChosen = onChosen;
        this.slotIndex = slotIndex;
        // Sorting gives a canonical order, which matters because isPicked and pinned.contains
        // compare lists with equals, where order counts.
        this.chosen = StyleEntry.sorted(entry.affixIds());
        // Copied into this screen's own map, so the removals made by confirm and openTuning do not
        // touch the entry's map directly.
        this.tuning.putAll(entry.affixTuning());
        // The current pick is listed first.
        if (!chosen.isEmpty()) {
            this.pinned.add(chosen);
        }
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
        // Builds the search box each layout, placed just above the list and spanning the panel's
        // inner width.
        searchBox = new FieldBox(field_22793, left + PADDING, top + HEADER - SEARCH_HEIGHT - 4,
            PANEL_WIDTH - 2 * PADDING, SEARCH_HEIGHT,
            class_2561.method_43471(KEY_SEARCH));
        searchBox.method_47404(class_2561.method_43471(KEY_SEARCH).method_27692(class_124.field_1063));
        searchBox.method_1880(SEARCH_MAX_LENGTH);
        // Restores the text typed before a re-layout.
        searchBox.method_1852(search);
        // On each text change the scroll is reset to 0 before rebuilding, so a shorter filtered
        // list is not left scrolled past its end.
        searchBox.method_1863(value -> {
            search = value;
            scroll = 0;
            rebuild();
        });
        method_37063(searchBox);
        // Rebuilding here makes available match the current search before the first frame is
        // drawn.
        rebuild();

        int buttonY = top + PANEL_HEIGHT - FOOTER + (FOOTER - BUTTON_HEIGHT) / 2;
        if (state != null && state.creative()) {
            // Creative players can manage the affix pool from here; the list is rebuilt afterwards.
            method_37063(PanelButton.of(class_2561.method_43471(KEY_MANAGE_AFFIXES),
                    button -> field_22787.method_1507(new AffixManagerScreen(this, state.creative(),
                        this::rebuild)))
                .bounds(left + PADDING, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)
                .build());
        }
        // Cancel returns to the parent without calling onChosen; tuning edits that openTuning has
        // already stored through the state are not undone.
        method_37063(PanelButton.of(class_2561.method_43471(KEY_CANCEL),
                button -> field_22787.method_1507(parent))
            .bounds(left + PANEL_WIDTH - PADDING - BUTTON_WIDTH * 2 - GAP, buttonY, BUTTON_WIDTH,
                BUTTON_HEIGHT)
            .build());
        // confirm() switches no screen itself, so closing after a confirm is left to the callback.
        method_37063(PanelButton.of(class_2561.method_43471(KEY_CONFIRM), button -> confirm())
            .bounds(left + PANEL_WIDTH - PADDING - BUTTON_WIDTH, buttonY, BUTTON_WIDTH,
                BUTTON_HEIGHT)
            .build());
    }

    /**
     * Keeps the empty combination regardless of the search, and moves pinned matches to the front
     * while preserving the learned order within each group; for example, learned [], [a], [b],
     * [a,b] with [b] pinned gives [b], [], [a], [a,b].
     */
    private void rebuild() {
        available.clear();
        // Trimmed and lower-cased with Locale.ROOT, so matching ignores case the same way in every
        // locale.
        String needle = search.trim().toLowerCase(Locale.ROOT);
        List<List<String>> rest = new ArrayList<>();
        for (List<String> combination : state.learnedCombinationsFor(page.styleId(), entry)) {
            if (!combination.isEmpty() && !matches(combination, needle)) {
                continue;
            }
            if (!combination.isEmpty() && pinned.contains(combination)) {
                available.add(combination);
            } else {
                rest.add(combination);
            }
        }
        available.addAll(rest);
    }

    /** A combination matches the search when any of its affixes matches by serialized id,
     *  display name or rarity name. */
    private boolean matches(List<String> combination, String needle) {
        // A blank search keeps every row, because the needle has already been trimmed.
        if (needle.isEmpty()) {
            return true;
        }
        for (StyleAffix affix : ResolvedAffixes.of(combination).affixes()) {
            // Substring match on any of three fields, so the needle "ire" matches an affix whose
            // display name contains "ire".
            if (affix.serializedId().toLowerCase(Locale.ROOT).contains(needle)
                    || AffixText.name(affix).getString().toLowerCase(Locale.ROOT).contains(needle)
                    || affix.rarity().name().toLowerCase(Locale.ROOT).contains(needle)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected int listTop() {
        return top + HEADER;
    }

    @Override
    protected int listBottom() {
        // Ends 4 pixels above the footer, so the sunken list background never touches the buttons.
        return top + PANEL_HEIGHT - FOOTER - 4;
    }

    @Override
    protected int rowHeight() {
        return ROW_HEIGHT;
    }

    @Override
    protected int rowCount() {
        // Driven by the filtered list, so the base class's scroll limits follow the current
        // search.
        return available.size();
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        // Reset before the list is drawn, so a tooltip appears only while a row is hovered in this
        // frame.
        hoverTooltip = null;

        graphics.method_25294(0, 0, field_22789, field_22790, COLOR_SHADE);
        graphics.method_25294(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, COLOR_PANEL);
        graphics.method_49601(left, top, PANEL_WIDTH, PANEL_HEIGHT, COLOR_BORDER);

        // In creative mode this shows the selected count against the cap, which is forced to at
        // least 1. Otherwise it shows the listed rows less one, so the no-affix row plus three
        // combinations reads 3.
        String counter = multiSelect()
            ? class_2561.method_43469(KEY_SELECTED, chosen.size(),
                Math.max(1, CombatStylesConfig.get().maxAffixesPerSlot())).getString()
            : class_2561.method_43469(KEY_COMBINATIONS, available.size() - 1).getString();
        // The counter is right-aligned, and the title is trimmed to the space left of it minus a
        // 6-pixel gap.
        int counterX = left + PANEL_WIDTH - PADDING - field_22793.method_1727(counter);
        graphics.method_51433(field_22793, counter, counterX, top + 10, COLOR_MUTED, false);
        ScreenDraw.drawTrimmed(graphics, field_22793, field_22785.getString(),
            left + PADDING, top + 10, counterX - left - PADDING - 6, COLOR_HEADING);

        // Preview of the entry's name and cost with the chosen affixes.
        ResolvedAffixes preview = ResolvedAffixes.of(chosen);
        String costLine = class_2561.method_43469(KEY_COST,
            StyleText.formatDecimal(StyleCost.of(page, chosen)),
            StyleText.formatDecimal(preview.costMultiplier())).getString();
        int costWidth = field_22793.method_1727(costLine);
        int costX = left + PANEL_WIDTH - PADDING - costWidth;
        graphics.method_51433(field_22793, costLine, costX, top + 22, COLOR_ACCENT, false);

        // Continuing that example, the name gets 172 - 8 - 6 = 158 pixels, or 134 when a swatch
        // must also fit.
        int previewWidth = costX - left - PADDING - 6
            - (preview.blendedTrail().isPresent() ? SWATCH_WIDTH + 6 : 0);
        String labelText = StyleText.affixedName(entry, page).getString();
        String trimmedName = ScreenDraw.trim(field_22793, labelText, previewWidth);
        graphics.method_51433(field_22793, trimmedName, left + PADDING,
            top + 22, COLOR_MUTED, false);
        ScreenDraw.clippedIf(labelText, trimmedName, left + PADDING, top + 22, previewWidth,
            field_22793.field_2000);
        preview.blendedTrail().ifPresent(trail -> {
            // The swatch follows the trimmed name's actual width rather than previewWidth, so it
            // sits right after the text.
            int swatchX = left + PADDING + field_22793.method_1727(trimmedName) + 6;
            graphics.method_25294(swatchX, top + 22, swatchX + SWATCH_WIDTH, top + 30,
                trail.argb());
            graphics.method_49601(swatchX, top + 22, SWATCH_WIDTH, 8, COLOR_BORDER);
        });

        renderList(graphics, mouseX, mouseY);

        ScreenDraw.sunken(graphics, searchBox.method_46426() - 2, searchBox.method_46427() - 2,
            searchBox.method_25368() + 4,
            searchBox.method_25364() + 4);
        searchBox.method_25394(graphics, mouseX, mouseY, partialTick);

        if (hoverTooltip != null && !hoverTooltip.isEmpty()) {
            ScreenDraw.tooltip(graphics, field_22793, hoverTooltip, mouseX, mouseY);
        }
    }

    private void renderList(class_332 graphics, int mouseX, int mouseY) {
        int x = left + PADDING;
        int rowWidth = PANEL_WIDTH - 2 * PADDING;
        int y = listTop();
        int bottom = listBottom();

        graphics.method_25294(x - 2, y - 2, x + rowWidth, bottom, COLOR_SUNK);

        // When rows overflow, the content narrows by the scrollbar width plus 3 pixels so the bar
        // does not cover row text.
        boolean scrollable = available.size() > visibleRows();
        int contentWidth = scrollable ? rowWidth - SCROLLBAR_WIDTH - 3 : rowWidth;
        // Clamped every frame because a rebuild can shrink the list; with 20 rows and
        // visibleRows() returning 9, scroll stays between 0 and 11.
        scroll = Math.clamp(scroll, 0, Math.max(0, available.size() - visibleRows()));

        // An empty list shows only the none message and skips the rows and the scrollbar.
        if (available.isEmpty()) {
            graphics.method_51439(field_22793, class_2561.method_43471(KEY_NONE),
                x + 4, y + 4, COLOR_LOCKED, false);
            return;
        }

        int last = Math.min(available.size(), scroll + visibleRows());
        for (int i = scroll; i < last; i++) {
            List<String> combination = available.get(i);
            ResolvedAffixes resolved = ResolvedAffixes.of(combination);
            boolean selected = isPicked(combination);
            boolean hovered = ScreenDraw.isWithin(mouseX, mouseY, x, y, contentWidth, ROW_HEIGHT);
            boolean granted = state.isGranted(page.styleId(), combination);
            int owned = state.copiesOwned(page.styleId(), combination);

            // Selection outranks hover, and unhovered rows are striped on even indices. The index
            // is absolute, so stripes stay attached to their rows while scrolling.
            int background = selected ? COLOR_SELECTED : hovered ? COLOR_HOVER
                : i % 2 == 0 ? COLOR_ROW_ALT : 0;
            if (background != 0) {
                graphics.method_25294(x, y, x + contentWidth, y + ROW_HEIGHT, background);
            }

            // Creative mode shows checkbox markers for multi-select; otherwise radio-style markers
            // show the single choice.
            String marker = multiSelect() ? (selected ? "[x]" : "[ ]") : (selected ? "◉" : "○");
            graphics.method_51433(field_22793, marker, x + 4, y + 3,
                selected ? COLOR_ACCENT : COLOR_MUTED, false);

            String label = combination.isEmpty()
                ? class_2561.method_43471(KEY_NO_AFFIX).getString()
                : combinationLabel(resolved);
            // A combination's label takes its blended trail colour when it has one; the no-affix
            // row is always drawn muted.
            int labelColour = combination.isEmpty() ? COLOR_MUTED
                : resolved.blendedTrail().map(StyleAffix.TrailColor::argb).orElse(COLOR_TEXT);
            // The label starts further right in multi-select mode to clear the wider checkbox
            // marker.
            int labelX = x + (multiSelect() ? 22 : 16);
            // Leaving 76 pixels free keeps the label clear of the multiplier and copy count drawn
            // on the right.
            ScreenDraw.drawTrimmed(graphics, field_22793, label, labelX, y + 3,
                contentWidth - 76, labelColour);

            if (!combination.isEmpty()) {
                String multiplier = "×" + StyleText.formatDecimal(resolved.costMultiplier());
                // The multiplier is right-aligned, and the copy count sits 8 pixels to its left,
                // drawn in the bad colour when zero copies are owned.
                int multX = x + contentWidth - PADDING - field_22793.method_1727(multiplier);
                graphics.method_51433(field_22793, multiplier, multX, y + 3, COLOR_MUTED, false);
                // Owned copies are shown only outside creative, for combinations that are not granted.
                if (!state.creative() && !granted) {
                    String copies = String.valueOf(owned);
                    graphics.method_51433(field_22793, copies, multX - field_22793.method_1727(copies) - 8, y + 3,
                        owned > 0 ? COLOR_MUTED : COLOR_BAD, false);
                }
            }

            // Only a hovered non-empty row builds a tooltip.
            if (hovered && !combination.isEmpty()) {
                hovered(resolved, granted, owned);
            }
            y += ROW_HEIGHT;
        }

        if (scrollable) {
            renderScrollbar(graphics, x + rowWidth - SCROLLBAR_WIDTH - 1, listTop(), bottom - 2);
        }
    }

    private void renderScrollbar(class_332 graphics, int x, int viewTop, int viewBottom) {
        // Thumb size and position come from the full row count against the visible rows and the
        // base class's maxScroll().
        scrollbar.render(graphics, x, viewTop, viewBottom, scroll, maxScroll(), available.size(), visibleRows());
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // While a scrollbar drag is active, mouse movement scrolls the list instead of reaching
        // the base handler.
        if (scrollbar.isDragging()) {
            scroll = scrollbar.drag(mouseY, scroll);
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    private void confirm() {
        // Removing keys through the keySet view drops tuning for unselected affixes; for example,
        // tuning for a and c with chosen [a, b] keeps only a.
        tuning.keySet().retainAll(chosen);
        // The tuning is stored in the state before the callback runs, so the callback sees it
        // already saved.
        state.setAffixTuning(slotIndex, tuning);
        onChosen.accept(List.copyOf(chosen));
    }

    /** Opens the tuning screen for a single affix; the result is stored for this slot. */
    private void openTuning(String affixId) {
        StyleAffix target = AffixRegistry.get(affixId);
        // An id missing from the registry opens nothing.
        if (target == null) {
            return;
        }
        field_22787.method_1507(new AffixTuningScreen(this, target, tuning.get(affixId), result -> {
            // A null result clears this affix's tuning. Either way the map is saved to the state
            // at once, before any confirm.
            if (result == null) {
                tuning.remove(affixId);
            } else {
                tuning.put(affixId, result);
            }
            state.setAffixTuning(slotIndex, tuning);
        }));
    }

    private boolean multiSelect() {
        // Creative mode alone decides between multi-select, checkbox markers, the cap and
        // right-click tuning.
        return state.creative();
    }

    private boolean isPicked(List<String> combination) {
        if (!multiSelect()) {
            return chosen.equals(combination);
        }
        // In multi-select a row counts as picked when all its ids are chosen, so chosen [a, b]
        // marks [a], [b] and [a, b]. The empty row counts only when nothing is chosen.
        return combination.isEmpty() ? chosen.isEmpty() : chosen.containsAll(combination);
    }

    /** Picks a combination. Normal players pick a single combination; creative toggles its
     *  affixes in the working set, up to the configured cap. The list is rebuilt afterwards. */
    private void toggle(List<String> combination) {
        // Pinning moves the clicked combination to the front on the next rebuild; the empty
        // combination is never pinned, and duplicates are skipped.
        if (!combination.isEmpty() && !pinned.contains(combination)) {
            pinned.add(combination);
        }
        if (!multiSelect()) {
            // Single-choice mode replaces the selection with the clicked list itself.
            chosen = combination;
            rebuild();
            return;
        }
        if (combination.isEmpty()) {
            chosen = List.of();
            rebuild();
            return;
        }
        List<String> next = new ArrayList<>(chosen);
        // A fully selected combination is removed as a whole. Otherwise its missing ids are added
        // until the cap is reached, so with cap 2, chosen [a] and click [b, c], the result is [a,
        // b].
        if (next.containsAll(combination)) {
            next.removeAll(combination);
        } else {
            int cap = Math.max(1, CombatStylesConfig.get().maxAffixesPerSlot());
            for (String id : combination) {
                if (!next.contains(id) && next.size() < cap) {
                    next.add(id);
                }
            }
        }
        // Re-sorted, so equals comparisons against listed combinations still line up after ids
        // were added or removed.
        chosen = StyleEntry.sorted(next);
        rebuild();
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // The search box gets first claim on a click, then the scrollbar track, then the rows, and
        // only then the base class.
        if (searchBox.method_25402(mouseX, mouseY, button)) {
            method_25395(searchBox);
            return true;
        }
        if (scrollbar.isOverTrack(mouseX, mouseY)) {
            scroll = scrollbar.beginDrag(mouseX, mouseY, scroll);
            return true;
        }

        int x = left + PADDING;
        int rowWidth = PANEL_WIDTH - 2 * PADDING;
        int y = listTop();
        // Uses the same visible window as renderList, but hit-tests the full row width.
        int last = Math.min(available.size(), scroll + visibleRows());
        for (int i = scroll; i < last; i++) {
            if (ScreenDraw.isWithin((int) mouseX, (int) mouseY, x, y, rowWidth, ROW_HEIGHT)) {
                List<String> combination = available.get(i);
                // Button 1 on a single-affix row in creative mode opens tuning; every other click
                // toggles, whatever the button.
                if (button == 1 && multiSelect() && combination.size() == 1) {
                    // Right-click on a single-affix row in creative opens its tuning.
                    openTuning(combination.get(0));
                    return true;
                }
                toggle(combination);
                return true;
            }
            y += ROW_HEIGHT;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Builds the tooltip with each affix's name in its rarity colour, a blank line between
     * affixes, and a final cost line. Granted rows add the granted line; outside creative, other
     * rows show the owned count instead.
     */
    private void hovered(ResolvedAffixes resolved, boolean granted, int owned) {
        List<class_2561> lines = new ArrayList<>();
        for (StyleAffix affix : resolved.affixes()) {
            if (!lines.isEmpty()) {
                lines.add(class_2561.method_43473());
            }
            lines.add(AffixText.name(affix).method_27661().method_27692(affix.rarity().color()));
            appendComparedEffects(affix, lines);
        }
        lines.add(class_2561.method_43473());
        // The cost is computed from this row's own ids, not from the current selection, so it
        // shows what the row would cost picked alone.
        lines.add(class_2561.method_43469(KEY_TIP_COST,
                StyleText.formatDecimal(StyleCost.of(page, chosenIdsOf(resolved))),
                StyleText.formatDecimal(resolved.costMultiplier()))
            .method_27692(class_124.field_1065));
        if (granted) {
            lines.add(class_2561.method_43471(KEY_TIP_GRANTED).method_27692(class_124.field_1075));
        } else if (!state.creative()) {
            lines.add(class_2561.method_43469(KEY_TIP_OWNED, owned)
                .method_27692(owned > 0 ? class_124.field_1080 : class_124.field_1061));
        }
        hoverTooltip = lines;
    }

    /** Appends the affix's effects. When the affix is tuned, each changed effect is shown after
     *  the registry's original value. */
    private void appendComparedEffects(StyleAffix affix, List<class_2561> lines) {
        AffixTuning applied = tuning.get(affix.serializedId());
        List<class_2561> tuned = new ArrayList<>();
        // Effects are rendered from the tuned affix whenever tuning exists for its id.
        AffixText.appendEffects(applied == null ? affix : applied.applyTo(affix), tuned);
        if (applied == null) {
            // Only the untuned path passes its lines through TooltipGem.indentDetails.
            lines.addAll(TooltipGem.indentDetails(tuned));
            return;
        }
        StyleAffix base = AffixRegistry.get(affix.serializedId());
        List<class_2561> original = new ArrayList<>();
        // If the registry has no base affix, the original list stays empty and every tuned line is
        // shown as it is.
        if (base != null) {
            AffixText.appendEffects(base, original);
        }
        // Effects are compared by position.
        for (int i = 0; i < tuned.size(); i++) {
            class_2561 now = tuned.get(i);
            // Tuned lines beyond the original count and unchanged lines are added plainly; a
            // changed line shows the original, an arrow, then the new value, as in "Damage 2 →
            // Damage 3".
            String before = i < original.size() ? original.get(i).getString() : null;
            if (before == null || before.equals(now.getString())) {
                lines.add(now);
            } else {
                lines.add(class_2561.method_43470(before).method_27692(class_124.field_1063)
                    .method_10852(class_2561.method_43470(" → ").method_27692(class_124.field_1063))
                    .method_10852(now));
            }
        }
    }

    private List<String> chosenIdsOf(ResolvedAffixes resolved) {
        // Ids follow the resolved affixes' order, which StyleCost.of receives for the tooltip
        // cost.
        List<String> ids = new ArrayList<>();
        for (StyleAffix affix : resolved.affixes()) {
            ids.add(affix.serializedId());
        }
        return ids;
    }

    private String combinationLabel(ResolvedAffixes resolved) {
        // Affix names joined by single spaces in resolved order.
        StringBuilder label = new StringBuilder();
        for (StyleAffix affix : resolved.affixes()) {
            if (!label.isEmpty()) {
                label.append(' ');
            }
            label.append(AffixText.name(affix).getString());
        }
        return label.toString();
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel event moves exactly one row, using only the sign of scrollY, and the event is
        // consumed only when the list overflows.
        if (available.size() > visibleRows()) {
            scroll = Math.clamp(scroll - (int) Math.signum(scrollY), 0, Math.max(0, available.size() - visibleRows()));
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void method_25419() {
        // Closing returns to the parent without calling onChosen, just as Cancel does.
        field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
