// Stand-in for Minecraft's RegistryOps (class_6903): DynamicOps that also carry registry lookups; not Mojang's code.
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Stream;

public class class_6903<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;
    private final class_7225.class_7874 lookup;

    private class_6903(DynamicOps<T> delegate, class_7225.class_7874 lookup) {
        this.delegate = delegate;
        this.lookup = lookup;
    }

    public static <T> class_6903<T> method_46632(DynamicOps<T> delegate, class_7225.class_7874 lookup) {
        return new class_6903<>(delegate instanceof class_6903<T> ops ? ops.delegate : delegate, lookup);
    }

    /** The wrapper for a registry; static registries answer when the lookup has none. */
    @SuppressWarnings("unchecked")
    public <E> Optional<class_7225.class_7226<E>> getWrapper(class_5321<? extends class_2378<? extends E>> key) {
        Optional<class_7225.class_7226<E>> found = lookup.method_46759(key);
        if (found.isPresent()) return found;
        return Optional.ofNullable((class_2378<E>) class_7923.field_41167.method_10223(key.method_29177())).map(class_2378::method_46771);
    }

    /** A codec for entries of a registry by id, resolved through the RegistryOps (or the static registries). */
    public static <E> Codec<class_6880<E>> entryCodec(class_5321<? extends class_2378<E>> key) {
        return new Codec<>() {
            @Override
            public <U> DataResult<Pair<class_6880<E>, U>> decode(DynamicOps<U> ops, U input) {
                return class_2960.field_25139.decode(ops, input).flatMap(pair -> {
                    Optional<class_7225.class_7226<E>> wrapper = ops instanceof class_6903<U> registryOps ? registryOps.getWrapper(key)
                            : Optional.ofNullable((class_2378<E>) class_7923.field_41167.method_10223(key.method_29177())).map(class_2378::method_46771);
                    if (wrapper.isEmpty()) return DataResult.error(() -> "Can't access registry " + key.method_29177());
                    class_2960 id = pair.getFirst();
                    return wrapper.get().method_46746(class_5321.method_29179(key, id))
                            .<DataResult<Pair<class_6880<E>, U>>>map(e -> DataResult.success(Pair.of(e, pair.getSecond())))
                            .orElseGet(() -> DataResult.error(() -> "Failed to get element " + id + " of " + key.method_29177()));
                });
            }

            @Override
            public <U> DataResult<U> encode(class_6880<E> input, DynamicOps<U> ops, U prefix) {
                Optional<class_5321<E>> entryKey = input.method_40230();
                if (entryKey.isEmpty()) return DataResult.error(() -> "Can't encode an unregistered entry: " + input);
                return class_2960.field_25139.encode(entryKey.get().method_29177(), ops, prefix);
            }
        };
    }

    @Override public T empty() { return delegate.empty(); }
    public T emptyMap() { return delegate.emptyMap(); }
    public T emptyList() { return delegate.emptyList(); }
    @Override public <U> U convertTo(DynamicOps<U> outOps, T input) { return delegate.convertTo(outOps, input); }
    @Override public DataResult<Number> getNumberValue(T input) { return delegate.getNumberValue(input); }
    @Override public T createNumeric(Number i) { return delegate.createNumeric(i); }
    public T createByte(byte value) { return delegate.createByte(value); }
    public T createShort(short value) { return delegate.createShort(value); }
    public T createInt(int value) { return delegate.createInt(value); }
    public T createLong(long value) { return delegate.createLong(value); }
    public T createFloat(float value) { return delegate.createFloat(value); }
    public T createDouble(double value) { return delegate.createDouble(value); }
    public T createBoolean(boolean value) { return delegate.createBoolean(value); }
    public DataResult<Boolean> getBooleanValue(T input) { return delegate.getBooleanValue(input); }
    @Override public DataResult<String> getStringValue(T input) { return delegate.getStringValue(input); }
    @Override public T createString(String value) { return delegate.createString(value); }
    @Override public DataResult<T> mergeToList(T list, T value) { return delegate.mergeToList(list, value); }
    @Override public DataResult<T> mergeToMap(T map, T key, T value) { return delegate.mergeToMap(map, key, value); }
    @Override public DataResult<Stream<Pair<T, T>>> getMapValues(T input) { return delegate.getMapValues(input); }
    @Override public T createMap(Stream<Pair<T, T>> map) { return delegate.createMap(map); }
    @Override public DataResult<Stream<T>> getStream(T input) { return delegate.getStream(input); }
    @Override public T createList(Stream<T> input) { return delegate.createList(input); }
    @Override public T remove(T input, String key) { return delegate.remove(input, key); }
    public DataResult<MapLike<T>> getMap(T input) { return delegate.getMap(input); }
    public DataResult<Consumer<Consumer<T>>> getList(T input) { return delegate.getList(input); }

    @Override
    public String toString() {
        return "RegistryOps[" + delegate + "]";
    }
}
