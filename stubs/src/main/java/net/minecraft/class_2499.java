// Stand-in for Minecraft's NbtList (class_2499): a list of elements of one type; not Mojang's code.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> elements;
    private byte type;

    public class_2499() {
        this(new ArrayList<>(), (byte) 0);
    }

    class_2499(List<class_2520> elements, byte type) {
        this.elements = elements;
        this.type = type;
    }

    /** getHeldType: the element type, 0 while empty. */
    public byte method_10601() {
        return type;
    }

    @Override
    public class_2520 get(int index) {
        return elements.get(index);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public class_2520 set(int index, class_2520 element) {
        // With exactly one element, a set of another type retypes the list in this stub, while
        // Minecraft's NbtList keeps the held type and throws unless the new element's type
        // matches.
        check(element, size() == 1);
        return elements.set(index, element);
    }

    @Override
    public void add(int index, class_2520 element) {
        check(element, isEmpty());
        elements.add(index, element);
    }

    @Override
    public class_2520 remove(int index) {
        class_2520 removed = elements.remove(index);
        if (elements.isEmpty()) type = 0;
        return removed;
    }

    private void check(class_2520 element, boolean mayRetype) {
        byte t = element.method_10711();
        if (t == 0) throw new UnsupportedOperationException("Can't add an END element to a list");
        if (type == 0 || mayRetype) type = t;
        else if (type != t) throw new UnsupportedOperationException("Trying to add tag of type " + t + " to list of " + type);
    }

    public class_2487 method_10602(int index) {
        return index >= 0 && index < size() && get(index) instanceof class_2487 c ? c : new class_2487();
    }

    public String method_10608(int index) {
        if (index < 0 || index >= size()) return "";
        class_2520 element = get(index);
        return element instanceof class_2519 ? element.method_10714() : element.toString();
    }

    public double method_10611(int index) {
        return index >= 0 && index < size() && get(index) instanceof class_2489 n ? n.method_10697() : 0.0;
    }

    @Override
    public byte method_10711() {
        return 9;
    }

    @Override
    public class_2499 method_10707() {
        List<class_2520> copy = new ArrayList<>(elements.size());
        for (class_2520 e : elements) copy.add(e.method_10707());
        return new class_2499(copy, type);
    }

    @Override
    public void method_10713(DataOutput out) throws IOException {
        out.writeByte(type);
        out.writeInt(elements.size());
        for (class_2520 e : elements) e.method_10713(out);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2499 l && l.elements.equals(elements);
    }

    @Override
    public int hashCode() {
        return elements.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < elements.size(); i++) out.append(i == 0 ? "" : ",").append(elements.get(i));
        return out.append(']').toString();
    }
}
