package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.jalvoto.combat_styles.affix.CombatEffectDealer;
import net.jalvoto.combat_styles.affix.ProjectileUpkeep;
import net.jalvoto.combat_styles.custom.CustomScopes;
import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.damage.DamageDealer;
import net.jalvoto.combat_styles.damage.DamageHurt;
import net.jalvoto.combat_styles.damage.DamageSpec;
import net.jalvoto.combat_styles.debug.CombatDebug;
import net.jalvoto.combat_styles.equipment.ProjectileImpactScope;
import net.jalvoto.combat_styles.equipment.UseScope;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Defender-side retype for tracked projectiles.
 *
 * <p>Retyped hits are dealt through {@link DamageDealer} and the vanilla hurt call is
 * cancelled with a {@code true} result; untracked hits fall through to vanilla.</p>
 */
@Mixin(class_1309.class)
public abstract class ProjectileDamageMixin {

    /**
     * Client calls pass straight to vanilla, and so do calls made while DamageDealer is already
     * dealing, so the hurt caused by dealSpec is not retyped again.
     */
    @Inject(method = "method_5643", at = @At("HEAD"), cancellable = true, require = 1)
    private void combat_styles$retypeProjectile(class_1282 source, float amount,
                                                CallbackInfoReturnable<Boolean> callback) {
        class_1309 self = (class_1309) (Object) this;
        if (self.method_37908().method_8608() || DamageDealer.isDealing()) {
            return;
        }
        // The projectile in the current impact scope takes priority over the source's direct
        // entity.
        class_1676 landing = ProjectileImpactScope.hitBy(source);
        // Zero-damage hits only proceed for projectiles that deal their own damage.
        class_1297 direct = landing != null ? landing : source.method_5526();
        if (amount <= 0.0F && !ProjectileUpkeep.dealsOwnDamage(direct)) {
            return;
        }
        // Spell shots are looked up on the projectile, then its carrier, then the casting source.
        ProjectileUpkeep.SpellShotSpec spellShot = ProjectileUpkeep.spellShotFor(direct);
        // True when the shot was found through the carrier or the casting source rather than on
        // the projectile.
        boolean unowned = false;
        if (spellShot == null) {
            spellShot = ProjectileUpkeep.spellShotFor(ProjectileImpactScope.carrierFor(source));
            unowned = spellShot != null;
        }
        if (spellShot == null) {
            spellShot = ProjectileUpkeep.castingShotFor(source);
            unowned = spellShot != null;
        }
        if (spellShot != null && CombatDebug.enabled(spellShot.owner())) {
            CombatDebug.note(spellShot.owner(), "spellshot \u2014 hurt " + self.method_5477().getString()
                    + " amount " + amount + " path " + (spellShot.retypes() ? "retype" : "iframe-clear")
                    + " invulnerable " + self.field_6008
                    + " lastHurt " + ((LivingEntityHurtAccessor) self).combat_styles$getLastHurt());
        }
        // A retyping shot deals its spec as its owner and reports the hit as taken, replacing the
        // vanilla hurt.
        if (spellShot != null && spellShot.retypes()) {
            DamageDealer.beginDealing();
            // endDealing sits in finally so an exception cannot leave the dealing flag set.
            try {
                DamageDealer.dealSpec(spellShot.owner(), self, spellShot.spec(), amount, source);
            } finally {
                DamageDealer.endDealing();
            }
            callback.setReturnValue(true);
            return;
        }
        // An unowned shot that doesn't retype never reaches the spec path below.
        if (unowned) {
            // Only the i-frames may be cleared; the original hit lands as vanilla.
            if (spellShot.ignoresIframes()) {
                DamageHurt.clearIFrames(self);
            }
            return;
        }
        // A spec can be absent while carried damage still applies.
        DamageSpec spec = ProjectileUpkeep.specFor(direct);
        // No stored spec and nothing carried: let vanilla handle the hit.
        if (spec == null && ProjectileUpkeep.carriedFor(direct) <= 0.0F) {
            if (ProjectileUpkeep.ignoresIframes(direct)) {
                DamageHurt.clearIFrames(self);
            }
            return;
        }
        class_1309 owner = ProjectileUpkeep.ownerFor(direct);
        float carried = ProjectileUpkeep.carriedFor(direct);
        float triggering = ProjectileUpkeep.triggeringFor(direct);
        boolean viaSummon = ProjectileUpkeep.launchedBySummon(direct);
        Object box = ProjectileUpkeep.boxFor(direct);
        // No carried damage marks the projectile as arrow-like, so it is untracked and removed
        // below.
        boolean arrowLike = carried <= 0.0F;
        float resolved;
        // Priority is a non-empty spec, then carried damage, then the incoming amount: with no
        // spec, carried 6.0 and incoming 9.0, the hit resolves to 6.0.
        if (spec != null && !spec.isEmpty()) {
            // The spec is the amount source, resolved within the projectile's use scope.
            resolved = UseScope.within(direct, () -> spec.amountFor(owner, triggering, self));
        } else if (carried > 0.0F) {
            resolved = carried;
        } else {
            resolved = amount;
        }
        // Custom modifiers apply on top of the resolved amount.
        resolved = Customs.modifyDamage(CustomScopes.PROJECTILE, box, owner, direct, self, resolved);
        DamageDealer.beginDealing();
        try {
            // spec may be null or empty here when only carried or incoming damage applies.
            DamageDealer.dealSpec(owner, self, spec, resolved, source);
        } finally {
            DamageDealer.endDealing();
        }
        // Summon follow-ups fire only for carried damage from a projectile a summon launched, when
        // the owner is a player.
        if (viaSummon && carried > 0.0F && owner instanceof class_1657 summoner) {
            CombatEffectDealer.onSummonHit(summoner, self, resolved);
        }
        // Projectiles without carried damage are untracked and removed after the retyped hit.
        if (arrowLike) {
            ProjectileUpkeep.untrack(direct);
            // Removed only after the retyped hit has been dealt.
            direct.method_31472();
        }
        // Returning true reports the hit as taken and skips the vanilla hurt.
        callback.setReturnValue(true);
    }
}
