// Stand-in for Better Combat's SlashParticle; not that mod's code.
package net.bettercombat.client.particle;

import net.bettercombat.api.fx.ParticlePlacement;
import net.bettercombat.api.fx.TrailAppearance;
import net.minecraft.class_243;
import net.minecraft.class_638;
import net.minecraft.class_703;

/** One slash of a swing trail: where it stands, how it is turned and coloured; gone after six ticks. */
public class SlashParticle extends class_703 {
    public final ParticlePlacement placement;
    public final TrailAppearance appearance;
    public final float yaw;
    public final float pitch;

    public SlashParticle(class_638 world, class_243 position, float yaw, float pitch, ParticlePlacement placement,
                         TrailAppearance appearance) {
        super(world, position.field_1352, position.field_1351, position.field_1350);
        this.yaw = yaw;
        this.pitch = pitch;
        this.placement = placement;
        this.appearance = appearance;
        this.maxAge = 5;
    }

    /** Declared here for mixins that hook a slash's tick. */
    @Override
    public void method_3070() {
        super.method_3070();
    }
}
