/*
 * Checks the mod's config folder across restarts. A first start writes every default file, and
 * later starts read the files back, keep a user's edits, restore missing keys and recover from
 * broken or mistyped files. Each test makes a fresh temporary config folder and edits files on
 * disk by plain string replacement. It then starts a Host and checks the log captured by ModLog,
 * command output, and live values pulled by reflection through Packs.call. The order is start,
 * close, edit, start: edits made before the first start would find no default text to replace.
 */
package net.jalvoto.combat_styles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The config files under {@code <config>/combat_styles/}: written with defaults, read back, broken ones handled. */
class ConfigFilesTest {
    @Test
    void firstStartWritesDefaultsAndNextStartKeepsEdits() throws Exception {
        Path config = Files.createTempDirectory("config");
        Path dir = config.resolve("combat_styles");
        // Starting and closing at once only makes the first start write its defaults.
        Hosted.start(config, Packs.LOADERS).close();
        // Each listed file must exist after the first start, and the failure message names the one
        // that is missing.
        for (String file : new String[] {"combat_styles.json", "compat.json", "summons.json", "abilities/raise_dead.json", "style_ids.json"}) {
            assertTrue(Files.isRegularFile(dir.resolve(file)), file);
        }

        // Turning rolls off is what makes the roll command answer roll_missed after the restart.
        edit(dir.resolve("combat_styles.json"), "\"weaponRollsEnabled\": true", "\"weaponRollsEnabled\": false");
        edit(dir.resolve("summons.json"), "\"beam_step\": 0.35,", "\"beam_step\": 0.5,");
        // Deletes the aim_range entry together with the comma before it, so the file stays valid
        // JSON with one key missing.
        edit(dir.resolve("summons.json"), ",\n  \"aim_range\": 20.0", "");
        edit(dir.resolve("abilities/raise_dead.json"), "\"cooldown_ticks\": 0", "\"cooldown_ticks\": 40");
        // mine is a namespace folder, so extra.json is read. loose.json sits directly in
        // weapon_rolls and is skipped with a warning.
        Packs.write(dir.resolve("weapon_rolls/mine/extra.json"), "{\"items\": [\"minecraft:iron_sword\"], \"styles\": [\"test:heavy\"]}");
        Packs.write(dir.resolve("weapon_rolls/loose.json"), "{}");
        // A custom style placed in the legacy styles folder, which the next start is expected to
        // move into custom_styles.
        Packs.write(dir.resolve("styles/old.json"), "{\"id\": \"test:old\", \"group\": \"legacy\", \"style\": {\"style\": \"minecraft:iron_sword/0\"}}");

        // ModLog is opened before the Host so that the start-up log lines are captured.
        // Try-with-resources closes them in reverse order.
        try (ModLog log = ModLog.capture(); Host host = Hosted.start(config, Packs.LOADERS)) {
            host.run("hold minecraft:iron_sword");
            assertTrue(host.run("/combatstyles roll").contains("command.combat_styles.roll_missed"));
            Object tuning = Packs.call(host, "config.SummonTuning", "get");
            // assertEquals(Object, Object) compares boxed values, so beamStep must be a double
            // field: a Float 0.5 would not equal the Double 0.5.
            assertEquals(0.5, tuning.getClass().getField("beamStep").get(tuning));
            // the summon file gets its missing key back; the ability keeps its edit
            assertTrue(Files.readString(dir.resolve("summons.json")).contains("\"aim_range\": 20.0"));
            Object ability = Packs.call(host, "config.AbilityConfig", "get", "raise_dead");
            Object timing = ability.getClass().getField("timing").get(ability);
            // As with beamStep, the expected 40 is boxed to Integer, so cooldownTicks must be an
            // int field holding the edited value.
            assertEquals(40, timing.getClass().getField("cooldownTicks").get(timing));
            // config-folder definitions sit on the data pack's, a file outside a namespace folder is skipped
            assertTrue(host.run("/combatstyles rolls").contains("roll_count[2]"));
            assertTrue(log.text().contains("put weapon roll files in a namespace folder"), log.text());
            // a custom style left in the legacy styles folder moves to custom_styles and loads from there
            assertTrue(Files.exists(dir.resolve("custom_styles/old.json")));
            assertTrue(host.run("/combatstyles custom_styles").contains("legacy\n  test:old"));
        }
    }

