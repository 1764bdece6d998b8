// Stand-in for Architectury's DeferredRegister; not Architectury's code.
package dev.architectury.registry.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;

/** Collects entries for one registry; register() puts them all into the game registry. */
public final class DeferredRegister<T> {
    private final String modId;
    private final class_5321<class_2378<T>> registryKey;
    private final List<SimpleRegistrySupplier<? extends T>> entries = new ArrayList<>();
    private boolean registered;

    private DeferredRegister(String modId, class_5321<class_2378<T>> registryKey) {
        this.modId = modId;
        this.registryKey = registryKey;
    }

    public static <T> DeferredRegister<T> create(String modId, class_5321<class_2378<T>> registryKey) {
        return new DeferredRegister<>(modId, registryKey);
    }

    public <R extends T> RegistrySupplier<R> register(String id, Supplier<? extends R> supplier) {
        return register(class_2960.method_60655(modId, id), supplier);
    }

    /** After register() has run, new entries are registered right away. */
    public <R extends T> RegistrySupplier<R> register(class_2960 id, Supplier<? extends R> supplier) {
        SimpleRegistrySupplier<R> entry = new SimpleRegistrySupplier<>(id, supplier);
        entries.add(entry);
        if (registered) entry.registerInto(RegistrarManager.registryFor(registryKey));
        return entry;
    }

    public void register() {
        if (registered) throw new IllegalStateException("Cannot register a deferred register twice!");
        registered = true;
        class_2378<T> registry = RegistrarManager.registryFor(registryKey);
        for (SimpleRegistrySupplier<? extends T> entry : entries) entry.registerInto(registry);
    }
}
