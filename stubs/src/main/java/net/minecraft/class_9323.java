// Stand-in for Minecraft's ComponentMap (class_9323): data component values by type; not Mojang's code.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public interface class_9323 {
    class_9323 field_50234 = new Simple(Map.of());

    /** get: null when absent. */
    <T> T method_58694(class_9331<? extends T> type);

    Set<class_9331<?>> method_57831();

    default boolean method_57832(class_9331<?> type) {
        return method_58694(type) != null;
    }

    default <T> T method_57830(class_9331<? extends T> type, T fallback) {
        T value = method_58694(type);
        return value != null ? value : fallback;
    }

    static class_9324 method_57827() {
        return new class_9324();
    }

    /** Builder. */
    class class_9324 {
        private final Map<class_9331<?>, Object> values = new LinkedHashMap<>();

        public <T> class_9324 method_57840(class_9331<T> type, T value) {
            if (value == null) values.remove(type);
            else values.put(type, value);
            return this;
        }

        public class_9323 method_57838() {
            return values.isEmpty() ? field_50234 : new Simple(new LinkedHashMap<>(values));
        }
    }

    record Simple(Map<class_9331<?>, Object> values) implements class_9323 {
        @Override
        @SuppressWarnings("unchecked")
        public <T> T method_58694(class_9331<? extends T> type) {
            return (T) values.get(type);
        }

        @Override
        public Set<class_9331<?>> method_57831() {
            return Collections.unmodifiableSet(values.keySet());
        }

        @Override
        public String toString() {
            return values.toString();
        }
    }
}
