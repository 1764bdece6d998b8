/*
 * Checks the /combatstyles commands that edit the held stack: attack overrides, budget, slot
 * limit, lock and flags. Each effect is read back through the tooltip, the budget line or the
 * customizer screen, and otherwise through static mod methods reached by reflection. For those
 * calls the player, its held stack (method_6047) and its UUID (method_5667) are fetched by
 * invoking methods by name. The results are then passed to SequenceService or SequenceLimits. A
 * change to the stored moveset shows on the weapon only after a tick.
 */
package net.jalvoto.combat_styles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.util.List;
import java.util.UUID;
import org.junit.jupiter.api.Test;

/** The held-weapon edits store the mod's item components, and what reads them sees the change. */
class HeldWeaponCommandsTest {
    /**
     * Expected budget line for an iron sword with nothing rolled or learned. The first placeholder
     * is the weapon part and the second the total. The spent 13.50 is the default sequence's cost,
     * which none of these edits changes.
     */
    private static final String BUDGET = "weapon %s + rolled 0.00 + progression 0.00 (0 styles) = %s  |  spent 13.50\n";

    @Test
    void editsAreStoredOnTheHeldWeaponAndReadBack() {
        try (Host host = Hosted.start()) {
            host.run("hold iron_sword");
            // The reply echoes the field, the value as a double and the slot.
            assertTrue(host.run("/combatstyles item_attack 2 damage_multiplier 2").contains("item_attack_set[damage_multiplier, 2.0, 2]"));
            assertTrue(host.run("tooltip").contains("\"item.minecraft.iron_sword \u25c8\""), "overridden weapons get the gem");
            assertTrue(host.run("/combatstyles item_attack_clear").contains("item_attack_cleared"));
            assertTrue(host.run("tooltip").contains("\"item.minecraft.iron_sword\""));

            assertTrue(host.run("/combatstyles budget set 2.5").contains("budget_set[2.5]"));
            // A set budget replaces the total outright, giving 2.50 while the weapon part still
            // reads 46.00.
            assertEquals(BUDGET.formatted("46.00", "2.50"), host.run("/combatstyles budget"));
            host.run("/combatstyles budget clear");
            // Clearing the set budget returns the total to the sum, 46.00.
            assertEquals(BUDGET.formatted("46.00", "46.00"), host.run("/combatstyles budget"));
            assertTrue(host.run("/combatstyles slot_limit 2.9").contains("slot_limit_set[2]"), "the limit truncates");
            // The truncated limit of 2 also lowers the weapon part from 46.00 to 14.50, and the
            // total follows it.
            assertEquals(BUDGET.formatted("14.50", "14.50"), host.run("/combatstyles budget"));

            host.run("/combatstyles lock");
            host.run("key K");
            String screen = host.run("screen");
            assertTrue(screen.contains("\"screen.combat_styles.item_locked\""), screen);
            // 3/2 is the default sequence's three slots against the limit of two.
            assertTrue(screen.contains("\"3/2\""), "the customizer shows the slot limit: " + screen);
            host.run("key escape");
            host.run("/combatstyles unlock");
            host.run("key K");
            // After unlock, the header shows the default sequence label instead of the lock.
            assertTrue(host.run("screen").contains("\"screen.combat_styles.default_sequence\""));
        }
    }

    @Test
    void clearRemovesTheHoldersAppliedMoveset() throws Exception {
        try (Host host = Hosted.start()) {
            host.run("hold iron_sword");
            // The customizer's apply stores the holder's moveset; the server tick projects it onto the weapon.
            Object player = host.player();
            Class<?> stackType = host.type("net.minecraft.class_1799");
            Class<?> sequenceType = host.type("net.jalvoto.combat_styles.style.StyleSequence");
            // Builds a one-style sequence named mine through the API's static sequenceOf.
            Object sequence = host.type("net.jalvoto.combat_styles.api.CombatStylesAPI")
                    .getMethod("sequenceOf", String.class, List.class).invoke(null, "mine", List.of("minecraft:iron_sword/2"));
            // storeMoveset receives the held stack, the player's UUID and the sequence, all passed
            // as Object through invoke.
            host.type("net.jalvoto.combat_styles.style.SequenceService")
                    .getMethod("storeMoveset", stackType, UUID.class, sequenceType)
                    .invoke(null, player.getClass().getMethod("method_6047").invoke(player),
                            player.getClass().getMethod("method_5667").invoke(player), sequence);
            host.run("tick");
            // After a tick the weapon carries the stored single-style moveset.
            assertTrue(host.run("/combatstyles inspect").contains("inspect[Sword, 1]"));
            assertTrue(host.run("/combatstyles clear").contains("command.combat_styles.cleared"));
            host.run("tick");
            assertTrue(host.run("/combatstyles inspect").contains("inspect[Sword, 3]"), "back to the default sequence");
        }
    }

