/*
 * Checks, by reading client-side static stores, that data sent on join fills them and that leaving
 * empties them. pack() merges two resource trees into a new temporary directory, so a test can add
 * files without touching the sources. stored() reads a store field of a class fetched through
 * host.type and turns its keys or elements into sorted strings. Other tests cover /reload, a
 * config saved in one session reaching the client in the next, and the HUD cooldown row across
 * leave and join. The last one follows a remote server's config snapshot in
 * ClientConfigSync.received while connected.
 */
package net.jalvoto.combat_styles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** What the server sends on join lands in the client's stores; leaving clears them. */
class JoinSyncTest {
    /**
     * Class names as strings, resolved through host.type when a test runs rather than referenced
     * as types.
     */
    private static final String ROLLS = "net.jalvoto.combat_styles.loot.WeaponRolls";
    private static final String BOOKS = "net.jalvoto.combat_styles.loot.BookRolls";
    private static final String DROPS = "net.jalvoto.combat_styles.loot.DropPools";
    private static final String AFFIXES = "net.jalvoto.combat_styles.affix.AffixRegistry";
    private static final String DEFAULTS = "net.jalvoto.combat_styles.style.DefaultStyles";
    private static final String LEARNED = "net.jalvoto.combat_styles.client.ClientStyleData";

