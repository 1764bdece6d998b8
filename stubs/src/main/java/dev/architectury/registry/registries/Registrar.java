// Stand-in for Architectury's Registrar; not Architectury's code.
package dev.architectury.registry.registries;

import java.util.function.Supplier;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;

/** Registers straight into one game registry, as Architectury does on Fabric. */
public final class Registrar<T> {
    /**
     * Only register here; Architectury's Registrar also has get, getId and contains.
     */
    private final class_5321<class_2378<T>> registryKey;

    Registrar(class_5321<class_2378<T>> registryKey) {
        this.registryKey = registryKey;
    }

    public <E extends T> RegistrySupplier<E> register(class_2960 id, Supplier<E> supplier) {
        SimpleRegistrySupplier<E> entry = new SimpleRegistrySupplier<>(id, supplier);
        entry.registerInto(RegistrarManager.registryFor(registryKey));
        return entry;
    }
}
