// Stand-in for Brigadier's ImmutableStringReader; not Mojang's code.
package com.mojang.brigadier;

/**
 * This stub has no getRead, getRemainingLength or peek(int), which Brigadier's interface declares.
 */
public interface ImmutableStringReader {
    String getString();

    int getTotalLength();

    int getCursor();

    String getRemaining();

    boolean canRead(int length);

    boolean canRead();

    char peek();
}
