// Stand-in for Minecraft's Pair (class_3545); not Mojang's code.
package net.minecraft;

/**
 * Immutable here, while Minecraft's Pair is a mutable class with setters.
 */
public record class_3545<A, B>(A left, B right) {
    public B method_15441() {
        return right;
    }
}
