/*
 * Brackets class_1657.method_7324 with the mod's melee hooks. The head handler may lift the attack
 * strength ticker, saving the old value in a thread-local, then calls AttackPipeline.beginMelee.
 * The TAIL handler calls finishMelee, and the RETURN handlers hand the ticker back and call
 * endMelee. RETURN handlers run at every return of the method, while TAIL runs only at the last
 * one, so an early return skips finishMelee but never the ticker restore or endMelee.
 */
package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.actor.AttackPipeline;
import net.jalvoto.combat_styles.affix.CombatEffectDealer;
import net.jalvoto.combat_styles.config.CombatStylesConfig;
import net.jalvoto.combat_styles.equipment.PendingExtraHit;
import net.jalvoto.combat_styles.equipment.SwingDrag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Wraps the player's melee attack: lends a full attack charge to extra and swept strikes and
 * runs the mod's melee pipeline around the vanilla attack.
 */
@Mixin(class_1657.class)
public abstract class PlayerAttackEffectsMixin {

    @Inject(method = "method_7324", at = @At("HEAD"), require = 1)
    private void combat_styles$markAlive(class_1297 target, CallbackInfo callback) {
        class_1657 player = (class_1657) (Object) this;
        // Consumed on both sides.
        CombatEffectDealer.consumeConverted();

        boolean server = !player.method_37908().method_8608();
        boolean extra = server && PendingExtraHit.index() >= 0;
        boolean swept = server && SwingDrag.claimSwept(player);
        boolean spent = server && PendingExtraHit.struck(player);
        // The three server flags short-circuit, so claimSwept and struck are never called on the
        // client; only SwingDrag.sweeping is checked on both sides. Any one of the four flags
        // triggers the borrowed charge.
        boolean restore = extra || spent || SwingDrag.sweeping(player) || swept;

        float before = player.method_7261(0.0F);
        // Temporarily set a full charge; the original ticker is handed back on return.
        if (restore) {
            AttackStrengthAccessor accessor = (AttackStrengthAccessor) player;
            combat_styles$borrowedTicker.set(accessor.combat_styles$attackStrengthTicker());
            // The ticker is set one past the rounded-up method_7279 value, so it sits strictly
            // above that value; for example, 12.5 gives 14.
            accessor.combat_styles$setAttackStrengthTicker((int) Math.ceil(player.method_7279()) + 1);
        }
        if (extra) {
            // Marked only after struck(player) was evaluated above, so that check sees the state
            // from before this hit.
            PendingExtraHit.markStruck(player);
        }

        if (CombatStylesConfig.get().debugLogging()) {
            CombatStyles.LOGGER.info("[ATTACK] side={} tick={} before={} after={} extra={} swept={} restore={}",
                    player.method_37908().method_8608() ? "client" : "server", player.field_6012,
                    before, player.method_7261(0.0F), PendingExtraHit.index(), swept, restore);
        }

        AttackPipeline.beginMelee(player, target);
    }

    /** Hands the borrowed ticker back, keeping whichever value is further along. */
    @Unique
    private static final ThreadLocal<Integer> combat_styles$borrowedTicker = new ThreadLocal<>();

    @Inject(method = "method_7324", at = @At("RETURN"), require = 1)
    private void combat_styles$returnStrength(class_1297 target, CallbackInfo callback) {
        Integer borrowed = combat_styles$borrowedTicker.get();
        // Null when the head handler did not borrow, so the ticker is left as the attack set it.
        if (borrowed == null) {
            return;
        }
        // Removed here so a later attack on the same thread cannot restore a stale value.
        combat_styles$borrowedTicker.remove();
        class_1657 player = (class_1657) (Object) this;
        AttackStrengthAccessor accessor = (AttackStrengthAccessor) player;
        // Keeps the larger of the saved and current ticker: saved 3 and current 0 restores 3,
        // while saved 3 and current 7 keeps 7.
        accessor.combat_styles$setAttackStrengthTicker(Math.max(borrowed,
                accessor.combat_styles$attackStrengthTicker()));
    }

    @Inject(method = "method_7324", at = @At("TAIL"), order = 1100, require = 1)
    private void combat_styles$applyAffix(class_1297 target, CallbackInfo callback) {
        AttackPipeline.finishMelee((class_1657) (Object) this, target);
    }

    @Inject(method = "method_7324", at = @At("RETURN"), order = 1200, require = 1)
    private void combat_styles$endSwingTotals(class_1297 target, CallbackInfo callback) {
        AttackPipeline.endMelee((class_1657) (Object) this);
    }

}
