package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1297;
import net.jalvoto.combat_styles.actor.ActorMemory;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Forgets an actor in {@link ActorMemory} when it is removed from its level. */
@Mixin(class_1297.class)
public abstract class ActorRemovedMixin {
    /**
     * Runs at HEAD, before method_31745 does its own work, so the actor is forgotten before the
     * removal goes ahead. require = 1 makes loading fail if the target is missing.
     */
    @Inject(method = "method_31745", at = @At("HEAD"), require = 1)
    private void combat_styles$forgetActor(class_1297.class_5529 reason, CallbackInfo callback) {
        ActorMemory.removed((class_1297) (Object) this);
    }
}
