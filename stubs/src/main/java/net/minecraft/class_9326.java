// Stand-in for Minecraft's ComponentChanges (class_9326): components set or removed on top of defaults; not Mojang's code.
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class class_9326 {
    public static final class_9326 field_49588 = new class_9326(Map.of());

    /** Map of component id -> value; "!id" marks a removed component. */
    public static final Codec<class_9326> field_49589 = new Codec<>() {
        @Override
        public <T> DataResult<Pair<class_9326, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(entries -> {
                Map<class_9331<?>, Optional<?>> changes = new LinkedHashMap<>();
                for (Pair<T, T> entry : (Iterable<Pair<T, T>>) entries::iterator) {
                    Optional<String> key = ops.getStringValue(entry.getFirst()).result();
                    if (key.isEmpty()) return DataResult.error(() -> "Component key is not a string: " + entry.getFirst());
                    boolean removed = key.get().startsWith("!");
                    String name = removed ? key.get().substring(1) : key.get();
                    class_2960 id = class_2960.method_12829(name);
                    class_9331<?> type = id == null ? null : class_7923.field_49658.method_10223(id);
                    if (type == null) return DataResult.error(() -> "No component with type: '" + name + "'");
                    // A removal key skips the persistence check below, so "!id" naming a transient
                    // component decodes in this stub, while Minecraft rejects a transient
                    // component type whether or not it is marked removed.
                    if (removed) {
                        changes.put(type, Optional.empty());
                        continue;
                    }
                    if (type.method_57877()) return DataResult.error(() -> "Component " + name + " is not persistent");
                    DataResult<?> value = type.method_57876().parse(ops, entry.getSecond());
                    Optional<?> parsed = value.result();
                    if (parsed.isEmpty()) return DataResult.error(() -> "Component " + name + ": " + value);
                    changes.put(type, Optional.of(parsed.get()));
                }
                return DataResult.success(Pair.of(changes.isEmpty() ? field_49588 : new class_9326(changes), ops.empty()));
            });
        }

        @Override
        public <T> DataResult<T> encode(class_9326 input, DynamicOps<T> ops, T prefix) {
            T out = prefix.equals(ops.empty()) ? ops.emptyMap() : prefix;
            for (Map.Entry<class_9331<?>, Optional<?>> e : input.changes.entrySet()) {
                class_9331<?> type = e.getKey();
                if (type.method_57877()) continue;
                class_2960 id = class_7923.field_49658.method_10221(type);
                if (id == null) return DataResult.error(() -> "Unregistered component type " + type);
                DataResult<T> value = e.getValue().isPresent() ? encodeValue(type, e.getValue().get(), ops) : DataResult.success(ops.emptyMap());
                Optional<T> encoded = value.result();
                if (encoded.isEmpty()) return DataResult.error(() -> "Component " + id + ": " + value);
                DataResult<T> merged = ops.mergeToMap(out, ops.createString((e.getValue().isPresent() ? "" : "!") + id), encoded.get());
                if (merged.result().isEmpty()) return merged;
                out = merged.result().get();
            }
            return DataResult.success(out);
        }
    };

    private final Map<class_9331<?>, Optional<?>> changes;

    class_9326(Map<class_9331<?>, Optional<?>> changes) {
        this.changes = changes;
    }

    @SuppressWarnings("unchecked")
    private static <T, U> DataResult<U> encodeValue(class_9331<T> type, Object value, DynamicOps<U> ops) {
        return type.method_57876().encodeStart(ops, (T) value);
    }

    public Set<Map.Entry<class_9331<?>, Optional<?>>> method_57846() {
        return Collections.unmodifiableSet(changes.entrySet());
    }

    public boolean method_57848() {
        return changes.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_9326 c && c.changes.equals(changes);
    }

    @Override
    public int hashCode() {
        return changes.hashCode();
    }

    @Override
    public String toString() {
        return changes.toString();
    }
}
