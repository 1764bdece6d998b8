// Stand-in for Minecraft's ValueLists (class_7995); not Mojang's code.
package net.minecraft;

import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

public final class class_7995 {
    private class_7995() {}

    /** Maps ids 0..max to values; ids without a value or out of range follow the handling. */
    @SuppressWarnings("unchecked")
    public static <T> IntFunction<T> method_47914(ToIntFunction<T> idOf, T[] values, class_7996 handling) {
        if (values.length == 0) throw new IllegalArgumentException("Empty value list");
        int max = 0;
        for (T value : values) max = Math.max(max, idOf.applyAsInt(value));
        Object[] byId = new Object[max + 1];
        for (T value : values) {
            int id = idOf.applyAsInt(value);
            if (id < 0) throw new IllegalArgumentException("Negative id " + id);
            if (byId[id] != null) throw new IllegalArgumentException("Duplicate id " + id);
            byId[id] = value;
        }
        for (int i = 0; i < byId.length; i++) {
            if (byId[i] == null) throw new IllegalArgumentException("Missing value for id " + i);
        }
        return id -> (T) byId[switch (handling) {
            // Falls back to the value whose id is 0, while Minecraft falls back to values[0], the
            // array's first element; these differ when that element's id isn't 0.
            case field_41664 -> id >= 0 && id < byId.length ? id : 0;
            case field_41665 -> Math.floorMod(id, byId.length);
            case field_41666 -> Math.min(Math.max(id, 0), byId.length - 1);
        }];
    }

    public enum class_7996 {
        field_41664,
        field_41665,
        field_41666
    }
}
