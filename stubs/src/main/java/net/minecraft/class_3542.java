// Stand-in for Minecraft's StringIdentifiable (class_3542); not Mojang's code.
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public interface class_3542 {
    String method_15434();

    static <E extends Enum<E> & class_3542> class_7292<E> method_28140(Supplier<E[]> values) {
        return new class_7292<>(values.get());
    }

    /** A codec writing each constant as its asString() name. */
    class class_7292<E extends Enum<E> & class_3542> implements Codec<E> {
        private final Map<String, E> byName = new HashMap<>();
        private final Codec<E> codec;

        public class_7292(E[] values) {
            for (E value : values) byName.put(value.method_15434(), value);
            // Names only. Minecraft's codec also reads and writes ordinals for compressed formats;
            // this one does not.
            this.codec = Codec.STRING.comapFlatMap(
                    name -> {
                        E found = byName.get(name);
                        return found != null ? DataResult.success(found) : DataResult.error(() -> "Unknown element name: " + name);
                    },
                    class_3542::method_15434);
        }

        public E method_47920(String name) {
            return name == null ? null : byName.get(name);
        }

        @Override
        public <T> DataResult<Pair<E, T>> decode(DynamicOps<T> ops, T input) {
            return codec.decode(ops, input);
        }

        @Override
        public <T> DataResult<T> encode(E input, DynamicOps<T> ops, T prefix) {
            return codec.encode(input, ops, prefix);
        }
    }
}
