// Stand-in for Minecraft's LootContext (class_47); not Mojang's code.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** The world, random source and parameters a loot roll sees, and the tables being rolled right now. */
public class class_47 {
    private final class_3218 world;
    private final class_5819 random;
    private final Map<class_169<?>, Object> parameters = new HashMap<>();
    private final Set<class_8487<?>> field_927 = new LinkedHashSet<>();

    public class_47(class_3218 world, class_5819 random) {
        this.world = world;
        this.random = random;
    }

    /**
     * Parameters are set on the context itself, unlike Minecraft, where they come fixed from a
     * parameter set when the context is built.
     */
    public <T> class_47 put(class_169<T> parameter, T value) {
        if (value == null) parameters.remove(parameter);
        else parameters.put(parameter, value);
        return this;
    }

    public class_5819 method_294() {
        return random;
    }

    public class_3218 method_299() {
        return world;
    }

    public boolean method_300(class_169<?> parameter) {
        return parameters.containsKey(parameter);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_296(class_169<T> parameter) {
        return (T) parameters.get(parameter);
    }

    /** False when the entry is already being rolled (a loop). */
    public boolean markActive(class_8487<?> entry) {
        return field_927.add(entry);
    }

    public void markInactive(class_8487<?> entry) {
        field_927.remove(entry);
    }

    /** A table (or other element) being rolled. */
    public record class_8487<T>(T value) {
    }
}
