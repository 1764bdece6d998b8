package net.jalvoto.combat_styles.style;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;
import net.jalvoto.combat_styles.affix.AffixEffects;
import net.jalvoto.combat_styles.affix.AffixRegistry;
import net.jalvoto.combat_styles.affix.AffixText;
import net.jalvoto.combat_styles.affix.StyleAffix;
import net.jalvoto.combat_styles.item.ItemTooltip;
import net.jalvoto.combat_styles.item.TooltipGem;

/**
 * Builds the tooltip lines shown for a {@link StylePage}: the subtitle, the stat grid,
 * the details, the affixes, the timing behaviour and the attribute tuning.
 */
public final class StyleTooltip {
    /**
     * Translation keys for every line this class adds. A renamed key needs the matching entry in
     * the language files, or the raw key is shown.
     */
    private static final String KEY_DAMAGE = "tooltip.combat_styles.short_damage";
    private static final String KEY_COOLDOWN_SCALE = "tooltip.combat_styles.cooldown_scale";
    private static final String KEY_DAMAGE_TYPE = "tooltip.combat_styles.damage_type";
    private static final String KEY_HASTENS_NEXT = "tooltip.combat_styles.hastens_next";
    private static final String KEY_PLACEMENT_CURSOR = "tooltip.combat_styles.placement_cursor";
    private static final String KEY_DRAG_WINDOW = "tooltip.combat_styles.drag_window";
    private static final String KEY_DRAG_TARGETS = "tooltip.combat_styles.drag_targets";
    private static final String KEY_MOTION_DASH = "tooltip.combat_styles.motion_dash";
    private static final String KEY_MOTION_BLINK = "tooltip.combat_styles.motion_blink";
    private static final String KEY_MOTION_LIFT = "tooltip.combat_styles.motion_lift";
    private static final String KEY_REACH = "tooltip.combat_styles.short_reach";
    private static final String KEY_UPSWING = "tooltip.combat_styles.short_upswing";
    private static final String KEY_MOVE = "tooltip.combat_styles.short_move";
    private static final String KEY_SUBTITLE_COST = "tooltip.combat_styles.subtitle_cost";
    private static final String KEY_AFFIX_TOTAL = "tooltip.combat_styles.affix_cost_total";
    private static final String KEY_CATEGORY = "tooltip.combat_styles.category";
    private static final String KEY_HITBOX = "tooltip.combat_styles.hitbox";
    private static final String KEY_SOURCE = "tooltip.combat_styles.style_source";
    private static final String KEY_ALSO_ON = "tooltip.combat_styles.style_also_on";
    private static final String KEY_STYLE_ID = "tooltip.combat_styles.style_id";
    private static final String KEY_AND_MORE = "tooltip.combat_styles.style_and_more";
    /** Separator between item names in the source list. */
    private static final String NAME_SEPARATOR = ", ";
    /** Item names listed before the list condenses to "and N more". */
    private static final int MAX_LISTED_SOURCES = 3;
    private static final String KEY_SOUND = "tooltip.combat_styles.sound";
    private static final String KEY_ANGLE = "tooltip.combat_styles.angle";
    private static final String KEY_REQUIRES = "tooltip.combat_styles.requires";

    private static final String KEY_EXPAND = "tooltip.combat_styles.expand_hint";
    private static final String KEY_INNATE = "tooltip.combat_styles.innate_affix";
    private static final String KEY_DEFAULT_AFFIXES = "tooltip.combat_styles.default_affixes";

    private static final String SEPARATOR = " · ";
    private static final int COLUMN_PAD = 2;
    private static final class_124 LABEL = class_124.field_1080;
    private static final class_124 DIM = class_124.field_1063;
    private static final class_124 VALUE = class_124.field_1068;
    private static final String KEY_ATTRIBUTES = "screen.combat_styles.section_attributes";

    private StyleTooltip() {
    }

