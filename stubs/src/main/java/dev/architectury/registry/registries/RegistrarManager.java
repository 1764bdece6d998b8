// Stand-in for Architectury's RegistrarManager; not Architectury's code.
package dev.architectury.registry.registries;

import net.minecraft.class_2378;
import net.minecraft.class_5321;
import net.minecraft.class_7923;

public final class RegistrarManager {
    private RegistrarManager() {}

    /**
     * modId is dropped here; Architectury's manager keeps it (getModId).
     */
    public static RegistrarManager get(String modId) {
        return new RegistrarManager();
    }

    public <T> Registrar<T> get(class_5321<class_2378<T>> registryKey) {
        return new Registrar<>(registryKey);
    }

    /** The game registry that {@code registryKey} names, from the root registry. */
    @SuppressWarnings("unchecked")
    static <T> class_2378<T> registryFor(class_5321<class_2378<T>> registryKey) {
        class_2378<?> registry = class_7923.field_41167.method_10223(registryKey.method_29177());
        if (registry == null) throw new IllegalArgumentException("unknown registry " + registryKey.method_29177());
        return (class_2378<T>) registry;
    }
}
