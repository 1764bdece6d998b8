// Stand-in for Minecraft's ResourceFactory (class_5912); not Mojang's code.
package net.minecraft;

import java.util.Optional;

public interface class_5912 {
    /** The topmost pack's copy of the file, if any pack has it. */
    Optional<class_3298> method_14486(class_2960 id);
}
