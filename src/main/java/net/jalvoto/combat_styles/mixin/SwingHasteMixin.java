/*
 * Retimes the startUpswing method on class_310 for swing haste and per-combo scaling. A HEAD hook
 * may start SwingHaste's swing bookkeeping, shorten field_1771 or cancel a swing that comes too
 * early. Hooks inside the same call then scale the swing duration, the tick count stored in local
 * 5, the value given to the second Math.round, and the WeaponSwing constructor's duration, and a
 * RETURN hook logs the result. The hooks share static fields: the duration wrapper sets the
 * animation flag and scale that later hooks read, the upswing capture feeds the recovery tail, and
 * the cooldown hook arms lastStart and lastNeeded for the next HEAD gate.
 */
package net.jalvoto.combat_styles.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.bettercombat.api.MinecraftClient_BetterCombat;
import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.logic.WeaponSwing;
import net.minecraft.class_1657;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_310.class, priority = 1500)
public class SwingHasteMixin {

    /**
     * Set to 0 by blockEarlySwing when haste is below 1, no upswing is running and method_6115 is
     * false.
     */
    @Shadow
    private int field_1752;

    /**
     * Lowered by blockEarlySwing to the hastened allowance when it is larger than that allowance.
     */
    @Shadow
    protected int field_1771;

    /**
     * Read only by the upswing-end debug log, which prints none when it is null.
     */
    @Shadow(remap = false)
    private WeaponSwing ongoingSwing;

    @Shadow(remap = false)
    private int comboReset;

    @Shadow(remap = false)
    private int lastAttacked;

    /**
     * Multiplied by haste, then lastAttacked is subtracted, to get the most field_1771 may keep.
     */
    @Shadow(remap = false)
    private float lastSwingDuration;

    @Unique
    private static final String SHADOW_TARGET_ADDED_BY_BETTER_COMBAT = "target";

    /**
     * True when SwingScales chose to scale the animation for the current combo count. It is set by
     * beginHastenedSwing, and while it is true hastenAttackCooldown and stretchComboWindow take
     * their animation branch.
     */
    @Unique private static boolean combat_styles$scalingAnimation;

    /**
     * Wraps Better Combat's capped cooldown lookup inside SwingHaste's begin/end reading bracket.
     * It then asks SwingScales whether this combo count scales the animation. If it does, the
     * duration is multiplied by the cooldown scale with a floor of 2 ticks: 10 * 0.6 gives 6, but
     * 3 * 0.5 = 1.5 is raised to 2.
     */
    @WrapOperation(
            method = "startUpswing",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/bettercombat/logic/PlayerAttackHelper;getAttackCooldownTicksCapped(Lnet/minecraft/class_1657;)F"),
            remap = false,
            require = 1)
    private float combat_styles$beginHastenedSwing(
            class_1657 target, Operation<Float> original) {
        net.jalvoto.combat_styles.equipment.SwingHaste.beginReadingSwingDuration();
        float duration;
        try {
            duration = original.call(target);
        } finally {
            net.jalvoto.combat_styles.equipment.SwingHaste.endReadingSwingDuration();
        }
        class_1657 player = class_310.method_1551().field_1724;
        // With no player, the duration is returned unscaled and the static flag and scale keep
        // their previous values.
        if (player == null) return duration;

        MinecraftClient_BetterCombat client =
                (MinecraftClient_BetterCombat) class_310.method_1551();
        int raw = client.getComboCount();
        combat_styles$scalingAnimation =
                net.jalvoto.combat_styles.affix.SwingScales.scalesAnimation(player, raw);
        // The scale is reset to 1 when not scaling, so later hooks that read it see a neutral
        // value.
        combat_styles$animationScale = combat_styles$scalingAnimation
                ? net.jalvoto.combat_styles.affix.SwingScales.cooldownScaleFor(player, raw)
                : 1f;
        if (!combat_styles$scalingAnimation) return duration;
        float scaled = Math.max(2f, duration * combat_styles$animationScale);
        if (net.jalvoto.combat_styles.config.CombatStylesConfig.get().debugLogging())
            net.jalvoto.combat_styles.CombatStyles.LOGGER.info(
                    "[CD] scale_animation combo={} duration {} -> {}",
                    raw,
                    duration,
                    scaled);
        return scaled;
    }

