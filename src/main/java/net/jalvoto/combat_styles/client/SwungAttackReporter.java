package net.jalvoto.combat_styles.client;

import java.util.List;

import net.bettercombat.api.AttackHand;
import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.api.client.BetterCombatClientEvents;
import net.minecraft.class_3532;
import net.minecraft.class_746;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.debug.CombatDebug;
import net.jalvoto.combat_styles.equipment.ChargeMirror;
import net.jalvoto.combat_styles.equipment.EquipmentDefinition;
import net.jalvoto.combat_styles.equipment.SequenceSlots;
import net.jalvoto.combat_styles.equipment.StyleSubstitution;
import net.jalvoto.combat_styles.equipment.SubstitutionMatch;
import net.jalvoto.combat_styles.equipment.SubstitutionScope;
import net.jalvoto.combat_styles.equipment.SwingHaste;
import net.jalvoto.combat_styles.network.NetworkManager;
import net.jalvoto.combat_styles.network.SwungAttackPayload;
import net.jalvoto.combat_styles.style.SequenceService;
import net.jalvoto.combat_styles.style.StyleEntry;
import net.jalvoto.combat_styles.style.SwingHolder;
import net.jalvoto.combat_styles.style.SwingWindow;

/**
 * Reports every swing Better Combat starts on this client to the server: the animation, the
 * sequence slot it fills, its hitbox and the facing. Each swing also advances the local charge
 * mirror and spends swing haste.
 */
public final class SwungAttackReporter {

    /**
     * World time the last swing started at, or {@code -1} before any. Recorded even while debug
     * output is off, so the interval it reports is always from the previous swing.
     */
    private static long lastAnimation = -1;

    /**
     * Static-only; never instantiated.
     */
    private SwungAttackReporter() {
    }

    /** Registers the reporter; a failure is logged rather than thrown. */
    public static void register() {
        // Catching Throwable means a failure to hook the event, including a class-loading error,
        // leaves the game running without swing reports.
        try {
            BetterCombatClientEvents.ATTACK_START.register(SwungAttackReporter::report);
        } catch (Throwable problem) {
            CombatStyles.LOGGER.error("Unable to report swung attacks to the server", problem);
        }
    }

    private static void report(class_746 player, AttackHand hand) {
        // A swing with no player, hand, attack or animation leaves the mirror, haste and
        // lastAnimation untouched.
        if (player == null || hand == null) return;

        WeaponAttributes.Attack attack = hand.attack();
        if (attack == null || attack.animation() == null) return;

        long now = player.method_37908().method_8510();
        // Open the predicted swing window before anything below reads it.
        SwingWindow.beginSwing(player);

        if (CombatDebug.enabled(player)) {
            CombatDebug.fired(player, "animation played [" + AttackInput.label() + "]",
                    attack.animation() + " — " + (lastAnimation < 0
                            ? "first" : (now - lastAnimation) + "t since the last one"));
        }
        // Set after the debug line, so that line always measures the gap from the previous swing.
        lastAnimation = now;
        ChargeMirror.advanceSwingCount();
        ChargeMirror.recordSwungAttack(attack);
        EquipmentDefinition substituting = SubstitutionScope.activeFor(player, player.method_6047());
        if (substituting != null && SubstitutionMatch.provides(substituting, attack)) {
            // The charge is spent only once this swing reaches the last step of the substitution.
            StyleSubstitution running = substituting.substitutingEffect(player).substitution().orElse(null);
            int length = running == null ? 0 : running.styles().size();
            int step = ChargeMirror.holdProgress(substituting.id());
            // Example: three styles and step 2 gives 3 >= 3, so the charge is spent. Step 1 leaves
            // it held. With no running substitution the length is 0, so any step from -1 up spends
            // it at once.
            if (step + 1 >= length) ChargeMirror.markSpentLocally(substituting.id());
        }

        // A swing with no hitbox spends haste with a null name.
        SwingHaste.consume(player, attack.hitbox() == null ? null : attack.hitbox().name());

        // The facing is sent as a direction vector built from the yaw in radians.
        float yaw = (float) Math.toRadians(player.method_36454());
        int slot;
        int size;
        // Mark this player as the swing's author while the held sequence is looked up.
        SwingHolder.push(player);
        // Pop is in finally so a lookup that throws cannot leave this player pushed as author.
        try {
            List<StyleEntry> entries = SequenceService.sequenceOf(
                    player.method_6047(), player.method_5667()).entries();
            size = entries.size();
            // The combo counter is passed one lower as the index, and -1 when there is no combo.
            slot = SequenceSlots.slotOf(
                    entries, attack, hand.combo() == null ? -1 : hand.combo().current() - 1);
        } finally {
            SwingHolder.pop();
        }
        ChargeMirror.recordSwungSlot(slot, size);
        // Facing is sent as (-sin yaw, cos yaw): yaw 0° gives (0, 1) and yaw 90° gives (-1, 0). A
        // missing hitbox is sent as an empty name.
        NetworkManager.sendSwungAttack(new SwungAttackPayload(
                slot,
                size,
                attack.animation(),
                attack.hitbox() == null ? "" : attack.hitbox().name(),
                -class_3532.method_15374(yaw),
                class_3532.method_15362(yaw)
        ));

        // Any pending claims end with this swing.
        PendingClaims.clear();
    }
}
