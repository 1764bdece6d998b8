/*
 * Declares the mod's items and its one creative tab on two deferred registers, which hold nothing
 * in the game until register() is called. The static fields are built in declaration order: the
 * page, the extractor, one book per rarity filled in the static block, and then the tab. The tab's
 * icon and contents are read through suppliers, and fillTab gathers the contents whenever the game
 * builds the tab's entries.
 */
package net.jalvoto.combat_styles.item;

import dev.architectury.registry.CreativeTabRegistry;
import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_7924;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StyleRarity;
import net.jalvoto.combat_styles.style.StyleRegistry;

/**
 * Registers combat_styles items: the style page, the style extractor, the
 * style books and the creative tab holding them.
 */
public final class ModItems {
    public static final DeferredRegister<class_1792> ITEMS =
            DeferredRegister.create("combat_styles", class_7924.field_41197);

    public static final DeferredRegister<class_1761> TABS =
            DeferredRegister.create("combat_styles", class_7924.field_44688);

    public static final RegistrySupplier<class_1792> STYLE_PAGE = ITEMS.register("style_page",
            () -> new StylePageItem(new class_1792.class_1793().method_7889(16)));

    public static final RegistrySupplier<class_1792> STYLE_EXTRACTOR = ITEMS.register("style_extractor",
            () -> new StyleExtractorItem(new class_1792.class_1793().method_7889(1)));

    /** One book item per {@link StyleRarity}. */
    private static final String BOOK_PREFIX = "style_book_";
    private static final int BOOK_STACK = 16;
    /**
     * The static block below fills this map, so it must stay declared above that block; an EnumMap
     * iterates in the enum's declaration order.
     */
    private static final Map<StyleRarity, RegistrySupplier<class_1792>> BOOKS =
            new EnumMap<>(StyleRarity.class);

    static {
        for (StyleRarity rarity : StyleRarity.values()) {
            // Each rarity gets the id prefix plus its key, a stack size of 16 and its matching
            // item rarity, so each rarity value yields exactly one book.
            BOOKS.put(rarity, ITEMS.register(BOOK_PREFIX + rarity.key(),
                    () -> new StyleBookItem(new class_1792.class_1793()
                            .method_7889(BOOK_STACK).method_7894(rarity.itemRarity()), rarity)));
        }
    }

    /**
     * The icon supplier calls STYLE_PAGE.get() only when the icon is built, which needs the page
     * item to be registered by then.
     */
    public static final RegistrySupplier<class_1761> TAB = TABS.register("general",
            () -> CreativeTabRegistry.create(builder -> builder
                    .method_47321(class_2561.method_43471("itemGroup.combat_styles.general"))
                    .method_47320(() -> new class_1799(STYLE_PAGE.get()))
                    .method_47317(ModItems::fillTab)));

    private ModItems() {}

    /** The book for {@code rarity}, falling back to the common book. */
    public static class_1792 bookFor(StyleRarity rarity) {
        // A null rarity is treated as COMMON, and a rarity missing from the map also falls back to
        // the common book; for example, bookFor(null) returns the common book.
        RegistrySupplier<class_1792> book = BOOKS.get(rarity == null ? StyleRarity.COMMON : rarity);
        return book == null ? BOOKS.get(StyleRarity.COMMON).get() : book.get();
    }

    public static void register() {
        ITEMS.register();
        TABS.register();
    }

    private static void fillTab(class_1761.class_8128 parameters, class_1761.class_7704 output) {
        output.method_45420(new class_1799(STYLE_EXTRACTOR.get()));
        for (StyleRarity rarity : StyleRarity.values()) {
            output.method_45420(new class_1799(bookFor(rarity)));
        }
        for (StylePage page : StyleRegistry.distinct()) {
            output.method_45420(StylePageItem.of(page.styleId()));
        }
    }
}
