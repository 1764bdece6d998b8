/*
 * Checks that using the mod's items teaches styles in a hosted game: a style page, a style book
 * and the style extractor. Each item is kept or spent depending on game mode, the copy cap, and
 * whether it carries anything. The tests read the printed result of "use", which holds a message
 * key and an action result such as SUCCESS, CONSUME, PASS or FAIL. They then check the learned
 * list and the inventory. copyThirdSlot fills an extractor through the customizer and expects the
 * extractor in hotbar slot 0 and the sword in slot 1.
 */
package net.jalvoto.combat_styles;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Using a style page, a style book and the style extractor teaches what they carry. */
class ItemUseTest {
    static final Path PACK = Path.of("src/test/resources/items/pack");

    @Test
    void stylePageTeachesItsStyleAndIsSpent() {
        try (Host host = Hosted.start()) {
            host.run("/combatstyles give @s minecraft:iron_sword/2");
            String used = host.run("use");
            assertTrue(used.contains("used combat_styles:style_page: SUCCESS"), used);
            // The message names the page it taught, not an unknown page.
            assertTrue(used.contains("message.combat_styles.learned[item.combat_styles.style_page["), used);
            assertTrue(host.run("/combatstyles learned").contains("minecraft:iron_sword/2 x1"));
            // The page was spent by the first use, so the hand is now empty.
            assertTrue(host.run("use").contains("error: nothing held"));
        }
    }

    @Test
    void pageIsKeptWhenCreativeAtTheCopyCapOrUnknown() {
        try (Host host = Hosted.start()) {
            host.run("gamemode creative");
            host.run("/combatstyles give @s minecraft:iron_sword/0");
            assertTrue(host.run("use").contains("SUCCESS"));
            // In creative, the page is taught but stays in slot 0.
            assertTrue(host.run("inventory").contains("slot 0: 1 combat_styles:style_page"));
            host.run("gamemode survival");
            host.run("/combatstyles learnall @s 64");
            String capped = host.run("use");
            // At 64 copies the page is refused with FAIL, and the learned count stays at 64.
            assertTrue(capped.contains("message.combat_styles.already_known") && capped.contains(": FAIL"), capped);
            assertTrue(host.run("/combatstyles learned").contains("minecraft:iron_sword/0 x64"));
            host.run("hold combat_styles:style_page");
            // A bare page with no style set counts as unknown: use returns PASS and the page
            // stays.
            assertTrue(host.run("use").contains(": PASS"));
            assertTrue(host.run("inventory").contains("slot 0: 1 combat_styles:style_page"));
        }
    }

    @Test
    void booksRollingDifferentAttributesTeachSeparateVariants() {
        // Template filled with a rarity and an armour amount. min and max of 1 fix each book at
        // the single thrust-style entry.
        String book = "{\"rarity\": \"%s\", \"min_attacks\": 1, \"max_attacks\": 1, \"random_weight\": 0, \"pool\": [{\"entry\": {\"style\": \"minecraft:iron_sword/1\"},"
                + " \"roll\": {\"attributes\": {\"minecraft:generic.armor\": {\"amount\": %s}}}}]}";
        try (Host host = Hosted.start(Packs.loadersWith("test/style_books/rare.json", book.formatted("rare", 2),
                "test/style_books/common.json", book.formatted("common", 4)))) {
            for (String rarity : new String[] {"common", "rare"}) {
                host.run("/combatstyles book " + rarity);
                assertTrue(host.run("use").contains("message.combat_styles.book_learned[1]"));
            }
            String learned = host.run("/combatstyles learned");
            // Both books teach the same style but roll different armour, giving 2 keys and 2
            // variant records instead of one record with 2 copies.
            assertTrue(learned.startsWith("learned keys: 2, variant records: 2"), learned);
        }
    }

