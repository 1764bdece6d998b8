// Stand-in for Minecraft's RegistryOps (class_6903): DynamicOps that also carry registry lookups; not Mojang's code.
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.ForwardingDynamicOps;
import java.util.Optional;

public class class_6903<T> extends ForwardingDynamicOps<T> {
    private final class_7225.class_7874 lookup;

    private class_6903(DynamicOps<T> delegate, class_7225.class_7874 lookup) {
        super(delegate);
        this.lookup = lookup;
    }

    public static <T> class_6903<T> method_46632(DynamicOps<T> delegate, class_7225.class_7874 lookup) {
        return new class_6903<>(delegate instanceof class_6903<T> ops ? ops.delegate : delegate, lookup);
    }

    /** The wrapper for a registry: from the RegistryOps' lookup, else from the static registries. */
    @SuppressWarnings("unchecked")
    private static <E> Optional<class_7225.class_7226<E>> wrapper(DynamicOps<?> ops, class_5321<? extends class_2378<E>> key) {
        Optional<class_7225.class_7226<E>> found = ops instanceof class_6903<?> registryOps ? registryOps.lookup.method_46759(key) : Optional.empty();
        if (found.isPresent()) return found;
        // Plain ops, and lookups that lack the registry, fall back to the static registries here;
        // Minecraft's RegistryOps gives no entry lookup in those cases.
        return Optional.ofNullable((class_2378<E>) class_7923.field_41167.method_10223(key.method_29177())).map(class_2378::method_46771);
    }

    /** A codec for entries of a registry by id, resolved through the RegistryOps (or the static registries). */
    public static <E> Codec<class_6880<E>> entryCodec(class_5321<? extends class_2378<E>> key) {
        return new Codec<>() {
            @Override
            public <U> DataResult<Pair<class_6880<E>, U>> decode(DynamicOps<U> ops, U input) {
                return class_2960.field_25139.decode(ops, input).flatMap(pair -> {
                    Optional<class_7225.class_7226<E>> wrapper = wrapper(ops, key);
                    if (wrapper.isEmpty()) return DataResult.error(() -> "Can't access registry " + key.method_29177());
                    class_2960 id = pair.getFirst();
                    return wrapper.get().method_46746(class_5321.method_29179(key, id))
                            .<DataResult<Pair<class_6880<E>, U>>>map(e -> DataResult.success(Pair.of(e, pair.getSecond())))
                            .orElseGet(() -> DataResult.error(() -> "Failed to get element " + id + " of " + key.method_29177()));
                });
            }

            @Override
            public <U> DataResult<U> encode(class_6880<E> input, DynamicOps<U> ops, U prefix) {
                Optional<class_5321<E>> entryKey = input.method_40230();
                if (entryKey.isEmpty()) return DataResult.error(() -> "Can't encode an unregistered entry: " + input);
                return class_2960.field_25139.encode(entryKey.get().method_29177(), ops, prefix);
            }
        };
    }

    @Override
    public String toString() {
        return "RegistryOps[" + delegate + "]";
    }
}
