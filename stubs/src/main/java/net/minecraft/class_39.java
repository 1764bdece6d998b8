// Stand-in for Minecraft's LootTables (class_39); not Mojang's code.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;

/** The keys of a set of vanilla loot tables. */
public final class class_39 {
    private static final Set<class_5321<class_52>> ALL = new LinkedHashSet<>();

    static {
        // A fixed list of fifteen keys, far fewer than the full set of vanilla tables that
        // Minecraft returns.
        for (String path : new String[] {
                "chests/simple_dungeon", "chests/abandoned_mineshaft", "chests/desert_pyramid", "chests/jungle_temple",
                "chests/stronghold_corridor", "chests/village/village_weaponsmith", "chests/end_city_treasure",
                "chests/nether_bridge", "chests/bastion_treasure", "chests/ancient_city", "chests/woodland_mansion",
                "entities/zombie", "entities/skeleton", "entities/pillager", "entities/vindicator"}) {
            ALL.add(class_5321.method_29179(class_7924.field_50079, class_2960.method_60656(path)));
        }
    }

    private class_39() {
    }

    public static Set<class_5321<class_52>> method_270() {
        return java.util.Collections.unmodifiableSet(ALL);
    }
}
