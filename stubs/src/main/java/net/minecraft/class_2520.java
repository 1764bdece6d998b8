// Stand-in for Minecraft's NbtElement (class_2520); not Mojang's code.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public interface class_2520 {
    byte field_33250 = 0;
    byte field_33251 = 1;
    byte field_33252 = 2;
    byte field_33253 = 3;
    byte field_33254 = 4;
    byte field_33255 = 5;
    byte field_33256 = 6;
    byte field_33257 = 7;
    byte field_33258 = 8;
    byte field_33259 = 9;
    byte field_33260 = 10;
    byte field_33261 = 11;
    byte field_33262 = 12;
    int field_33263 = 99;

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
