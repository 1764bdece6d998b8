// Stand-in for Minecraft's PacketCodec (class_9139): paired encoder and decoder over a buffer; not Mojang's code.
package net.minecraft;

import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function5;
import java.util.function.BiFunction;
import java.util.function.Function;

public interface class_9139<B, V> extends class_9141<B, V>, class_9142<B, V> {
    static <B, V> class_9139<B, V> method_56437(class_9142<B, V> encoder, class_9141<B, V> decoder) {
        return new class_9139<>() {
            @Override
            public V decode(B buf) {
                return decoder.decode(buf);
            }

            @Override
            public void encode(B buf, V value) {
                encoder.encode(buf, value);
            }
        };
    }

    default <O> class_9139<B, O> method_56432(Function<? super V, ? extends O> to, Function<? super O, ? extends V> from) {
        class_9139<B, V> self = this;
        return method_56437((buf, value) -> self.encode(buf, from.apply(value)), buf -> to.apply(self.decode(buf)));
    }

    @SuppressWarnings("unchecked")
    default <S extends B> class_9139<S, V> method_56430() {
        return (class_9139<S, V>) this;
    }

    default <O> class_9139<B, O> method_56433(class_9140<B, V, O> function) {
        return function.apply(this);
    }

    @SuppressWarnings("unchecked")
    static <B, C, T1, T2> class_9139<B, C> method_56435(
            class_9139<? super B, T1> c1, Function<C, T1> f1,
            class_9139<? super B, T2> c2, Function<C, T2> f2,
            BiFunction<T1, T2, C> to) {
        return tuple(v -> to.apply((T1) v[0], (T2) v[1]), c1, f1, c2, f2);
    }

    @SuppressWarnings("unchecked")
    static <B, C, T1, T2, T3> class_9139<B, C> method_56436(
            class_9139<? super B, T1> c1, Function<C, T1> f1,
            class_9139<? super B, T2> c2, Function<C, T2> f2,
            class_9139<? super B, T3> c3, Function<C, T3> f3,
            Function3<T1, T2, T3, C> to) {
        return tuple(v -> to.apply((T1) v[0], (T2) v[1], (T3) v[2]), c1, f1, c2, f2, c3, f3);
    }

    @SuppressWarnings("unchecked")
    static <B, C, T1, T2, T3, T4> class_9139<B, C> method_56905(
            class_9139<? super B, T1> c1, Function<C, T1> f1,
            class_9139<? super B, T2> c2, Function<C, T2> f2,
            class_9139<? super B, T3> c3, Function<C, T3> f3,
            class_9139<? super B, T4> c4, Function<C, T4> f4,
            Function4<T1, T2, T3, T4, C> to) {
        return tuple(v -> to.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3]), c1, f1, c2, f2, c3, f3, c4, f4);
    }

    @SuppressWarnings("unchecked")
    static <B, C, T1, T2, T3, T4, T5> class_9139<B, C> method_56906(
            class_9139<? super B, T1> c1, Function<C, T1> f1,
            class_9139<? super B, T2> c2, Function<C, T2> f2,
            class_9139<? super B, T3> c3, Function<C, T3> f3,
            class_9139<? super B, T4> c4, Function<C, T4> f4,
            class_9139<? super B, T5> c5, Function<C, T5> f5,
            Function5<T1, T2, T3, T4, T5, C> to) {
        return tuple(v -> to.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4]), c1, f1, c2, f2, c3, f3, c4, f4, c5, f5);
    }

    /** The tuple codecs above: parts are (codec, getter) pairs, encoded and decoded in order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <B, C> class_9139<B, C> tuple(Function<Object[], C> to, Object... parts) {
        return method_56437((buf, value) -> {
            for (int i = 0; i < parts.length; i += 2) ((class_9139) parts[i]).encode(buf, ((Function) parts[i + 1]).apply(value));
        }, buf -> {
            Object[] values = new Object[parts.length / 2];
            for (int i = 0; i < values.length; i++) values[i] = ((class_9139) parts[2 * i]).decode(buf);
            return to.apply(values);
        });
    }

    /** ResultFunction: turns a codec of S into a codec of T (e.g. a list of S). */
    @FunctionalInterface
    interface class_9140<B, S, T> {
        class_9139<B, T> apply(class_9139<B, S> codec);
    }
}
