// Stand-in for Minecraft's StructureAccessor (class_5138); not Mojang's code.
package net.minecraft;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The structures placed in a world, each as a box. */
public class class_5138 {
    private record Placed(class_3195 structure, class_238 box) {}

    private final List<Placed> placed = new ArrayList<>();

    public void place(class_3195 structure, class_238 box) {
        placed.add(new Placed(structure, box));
    }

    /** The structures whose box holds the block; each with the chunk positions (packed x, z) of its start. */
    public Map<class_3195, LongSet> method_41037(class_2338 pos) {
        Map<class_3195, LongSet> found = new LinkedHashMap<>();
        class_243 center = new class_243(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
        for (Placed p : placed) {
            if (!p.box().method_1006(center)) continue;
            long chunk = ((long) ((int) Math.floor(p.box().field_1323) >> 4) & 0xFFFFFFFFL)
                    | (((long) ((int) Math.floor(p.box().field_1321) >> 4) & 0xFFFFFFFFL) << 32);
            found.computeIfAbsent(p.structure(), s -> new LongOpenHashSet()).add(chunk);
        }
        return found;
    }
}
