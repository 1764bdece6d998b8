/*
 * Smoke test that starting the host loads the mod: a mixin name appears in the host log, and the
 * command, item and entity registries each answer.
 */
package net.jalvoto.combat_styles;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import host.Log;

import org.junit.jupiter.api.Test;

/** The host applies the mixins and calls the entrypoints, which register everything. */
class StartTest {
    @Test
    void entrypointsRegisterItemsComponentsEntityAndCommands() {
        try (Host host = Hosted.start()) {
            // Log.lines is read after the start has finished, so it holds the start-up lines.
            String log = String.join("\n", Log.lines());
            assertTrue(log.contains("PlayerLearnedStylesMixin"), log);
            assertTrue(host.run("/combatstyles list").contains("minecraft:iron_sword/0"));
            assertTrue(host.run("hold combat_styles:style_page").contains("combat_styles:style_page"));
            assertTrue(host.run("spawn combat_styles:slash_wave").contains("slash_wave"));
        }
    }
}
