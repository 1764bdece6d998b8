/*
 * Takes Better Combat attack requests whose combo count carries packed sweep or extra-hit flags
 * and routes each swing into one of three server paths: extra hit, sweep, or normal swing. The
 * decode step rewrites the request to a plain combo count and leaves marks in SwingDrag. The swing
 * hook reads those marks back with claimSweepPacket and claimExtra. Every path pushes exactly one
 * PendingExtraHit entry, the extra index or -1, and arms CombatEffectDealer for that combo.
 */
package net.jalvoto.combat_styles.mixin;

import net.bettercombat.network.Packets;
import net.bettercombat.network.ServerNetwork;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.affix.CombatEffectDealer;
import net.jalvoto.combat_styles.config.CombatStylesConfig;
import net.jalvoto.combat_styles.equipment.PendingExtraHit;
import net.jalvoto.combat_styles.equipment.SequenceSlots;
import net.jalvoto.combat_styles.equipment.SwingDrag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerNetwork.class)
public class AffixSwingMixin {
    /**
     * Runs at method entry and replaces the request argument, so the handler sees the decoded
     * combo count, while the flags move into SwingDrag state.
     */
    @ModifyVariable(
            method = "handleAttackRequest",
            at = @At("HEAD"),
            argsOnly = true,
            remap = false,
            require = 1
    )
    private static Packets.C2S_AttackRequest combat_styles$decodeSweepPacket(Packets.C2S_AttackRequest request) {
        // A null request passes through untouched.
        if (request == null) {
            return request;
        }
        boolean sweep = SwingDrag.isSweep(request.comboCount());
        boolean extra = SwingDrag.isExtra(request.comboCount());
        // A request carrying neither flag is returned as is, so ordinary packets are never copied.
        if (!sweep && !extra) {
            return request;
        }
        // The copy keeps every field except the combo count, which becomes its decoded value.
        Packets.C2S_AttackRequest decoded = new Packets.C2S_AttackRequest(
                SwingDrag.decodeSweep(request.comboCount()),
                request.isSneaking(), request.selectedSlot(),
                request.cursorTarget(), request.entityIds());
        if (sweep) SwingDrag.markSweepPacket();
        // markExtra runs whenever either flag is set, storing whatever decodeExtra yields for this
        // count.
        SwingDrag.markExtra(SwingDrag.decodeExtra(request.comboCount()));
        return decoded;
    }

    /**
     * Reads the marks left by the decode step. A non-negative claimExtra means an extra hit.
     * Otherwise a claimed sweep mark means a sweep. Otherwise the request is a normal swing.
     */
    @Inject(method = "handleAttackRequest", at = @At(value = "HEAD"), remap = false, require = 1)
    private static void combat_styles$onSwing(Packets.C2S_AttackRequest request, MinecraftServer server, class_3222 player, class_3244 listener, CallbackInfo info) {
        int combo = SwingDrag.decodeSweep(request.comboCount());
        boolean sweep = SwingDrag.claimSweepPacket();
        int extra = SwingDrag.claimExtra();
        if (extra >= 0) {
            PendingExtraHit.enqueue(player, extra);
            PendingExtraHit.push(extra);
            SwingDrag.begin(player, combo);
            if (CombatStylesConfig.get().debugLogging()) {
                CombatStyles.LOGGER.info(
                        "[EXTRA] packet raw={} combo={} extra={} reach={}",
                        request.comboCount(), combo, extra, SwingDrag.allowance());
            }
            CombatEffectDealer.armSweepAttributes(player, combo);
            return;
        }
        // Non-extra swings push -1, so the PendingExtraHit stack still gets one entry per request.
        PendingExtraHit.push(-1);
        if (sweep) {
            SwingDrag.begin(player, combo);
            SwingDrag.beginSweep(player);
            if (CombatStylesConfig.get().debugLogging()) {
                CombatStyles.LOGGER.info(
                        "[DRAG-SERVER] raw={} combo={} slot={} drag={}",
                        request.comboCount(), combo,
                        SequenceSlots.sequenceComboOf(player, combo),
                        SwingDrag.dragFor(player, combo).enabled());
            }
            CombatEffectDealer.armSweepAttributes(player, combo);
            return;
        }
        // A normal swing clears any sweep state left from an earlier sweep packet.
        SwingDrag.endSweep(player);
        // Captured at packet time, before this tick's melee can resolve: what the attack really swung.
        CombatEffectDealer.captureSwungAttack(player, combo);
        // Latch quick-swing charges at packet time too.
        SwingDrag.begin(player, combo);
        CombatEffectDealer.latchSwingCharges(player, combo);
        CombatEffectDealer.armSwing(player, combo);
        // onPlayerSwing is queued on the server thread, so it runs after the packet-time capture,
        // latch and arm calls above.
        server.execute(() -> CombatEffectDealer.onPlayerSwing(player, combo));
    }
}
