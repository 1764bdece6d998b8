// Stand-in for Better Combat's client mixin; not that mod's code.
package net.bettercombat.mixin.client;

import java.util.List;
import net.bettercombat.BetterCombatMod;
import net.bettercombat.Platform;
import net.bettercombat.api.AttackHand;
import net.bettercombat.api.MinecraftClient_BetterCombat;
import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.api.client.BetterCombatClientEvents;
import net.bettercombat.client.animation.PlayerAttackAnimatable;
import net.bettercombat.client.collision.TargetFinder;
import net.bettercombat.client.particle.SlashParticleUtil;
import net.bettercombat.logic.PlayerAttackHelper;
import net.bettercombat.logic.PlayerAttackProperties;
import net.bettercombat.logic.WeaponRegistry;
import net.bettercombat.logic.WeaponSwing;
import net.bettercombat.network.Packets;
import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_746;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * A weapon with attributes swings in Better Combat's way: the attack key starts an upswing (once the
 * last swing is over), the hit lands when it ends (targets from the attack's box, slashes, an attack
 * request to the server), and the combo counter advances, resetting after a pause.
 */
@Mixin(value = class_310.class, priority = 500)
public abstract class MinecraftClientMixin implements MinecraftClient_BetterCombat {
    @Shadow public class_746 field_1724;
    @Shadow public class_1297 targetedEntity;

    private WeaponSwing ongoingSwing;
    private int upswingTicks;
    private int comboReset;
    private int lastAttacked;
    private float lastSwingDuration;

    @Inject(method = "method_1536", at = @At("HEAD"), cancellable = true)
    private void bettercombat$attack(CallbackInfoReturnable<Boolean> callback) {
        class_746 player = this.field_1724;
        if (player == null) return;
        WeaponAttributes attributes = WeaponRegistry.getAttributes(player.method_6047());
        if (attributes == null || attributes.attacks() == null) return;
        if (upswingTicks <= 0 && ongoingSwing == null) startUpswing(attributes);
        callback.setReturnValue(false);
    }

    private void startUpswing(WeaponAttributes attributes) {
        class_746 player = this.field_1724;
        AttackHand hand = PlayerAttackHelper.getCurrentAttack(player, getComboCount());
        if (hand == null) return;
        float upswingRate = hand.upswingRate();
        int attackCooldownTicks = Math.round(PlayerAttackHelper.getAttackCooldownTicksCapped(player));
        this.comboReset = Math.round(attackCooldownTicks * BetterCombatMod.config.combo_reset_rate);
        int upswing = Math.max(1, (int) (attackCooldownTicks * upswingRate));
        this.ongoingSwing = new WeaponSwing(hand, getComboCount(), upswing, attackCooldownTicks);
        this.upswingTicks = ongoingSwing.upswingTicks();
        this.lastSwingDuration = ongoingSwing.duration();
        this.lastAttacked = 0;
        BetterCombatClientEvents.ATTACK_START.invoke(listener -> listener.onPlayerAttackStart(player, hand));
    }

    private void performAttack() {
        class_746 player = this.field_1724;
        if (player == null || ongoingSwing == null) return;
        AttackHand hand = ongoingSwing.hand();
        WeaponAttributes.Attack attack = hand.attack();
        double range = PlayerAttackHelper.getRangeForItem(player, hand.itemStack()) * attack.rangeMultiplier();
        class_1297 cursor = getCursorTarget();
        List<class_1297> targets = TargetFinder.findAttackTargets(player, cursor, attack, range);
        List<net.bettercombat.api.fx.ParticlePlacement> slashes = attack.trailParticles() == null ? List.of() : attack.trailParticles();
        SlashParticleUtil.spawnParticles(player, hand.isOffHand(), (float) range, slashes,
                SlashParticleUtil.appearanceFor(player, hand.itemStack()));
        Platform.networkC2S_Send(new Packets.C2S_AttackRequest(ongoingSwing.comboCount(), player.method_5715(),
                player.method_31548().field_7545, cursor, targets));
        ((PlayerAttackProperties) player).setComboCount(ongoingSwing.comboCount() + 1);
    }

    @Inject(method = "method_1574", at = @At("HEAD"))
    private void bettercombat$tick(CallbackInfo callback) {
        class_746 player = this.field_1724;
        if (player == null) return;
        ((PlayerAttackAnimatable) player).updateAnimationsOnTick();
        SlashParticleUtil.tick();
        lastAttacked++;
        if (upswingTicks > 0 && --upswingTicks == 0) performAttack();
        if (ongoingSwing != null && lastAttacked >= lastSwingDuration) ongoingSwing = null;
        if (upswingTicks == 0 && lastAttacked > comboReset && getComboCount() > 0) {
            ((PlayerAttackProperties) player).setComboCount(0);
        }
    }

    @Override
    public void cancelUpswing() {
        upswingTicks = 0;
        ongoingSwing = null;
    }

    @Override
    public int getComboCount() {
        return field_1724 instanceof PlayerAttackProperties properties ? properties.getComboCount() : 0;
    }

    @Override
    public class_1297 getCursorTarget() {
        return targetedEntity;
    }

    @Override
    public int getUpswingTicks() {
        return upswingTicks;
    }

    @Override
    public float getSwingProgress() {
        return ongoingSwing == null || lastSwingDuration <= 0 ? 1F : Math.min(1F, lastAttacked / lastSwingDuration);
    }

    @Override
    public boolean isWeaponSwingInProgress() {
        return ongoingSwing != null;
    }

    @Override
    public AttackHand getCurrentAttackHand() {
        if (ongoingSwing != null) return ongoingSwing.hand();
        return field_1724 == null ? null : PlayerAttackHelper.getCurrentAttack(field_1724, getComboCount());
    }
}
