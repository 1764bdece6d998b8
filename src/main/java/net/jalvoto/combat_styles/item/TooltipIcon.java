package net.jalvoto.combat_styles.item;

import java.util.Collection;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;
import net.jalvoto.combat_styles.config.CombatStylesConfig;

/**
 * Tooltip icons drawn from the {@code combat_styles:icons} font, one private-use glyph each.
 */
public enum TooltipIcon {
    /**
     * Each value is one code point, turned into a one-glyph string by icon(); the icons font must
     * map it.
     */
    SWING(57376),
    HIT(57377),
    KILL(57378),
    MISS(57379),
    HURT(57380),
    SHOOT(57381),
    BLOCK(57382),
    PROJECTILE_HIT(57383),
    USE(57384),
    SUMMON_HIT(57385),
    SPRINTING(57386),
    AIRBORNE(57387),
    CROUCHING(57388),
    NIGHT(57389),
    DAY(57390),
    BEHIND(57391),
    DAMAGED(57392),
    CASTING(57393),
    HAS_SPELL(57394),
    IDLE(57395),
    HEALTH(57396);

    private static final class_2960 FONT = class_2960.method_60655("combat_styles", "icons");
    private static final String GAP = " ";

    private final int glyph;

    TooltipIcon(int glyph) {
        this.glyph = glyph;
    }

    /** The icon on its own: white, in the icon font, ready to sit in front of text. */
    public class_5250 icon() {
        // White is set on the icon itself so it does not take on the colour of text it is appended
        // to.
        return class_2561.method_43470(Character.toString(glyph))
                .method_27694(style -> style.method_27704(FONT).method_10977(class_124.field_1068));
    }

    /**
     * Prefixes {@code line} with one icon per {@code icons} entry followed by a single gap. Without
     * icons, or while icons are switched off in the config, a copy of {@code line} is returned.
     */
    public static class_5250 leading(Collection<TooltipIcon> icons, class_2561 line) {
        // The config is read on every call, so switching icons on or off affects tooltips built
        // afterwards.
        if (icons.isEmpty() || !CombatStylesConfig.get().tooltipIcons()) {
            return line.method_27661();
        }
        class_5250 shown = class_2561.method_43473();
        // Icons follow the collection's iteration order; a duplicate entry draws its icon twice.
        for (TooltipIcon icon : icons) {
            shown.method_10852(icon.icon());
        }
        // One gap follows all the icons, not each one: SWING and HIT give two glyphs, a space,
        // then line.
        return shown.method_27693(GAP).method_10852(line);
    }
}