    /**
     * The cooldown scale chosen for this swing, or 1. hastenAttackCooldown and stretchComboWindow
     * divide by it, and each first checks that it is above 0.
     */
    @Unique
    private static float combat_styles$animationScale = 1f;

    /**
     * Upswing tick count taken from the WeaponSwing constructor call for hastenRecoveryTail.
     */
    @Unique private static int combat_styles$pendingUpswing;

    /**
     * Adjusts the first integer stored to local 5 in startUpswing. In the animation branch the
     * duration has already been scaled, so only haste stronger than animationScale shortens the
     * count further. With scale 0.5 and haste 0.4, extra = 0.4 / 0.5 = 0.8 and 10 ticks become 8.
     * With haste 0.7, min gives 0.5, extra is 1 and the count stays the same.
     */
    @ModifyVariable(method = "startUpswing", at = @At(value = "STORE", ordinal = 0),
            index = 5,
            remap = false,
            require = 1)
    private int combat_styles$hastenAttackCooldown(int attackCooldownTicks) {
        class_1657 player = class_310.method_1551().field_1724;
        if (player == null) return attackCooldownTicks;

        if (combat_styles$scalingAnimation) {
            // Keeps the division below from using a zero or negative scale.
            if (combat_styles$animationScale <= 0f) return attackCooldownTicks;
            float extra =
                    Math.min(combat_styles$animationScale,
                                    net.jalvoto.combat_styles.equipment.SwingHaste.clamped(player))
                            / combat_styles$animationScale;
            if (extra >= 1f) return attackCooldownTicks;
            // The rounded count is never below 1 tick.
            return Math.max(1, Math.round(attackCooldownTicks * extra));
        }

        MinecraftClient_BetterCombat client =
                (MinecraftClient_BetterCombat) class_310.method_1551();
        int raw = client.getComboCount();
        // Otherwise the smaller of the combo scale and haste applies. Combo 0.8 with haste 0.9
        // gives 0.8, so 10 ticks become 8, floored at 1. Any value of 1 or more leaves the count
        // as it is.
        float comboScale = net.jalvoto.combat_styles.affix.SwingScales.cooldownScaleFor(player, raw);
        float clamped = Math.min(comboScale, net.jalvoto.combat_styles.equipment.SwingHaste.clamped(player));
        int result = clamped >= 1f
                ? attackCooldownTicks
                : Math.max(1, Math.round(attackCooldownTicks * clamped));
        // A clamped value above 1 leaves the result unchanged but arms the HEAD gate with the
        // current tick and the result. Any other value disarms the gate.
        if (clamped > 1f) {
            combat_styles$lastStart = player.field_6012;
            combat_styles$lastNeeded = result;
        } else {
            combat_styles$lastStart = -1;
            combat_styles$lastNeeded = 0;
        }
        if (net.jalvoto.combat_styles.config.CombatStylesConfig.get().debugLogging()) {
            net.jalvoto.combat_styles.CombatStyles.LOGGER.info(
                    "[CD] rawCombo={} scale={} in={} out={} self={}",
                    raw,
                    clamped,
                    attackCooldownTicks,
                    result,
                    net.jalvoto.combat_styles.equipment.SwingHaste.clamped(player));
        }
        return result;
    }

    /**
     * Changes the float given to the second Math.round in startUpswing. In the animation branch it
     * divides by the scale, so 6 ticks at scale 0.5 become 12 and the window widens as the swing
     * shortens. Otherwise SwingScales' combo-window multiplier applies only when it is above 1, so
     * 6 * 1.5 = 9.
     */
    @WrapOperation(
            method = "startUpswing",
            at =
                    @At(
                            value = "INVOKE",
                            target = "Ljava/lang/Math;round(F)I",
                            ordinal = 1),
            remap = false,
            require = 1)
    private int combat_styles$stretchComboWindow(
            float ticks, Operation<Integer> original) {
        class_1657 player = class_310.method_1551().field_1724;
        if (player == null) return original.call(ticks);
        if (combat_styles$scalingAnimation) {
            float scale = combat_styles$animationScale;
            return original.call(scale > 0f && scale < 1f ? ticks / scale : ticks);
        }

        MinecraftClient_BetterCombat client =
                (MinecraftClient_BetterCombat) class_310.method_1551();
        float multiplier = net.jalvoto.combat_styles.affix.SwingScales
                .comboWindowScaleFor(player, client.getComboCount());
        return original.call(multiplier > 1f ? ticks * multiplier : ticks);
    }

