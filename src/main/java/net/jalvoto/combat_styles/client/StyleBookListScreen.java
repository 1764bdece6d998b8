/*
 * Edits the loot rolls that Style Books are drawn from, handing DefinitionListScreen the BookRolls
 * definitions, the "@style_book" string, the STYLE_BOOK and STYLE_BOOK_CLEAR payload kinds and
 * BookRoll.SAMPLE as a template. This class only decides how each roll's row is summarised and
 * tinted.
 */
package net.jalvoto.combat_styles.client;

import net.minecraft.class_2561;
import net.minecraft.class_437;
import net.jalvoto.combat_styles.loot.BookRoll;
import net.jalvoto.combat_styles.loot.BookRolls;
import net.jalvoto.combat_styles.network.EditConfigPayload;
import net.jalvoto.combat_styles.style.StyleText;

/**
 * The Style Book list editor for the loot rolls books are drawn from, built on
 * {@link DefinitionListScreen}.
 */
public class StyleBookListScreen extends DefinitionListScreen<BookRoll> {

    private static final String KEY_TITLE = "screen.combat_styles.style_book_list";
    private static final String KEY_SUMMARY = "screen.combat_styles.style_book_summary";
    private static final String KEY_EDITOR = "screen.combat_styles.style_book_editor";

    public StyleBookListScreen(class_437 parent, boolean creative) {
        super(class_2561.method_43471(KEY_TITLE), parent, creative,
                BookRolls.DEFINITIONS,
                "@style_book",
                EditConfigPayload.Kind.STYLE_BOOK,
                EditConfigPayload.Kind.STYLE_BOOK_CLEAR,
                BookRoll.SAMPLE,
                class_2561.method_43471(KEY_EDITOR));
    }

    @Override
    protected String describe(BookRoll value) {
        // Fills the summary with the pool size, then the minimum and maximum attacks; for a pool
        // of 3 rolling 1 to 2 attacks the arguments are 3, 1, 2.
        class_2561 summary = class_2561.method_43469(
                KEY_SUMMARY,
                value.pool().size(),
                value.minAttacks(),
                value.maxAttacks());

        return StyleText.rarityName(value.rarity()).getString() + " \u00b7 " + summary.getString();
    }

    @Override
    protected int tint(BookRoll value) {
        // The rarity's colour value can be null, and then a fixed grey is used as the tint.
        Integer tint = value.rarity().color().method_532();

        return tint == null ? 0xFF938C7F : tint;
    }
}
