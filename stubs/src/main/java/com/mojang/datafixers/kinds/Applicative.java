// Stand-in for DataFixerUpper's Applicative; not Mojang's code. Products combine their parts through it.
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

public interface Applicative<F extends K1, Mu> {
    /** Combines the values of {@code args}, in order, with {@code function}. */
    <R> App<F, R> apply(Function<Object[], R> function, List<? extends App<F, ?>> args);
}
