// Stand-in for Minecraft's DynamicRegistryManager (class_5455): registries by key; not Mojang's code.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public interface class_5455 extends class_7225.class_7874 {
    <E> Optional<class_2378<E>> method_33310(class_5321<? extends class_2378<? extends E>> key);

    default <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
        return this.<E>method_33310(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    @Override
    default <T> Optional<class_7225.class_7226<T>> method_46759(class_5321<? extends class_2378<? extends T>> key) {
        return this.<T>method_33310(key).map(class_2378::method_46771);
    }

    /** Immutable: the frozen manager a server or world hands out. */
    interface class_6890 extends class_5455 {}

    /**
     * A manager holding the given (dynamic) registries; keys it does not hold are answered by the
     * static registries of class_7923.
     */
    static class_6890 of(class_2378<?>... registries) {
        Map<class_2960, class_2378<?>> byKey = new HashMap<>();
        for (class_2378<?> registry : registries) byKey.put(registry.method_30517().method_29177(), registry);
        return new class_6890() {
            @Override
            @SuppressWarnings("unchecked")
            public <E> Optional<class_2378<E>> method_33310(class_5321<? extends class_2378<? extends E>> key) {
                class_2378<?> found = byKey.get(key.method_29177());
                // Keys these registries don't hold are answered from the static root registry,
                // whereas Minecraft's DynamicRegistryManager.of answers only from the registries
                // it is given.
                if (found == null) found = class_7923.field_41167.method_10223(key.method_29177());
                return Optional.ofNullable((class_2378<E>) found);
            }
        };
    }
}
