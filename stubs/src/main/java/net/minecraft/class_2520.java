// Stand-in for Minecraft's NbtElement (class_2520); not Mojang's code.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public interface class_2520 {
    /** getType: the NBT type id. */
    byte method_10711();

    /** copy: a deep copy (immutable elements return themselves). */
    class_2520 method_10707();

    /** write: the payload, without the type byte. */
    void method_10713(DataOutput out) throws IOException;

    /** asString: the plain value for strings, SNBT for everything else. */
    default String method_10714() {
        return toString();
    }
}
