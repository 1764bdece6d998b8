// Stand-in for Minecraft's AttributeContainer (class_5131); not Mojang's code.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** The live attribute instances of one entity, made on demand from its kind's defaults. */
public class class_5131 {
    private final class_5132 defaults;
    private final Map<class_6880<class_1320>, class_1324> instances = new LinkedHashMap<>();

    public class_5131(class_5132 defaults) {
        this.defaults = defaults;
    }

    public boolean method_45331(class_6880<class_1320> attribute) {
        return instances.containsKey(attribute) || defaults.has(attribute);
    }

    /** The entity's instance of the attribute, or null when its kind lacks the attribute. */
    public class_1324 getCustomInstance(class_6880<class_1320> attribute) {
        class_1324 instance = instances.get(attribute);
        if (instance == null) {
            // The change callback does nothing here, while Minecraft's container passes one that
            // marks the attribute as changed, so the change is sent to clients.
            instance = defaults.createInstance(attribute, changed -> { });
            if (instance != null) instances.put(attribute, instance);
        }
        return instance;
    }

    public double getValue(class_6880<class_1320> attribute) {
        class_1324 instance = getCustomInstance(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return instance.method_6194();
    }

    /** Instances made so far (the ones read or changed). */
    public Collection<class_1324> getInstances() {
        return instances.values();
    }
}