    /** The item test pack plus default styles and an affix, in a folder of its own. */
    static Path pack() throws IOException {
        // A fresh copy, so the reload test can write a new weapon roll file into it.
        Path pack = Files.createTempDirectory("pack");
        // The items pack is copied first and the sync tree second. Files.copy without
        // REPLACE_EXISTING throws if both trees hold the same relative path, and that surfaces as
        // an UncheckedIOException.
        for (Path from : new Path[] {ItemUseTest.PACK, Path.of("src/test/resources/items/sync")}) {
            try (Stream<Path> files = Files.walk(from)) {
                files.filter(Files::isRegularFile).forEach(file -> {
                    try {
                        // Each file keeps its place below the source root in the new folder.
                        Path to = pack.resolve(from.relativize(file).toString());
                        Files.createDirectories(to.getParent());
                        Files.copy(file, to);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                });
            }
        }
        return pack;
    }

    /** The ids held by a client store: a static map or set field, or a definition layer's synced copy. */
    static Set<String> stored(Host host, String type, String field) throws ReflectiveOperationException {
        Object owner = null;
        Class<?> holder = host.type(type);
        // A "synced" field lives on the object held in the static DEFINITIONS field, so that
        // object becomes the owner and the field is looked up on its runtime class. For any other
        // name the owner stays null and a static field is read. getDeclaredField finds only fields
        // declared on that exact class, not inherited ones.
        if (field.equals("synced")) {
            owner = holder.getField("DEFINITIONS").get(null);
            holder = owner.getClass();
        }
        Field f = holder.getDeclaredField(field);
        f.setAccessible(true);
        Object value = f.get(owner);
        // A map gives its keys; anything else is cast to a Collection and throws
        // ClassCastException if it is not one.
        Collection<?> ids = value instanceof Map<?, ?> map ? map.keySet() : (Collection<?>) value;
        // The TreeSet sorts and removes duplicates; the comparison with Set.of goes through
        // equals, so order does not matter.
        Set<String> out = new TreeSet<>();
        for (Object id : ids) out.add(id.toString());
        return out;
    }

    @Test
    void joinFillsTheClientStoresAndLeavingClearsThem() throws Exception {
        // Declared outside the try so the stores can still be read after try(host) has closed it,
        // which is what the loop below checks.
        Host host = Hosted.start(pack());
        try (host) {
            assertEquals(Set.of("items:iron_sword"), stored(host, ROLLS, "synced"));
            assertEquals(Set.of("items:common"), stored(host, BOOKS, "synced"));
            assertEquals(Set.of("items:cache", "items:cache_authored"), stored(host, DROPS, "synced"));
            assertEquals(Set.of("items:keen"), stored(host, AFFIXES, "SYNCED"));
            assertEquals(Set.of("minecraft:iron_sword"), stored(host, DEFAULTS, "SYNCED_SLOT_LIMITS"));
            host.run("/combatstyles give @s minecraft:iron_sword/2");
            host.run("use");
            // One use of the page records a count of 1 under its style id.
            assertEquals(Map.of("minecraft:iron_sword/2", 1), host.type(LEARNED).getMethod("all").invoke(null));
        }
        for (String[] store : new String[][] {{ROLLS, "synced"}, {BOOKS, "synced"}, {DROPS, "synced"},
                {AFFIXES, "SYNCED"}, {DEFAULTS, "SYNCED_SLOT_LIMITS"}, {LEARNED, "COPIES"}}) {
            assertEquals(Set.of(), stored(host, store[0], store[1]), store[0]);
        }
    }

    @Test
    void reloadAndRejoinResendDataAndSinglePlayerKeepsItsOwnConfig() throws Exception {
        Path pack = pack();
        Path config = Files.createTempDirectory("config");
        // The first session saves an attack override into the config folder and closes. The second
        // session reuses the same folder and pack.
        try (Host host = Hosted.start(config, pack)) {
            ClientEditsTest.editConfig(host, "ATTACK_OVERRIDE", "minecraft:iron_sword/2", "{\"damage_multiplier\": 1.2}");
        }
        try (Host host = Hosted.start(config, pack)) {
            // The override saved in the last session reaches the client on join.
            assertEquals(Set.of("minecraft:iron_sword/2"), stored(host, "net.jalvoto.combat_styles.style.AttackOverrides", "SYNCED"));
            // Written after the host has started, so only /reload can bring this roll into the
            // synced set next to the existing one.
            Files.writeString(pack.resolve("data/items/weapon_rolls/extra.json"), "{\"styles\": [\"minecraft:iron_sword/0\"]}");
            host.run("/reload");
            assertEquals(Set.of("items:extra", "items:iron_sword"), stored(host, ROLLS, "synced"));
            // The integrated server's config payload is not applied over the client's own.
            Field received = host.type("net.jalvoto.combat_styles.client.ClientConfigSync").getDeclaredField("received");
            received.setAccessible(true);
            // Here, with a local host, received stays null; in the remote test it is non-null
            // while connected.
            assertNull(received.get(null));
        }
    }

    @Test
    void leaveClearsTheClientCopiesAndJoinSyncsThemAgain() throws IOException {
        try (Host host = Hosted.start(expandedHud(), HudAndTooltipTest.PACK)) {
            host.run("/combatstyles book rare");
            host.run("/combatstyles learnall @s");
            assertTrue(host.run("tooltip").contains("book_summary[0, 1]"));
            // The book stays in slot 0 for the tooltip checks after leaving and joining, and the
            // sword goes into slot 1.
            host.run("select 1");
            host.run("hold iron_sword");
            host.run("spawn zombie noai");
            host.run("attack");
            assertTrue(host.run("hud").contains("\"4\""));
            assertEquals("left the world\n", host.run("leave"));
            // After leaving, the HUD is empty.
            assertEquals("", host.run("hud")); // the single-player server stopped with its data
            host.run("select 0");
            assertTrue(host.run("tooltip").contains("book_summary[1, 0]")); // the learned copies are gone
            assertEquals("joined the world\n", host.run("join"));
            assertTrue(host.run("tooltip").contains("book_summary[0, 1]"));
            host.run("select 1");
            assertTrue(host.run("hud").contains("item @12,12 minecraft:iron_sword")); // its row is back (the cooldown went with the quit)
        }
    }

    @Test
    void leavingClearsTheCooldownMirror() throws IOException {
        try (Host host = Hosted.start(expandedHud(), HudAndTooltipTest.PACK)) {
            host.run("hold iron_sword");
            host.run("spawn zombie noai");
            host.run("attack");
            assertTrue(host.run("hud").contains("\"4\""));
            host.run("leave");
            host.run("join");
            assertEquals("  item @12,12 minecraft:iron_sword x1\n", host.run("hud")); // the quit's forgotten cooldown shows no row
        }
    }

    /**
     * Writes the same expanded cooldown config that HudAndTooltipTest writes inline.
     */
    private static Path expandedHud() throws IOException {
        Path config = Files.createTempDirectory("config");
        Files.createDirectories(config.resolve("combat_styles"));
        Files.writeString(config.resolve("combat_styles/combat_styles.json"), "{\"cooldownHudDensity\": \"expanded\"}");
        return config;
    }

    @Test
    void aRemoteServersConfigAndDataGoOnLeavingAndComeBackOnJoining() throws Exception {
        // The true argument makes the client count as connected to a remote server.
        try (Host host = Hosted.start(expandedHud(), HudAndTooltipTest.PACK, true)) {
            Field received = host.type("net.jalvoto.combat_styles.client.ClientConfigSync").getDeclaredField("received");
            received.setAccessible(true);
            assertNotNull(received.get(null)); // the server's config snapshot was applied
            host.run("hold iron_sword");
            host.run("spawn zombie noai");
            host.run("attack");
            String hud = host.run("hud");
            assertTrue(hud.contains("\"4\""), hud);
            host.run("leave");
            assertNull(received.get(null)); // the local config is back
            assertEquals("", host.run("hud")); // no server data, no rows
            host.run("join");
            assertNotNull(received.get(null));
            assertEquals("  item @12,12 minecraft:iron_sword x1\n", host.run("hud")); // the row is back, without the cooldown the quit forgot
        }
    }
}
