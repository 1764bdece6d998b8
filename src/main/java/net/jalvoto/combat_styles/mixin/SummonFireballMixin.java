/*
 * Alters the explosion a fireball creates in onCollision when the fireball's owner is a summon.
 * The fire flag is turned off and the interaction is replaced by NONE. Both hooks rewrite one
 * argument of the same World.createExplosion call, leaving the entity, position and float
 * untouched. Fireballs with any other owner pass their arguments through unchanged.
 */
package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1674;
import net.minecraft.class_1937;
import net.jalvoto.combat_styles.entity.SummonOwner;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(class_1674.class)
public abstract class SummonFireballMixin {

	/**
	 * Index 5 counts from the entity (0), the three doubles (1-3) and the float (4), so it lands
	 * on the boolean parameter.
	 */
	@ModifyArg(method = "method_7488", // onCollision
			at = @At(value = "INVOKE", // createExplosion
					target = "Lnet/minecraft/class_1937;method_8537" // World.createExplosion
							+ "(Lnet/minecraft/class_1297;DDDFZLnet/minecraft/class_1937$class_7867;)"
							+ "Lnet/minecraft/class_1927;"), index = 5)
	private boolean combat_styles$noSummonFire(boolean fire) {
		// The owner is read at the moment of the call, so the check follows whoever owns the
		// fireball when it hits.
		if (SummonOwner.isSummon(((class_1674) (Object) this).method_24921()// getOwner
		)) {
			return false;
		}
		return fire;
	}

	/**
	 * Index 6 is the trailing class_1937.class_7867 parameter of the same call.
	 */
	@ModifyArg(method = "method_7488", // onCollision
			at = @At(value = "INVOKE", // createExplosion
					target = "Lnet/minecraft/class_1937;method_8537" // World.createExplosion
							+ "(Lnet/minecraft/class_1297;DDDFZLnet/minecraft/class_1937$class_7867;)"
							+ "Lnet/minecraft/class_1927;"), index = 6)
	private class_1937.class_7867 combat_styles$noSummonTerrain(class_1937.class_7867 interaction) {
		if (SummonOwner.isSummon(((class_1674) (Object) this).method_24921()// getOwner
		)) {
			// The summon's blast uses NONE in place of the interaction vanilla chose.
			return class_1937.class_7867.field_40888;// NONE
		}
		return interaction;
	}
}
