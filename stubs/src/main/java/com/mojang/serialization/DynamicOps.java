// Stand-in for DataFixerUpper's DynamicOps (how to read and build values of one format); not Mojang's code.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();

    <U> U convertTo(DynamicOps<U> outOps, T input);

    DataResult<Number> getNumberValue(T input);

    T createNumeric(Number number);

    DataResult<String> getStringValue(T input);

    T createString(String value);

    /** {@code list} with {@code value} appended; {@code empty()} counts as an empty list. */
    DataResult<T> mergeToList(T list, T value);

    /** {@code map} with {@code key} set to {@code value}; {@code empty()} counts as an empty map. */
    DataResult<T> mergeToMap(T map, T key, T value);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    T createMap(Stream<Pair<T, T>> map);

    DataResult<Stream<T>> getStream(T input);

    T createList(Stream<T> input);

    T remove(T input, String key);

    default T emptyMap() { return createMap(Stream.empty()); }

    default T emptyList() { return createList(Stream.empty()); }

    default T createByte(byte value) { return createNumeric(value); }

    default T createShort(short value) { return createNumeric(value); }

    default T createInt(int value) { return createNumeric(value); }

    default T createLong(long value) { return createNumeric(value); }

    default T createFloat(float value) { return createNumeric(value); }

    default T createDouble(double value) { return createNumeric(value); }

    default DataResult<Boolean> getBooleanValue(T input) { return getNumberValue(input).map(n -> n.byteValue() != 0); }

    default T createBoolean(boolean value) { return createByte((byte) (value ? 1 : 0)); }

    default DataResult<T> mergeToList(T list, List<T> values) {
        DataResult<T> result = DataResult.success(Objects.equals(list, empty()) ? emptyList() : list);
        for (T value : values) result = result.flatMap(l -> mergeToList(l, value));
        return result;
    }

    default DataResult<T> mergeToMap(T map, MapLike<T> values) {
        DataResult<T> result = DataResult.success(Objects.equals(map, empty()) ? emptyMap() : map);
        for (Pair<T, T> e : (Iterable<Pair<T, T>>) values.entries()::iterator) {
            result = result.flatMap(m -> mergeToMap(m, e.getFirst(), e.getSecond()));
        }
        return result;
    }

    /** A primitive can only be "merged" into an empty prefix (or an equal value). */
    default DataResult<T> mergeToPrimitive(T prefix, T value) {
        // Accepting a prefix equal to value happens only in this stub; DFU's default errors on any
        // prefix other than empty().
        if (!Objects.equals(prefix, empty()) && !Objects.equals(prefix, value)) {
            return DataResult.error(() -> "Do not know how to append a primitive value " + value + " to " + prefix, value);
        }
        return DataResult.success(value);
    }

    default DataResult<MapLike<T>> getMap(T input) {
        return getMapValues(input).map(s -> {
            // Duplicate keys keep the last value here; DFU's default collects with Pair.toMap and
            // returns an error result instead.
            Map<T, T> map = new LinkedHashMap<>();
            s.forEach(p -> map.put(p.getFirst(), p.getSecond()));
            return MapLike.forMap(map, this);
        });
    }

    default T createIntList(IntStream input) { return createList(input.mapToObj(this::createInt)); }

    default DataResult<T> get(T input, String key) {
        return getMap(input).flatMap(map -> {
            T value = map.get(key);
            return value == null ? DataResult.error(() -> "No element " + key + " in the map " + input) : DataResult.success(value);
        });
    }

    default RecordBuilder<T> mapBuilder() { return new RecordBuilder.MapBuilder<>(this); }

    default <U> U convertList(DynamicOps<U> outOps, T input) {
        return outOps.createList(getStream(input).result().orElse(Stream.empty()).map(e -> convertTo(outOps, e)));
    }

    default <U> U convertMap(DynamicOps<U> outOps, T input) {
        return outOps.createMap(getMapValues(input).result().orElse(Stream.empty())
                .map(e -> Pair.of(convertTo(outOps, e.getFirst()), convertTo(outOps, e.getSecond()))));
    }
}
