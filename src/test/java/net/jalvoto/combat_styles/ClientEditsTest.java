/*
 * Tests how the server handles client payloads. The client's payload records are built by
 * reflection inside the hosted game's class loader and sent through Fabric's client networking.
 * Results are then checked with commands, ticks that flush chat messages, config files on disk and
 * synced state. The helpers resolve enum constants by name and decode JSON with a game type's own
 * CODEC, so the test compiles without the game's classes.
 */
package net.jalvoto.combat_styles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import host.Host;

import java.lang.reflect.RecordComponent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Edits the client sends (sequence, weapon category, extract, config) are checked and applied by the server. */
class ClientEditsTest {
    /**
     * Package prefix of the payload records; the payload names below are appended to it.
     */
    private static final String NET = "net.jalvoto.combat_styles.network.";
    /**
     * Two copies of the /2 style followed by one /0. The duplicate is what the unlearned test
     * expects the server to drop.
     */
    private static final String THRUST_THRUST_SLASH = "{\"entries\": [{\"style\": \"minecraft:iron_sword/2\"}, "
            + "{\"style\": \"minecraft:iron_sword/2\"}, {\"style\": \"minecraft:iron_sword/0\"}]}";

    /** Sends a payload record, built from its components, through the client's networking API. */
    private static void send(Host host, String payload, Object... args) throws ReflectiveOperationException {
        Class<?> type = host.type(NET + payload);
        // A record's canonical constructor takes its components in declaration order, so their
        // types find it, and args must be passed in that same order.
        Class<?>[] types = Arrays.stream(type.getRecordComponents()).map(RecordComponent::getType).toArray(Class<?>[]::new);
        host.type("net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking")
                .getMethod("send", host.type("net.minecraft.class_8710"))
                .invoke(null, type.getDeclaredConstructor(types).newInstance(args));
    }

    private static Object constant(Host host, String type, String name) {
        // Matches on Enum.name, so callers pass the runtime constant name as it stands. If no
        // constant matches, orElseThrow fails the test.
        return Arrays.stream(host.type(type).getEnumConstants()).filter(c -> ((Enum<?>) c).name().equals(name)).findFirst().orElseThrow();
    }

    private static Object mainHand(Host host) {
        return constant(host, "net.minecraft.class_1304", "field_6173");
    }

    /** A value read from JSON with the game's codec of {@code type}. */
    private static Object decode(Host host, String type, String json) throws ReflectiveOperationException {
        Object codec = host.type(type).getField("CODEC").get(null);
        Object ops = host.type("com.mojang.serialization.JsonOps").getField("INSTANCE").get(null);
        // Codec.parse returns a DataResult that getOrThrow unwraps, so malformed test JSON throws
        // instead of sending an empty value.
        Object result = host.type("com.mojang.serialization.Codec").getMethod("parse", host.type("com.mojang.serialization.DynamicOps"), Object.class)
                .invoke(codec, ops, JsonParser.parseString(json));
        return result.getClass().getMethod("getOrThrow").invoke(result);
    }

    private static void applySequence(Host host, String json) throws ReflectiveOperationException {
        // Arguments follow the record's component order: the main-hand constant, the decoded
        // sequence, an empty map, false and an empty Optional.
        send(host, "ApplySequencePayload", mainHand(host), decode(host, "net.jalvoto.combat_styles.style.StyleSequence", json),
                Map.of(), false, Optional.empty());
    }

    static void editConfig(Host host, String kind, String id, String json) throws ReflectiveOperationException {
        // The kind is looked up in the nested Kind enum by name. The id may be empty, as the
        // MAIN_CONFIG and CUSTOM_STYLE edits show.
        send(host, "EditConfigPayload", constant(host, NET + "EditConfigPayload$Kind", kind), id, json);
    }

    @Test
    void sequenceAndConfigEditsFromTheClientAreApplied() throws Exception {
        Path config = Files.createTempDirectory("config");
        try (Host host = Hosted.start(config, ItemUseTest.PACK)) {
            host.run("/combatstyles learnall @s 2");
            host.run("hold minecraft:iron_sword");
            applySequence(host, THRUST_THRUST_SLASH);
            assertEquals("command.combat_styles.inspect[Sword, 3]\n - minecraft:iron_sword/2\n - minecraft:iron_sword/2\n - minecraft:iron_sword/0\n",
                    host.run("/combatstyles inspect"));

            editConfig(host, "MAIN_CONFIG", "", "{\"rollCraftedWeapons\": true}");
            // The edit is written to disk at once, and the sword crafted next shows the setting
            // already applies.
            assertTrue(Files.readString(config.resolve("combat_styles/combat_styles.json")).contains("\"rollCraftedWeapons\": true"));
            host.run("craft minecraft:iron_sword");
            assertTrue(host.run("/combatstyles inspect").contains("inspect[Sword, 1]"), "the crafted sword took the weapon roll");
        }
    }

