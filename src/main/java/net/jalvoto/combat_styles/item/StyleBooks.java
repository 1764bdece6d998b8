/*
 * Lets BookProvider's loot code choose, recognise, fill and read style books, with each method
 * forwarding to ModItems or StyleBookItem.
 */
package net.jalvoto.combat_styles.item;

import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.jalvoto.combat_styles.loot.BookProvider;
import net.jalvoto.combat_styles.style.StyleEntry;
import net.jalvoto.combat_styles.style.StyleRarity;
import net.jalvoto.combat_styles.style.StyleSequence;

/**
 * Binds {@link BookProvider}'s rarity-keyed books to combat-styles items.
 */
public final class StyleBooks implements BookProvider.Books {
    @Override
    public class_1792 bookFor(StyleRarity rarity) {
        return ModItems.bookFor(rarity);
    }

    @Override
    public boolean isBook(class_1792 item) {
        // Any StyleBookItem counts, whatever its rarity.
        return item instanceof StyleBookItem;
    }

    @Override
    public void setContents(class_1799 book, List<StyleEntry> entries) {
        StyleBookItem.setContents(book, entries);
    }

    @Override
    public StyleSequence contentsOf(class_1799 book) {
        return StyleBookItem.contentsOf(book);
    }
}
