/*
 * Lets the player choose a swing sound for a style page from a "no sound" row, then the page
 * category's swing sounds, the remaining swing sounds, and every other registered sound, with each
 * group under a header row. Searching rebuilds the whole list through rowsFor. Picking a row
 * stores its id in chosen and plays it, but the screen stays open. Only Confirm passes the result
 * to onChosen and returns to parent, while Cancel returns without reporting. chosen is the state
 * that onPicked, renderRow and confirm share.
 */
package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_437;
import net.minecraft.class_7923;
import net.jalvoto.combat_styles.style.AttackOverride;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StyleRegistry;
import net.jalvoto.combat_styles.style.StyleText;

/**
 * Picks a swing sound: the page category's sounds first, then the other swing sounds,
 * then the whole sound registry. Picking a row previews it; Confirm reports the choice.
 */
public class SoundPickerScreen extends PickerScreen<SoundPickerScreen.Row> {

    /** A selectable sound, or a section header when {@code header} is set. */
    public record Row(String soundId, String label, boolean header, boolean isDefault) {
    }

    private static final int PANEL_WIDTH = 280;
    private static final int PANEL_HEIGHT = 232;
    private static final int ROW_HEIGHT = 13;
    private static final int BUTTON = 70;
    private static final int NAME_MARGIN = 70;

    private static final String KEY_TITLE = "screen.combat_styles.pick_sound";
    private static final String KEY_SEARCH = "screen.combat_styles.search_sounds";
    private static final String KEY_MATCHING = "screen.combat_styles.sounds_matching";
    private static final String KEY_OTHER = "screen.combat_styles.sounds_other";
    private static final String KEY_REGISTRY = "screen.combat_styles.sounds_registry";
    private static final String KEY_DEFAULT_SOUND = "screen.combat_styles.sound_default";
    private static final String KEY_NO_SOUND = "screen.combat_styles.sound_none";
    private static final String KEY_CANCEL = "gui.cancel";
    private static final String KEY_CONFIRM = "screen.combat_styles.confirm";

    private final StylePage page;
    private final Consumer<String> onChosen;

    /**
     * Starts as the id passed in and is replaced on each pick; renderRow highlights the row whose
     * id equals it.
     */
    private String chosen;

    public SoundPickerScreen(class_437 parent, StylePage page, String currentSoundId, Consumer<String> onChosen) {
        super(class_2561.method_43471(KEY_TITLE), parent);
        this.page = page;
        this.chosen = currentSoundId;
        this.onChosen = onChosen;
    }

    @Override
    protected int panelWidth() {
        return fittedWidth(PANEL_WIDTH);
    }

