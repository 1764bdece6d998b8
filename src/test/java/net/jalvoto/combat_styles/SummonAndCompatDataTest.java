/*
 * Starts a hosted game from Packs.LOADERS, or from that pack plus extra files, and reads what the
 * mod's loaders hold by calling them through Packs.call with a class path, a method name and any
 * arguments. The first test checks that valid summon abilities, spell parents, tree requirements
 * and starter kit hooks load. The second adds broken files and checks both the log lines they
 * produce and that the data already loaded stays the same.
 */
package net.jalvoto.combat_styles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** {@code summon_abilities}, and the compat data: spell parents, {@code tree_requirements}, {@code starter_kit_hooks}. */
class SummonAndCompatDataTest {
    @Test
    void packLoadsSummonAbilitiesAndCompatData() {
        // The host is a resource, so it is closed when the test ends, whether the test passes or
        // fails.
        try (Host host = Hosted.start(Packs.LOADERS)) {
            // The data ability howl is checked twice: as scripted under its full id test:howl, and
            // in the ability registry under the bare name howl.
            assertEquals(true, Packs.call(host, "entity.ScriptedAbilities", "scripted", "test:howl"));
            assertEquals(true, Packs.call(host, "entity.AbilityRegistry", "has", "howl"));
            // The map must hold exactly one spell-to-parent pair, so any extra or missing entry
            // fails this exact string match.
            assertEquals("{test:bolt=test:root}", Packs.call(host, "compat.SpellParentLoader", "parents").toString());
            String trees = Packs.call(host, "compat.puffish.TreeRequirementLoader", "requirements").toString();
            // Only the presence of the category id and the advancement id is checked, not the full
            // text.
            assertTrue(trees.contains("test:warrior") && trees.contains("minecraft:story/root"), trees);
            // Exactly one starter kit hook is expected, keyed by the kit name knight.
            assertEquals(Set.of("knight"), ((Map<?, ?>) Packs.call(host, "kit.KitHookLoader", "hooks")).keySet());
        }
    }

    @Test
    void badFilesAreSkippedAndCodeAbilitiesWin() {
        // loadersWith takes alternating path and content strings. Resources open left to right, so
        // the log capture is running before the host starts and records the messages written while
        // loading.
        try (ModLog log = ModLog.capture(); Host host = Hosted.start(Packs.loadersWith(
                "test/summon_abilities/raise_dead.json", "{}",
                "test/summon_abilities/bad.json", "{\"kind\": \"sleepy\"}",
                "test/spell/odd.json", "{\"combat_styles\": {\"parent\": \"Not An Id\"}}",
                "test/tree_requirements/none.json", "{\"requires\": {}}",
                "test/tree_requirements/list.json", "[]",
                "test/starter_kit_hooks/none.json", "{\"on_given\": []}"))) {
            String text = log.text();
            assertTrue(text.contains("Summon ability test:raise_dead has no steps"), text);
            // The empty raise_dead file gives two messages: it has no steps, and an ability of
            // that id already exists in code.
            assertTrue(text.contains("Summon ability test:raise_dead is already registered in code; the data version is ignored"), text);
            // false shows that the code version of raise_dead is kept rather than the data one.
            assertEquals(false, Packs.call(host, "entity.ScriptedAbilities", "scripted", "raise_dead"));
            // Exactly one summon definition is counted as rejected.
            assertTrue(text.contains("Rejected 1 invalid summon ability definitions"), text);
            // The map is unchanged from the first test, so the invalid parent in odd.json adds no
            // entry.
            assertEquals("{test:bolt=test:root}", Packs.call(host, "compat.SpellParentLoader", "parents").toString());
            assertTrue(text.contains("Skipping tree requirement test:none: missing or invalid category"), text);
            assertTrue(text.contains("Skipping tree requirement test:list: not a JSON object"), text);
            // The two skipped files add nothing, so the count stays at one.
            assertTrue(text.contains("Loaded 1 tree requirements"), text);
            assertTrue(text.contains("Skipping starter kit hook test:none: missing kit name"), text);
        }
    }
}
