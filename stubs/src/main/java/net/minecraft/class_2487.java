// Stand-in for Minecraft's NbtCompound (class_2487): a string-keyed element map; not Mojang's code.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class class_2487 implements class_2520 {
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    private final Map<String, class_2520> entries;

    public class_2487() {
        // Keys keep insertion order here, so write emits them in the order added, while Minecraft
        // backs its compound with a HashMap.
        this(new LinkedHashMap<>());
    }

    protected class_2487(Map<String, class_2520> entries) {
        this.entries = entries;
    }

    public Set<String> method_10541() {
        return entries.keySet();
    }

    public int method_10546() {
        return entries.size();
    }

    public boolean method_33133() {
        return entries.isEmpty();
    }

    public class_2520 method_10566(String key, class_2520 element) {
        if (element == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return entries.put(key, element);
    }

    public void method_10567(String key, byte v) { entries.put(key, class_2481.method_23233(v)); }
    public void method_10575(String key, short v) { entries.put(key, class_2516.method_23254(v)); }
    public void method_10569(String key, int v) { entries.put(key, class_2497.method_23247(v)); }
    public void method_10544(String key, long v) { entries.put(key, class_2503.method_23251(v)); }
    public void method_10548(String key, float v) { entries.put(key, class_2494.method_23244(v)); }
    public void method_10549(String key, double v) { entries.put(key, class_2489.method_23241(v)); }
    public void method_10582(String key, String v) { entries.put(key, class_2519.method_23256(v)); }
    public void method_10556(String key, boolean v) { entries.put(key, class_2481.method_23234(v)); }

    public void method_25927(String key, UUID uuid) {
        entries.put(key, new class_2495(class_4844.method_26275(uuid)));
    }

    public UUID method_25926(String key) {
        return class_4844.method_26276(method_10561(key));
    }

    public boolean method_25928(String key) {
        return entries.get(key) instanceof class_2495 a && a.method_10588().length == 4;
    }

    public class_2520 method_10580(String key) {
        return entries.get(key);
    }

    /** getType: the element's type id, 0 when absent. */
    public byte method_10540(String key) {
        class_2520 e = entries.get(key);
        return e == null ? 0 : e.method_10711();
    }

    public boolean method_10545(String key) {
        return entries.containsKey(key);
    }

    /** contains(key, type); type 99 matches any number. */
    public boolean method_10573(String key, int type) {
        byte actual = method_10540(key);
        return actual == type || type == 99 && entries.get(key) instanceof class_2514;
    }

    private class_2514 number(String key) {
        return entries.get(key) instanceof class_2514 n ? n : null;
    }

    public byte method_10571(String key) { class_2514 n = number(key); return n == null ? 0 : n.method_10698(); }
    public short method_10568(String key) { class_2514 n = number(key); return n == null ? 0 : n.method_10696(); }
    public int method_10550(String key) { class_2514 n = number(key); return n == null ? 0 : n.method_10701(); }
    public long method_10537(String key) { class_2514 n = number(key); return n == null ? 0L : n.method_10699(); }
    public float method_10583(String key) { class_2514 n = number(key); return n == null ? 0F : n.method_10700(); }
    public double method_10574(String key) { class_2514 n = number(key); return n == null ? 0.0 : n.method_10697(); }

    public boolean method_10577(String key) {
        return method_10571(key) != 0;
    }

    public String method_10558(String key) {
        return entries.get(key) instanceof class_2519 s ? s.method_10714() : "";
    }

    public int[] method_10561(String key) {
        return entries.get(key) instanceof class_2495 a ? a.method_10588() : new int[0];
    }

    public class_2487 method_10562(String key) {
        return entries.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    /** getList(key, elementType): empty unless the list holds that type (or is empty). */
    public class_2499 method_10554(String key, int type) {
        if (entries.get(key) instanceof class_2499 list && (list.isEmpty() || list.method_10601() == type)) return list;
        return new class_2499();
    }

    public void method_10551(String key) {
        entries.remove(key);
    }

    @Override
    public byte method_10711() {
        return 10;
    }

    @Override
    public class_2487 method_10707() {
        Map<String, class_2520> copy = new LinkedHashMap<>();
        entries.forEach((k, v) -> copy.put(k, v.method_10707()));
        return new class_2487(copy);
    }

    @Override
    public void method_10713(DataOutput out) throws IOException {
        for (Map.Entry<String, class_2520> e : entries.entrySet()) {
            out.writeByte(e.getValue().method_10711());
            out.writeUTF(e.getKey());
            e.getValue().method_10713(out);
        }
        out.writeByte(0);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2487 c && c.entries.equals(entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, class_2520> e : entries.entrySet()) {
            if (out.length() > 1) out.append(',');
            String key = e.getKey();
            out.append(SIMPLE_KEY.matcher(key).matches() ? key : class_2519.method_23256(key).toString()).append(':').append(e.getValue());
        }
        return out.append('}').toString();
    }
}
