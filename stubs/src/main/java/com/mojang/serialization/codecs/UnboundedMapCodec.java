// Stand-in for DataFixerUpper's UnboundedMapCodec (a map with any keys); not Mojang's code.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.RecordBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Reads every entry; failed ones are reported (joined with "; ") and left out of the partial map. */
public record UnboundedMapCodec<K, V>(Codec<K> keyCodec, Codec<V> elementCodec) implements Codec<Map<K, V>> {
    public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
        return ops.getMap(input).flatMap(map -> {
            Map<K, V> out = new LinkedHashMap<>();
            List<String> errors = new ArrayList<>();
            map.entries().forEach(e -> {
                DataResult<K> k = keyCodec.parse(ops, e.getFirst());
                DataResult<V> v = elementCodec.parse(ops, e.getSecond());
                k.error().ifPresent(err -> errors.add(err.message()));
                v.error().ifPresent(err -> errors.add(err.message()));
                // A repeated key silently replaces the earlier value here, unlike DataFixerUpper,
                // which does not accept duplicate keys.
                if (k.isSuccess() && v.hasResultOrPartial()) out.put(k.result().get(), v.resultOrPartial().get());
            });
            Pair<Map<K, V>, T> result = Pair.of(Collections.unmodifiableMap(out), input);
            return errors.isEmpty() ? DataResult.success(result) : DataResult.error(() -> String.join("; ", errors), result);
        });
    }

    public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
        RecordBuilder<T> builder = ops.mapBuilder();
        input.forEach((k, v) -> builder.add(keyCodec.encodeStart(ops, k), elementCodec.encodeStart(ops, v)));
        return builder.build(prefix);
    }

    @Override
    public String toString() { return "UnboundedMapCodec[" + keyCodec + " -> " + elementCodec + "]"; }
}
