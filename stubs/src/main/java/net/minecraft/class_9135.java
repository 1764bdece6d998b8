// Stand-in for Minecraft's PacketCodecs (class_9135): the basic packet codecs; not Mojang's code.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

public final class class_9135 {
    public static final class_9139<ByteBuf, Boolean> field_48547 = class_9139.method_56437(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final class_9139<ByteBuf, Byte> field_48548 = class_9139.method_56437((buf, v) -> buf.writeByte(v), ByteBuf::readByte);
    public static final class_9139<ByteBuf, Short> field_48549 = class_9139.method_56437((buf, v) -> buf.writeShort(v), ByteBuf::readShort);
    public static final class_9139<ByteBuf, Integer> field_49675 = class_9139.method_56437(ByteBuf::writeInt, ByteBuf::readInt);
    public static final class_9139<ByteBuf, Integer> field_48550 = class_9139.method_56437(class_2540::writeVarInt, class_2540::readVarInt);
    public static final class_9139<ByteBuf, Long> field_48551 = class_9139.method_56437(
            (buf, v) -> new class_2540(buf).method_10791(v), buf -> new class_2540(buf).method_10792());
    public static final class_9139<ByteBuf, Float> field_48552 = class_9139.method_56437(ByteBuf::writeFloat, ByteBuf::readFloat);
    public static final class_9139<ByteBuf, Double> field_48553 = class_9139.method_56437(ByteBuf::writeDouble, ByteBuf::readDouble);
    public static final class_9139<ByteBuf, String> field_48554 = method_56364(32767);
    public static final class_9139<ByteBuf, class_2520> field_48555 = class_9139.method_56437(class_2540::writeNbt, class_2540::readNbt);
    public static final class_9139<ByteBuf, class_2487> field_48556 = field_48555.method_56432(
            nbt -> nbt instanceof class_2487 c ? c : new class_2487(), c -> c);

    private class_9135() {}

    public static class_9139<ByteBuf, String> method_56364(int maxLength) {
        return class_9139.method_56437((buf, s) -> class_2540.writeString(buf, s, maxLength), buf -> class_2540.readString(buf, maxLength));
    }

    /** codec: the value travels as the NBT its codec encodes. */
    public static <T> class_9139<ByteBuf, T> method_56368(Codec<T> codec) {
        return class_9139.method_56437(
                (buf, value) -> class_2540.writeNbt(buf, encode(codec, class_2509.field_11560, value)),
                buf -> decode(codec, class_2509.field_11560, class_2540.readNbt(buf)));
    }

    /** registryCodec: like codec, with the buffer's registries available to the codec. */
    public static <T> class_9139<class_9129, T> method_56369(Codec<T> codec) {
        return class_9139.method_56437(
                (buf, value) -> class_2540.writeNbt(buf, encode(codec, class_6903.method_46632(class_2509.field_11560, buf.method_56349()), value)),
                buf -> decode(codec, class_6903.method_46632(class_2509.field_11560, buf.method_56349()), class_2540.readNbt(buf)));
    }

    private static <T> class_2520 encode(Codec<T> codec, DynamicOps<class_2520> ops, T value) {
        DataResult<class_2520> result = codec.encodeStart(ops, value);
        return result.result().orElseThrow(() -> new IllegalStateException("Failed to encode " + value + ": " + result));
    }

    private static <T> T decode(Codec<T> codec, DynamicOps<class_2520> ops, class_2520 nbt) {
        DataResult<T> result = codec.parse(ops, nbt);
        return result.result().orElseThrow(() -> new IllegalStateException("Failed to decode " + nbt + ": " + result));
    }

    /** indexed: the value's index as a VarInt. */
    public static <T> class_9139<ByteBuf, T> method_56375(IntFunction<T> indexToValue, ToIntFunction<T> valueToIndex) {
        return class_9139.method_56437((buf, value) -> class_2540.writeVarInt(buf, valueToIndex.applyAsInt(value)),
                buf -> indexToValue.apply(class_2540.readVarInt(buf)));
    }

    public static <B extends ByteBuf, V> class_9139<B, Optional<V>> method_56382(class_9139<B, V> codec) {
        return class_9139.method_56437((buf, value) -> {
            buf.writeBoolean(value.isPresent());
            value.ifPresent(v -> codec.encode(buf, v));
        }, buf -> buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty());
    }

    public static <B extends ByteBuf, V, C extends Collection<V>> class_9139<B, C> method_56376(IntFunction<C> factory, class_9139<? super B, V> elementCodec) {
        return method_57991(factory, elementCodec, Integer.MAX_VALUE);
    }

    public static <B extends ByteBuf, V, C extends Collection<V>> class_9139<B, C> method_57991(IntFunction<C> factory, class_9139<? super B, V> elementCodec, int maxSize) {
        return class_9139.method_56437((buf, collection) -> {
            checkSize(collection.size(), maxSize);
            class_2540.writeVarInt(buf, collection.size());
            for (V v : collection) elementCodec.encode(buf, v);
        }, buf -> {
            int size = checkSize(class_2540.readVarInt(buf), maxSize);
            C collection = factory.apply(Math.min(size, 65536));
            for (int i = 0; i < size; i++) collection.add(elementCodec.decode(buf));
            return collection;
        });
    }

    public static <B extends ByteBuf, V> class_9139.class_9140<B, V, List<V>> method_56363() {
        return codec -> method_56376(ArrayList::new, codec);
    }

    public static <B extends ByteBuf, V> class_9139.class_9140<B, V, List<V>> method_58000(int maxSize) {
        return codec -> method_57991(ArrayList::new, codec, maxSize);
    }

    /** map: the factory's map is handed out as M (callers may ask for plain Map<K, V>). */
    @SuppressWarnings("unchecked")
    public static <B extends ByteBuf, K, V, M extends Map<K, V>> class_9139<B, M> method_56377(
            IntFunction<? extends Map<K, V>> factory, class_9139<? super B, K> keyCodec, class_9139<? super B, V> valueCodec) {
        return class_9139.method_56437((buf, map) -> {
            class_2540.writeVarInt(buf, map.size());
            map.forEach((k, v) -> {
                keyCodec.encode(buf, k);
                valueCodec.encode(buf, v);
            });
        }, buf -> {
            int size = checkSize(class_2540.readVarInt(buf), Integer.MAX_VALUE);
            M map = (M) factory.apply(Math.min(size, 65536));
            for (int i = 0; i < size; i++) {
                K k = keyCodec.decode(buf);
                map.put(k, valueCodec.decode(buf));
            }
            return map;
        });
    }

    /** registryValue: a value of a registry by its raw id. */
    public static <T> class_9139<class_9129, T> method_56365(class_5321<? extends class_2378<T>> registryKey) {
        return class_9139.method_56437((buf, value) -> {
            class_2378<T> registry = buf.method_56349().method_30530(registryKey);
            int id = registry.method_10206(value);
            if (id < 0) throw new IllegalStateException("Can't find id for '" + value + "' in " + registryKey.method_29177());
            class_2540.writeVarInt(buf, id);
        }, buf -> {
            int id = class_2540.readVarInt(buf);
            T value = buf.method_56349().<T>method_30530(registryKey).method_10200(id);
            if (value == null) throw new IllegalStateException("Unknown raw id " + id + " in " + registryKey.method_29177());
            return value;
        });
    }

    /** registryEntry: a registered entry by its raw id. */
    public static <T> class_9139<class_9129, class_6880<T>> method_56383(class_5321<? extends class_2378<T>> registryKey) {
        class_9139<class_9129, T> values = method_56365(registryKey);
        return class_9139.method_56437((buf, entry) -> values.encode(buf, entry.comp_349()),
                buf -> buf.method_56349().<T>method_30530(registryKey).method_47983(values.decode(buf)));
    }

    private static int checkSize(int size, int maxSize) {
        if (size < 0 || size > maxSize) throw new IllegalStateException(size + " elements exceeded max size of: " + maxSize);
        return size;
    }
}
