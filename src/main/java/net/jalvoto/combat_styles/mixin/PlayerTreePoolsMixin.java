/*
 * Holds one TreePools.Data per class_1657, exposed via TreePools.Holder, and round-trips it
 * through the CombatStylesTreePools compound at the ends of method_5652 and method_5749.
 */
package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.jalvoto.combat_styles.compat.puffish.TreePools;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Stores the player's tree pools in the player's save data. */
@Mixin(class_1657.class)
public abstract class PlayerTreePoolsMixin implements TreePools.Holder {

    @Unique private final TreePools.Data combat_styles$treePools = new TreePools.Data();

    @Override
    public TreePools.Data combat_styles$treePools() {
        return combat_styles$treePools;
    }

    /**
     * Written at TAIL, after method_5652 has written its own entries into the same tag.
     */
    @Inject(method = "method_5652", at = @At("TAIL"), require = 1)
    private void combat_styles$saveTreePools(class_2487 tag, CallbackInfo callback) {
        tag.method_10566("CombatStylesTreePools", combat_styles$treePools.save());
    }

    @Inject(method = "method_5749", at = @At("TAIL"), require = 1)
    private void combat_styles$loadTreePools(class_2487 tag, CallbackInfo callback) {
        // When the key is absent, the pools stay as constructed; method_10562 is called only after
        // method_10545 confirms the key.
        if (tag.method_10545("CombatStylesTreePools")) {
            combat_styles$treePools.load(tag.method_10562("CombatStylesTreePools"));
        }
    }
}
