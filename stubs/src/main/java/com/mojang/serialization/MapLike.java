// Stand-in for DataFixerUpper's MapLike (a read view of a map in some format); not Mojang's code.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.Map;
import java.util.stream.Stream;

/**
 * Only lookup by string key exists here; DataFixerUpper's MapLike also has get(T key).
 */
public interface MapLike<T> {
    /** The value under {@code key}, or null. */
    T get(String key);

    Stream<Pair<T, T>> entries();

    static <T> MapLike<T> forMap(Map<T, T> map, DynamicOps<T> ops) {
        return new MapLike<>() {
            public T get(String key) { return map.get(ops.createString(key)); }

            public Stream<Pair<T, T>> entries() { return map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue())); }

            @Override
            public String toString() { return "MapLike[" + map + "]"; }
        };
    }
}
