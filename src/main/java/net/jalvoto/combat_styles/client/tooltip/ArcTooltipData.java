/*
 * Carries a style page's shape, angle and range multiplier as tooltip data for the arc preview. of
 * returns empty for a null page. baseReach is always 1.0, so a multiplier below 1 draws in the
 * reduced color.
 */
package net.jalvoto.combat_styles.client.tooltip;

import java.util.Optional;

import net.minecraft.class_5632;
import net.jalvoto.combat_styles.api.AttackShape;
import net.jalvoto.combat_styles.style.StylePage;

/**
 * The shape data the arc preview draws.
 */
public record ArcTooltipData(AttackShape shape, double angle, double reach, double baseReach)
        implements class_5632 {

    /** Base reach the style's reach is compared against. */
    private static final double BASE_REACH = 1.0D;

    public static Optional<class_5632> of(StylePage page) {
        if (page == null) {
            return Optional.empty();
        }
        // The shape comes from AttackShape.of using the page's hitbox and angle, and the range
        // multiplier becomes reach.
        return Optional.of(new ArcTooltipData(
                AttackShape.of(page.hitbox(), page.angle()),
                page.angle(),
                page.rangeMultiplier(),
                BASE_REACH
        ));
    }
}