    @Override
    protected int rowWidth(Row row) {
        // Header rows only need a small text inset, while sound rows reserve NAME_MARGIN on the
        // right for the default tag that renderRow draws.
        return field_22793.method_1727(row.label()) + (row.header() ? 8 : NAME_MARGIN);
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
    protected boolean rebuildsOnSearch() {
        return true;
    }

    @Override
    protected boolean searchable() {
        return true;
    }

    @Override
    protected boolean closeOnPick() {
        // Picking only previews; the choice is committed by Confirm, so the screen must stay open
        // after a pick.
        return false;
    }

    @Override
    protected boolean selectable(Row row) {
        // Header rows carry a null soundId and are labels only, so they can never become chosen.
        return !row.header();
    }

    @Override
    protected class_2561 searchHint() {
        return class_2561.method_43471(KEY_SEARCH);
    }

    @Override
    protected String searchTextOf(Row row) {
        return row.soundId();
    }

    @Override
    protected List<Row> choices() {
        // The empty needle makes accepts let every id through, so the initial list is the full,
        // unfiltered one.
        return rowsFor("");
    }

    @Override
    protected List<Row> rowsFor(String needle) {
        List<Row> rows = new ArrayList<>();
        // The page's own swing sound marks its category row as the default and is compared against
        // in confirm.
        String defaultId = page == null ? null : page.swingSoundId();

        // Every category id is collected here, even when the filter rejects it, so a category
        // sound never reappears under the other or registry headings.
        Set<String> matchingIds = new LinkedHashSet<>();
        // The none row matches on its id or on its localized label and is added before any header,
        // so it sits unsectioned at the top.
        if (accepts("combat_styles:none", needle)
                || class_2561.method_43471(KEY_NO_SOUND).getString().toLowerCase(Locale.ROOT).contains(needle)) {
            rows.add(new Row("combat_styles:none", class_2561.method_43471(KEY_NO_SOUND).getString(), false, false));
        }

        List<WeaponAttributes.Sound> matching = page == null
                ? List.of()
                : StyleRegistry.swingSoundsForCategory(page.category());
        List<Row> matchingRows = new ArrayList<>();
        for (WeaponAttributes.Sound sound : matching) {
            matchingIds.add(sound.id());
            if (accepts(sound.id(), needle)) {
                matchingRows.add(new Row(sound.id(), StyleText.soundName(sound.id()), false,
                        Objects.equals(sound.id(), defaultId)));
            }
        }

        List<Row> otherRows = new ArrayList<>();
        for (WeaponAttributes.Sound sound : StyleRegistry.swingSounds()) {
            if (matchingIds.contains(sound.id())) continue;
            if (accepts(sound.id(), needle)) {
                otherRows.add(new Row(sound.id(), StyleText.soundName(sound.id()), false, false));
            }
        }

        // A swing sound that the filter rejected is left out of known, but the same accepts test
        // rejects it in the registry loop too, so it does not resurface there.
        Set<String> known = new LinkedHashSet<>(matchingIds);
        for (Row row : otherRows) known.add(row.soundId());
        List<Row> registryRows = new ArrayList<>();
        for (class_2960 id : class_7923.field_41172.method_10235()) {
            String soundId = id.toString();
            if (known.contains(soundId)) continue;
            if (accepts(soundId, needle)) {
                registryRows.add(new Row(soundId, StyleText.soundName(soundId), false, false));
            }
        }
        // Only the registry section is sorted, by the full "namespace:path" string, so ids group
        // by namespace first; the two swing-sound sections keep their source order.
        registryRows.sort(Comparator.comparing(Row::soundId));

        // A heading is added only when its section has rows, so a search with no hits in a group
        // leaves no empty header behind.
        if (!matchingRows.isEmpty()) {
            rows.add(new Row(null, class_2561.method_43471(KEY_MATCHING).getString(), true, false));
            rows.addAll(matchingRows);
        }
        if (!otherRows.isEmpty()) {
            rows.add(new Row(null, class_2561.method_43471(KEY_OTHER).getString(), true, false));
            rows.addAll(otherRows);
        }
        if (!registryRows.isEmpty()) {
            rows.add(new Row(null, class_2561.method_43471(KEY_REGISTRY).getString(), true, false));
            rows.addAll(registryRows);
        }
        return rows;
    }

    /** Empty needle accepts everything; otherwise substring on id or display text. */
    private boolean accepts(String soundId, String needle) {
        if (needle == null || needle.isEmpty()) {
            return true;
        }
        // Matches either the raw id or its display name, both lowercased, so a search can hit a
        // friendly name that the id doesn't contain.
        return soundId.toLowerCase(Locale.ROOT).contains(needle)
                || StyleText.soundName(soundId).toLowerCase(Locale.ROOT).contains(needle);
    }

    @Override
    protected void onPicked(Row row) {
        chosen = row.soundId();
        preview(row.soundId());
    }

    /** Play the sound locally. */
    private void preview(String soundId) {
        // Nothing plays for a null id, when there is no client, or for ids that AttackOverride
        // reports as silent.
        if (soundId == null || field_22787 == null || AttackOverride.isSilent(soundId)) {
            return;
        }

        // An unparsable id gives null here and is skipped instead of throwing.
        class_2960 location = class_2960.method_12829(soundId);

        if (location == null) {
            return;
        }

        class_3414 event = class_7923.field_41172.method_10223(location);

        if (event != null) {
            // Played as a non-positional sound at pitch 1, so the preview is heard regardless of
            // where the player stands.
            field_22787.method_1483().method_4873(class_1109.method_4758(event, 1f));
        }
    }

    @Override
    protected void addFooterButtons(int buttonY) {
        method_37063(PanelButton.of(class_2561.method_43471(KEY_CANCEL),
                        button -> field_22787.method_1507(parent))
                .bounds(contentLeft(), buttonY, BUTTON, 18).build());

        method_37063(PanelButton.of(class_2561.method_43471(KEY_CONFIRM), button -> confirm())
                .bounds(contentRight() - BUTTON, buttonY, BUTTON, 18).build());
    }

    private void confirm() {
        // Choosing the page's own default reports null, meaning no override: with default X,
        // picking X sends null and picking Y sends Y.
        onChosen.accept(Objects.equals(chosen, page == null ? null : page.swingSoundId()) ? null : chosen);
        field_22787.method_1507(parent);
    }

    @Override
    protected void renderRow(class_332 context, Row row, int index, int x, int y, int width, boolean hovered) {
        // Headers get no background, selection or default tag, only their label in the header
        // colour.
        if (row.header()) {
            context.method_51433(field_22793, row.label(), x + 4, y + 3, 0xFFD9A959, false);
            return;
        }

        boolean selected = Objects.equals(row.soundId(), chosen);
        ScreenDraw.rowBackground(context, x + 1, y, width - 2, ROW_HEIGHT - 1, index, hovered, selected);
        // The label is trimmed NAME_MARGIN short of the row width, so it can't run into the
        // right-aligned default tag.
        ScreenDraw.drawTrimmed(context, field_22793, row.label(), x + 4, y + 3,
                width - NAME_MARGIN, selected ? 0xFF7FE8C0 : 0xFFECE8E1);

        if (row.isDefault()) {
            class_2561 tag = class_2561.method_43471(KEY_DEFAULT_SOUND);
            context.method_51439(field_22793, tag,
                    x + width - field_22793.method_27525(tag) - 6, y + 3, 0xFF938C7F, false);
        }
    }
}
