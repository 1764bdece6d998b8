/*
 * Brackets spell casts run by the spell_engine library's MobCastController with
 * SummonStrike.beginCast and endCast on the casting entity. This marks the span of each
 * performSpell or fireChannelTick call. @Pseudo, remap = false and require = 0 let the mod load
 * when that class or those methods are absent.
 */
package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1297;
import net.jalvoto.combat_styles.entity.SummonStrike;
import net.spell_engine.entity.SummonedEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "net/spell_engine/internals/casting/MobCastController", remap = false)
public abstract class SummonSpellCastMixin {

	/**
	 * The controller's entity; it is cast to class_1297 before SummonStrike sees it.
	 */
	@Shadow(remap = false)
	@Final
	private SummonedEntity entity;

	/**
	 * Both methods get the same pair of hooks: begin at HEAD here and end at RETURN below.
	 */
	@Inject(method = {"performSpell", "fireChannelTick"},
			at = @At("HEAD"), remap = false, require = 0)
	private void combat_styles$beginSummonCast(CallbackInfo callback) {
		SummonStrike.beginCast((class_1297) (Object) this.entity);
	}

	/**
	 * RETURN hooks run at the method's normal returns, not when it exits by throwing.
	 */
	@Inject(method = {"performSpell", "fireChannelTick"},
			at = @At("RETURN"), remap = false, require = 0)
	private void combat_styles$endSummonCast(CallbackInfo callback) {
		SummonStrike.endCast((class_1297) (Object) this.entity);
	}
}
