package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.jalvoto.combat_styles.damage.DamageBonuses;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Applies the {@link DamageBonuses} to the incoming amount, for living entities and for players,
 *  which override the same method. */
@Mixin({class_1309.class, class_1657.class})
public abstract class DamageBonusMixin {
    // ordinal 0 selects the first float argument, the amount. The value returned here replaces it
    // for the rest of method_6074.
    @ModifyVariable(
            method = "method_6074",
            at = @At("HEAD"),
            ordinal = 0,
            argsOnly = true,
            require = 1
    )
    private float combat_styles$damageTypeBonus(float amount, class_1282 source) {
        return DamageBonuses.apply((class_1309) (Object) this, source, amount);
    }
}
