/*
 * Checks what the client shows in a hosted game: the cooldown HUD, the draw order of the HUD
 * placement screen, and the tooltips of pages, books and the held weapon. The first test writes a
 * config into a fresh temp directory and starts the host with it, so the HUD uses the expanded
 * density. The other tests start from the client pack alone. Most checks compare the text that the
 * hud, screen and tooltip commands print. The placement test instead draws the screen by
 * reflection into a context whose log lists each draw call in order.
 */
package net.jalvoto.combat_styles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The cooldown HUD shows worn equipment and its cooldowns; pages, books and equipped weapons get their tooltips. */
class HudAndTooltipTest {
    static final Path PACK = Path.of("src/test/resources/client");

    @Test
    void hudShowsTheWornItemAndTheCooldownOfItsEffect() throws IOException {
        Path config = Files.createTempDirectory("config");
        Files.createDirectories(config.resolve("combat_styles"));
        // The parent folder is created first because writeString does not create missing
        // directories.
        Files.writeString(config.resolve("combat_styles/combat_styles.json"), "{\"cooldownHudDensity\": \"expanded\"}");
        try (Host host = Hosted.start(config, PACK)) {
            assertEquals("", host.run("hud")); // nothing worn
            host.run("hold iron_sword"); // test_blade: on hit, ignite with a 100-tick cooldown
            host.run("tick 5");
            // Once held, the sword shows up as a bare item line with no number, since no effect
            // has fired yet.
            assertEquals("  item @12,12 minecraft:iron_sword x1\n", host.run("hud"));
            host.run("spawn zombie noai");
            host.run("attack");
            // The attack triggers ignite and starts its 100-tick cooldown, and the seconds left
            // are drawn beside the item.
            assertTrue(host.run("hud").contains("text @37,21 #ffece8e1 \"4\"")); // seconds left, beside the item
            host.run("tick 60");
            assertTrue(host.run("hud").contains("\"1\""));
            host.run("tick 40");
            // 60 + 40 = 100 ticks after the attack the cooldown is over, and only the item line
            // remains.
            assertEquals("  item @12,12 minecraft:iron_sword x1\n", host.run("hud"));
        }
    }

    @Test
    void hudPlacementDimsTheWorldUnderItsButtons() throws ReflectiveOperationException {
        try (Host host = Hosted.start(PACK)) {
            host.run("modmenu");
            host.run("click screen.combat_styles.config.search");
            host.run("type hud_move");
            host.run("press screen.combat_styles.hud_move");
            Class<?> client = host.type("net.minecraft.class_310");
            // Reflection fetches the game object and the screen now open on it; the class-name
            // check confirms this is the placement screen.
            Object game = client.getMethod("method_1551").invoke(null);
            Object screen = client.getField("field_1755").get(game);
            assertEquals("HudPlacementScreen", screen.getClass().getSimpleName());
            Object context = host.type("net.minecraft.class_332").getConstructor(client).newInstance(game);
            // Draws the screen once into a fresh context with the ints set to -1 and the float set
            // to 0. The context's log then holds the draw calls in the order they were made.
            screen.getClass().getMethod("method_25394", context.getClass(), int.class, int.class, float.class)
                    .invoke(screen, context, -1, -1, 0F);
            List<String> drawn = ((List<?>) context.getClass().getMethod("log").invoke(context)).stream()
                    .map(String::valueOf).toList();
            // Index of the first fill starting at the origin with colour #b0000000. It must come
            // before the Reset button's text for the dim to lie beneath it.
            int dim = drawn.indexOf(drawn.stream().filter(line -> line.startsWith("fill @0,0..") && line.endsWith("#b0000000"))
                    .findFirst().orElseThrow());
            int reset = drawn.indexOf(drawn.stream().filter(line -> line.endsWith("\"screen.combat_styles.hud_reset\""))
                    .findFirst().orElseThrow());
            assertTrue(dim < reset, drawn.toString()); // the dim goes under the Reset and Done buttons
        }
    }

    @Test
    void pageBookAndWeaponTooltipsFollowWhatThePlayerKnowsAndTheConfig() {
        try (Host host = Hosted.start(PACK)) {
            host.run("/combatstyles give @s minecraft:iron_sword/2"); // into the empty hand
            String page = host.run("tooltip");
            // A freshly given page shows its style name, a cost of 5.5, and the unlearned mark.
            assertTrue(page.contains("style_page[One-Handed Thrust]") && page.contains("subtitle_cost[5.5]")
                    && page.contains("page_unlearned"), page);
            host.run("/combatstyles apply_affix test:keen");
            page = host.run("tooltip");
            // Adding test:keen raises the page's cost from 5.5 to 5.5 x 1.5 = 8.25.
            assertTrue(page.contains("style_page.affixed[Keen, One-Handed Thrust]") && page.contains("subtitle_cost[8.25]"), page);

            host.run("hold air");
            host.run("/combatstyles book rare"); // test:rare: one attack, the thrust
            String book = host.run("tooltip");
            assertTrue(book.contains("book_summary[1, 0]") && book.contains("\"+ One-Handed Thrust\""), book);
            host.run("/combatstyles learnall @s");
            book = host.run("tooltip");
            // Once everything is learned, the book's summary swaps its two counts, and the thrust
            // row's prefix turns from + to ·.
            assertTrue(book.contains("book_summary[0, 1]") && book.contains("\"· One-Handed Thrust\""), book);

            host.run("hold iron_sword");
            String weapon = host.run("tooltip");
            assertTrue(weapon.contains("equipment_expand_hint") && !weapon.contains("◈"), weapon);
            host.run("/combatstyles item_attack 1 damage_multiplier 2");
            host.run("modmenu");
            host.run("click screen.combat_styles.config.search");
            host.run("type alwaysExpand");
            host.run("press screen.combat_styles.config.off");
            host.run("click screen.combat_styles.config.save");
            weapon = host.run("tooltip");
            // After the saved config change, the tooltip marks the sword with ◈ and lists its
            // ignite and hold effects instead of the expand hint.
            assertTrue(weapon.contains("iron_sword ◈") && weapon.contains("effect.ignite[2]")
                    && weapon.contains("equip_hold_while_active[5]"), weapon);
            assertFalse(weapon.contains("equipment_expand_hint"));
        }
    }
}
