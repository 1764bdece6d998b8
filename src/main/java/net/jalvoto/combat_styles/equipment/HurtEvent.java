package net.jalvoto.combat_styles.equipment;

import net.minecraft.class_1282;
import net.minecraft.class_1297;

/**
 * What a {@code hurt} trigger is checked against: the damage source, the amount of this hit,
 * and a running total.
 */
public record HurtEvent(class_1282 source, float amount, float total) {

    /** The entity that caused the damage, falling back to the direct source. */
    public class_1297 attacker() {
        // With no source there is no attacker, and null is returned.
        if (this.source == null) return null;

        // method_5529 is preferred; method_5526 is used only when it is null.
        class_1297 direct = this.source.method_5529();
        return direct != null ? direct : this.source.method_5526();
    }

}
