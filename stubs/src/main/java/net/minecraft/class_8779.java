// Stand-in for Minecraft's AdvancementEntry (class_8779); not Mojang's code.
package net.minecraft;

import java.util.List;

/** An advancement: its id and the names of its criteria. */
public record class_8779(class_2960 id, List<String> criteria) {
}
