/*
 * A picker over the style registry's distinct pages that lets the user choose a page's attack and
 * hands back the page together with its current attack override. The constructor takes one sorted
 * snapshot of the registry, and the inherited picker filters it for display. AttackOverrides is
 * queried again for each row whose width or drawing is requested and for each pick, so the tuned
 * tag and the override passed on follow the current overrides rather than the snapshot. Each row
 * draws the page's display name on the left and its style id on the right, plus a tuned tag at the
 * far right when an override exists.
 */
package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.jalvoto.combat_styles.style.AttackOverride;
import net.jalvoto.combat_styles.style.AttackOverrides;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StyleRegistry;
import net.jalvoto.combat_styles.style.StyleText;

/**
 * Lists every distinct style page so its attack can be picked, sorted by name and then by id.
 * Rows whose attack has an override are tagged as tuned.
 */
public class AttackPickerScreen extends PickerScreen<StylePage> {

    private static final int PANEL_WIDTH = 330;
    private static final int PANEL_HEIGHT = 224;
    private static final int ROW_HEIGHT = 14;
    private static final int TAG_GAP = 6;
    private static final int NAME_MARGIN = 16;

    private static final String KEY_TITLE = "screen.combat_styles.attack_picker";
    private static final String KEY_SEARCH = "screen.combat_styles.search_attacks";
    private static final String KEY_COUNT = "screen.combat_styles.attack_count";
    private static final String KEY_EMPTY = "screen.combat_styles.no_borrow_attacks";
    private static final String KEY_TUNED = "screen.combat_styles.attack_tuned";

    /**
     * Receives the picked page and its override; never receives a null override, because onPicked
     * substitutes AttackOverride.EMPTY.
     */
    private final BiConsumer<StylePage, AttackOverride> onPick;
    /**
     * Filled once in the constructor and returned as-is by choices(), so pages registered later do
     * not appear until a new screen is built.
     */
    private final List<StylePage> all = new ArrayList<>();

    public AttackPickerScreen(class_437 parent, BiConsumer<StylePage, AttackOverride> onPick) {
        super(class_2561.method_43471(KEY_TITLE), parent);
        this.onPick = onPick;

        // Sorting by the display label first and then by styleId gives pages that share a label a
        // stable order.
        all.addAll(StyleRegistry.distinct());
        all.sort(Comparator.comparing(AttackPickerScreen::labelOf).thenComparing(StylePage::styleId));
    }

    /**
     * Resolves the page's display name to a plain string; the sort, the search text and the row
     * drawing all use this name.
     */
    private static String labelOf(StylePage page) {
        return StyleText.name(page).getString();
    }

    @Override
    protected int panelWidth() {
        return fittedWidth(PANEL_WIDTH);
    }

    // The tuned tag, when shown, is counted into the name's width.
    @Override
    protected int rowWidth(StylePage row) {
        // An untuned row adds nothing; a tuned row adds the tag's text width plus TAG_GAP, the
        // same amount renderRow reserves for the tag.
        int tag = AttackOverrides.get(row.styleId()) == null
                ? 0 : field_22793.method_27525(class_2561.method_43471(KEY_TUNED)) + TAG_GAP;
        return splitRowWidth(field_22793.method_1727(StyleText.name(row).getString()) + tag, row.styleId(), 22);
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
    protected List<StylePage> choices() {
        return all;
    }

    @Override
    protected String searchTextOf(StylePage row) {
        // A query can match the display name, the style id or the attack's animation, because all
        // three are joined into one search string.
        return labelOf(row) + " " + row.styleId() + " " + row.attack().animation();
    }

    @Override
    protected class_2561 searchHint() {
        return class_2561.method_43471(KEY_SEARCH);
    }

    @Override
    protected class_2561 headerNote() {
        // Counts only the rows left after filtering, so the number changes as the search text
        // narrows the list.
        return class_2561.method_43469(KEY_COUNT, visible().size());
    }

    @Override
    protected class_2561 emptyLabel() {
        return class_2561.method_43471(KEY_EMPTY);
    }

    @Override
    protected void onPicked(StylePage row) {
        // A missing override becomes AttackOverride.EMPTY, so the callback always gets an object
        // it can read.
        AttackOverride tuned = AttackOverrides.get(row.styleId());
        onPick.accept(row, tuned == null ? AttackOverride.EMPTY : tuned);
    }

    @Override
    protected List<class_2561> tooltipFor(StylePage row) {
        return RefTooltip.forStyle(row.styleId());
    }

    @Override
    protected void renderRow(class_332 graphics, StylePage row, int index, int x, int y, int width, boolean hovered) {
        // The background is inset by one pixel on each side and stops one pixel short of the row
        // height, which leaves a gap between rows.
        ScreenDraw.rowBackground(graphics, x + 1, y, width - 2, ROW_HEIGHT - 1, index, hovered, false);

        int tagWidth = 0;

        // If tuned, the tag sits flush against the right edge with TAG_GAP padding, and tagWidth
        // keeps the id and name from overlapping it.
        AttackOverride tuned = AttackOverrides.get(row.styleId());
        if (tuned != null) {
            class_2561 tag = class_2561.method_43471(KEY_TUNED);
            tagWidth = field_22793.method_27525(tag) + TAG_GAP;
            graphics.method_51439(field_22793, tag, x + width - field_22793.method_27525(tag) - TAG_GAP, y + 4,
                    0xFF8FB3D9, false);
        }

        // idWidth is measured on the shortened id for this width, so the name's space is reduced
        // by what the id actually takes.
        String id = shortId(row.styleId(), width);
        int idWidth = field_22793.method_1727(id);
        drawId(graphics, row.styleId(), x + width - tagWidth - TAG_GAP, y + 4, width, 0xFF5C566E);
        // The name gets whatever the tag, the id and NAME_MARGIN leave; for example, a width of
        // 300, a 30-pixel tag (36 with the gap) and a 60-pixel id leave 300 - 36 - 60 - 16 = 188
        // pixels.
        ScreenDraw.drawTrimmed(graphics, field_22793, StyleText.name(row).getString(),
                x + 4, y + 4, width - tagWidth - idWidth - NAME_MARGIN, 0xFFECE8E1);
    }
}
