/*
 * Blocks item use on a summoned entity (useOnEntity) for all but two items, answering with the
 * result constant field_5814 before the item can act. Targets that are not summons go through
 * vanilla untouched.
 */
package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.jalvoto.combat_styles.entity.SummonOwner;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1799.class)
public abstract class SummonItemInteractMixin {

	@Inject(method = "method_7920", at = @At("HEAD"), cancellable = true)// useOnEntity
	private void combat_styles$guardSummon(class_1657 player, class_1309 target,
										   class_1268 hand,// Hand
										   CallbackInfoReturnable<class_1269> callback) {
		class_1799 self = (class_1799) (Object) this;
		// Non-summon targets return first, so the item checks below only run for summons.
		if (!SummonOwner.isSummon(target)) {
			return;
		}
		// Stacks of class_1802.field_8719 or field_8448 are exempt and keep their normal
		// interaction with summons.
		if (self.method_31574(class_1802.field_8719) || self.method_31574(class_1802.field_8448)) {
			return;
		}
		// Returned at HEAD, so the item's own entity interaction never runs on a summon.
		callback.setReturnValue(class_1269.field_5814);
	}
}
