// Stand-in for Minecraft's TrackedDataHandler (class_2941); not Mojang's code.
package net.minecraft;

/** Describes the value type of a tracked entry; values are kept as they are. */
public interface class_2941<T> {
    /**
     * Only a name; TrackedDataHandler also encodes values for packets.
     */
    String name();

    static <T> class_2941<T> of(String name) {
        return () -> name;
    }
}
