// Stand-in for Better Combat's TrailAppearanceOverride; not that mod's code.
package net.bettercombat.api.fx;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.class_1309;
import net.minecraft.class_1799;

/** Lets other mods recolour a swing trail; overrides run in registration order. */
@FunctionalInterface
public interface TrailAppearanceOverride {
    TrailAppearance resolve(class_1309 wielder, class_1799 weapon, TrailAppearance appearance);

    List<TrailAppearanceOverride> OVERRIDES = new CopyOnWriteArrayList<>();

    static void register(TrailAppearanceOverride override) { OVERRIDES.add(override); }

    static TrailAppearance apply(class_1309 wielder, class_1799 weapon, TrailAppearance appearance) {
        for (TrailAppearanceOverride override : OVERRIDES) appearance = override.resolve(wielder, weapon, appearance);
        return appearance;
    }
}
