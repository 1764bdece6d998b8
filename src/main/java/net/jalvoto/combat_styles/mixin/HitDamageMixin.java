package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.jalvoto.combat_styles.actor.AttackPipeline;
import net.jalvoto.combat_styles.affix.ClaimedHits;
import net.jalvoto.combat_styles.affix.CombatEffectDealer;
import net.jalvoto.combat_styles.affix.SwingTotals;
import net.jalvoto.combat_styles.damage.DamageDealer;
import net.jalvoto.combat_styles.damage.DamageSpec;
import net.jalvoto.combat_styles.equipment.CombatState;
import net.jalvoto.combat_styles.style.HitboxClaims;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Hooks on incoming damage: folds the claimed-hit base and the execute/amplify bonuses into melee
 *  hits, records connected melee hits, tallies other landed hits into {@link SwingTotals}, and
 *  converts melee hits through {@link CombatEffectDealer}. Re-entrant hits from
 *  {@link DamageDealer} are left alone. */
@Mixin(class_1309.class)
public abstract class HitDamageMixin {
    @ModifyVariable(
            method = "method_5643",
            at = @At("HEAD"),
            ordinal = 0,
            argsOnly = true,
            require = 1
    )
    private float combat_styles$foldExecute(float amount, class_1282 source) {
        // Hits dealt by DamageDealer and non-positive amounts pass through unchanged.
        if (DamageDealer.isDealing() || amount <= 0.0F) return amount;
        class_1309 attacker = AttackPipeline.meleeAttacker(source);
        if (attacker == null) return amount;
        class_1309 self = (class_1309) (Object) this;
        float base = amount;
        // A claimed hitbox's spec replaces the amount for this target.
        DamageSpec claimed = HitboxClaims.specFor(attacker, self);
        // A claimed spec replaces the amount for this target before the claimed-box scaling.
        if (claimed != null) base = claimed.amountFor(attacker, amount, self);
        base = ClaimedHits.scaledByClaimedBox(attacker, self, base);
        // Recorded before the bonuses, so the recorded base holds no execute or amplify. Example:
        // base 10, execute 3, amplify 2 makes 15. Both bonuses are computed from the base, so they
        // do not compound.
        DamageDealer.recordBaseDamage(base);
        // Execute and amplify are flat bonuses added on top of the base.
        return base
                + CombatEffectDealer.executeBonusFor(attacker, self, base)
                + CombatEffectDealer.amplifyBonusFor(attacker, self, base);
    }

    /** Records whether a melee hit connected, known only once the hit has resolved. */
    @Inject(method = "method_5643", at = @At("RETURN"), require = 1)
    private void combat_styles$recordConnected(
            class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        // Re-entrant and non-melee hits are skipped. A null return counts as not connected.
        if (DamageDealer.isDealing() || !AttackPipeline.isMelee(source)) return;
        DamageDealer.recordConnected(Boolean.TRUE.equals(cir.getReturnValue()));
    }

    /** Adds every landed non-melee hit to the source attacker's swing totals. */
    @Inject(method = "method_5643", at = @At("RETURN"), require = 1)
    private void combat_styles$tallySwing(
            class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        // Only landed non-melee hits are tallied. Melee hits are handled by the other hooks.
        if (DamageDealer.isDealing() || !cir.getReturnValueZ() || AttackPipeline.isMelee(source)) return;
        SwingTotals.add(source.method_5529(), (class_1309) (Object) this, amount);
    }

    @Inject(method = "method_5643", at = @At("HEAD"), cancellable = true, require = 1)
    private void combat_styles$convertPhysical(
            class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        // A source without a melee attacker is left entirely to the original method.
        class_1309 attacker = AttackPipeline.meleeAttacker(source);
        if (attacker == null) return;
        // Recorded even while DamageDealer is dealing.
        CombatState.recordDealtType(attacker, source);
        // Landed amounts count only outside DamageDealer, unlike the dealt type above.
        if (!DamageDealer.isDealing()) CombatEffectDealer.recordLanded(attacker, amount);
        // A re-entrant hit from DamageDealer must not re-enter conversion or swing bookkeeping.
        if (DamageDealer.isDealing()) return;
        DamageDealer.recordDealtDamage(DamageDealer.baseDamage(amount));
        class_1309 self = (class_1309) (Object) this;
        // A retyped claimed hit cancels the original and reports the hit as taken.
        if (ClaimedHits.retypeClaimedHit(attacker, self, source, amount)) { cir.setReturnValue(true); return; }
        // The client side stops here and never converts a hit.
        if (attacker.method_37908().method_8608()) return;
        if (!CombatEffectDealer.convertsHit(attacker, self, amount)) return;
        // A converted hit is delivered as an effect (deferred to the swing totals when possible)
        // and the original hit is cancelled.
        if (!SwingTotals.defer(attacker, self, amount, true)) {
            CombatEffectDealer.onPlayerHit(attacker, self, amount, true);
        }
        // Reports the hit as taken, although the original damage never applies.
        cir.setReturnValue(true);
    }

}
