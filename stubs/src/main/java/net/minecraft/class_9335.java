// Stand-in for Minecraft's MergedComponentMap (class_9335): default components plus a stack's changes; not Mojang's code.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public final class class_9335 implements class_9323 {
    private final class_9323 base;
    private final Map<class_9331<?>, Optional<?>> changes;

    public class_9335(class_9323 base) {
        this(base, new LinkedHashMap<>());
    }

    private class_9335(class_9323 base, Map<class_9331<?>, Optional<?>> changes) {
        this.base = base;
        this.changes = changes;
    }

    public static class_9335 method_57934(class_9323 base, class_9326 changes) {
        class_9335 map = new class_9335(base);
        map.method_57936(changes);
        return map;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<? extends T> type) {
        Optional<?> change = changes.get(type);
        return change != null ? (T) change.orElse(null) : base.method_58694(type);
    }

    /** set: returns the previous value; setting null removes the component. */
    @SuppressWarnings("unchecked")
    public <T> T method_57938(class_9331<? super T> type, T value) {
        if (value == null) return (T) method_57939(type);
        Object previous = method_58694(type);
        if (Objects.equals(value, base.method_58694(type))) changes.remove(type);
        else changes.put(type, Optional.of(value));
        return (T) previous;
    }

    /** remove: returns the previous value. */
    public <T> T method_57939(class_9331<? extends T> type) {
        T previous = method_58694(type);
        if (base.method_58694(type) != null) changes.put(type, Optional.empty());
        else changes.remove(type);
        return previous;
    }

    public void method_57936(class_9326 newChanges) {
        for (Map.Entry<class_9331<?>, Optional<?>> e : newChanges.method_57846()) apply(e.getKey(), e.getValue());
    }

    @SuppressWarnings("unchecked")
    private <T> void apply(class_9331<T> type, Optional<?> value) {
        if (value.isPresent()) method_57938(type, (T) value.get());
        else method_57939(type);
    }

    public class_9326 method_57940() {
        return changes.isEmpty() ? class_9326.field_49588 : new class_9326(new LinkedHashMap<>(changes));
    }

    public class_9335 method_57941() {
        return new class_9335(base, new LinkedHashMap<>(changes));
    }

    @Override
    public Set<class_9331<?>> method_57831() {
        Set<class_9331<?>> types = new LinkedHashSet<>(base.method_57831());
        changes.forEach((type, value) -> {
            if (value.isPresent()) types.add(type);
            else types.remove(type);
        });
        return types;
    }

    @Override
    public boolean equals(Object o) {
        // Compares the merged contents, so two maps with different defaults but the same result
        // are equal here; the game's merged map compares its defaults and its changes separately.
        if (!(o instanceof class_9335 other)) return false;
        Set<class_9331<?>> types = method_57831();
        if (!types.equals(other.method_57831())) return false;
        for (class_9331<?> type : types) {
            if (!Objects.equals(method_58694(type), other.method_58694(type))) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        for (class_9331<?> type : method_57831()) hash += type.hashCode() ^ Objects.hashCode(method_58694(type));
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        for (class_9331<?> type : method_57831()) out.append(out.length() > 1 ? ", " : "").append(type).append('=').append(method_58694(type));
        return out.append('}').toString();
    }
}