    /**
     * Records the upswing tick argument of the WeaponSwing constructor and passes it on unchanged,
     * so hastenRecoveryTail can use it on the same call.
     */
    @ModifyArg(
            method = "startUpswing",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/bettercombat/logic/WeaponSwing;<init>(Lnet/bettercombat/api/AttackHand;IIF)V"),
            index = 2,
            remap = false,
            require = 1)
    private int combat_styles$captureUpswing(int upswingTicks) {
        combat_styles$pendingUpswing = upswingTicks;
        return upswingTicks;
    }

    /**
     * Shortens only the part of the WeaponSwing duration that comes after the upswing, using the
     * timing scale for the next combo (count + 1). With upswing 4, duration 12 and multiplier 0.5,
     * the result is 4 + (12 - 4) * 0.5 = 8. It never drops below upswing + 1, so multiplier 0.1
     * gives 4.8, which is raised to 5, and a duration of 5 or less is returned as it is.
     */
    @ModifyArg(
            method = "startUpswing",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/bettercombat/logic/WeaponSwing;<init>(Lnet/bettercombat/api/AttackHand;IIF)V"),
            index = 3,
            remap = false,
            require = 1)
    private float combat_styles$hastenRecoveryTail(float duration) {
        class_1657 player = class_310.method_1551().field_1724;
        if (player == null) return duration;
        MinecraftClient_BetterCombat combat =
                (MinecraftClient_BetterCombat) class_310.method_1551();
        float multiplier = net.jalvoto.combat_styles.affix.SwingScales
                .upcomingTimingScaleFor(player, combat.getComboCount() + 1);
        // A multiplier of 1 or more never lengthens the tail.
        if (multiplier >= 1f) return duration;
        int upswing = combat_styles$pendingUpswing;
        float floor = upswing + 1;
        if (duration <= floor) return duration;
        return Math.max(floor, upswing + (duration - upswing) * multiplier);
    }

    /**
     * After method_1574 finishes, pushes the timing scale for the current combo count into
     * SwingHaste so the published scale follows the latest count.
     */
    @Inject(method = "method_1574", at = @At("TAIL"))
    private void combat_styles$publishSequenceScale(
            org.spongepowered.asm.mixin.injection.callback.CallbackInfo callback) {
        class_1657 player = class_310.method_1551().field_1724;
        if (player == null) return;
        MinecraftClient_BetterCombat client =
                (MinecraftClient_BetterCombat) class_310.method_1551();
        int count = client.getComboCount();
        float scale = net.jalvoto.combat_styles.affix.SwingScales
                .upcomingTimingScaleFor(player, count);
        net.jalvoto.combat_styles.equipment.SwingHaste
                .setSequenceScale(player, scale);
    }

    /**
     * Logs, only when debug logging is on, the combo, upswing and swing state that startUpswing
     * left behind.
     */
    @Inject(method = "startUpswing", at = @At("RETURN"),
            remap = false, require = 1)
    private void combat_styles$upswingDone(WeaponAttributes attributes, CallbackInfo callback) {
        if (!net.jalvoto.combat_styles.config.CombatStylesConfig.get().debugLogging())
            return;
        MinecraftClient_BetterCombat client =
                (MinecraftClient_BetterCombat) class_310.method_1551();
        class_1657 player = class_310.method_1551().field_1724;
        net.jalvoto.combat_styles.CombatStyles.LOGGER.info(
                "[UPSWING-END] combo={} upswingTicks={} swingDur={} swingUpsw={} comboReset={} clamped={}",
                client.getComboCount(),
                client.getUpswingTicks(),
                ongoingSwing == null ? "none" : ongoingSwing.duration(),
                ongoingSwing == null ? "none" : ongoingSwing.upswingTicks(),
                comboReset,
                player == null ? "?" : net.jalvoto.combat_styles.equipment.SwingHaste.clamped(player));
    }

