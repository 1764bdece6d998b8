// Stand-in for DataFixerUpper's MapCodec (a codec of some entries of a map); not Mojang's code.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

public abstract class MapCodec<A> implements Keyable {
    public abstract <T> Stream<T> keys(DynamicOps<T> ops);

    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input);

    public abstract <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix);

    public final <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return RecordCodecBuilder.of(getter, this); }

    /** This map codec as a codec of whole maps. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                // This always reads a map with getMap and writes through mapBuilder, ignoring
                // DynamicOps.compressMaps. DataFixerUpper's codec() reads and writes the
                // compressed list form when the ops ask for it.
                return ops.getMap(input).flatMap(map -> self.decode(ops, map)).map(r -> Pair.of(r, input));
            }

            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return self.encode(input, ops, ops.mapBuilder()).build(prefix);
            }

            @Override
            public String toString() { return self.toString(); }
        };
    }

    public <S> MapCodec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                    Function<? super S, ? extends DataResult<? extends A>> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            public <T> Stream<T> keys(DynamicOps<T> ops) { return self.keys(ops); }

            public <T> DataResult<S> decode(DynamicOps<T> ops, MapLike<T> input) {
                return self.decode(ops, input).flatMap(a -> to.apply(a).map(s -> (S) s));
            }

            public <T> RecordBuilder<T> encode(S input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                DataResult<? extends A> a = from.apply(input);
                return a.result().<RecordBuilder<T>>map(v -> self.encode(v, ops, prefix)).orElseGet(() -> prefix.withErrorsFrom(a));
            }

            // DataFixerUpper appends "[flatXmapped]" to the name here, and "[xmapped]" for xmap.
            // This stub reuses the inner codec's name, so both print the same as the codec they
            // wrap.
            @Override
            public String toString() { return self.toString(); }
        };
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    public MapCodec<A> validate(Function<A, DataResult<A>> checker) { return flatXmap(checker, checker); }

    public static <A> MapCodec<A> unit(A value) { return unit(() -> value); }

    /** Reads nothing and always gives {@code value}; writes nothing. */
    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            public <T> Stream<T> keys(DynamicOps<T> ops) { return Stream.empty(); }

            public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) { return DataResult.success(value.get()); }

            public <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix) { return prefix; }

            @Override
            public String toString() { return "Unit[" + value.get() + "]"; }
        };
    }
}
