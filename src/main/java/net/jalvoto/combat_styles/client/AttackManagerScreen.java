/*
 * Feeds the shared content list with custom attacks from CustomAttacks.all(), keyed by id, with
 * the animation as subtitle and the rarity colour as tint. Creating or editing opens
 * AttackBuilderScreen; its saved result goes to onSaved and the list refreshes. Deletion sends an
 * attack-delete edit through ConfigEdits and calls onDeleted only if that edit succeeds.
 */
package net.jalvoto.combat_styles.client;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_437;
import net.jalvoto.combat_styles.network.EditConfigPayload;
import net.jalvoto.combat_styles.style.CustomAttack;
import net.jalvoto.combat_styles.style.CustomAttacks;

/** Lists and edits the custom attacks using the shared content list. */
public class AttackManagerScreen extends ContentListScreen<CustomAttack> {

    private static final String KEY_TITLE = "screen.combat_styles.attack_manager";
    private static final String KEY_SEARCH = "screen.combat_styles.search_attacks";

    private final String defaultCategory;
    private final Consumer<CustomAttack> onSaved;
    private final Consumer<String> onDeleted;

    public AttackManagerScreen(class_437 parent, String defaultCategory, boolean creative,
        Consumer<CustomAttack> onSaved, Consumer<String> onDeleted) {
        super(class_2561.method_43471(KEY_TITLE), parent, creative);
        this.defaultCategory = defaultCategory;
        this.onSaved = onSaved;
        this.onDeleted = onDeleted;
    }

    @Override
    protected class_2561 searchHint() {
        return class_2561.method_43471(KEY_SEARCH);
    }

    @Override
    protected List<CustomAttack> entries() {
        return CustomAttacks.all();
    }

    @Override
    protected String idOf(CustomAttack entry) {
        return entry.id();
    }

    @Override
    protected String subtitleOf(CustomAttack entry) {
        return entry.attack().animation();
    }

    @Override
    protected int tintOf(CustomAttack entry) {
        Integer tint = entry.rarityOrDefault().color().method_532();
        // method_532 returns an Integer that may be null; a grey fallback is used then.
        return tint == null ? 0xFF938C7F : tint;
    }

    @Override
    protected ContentListScreen.Source sourceOf(CustomAttack entry) {
        // Override is checked first, so an overridden entry reports OVERRIDDEN whether or not the
        // config owns it.
        if (CustomAttacks.isOverridden(entry.id())) {
            return ContentListScreen.Source.OVERRIDDEN;
        }
        return CustomAttacks.isConfigOwned(entry.id())
            ? ContentListScreen.Source.CONFIG : ContentListScreen.Source.DATAPACK;
    }

    @Override
    protected void openEditor(CustomAttack existing) {
        // Passes this screen as parent, so a save or back returns here.
        this.field_22787.method_1507(new AttackBuilderScreen(this, defaultCategory,
            created -> {
                onSaved.accept(created);
                refresh();
            }, existing));
    }

    @Override
    protected boolean remove(CustomAttack entry) {
        // A false result from ConfigEdits skips onDeleted and reports the removal as failed.
        if (!ConfigEdits.remove(EditConfigPayload.Kind.ATTACK_DELETE, entry.id())) {
            return false;
        }
        onDeleted.accept(entry.id());
        return true;
    }
}
