// Stand-in for DataFixerUpper's Either; not Mojang's code.
package com.mojang.datafixers.util;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public final class Either<L, R> {
    private final boolean isLeft;
    private final Object value;

    private Either(boolean isLeft, Object value) {
        this.isLeft = isLeft;
        this.value = value;
    }

    public static <L, R> Either<L, R> left(L value) { return new Either<>(true, value); }

    public static <L, R> Either<L, R> right(R value) { return new Either<>(false, value); }

    @SuppressWarnings("unchecked")
    public Optional<L> left() { return isLeft ? Optional.of((L) value) : Optional.empty(); }

    @SuppressWarnings("unchecked")
    public Optional<R> right() { return isLeft ? Optional.empty() : Optional.of((R) value); }

    @SuppressWarnings("unchecked")
    public <T> T map(Function<? super L, ? extends T> l, Function<? super R, ? extends T> r) {
        return isLeft ? l.apply((L) value) : r.apply((R) value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Either<?, ?> e && isLeft == e.isLeft && Objects.equals(value, e.value);
    }

    @Override
    public int hashCode() { return Objects.hash(isLeft, value); }

    @Override
    public String toString() { return (isLeft ? "Left[" : "Right[") + value + "]"; }
}
