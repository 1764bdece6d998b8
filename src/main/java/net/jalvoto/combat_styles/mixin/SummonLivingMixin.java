/*
 * Hooks a living entity's loot, totem, death, damage and effect paths to apply summon rules and
 * feed skill tracking. Summons drop no loot from dropLoot and get false from tryUseTotem. Damage,
 * and effects in category field_18272, are refused between parties that SummonOwner.friendly
 * accepts. Deaths, successful hits and effect applications are reported to SummonLifecycle,
 * SkillEvents and SkillDots.
 */
package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_3218;
import net.minecraft.class_4081;
import net.jalvoto.combat_styles.entity.SummonLifecycle;
import net.jalvoto.combat_styles.entity.SummonOwner;
import net.jalvoto.combat_styles.skill.SkillDots;
import net.jalvoto.combat_styles.skill.SkillEvents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public abstract class SummonLivingMixin {

	/**
	 * Cancelling dropLoot for a summon means its death yields no loot from this method.
	 */
	@Inject(method = "method_16080", // dropLoot
			at = @At("HEAD"), cancellable = true)
	private void combat_styles$noDeathLoot(class_3218 level, class_1282 source, CallbackInfo callback) {
		if (SummonOwner.isSummon((class_1309) (Object) this)) {
			callback.cancel();
		}
	}

	/**
	 * Returning false at HEAD skips the totem check for summons.
	 */
	@Inject(method = "method_6095", // tryUseTotem
			at = @At("HEAD"), cancellable = true)
	private void combat_styles$noRevival(class_1282 source, CallbackInfoReturnable<Boolean> callback) {
		if (SummonOwner.isSummon((class_1309) (Object) this)) {
			callback.setReturnValue(false);
		}
	}

	/**
	 * Runs for every entity, not only summons, and never cancels; SummonLifecycle is told before
	 * SkillEvents.
	 */
	@Inject(method = "method_6078", // onDeath
			at = @At("HEAD"))
	private void combat_styles$summonDeath(class_1282 source, CallbackInfo callback) {
		SummonLifecycle.died((class_1309) (Object) this, source);
		SkillEvents.died((class_1309) (Object) this, source);
	}

	@Inject(method = "method_5643", // damage
			at = @At("HEAD"), cancellable = true)
	private void combat_styles$noFriendlyDamage(class_1282 source, float amount,
												CallbackInfoReturnable<Boolean> callback) {
		class_1309 self = (class_1309) (Object) this;
		// Checks both entities the source reports (method_5529 and method_5526); a friendly match
		// on either one refuses the damage.
		if (SummonOwner.friendly(source.method_5529(), self)
				|| SummonOwner.friendly(source.method_5526(), self)) {
			callback.setReturnValue(false);
		}
	}

	/**
	 * A RETURN hook, so it sees the final result of the damage call.
	 */
	@Inject(method = "method_5643",// damage
			at = @At("RETURN"))
	private void combat_styles$summonHurt(class_1282 source, float amount,
										  CallbackInfoReturnable<Boolean> callback) {
		// Only a true result is forwarded, so refused or blocked hits reach neither
		// SummonLifecycle nor SkillEvents.
		if (callback.getReturnValueZ()) {
			SummonLifecycle.hurt((class_1309) (Object) this, source);
			SkillEvents.hurt((class_1309) (Object) this, source, amount);
		}
	}

	@Inject(method = "method_37222" // addStatusEffect(StatusEffectInstance, Entity)
					+ "(Lnet/minecraft/class_1293;Lnet/minecraft/class_1297;)Z",
			at = @At("HEAD"), cancellable = true)
	private void combat_styles$noFriendlyDebuff(class_1293 effect, class_1297 source,
												CallbackInfoReturnable<Boolean> callback) {
		// Only effects whose category equals class_4081.field_18272 are refused, and only when the
		// source is friendly to this entity. All other effects fall through.
		if (effect.method_5579().comp_349().method_18792()==// getCategory
				class_4081.field_18272
				&& SummonOwner.friendly(source, (class_1309) (Object) this)) {
			callback.setReturnValue(false);
			return;
		}
		// Allowed effects are reported at HEAD, before the vanilla body decides whether to apply
		// them.
		SkillDots.applied((class_1309) (Object) this, effect.method_5579(), source);
	}

	/**
	 * method_26082 takes the same effect and source; it is tracked without any friendly check and
	 * cannot be cancelled here.
	 */
	@Inject(method = "method_26082"
					+ "(Lnet/minecraft/class_1293;Lnet/minecraft/class_1297;)V",
			at = @At("HEAD"))
	private void combat_styles$trackForcedEffect(class_1293 effect, class_1297 source,
												 CallbackInfo callback) {
		SkillDots.applied((class_1309) (Object) this, effect.method_5579(), source);
	}
}