    /**
     * The one-line card summary — category, rarity, cost and any conditions on a single
     * dim line.
     */
    public static class_2561 subtitle(StylePage page, double cost) {
        class_5250 line = StyleText.categoryName(page.category()).method_27661()
                .method_27693(SEPARATOR)
                .method_10852(class_2561.method_43471(page.rarity().translationKey()));
        // A cost of zero or less adds no cost segment at all.
        if (cost > 0.0D) {
            line.method_27693(SEPARATOR).method_10852(class_2561.method_43469(
                    KEY_SUBTITLE_COST, StyleText.formatDecimal(cost)));
        }
        // Conditions, when the page has any, end the line in their own colour.
        WeaponAttributes.Condition[] required = page.attack().conditions();
        class_2561 conditions = StyleText.conditionNames(required);
        // An empty rendered string means there are no conditions, so no trailing separator is
        // added.
        if (!conditions.getString().isEmpty()) {
            line.method_27693(SEPARATOR).method_10852(
                    conditions.method_27661().method_27692(class_124.field_1075));
        }
        // DIM is applied last, to the whole line. Parts that set their own colour, such as the
        // conditions, keep it, because a child style overrides its parent.
        return line.method_27692(DIM);
    }

    /** Appends the affixes riding a swing, followed by their combined cost modifier. */
    public static void appendAffixes(List<StyleAffix> affixes, List<class_2561> tooltip) {
        appendAffixes(affixes, tooltip, true);
    }

    /**
     * @param withCost whether to end the block with the combined cost line when the
     *                 affixes change the cost
     */
    public static void appendAffixes(List<StyleAffix> affixes, List<class_2561> tooltip, boolean withCost) {
        // With no affixes nothing is added, not even the cost line.
        if (affixes.isEmpty()) return;
        // Cost modifiers multiply. For example, 1.2 and 0.5 give 0.6, while 2.0 and 0.5 give
        // exactly 1 and so print no total.
        double modifier = 1.0D;
        for (StyleAffix affix : affixes) {
            appendAffix(affix, tooltip);
            modifier *= affix.costModifier();
        }
        // The comparison is exact, so a product that only rounds to 1 still prints.
        if (withCost && modifier != 1.0D) {
            tooltip.add(class_2561.method_43469(KEY_AFFIX_TOTAL,
                    StyleText.formatDecimal(modifier)).method_27692(class_124.field_1065));
        }
    }

    /**
     * One affix: its bulleted name and, in the detailed view, its effect lines. Folded,
     * the name alone is shown, marked when there are effects underneath.
     */
    private static void appendAffix(StyleAffix affix, List<class_2561> tooltip) {
        // Effects are gathered before the view is chosen because the folded view needs to know
        // whether any exist in order to add the marker.
        List<class_2561> effects = new ArrayList<>();
        AffixText.appendEffects(affix, effects);
        class_5250 head = TooltipGem.of(affix.rarity()).bullet(
                AffixText.name(affix).method_27661().method_27692(affix.rarity().color()));
        if (!ItemTooltip.detailed()) {
            // Folded: the name alone, marked when there is a fuller read underneath.
            tooltip.add(effects.isEmpty() ? head : ItemTooltip.marked(head));
            return;
        }
        tooltip.add(head);
        for (class_2561 effect : effects) tooltip.add(TooltipGem.hangPlace(effect));
    }

    /**
     * The style's default affixes, taken from its {@link AttackOverride}, under their own
     * heading. Ids that do not resolve are skipped.
     */
    public static void appendDefaultAffixes(StylePage page, List<class_2561> tooltip) {
        if (page == null) return;
        AttackOverride canonical = AttackOverrides.get(page.styleId());
        // With no override for the style, or one without default affixes, not even the heading is
        // added.
        if (canonical == null || canonical.affixes().isEmpty()) return;
        List<StyleAffix> resolved = new ArrayList<>();
        for (String id : canonical.affixes()) {
            StyleAffix affix = AffixRegistry.get(id);
            if (affix != null) resolved.add(affix);
        }
        // The heading only appears once at least one id resolved, so unknown ids never leave it
        // standing alone.
        if (resolved.isEmpty()) return;
        tooltip.add(class_2561.method_43471(KEY_DEFAULT_AFFIXES)
                .method_27692(class_124.field_1075));
        for (StyleAffix affix : resolved) appendAffix(affix, tooltip);
    }

