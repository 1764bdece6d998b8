/*
 * Attaches a KitState.Data to each class_1657 and exposes it through KitState.Holder. The TAIL of
 * method_5652 writes its save() result under CombatStylesKitState, and the TAIL of method_5749
 * feeds that compound back to load().
 */
package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.jalvoto.combat_styles.kit.KitState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1657.class)
public abstract class PlayerKitStateMixin implements KitState.Holder {

    /**
     * The field is final and created with each player instance, so every player owns exactly one
     * Data object.
     */
    @Unique private final KitState.Data combat_styles$kitState = new KitState.Data();

    @Override
    public KitState.Data combat_styles$kitState() {
        return combat_styles$kitState;
    }

    @Inject(method = "method_5652", at = @At("TAIL"), require = 1)
    private void combat_styles$saveKitState(class_2487 tag, CallbackInfo callback) {
        tag.method_10566("CombatStylesKitState", combat_styles$kitState.save());
    }

    @Inject(method = "method_5749", at = @At("TAIL"), require = 1)
    private void combat_styles$loadKitState(class_2487 tag, CallbackInfo callback) {
        // A tag without the key skips load, leaving the data as constructed.
        if (tag.method_10545("CombatStylesKitState")) {
            combat_styles$kitState.load(tag.method_10562("CombatStylesKitState"));
        }
    }
}