    @Test
    void bookAndExtractorTeachWhatTheyCarry() {
        try (Host host = Hosted.start(PACK)) {
            host.run("hold combat_styles:style_book_common");
            // The common book held here carries no attacks yet, so use passes and nothing is
            // learned.
            assertTrue(host.run("use").contains(": PASS"), "an empty book teaches nothing");
            host.run("select 1");
            host.run("/combatstyles book common");
            String read = host.run("use");
            assertTrue(read.contains("message.combat_styles.book_learned[1]") && read.contains(": CONSUME"), read);
            // The book's roll (damage x1.5) is learned as a variant of the thrust.
            assertTrue(host.run("/combatstyles learned").contains("minecraft:iron_sword/2#/d1500 x1 -> style=minecraft:iron_sword/2"));

            host.run("select 0");
            host.run("hold combat_styles:style_extractor");
            // An extractor with no style copied onto it also returns PASS.
            assertTrue(host.run("use").contains(": PASS"), "a blank extractor teaches nothing");
            assertTrue(copyThirdSlot(host).contains("message.combat_styles.style_copied"));
            String learned = host.run("use");
            assertTrue(learned.contains("message.combat_styles.style_learned[") && learned.contains(": CONSUME"), learned);
            assertTrue(host.run("/combatstyles learned").contains("minecraft:iron_sword/2 x1"));
            // After a successful teach, no extractor is left anywhere in the inventory.
            assertTrue(!host.run("inventory").contains("style_extractor"), "the extractor is spent");
        }
    }

    /** With the iron sword in hotbar slot 1, middle-clicks the third slot of the customizer's
     *  sequence, copying its style onto the extractor in slot 0, and selects slot 0 again;
     *  returns what the click printed. */
    private static String copyThirdSlot(Host host) {
        host.run("select 1");
        host.run("hold minecraft:iron_sword");
        // Locates the "3." label of the third sequence slot in the customizer's key and screen
        // output.
        Matcher slot = Pattern.compile("text @(\\d+),(\\d+) \\S+ \"3\\.\"").matcher(host.run("key K") + host.run("screen"));
        assertTrue(slot.find());
        String copied = host.run("press " + (Integer.parseInt(slot.group(1)) + 15) + " " + (Integer.parseInt(slot.group(2)) + 1) + " 2");
        // Reselecting slot 0 leaves the filled extractor in hand, ready for the caller's next use.
        host.run("select 0");
        return copied;
    }

    @Test
    void extractorIsKeptAtTheCopyCap() {
        try (Host host = Hosted.start()) {
            host.run("hold combat_styles:style_extractor");
            copyThirdSlot(host);
            host.run("/combatstyles learnall @s 64");
            String capped = host.run("use");
            assertTrue(capped.contains("message.combat_styles.already_known[") && capped.contains(": FAIL"), capped);
            // At the copy cap the extractor is refused with FAIL and stays in slot 0.
            assertTrue(host.run("inventory").contains("slot 0: 1 combat_styles:style_extractor"), "the extractor is kept");
        }
    }

    @Test
    void heldAndCraftedStacksAreCappedAtTheItemsMaxStackSize() {
        try (Host host = Hosted.start()) {
            assertTrue(host.run("hold combat_styles:style_extractor 2").contains("holding 1 "));
            assertTrue(host.run("hold combat_styles:style_page 20").contains("holding 16 "));
            // The extractor stacks to 1 and the page to 16: asking to hold 2 extractors gives 1,
            // 20 pages gives 16, and crafting 3 extractors gives 1.
            assertTrue(host.run("craft combat_styles:style_extractor 3").contains("crafted 1 "));
            assertTrue(host.run("inventory").contains("slot 0: 1 combat_styles:style_extractor"));
        }
    }

    @Test
    void creativeTabListsTheExtractorTheBooksAndOnePagePerStyle() {
        try (Host host = Hosted.start()) {
            String tab = host.run("tabs");
            // The tab is headed by a page icon and lists 10 stacks, the first of them a single
            // extractor.
            assertTrue(tab.startsWith("tab combat_styles:general \"itemGroup.combat_styles.general\" icon 1 combat_styles:style_page: 10 stacks\n"
                    + "  1 combat_styles:style_extractor"), tab);
            // Among those stacks are the mythic book and a page carrying its style id.
            assertTrue(tab.contains("style_book_mythic") && tab.contains("{combat_styles:style_id=Optional[minecraft:iron_sword/2]}"), tab);
        }
    }
}