    /** The innate affixes under their own heading, each described like an added one. */
    public static void appendInnateAffixes(List<StyleAffix> affixes, List<class_2561> tooltip) {
        // An empty list adds no heading.
        if (affixes.isEmpty()) return;
        tooltip.add(class_2561.method_43471(KEY_INNATE).method_27692(class_124.field_1075));
        for (StyleAffix affix : affixes) appendAffix(affix, tooltip);
    }

    /** The timing behaviour of an override with no extra affixes. */
    public static void appendTiming(AttackOverride override, List<class_2561> tooltip) {
        appendTiming(override, List.of(), tooltip);
    }

    /**
     * The drag resolved from {@code override} and {@code stacked}, then the override's motion,
     * placement, damage type, cooldown scale and next-attack haste. Damage type, cooldown
     * scale and haste appear only when they differ from the default.
     */
    public static void appendTiming(AttackOverride override, List<StyleAffix> stacked, List<class_2561> tooltip) {
        // Stacked affixes can supply a drag even when there is no override, so only the case where
        // both are absent returns early.
        if (override == null && stacked.isEmpty()) return;
        // Drag goes first so that it is still shown when the early return below skips the rest.
        appendDrag(AttackDrag.effective(override, stacked), tooltip);
        if (override == null) return; // drag-only fold: no timing behaviour to report
        appendMotion(override.behaviourOrDefault().motionOrNone(), tooltip);
        appendPlacement(override.behaviourOrDefault().placementOrNone(), tooltip);
        override.damageType().filter(type -> !type.isBlank())
                .ifPresent(type -> tooltip.add(class_2561.method_43469(KEY_DAMAGE_TYPE,
                        StyleText.prettify(type)).method_27692(class_124.field_1075)));
        // Exactly 1 is omitted. Below 1 is shown green, above 1 red. The test is exact, unlike the
        // tolerance used in colorFor.
        override.cooldownScale().filter(scale -> scale.amount() != AttackOverride.NEUTRAL_COOLDOWN)
                .ifPresent(scale -> tooltip.add(class_2561.method_43469(KEY_COOLDOWN_SCALE,
                        StyleText.formatDecimal(scale.amount())).method_27692(
                        scale.amount() < AttackOverride.NEUTRAL_COOLDOWN ? class_124.field_1060 : class_124.field_1061)));
        // Uses the same rule as the cooldown scale: 1 is hidden, below is green, above is red.
        override.hastensNext().filter(haste -> haste.amount() != 1.0D)
                .ifPresent(haste -> tooltip.add(class_2561.method_43469(KEY_HASTENS_NEXT,
                        StyleText.formatDecimal(haste.amount())).method_27692(
                        haste.amount() < 1.0D ? class_124.field_1060 : class_124.field_1061)));
    }

    private static void appendMotion(AffixEffects.Motion motion, List<class_2561> tooltip) {
        // A null or empty motion adds nothing.
        if (motion == null || motion.isEmpty()) return;
        motion.dash().ifPresent(dash -> {
            // Forward and upward are checked separately, so a purely vertical dash shows only the
            // lift line.
            if (dash.forward() != 0.0F) {
                tooltip.add(class_2561.method_43469(KEY_MOTION_DASH,
                        StyleText.formatDecimal(dash.forward())).method_27692(class_124.field_1075));
            }
            if (dash.upward() != 0.0F) {
                tooltip.add(class_2561.method_43469(KEY_MOTION_LIFT,
                        StyleText.formatDecimal(dash.upward())).method_27692(class_124.field_1075));
            }
        });
        motion.blink().ifPresent(blink -> tooltip.add(class_2561.method_43469(KEY_MOTION_BLINK,
                StyleText.formatDecimal(blink.distance())).method_27692(class_124.field_1075)));
    }

