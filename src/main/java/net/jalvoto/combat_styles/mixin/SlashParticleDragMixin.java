package net.jalvoto.combat_styles.mixin;

import net.bettercombat.client.particle.SlashParticle;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_703;
import net.jalvoto.combat_styles.client.DraggedTrail;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Holds the arc at the body that threw it.
 *
 * <p>A {@link SlashParticle} spawned while {@link DraggedTrail} has a
 * pending owner remembers its offset from that player, and each tick
 * re-centers on wherever the player is now, as long as the player is alive.
 */
@Mixin(SlashParticle.class)
public abstract class SlashParticleDragMixin extends class_703 {

    /**
     * Only there so the class compiles against the superclass constructor.
     */
    protected SlashParticleDragMixin() { super(null, 0, 0, 0); }

    @Unique private class_1657 combat_styles$follows;
    @Unique private class_243 combat_styles$offset;

    @Inject(method = "<init>", at = @At("RETURN"), remap = false, require = 1)
    private void combat_styles$adopt(CallbackInfo ci) {
        // Read at RETURN, so the position fields already hold the spawn point. With no pending
        // owner the particle never follows anyone.
        class_1657 owner = DraggedTrail.pendingOwner();
        if (owner == null) return;
        this.combat_styles$follows = owner;
        // The offset is spawn minus owner position. A particle spawned at x 10.5 beside an owner
        // at x 10 keeps +0.5 on x for its whole life.
        this.combat_styles$offset = new class_243(
                this.field_3874 - owner.method_23317(), this.field_3854 - owner.method_23318(), this.field_3871 - owner.method_23321());
    }

    @Inject(method = "method_3070", at = @At("HEAD"), require = 1)
    private void combat_styles$follow(CallbackInfo ci) {
        // A missing or dead owner leaves the particle to its own movement for that tick.
        if (this.combat_styles$follows == null || !this.combat_styles$follows.method_5805()) return;
        class_243 p = this.combat_styles$follows.method_19538();
        this.method_3063(p.field_1352 + this.combat_styles$offset.field_1352,
                p.field_1351 + this.combat_styles$offset.field_1351,
                p.field_1350 + this.combat_styles$offset.field_1350);
    }
}
