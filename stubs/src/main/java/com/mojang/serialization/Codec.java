// Stand-in for DataFixerUpper's Codec (two-way conversion between A and any DynamicOps format); not Mojang's code.
package com.mojang.serialization;

import com.google.common.base.Suppliers;
import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.ListCodec;
import com.mojang.serialization.codecs.UnboundedMapCodec;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

public interface Codec<A> {
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) { return encode(input, ops, ops.empty()); }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return decode(ops, input).map(Pair::getFirst); }

    default Codec<List<A>> listOf() { return list(this); }

    default Codec<List<A>> listOf(int minSize, int maxSize) { return list(this, minSize, maxSize); }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        // This wrapper keeps the wrapped codec's name, while DFU adds a tag such as
        // "[flatXmapped]", or "[xmapped]" for xmap. The names shown in messages like Field[...]
        // therefore differ from DFU's.
        return new Codec<>() {
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> to.apply(p.getFirst()).map(s -> Pair.<S, T>of(s, p.getSecond())));
            }

            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return from.apply(input).flatMap(a -> self.encode(a, ops, prefix));
            }

            @Override
            public String toString() { return self.toString(); }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default Codec<A> validate(Function<A, DataResult<A>> checker) { return flatXmap(checker, checker); }

    /** Decoding failures give {@code value} instead. */
    default Codec<A> orElse(A value) { return orElseGet(() -> value); }

    default Codec<A> orElseGet(Supplier<? extends A> value) {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<A, T>> r = self.decode(ops, input);
                return r.isSuccess() ? r : DataResult.success(Pair.of(value.get(), input));
            }

            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) { return self.encode(input, ops, prefix); }
        };
    }

    /** A required map entry: missing gives "No key NAME in MapLike[...]". */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            public <T> Stream<T> keys(DynamicOps<T> ops) { return Stream.of(ops.createString(name)); }

            public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                return value == null ? DataResult.error(() -> "No key " + name + " in " + input) : self.parse(ops, value);
            }

            public <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return prefix.add(name, self.encodeStart(ops, input));
            }

            @Override
            public String toString() { return "Field[" + name + ": " + self + "]"; }
        };
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) { return optionalField(this, name); }

    /** Missing gives {@code defaultValue}; encoding leaves out a value equal to it. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) { return withDefault(optionalFieldOf(name), defaultValue); }

    private static <A> MapCodec<A> withDefault(MapCodec<Optional<A>> codec, A defaultValue) {
        return codec.xmap(o -> o.orElse(defaultValue), a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    private static <A> MapCodec<Optional<A>> optionalField(Codec<A> codec, String name) {
        return new MapCodec<>() {
            public <T> Stream<T> keys(DynamicOps<T> ops) { return Stream.of(ops.createString(name)); }

            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                if (value == null) return DataResult.success(Optional.empty());
                return codec.parse(ops, value).map(Optional::of);
            }

            public <T> RecordBuilder<T> encode(Optional<A> input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return input.isPresent() ? prefix.add(name, codec.encodeStart(ops, input.get())) : prefix;
            }

            @Override
            public String toString() { return "OptionalField[" + name + ": " + codec + "]"; }
        };
    }

    PrimitiveCodec<Boolean> BOOL = new PrimitiveCodec<>() {
        public <T> DataResult<Boolean> read(DynamicOps<T> ops, T input) { return ops.getBooleanValue(input); }

        public <T> T write(DynamicOps<T> ops, Boolean value) { return ops.createBoolean(value); }

        @Override
        public String toString() { return "Bool"; }
    };

    PrimitiveCodec<Integer> INT = number("Int", Number::intValue);

    PrimitiveCodec<Float> FLOAT = number("Float", Number::floatValue);

    PrimitiveCodec<Double> DOUBLE = number("Double", Number::doubleValue);

    PrimitiveCodec<String> STRING = new PrimitiveCodec<>() {
        public <T> DataResult<String> read(DynamicOps<T> ops, T input) { return ops.getStringValue(input); }

        public <T> T write(DynamicOps<T> ops, String value) { return ops.createString(value); }

        @Override
        public String toString() { return "String"; }
    };

    private static <N extends Number> PrimitiveCodec<N> number(String name, Function<Number, N> convert) {
        return new PrimitiveCodec<>() {
            public <T> DataResult<N> read(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(convert); }

            public <T> T write(DynamicOps<T> ops, N value) {
                return switch (value) {
                    case Integer i -> ops.createInt(i);
                    case Float f -> ops.createFloat(f);
                    default -> ops.createDouble(value.doubleValue());
                };
            }

            @Override
            public String toString() { return name; }
        };
    }

    static <E> Codec<List<E>> list(Codec<E> elementCodec) { return list(elementCodec, 0, Integer.MAX_VALUE); }

    static <E> Codec<List<E>> list(Codec<E> elementCodec, int minSize, int maxSize) { return new ListCodec<>(elementCodec, minSize, maxSize); }

    static <K, V> UnboundedMapCodec<K, V> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return new UnboundedMapCodec<>(keyCodec, elementCodec);
    }

    /** Both halves read from, and written into, the same map. */
    static <F, S> MapCodec<Pair<F, S>> mapPair(MapCodec<F> first, MapCodec<S> second) {
        return new MapCodec<>() {
            public <T> Stream<T> keys(DynamicOps<T> ops) { return Stream.concat(first.keys(ops), second.keys(ops)); }

            public <T> DataResult<Pair<F, S>> decode(DynamicOps<T> ops, MapLike<T> input) {
                return first.decode(ops, input).apply2(Pair::of, second.decode(ops, input));
            }

            public <T> RecordBuilder<T> encode(Pair<F, S> input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return second.encode(input.getSecond(), ops, first.encode(input.getFirst(), ops, prefix));
            }
        };
    }

    /** Tries {@code first}, then {@code second}; encodes with whichever side the Either holds. */
    static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return new Codec<>() {
            public <T> DataResult<Pair<Either<F, S>, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<Either<F, S>, T>> l = first.decode(ops, input).map(p -> Pair.of(Either.left(p.getFirst()), p.getSecond()));
                DataResult<Pair<Either<F, S>, T>> r = second.decode(ops, input).map(p -> Pair.of(Either.right(p.getFirst()), p.getSecond()));
                if (l.isSuccess()) return l;
                if (r.isSuccess()) return r;
                if (l.hasResultOrPartial()) return l;
                if (r.hasResultOrPartial()) return r;
                return DataResult.error(() -> "Failed to parse either. First: " + l.error().get().message()
                        + "; Second: " + r.error().get().message());
            }

            public <T> DataResult<T> encode(Either<F, S> input, DynamicOps<T> ops, T prefix) {
                return input.map(a -> first.encode(a, ops, prefix), b -> second.encode(b, ops, prefix));
            }

            @Override
            public String toString() { return "Either[" + first + ", " + second + "]"; }
        };
    }

    static <A> Codec<A> unit(A value) { return unit(() -> value); }

    static <A> Codec<A> unit(Supplier<A> value) { return MapCodec.unit(value).codec(); }

    /** A codec built on first use; for codecs that refer to ones not yet initialized. */
    static <A> Codec<A> lazyInitialized(Supplier<Codec<A>> supplier) {
        Supplier<Codec<A>> codec = Suppliers.memoize(supplier::get);
        return new Codec<>() {
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) { return codec.get().decode(ops, input); }

            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) { return codec.get().encode(input, ops, prefix); }

            @Override
            public String toString() { return "Lazy[" + codec.get() + "]"; }
        };
    }

    /** A codec that may refer to itself: {@code wrapped} receives the codec being built. */
    static <A> Codec<A> recursive(String name, Function<Codec<A>, Codec<A>> wrapped) {
        return new Codec<>() {
            private Codec<A> inner;

            private Codec<A> inner() {
                if (inner == null) inner = wrapped.apply(this);
                return inner;
            }

            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) { return inner().decode(ops, input); }

            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) { return inner().encode(input, ops, prefix); }

            @Override
            public String toString() { return "RecursiveCodec[" + name + "]"; }
        };
    }

    static Codec<Integer> intRange(int min, int max) { return INT.validate(checkRange(min, max)); }

    private static <N extends Number & Comparable<N>> Function<N, DataResult<N>> checkRange(N min, N max) {
        return v -> v.compareTo(min) >= 0 && v.compareTo(max) <= 0 ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]", v);
    }
}
