// Stand-in for Minecraft's Brain (class_4095); not Mojang's code.
package net.minecraft;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/** A mob's memories: the registered slots, the values they hold and when each value expires. */
public class class_4095<E extends class_1309> {
    /**
     * Holds memories only, with none of the activities and tasks that Minecraft's Brain also runs.
     */
    private final Set<class_4140<?>> registered = new HashSet<>();
    private final Map<class_4140<?>, Object> values = new HashMap<>();
    private final Map<class_4140<?>, Long> expiries = new HashMap<>();

    public class_4095(Collection<? extends class_4140<?>> memories) {
        registered.addAll(memories);
    }

    public boolean method_18876(class_4140<?> type, class_4141 state) {
        if (!registered.contains(type)) return false;
        return switch (state) {
            case field_18458 -> true;
            case VALUE_PRESENT -> values.containsKey(type);
            case VALUE_ABSENT -> !values.containsKey(type);
        };
    }

    public <U> void method_18878(class_4140<U> type, U value) {
        if (!registered.contains(type)) return;
        expiries.remove(type);
        // Only null forgets here, while Minecraft also forgets a value that is an empty
        // collection.
        if (value == null) {
            values.remove(type);
        } else {
            values.put(type, value);
        }
    }

    public <U> void method_24525(class_4140<U> type, U value, long expiry) {
        method_18878(type, value);
        if (value != null && registered.contains(type)) expiries.put(type, expiry);
    }

    public <U> void method_18875(class_4140<U> type) {
        values.remove(type);
        expiries.remove(type);
    }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> method_18904(class_4140<U> type) {
        return registered.contains(type) ? Optional.ofNullable((U) values.get(type)) : Optional.empty();
    }

    /** Counts down the expiring memories; a memory whose time is up is forgotten. */
    public void tickMemories() {
        for (class_4140<?> type : Set.copyOf(expiries.keySet())) {
            long left = expiries.get(type) - 1;
            if (left <= 0) {
                method_18875(type);
            } else {
                expiries.put(type, left);
            }
        }
    }
}
