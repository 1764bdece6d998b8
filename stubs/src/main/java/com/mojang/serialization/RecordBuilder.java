// Stand-in for DataFixerUpper's RecordBuilder (collects the fields of an encoded map); not Mojang's code.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * DataFixerUpper's RecordBuilder also has setLifecycle, mapError and a build that takes a
 * DataResult prefix, which this stub leaves out.
 */
public interface RecordBuilder<T> {
    DynamicOps<T> ops();

    RecordBuilder<T> add(T key, T value);

    RecordBuilder<T> add(T key, DataResult<T> value);

    RecordBuilder<T> add(DataResult<T> key, DataResult<T> value);

    RecordBuilder<T> withErrorsFrom(DataResult<?> result);

    DataResult<T> build(T prefix);

    default RecordBuilder<T> add(String key, T value) { return add(ops().createString(key), value); }

    default RecordBuilder<T> add(String key, DataResult<T> value) { return add(ops().createString(key), value); }

    /** Keeps fields in insertion order; errors are joined and the fields read so far kept as partial. */
    final class MapBuilder<T> implements RecordBuilder<T> {
        private final DynamicOps<T> ops;
        private final Map<T, T> fields = new LinkedHashMap<>();
        private String errors;

        public MapBuilder(DynamicOps<T> ops) { this.ops = ops; }

        public DynamicOps<T> ops() { return ops; }

        public RecordBuilder<T> add(T key, T value) { fields.put(key, value); return this; }

        public RecordBuilder<T> add(T key, DataResult<T> value) {
            withErrorsFrom(value);
            value.resultOrPartial().ifPresent(v -> fields.put(key, v));
            return this;
        }

        public RecordBuilder<T> add(DataResult<T> key, DataResult<T> value) {
            withErrorsFrom(key);
            key.resultOrPartial().ifPresent(k -> add(k, value));
            if (key.resultOrPartial().isEmpty()) withErrorsFrom(value);
            return this;
        }

        public RecordBuilder<T> withErrorsFrom(DataResult<?> result) {
            result.error().ifPresent(e -> errors = errors == null ? e.message() : errors + "; " + e.message());
            return this;
        }

        /**
         * Fields and errors stay in place after build, so a second build repeats them.
         * DataFixerUpper's builders start again from empty once build returns.
         */
        public DataResult<T> build(T prefix) {
            DataResult<T> built = ops.mergeToMap(prefix, MapLike.forMap(fields, ops));
            if (errors == null) return built;
            String message = errors;
            return built.result().<DataResult<T>>map(v -> DataResult.error(() -> message, v)).orElseGet(() -> DataResult.error(() -> message));
        }
    }
}
