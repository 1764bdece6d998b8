// Stand-in for DataFixerUpper's Keyable; not Mojang's code.
package com.mojang.serialization;

import java.util.stream.Stream;

/**
 * DataFixerUpper's Keyable also offers a static forStrings factory, which this stub lacks.
 */
public interface Keyable {
    <T> Stream<T> keys(DynamicOps<T> ops);

}