    @Test
    void brokenFilesAreReportedAndHandledAsEachSays() throws Exception {
        Path config = Files.createTempDirectory("config");
        Path dir = config.resolve("combat_styles");
        // Every listed file gets the same unparseable text, one per loader, so each loader's own
        // recovery rule is exercised in a single start.
        for (String file : new String[] {"combat_styles.json", "compat.json", "summons.json", "abilities/raise_dead.json",
                "custom_attacks/bad.json", "custom_styles/bad.json", "custom_affixes/bad.json", "attacks/minecraft/bad.json"}) {
            Packs.write(dir.resolve(file), "{broken");
        }
        // Valid files placed beside the broken ones in the same folders, each of which must still
        // load.
        Packs.write(dir.resolve("custom_attacks/lunge.json"), "{\"id\": \"test:lunge\", \"attack\": {\"animation\": \"bettercombat:one_handed_stab\"}}");
        Packs.write(dir.resolve("custom_styles/calm.json"), "{\"id\": \"test:calm\", \"group\": \"calm_group\", \"style\": {\"style\": \"minecraft:iron_sword/1\"}}");
        Packs.write(dir.resolve("custom_affixes/sharp.json"), "{\"id\": \"test:sharp\", \"rarity\": \"rare\", \"cost_modifier\": 2.0}");
        // An override file at iron_sword/0.json, which the has() call at the end asks about as
        // minecraft:iron_sword/0.
        Packs.write(dir.resolve("attacks/minecraft/iron_sword/0.json"), "{\"damage_multiplier\": 2.5}");
        try (ModLog log = ModLog.capture(); Host host = Hosted.start(config, Packs.LOADERS)) {
            String text = log.text();
            // the main config falls back to defaults (rolls are on) and leaves the file for its owner to mend
            assertTrue(text.contains("Failed to read combat_styles.json, falling back to defaults"), text);
            host.run("hold minecraft:iron_sword");
            // The reply is rolled, not roll_missed, which shows the defaults are in effect with
            // rolls enabled.
            assertTrue(host.run("/combatstyles roll").contains("command.combat_styles.rolled"));
            assertEquals("{broken", Files.readString(dir.resolve("combat_styles.json")));
            // an ability file keeps its defaults in effect; the unreadable marker counts as a compat change, so it is rewritten retuned
            assertTrue(text.contains("Could not read " + dir.resolve("abilities/raise_dead.json")), text);
            assertTrue(Files.readString(dir.resolve("abilities/raise_dead.json")).contains("\"school\": \"spell_power:arcane\""));
            // the summon tuning and the compat marker are written over with defaults
            assertTrue(text.contains("Could not read " + dir.resolve("summons.json")), text);
            assertTrue(Files.readString(dir.resolve("summons.json")).contains("\"beam_step\": 0.35"));
            assertTrue(Files.readString(dir.resolve("compat.json")).contains("\"generatedWithSpellPower\": true"));
            // a broken file in a folder of definitions is logged and skipped, the folder's other files load
            assertTrue(text.contains("Failed to read custom attack bad.json"), text);
            assertTrue(text.contains("Failed to read custom style bad.json"), text);
            assertTrue(text.contains("Unable to read " + dir.resolve("custom_affixes/bad.json")), text);
            assertTrue(text.contains("Unable to read " + dir.resolve("attacks/minecraft/bad.json")), text);
            assertTrue(host.run("/combatstyles list").contains("test:lunge"));
            assertTrue(host.run("/combatstyles custom_styles").contains("calm_group\n  test:calm"));
            // Packs.call returns Object, so the expected true is boxed to Boolean before the
            // comparison.
            assertEquals(true, Packs.call(host, "affix.CustomAffixConfig", "isFromConfig", "test:sharp"));
            assertEquals(true, Packs.call(host, "style.AttackOverrides", "has", "minecraft:iron_sword/0"));
        }
    }

    @Test
    void wronglyTypedSummonValueFallsBackToDefaults() throws Exception {
        Path config = Files.createTempDirectory("config");
        Path summons = config.resolve("combat_styles/summons.json");
        // beam_step holds a string where a number belongs. It is reported and the file rewritten,
        // just as for an unreadable file.
        Packs.write(summons, "{\"beam_step\": \"far\"}");
        try (ModLog log = ModLog.capture(); Host host = Hosted.start(config, Packs.LOADERS)) {
            assertTrue(log.text().contains("Could not read " + summons), log.text());
            assertTrue(Files.readString(summons).contains("\"beam_step\": 0.35"));
        }
    }

    @Test
    void changedCompatMarkerRetunesTheAbilityFileAtStart() throws Exception {
        Path config = Files.createTempDirectory("config");
        Path dir = config.resolve("combat_styles");
        Hosted.start(config, Packs.LOADERS).close();
        // a config from before Spell Power was installed: the marker says so, the ability names vanilla magic
        edit(dir.resolve("compat.json"), "\"generatedWithSpellPower\": true", "\"generatedWithSpellPower\": false");
        edit(dir.resolve("abilities/raise_dead.json"), "\"school\": \"spell_power:arcane\"", "\"school\": \"minecraft:magic\"");
        Hosted.start(config, Packs.LOADERS).close();
        // the second start rewrites the marker and retunes the ability to the current source
        assertTrue(Files.readString(dir.resolve("compat.json")).contains("\"generatedWithSpellPower\": true"));
        assertTrue(Files.readString(dir.resolve("abilities/raise_dead.json")).contains("\"school\": \"spell_power:arcane\""));
    }

    /**
     * Replaces every occurrence of from with to, after asserting that from is present. Without
     * that check, a default whose formatting changed would leave the file untouched, and the test
     * would then check defaults instead of edits. The failure message prints the whole file.
     */
    private static void edit(Path file, String from, String to) throws Exception {
        String text = Files.readString(file);
        assertTrue(text.contains(from), file + ": " + text);
        Files.writeString(file, text.replace(from, to));
    }
}
