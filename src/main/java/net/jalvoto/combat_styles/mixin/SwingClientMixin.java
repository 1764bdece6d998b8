package net.jalvoto.combat_styles.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.ArrayList;
import java.util.List;

import net.bettercombat.Platform;
import net.bettercombat.api.EntityPlayer_BetterCombat;
import net.bettercombat.api.MinecraftClient_BetterCombat;
import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.api.fx.ParticlePlacement;
import net.bettercombat.api.fx.TrailAppearance;
import net.bettercombat.client.collision.TargetFinder;
import net.bettercombat.logic.PlayerAttackHelper;
import net.bettercombat.network.Packets;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_742;
import net.jalvoto.combat_styles.client.DraggedTrail;
import net.jalvoto.combat_styles.client.ExtraAttackScheduler;
import net.jalvoto.combat_styles.client.PendingClaims;
import net.jalvoto.combat_styles.client.SlashScheduler;
import net.jalvoto.combat_styles.equipment.ClientPass;
import net.jalvoto.combat_styles.equipment.PendingExtraHit;
import net.jalvoto.combat_styles.equipment.SwingDash;
import net.jalvoto.combat_styles.equipment.SwingDrag;
import net.jalvoto.combat_styles.style.AttackOverride;
import net.jalvoto.combat_styles.style.AttackShaping;
import net.jalvoto.combat_styles.style.HitboxOffset;
import net.jalvoto.combat_styles.style.SlashPlacement;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Client side of Better Combat's attack: queues extra attacks, merges dash-swept
 * targets into the target list, shapes slash particles, and samples targets each
 * tick while a sweep is active.
 */
@Mixin(value = class_310.class, priority = 1500)
public class SwingClientMixin {

    /**
     * require = 1 makes applying fail if the Better Combat call is missing, instead of skipping
     * silently. remap = false because the target belongs to Better Combat.
     */
    @WrapOperation(
            method = "performAttack",
            at = @At(value = "INVOKE", target = "Lnet/bettercombat/client/collision/TargetFinder;findAttackTargets(Lnet/minecraft/class_1657;Lnet/minecraft/class_1297;Lnet/bettercombat/api/WeaponAttributes$Attack;D)Ljava/util/List;"),
            remap = false,
            require = 1)
    private List<class_1297> combat_styles$widenAttackTargets(class_1657 player, class_1297 cursorTarget,
                                           WeaponAttributes.Attack attack, double range,
                                           Operation<List<class_1297>> original) {
        // Extra attacks are queued before the targets are looked up.
        combat_styles$queueExtras(player, attack);

        // Better Combat's own list is what rememberStruck records. Only the merged list goes back
        // to the attack.
        List<class_1297> targets = original.call(player, cursorTarget, attack, range);

        // A main swing passes -1 here. The sweep sampler passes -2 or the armed extra instead.
        PendingClaims.flush(player, -1, 0, PendingClaims.idOf(cursorTarget));
        List<class_1297> merged = SwingDash.merge(player, targets);

        // Remember what this swing struck.
        SwingDash.rememberStruck(targets);
        SwingDash.markSwung();

        return merged;
    }

    /**
     * Draws a dragging swing's trail through {@link DraggedTrail} and adds the
     * style's extra slash placements.
     */
    @WrapOperation(
            method = "performAttack",
            at = @At(value = "INVOKE", target = "Lnet/bettercombat/client/particle/SlashParticleUtil;spawnParticles(Lnet/minecraft/class_742;ZFLjava/util/List;Lnet/bettercombat/api/fx/TrailAppearance;)V"),
            remap = false,
            require = 1)
    private void combat_styles$followingTrail(class_742 player, boolean isOffhand,
                                   float weaponRange,
                                   List<ParticlePlacement> placements, TrailAppearance appearance,
                                   Operation<Void> original) {
        // Read once, so begin and end stay paired even if the dash state changes during the call.
        boolean drags = SwingDash.trailing(player);
        if (drags) DraggedTrail.begin(player);
        try {
            original.call(
                    player, isOffhand, weaponRange,
                    combat_styles$shapeSlashes(player, isOffhand, weaponRange, placements, appearance),
                    appearance);
        } finally {
            // Inside finally, so an exception from the spawn never leaves the dragged trail open.
            if (drags) DraggedTrail.end();
        }
    }

    /** Schedules the extra attacks of this swing for a client player. */
    @Unique
    private static void combat_styles$queueExtras(class_1657 player, WeaponAttributes.Attack attack) {
        // Only client players get extra attacks. Any other player returns with nothing queued.
        if (!(player instanceof class_742 client)) return;
        var hits = PendingExtraHit.hitsOf(player, attack);
        var parent = AttackShaping.overrideFor(player, attack);
        if (hits.isEmpty()) return;
        ExtraAttackScheduler.schedule(client, combat_styles$comboOf(), attack, parent, hits);
    }

    /** Better Combat's current combo count, or 0 if it isn't available. */
    @Unique
    private static int combat_styles$comboOf() {
        return class_310.method_1551() instanceof MinecraftClient_BetterCombat mc
                ? mc.getComboCount() : 0;
    }

    /** The hitbox offset for slashes anchored to the hitbox; none for the rest. */
    @Unique
    private static HitboxOffset combat_styles$offsetOf(SlashPlacement slash, AttackOverride parent) {
        // Slashes not anchored to the hitbox get NONE, and the parent shaping is never consulted
        // for them.
        if (!slash.anchor().followsHitbox()) return HitboxOffset.NONE;
        return slash.asAttack().shapeFrom(parent).behaviourOrDefault().offsetOrNone().clamped();
    }

