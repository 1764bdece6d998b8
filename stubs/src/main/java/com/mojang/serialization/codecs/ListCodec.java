// Stand-in for DataFixerUpper's ListCodec; not Mojang's code.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Reads every element; failed ones are reported (joined with "; ") and left out of the partial list. */
public record ListCodec<E>(Codec<E> elementCodec, int minSize, int maxSize) implements Codec<List<E>> {
    public <T> DataResult<Pair<List<E>, T>> decode(DynamicOps<T> ops, T input) {
        return ops.getStream(input).flatMap(stream -> {
            List<E> out = new ArrayList<>();
            List<String> errors = new ArrayList<>();
            stream.forEach(t -> {
                DataResult<E> r = elementCodec.parse(ops, t);
                r.error().ifPresent(e -> errors.add(e.message()));
                r.resultOrPartial().ifPresent(out::add);
            });
            if (out.size() < minSize || out.size() > maxSize) {
                errors.add("List is too " + (out.size() < minSize ? "short" : "long") + ": " + out.size()
                        + ", expected range [" + minSize + "-" + maxSize + "]");
            }
            // The remainder here is always ops.empty(). DataFixerUpper's ListCodec puts the input
            // elements that failed to decode, as a list, in that slot.
            Pair<List<E>, T> result = Pair.of(Collections.unmodifiableList(out), ops.empty());
            return errors.isEmpty() ? DataResult.success(result) : DataResult.error(() -> String.join("; ", errors), result);
        });
    }

    public <T> DataResult<T> encode(List<E> input, DynamicOps<T> ops, T prefix) {
        List<T> out = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        for (E e : input) {
            DataResult<T> r = elementCodec.encodeStart(ops, e);
            r.error().ifPresent(err -> errors.add(err.message()));
            r.resultOrPartial().ifPresent(out::add);
        }
        DataResult<T> list = ops.mergeToList(prefix, out);
        return errors.isEmpty() ? list : list.flatMap(l -> DataResult.error(() -> String.join("; ", errors), l));
    }

    @Override
    public String toString() { return "ListCodec[" + elementCodec + "]"; }
}