    private static void appendPlacement(AttackPlacement placement, List<class_2561> tooltip) {
        // Only placements that follow the cursor are listed, and the range shown is the clamped
        // one.
        if (placement == null || !placement.followsCursor()) return;
        tooltip.add(class_2561.method_43469(KEY_PLACEMENT_CURSOR,
                StyleText.formatDecimal(placement.clampedRange())).method_27692(class_124.field_1075));
    }

    private static void appendDrag(AttackDrag drag, List<class_2561> tooltip) {
        // An enabled drag always adds both lines, the window and the target cap.
        if (drag == null || !drag.enabled()) return;
        tooltip.add(class_2561.method_43469(KEY_DRAG_WINDOW,
                drag.ticks()).method_27692(class_124.field_1075));
        tooltip.add(class_2561.method_43469(KEY_DRAG_TARGETS,
                drag.maxTargets()).method_27692(class_124.field_1062));
    }

    /**
     * Two rows: damage beside reach, upswing beside movement speed, each value coloured
     * by whether it is above or below the neutral value.
     */
    public static void appendStatGrid(StylePage page, List<class_2561> tooltip) {
        tooltip.add(pair(
                stat(KEY_DAMAGE, StyleText.formatMultiplier(page.damageMultiplier()),
                        colorFor(page.damageMultiplier())),
                stat(KEY_REACH, StyleText.formatMultiplier(page.rangeMultiplier()),
                        colorFor(page.rangeMultiplier()))));
        tooltip.add(pair(
                stat(KEY_UPSWING, StyleText.formatDecimal(page.upswing()),
                        StyleText.upswingColor(page.upswing(), 0.5D)),
                stat(KEY_MOVE, StyleText.formatMultiplier(page.movementSpeedMultiplier()),
                        colorFor(page.movementSpeedMultiplier()))));
    }

    /**
     * The details after the grid — category, angle, hitbox, sources, style id, swing sound
     * and required conditions, each as a muted label followed by its value.
     *
     * <p>{@code soundOverride}, when non-blank, is shown in place of the page's swing sound.
     */
    public static void appendDetails(StylePage page, List<class_2561> tooltip) {
        appendDetails(page, null, tooltip);
    }

    public static void appendDetails(StylePage page, String soundOverride, List<class_2561> tooltip) {
        // The blank line sets the details apart from the stat grid above.
        tooltip.add(class_2561.method_43473());
        tooltip.add(labelled(KEY_CATEGORY, StyleText.categoryName(page.category())));
        tooltip.add(labelled(KEY_ANGLE, class_2561.method_43470(StyleText.formatDegrees(page.angle()))));
        tooltip.add(labelled(KEY_HITBOX, StyleText.hitboxName(page.hitbox())));
        appendSources(page, tooltip);
        tooltip.add(labelled(KEY_STYLE_ID, class_2561.method_43470(page.styleId())));
        // A null or blank override falls back to the page's sound. If that is blank too, the sound
        // line is left out.
        String sound = soundOverride != null && !soundOverride.isBlank()
                ? soundOverride : page.swingSoundId();
        if (sound != null && !sound.isBlank()) {
            tooltip.add(labelled(KEY_SOUND, class_2561.method_43470(StyleText.soundName(sound))));
        }
        WeaponAttributes.Condition[] conditions = page.attack().conditions();
        // Null or empty conditions skip the whole section, including its blank spacer.
        if (conditions != null && conditions.length > 0) {
            tooltip.add(class_2561.method_43473());
            tooltip.add(class_2561.method_43471(KEY_REQUIRES).method_27692(class_124.field_1065));
            for (WeaponAttributes.Condition condition : conditions) {
                tooltip.add(TooltipGem.NOTE.bullet(
                        StyleText.conditionName(condition).method_27661()
                                .method_27692(class_124.field_1054)));
            }
        }
    }

