// Stand-in for Minecraft's StructureAccessor (class_5138); not Mojang's code.
package net.minecraft;

import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.Map;

/** The structures of a world. The stand-in's flat world generates none. */
public class class_5138 {
    /** The structures whose pieces hold the block, each with the chunk positions of its starts: none here. */
    public Map<class_3195, LongSet> method_41037(class_2338 pos) {
        return Map.of();
    }
}
