/*
 * Passes every entity given to the server world's spawnEntity to SummonLifecycle.freshlySpawned
 * before the vanilla body runs. The spawn result is left unchanged.
 */
package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_3218;
import net.jalvoto.combat_styles.entity.SummonLifecycle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3218.class)
public abstract class SummonSpawnMixin {

	/**
	 * Neither cancellable nor filtered, so non-summons reach freshlySpawned as well.
	 */
	@Inject(method = "method_8649", // spawnEntity
			at = @At("HEAD"))
	private void combat_styles$stampSummonedSpawns(class_1297 entity, CallbackInfoReturnable<Boolean> callback) {
		SummonLifecycle.freshlySpawned(entity);
	}
}
