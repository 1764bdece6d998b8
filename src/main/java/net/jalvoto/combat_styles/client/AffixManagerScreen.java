/*
 * Shows the affixes held by AffixRegistry as a searchable list, giving the base list screen each
 * entry's id, a rarity-and-weight subtitle, a rarity tint and a source tag. Editing opens an
 * AffixBuilderScreen whose save callback refreshes the list and then runs onChanged. Removal first
 * sends a config delete and only drops the affix locally once that succeeds.
 */
package net.jalvoto.combat_styles.client;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_437;
import net.jalvoto.combat_styles.affix.AffixRegistry;
import net.jalvoto.combat_styles.affix.StyleAffix;
import net.jalvoto.combat_styles.network.EditConfigPayload;
import net.jalvoto.combat_styles.style.StyleText;

/** Lists the registered affixes for editing and removal. */
public class AffixManagerScreen extends ContentListScreen<StyleAffix> {

    private static final String KEY_TITLE = "screen.combat_styles.affix_manager";
    private static final String KEY_SEARCH = "screen.combat_styles.search_affixes";
    private static final String KEY_WEIGHT = "screen.combat_styles.affix_manager_weight";

    /** Fired after an affix is saved or removed. */
    private final Runnable onChanged;

    public AffixManagerScreen(class_437 parent, boolean creative, Runnable onChanged) {
        super(class_2561.method_43471(KEY_TITLE), parent, creative);
        this.onChanged = onChanged;
    }

    @Override protected class_2561 searchHint() { return class_2561.method_43471(KEY_SEARCH); }

    @Override protected List<StyleAffix> entries() { return AffixRegistry.all(); }

    @Override protected String idOf(StyleAffix entry) { return entry.serializedId(); }

    @Override
    protected String subtitleOf(StyleAffix entry) {
        return StyleText.rarityName(entry.rarity()).getString() + " · "
                + class_2561.method_43469(KEY_WEIGHT, entry.weight()).getString();
    }

    @Override
    protected int tintOf(StyleAffix entry) {
        // The rarity colour may carry no RGB value, in which case a fixed fallback tint is used.
        Integer c = entry.rarity().color().method_532();
        return c != null ? c : 0xFF938C7F;
    }

    @Override
    protected Source sourceOf(StyleAffix entry) {
        String id = entry.serializedId();
        // The override check comes first, so an overridden affix is tagged OVERRIDDEN even when
        // config also owns it.
        if (AffixRegistry.isOverridden(id)) return Source.OVERRIDDEN;
        return AffixRegistry.isConfigOwned(id) ? Source.CONFIG : Source.DATAPACK;
    }

    @Override
    protected void openEditor(StyleAffix existing) {
        field_22787.method_1507(new AffixBuilderScreen(this, existing, saved -> {
            refresh();
            onChanged.run();
        }));
    }

    @Override
    protected boolean remove(StyleAffix entry) {
        // If the config delete fails, false is returned and neither the local registry nor
        // onChanged is touched.
        if (!ConfigEdits.remove(EditConfigPayload.Kind.AFFIX_DELETE, entry.serializedId())) return false;
        AffixRegistry.removeLocal(entry.serializedId());
        onChanged.run();
        return true;
    }
}
