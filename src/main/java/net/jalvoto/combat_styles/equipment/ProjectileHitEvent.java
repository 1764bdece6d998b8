/*
 * Immutable record of a single projectile hit, passed to hit gates and other consumers.
 */
package net.jalvoto.combat_styles.equipment;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;

public record ProjectileHitEvent(class_1297 projectile, class_1309 victim, class_1282 source, float amount, double distance, boolean viaSummon) {
}
