package net.jalvoto.combat_styles.equipment;

import net.bettercombat.api.AttackHand;
import net.bettercombat.api.MinecraftClient_BetterCombat;
import net.bettercombat.logic.PlayerAttackProperties;
import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.jalvoto.combat_styles.debug.CombatDebug;

/**
 * Client-side progress through a charged pass: one run through the style combo of the current weapon,
 * counted swing by swing.
 */
public final class ClientPass {

    private ClientPass() {
    }

    /**
     * runningId, played and size describe one pass together. runningId is null when no pass runs,
     * and release() always zeroes the other two with it.
     */
    private static volatile String runningId;
    private static volatile int played;
    private static volatile int size;

    /** No live combo count is available. */
    private static final int NO_COMBO = -1;
    /**
     * This starts equal to NO_COMBO. So when the client offers no combo count, every swing matches
     * it and returns early, and no pass ever opens.
     */
    private static volatile int lastCombo = NO_COMBO;

    /**
     * My own swing was just accepted: count it into the pass in progress, or open one.
     */
    public static void beginSwing(class_1309 player, EquipmentDefinition definition, StyleSubstitution substitution) {
        if (player == null || !player.method_37908().method_8608() || definition == null || substitution == null) return;
        int styles = substitution.styles().size();
        if (styles <= 0) {
            release();
            return;
        }

        int combo = class_310.method_1551() instanceof MinecraftClient_BetterCombat bc
                ? bc.getComboCount() : NO_COMBO;
        // The same combo count seen again is a swing already counted.
        if (combo == lastCombo) return;
        // This counts as a rewind only when both counts are real. A change to or from NO_COMBO
        // never restarts the pass.
        boolean rewound = combo != NO_COMBO && lastCombo != NO_COMBO && combo < lastCombo;
        lastCombo = combo;

        // Better Combat's counter went backwards: the chain was reset.
        if (rewound && runningId != null) {
            trace(player, definition.id(), "combo reset at " + played + "/" + size + ", restarting");
            release();
        }

        // The style list changed length mid-pass.
        if (definition.id().equals(runningId) && styles != size) {
            trace(player, definition.id(), "moveset changed " + size + " -> " + styles + ", restarting");
            release();
        }

        // Advance the running pass, or restart it once it has played through.
        if (definition.id().equals(runningId)) {
            // With 3 styles, swings 1 to 3 are counted. A fourth swing on the same weapon finds
            // played == size, so it closes the pass and may open a new one at 1.
            if (played < size) {
                played++;
                trace(player, definition.id(), "advance " + played + "/" + size);
                return;
            }
            trace(player, definition.id(), "complete " + played + "/" + size + ", restarting");
            release();
        }

        // Only a charged weapon opens a pass.
        if (!ChargeMirror.charged(definition.id())) {
            trace(player, definition.id(), "not charged, no pass");
            release();
            return;
        }
        // These fields are set before the realign step so that both START traces report the new
        // size.
        runningId = definition.id();
        size = styles;
        played = 1;

        // Realign Better Combat's combo so the pass starts on the first attack.
        if (player instanceof PlayerAttackProperties properties
                && Math.floorMod(properties.getComboCount(), styles) != 0) {
            properties.setComboCount(0);
            // Resetting lastCombo as well means the next count above 0 is not read as a rewind
            // against the old, higher value.
            lastCombo = 0;
            trace(player, definition.id(), "START 1/" + size + " (combo realigned)");
            return;
        }
        trace(player, definition.id(), "START 1/" + size);
    }

    /** Debug note for the pass, with Better Combat's live swing state appended. */
    public static void trace(class_1309 player, String id, String what) {
        if (!CombatDebug.enabled(player)) return;
        String bc = "";
        if (class_310.method_1551() instanceof MinecraftClient_BetterCombat mc) {
            AttackHand hand = mc.getCurrentAttackHand();
            bc = " | bc combo " + mc.getComboCount()
                    + " upswing " + mc.getUpswingTicks()
                    + " swingProgress " + String.format("%.2f", mc.getSwingProgress())
                    + " inSwing " + mc.isWeaponSwingInProgress()
                    + " hand " + (hand == null ? "-" : hand.attack().animation() + " " + hand.combo().current() + "/" + hand.combo().total());
        }
        if (CombatDebug.enabled(player)) CombatDebug.note(player, "pass — " + id + " " + what + bc);
    }

    public static boolean running(String id) {
        return id != null && id.equals(runningId);
    }

    /** Swings played in the running pass, or 0 when none is running. */
    public static int progress() {
        return runningId == null ? 0 : played;
    }

    public static void release() {
        runningId = null;
        played = 0;
        size = 0;
    }
}
