// Stand-in for Minecraft's NbtOps (class_2509): DynamicOps over the NBT tree; not Mojang's code.
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public class class_2509 implements DynamicOps<class_2520> {
    public static final class_2509 field_11560 = new class_2509();

    protected class_2509() {}

    @Override
    public class_2520 empty() {
        return class_2491.field_21033;
    }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, class_2520 input) {
        return switch (input.method_10711()) {
            case 0 -> outOps.empty();
            case 1 -> outOps.createByte(((class_2514) input).method_10698());
            case 2 -> outOps.createShort(((class_2514) input).method_10696());
            case 3 -> outOps.createInt(((class_2514) input).method_10701());
            case 4 -> outOps.createLong(((class_2514) input).method_10699());
            case 5 -> outOps.createFloat(((class_2514) input).method_10700());
            case 6 -> outOps.createDouble(((class_2514) input).method_10697());
            case 8 -> outOps.createString(input.method_10714());
            case 9 -> convertList(outOps, input);
            case 10 -> convertMap(outOps, input);
            case 11 -> outOps.createIntList(Arrays.stream(((class_2495) input).method_10588()));
            // Byte arrays (7) and long arrays (12) throw here, whereas NbtOps converts them.
            default -> throw new IllegalStateException("Unknown NBT type " + input.method_10711());
        };
    }

    @Override
    public DataResult<Number> getNumberValue(class_2520 input) {
        return input instanceof class_2514 n ? DataResult.success(n.method_10702()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public class_2520 createNumeric(Number i) {
        // Bytes, shorts, ints, longs and floats keep their own NBT type in this stub;
        // NbtOps.createNumeric turns every number into a double.
        if (i instanceof Byte b) return class_2481.method_23233(b);
        if (i instanceof Short s) return class_2516.method_23254(s);
        if (i instanceof Integer n) return class_2497.method_23247(n);
        if (i instanceof Long l) return class_2503.method_23251(l);
        if (i instanceof Float f) return class_2494.method_23244(f);
        double d = i.doubleValue();
        // Numbers of other kinds (e.g. parsed from JSON) keep an int when they hold a whole int.
        if (!(i instanceof Double) && d == Math.rint(d) && d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) return class_2497.method_23247((int) d);
        return class_2489.method_23241(d);
    }

    /**
     * Only the int case is overridden, so byte buffers and long streams fall to the DynamicOps
     * defaults and become lists of single values, whereas NbtOps builds byte and long arrays from
     * them.
     */
    public class_2520 createIntList(IntStream input) {
        return new class_2495(input.toArray());
    }

    @Override
    public DataResult<String> getStringValue(class_2520 input) {
        return input instanceof class_2519 s ? DataResult.success(s.method_10714()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public class_2520 createString(String value) {
        return class_2519.method_23256(value);
    }

    @Override
    public DataResult<class_2520> mergeToList(class_2520 list, class_2520 value) {
        if (list instanceof class_2491) return DataResult.success(createList(Stream.of(value)));
        if (!(list instanceof class_2499 l)) return DataResult.error(() -> "mergeToList called with not a list: " + list);
        List<class_2520> all = new ArrayList<>();
        l.forEach(e -> all.add(unwrap(e)));
        all.add(value);
        return DataResult.success(createList(all.stream()));
    }

    @Override
    public DataResult<class_2520> mergeToMap(class_2520 map, class_2520 key, class_2520 value) {
        if (!(map instanceof class_2487) && !(map instanceof class_2491)) return DataResult.error(() -> "mergeToMap called with not a map: " + map);
        if (!(key instanceof class_2519)) return DataResult.error(() -> "key is not a string: " + key);
        class_2487 out = map instanceof class_2487 c ? c.method_10707() : new class_2487();
        out.method_10566(key.method_10714(), value);
        return DataResult.success(out);
    }

    @Override
    public DataResult<Stream<Pair<class_2520, class_2520>>> getMapValues(class_2520 input) {
        if (!(input instanceof class_2487 c)) return DataResult.error(() -> "Not a map: " + input);
        return DataResult.success(c.method_10541().stream().map(k -> Pair.of(createString(k), c.method_10580(k))));
    }

    @Override
    public class_2520 createMap(Stream<Pair<class_2520, class_2520>> map) {
        class_2487 out = new class_2487();
        map.forEach(p -> out.method_10566(p.getFirst().method_10714(), p.getSecond()));
        return out;
    }

    @Override
    public DataResult<Stream<class_2520>> getStream(class_2520 input) {
        if (input instanceof class_2499 l) return DataResult.success(l.stream().map(class_2509::unwrap));
        // Byte and long arrays give an error here; NbtOps streams them too.
        if (input instanceof class_2495 a) return DataResult.success(Arrays.stream(a.method_10588()).mapToObj(class_2497::method_23247));
        return DataResult.error(() -> "Not a list: " + input);
    }

    /** Lists hold one element type; mixed elements are each wrapped as {"": element}. */
    @Override
    public class_2520 createList(Stream<class_2520> input) {
        List<class_2520> elements = input.toList();
        boolean mixed = elements.stream().map(class_2520::method_10711).distinct().count() > 1;
        class_2499 out = new class_2499();
        for (class_2520 e : elements) {
            if (mixed) {
                class_2487 wrapper = new class_2487();
                wrapper.method_10566("", e);
                out.add(wrapper);
            } else {
                out.add(e);
            }
        }
        return out;
    }

    private static class_2520 unwrap(class_2520 e) {
        return e instanceof class_2487 c && c.method_10546() == 1 && c.method_10545("") ? c.method_10580("") : e;
    }

    @Override
    public class_2520 remove(class_2520 input, String key) {
        if (!(input instanceof class_2487 c)) return input;
        class_2487 out = c.method_10707();
        out.method_10551(key);
        return out;
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
