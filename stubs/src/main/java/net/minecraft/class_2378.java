// Stand-in for Minecraft's Registry (class_2378): an id <-> value map with keys, raw ids and tags; not Mojang's code.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public interface class_2378<T> extends Iterable<T>, class_7225.class_7226<T> {
    class_5321<? extends class_2378<T>> method_30517();

    /** getId: null when the value is not registered (defaulted registries answer their default id). */
    class_2960 method_10221(T value);

    Optional<class_5321<T>> method_29113(T value);

    /** getRawId: -1 when absent. */
    int method_10206(T value);

    T method_10200(int rawId);

    T method_10223(class_2960 id);

    Set<class_2960> method_10235();

    boolean method_10250(class_2960 id);

    Optional<class_6880.class_6883<T>> method_40264(class_5321<T> key);

    Optional<class_6880.class_6883<T>> method_55841(class_2960 id);

    /** getEntry(value): the registered entry, or a direct one for an unregistered value. */
    class_6880<T> method_47983(T value);

    Stream<class_6862<T>> method_40273();

    Iterable<class_6880<T>> method_40286(class_6862<T> tag);

    default Optional<T> method_17966(class_2960 id) {
        return Optional.ofNullable(method_10223(id));
    }

    /** getCodec: values by id. */
    default Codec<T> method_39673() {
        return class_2960.field_25139.flatXmap(
                id -> method_17966(id).map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Unknown registry key in " + method_30517().method_29177() + ": " + id)),
                value -> method_29113(value).map(k -> DataResult.success(k.method_29177())).orElseGet(() -> DataResult.error(() -> "Unknown registry element in " + method_30517().method_29177() + ": " + value)));
    }

    default class_7225.class_7226<T> method_46771() {
        return this;
    }

    @Override
    default Optional<class_6880.class_6883<T>> method_46746(class_5321<T> key) {
        return method_40264(key);
    }

    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        ((class_2370<V>) registry).add(class_5321.method_29179(registry.method_30517(), id), value);
        return value;
    }
}
