package net.jalvoto.combat_styles.client;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_437;
import net.jalvoto.combat_styles.network.EditConfigPayload;
import net.jalvoto.combat_styles.style.CustomStyle;
import net.jalvoto.combat_styles.style.CustomStyles;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StyleRarity;
import net.jalvoto.combat_styles.style.StyleRegistry;
import net.jalvoto.combat_styles.style.StyleText;

/**
 * The custom style variants list, searchable, built on
 * {@link ContentListScreen}.
 *
 * <p>Each row is marked by where its copy comes from: overridden, a config
 * file, or a datapack.
 */
public class CustomStyleManagerScreen extends ContentListScreen<CustomStyle> {

    private static final String KEY_TITLE = "screen.combat_styles.custom_style_manager";
    private static final String KEY_SEARCH = "screen.combat_styles.search_custom_styles";
    /** Joins a variant's group and base style on its row. */
    private static final String SUBTITLE_SEPARATOR = " \u00b7 ";

    private final Runnable onChanged;

    /**
     * @param parent    the screen to return to
     * @param creative  passed on to {@link ContentListScreen}
     * @param onChanged runs after a variant is saved or removed
     */
    public CustomStyleManagerScreen(class_437 parent, boolean creative, Runnable onChanged) {
        super(class_2561.method_43471(KEY_TITLE), parent, creative);
        this.onChanged = onChanged;
    }

    @Override protected class_2561 searchHint() { return class_2561.method_43471(KEY_SEARCH); }
    @Override protected List<CustomStyle> entries() { return CustomStyles.all(); }
    @Override protected String idOf(CustomStyle entry) { return entry.id(); }

    @Override
    protected String subtitleOf(CustomStyle entry) {
        // A base style that isn't registered is shown by its raw style id.
        StylePage base = StyleRegistry.get(entry.entry().styleId());
        String baseName = base == null ? entry.entry().styleId() : StyleText.name(base).getString();
        return StyleText.prettify(entry.group()) + SUBTITLE_SEPARATOR + baseName;
    }

    @Override
    protected int tintOf(CustomStyle entry) {
        // Looks up the variant's own id, not its base. A rarity override wins, then the registered
        // rarity, then COMMON.
        StylePage page = StyleRegistry.get(entry.id());
        StyleRarity rarity = entry.rarity()
                .orElse(page == null ? StyleRarity.COMMON
                        : page.rarity());
        Integer tint = rarity.color().method_532();
        // A rarity colour with no colour value falls back to a fixed grey.
        return tint == null ? -7107457 : tint;
    }

    @Override
    protected ContentListScreen.Source sourceOf(CustomStyle entry) {
        // Overridden is checked first and wins over config or datapack.
        if (CustomStyles.isOverridden(entry.id())) return ContentListScreen.Source.OVERRIDDEN;
        return CustomStyles.isConfigOwned(entry.id())
                ? ContentListScreen.Source.CONFIG : ContentListScreen.Source.DATAPACK;
    }

    @Override
    protected void openEditor(CustomStyle existing) {
        // On save the list is refreshed before the owner is told.
        field_22787.method_1507(new CustomStyleEditorScreen(this, existing, saved -> {
            refresh();
            onChanged.run();
        }));
    }

    @Override
    protected boolean remove(CustomStyle entry) {
        // When removal fails, local state is untouched and the row stays.
        if (!ConfigEdits.remove(EditConfigPayload.Kind.CUSTOM_STYLE_DELETE, entry.id())) return false;
        CustomStyles.removeLocal(entry.id());
        StyleRegistry.rebuild();
        onChanged.run();
        return true;
    }
}
