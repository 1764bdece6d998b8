package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1676;
import net.jalvoto.combat_styles.affix.ProjectileUpkeep;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Stretches the collision box length of our spell shots to at least the
 * distance they travel in one tick, so fast shots do not pass through
 * targets. Other spell projectiles keep the engine's length.
 */
@Pseudo
@Mixin(targets = "net.spell_engine.entity.SpellProjectile", remap = false)
public abstract class SpellHitboxCoverageMixin {

    /**
     * Rewrites obbLength as it is stored. It is never shorter than the engine's value. With a
     * length of 1.0 and a method_18798 vector of length 3.2, the box is checked over 3.2.
     */
    @ModifyVariable(method = "performVolumetricEntityCollision", at = @At("STORE"), name = "obbLength", remap = false)
    private float combat_styles$coverTravel(float obbLength) {
        class_1676 self = (class_1676) (Object) this;
        return ProjectileUpkeep.spellShotFor(self) == null
                ? obbLength
                : (float) Math.max(obbLength, self.method_18798().method_1033());
    }
}