    /**
     * Appends the style's slash placements to {@code placements}. Delayed slashes
     * are scheduled instead of added.
     */
    @Unique
    private static List<ParticlePlacement> combat_styles$shapeSlashes(
            class_742 player, boolean isOffhand, float weaponRange,
            List<ParticlePlacement> placements, TrailAppearance appearance) {
        // Null or empty comes back as is. The base placement below needs a first element.
        if (placements == null || placements.isEmpty()) return placements;

        var hand = player instanceof EntityPlayer_BetterCombat behaviour
                ? behaviour.getCurrentAttack() : null;
        if (hand == null) return placements;

        var slashes = AttackShaping.behaviourFor(player, hand.attack()).slashes();
        if (slashes.isEmpty()) return placements;

        // Every added slash is placed relative to the first original placement.
        var base = placements.getFirst();
        var parent = AttackShaping.overrideFor(player, hand.attack());
        // A copy is extended, so the caller's list stays as it was.
        var shaped = new ArrayList<>(placements);
        for (var slash : slashes) {
            if (!slash.mode().spawnsParticle()) continue;
            var placement = slash.toBetterCombat(base, combat_styles$offsetOf(slash, parent));
            // Delayed slashes stay out of this batch. The scheduler spawns them later with the
            // same range and appearance.
            if (slash.delayTicks() > 0) {
                SlashScheduler.schedule(player, isOffhand, weaponRange, placement, appearance, slash.delayTicks());
                continue;
            }
            shaped.add(placement);
        }
        return shaped;
    }

    /**
     * Ticks the slash and extra-attack schedulers and samples targets while a
     * sweep is active.
     */
    @Inject(method = "method_1574", at = @At("HEAD"), require = 1)
    private void combat_styles$clientTick(CallbackInfo callback) {
        var client = (class_310) (Object) this;
        var player = client.field_1724;
        // Without a player, neither scheduler ticks.
        if (player == null) return;

        // Both schedulers tick on every call. Only the sampling below depends on an active sweep.
        SlashScheduler.tick(player.method_37908().method_8510());
        ExtraAttackScheduler.tick(client, player.method_37908().method_8510());

        var combat = (MinecraftClient_BetterCombat) client;
        if (!SwingDash.sweeping(player)) return;
        combat_styles$sample(client, combat, player);
    }

    /**
     * Collects targets in range and along the path moved since the last sample,
     * and sends an attack request for the ones this sweep hasn't hit yet.
     */
    @Unique
    private void combat_styles$sample(class_310 client, MinecraftClient_BetterCombat combat, class_742 player) {
        int armed = SwingDash.armedCombo();
        var hand = SwingDash.armedHand(player);
        if (hand == null) {
            // Fall back to the armed combo's attack, then to the current hand.
            hand = armed < 0
                    ? combat.getCurrentAttackHand()
                    : PlayerAttackHelper.getCurrentAttack(player, armed);
            if (hand == null) hand = combat.getCurrentAttackHand();
            if (hand == null) return;
            // Remembered so later samples in this sweep reuse the same hand instead of resolving
            // it again.
            SwingDash.rememberHand(player, hand);
        }

        // Example: an item range of 3.0 with a rangeMultiplier of 1.5 gives 4.5.
        double range = PlayerAttackHelper.getRangeForItem(player, hand.itemStack())
                * hand.attack().rangeMultiplier();

        // Copied into a mutable list because path hits are appended below.
        var found = new ArrayList<>(TargetFinder.findAttackTargets(player, combat.getCursorTarget(), hand.attack(), range));

        // Entities inside the box spanning the movement since the last sample.
        class_243 from = SwingDash.advanceSample(player);
        if (from != null) {
            class_243 to = player.method_19538();
            double travelled = from.method_1022(to);
            // For travel of 0.05 or less the path box is skipped, and only the range search
            // counts.
            if (travelled > 0.05) {
                // The box spans from and to and is grown by range on every side. Example: a 2-unit
                // move with range 3 covers 8 units along that axis.
                var path = new class_238(from, to).method_1014(range);
                for (var candidate : player.method_37908().method_8335(player, path)) {
                    // Candidates failing the entity's own check are skipped. The contains check
                    // keeps each entity only once.
                    if (candidate.method_5732() && !found.contains(candidate)) found.add(candidate);
                }
            }
        }

        var fresh = SwingDash.newlyDragged(player, found);
        if (fresh.isEmpty()) {
            // With nothing new to hit, pending claims are dropped and no request is sent.
            PendingClaims.clear();
            return;
        }

        // A negative armed extra means a plain sweep.
        int armedExtra = SwingDash.armedExtra();
        PendingClaims.flush(player, armedExtra < 0 ? -2 : armedExtra, 0,
                PendingClaims.idOf(combat.getCursorTarget()));
        Packets.C2S_AttackRequest packet = new Packets.C2S_AttackRequest(
                armedExtra < 0
                        ? SwingDrag.encodeSweep(SwingDash.armedCombo())
                        : SwingDrag.encodeExtra(SwingDash.armedCombo(), armedExtra),
                player.method_5715(), player.method_31548().field_7545, combat.getCursorTarget(), fresh);
        Platform.networkC2S_Send(packet);
        // The local attacks run only after the request is sent, each inside atFullStrength.
        SwingDash.atFullStrength(player, () -> {
            for (var target : fresh) player.method_7324(target);
        });
    }

    /** A cancelled upswing ends the sweep and releases the client pass. */
    @Inject(method = "cancelUpswing", at = @At("HEAD"), remap = false, require = 1)
    private void combat_styles$clearSwingOnCancel(CallbackInfo callback) {
        SwingDash.clear();
        ClientPass.release();
    }
}
