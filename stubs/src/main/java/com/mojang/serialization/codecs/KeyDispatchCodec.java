// Stand-in for DataFixerUpper's KeyDispatchCodec (a type key picks the codec of the rest of the map); not Mojang's code.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;

import java.util.function.Function;
import java.util.stream.Stream;

public class KeyDispatchCodec<K, V> extends MapCodec<V> {
    private final String typeKey;
    private final Codec<K> keyCodec;
    private final Function<? super V, ? extends DataResult<? extends K>> type;
    private final Function<? super K, ? extends DataResult<? extends MapCodec<? extends V>>> codec;

    public KeyDispatchCodec(String typeKey, Codec<K> keyCodec, Function<? super V, ? extends DataResult<? extends K>> type,
                            Function<? super K, ? extends DataResult<? extends MapCodec<? extends V>>> codec) {
        this.typeKey = typeKey;
        this.keyCodec = keyCodec;
        this.type = type;
        this.codec = codec;
    }

    public <T> Stream<T> keys(DynamicOps<T> ops) { return Stream.of(ops.createString(typeKey)); }

    public <T> DataResult<V> decode(DynamicOps<T> ops, MapLike<T> input) {
        T key = input.get(typeKey);
        if (key == null) return DataResult.error(() -> "Input does not contain a key [" + typeKey + "]: " + input);
        return keyCodec.parse(ops, key).flatMap(k -> codec.apply(k).flatMap(c -> c.decode(ops, input).map(v -> (V) v)));
    }

    @SuppressWarnings("unchecked")
    public <T> RecordBuilder<T> encode(V input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
        DataResult<? extends K> k = type.apply(input);
        if (k.isError()) return prefix.withErrorsFrom(k);
        DataResult<? extends MapCodec<? extends V>> c = codec.apply(k.result().get());
        if (c.isError()) return prefix.withErrorsFrom(c);
        prefix.add(typeKey, keyCodec.encodeStart(ops, k.result().get()));
        return ((MapCodec<V>) c.result().get()).encode(input, ops, prefix);
    }

    @Override
    public String toString() { return "KeyDispatchCodec[" + keyCodec + " " + type + " " + codec + "]"; }
}
