// Stand-in for Minecraft's Registry (class_2378): an id <-> value map with keys, raw ids and tags; not Mojang's code.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public interface class_2378<T> extends Iterable<T>, class_7225.class_7226<T> {
    class_5321<? extends class_2378<T>> method_30517();

    /** getId: null when the value is not registered (defaulted registries answer their default id). */
    class_2960 method_10221(T value);

    Optional<class_5321<T>> method_29113(T value);

    /** getRawId: -1 when absent. */
    int method_10206(T value);

    T method_10200(int rawId);

    T method_10223(class_2960 id);

    T method_29107(class_5321<T> key);

    Set<class_2960> method_10235();

    Set<Map.Entry<class_5321<T>, T>> method_29722();

    Set<class_5321<T>> method_42021();

    boolean method_10250(class_2960 id);

    boolean method_35842(class_5321<T> key);

    Optional<class_6880.class_6883<T>> method_40264(class_5321<T> key);

    Optional<class_6880.class_6883<T>> method_55841(class_2960 id);

    /** getEntry(value): the registered entry, or a direct one for an unregistered value. */
    class_6880<T> method_47983(T value);

    Stream<class_6880.class_6883<T>> method_40270();

    Stream<class_6862<T>> method_40273();

    Iterable<class_6880<T>> method_40286(class_6862<T> tag);

    int method_10204();

    default Optional<T> method_17966(class_2960 id) {
        return Optional.ofNullable(method_10223(id));
    }

    default Optional<T> method_31189(class_5321<T> key) {
        return Optional.ofNullable(method_29107(key));
    }

    default T method_31140(class_5321<T> key) {
        return method_31189(key).orElseThrow(() -> new IllegalStateException("Missing key in " + method_30517() + ": " + key));
    }

    default Stream<T> method_10220() {
        return StreamSupport.stream(spliterator(), false);
    }

    /** getCodec: values by id. */
    default Codec<T> method_39673() {
        return class_2960.field_25139.flatXmap(
                id -> method_17966(id).map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Unknown registry key in " + method_30517().method_29177() + ": " + id)),
                value -> method_29113(value).map(k -> DataResult.success(k.method_29177())).orElseGet(() -> DataResult.error(() -> "Unknown registry element in " + method_30517().method_29177() + ": " + value)));
    }

    /** getEntryCodec: registered entries by id. */
    default Codec<class_6880<T>> method_40294() {
        return class_2960.field_25139.flatXmap(
                id -> method_55841(id).<DataResult<class_6880<T>>>map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Unknown registry key in " + method_30517().method_29177() + ": " + id)),
                entry -> entry.method_40230().map(k -> DataResult.success(k.method_29177())).orElseGet(() -> DataResult.error(() -> "Unregistered entry: " + entry)));
    }

    default class_7225.class_7226<T> method_46771() {
        return this;
    }

    @Override
    default Stream<class_6880.class_6883<T>> method_42017() {
        return method_40270();
    }

    @Override
    default Optional<class_6880.class_6883<T>> method_46746(class_5321<T> key) {
        return method_40264(key);
    }

    @Override
    default class_5321<? extends class_2378<? extends T>> method_46765() {
        return method_30517();
    }

    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        return method_39197(registry, class_5321.method_29179(registry.method_30517(), id), value);
    }

    static <T> T method_10226(class_2378<? super T> registry, String id, T value) {
        return register(registry, class_2960.method_60654(id), value);
    }

    @SuppressWarnings("unchecked")
    private static <V, T extends V> T register(class_2378<V> registry, class_2960 id, T value) {
        return method_10230(registry, id, value);
    }

    static <V, T extends V> T method_39197(class_2378<V> registry, class_5321<V> key, T value) {
        ((class_2370<V>) registry).add(key, value);
        return value;
    }

    static <T> class_6880.class_6883<T> method_47984(class_2378<T> registry, class_2960 id, T value) {
        return method_47985(registry, class_5321.method_29179(registry.method_30517(), id), value);
    }

    static <T> class_6880.class_6883<T> method_47985(class_2378<T> registry, class_5321<T> key, T value) {
        return ((class_2370<T>) registry).add(key, value);
    }
}
