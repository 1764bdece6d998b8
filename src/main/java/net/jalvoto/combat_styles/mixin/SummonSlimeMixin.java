/*
 * Rewrites the first int local stored in method_5650 (remove) of class_1621. For a summon the
 * value becomes NO_SPLIT_SIZE, and other instances keep their own value.
 */
package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1621;
import net.jalvoto.combat_styles.entity.SummonOwner;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_1621.class)
public abstract class SummonSlimeMixin {

	@Unique
	private static final int NO_SPLIT_SIZE = 1;

	/**
	 * At STORE with ordinal 0, every store to that local passes through this method first.
	 */
	@ModifyVariable(method = "method_5650", // remove
			at = @At("STORE"), ordinal = 0)
	private int combat_styles$noSplit(int size) {
		return SummonOwner.isSummon((class_1621) (Object) this) ? NO_SPLIT_SIZE : size;
	}
}
