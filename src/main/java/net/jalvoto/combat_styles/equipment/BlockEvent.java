package net.jalvoto.combat_styles.equipment;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1799;

/**
 * A blocked hit: its damage source, the amount, the shield stack and whether the hit was fully
 * blocked. A missing shield becomes the empty stack.
 */
public record BlockEvent(
        class_1282 source,
        float amount,
        class_1799 shield,
        boolean fullyBlocked
) {

    public BlockEvent {
        // The shield is never null after this, so callers can use it without a check.
        shield = shield == null ? class_1799.field_8037 : shield;
    }

    /** The attacking entity, falling back to the damage source's direct entity. */
    public class_1297 attacker() {
        if (source == null) return null;
        class_1297 direct = source.method_5529();
        // The result is null when there is no source or when both lookups return null.
        return direct == null ? source.method_5526() : direct;
    }
}
