// Stand-in for Minecraft's DataTracker (class_2945); not Mojang's code.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** Holds an entity's tracked values, keyed by the {@link class_2940} each was registered under. */
public class class_2945 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final Map<Integer, Object> values;

    private class_2945(Map<Integer, Object> values) {
        this.values = values;
    }

    public static <T> class_2940<T> method_12791(Class<?> owner, class_2941<T> handler) {
        // One global counter serves all owners; DataTracker.registerData numbers ids per entity
        // class and caps them.
        return new class_2940<>(NEXT_ID.getAndIncrement(), handler);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> data) {
        if (!values.containsKey(data.id())) throw new IllegalArgumentException("Unknown tracked data " + data);
        return (T) values.get(data.id());
    }

    public <T> void method_12778(class_2940<T> data, T value) {
        if (!values.containsKey(data.id())) throw new IllegalArgumentException("Unknown tracked data " + data);
        // Only stores the value; DataTracker.set also marks the entry dirty when the value
        // changes.
        values.put(data.id(), value);
    }

    /** Collects the default value of every entry an entity declares. */
    public static class class_9222 {
        private final Object owner;
        private final Map<Integer, Object> values = new HashMap<>();

        public class_9222(Object owner) {
            this.owner = owner;
        }

        public <T> class_9222 method_56912(class_2940<T> data, T value) {
            if (values.containsKey(data.id())) throw new IllegalArgumentException("Duplicate id " + data.id() + " for " + owner.getClass());
            values.put(data.id(), value);
            return this;
        }

        public class_2945 build() {
            return new class_2945(new HashMap<>(values));
        }
    }
}
