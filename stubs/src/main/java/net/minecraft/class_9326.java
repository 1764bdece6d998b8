// Stand-in for Minecraft's ComponentChanges (class_9326): components set or removed on top of defaults; not Mojang's code.
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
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

    /** Present components count, removed count, then each as the type's raw id (and its value). */
    public static final class_9139<class_9129, class_9326> field_49590 = class_9139.method_56437((buf, changes) -> {
        List<Map.Entry<class_9331<?>, Optional<?>>> set = new ArrayList<>(), removed = new ArrayList<>();
        for (Map.Entry<class_9331<?>, Optional<?>> e : changes.changes.entrySet()) (e.getValue().isPresent() ? set : removed).add(e);
        class_2540.writeVarInt(buf, set.size());
        class_2540.writeVarInt(buf, removed.size());
        for (Map.Entry<class_9331<?>, Optional<?>> e : set) {
            class_2540.writeVarInt(buf, class_7923.field_49658.method_10206(e.getKey()));
            writeValue(buf, e.getKey(), e.getValue().get());
        }
        for (Map.Entry<class_9331<?>, Optional<?>> e : removed) class_2540.writeVarInt(buf, class_7923.field_49658.method_10206(e.getKey()));
    }, buf -> {
        int setCount = class_2540.readVarInt(buf), removedCount = class_2540.readVarInt(buf);
        if (setCount + removedCount == 0) return field_49588;
        Map<class_9331<?>, Optional<?>> changes = new LinkedHashMap<>();
        for (int i = 0; i < setCount; i++) {
            class_9331<?> type = typeById(class_2540.readVarInt(buf));
            changes.put(type, Optional.of(type.method_57878().decode(buf)));
        }
        for (int i = 0; i < removedCount; i++) changes.put(typeById(class_2540.readVarInt(buf)), Optional.empty());
        return new class_9326(changes);
    });

    private final Map<class_9331<?>, Optional<?>> changes;

    class_9326(Map<class_9331<?>, Optional<?>> changes) {
        this.changes = changes;
    }

    @SuppressWarnings("unchecked")
    private static <T, U> DataResult<U> encodeValue(class_9331<T> type, Object value, DynamicOps<U> ops) {
        return type.method_57876().encodeStart(ops, (T) value);
    }

    @SuppressWarnings("unchecked")
    private static <T> void writeValue(class_9129 buf, class_9331<T> type, Object value) {
        type.method_57878().encode(buf, (T) value);
    }

    private static class_9331<?> typeById(int rawId) {
        class_9331<?> type = class_7923.field_49658.method_10200(rawId);
        if (type == null) throw new IllegalStateException("Unknown component type raw id " + rawId);
        return type;
    }

    /** get: the change for a type (empty Optional = removed), or null when unchanged. */
    @SuppressWarnings("unchecked")
    public <T> Optional<? extends T> method_57845(class_9331<? extends T> type) {
        return (Optional<? extends T>) changes.get(type);
    }

    public Set<Map.Entry<class_9331<?>, Optional<?>>> method_57846() {
        return Collections.unmodifiableSet(changes.entrySet());
    }

    public int method_57850() {
        return changes.size();
    }

    public boolean method_57848() {
        return changes.isEmpty();
    }

    public static class_9327 method_57841() {
        return new class_9327();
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

    /** Builder. */
    public static final class class_9327 {
        private final Map<class_9331<?>, Optional<?>> changes = new LinkedHashMap<>();

        public <T> class_9327 method_57854(class_9331<T> type, T value) {
            changes.put(type, Optional.of(value));
            return this;
        }

        public <T> class_9327 method_57853(class_9331<T> type) {
            changes.put(type, Optional.empty());
            return this;
        }

        public class_9326 method_57852() {
            return changes.isEmpty() ? field_49588 : new class_9326(new LinkedHashMap<>(changes));
        }
    }
}
