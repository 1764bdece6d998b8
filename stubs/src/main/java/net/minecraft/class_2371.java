// Stand-in for Minecraft's DefaultedList (class_2371); not Mojang's code.
package net.minecraft;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;

/** A fixed-size list filled with a default value; it never holds null. */
public class class_2371<E> extends AbstractList<E> {
    private final List<E> delegate;

    protected class_2371(List<E> delegate) {
        this.delegate = delegate;
    }

    /** {@code size} slots, each holding {@code defaultValue}. */
    public static <E> class_2371<E> method_10213(int size, E defaultValue) {
        // Unlike Minecraft, which rejects a null defaultValue, this stub fills every slot with
        // null.
        Object[] values = new Object[size];
        Arrays.fill(values, defaultValue);
        @SuppressWarnings("unchecked")
        List<E> list = (List<E>) Arrays.asList(values);
        return new class_2371<>(list);
    }

    @Override
    public E get(int index) {
        return delegate.get(index);
    }

    @Override
    public E set(int index, E element) {
        if (element == null) throw new NullPointerException("DefaultedList does not hold null");
        return delegate.set(index, element);
    }

    @Override
    public int size() {
        return delegate.size();
    }
}
