/*
 * Chooses which point on an entity a beam starts from and serializes by lowercase name. ABILITY
 * uses the point the caller supplies and falls back to eye position when none is given; the other
 * constants work the point out from the entity alone.
 */
package net.jalvoto.combat_styles.entity;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_3542;

public enum BeamOrigin implements class_3542 {
    ABILITY,
    EYES,
    CENTER,
    FEET;

    public static final Codec<BeamOrigin> CODEC = class_3542.method_28140(BeamOrigin::values);

    private static final double HALF = 0.5;

    public class_243 from(class_1297 body, class_243 abilityOrigin) {
        return switch (this) {
            case ABILITY -> abilityOrigin == null ? body.method_33571() : abilityOrigin;
            case EYES -> body.method_33571();
            // The entity's position raised by half its height, so a height of 1.8 lifts it by 0.9.
            case CENTER -> body.method_19538().method_1031(0, body.method_17682() * HALF, 0);
            case FEET -> body.method_19538();
        };
    }

    @Override
    public String method_15434() {
        return name().toLowerCase(Locale.ROOT);
    }
}
