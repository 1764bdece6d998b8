// Stand-in for Minecraft's DefaultAttributeContainer (class_5132); not Mojang's code.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The attributes a kind of entity has, with their base values. */
public class class_5132 {
    private final Map<class_6880<class_1320>, Double> baseValues;

    private class_5132(Map<class_6880<class_1320>, Double> baseValues) {
        this.baseValues = Collections.unmodifiableMap(new LinkedHashMap<>(baseValues));
    }

    public boolean has(class_6880<class_1320> attribute) {
        return baseValues.containsKey(attribute);
    }

    /** A fresh instance of the attribute at its base value, or null when the kind lacks it. */
    public class_1324 createInstance(class_6880<class_1320> attribute, java.util.function.Consumer<class_1324> callback) {
        Double base = baseValues.get(attribute);
        if (base == null) return null;
        class_1324 instance = new class_1324(attribute, callback);
        instance.method_6192(base);
        return instance;
    }

    public static class class_5133 {
        private final Map<class_6880<class_1320>, Double> baseValues = new LinkedHashMap<>();

        public class_5133 add(class_6880<class_1320> attribute) {
            return method_26868(attribute, attribute.comp_349().getDefaultValue());
        }

        public class_5133 method_26868(class_6880<class_1320> attribute, double baseValue) {
            baseValues.put(attribute, baseValue);
            return this;
        }

        public class_5132 build() {
            return new class_5132(baseValues);
        }
    }
}
