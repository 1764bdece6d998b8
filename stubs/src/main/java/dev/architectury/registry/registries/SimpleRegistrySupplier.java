// Stand-in for Architectury's registry entry holder; not Architectury's code.
package dev.architectury.registry.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_2378;
import net.minecraft.class_2960;

final class SimpleRegistrySupplier<T> implements RegistrySupplier<T> {
    private final class_2960 id;
    private final Supplier<? extends T> factory;
    private final List<Consumer<T>> listeners = new ArrayList<>();
    private T value;

    SimpleRegistrySupplier(class_2960 id, Supplier<? extends T> factory) {
        this.id = id;
        this.factory = factory;
    }

    /** Creates the value and puts it into {@code registry} under this supplier's id. */
    void registerInto(class_2378<? super T> registry) {
        if (value != null) throw new IllegalStateException(id + " is already registered");
        T made = factory.get();
        class_2378.method_10230(registry, id, made);
        value = made;
        for (Consumer<T> listener : listeners) listener.accept(made);
        listeners.clear();
    }

    @Override
    public T get() {
        if (value == null) throw new IllegalStateException("registry entry " + id + " is not registered yet");
        return value;
    }

    @Override
    public void listen(Consumer<T> callback) {
        if (value != null) callback.accept(value);
        else listeners.add(callback);
    }
}
