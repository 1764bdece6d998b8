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

    /** unit: writes nothing, reads the given value. */
    static <B, V> class_9139<B, V> method_56431(V value) {
        return method_56437((buf, v) -> {
            if (!v.equals(value)) throw new IllegalStateException("Can't encode '" + v + "', expected '" + value + "'");
        }, buf -> value);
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

    static <B, C, T1, T2> class_9139<B, C> method_56435(
            class_9139<? super B, T1> c1, Function<C, T1> f1,
            class_9139<? super B, T2> c2, Function<C, T2> f2,
            BiFunction<T1, T2, C> to) {
        return method_56437((buf, value) -> {
            c1.encode(buf, f1.apply(value));
            c2.encode(buf, f2.apply(value));
        }, buf -> {
            T1 v1 = c1.decode(buf);
            T2 v2 = c2.decode(buf);
            return to.apply(v1, v2);
        });
    }

    static <B, C, T1, T2, T3> class_9139<B, C> method_56436(
            class_9139<? super B, T1> c1, Function<C, T1> f1,
            class_9139<? super B, T2> c2, Function<C, T2> f2,
            class_9139<? super B, T3> c3, Function<C, T3> f3,
            Function3<T1, T2, T3, C> to) {
        return method_56437((buf, value) -> {
            c1.encode(buf, f1.apply(value));
            c2.encode(buf, f2.apply(value));
            c3.encode(buf, f3.apply(value));
        }, buf -> {
            T1 v1 = c1.decode(buf);
            T2 v2 = c2.decode(buf);
            T3 v3 = c3.decode(buf);
            return to.apply(v1, v2, v3);
        });
    }

    static <B, C, T1, T2, T3, T4> class_9139<B, C> method_56905(
            class_9139<? super B, T1> c1, Function<C, T1> f1,
            class_9139<? super B, T2> c2, Function<C, T2> f2,
            class_9139<? super B, T3> c3, Function<C, T3> f3,
            class_9139<? super B, T4> c4, Function<C, T4> f4,
            Function4<T1, T2, T3, T4, C> to) {
        return method_56437((buf, value) -> {
            c1.encode(buf, f1.apply(value));
            c2.encode(buf, f2.apply(value));
            c3.encode(buf, f3.apply(value));
            c4.encode(buf, f4.apply(value));
        }, buf -> {
            T1 v1 = c1.decode(buf);
            T2 v2 = c2.decode(buf);
            T3 v3 = c3.decode(buf);
            T4 v4 = c4.decode(buf);
            return to.apply(v1, v2, v3, v4);
        });
    }

    static <B, C, T1, T2, T3, T4, T5> class_9139<B, C> method_56906(
            class_9139<? super B, T1> c1, Function<C, T1> f1,
            class_9139<? super B, T2> c2, Function<C, T2> f2,
            class_9139<? super B, T3> c3, Function<C, T3> f3,
            class_9139<? super B, T4> c4, Function<C, T4> f4,
            class_9139<? super B, T5> c5, Function<C, T5> f5,
            Function5<T1, T2, T3, T4, T5, C> to) {
        return method_56437((buf, value) -> {
            c1.encode(buf, f1.apply(value));
            c2.encode(buf, f2.apply(value));
            c3.encode(buf, f3.apply(value));
            c4.encode(buf, f4.apply(value));
            c5.encode(buf, f5.apply(value));
        }, buf -> {
            T1 v1 = c1.decode(buf);
            T2 v2 = c2.decode(buf);
            T3 v3 = c3.decode(buf);
            T4 v4 = c4.decode(buf);
            T5 v5 = c5.decode(buf);
            return to.apply(v1, v2, v3, v4, v5);
        });
    }

    /** ResultFunction: turns a codec of S into a codec of T (e.g. a list of S). */
    @FunctionalInterface
    interface class_9140<B, S, T> {
        class_9139<B, T> apply(class_9139<B, S> codec);
    }
}
