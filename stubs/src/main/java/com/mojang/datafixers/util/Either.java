// Stand-in for DataFixerUpper's Either; not Mojang's code.
package com.mojang.datafixers.util;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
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

    public <C, D> Either<C, D> mapBoth(Function<? super L, ? extends C> l, Function<? super R, ? extends D> r) {
        return map(a -> left(l.apply(a)), b -> right(r.apply(b)));
    }

    public <C> Either<C, R> mapLeft(Function<? super L, ? extends C> l) { return mapBoth(l, b -> b); }

    public <C> Either<L, C> mapRight(Function<? super R, ? extends C> r) { return mapBoth(a -> a, r); }

    public Either<L, R> ifLeft(Consumer<? super L> c) { left().ifPresent(c); return this; }

    public Either<L, R> ifRight(Consumer<? super R> c) { right().ifPresent(c); return this; }

    public Either<R, L> swap() { return map(Either::right, Either::left); }

    public L orThrow() {
        return map(l -> l, r -> { throw new IllegalStateException(String.valueOf(r)); });
    }

    public static <U> U unwrap(Either<? extends U, ? extends U> either) { return either.map(u -> u, u -> u); }

    @Override
    public boolean equals(Object o) {
        return o instanceof Either<?, ?> e && isLeft == e.isLeft && Objects.equals(value, e.value);
    }

    @Override
    public int hashCode() { return Objects.hash(isLeft, value); }

    @Override
    public String toString() { return (isLeft ? "Left[" : "Right[") + value + "]"; }
}
