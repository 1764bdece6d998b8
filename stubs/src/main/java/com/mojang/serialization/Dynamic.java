// Stand-in for DataFixerUpper's Dynamic (a value together with its DynamicOps); not Mojang's code.
package com.mojang.serialization;

import java.util.Objects;

public class Dynamic<T> {
    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(DynamicOps<T> ops) { this(ops, ops.empty()); }

    public Dynamic(DynamicOps<T> ops, T value) {
        this.ops = ops;
        this.value = value == null ? ops.empty() : value;
    }

    public DynamicOps<T> getOps() { return ops; }

    public T getValue() { return value; }

    public <R> Dynamic<R> convert(DynamicOps<R> outOps) { return new Dynamic<>(outOps, convert(ops, outOps, value)); }

    @SuppressWarnings("unchecked")
    public static <S, T> T convert(DynamicOps<S> inOps, DynamicOps<T> outOps, S input) {
        return Objects.equals(inOps, outOps) ? (T) input : inOps.convertTo(outOps, input);
    }

    @Override
    public boolean equals(Object o) { return o instanceof Dynamic<?> d && ops.equals(d.ops) && value.equals(d.value); }

    @Override
    public int hashCode() { return Objects.hash(ops, value); }

    @Override
    public String toString() { return ops + "[" + value + "]"; }
}