    /**
     * The override's attribute tuning as a section of its own, one line per non-zero
     * attribute, each read through {@link StyleText#attributeLine}.
     */
    public static void appendAttributes(AttackOverride tuning, List<class_2561> tooltip) {
        // Null tuning or an empty map adds no heading.
        if (tuning == null || tuning.attributes().isEmpty()) return;
        tooltip.add(class_2561.method_43473());
        tooltip.add(class_2561.method_43471(KEY_ATTRIBUTES).method_27692(class_124.field_1065));
        for (Map.Entry<String, AttackAttribute> entry : tuning.attributes().entrySet()) {
            AttackAttribute attribute = entry.getValue();
            // Null or zero entries are skipped one by one.
            if (attribute == null || attribute.amount() == 0.0D) continue;
            tooltip.add(TooltipGem.STAT.bullet(
                    StyleText.attributeLine(entry.getKey(), attribute, class_124.field_1080)));
        }
    }

    /** The dim hint line telling how to expand the tooltip. */
    public static class_2561 expandHint() {
        return class_2561.method_43471(KEY_EXPAND).method_27692(DIM);
    }

    /**
     * The page's source weapon, then the other source weapons of its style family, listing
     * at most {@link #MAX_LISTED_SOURCES} before condensing to "and N more".
     */
    private static void appendSources(StylePage page, List<class_2561> tooltip) {
        class_2960 weapon = page.sourceWeapon();
        // Without a source weapon neither the source line nor the "also on" line is shown.
        if (weapon == null) return;
        tooltip.add(labelled(KEY_SOURCE, StyleText.registryName(weapon.toString())));
        List<class_2960> siblings = new ArrayList<>();
        for (StylePage member : StyleRegistry.familyOf(page.styleId())) {
            class_2960 source = member.sourceWeapon();
            // Siblings exclude this page's own weapon and repeats, and keep the order of first
            // appearance in the family.
            if (source != null && !source.equals(weapon) && !siblings.contains(source)) {
                siblings.add(source);
            }
        }
        if (siblings.isEmpty()) return;
        class_5250 names = class_2561.method_43473();
        // For example, five siblings list the first three names, then "and 2 more".
        int shown = Math.min(MAX_LISTED_SOURCES, siblings.size());
        for (int index = 0; index < shown; index++) {
            // The separator goes only between names, never before the first.
            if (index > 0) names.method_10852(class_2561.method_43470(NAME_SEPARATOR));
            names.method_10852(StyleText.registryName(siblings.get(index).toString()));
        }
        class_2561 also = siblings.size() > shown
                ? class_2561.method_43469(KEY_AND_MORE, names, siblings.size() - shown)
                : names;
        tooltip.add(labelled(KEY_ALSO_ON, also));
    }

    /** A muted label followed by its value in the neutral value hue. */
    private static class_5250 labelled(String key, class_2561 value) {
        // The leading space and the value share one child, so VALUE colours both while the label
        // keeps LABEL. A value that sets its own colour keeps it.
        return class_2561.method_43471(key).method_27692(LABEL)
                .method_10852(class_2561.method_43470(" ").method_10852(value).method_27692(VALUE));
    }

    /** A "label value" cell, the value in the given colour. */
    private static class_5250 stat(String key, String value, class_124 color) {
        return class_2561.method_43471(key).method_27692(LABEL)
                .method_10852(class_2561.method_43470(" " + value).method_27692(color));
    }

    /** Two cells on one line, separated by a readable gutter. */
    private static class_5250 pair(class_5250 left, class_5250 right) {
        // Appends to and returns {@code left} itself, so the left cell must not be reused
        // elsewhere.
        return left.method_10852(class_2561.method_43470(" ".repeat(COLUMN_PAD))).method_10852(right);
    }

    /** Green above 1, red below, the neutral value hue at 1. */
    private static class_124 colorFor(double value) {
        // Within 0.001 of 1 counts as neutral. For example, 1.0004 gets VALUE rather than green.
        if (Math.abs(value - 1.0D) < 0.001D) {
            return VALUE;
        }
        return value > 1.0D ? class_124.field_1060 : class_124.field_1061;
    }
}
