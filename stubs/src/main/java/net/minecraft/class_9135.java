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
    public static final class_9139<ByteBuf, Integer> field_48550 = class_9139.method_56437(class_2540::writeVarInt, class_2540::readVarInt);
    public static final class_9139<ByteBuf, Float> field_48552 = class_9139.method_56437(ByteBuf::writeFloat, ByteBuf::readFloat);
    public static final class_9139<ByteBuf, Double> field_48553 = class_9139.method_56437(ByteBuf::writeDouble, ByteBuf::readDouble);
    public static final class_9139<ByteBuf, String> field_48554 = method_56364(32767);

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
        // A failed encode throws IllegalStateException here, and so does a failed decode below,
        // whereas Minecraft's codecs throw netty's EncoderException and DecoderException.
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

    private static int checkSize(int size, int maxSize) {
        // The same IllegalStateException is thrown on both write and read here, whereas Minecraft
        // throws EncoderException when writing and DecoderException when reading.
        if (size < 0 || size > maxSize) throw new IllegalStateException(size + " elements exceeded max size of: " + maxSize);
        return size;
    }
}
