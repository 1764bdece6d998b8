/*
 * Checks the maintenance commands by writing JSON into a temporary config directory and reading
 * tooltips, command replies and files back. The first test reloads a per-attack override and
 * refreshes it away into a folder under attacks_backup. It then shows that /combatstyles reload
 * picks up a rewritten file. The second test reloads a default style file and exports the held
 * sword's sequence together with its per-slot attack override.
 */
package net.jalvoto.combat_styles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /combatstyles reload, attacks_reload, attacks_refresh, defaults_reload and export_default. */
class MaintenanceCommandsTest {
    /**
     * JUnit injects a fresh directory for each test method, so the two tests never see each
     * other's files.
     */
    @TempDir Path config;

    @Test
    void attackOverridesReloadAndRefreshIntoABackup() throws Exception {
        try (Host host = Hosted.start(config, Hosted.EXAMPLE)) {
            Path attacks = config.resolve("combat_styles/attacks");
            // The override path is the namespace, then the item path, then the attack index 0 as
            // the file name.
            Path override = attacks.resolve("minecraft/iron_sword/0.json");
            Files.createDirectories(override.getParent());
            Files.writeString(override, "{\"damage_multiplier\": 2.5}");
            host.run("/combatstyles give @s iron_sword/0");
            // Before any reload the file is not applied, so the multiplier is still 1.00x.
            assertTrue(host.run("tooltip").contains("short_damage 1.00x"));

            // attacks_reload applies the file without a full reload.
            assertTrue(host.run("/combatstyles attacks_reload").contains("command.combat_styles.attacks_reloaded[1, 3]"));
            assertTrue(host.run("tooltip").contains("short_damage 2.50x"));

            String refreshed = host.run("/combatstyles attacks_refresh minecraft");
            assertTrue(refreshed.contains("minecraft:iron_sword/0: damage_multiplier 2.5 → 1.0")
                    && refreshed.contains("command.combat_styles.attacks_refreshed[1, minecraft, "), refreshed);
            // Refresh removes the override and reports the old and new values, here 2.5 back to
            // 1.0.
            assertFalse(Files.exists(override));
            try (Stream<Path> backups = Files.list(config.resolve("combat_styles/attacks_backup"))) {
                // findFirst takes the first backup folder listed; the copy inside keeps the same
                // relative path.
                assertTrue(Files.exists(backups.findFirst().orElseThrow().resolve("minecraft/iron_sword/0.json")));
            }
            assertTrue(host.run("tooltip").contains("short_damage 1.00x"));
            // With no overrides left, a refresh of all is reported as an error.
            assertTrue(host.run("/combatstyles attacks_refresh all").contains("error: command.combat_styles.attacks_refresh_none[all]"));

            Files.writeString(override, "{\"damage_multiplier\": 1.5}");
            // A full reload also reads attack overrides, so the rewritten 1.5 shows.
            assertTrue(host.run("/combatstyles reload").contains("command.combat_styles.reloaded[3]"));
            assertTrue(host.run("tooltip").contains("short_damage 1.50x"));
        }
    }

    @Test
    void defaultsReloadAndExportCarriesTheSlotOverride() throws Exception {
        try (Host host = Hosted.start(config, Hosted.EXAMPLE)) {
            // Before any default style file exists, the export is refused as unsupported.
            assertTrue(host.run("/combatstyles export_default").contains("error: command.combat_styles.unsupported"));
            Path defaults = config.resolve("combat_styles/default_styles");
            Files.createDirectories(defaults);
            // A default that replaces the iron sword's sequence with the single style
            // iron_sword/2.
            Files.writeString(defaults.resolve("stab.json"), "{\"applies_to\": {\"items\": [\"minecraft:iron_sword\"]},"
                    + " \"sequence\": {\"mode\": \"replace\", \"entries\": [{\"style\": \"minecraft:iron_sword/2\"}]}}");
            assertTrue(host.run("/combatstyles defaults_reload").contains("command.combat_styles.defaults_reloaded[1]"));
            host.run("hold iron_sword");
            assertTrue(host.run("/combatstyles inspect").contains("command.combat_styles.inspect[Sword, 1]\n - minecraft:iron_sword/2"));

            // Slot 1 ends up on the sequence's only entry in the export, so slots here count from
            // 1.
            host.run("/combatstyles item_attack 1 damage_multiplier 3");
            Path exported = defaults.resolve("minecraft_iron_sword.json");
            assertTrue(host.run("/combatstyles export_default")
                    .contains("command.combat_styles.exported[minecraft:iron_sword, " + exported.toAbsolutePath() + "]"));
            // Whitespace is stripped so the check ignores formatting; the 3 given on the command
            // is written as 3.0.
            String json = Files.readString(exported).replaceAll("\\s", "");
            assertTrue(json.contains("{\"style\":\"minecraft:iron_sword/2\",\"attack\":{\"damage_multiplier\":3.0}}"), json);
            // The export adds a second file next to stab.json rather than overwriting it.
            assertEquals(2, defaults.toFile().list().length);
        }
    }
}
