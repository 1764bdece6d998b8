// Stand-in for Better Combat's SlashParticleUtil; not that mod's code.
package net.bettercombat.client.particle;

import java.util.ArrayList;
import java.util.List;
import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.api.fx.ParticlePlacement;
import net.bettercombat.api.fx.TrailAppearance;
import net.bettercombat.api.fx.TrailAppearanceOverride;
import net.bettercombat.logic.WeaponRegistry;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_742;

/** Spawns a swing's slash particles around the player and ticks them until they fade. */
public final class SlashParticleUtil {
    /** Slashes alive on this client. */
    public static final List<SlashParticle> LIVE = new ArrayList<>();

    private SlashParticleUtil() {}

    public static TrailAppearance appearanceFor(class_742 player, class_1799 weapon) {
        WeaponAttributes attributes = WeaponRegistry.getAttributes(weapon);
        TrailAppearance own = attributes == null || attributes.trailAppearance() == null
                ? TrailAppearance.DEFAULT : attributes.trailAppearance();
        return TrailAppearanceOverride.apply(player, weapon, own);
    }

    /** Places each slash from the eyes: x right, y up, z forward along the view, z scaled by the reach. */
    public static void spawnParticles(class_742 player, boolean isOffhand, float weaponRange,
                                      List<ParticlePlacement> placements, TrailAppearance appearance) {
        if (placements == null) return;
        float yaw = player.method_36454();
        float pitch = player.method_36455();
        double y = Math.toRadians(yaw);
        class_243 right = new class_243(Math.cos(y), 0, Math.sin(y));
        class_243 forward = class_243.method_1030(pitch, yaw);
        for (ParticlePlacement placement : placements) {
            float side = isOffhand ? -placement.x_addition() : placement.x_addition();
            class_243 at = player.method_33571()
                    .method_1019(right.method_1021(side))
                    .method_1031(0, placement.y_addition(), 0)
                    .method_1019(forward.method_1021(placement.z_addition() * weaponRange / 3F));
            LIVE.add(new SlashParticle(class_310.method_1551().field_1687, at, yaw + placement.local_yaw(),
                    pitch + placement.pitch_addition(), placement, appearance));
        }
    }

    /** Called every client tick. */
    public static void tick() {
        for (SlashParticle particle : List.copyOf(LIVE)) particle.method_3070();
        LIVE.removeIf(particle -> !particle.isAlive());
    }
}