    @Test
    void badSlotsFieldsAndHandsAreRefused() {
        try (Host host = Hosted.start()) {
            // With an empty hand each command fails in its own way, and unetch, slot_limit and
            // budget set print nothing at all.
            assertEquals("error: command.combat_styles.no_item\n", host.run("/combatstyles lock"));
            assertEquals("error: command.combat_styles.unsupported\n", host.run("/combatstyles item_attack_clear"));
            assertEquals("error: command.combat_styles.empty\n", host.run("/combatstyles ignore_minimum"));
            assertEquals("", host.run("/combatstyles unetch"));
            assertEquals("", host.run("/combatstyles slot_limit 3"));
            assertEquals("", host.run("/combatstyles budget set 3"));
            // improvise answers creative_only even with an empty hand, while the player is not in
            // creative.
            assertEquals("error: command.combat_styles.creative_only\n", host.run("/combatstyles improvise"));
            host.run("hold stick");
            assertEquals("error: command.combat_styles.unsupported\n", host.run("/combatstyles item_attack 1 angle 90"));
            host.run("hold iron_sword");
            // bad_slot reports the weapon's slot count, 3, for the requested slot 4.
            assertEquals("error: command.combat_styles.bad_slot[3]\n", host.run("/combatstyles item_attack 4 angle 90"));
            assertEquals("error: command.combat_styles.unknown_field[bogus]\n", host.run("/combatstyles item_attack 1 bogus 90"));
            // Values below an argument's lower bound are refused by the command argument's range
            // check, whose message names the type and the bound.
            assertTrue(host.run("/combatstyles item_attack 0 angle 90").startsWith("error: Integer must not be less than 1"));
            assertTrue(host.run("/combatstyles slot_limit 0.5").startsWith("error: Double must not be less than 1.0"));
            assertTrue(host.run("/combatstyles budget set -1").startsWith("error: Double must not be less than 0.0"));
            assertTrue(host.run("tooltip").contains("\"item.minecraft.iron_sword\""), "refused edits store nothing");
        }
    }

    @Test
    void flagsToggleOnTheHeldStack() throws Exception {
        try (Host host = Hosted.start()) {
            host.run("gamemode creative");
            host.run("hold iron_sword");
            // A weapon that already has native attacks is refused by improvise.
            assertEquals("error: command.combat_styles.already_native\n", host.run("/combatstyles improvise"));
            host.run("hold stick");
            assertTrue(host.run("/combatstyles improvise").contains("improvised_on"));
            assertTrue(host.run("/combatstyles improvise").contains("improvised_off"), "improvise toggles");

            host.run("hold iron_sword");
            Class<?> limits = host.type("net.jalvoto.combat_styles.style.SequenceLimits");
            Class<?> stackType = host.type("net.minecraft.class_1799");
            Object player = host.player();
            Object stack = player.getClass().getMethod("method_6047").invoke(player);
            // minimumFor reads the held stack's minimum: 3 by default, and 0 while ignore_minimum
            // is set.
            assertEquals(3, limits.getMethod("minimumFor", stackType).invoke(null, stack));
            assertTrue(host.run("/combatstyles ignore_minimum").contains("minimum_ignored"));
            assertEquals(0, limits.getMethod("minimumFor", stackType).invoke(null, stack));
            assertTrue(host.run("/combatstyles enforce_minimum").contains("minimum_enforced"));
            assertEquals(3, limits.getMethod("minimumFor", stackType).invoke(null, stack));

            Class<?> service = host.type("net.jalvoto.combat_styles.style.SequenceService");
            // Marks the stack etched directly through SequenceService, then checks that the unetch
            // command clears the flag.
            service.getMethod("setEtched", stackType, boolean.class).invoke(null, stack, true);
            assertTrue(host.run("/combatstyles unetch").contains("unetched"));
            assertFalse((Boolean) service.getMethod("isEtched", stackType).invoke(null, stack));
        }
    }
}
