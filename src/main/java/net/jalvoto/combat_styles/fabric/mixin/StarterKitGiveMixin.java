package net.jalvoto.combat_styles.fabric.mixin;

import net.minecraft.class_1657;
import net.minecraft.class_2168;
import net.minecraft.class_3222;
import net.jalvoto.combat_styles.kit.KitHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Routes StarterKit's kit give through {@link KitHooks}.
 *
 * <p>Both injections are optional, so the mixin does nothing when the target
 * class or method is absent.
 */
@Pseudo
@Mixin(targets = "com/natamus/starterkit_common_fabric/functions/StarterGearFunctions", remap = false)
public abstract class StarterKitGiveMixin {

    /**
     * Descriptor of the target method, using unmapped class names because remap is off. If it
     * stops matching, require = 0 turns off both injections without any error.
     */
    @Unique
    private static final String GIVE_STARTER_KIT =
            "giveStarterKit(Lnet/minecraft/class_1657;Lnet/minecraft/class_2168;Ljava/lang/String;)Ljava/lang/String;";

    /**
     * Asks the hooks first; when they claim the give, it is skipped and the
     * requested kit name is returned as is.
     */
    @Inject(method = GIVE_STARTER_KIT, at = @At("HEAD"), cancellable = true, require = 0)
    private static void combat_styles$beforeGive(class_1657 player, class_2168 source, String kit,
                                                 CallbackInfoReturnable<String> callback) {
        // Only server players reach the hooks; for any other player the give runs unchanged.
        if (player instanceof class_3222 serverPlayer
                && KitHooks.beforeGive(serverPlayer, kit)) {
            // Setting a return value on this cancellable HEAD injection skips the rest of the
            // give.
            callback.setReturnValue(kit);
        }
    }

    /** Reports the give's result to the hooks once it has run. */
    @Inject(method = GIVE_STARTER_KIT, at = @At("RETURN"), require = 0)
    private static void combat_styles$afterGive(class_1657 player, class_2168 source, String kit,
                                                CallbackInfoReturnable<String> callback) {
        if (player instanceof class_3222 serverPlayer) {
            // Receives whatever the give returned, which may differ from the requested kit name.
            KitHooks.afterGive(serverPlayer, callback.getReturnValue());
        }
    }
}
