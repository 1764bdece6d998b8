// Stand-in for Minecraft's RegistryWrapper (class_7225): read access to registry entries; not Mojang's code.
package net.minecraft;

import java.util.Optional;
import java.util.stream.Stream;

public interface class_7225<T> {
    Stream<class_6880.class_6883<T>> method_42017();

    Optional<class_6880.class_6883<T>> method_46746(class_5321<T> key);

    default Stream<class_5321<T>> method_46754() {
        return method_42017().map(class_6880.class_6883::method_40237);
    }

    /** Impl: the wrapper of one registry. */
    interface class_7226<T> extends class_7225<T> {}

    /** WrapperLookup: wrappers by registry key. */
    interface class_7874 {
        <T> Optional<class_7226<T>> method_46759(class_5321<? extends class_2378<? extends T>> registryKey);
    }
}
