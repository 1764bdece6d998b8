package net.jalvoto.combat_styles.loot;

import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.jalvoto.combat_styles.item.StyleBooks;
import net.jalvoto.combat_styles.style.StyleEntry;
import net.jalvoto.combat_styles.style.StyleRarity;
import net.jalvoto.combat_styles.style.StyleSequence;

/**
 * Static access point for the style book item: which item a rarity uses, whether an item is a
 * book, and how a book's entries are written and read. Defaults to {@link StyleBooks}; swap it
 * with {@link #set(Books)}. With a null provider every call is inert.
 */
public final class BookProvider {
    private BookProvider() {}

    /** What a provider must answer for style books. */
    public interface Books {
        class_1792 bookFor(StyleRarity rarity);
        boolean isBook(class_1792 item);
        void setContents(class_1799 book, List<StyleEntry> entries);
        StyleSequence contentsOf(class_1799 book);
    }

    /**
     * The default provider is StyleBooks. Passing null to set leaves every call below inert.
     */
    private static Books provider = new StyleBooks();

    /**
     * Null is accepted. After that, bookFor returns null, isBook returns false, setContents does
     * nothing and contentsOf returns the empty sequence.
     */
    public static void set(Books newProvider) { provider = newProvider; }

    public static class_1792 bookFor(StyleRarity rarity) {
        return provider == null ? null : provider.bookFor(rarity);
    }

    public static boolean isBook(class_1792 item) {
        return provider != null && provider.isBook(item);
    }

    public static void setContents(class_1799 book, List<StyleEntry> entries) {
        if (provider != null) provider.setContents(book, entries);
    }

    public static StyleSequence contentsOf(class_1799 book) {
        // With no provider this returns the shared empty sequence, never null, so callers need no
        // null check.
        return provider == null ? StyleSequence.EMPTY : provider.contentsOf(book);
    }
}
