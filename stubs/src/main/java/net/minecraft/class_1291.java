// Stand-in for Minecraft's StatusEffect (class_1291); not Mojang's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** A kind of status effect: its category, periodic work and the attribute changes it brings. */
public class class_1291 {
    private record AttributeChange(class_6880<class_1320> attribute, class_2960 id, double amount,
                                   class_1322.class_1323 operation) {}

    private final class_4081 category;
    private final List<AttributeChange> attributeChanges = new ArrayList<>();

    protected class_1291(class_4081 category) {
        this.category = category;
    }

    public class_4081 method_18792() {
        return category;
    }

    public String getTranslationKey() {
        class_2960 id = class_7923.field_41174.method_10221(this);
        // Minecraft gives an unregistered effect the key effect.unregistered_sadface; this stub
        // uses effect.unregistered.
        return id == null ? "effect.unregistered" : "effect." + id.method_12836() + "." + id.method_12832();
    }

    public class_2561 method_5560() {
        return class_2561.method_43471(getTranslationKey());
    }

    /** Whether {@link #method_5572} runs on this tick of the effect. */
    public boolean canApplyUpdateEffect(int duration, int amplifier) {
        return false;
    }

    /** True every {@code (base >> amplifier)}-th tick, or every tick once that is 0. */
    protected static boolean pulses(int base, int duration, int amplifier) {
        int interval = base >> amplifier;
        return interval <= 0 || duration % interval == 0;
    }

    /** The periodic work of the effect; false ends the effect early. */
    public boolean method_5572(class_1309 entity, int amplifier) {
        return true;
    }

    public class_1291 addAttributeModifier(class_6880<class_1320> attribute, class_2960 id, double amount,
                                          class_1322.class_1323 operation) {
        attributeChanges.add(new AttributeChange(attribute, id, amount, operation));
        return this;
    }

    /** Adds this effect's attribute modifiers, scaled by level. */
    public void onApplied(class_1309 entity, int amplifier) {
        for (AttributeChange change : attributeChanges) {
            class_1324 instance = entity.method_5996(change.attribute());
            if (instance == null) continue;
            instance.method_6200(change.id());
            instance.method_26835(new class_1322(change.id(), change.amount() * (amplifier + 1), change.operation()));
        }
    }

    public void onRemoved(class_1309 entity, int amplifier) {
        for (AttributeChange change : attributeChanges) {
            class_1324 instance = entity.method_5996(change.attribute());
            if (instance != null) instance.method_6200(change.id());
        }
    }
}
