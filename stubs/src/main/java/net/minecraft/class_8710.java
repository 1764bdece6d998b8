// Stand-in for Minecraft's CustomPayload (class_8710); not Mojang's code.
package net.minecraft;

public interface class_8710 {
    class_9154<? extends class_8710> method_56479();

    /** Id: the identifier a payload type is registered and sent under. */
    record class_9154<T extends class_8710>(class_2960 comp_2242) {
        @Override
        public String toString() {
            return comp_2242.toString();
        }
    }
}