    @Test
    void sequenceAndHeldItemEditsAreCheckedByTheServer() throws Exception {
        try (Host host = Hosted.start(ItemUseTest.PACK)) {
            host.run("hold minecraft:iron_sword");
            // This unedited listing is the baseline that every refused edit must leave unchanged.
            String unowned = host.run("/combatstyles inspect");
            applySequence(host, THRUST_THRUST_SLASH);
            // Unlearned, only the sword's own attacks are granted, once each: the second thrust is
            // dropped, and two attacks are below the sword's minimum of three.
            String dropped = host.run("tick");
            assertTrue(dropped.contains("message.combat_styles.entries_dropped[1, One-Handed Thrust]")
                    && dropped.contains("message.combat_styles.below_minimum[3]"), dropped);
            assertEquals(unowned, host.run("/combatstyles inspect"));
            host.run("/combatstyles learnall @s 64");
            // repeat(10) followed by one last entry gives eleven, with no trailing comma before
            // the closing bracket.
            applySequence(host, "{\"entries\": [" + "{\"style\": \"minecraft:iron_sword/0\"},".repeat(10) + "{\"style\": \"minecraft:iron_sword/0\"}]}");
            assertEquals("", host.run("tick"), "eleven entries are over the slot limit: refused without a word");
            assertEquals(unowned, host.run("/combatstyles inspect"));

            // The first extract comes before any extractor is held. The steps after it put one in
            // hotbar slot 1 and return to the sword in slot 0.
            send(host, "ExtractStylePayload", 1);
            assertTrue(host.run("tick").contains("message.combat_styles.no_extractor"));
            host.run("select 1");
            host.run("hold combat_styles:style_extractor");
            host.run("select 0");
            send(host, "ExtractStylePayload", 1);
            assertTrue(host.run("tick").contains("message.combat_styles.style_copied"));
            send(host, "ExtractStylePayload", 1);
            assertTrue(host.run("tick").contains("message.combat_styles.already_etched"), "one etch per weapon");

            // The same category edit is refused in survival and accepted in creative.
            send(host, "ApplyWeaponCategoryPayload", mainHand(host), "axe");
            assertTrue(host.run("/combatstyles inspect").contains("inspect[Sword,"), "survival may not set a category");
            host.run("gamemode creative");
            send(host, "ApplyWeaponCategoryPayload", mainHand(host), "axe");
            assertTrue(host.run("/combatstyles inspect").contains("inspect[Axe,"));
        }
    }

    @Test
    void configEditsAreValidatedBeforeTheyApply() throws Exception {
        Path config = Files.createTempDirectory("config");
        Path styles = config.resolve("combat_styles/custom_styles");
        // Written before start under a file name that differs from its id, items:calm; the delete
        // further down must still remove it.
        Packs.write(styles.resolve("by_hand.json"), "{\"id\": \"items:calm\", \"style\": {\"style\": \"minecraft:iron_sword/1\"}}");
        try (Host host = Hosted.start(config, ItemUseTest.PACK)) {
            // Of these five edits, only items:extra is well formed. The truncated JSON, the id
            // with a space and capitals, the unknown mode and the item list holding an empty
            // object are all refused, which leaves two rolls including the pack's own.
            editConfig(host, "WEAPON_ROLL", "items:extra", "{\"styles\": [\"minecraft:iron_sword/0\"]}");
            editConfig(host, "WEAPON_ROLL", "items:broken", "{\"styles\": [");
            editConfig(host, "WEAPON_ROLL", "Bad Id", "{\"styles\": []}");
            editConfig(host, "WEAPON_ROLL", "items:mode", "{\"mode\": \"sideways\"}");
            editConfig(host, "WEAPON_ROLL", "items:part", "{\"styles\": [\"minecraft:iron_sword/0\"], \"items\": [\"minecraft:iron_sword\", {}]}");
            assertTrue(host.run("/combatstyles rolls").contains("roll_count[2]"));
            // A namespaced id is saved under a folder for its namespace, so items:extra becomes
            // weapon_rolls/items/extra.json.
            Path saved = config.resolve("combat_styles/weapon_rolls/items/extra.json");
            assertTrue(Files.exists(saved));
            // A tick lets the sync go out before the stored set is read.
            host.run("tick");
            assertEquals(Set.of("items:extra", "items:iron_sword"), JoinSyncTest.stored(host, "net.jalvoto.combat_styles.loot.WeaponRolls", "synced"));
            editConfig(host, "WEAPON_ROLL_CLEAR", "items:extra", "");
            assertTrue(host.run("/combatstyles rolls").contains("roll_count[1]") && !Files.exists(saved));
            // a hand-named custom style file, edited then deleted, leaves no file to load it again
            editConfig(host, "CUSTOM_STYLE", "", "{\"id\": \"items:calm\", \"style\": {\"style\": \"minecraft:iron_sword/0\"}}");
            editConfig(host, "CUSTOM_STYLE_DELETE", "items:calm", "");
            // Files.list keeps a directory handle open, hence the try-with-resources. An empty
            // listing prints as [].
            try (var left = Files.list(styles)) {
                assertEquals("[]", left.toList().toString());
            }
        }
    }

    @Test
    void hoveringTheClearMenuOpensItAndItsExportSendsTheDefaultStyle() throws Exception {
        Path config = Files.createTempDirectory("config");
        try (Host host = Hosted.start(config, CustomizerTest.PACK)) {
            host.run("/combatstyles learnall @s 2");
            host.run("hold iron_sword");
            host.run("gamemode creative");
            // Joins the key press output with a fresh screen dump so the caret can be found in
            // either. The two groups are its x and y.
            Matcher caret = Pattern.compile("text @(\\d+),(\\d+) \\S+ \"\u25b2\"").matcher(host.run("key K") + host.run("screen"));
            assertTrue(caret.find()); // the clear menu's caret, on its button
            host.run("hover " + caret.group(1) + " " + caret.group(2));
            host.run("press screen.combat_styles.export_default");
            // The exported file is named after the item id, with the colon turned into an
            // underscore.
            assertTrue(Files.readString(config.resolve("combat_styles/default_styles/minecraft_iron_sword.json")).contains("minecraft:iron_sword/0"));
        }
    }
}
