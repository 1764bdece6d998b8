package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1657;
import net.jalvoto.combat_styles.compat.SpellEngineCompat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Spell-engine rebuilds a player's spell containers in {@code update}; the
 * spell locks are reapplied right after each rebuild so it cannot undo them.
 */
@Pseudo
@Mixin(targets = "net.spell_engine.internals.container.SpellContainerSource", remap = false)
public abstract class SpellContainerUpdateMixin {

    /**
     * TAIL, so the locks are applied after the rebuild completes. The handler is static because
     * update is static in the target.
     */
    @Inject(method = "update", at = @At("TAIL"), remap = false)
    private static void combat_styles$applySpellLocks(class_1657 player, CallbackInfo ci) {
        SpellEngineCompat.afterContainerUpdate(player);
    }
}
