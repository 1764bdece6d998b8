// Stand-in for Minecraft's EntityAttributeInstance (class_1324); not Mojang's code.
package net.minecraft;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/** One attribute on one entity: its base value and the modifiers applied to it. */
public class class_1324 {
    private final class_6880<class_1320> attribute;
    private final Map<class_2960, class_1322> modifiers = new LinkedHashMap<>();
    private final Set<class_2960> persistent = new HashSet<>();
    private final Consumer<class_1324> updateCallback;
    private double baseValue;

    public class_1324(class_6880<class_1320> attribute, Consumer<class_1324> updateCallback) {
        this.attribute = attribute;
        this.updateCallback = updateCallback;
        this.baseValue = attribute.comp_349().getDefaultValue();
    }

    public class_6880<class_1320> method_6198() {
        return attribute;
    }

    public double method_6201() {
        return baseValue;
    }

    public void method_6192(double baseValue) {
        if (baseValue == this.baseValue) return;
        this.baseValue = baseValue;
        updateCallback.accept(this);
    }

    public Set<class_1322> method_6195() {
        return Set.copyOf(modifiers.values());
    }

    public class_1322 method_6199(class_2960 id) {
        return modifiers.get(id);
    }

    public void method_26835(class_1322 modifier) {
        if (modifiers.putIfAbsent(modifier.comp_2447(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        updateCallback.accept(this);
    }

    public void method_26837(class_1322 modifier) {
        method_26835(modifier);
        persistent.add(modifier.comp_2447());
    }

    /** Adds the modifier, replacing one with the same id. */
    public void updateModifier(class_1322 modifier) {
        modifiers.put(modifier.comp_2447(), modifier);
        updateCallback.accept(this);
    }

    public boolean method_6200(class_2960 id) {
        persistent.remove(id);
        boolean removed = modifiers.remove(id) != null;
        if (removed) updateCallback.accept(this);
        return removed;
    }

    public Set<class_1322> getPersistentModifiers() {
        Set<class_1322> out = new HashSet<>();
        for (class_2960 id : persistent) out.add(modifiers.get(id));
        return out;
    }

    public void method_26831(class_1324 other) {
        baseValue = other.baseValue;
        modifiers.clear();
        modifiers.putAll(other.modifiers);
        persistent.clear();
        persistent.addAll(other.persistent);
        updateCallback.accept(this);
    }

    /** Base plus flat modifiers, then multiplied-base ones, then each multiplied-total one. */
    public double method_6194() {
        // The value is computed again on every call. Minecraft's instance caches it and recomputes
        // only after a change marks it dirty.
        double base = baseValue;
        for (class_1322 modifier : modifiers.values()) {
            if (modifier.comp_2450() == class_1322.class_1323.field_6328) base += modifier.comp_2449();
        }
        double total = base;
        for (class_1322 modifier : modifiers.values()) {
            if (modifier.comp_2450() == class_1322.class_1323.field_6330) total += base * modifier.comp_2449();
        }
        for (class_1322 modifier : modifiers.values()) {
            if (modifier.comp_2450() == class_1322.class_1323.field_6331) total *= 1.0 + modifier.comp_2449();
        }
        return attribute.comp_349().method_6165(total);
    }
}
