package net.jalvoto.combat_styles.mixin;

import net.bettercombat.logic.WeaponRegistry;
import net.bettercombat.network.Packets;
import net.jalvoto.combat_styles.style.DefaultStyleLoader;
import net.jalvoto.combat_styles.style.StyleRegistry;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Rebuilds the style index and reapplies default styles once the weapon
 * registry sent by the server has been decoded.
 */
@Mixin(WeaponRegistry.class)
public class WeaponRegistrySyncMixin {

    @Inject(method = "decodeRegistry",
            at = @At("RETURN"),
            remap = false,
            require = 1)
    private static void combat_styles$reindex(
            Packets.WeaponRegistrySync sync, CallbackInfo callback) {
        // Runs after every decoded registry sync, always rebuilding the index before reapplying
        // defaults.
        StyleRegistry.rebuild();
        DefaultStyleLoader.reapply();
    }
}