    /**
     * Tick (player.field_6012) at which hastenAttackCooldown armed the gate, or -1 when no gate is
     * armed.
     */
    @Unique private static int combat_styles$lastStart = -1;
    /**
     * Ticks that must pass after lastStart before another startUpswing may go ahead; 0 when the
     * gate is disarmed.
     */
    @Unique private static int combat_styles$lastNeeded = 0;

    /**
     * Runs before startUpswing. If no upswing is active and AttackInput grants a claim, it ends
     * SwingHaste's previous swing and begins a new one. It also passes the player, and the combo
     * count where they take it, to PassDriver, CombatEffectDealer and SwingDash, then disarms the
     * gate.
     */
    @Inject(method = "startUpswing", at = @At("HEAD"),
            remap = false,
            require = 1,
            cancellable = true)
    private void combat_styles$blockEarlySwing(WeaponAttributes attributes, CallbackInfo callback) {
        class_1657 player = class_310.method_1551().field_1724;
        if (player == null) return;

        MinecraftClient_BetterCombat client =
                (MinecraftClient_BetterCombat) class_310.method_1551();
        if (client.getUpswingTicks() <= 0
                && net.jalvoto.combat_styles.client.AttackInput.claimUpswing()) {
            net.jalvoto.combat_styles.equipment.SwingHaste.endSwing(
                    player, net.jalvoto.combat_styles.equipment.SwingHaste.swingIndex(player));
            net.jalvoto.combat_styles.equipment.SwingHaste.beginSwing(player);
            net.jalvoto.combat_styles.equipment.PassDriver.onSwingStart(player);
            int raw = client.getComboCount();
            net.jalvoto.combat_styles.affix.CombatEffectDealer.applyLocalAttackTiming(
                    player, raw);
            net.jalvoto.combat_styles.equipment.SwingDash.onUpswing(player, raw);
            // Disarming here means the gate below cannot cancel the swing that was just claimed.
            combat_styles$lastStart = -1;
            combat_styles$lastNeeded = 0;
        }

        float haste = net.jalvoto.combat_styles.equipment.SwingHaste.clamped(player);
        // With haste below 1, no upswing and method_6115 false, field_1752 is zeroed and
        // field_1771 is capped. For example, lastSwingDuration 20, haste 0.5 and lastAttacked 4
        // give round(10) - 4 = 6, so a value of 9 becomes 6. The allowance never goes below 0.
        if (haste < 1f && client.getUpswingTicks() <= 0
                && !player.method_6115()) {
            if (field_1752 > 0) {
                field_1752 = 0;
            }
            if (field_1771 > 0) {
                int allowed = Math.max(0, Math.round(lastSwingDuration * haste) - lastAttacked);
                if (field_1771 > allowed) {
                    if (net.jalvoto.combat_styles.config.CombatStylesConfig.get().debugLogging())
                        net.jalvoto.combat_styles.CombatStyles.LOGGER.info(
                                "[MISS] tick={} combo={} haste={} miss={} allowed={} lastDur={} lastAtk={}",
                                player.field_6012,
                                client.getComboCount(),
                                haste,
                                field_1771,
                                allowed,
                                lastSwingDuration,
                                lastAttacked);
                    field_1771 = allowed;
                }
            }
        }

        // Checks the gate armed by hastenAttackCooldown, and only when haste is exactly 1. With
        // lastNeeded 8, a call 3 ticks after lastStart is cancelled. When elapsed is 0 or less, or
        // 8 or more, the gate is disarmed and the swing goes ahead.
        if (combat_styles$lastStart >= 0 && haste == 1f) {
            int elapsed = player.field_6012 - combat_styles$lastStart;
            if (elapsed > 0 && elapsed < combat_styles$lastNeeded) {
                if (net.jalvoto.combat_styles.config.CombatStylesConfig.get().debugLogging())
                    net.jalvoto.combat_styles.CombatStyles.LOGGER.info(
                            "[GATE] blocked: elapsed={} needed={} combo={}",
                            elapsed,
                            combat_styles$lastNeeded,
                            client.getComboCount());
                callback.cancel();
                return;
            }
            combat_styles$lastStart = -1;
            combat_styles$lastNeeded = 0;
        }
    }
}
