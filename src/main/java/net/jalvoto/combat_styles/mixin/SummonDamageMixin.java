/*
 * Routes damage taken by living entities through SummonStrike on the server. SummonStrike first
 * gets a chance to refuse damage that would hit a summon's owner, then a chance to handle the hit
 * itself. Every path that returns without setting a value lets vanilla damage run.
 */
package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.jalvoto.combat_styles.damage.DamageDealer;
import net.jalvoto.combat_styles.damage.DamageHurt;
import net.jalvoto.combat_styles.entity.SummonStrike;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public abstract class SummonDamageMixin {

	@Inject(method = "method_5643", // damage
			at = @At("HEAD"), cancellable = true, require = 1)
	private void combat_styles$summonDamage(class_1282 source, float amount,
											CallbackInfoReturnable<Boolean> callback) {
		class_1309 self = (class_1309) (Object) this;

		// Leaves the custom path on the client, while DamageDealer.isDealing() is true, and for
		// zero or negative amounts. It is also skipped when method_5679 is true for the source and
		// while DamageHurt throttles this entity.
		if (self.method_37908().method_8608() || DamageDealer.isDealing()
				|| amount <= 0.0F || self.method_5679(source) || DamageHurt.isThrottled(self)) {
			return;
		}

		// Returning false reports that no damage was taken, and the vanilla body is skipped.
		if (SummonStrike.shieldsOwner(self, source)) {
			callback.setReturnValue(false);
			return;
		}

		// True marks the hit as handled and skips vanilla damage; when deal returns false, vanilla
		// damage proceeds.
		if (SummonStrike.deal(self, source, amount)) {
			callback.setReturnValue(true);
		}
	}
}
