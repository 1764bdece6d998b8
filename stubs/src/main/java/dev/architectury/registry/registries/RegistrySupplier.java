// Stand-in for Architectury's RegistrySupplier; not Architectury's code.
package dev.architectury.registry.registries;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Architectury's version also has getId and isPresent.
 */
public interface RegistrySupplier<T> extends Supplier<T> {
    /** The registered value; throws while it is not registered yet. */
    @Override
    T get();

    /** Runs the callback once the value is registered (right away if it already is). */
    void listen(Consumer<T> callback);
}
