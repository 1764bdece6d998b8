package net.jalvoto.combat_styles.affix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.minecraft.class_124;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.jalvoto.combat_styles.compat.SpellEngineCompat;
import net.jalvoto.combat_styles.config.AbilityConfig;
import net.jalvoto.combat_styles.custom.CustomScopes;
import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.damage.DamageBonus;
import net.jalvoto.combat_styles.damage.DamageSpec;
import net.jalvoto.combat_styles.damage.ScaledNumber;
import net.jalvoto.combat_styles.damage.ScaledNumbers;
import net.jalvoto.combat_styles.entity.MobFilter;
import net.jalvoto.combat_styles.entity.RaiseRules;
import net.jalvoto.combat_styles.entity.SummonTargeting;
import net.jalvoto.combat_styles.equipment.AbilityTuning;
import net.jalvoto.combat_styles.equipment.ItemGateText;
import net.jalvoto.combat_styles.equipment.ThresholdText;
import net.jalvoto.combat_styles.item.ItemTooltip;
import net.jalvoto.combat_styles.item.TooltipContextAccess;
import net.jalvoto.combat_styles.item.TooltipGem;
import net.jalvoto.combat_styles.platform.SpellPowerAccess;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StyleRegistry;
import net.jalvoto.combat_styles.style.StyleText;

/**
 * All describing of an affix — tooltip lines for its triggers, damage specs and scaling, and the comparison diff
 * between a base and a tuned affix.
 */
public final class AffixText {

    // ─────────────────────────────────────────────────────────────────────────
    // constants — every visual decision in the tooltip-building path lives here,
    // grouped by that concept
    // ─────────────────────────────────────────────────────────────────────────

    private static final class_124 HEADER = class_124.field_1065; // GOLD
    private static final class_124 BODY = class_124.field_1080; // GRAY
    private static final class_124 GOOD = class_124.field_1060; // GREEN
    private static final class_124 BAD = class_124.field_1061; // RED
    private static final class_124 COND = class_124.field_1075; // AQUA
    private static final class_124 FRAME = class_124.field_1063; // DARK_GRAY

    private static final String ARROW = "→";

    /** The diff splits lines into words on this and joins them back with it. */
    private static final String WORD_SPLIT = " ";

    /** Marks a new line that has no counterpart among the old lines. */
    private static final int NO_PARTNER = -1;

    /** The swing phase of a build. */
    private static final String PHASE_SWING = "swing";

    /** The hit phase of a build. */
    private static final String PHASE_HIT = "hit";

    private static final String KEY_LINE_NEW = "tooltip.combat_styles.line_new";
    private static final String KEY_LINE_REMOVED = "tooltip.combat_styles.line_removed";
    private static final class_124 HIGHLIGHT = class_124.field_1068; // WHITE
    /* ══ effect lines ══════════════════════════════════════════════════════ */
    private static final String KEY_CONVERTS = "affix.combat_styles.effect.converts";
    private static final String KEY_BONUS = "affix.combat_styles.effect.bonus";
    private static final String KEY_BONUS_SCHOOL = "affix.combat_styles.effect.bonus_school";
    private static final String KEY_AMPLIFIES = "affix.combat_styles.effect.amplifies";
    private static final String KEY_IGNITE = "affix.combat_styles.effect.ignite";
    private static final String KEY_FREEZE = "affix.combat_styles.effect.freeze";
    private static final String KEY_LIFESTEAL = "affix.combat_styles.effect.lifesteal";
    private static final String KEY_KNOCKBACK = "affix.combat_styles.effect.knockback";
    private static final String KEY_PULL = "affix.combat_styles.effect.pull";
    private static final String KEY_SPLASH = "affix.combat_styles.effect.splash";
    private static final String KEY_SLASH_WAVE = "affix.combat_styles.effect.slash_wave";
    private static final String KEY_PROJECTILE = "affix.combat_styles.effect.projectile";
    private static final String KEY_PROJECTILE_COUNT = "affix.combat_styles.effect.projectile_count";
    private static final String KEY_PROJECTILE_DAMAGE = "affix.combat_styles.effect.projectile_damage";
    private static final String KEY_CAST_SPELL = "affix.combat_styles.effect.cast_spell";
    private static final String KEY_CAST_SPELL_SELF = "affix.combat_styles.effect.cast_spell_self";
    private static final String KEY_CAST_SPELL_DAMAGE = "affix.combat_styles.effect.cast_spell_damage";
    private static final String KEY_SPEC_FLAT = "affix.combat_styles.spec.flat";
    private static final String KEY_SPEC_RATIO = "affix.combat_styles.spec.ratio";
    private static final String KEY_ONLY_TARGET_EFFECTS = "affix.combat_styles.effect.only_target_effects";
    private static final String KEY_ONLY_TARGET_BURNING = "affix.combat_styles.effect.only_target_burning";
    private static final String KEY_ONLY_TARGET_NOT_BURNING = "affix.combat_styles.effect.only_target_not_burning";
    private static final String EFFECT_SEPARATOR = ", ";
    private static final String KEY_SPEC_OF_HIT = "affix.combat_styles.spec.of_hit";
    private static final String KEY_SPEC_MAX_HEALTH = "affix.combat_styles.spec.max_health";
    private static final String KEY_SPEC_MISSING_HEALTH = "affix.combat_styles.spec.missing_health";
    private static final String KEY_SPEC_SELF_MISSING = "affix.combat_styles.spec.self_missing";
    private static final String KEY_SPEC_SCALED = "affix.combat_styles.spec.scaled";
    private static final String KEY_SPEC_SCALE_PER_POINT = "affix.combat_styles.spec.scale_per_point";
    private static final String KEY_SPEC_SCALE_MULTIPLIER = "affix.combat_styles.spec.scale_multiplier";
    private static final String KEY_SPEC_SCALE_DIVISOR = "affix.combat_styles.spec.scale_divisor";
    private static final String KEY_SPEC_SCALE_CAP = "affix.combat_styles.spec.scale_cap";
    private static final String KEY_SPEC_STRONGEST = "affix.combat_styles.spec.strongest";
    private static final String KEY_SPEC_OR = "affix.combat_styles.spec.or";
    /** Critical-strike lines. */
    private static final String KEY_CRIT_LINE = "affix.combat_styles.effect.crit";
    private static final String KEY_CRIT_HINT = "affix.combat_styles.effect.crit_hint";
    /** Variant of the hint listing the crit chances resolved against the viewer. */
    private static final String KEY_CRIT_HINT_CHANCE = "affix.combat_styles.effect.crit_hint_chance";
    private static final String KEY_CONDITION_SCOPE = "condition";
    /** Appended directly after the merged gate header, with no space before it. */
    private static final String HEADER_END = ":";
    private static final String KEY_ONLY_CRIT = "affix.combat_styles.condition.only_crit";
    private static final String KEY_ONLY_CRIT_MISSED = "affix.combat_styles.condition.only_crit_missed";
    private static final String KEY_RATIO_PLUS_FLAT = "affix.combat_styles.effect.ratio_plus_flat";
    private static final String KEY_CRIT_GROUP = "affix.combat_styles.effect.crit_group";
    private static final String KEY_CRIT_PART = "affix.combat_styles.effect.crit_part";
    private static final String KEY_CRIT_TIMES = "affix.combat_styles.effect.crit_times";
    private static final String KEY_CRIT_PLUS = "affix.combat_styles.effect.crit_plus";
    private static final String KEY_LIST_PAIR = "affix.combat_styles.effect.list_pair";
    private static final String KEY_ON_CRIT = "affix.combat_styles.effect.on_crit";
    private static final String KEY_ON_NO_CRIT = "affix.combat_styles.effect.on_no_crit";
    /** Extra nesting depth of a crit reaction's payload under its header. */
    private static final int REACTION_DEPTH = 2;
    /** Paths whose own lines place crit details directly. */
    private static final String KEY_DAMAGE_PATH = "damage";
    private static final String KEY_DAMAGES_PATH = "damages";
    private static final String KEY_IGNITE_PATH = "ignite";
    private static final String KEY_SPLASH_PATH = "splash";
    private static final String KEY_PROJECTILES_PATH = "projectiles";
    /** Prefixes of every path whose lines place their own details — paths outside are unplaced. */
    private static final List<String> PLACED_CRIT_PREFIXES = List.of(KEY_DAMAGE_PATH, KEY_DAMAGES_PATH,
            KEY_IGNITE_PATH, KEY_SPLASH_PATH, KEY_PROJECTILES_PATH);
    private static final String KEY_CRIT_SCALES = "affix.combat_styles.effect.crit_scales";
    private static final String LIST_JOIN = ", ";
    private static final String PATH_SEPARATOR = "/";
    private static final String KEY_WITH_BONUS = "affix.combat_styles.effect.with_bonus";
    private static final String KEY_WITH_MULTIPLIER = "affix.combat_styles.effect.with_multiplier";
    private static final String KEY_WITH_PENALTY = "affix.combat_styles.effect.with_penalty";
    private static final String KEY_SCALED_VALUE = "affix.combat_styles.effect.scaled_value";
    private static final String KEY_SCALED_DETAIL_SCOPE = "scaled";
    /** Bonuses smaller than this are shown as no bonus at all. */
    private static final float BONUS_EPSILON = 0.0001F;
    private static final double PERCENT_SCALE = 100.0;
    private static final String KEY_DAMAGE_MULTIPLIED = "affix.combat_styles.effect.damage_multiplied";
    private static final String KEY_DAMAGE_FIELD = "damage";
    private static final String KEY_DAMAGES_FIELD = "damages";
    private static final String PATH_JOIN = "/";
    private static final String KEY_SCALING_SCOPE = "scaling";
    private static final String KEY_ANY_SPELL_POWER = "affix.combat_styles.spec.any_spell_power";
    private static final String KEY_STRONGEST_SCHOOL = "affix.combat_styles.effect.strongest_school";
    private static final String KEY_BONUS_SCALED = "affix.combat_styles.effect.bonus_scaled";
    private static final String PERCENT = "%";
    private static final String SPELL_POWER_PREFIX = "spell_power:";
    private static final int GROUPED_SCHOOLS_MIN = 2;
    private static final String KEY_SPEC_MULTIPLIED = "affix.combat_styles.spec.multiplied";
    private static final String KEY_SPEC_AND = "affix.combat_styles.spec.and";
    private static final String KEY_EFFECT = "affix.combat_styles.effect.status";
    private static final String KEY_SELF = "affix.combat_styles.effect.self";
    private static final String KEY_SCALES = "affix.combat_styles.effect.scales";
    private static final String KEY_SCALES_SCHOOL = "affix.combat_styles.effect.scales_school";
    private static final String KEY_ATTUNED = "affix.combat_styles.effect.attuned";
    private static final String KEY_ARMOUR = "affix.combat_styles.effect.ignores_armour";
    private static final String KEY_CHANCE = "affix.combat_styles.effect.chance";
    /** "as [school]" suffix. */
    private static final String KEY_AS_SCHOOL = "affix.combat_styles.effect.as_school";
    private static final String KEY_DASH = "affix.combat_styles.effect.dash";
    private static final String KEY_DASH_TARGET = "affix.combat_styles.effect.dash_target";
    private static final String KEY_DASH_BACK = "affix.combat_styles.effect.dash_back";
    private static final String KEY_EXECUTE = "affix.combat_styles.effect.execute";
    private static final String KEY_EXECUTE_KILL = "affix.combat_styles.effect.execute_kill";
    private static final String KEY_REPEAT_ON_KILL = "affix.combat_styles.effect.repeat_on_kill";
    private static final String KEY_REFUND_SLOT = "affix.combat_styles.effect.refund_slot";
    private static final String KEY_CHAIN = "affix.combat_styles.effect.chain";
    private static final String KEY_MOMENTUM = "affix.combat_styles.effect.momentum";
    private static final String KEY_HEAL = "affix.combat_styles.effect.heal";
    private static final String KEY_HEAL_ABSORB = "affix.combat_styles.effect.heal_absorb";
    private static final String KEY_DISARM = "affix.combat_styles.effect.disarm";
    private static final String KEY_VAULT = "affix.combat_styles.effect.vault";
    private static final String KEY_BLINK = "affix.combat_styles.effect.blink";
    private static final String KEY_BLINK_BEHIND = "affix.combat_styles.effect.blink_behind";
    private static final String KEY_BLINK_BACK = "affix.combat_styles.effect.blink_back";
    private static final String KEY_SHIELD = "affix.combat_styles.effect.shield";
    private static final String KEY_CLEAVE = "affix.combat_styles.effect.cleave";

    /* ══ conditions ════════════════════════════════════════════════════════ */
    /**
     * Gate phrases lead with "only"; when several are merged, every gate after the first drops the leading
     * {@link #KEY_ONLY_PREFIX}: "Only when A, B".
     */
    private static final String KEY_CONDITION_SELF_LOW = "affix.combat_styles.effect.condition_self_low";
    private static final String KEY_CONDITION_SELF_HIGH = "affix.combat_styles.effect.condition_self_high";
    private static final String KEY_CONDITION_TARGET_LOW = "affix.combat_styles.effect.condition_target_low";
    private static final String KEY_CONDITION_TARGET_HIGH = "affix.combat_styles.effect.condition_target_high";
    private static final String KEY_ONLY_TARGET_LOW = "affix.combat_styles.effect.only_target_low";
    private static final String KEY_ONLY_TARGET_HIGH = "affix.combat_styles.effect.only_target_high";
    private static final String KEY_ONLY_SELF_LOW = "affix.combat_styles.effect.only_self_low";
    private static final String KEY_ONLY_SELF_HIGH = "affix.combat_styles.effect.only_self_high";
    private static final String KEY_CONDITION_BEHIND = "affix.combat_styles.effect.condition_behind";
    private static final String KEY_CONDITION_AIRBORNE = "affix.combat_styles.effect.condition_airborne";
    private static final String KEY_CONDITION_SPRINTING = "affix.combat_styles.effect.condition_sprinting";
    private static final String KEY_CONDITION_CROUCHING = "affix.combat_styles.effect.condition_crouching";
    private static final String KEY_ONLY_CROUCHING = "affix.combat_styles.effect.only_crouching";
    private static final String KEY_CONDITION_NIGHT = "affix.combat_styles.effect.condition_night";
    private static final String KEY_ONLY_PREFIX = "affix.combat_styles.effect.only_prefix";
    private static final String KEY_ONLY_STATE = "affix.combat_styles.effect.only_state";
    private static final String KEY_ONLY_BEHIND = "affix.combat_styles.effect.only_behind";
    private static final String KEY_ONLY_AIRBORNE = "affix.combat_styles.effect.only_airborne";
    private static final String KEY_ONLY_SPRINTING = "affix.combat_styles.effect.only_sprinting";
    private static final String KEY_ONLY_NIGHT = "affix.combat_styles.effect.only_night";
    private static final String KEY_ONLY_AFTER_HURT = "affix.combat_styles.effect.only_after_hurt";
    private static final String KEY_ONLY_ON_MISS = "affix.combat_styles.effect.only_on_miss";
    private static final String KEY_ONLY_DAMAGE_TYPE = "affix.combat_styles.effect.only_damage_type";
    private static final String KEY_ONLY_TAKEN_DAMAGE_TYPE = "affix.combat_styles.effect.only_taken_damage_type";
    private static final String TYPE_SEPARATOR = ", ";
    /** Marks a tag id rather than a single entry. */
    private static final String TAG_MARK = "#";
    private static final String KEY_HASTEN = "affix.combat_styles.effect.hasten";
    private static final String KEY_ORDERS = "affix.combat_styles.effect.orders";
    private static final String KEY_QUICKEN = "affix.combat_styles.effect.quicken";
    private static final String KEY_QUICKEN_CHANCE = "affix.combat_styles.effect.quicken_chance";
    /** Only non-default target sets are worth a line — every other set is the obvious one. */
    private static final String KEY_ORDERS_TARGETS = "affix.combat_styles.effect.orders_targets";
    private static final String KEY_TARGETING = "affix.combat_styles.targeting.";
    /* ══ chain conditions ══════════════════════════════════════════════════ */
    /** Slot lines — the whole slot listing is passed as one comma-joined argument. */
    private static final String KEY_SLOT_AT = "affix.combat_styles.effect.slot_at";
    /** Slot listing together with the multiplier. */
    private static final String KEY_SLOT_AT_BONUS = "affix.combat_styles.effect.slot_at_bonus";
    /** Summon line for more than one entity. */
    private static final String KEY_SUMMON_COUNT = "affix.combat_styles.effect.summon_count";
    private static final String KEY_SLOT_FIRST = "affix.combat_styles.effect.slot_first";
    private static final String KEY_SLOT_NOT_FIRST = "affix.combat_styles.effect.slot_not_first";
    private static final String KEY_SLOT_LAST = "affix.combat_styles.effect.slot_last";
    private static final String KEY_SLOT_NOT_LAST = "affix.combat_styles.effect.slot_not_last";
    private static final String KEY_SLOT_FROM_END = "affix.combat_styles.effect.slot_from_end";
    private static final String KEY_SLOT_AFTER = "affix.combat_styles.effect.slot_after";
    /* plain slot phrasings — the same rules without a multiplier, used when the multiplier is plain */
    private static final String KEY_SLOT_FIRST_PLAIN = "affix.combat_styles.effect.slot_first_plain";
    private static final String KEY_SLOT_NOT_FIRST_PLAIN = "affix.combat_styles.effect.slot_not_first_plain";
    private static final String KEY_SLOT_LAST_PLAIN = "affix.combat_styles.effect.slot_last_plain";
    private static final String KEY_SLOT_NOT_LAST_PLAIN = "affix.combat_styles.effect.slot_not_last_plain";
    private static final String KEY_SLOT_AFTER_PLAIN = "affix.combat_styles.effect.slot_after_plain";
    private static final String KEY_SLOT_AFTER_CATEGORY_PLAIN = "affix.combat_styles.effect.slot_after_category_plain";
    private static final String KEY_REQUIRES_ATTACKS = "affix.combat_styles.effect.requires_attacks";
    private static final String KEY_PER_PRECEDING = "affix.combat_styles.effect.per_preceding";
    private static final String KEY_PER_PRECEDING_CAPPED = "affix.combat_styles.effect.per_preceding_capped";
    private static final String KEY_SAME_TARGET = "affix.combat_styles.effect.same_target";
    /** Takes the category as given. */
    private static final String KEY_SLOT_AFTER_CATEGORY = "affix.combat_styles.effect.slot_after_category";
    private static final String KEY_ATTRIBUTE_SELF = "affix.combat_styles.effect.attribute_self";
    private static final String KEY_ATTRIBUTE_TARGET = "affix.combat_styles.effect.attribute_target";
    private static final String KEY_ATTRIBUTE_STACKS = "affix.combat_styles.effect.attribute_stacks";
    private static final String KEY_ATTACK_ATTRIBUTE = "affix.combat_styles.effect.attack_attribute";
    private static final String KEY_ATTACK_ATTRIBUTE_ONCE = "affix.combat_styles.effect.attack_attribute_once";
    private static final String KEY_ECHO = "affix.combat_styles.effect.echo";
    private static final String KEY_COMMANDS = "affix.combat_styles.effect.commands";
    private static final String KEY_COOLDOWN = "affix.combat_styles.effect.cooldown";
    private static final String KEY_TARGET_CAP = "affix.combat_styles.effect.target_cap";
    private static final String KEY_COST_HEALTH = "affix.combat_styles.effect.cost_health";
    private static final String KEY_COST_HUNGER = "affix.combat_styles.effect.cost_hunger";
    private static final String KEY_COST_LEVELS = "affix.combat_styles.effect.cost_levels";
    private static final String KEY_COST_CANCELS = "affix.combat_styles.effect.cost_cancels";
    /** Shown when a cost the wearer cannot afford does not cancel the effect. */
    private static final String KEY_COST_ANYWAY = "affix.combat_styles.effect.cost_anyway";
    private static final String KEY_SUMMON_DAMAGE = "affix.combat_styles.effect.summon_damage";
    private static final String KEY_RAISE = "affix.combat_styles.effect.raise_dead";
    private static final String KEY_RAISE_ONLY = "affix.combat_styles.effect.raise_dead_only";
    private static final String KEY_RAISE_NEVER = "affix.combat_styles.effect.raise_dead_never";
    private static final String KEY_RAISE_PROFILE = "tooltip.combat_styles.raise_dead_profile.";
    private static final String KEY_SUMMON = "affix.combat_styles.effect.summon";

    /* ══ triggers ══════════════════════════════════════════════════════════ */
    private static final int TICKS_PER_SECOND = 20;

    private static final String KEY_ON_SWING = "affix.combat_styles.trigger.on_swing";
    private static final String KEY_ON_HIT = "affix.combat_styles.trigger.on_hit";
    /** Heading for the lines both phases share. */
    private static final String KEY_ON_BOTH = "affix.combat_styles.trigger.on_both";
    /** Heading for the swing lines the hit does not share. */
    private static final String KEY_ON_SWING_ONLY = "affix.combat_styles.trigger.on_swing_only";
    private static final String KEY_ON_HIT_ONLY = "affix.combat_styles.trigger.on_hit_only";
    static void phaseOf(List<class_2561> lines, String phase) {
        // No-op for a plain list, so the same build code feeds both plain tooltips and structured
        // diffs.
        if (lines instanceof EffectLines tagged) tagged.phase(phase);
    }

    /**
     * Emit tagged lines — structured layers keep their tags, plain ones get just the lines.
     */
    static void emit(List<class_2561> lines, List<EffectLines.Tagged> tagged) {
        if (lines instanceof EffectLines target) target.addTagged(tagged);
        else for (EffectLines.Tagged line : tagged) lines.add(line.line());
    }

    /**
     * Placed-scope shorthand — no-op unless the build is structured.
     */
    static void scopeOf(List<class_2561> lines, String scope) {
        if (lines instanceof EffectLines tagged) tagged.scope(scope);
    }

    /**
     * Placed-scope shorthand for one entry of a list section.
     */
    static void scopeOf(List<class_2561> lines, String list, int index) {
        if (lines instanceof EffectLines tagged) tagged.scope(list, index);
    }

    /**
     * What a projectile is called: its given name, else its spell, else its entity.
     */
    private static class_2561 firedName(AffixEffects.Projectile projectile) {
        // A given name beats the spell, and the spell beats the entity.
        if (!projectile.name().isBlank()) return class_2561.method_43470(projectile.name());
        if (!projectile.spellProjectile().isEmpty()) return StyleText.spellName(projectile.spellProjectile().spell());
        return StyleText.registryName(projectile.entity());
    }

    private AffixText() {
    }

    public static class_2561 name(StyleAffix affix) {
        return class_2561.method_48321(affix.nameKey(), affix.fallbackName()).method_27692(affix.rarity().color());
    }

    public static void appendEffects(StyleAffix affix, List<class_2561> lines) {
        appendEffects(affix, lines, true);
    }

    /**
     * The "was → now" line for a changed line. Returns {@code after} untouched when both read the same.
     * <p>
     * The diff is word-level: only the words that changed are set against each other. When the two sides share too
     * little for that, the whole old line is shown before the new one instead.
     */
    public static class_2561 compared(class_2561 before, class_2561 after) {
        String was = before.getString();
        String now = after.getString();
        // Equality is by plain text, so a line whose style alone changed is returned as the new
        // line with no marker.
        if (was.equals(now)) return after;
        class_2561 inline = inlineDiff(was, now);
        return inline != null ? inline : wholeLineDiff(was, after);
    }

    /**
     * The old text loses its styling and is dimmed; the new line keeps its own.
     */
    private static class_2561 wholeLineDiff(String was, class_2561 after) {
        return class_2561.method_43470(was).method_27692(FRAME)
                .method_10852(class_2561.method_43470(" " + ARROW + " ").method_27692(FRAME))
                .method_10852(after);
    }

    /**
     * The inline diff itself, or {@code null} when more than half of the words changed.
     */
    private static class_2561 inlineDiff(String was, String now) {
        // The -1 limit keeps trailing empty words, so a trailing or doubled space counts as a word
        // of its own on both sides alike.
        List<String> oldWords = List.of(was.split(WORD_SPLIT, -1));
        List<String> newWords = List.of(now.split(WORD_SPLIT, -1));

        class_5250 line = class_2561.method_43473();
        int changed = 0;
        int oldAt = 0;
        int newAt = 0;
        while (oldAt < oldWords.size() || newAt < newWords.size()) {
            if (oldAt < oldWords.size() && newAt < newWords.size()
                    && oldWords.get(oldAt).equals(newWords.get(newAt))) {
                // Every kept word and every changed run gets a space after it, so the built line
                // ends in a space.
                line.method_10852(class_2561.method_43470(oldWords.get(oldAt)).method_27692(BODY))
                        .method_10852(class_2561.method_43470(WORD_SPLIT));
                oldAt++;
                newAt++;
                continue;
            }
            // Reached on a mismatch, or when one side has run out. The returned pair never lies
            // before the current positions and always moves at least one of them forward, so the
            // loop always ends.
            int[] resync = resyncAt(oldWords, newWords, oldAt, newAt);
            int oldRun = resync[0];
            int newRun = resync[1];
            String removed = String.join(WORD_SPLIT, oldWords.subList(oldAt, oldRun));
            String added = String.join(WORD_SPLIT, newWords.subList(newAt, newRun));
            // A run counts as many changed words as its longer side, so two words replaced by one
            // count as two.
            changed += Math.max(oldRun - oldAt, newRun - newAt);
            // A pure insertion has an empty removed side and a pure deletion an empty added side.
            // The arrow follows only a removed run.
            if (!removed.isEmpty()) {
                line.method_10852(class_2561.method_43470(removed).method_27692(FRAME))
                        .method_10852(class_2561.method_43470(WORD_SPLIT + ARROW + WORD_SPLIT).method_27692(FRAME));
            }
            if (!added.isEmpty()) {
                line.method_10852(class_2561.method_43470(added).method_27692(HIGHLIGHT))
                        .method_10852(class_2561.method_43470(WORD_SPLIT));
            }
            oldAt = oldRun;
            newAt = newRun;
        }
        // The limit is half the word count of the longer side. "Deals 10% damage" against "Deals
        // 15% damage" has one changed run of one word, and 1 * 2 > 3 is false, so it reads "Deals
        // 10% → 15% damage". With 3 of 4 words changed, 6 > 4 gives null and the caller shows the
        // whole old line instead.
        return changed * 2 > Math.max(oldWords.size(), newWords.size()) ? null : line;
    }

    /**
     * The smallest divergence at which both streams share a word again — returned as a position pair: result[0] is
     * the resync point in {@code oldWords}, result[1] the one in {@code newWords}. Falls back to the end on both
     * sides so the whole tails diff as one run.
     */
    private static int[] resyncAt(List<String> oldWords, List<String> newWords, int oldAt, int newAt) {
        // A span up to the longer remaining tail covers every pairing that can still match.
        int reach = Math.max(oldWords.size() - oldAt, newWords.size() - newAt);
        for (int span = 1; span <= reach; span++) {
            // Within one span every split of the skipped words between the two sides is tried,
            // from both ends. The first match found therefore skips the fewest words in total. In
            // the example above, after "Deals", span 2 skips "10%" on one side and "15%" on the
            // other and meets at "damage".
            for (int step = 0; step <= span; step++) {
                int oldProbe = oldAt + step;
                int newProbe = newAt + span - step;
                if (oldProbe < oldWords.size() && newProbe < newWords.size()
                        && oldWords.get(oldProbe).equals(newWords.get(newProbe))) return new int[]{oldProbe, newProbe};
                oldProbe = oldAt + span - step;
                newProbe = newAt + step;
                if (oldProbe < oldWords.size() && newProbe < newWords.size()
                        && oldWords.get(oldProbe).equals(newWords.get(newProbe))) return new int[]{oldProbe, newProbe};
            }
        }
        // Nothing left in common: both tails form one changed run.
        return new int[]{oldWords.size(), newWords.size()};
    }

    /**
     * The tuned affix's lines set against the base's: unchanged lines as they are, changed lines as a diff, and
     * new or dropped lines marked as such.
     */
    public static void appendTuned(StyleAffix base, StyleAffix tuned, List<class_2561> lines) {
        appendTuned(base, tuned, lines, false);
    }

    /**
     * @param changedOnly leave out the lines that did not change.
     */
    public static void appendTuned(StyleAffix base, StyleAffix tuned, List<class_2561> lines, boolean changedOnly) {
        List<EffectLines.Tagged> after = EffectLines.of(tuned).tagged();
        List<EffectLines.Tagged> before = EffectLines.of(base).tagged();
        // two passes: EXACT rendered text pairs first, so an unchanged line can never be consumed by
        // a different line that merely shares its tag — only then do the leftover same-tag lines
        // pair up as rewritings
        boolean[] takenOld = new boolean[before.size()];
        // partnerOf[i] is the old index paired with new line i, or NO_PARTNER. takenOld allows
        // each old line at most one partner across both passes.
        int[] partnerOf = new int[after.size()];
        Arrays.fill(partnerOf, NO_PARTNER);
        for (int index = 0; index < after.size(); index++) {
            partnerOf[index] = partnerFor(before, takenOld, after, index, true);
        }
        for (int index = 0; index < after.size(); index++) {
            if (partnerOf[index] == NO_PARTNER) {
                partnerOf[index] = partnerFor(before, takenOld, after, index, false);
            }
        }
        // The first old index not yet scanned for dropped lines.
        int emittedOld = 0;
        for (int index = 0; index < after.size(); index++) {
            int partner = partnerOf[index];
            class_2561 line = after.get(index).line();
            if (partner == NO_PARTNER) {
                lines.add(plated(line, KEY_LINE_NEW, GOOD));
                continue;
            }
            // Dropped old lines that stood above this partner come out just before the paired
            // line, so each removal shows near where it stood.
            emittedOld = appendDropped(before, takenOld, emittedOld, partner, lines);
            class_2561 was = before.get(partner).line();
            // Only exact-pass pairs can read the same here, because a second-pass pair would have
            // been taken in the exact pass had its text matched. With changedOnly they are left
            // out entirely.
            if (was.getString().equals(line.getString())) {
                if (!changedOnly) lines.add(line);
            } else {
                lines.add(compared(was, line));
            }
        }
        // Flush every old line after the last pairing. When nothing paired at all, this is every
        // old line.
        appendDropped(before, takenOld, emittedOld, before.size(), lines);
    }

    /**
     * The partner index for one new-side line, or {@link #NO_PARTNER}: the first untaken old line with the same tag
     * and the same ordinal within that tag — and, in the exact pass, the same rendered text.
     */
    private static int partnerFor(List<EffectLines.Tagged> before, boolean[] takenOld, List<EffectLines.Tagged> after, int index, boolean exact) {
        EffectLines.Tagged want = after.get(index);
        int ordinal = ordinalOf(after, index);
        for (int probe = 0; probe < before.size(); probe++) {
            // Lines pair only within one tag and at the same position among that tag's lines. The
            // second line with a given tag on the new side can only pair with the second line with
            // that tag on the old side.
            if (takenOld[probe] || !before.get(probe).tag().equals(want.tag())) continue;
            if (ordinalOf(before, probe) != ordinal) continue;
            if (exact && !before.get(probe).line().getString().equals(want.line().getString())) continue;
            takenOld[probe] = true;
            return probe;
        }
        return NO_PARTNER;
    }

    /**
     * The line's number among the lines with its tag, top to bottom.
     */
    private static int ordinalOf(List<EffectLines.Tagged> lines, int index) {
        // Counts over the whole list, taken or not, so a line's ordinal never depends on the
        // pairing done so far.
        String tag = lines.get(index).tag();
        int ordinal = 0;
        for (int probe = 0; probe < index; probe++) {
            if (lines.get(probe).tag().equals(tag)) ordinal++;
        }
        return ordinal;
    }

    /**
     * Emit the old-only lines between the previous pairing and the next one, dimmed and marked as removed. Returns
     * the new resume index.
     */
    private static int appendDropped(List<EffectLines.Tagged> before, boolean[] takenOld, int from, int until, List<class_2561> lines) {
        for (int index = from; index < until; index++) {
            if (takenOld[index]) continue;
            // The dropped line keeps its text but is dimmed before the marker goes in front of it.
            lines.add(plated(before.get(index).line().method_27661().method_27692(FRAME), KEY_LINE_REMOVED, BAD));
        }
        // Math.max keeps the resume point from moving back when a new line pairs an old line that
        // was already passed. Every old index below it has been scanned exactly once, so each
        // dropped line appears once.
        return Math.max(from, until);
    }

    /**
     * The line behind a coloured change marker.
     */
    private static class_2561 plated(class_2561 line, String markerKey, class_124 colour) {
        // The marker goes in front of the line, separated by one space.
        return class_2561.method_43471(markerKey).method_27692(colour)
                .method_10852(class_2561.method_43470(WORD_SPLIT))
                .method_10852(line);
    }

    public static void appendEffects(StyleAffix affix, List<class_2561> lines, boolean headings) {
        // The effect lines use numbers resolved against the viewer. The scaling notes at the end
        // are built from the affix as given, so they can set each base against its bonus.
        StyleAffix shown = liveFor(affix);
        for (DamageBonus bonus : shown.damageBonus()) {
            lines.add(bonus.describe().method_27692(BODY));
        }
        // When both phases carry effects, lines that read the same for both are said once under a shared
        // heading; the rest come out split, each labelled.
        boolean both = !shown.onSwing().isEmpty() && !shown.onHit().isEmpty();
        if (both) {
            appendBothPhases(shown, lines, headings);
        } else {
            if (!shown.onSwing().isEmpty()) {
                phaseOf(lines, PHASE_SWING);
                appendTrigger(shown, shown.onSwing(), lines);
            }
            if (!shown.onHit().isEmpty()) {
                phaseOf(lines, PHASE_HIT);
                appendTrigger(shown, shown.onHit(), lines);
            }
        }
        appendScaling(affix, lines);
    }

    /**
     * The scaled numbers resolved against the current viewer. In the detailed view, without a viewer, or without
     * scaled numbers, the affix stands as it is.
     */
    private static StyleAffix liveFor(StyleAffix affix) {
        class_1657 viewer = TooltipContextAccess.viewer();
        // The detailed view keeps the affix unresolved so its lines can show base and bonus apart.
        // With no viewer or no scaled number there is nothing to resolve.
        if (ItemTooltip.detailed() || viewer == null
                || (!ScaledNumbers.has(affix.onHit()) && !ScaledNumbers.has(affix.onSwing()))) return affix;
        return affix.withPayloads(
                ScaledNumbers.resolved(affix.onHit(), viewer),
                ScaledNumbers.resolved(affix.onSwing(), viewer));
    }

    /** A ratio as a percent string. */
    private static String percentOf(float ratio) {
        return StyleText.formatDecimal(ratio * PERCENT_SCALE) + PERCENT;
    }

    /**
     * The damage ratio as it lands for the viewer — scaling resolved, and in the detailed view the base shown with
     * the bonus on top.
     */
    private static String scaledPercent(AffixEffects.Damage damage) {
        class_1657 viewer = TooltipContextAccess.viewer();
        // A negative ratio shows as 0%.
        float base = Math.max(0, damage.ratio());
        if (damage.scaling().isEmpty() || viewer == null) return percentOf(base);
        float now = AffixImpacts.ratioOf(viewer, damage);
        // The short view, or scaling that did not move the ratio, shows just the resolved percent.
        // A base of 0.5 resolving to 0.65 reads "65%" short, and in the detailed view "50%" with a
        // 15% bonus.
        if (!ItemTooltip.detailed() || now == base) return percentOf(now);
        return net.minecraft.class_2561.method_43469(KEY_WITH_BONUS,
                percentOf(base), percentOf(now - base)).getString();
    }

    /**
     * The damage amount: the percent alone, the flat amount alone, or both when a ratio is shown next to a flat
     * amount.
     */
    private static String damageAmount(AffixEffects.Damage damage) {
        float flat = Math.max(0, damage.flat());
        // A flat amount is paired with a percent only when a percent means something: a positive
        // ratio, scaling, conversion or amplification. Flat 4 with ratio 0.25 gives the
        // ratio-plus-flat phrase with "25%" and "4"; flat 4 with ratio 0 gives just "4".
        boolean ratioShown = damage.ratio() > 0 || damage.scaling().isPresent() || damage.converts() || damage.amplifies();
        // With no positive flat amount the percent stands alone, even when it reads 0%.
        if (flat <= 0) return scaledPercent(damage);
        String flatText = StyleText.formatDecimal(flat);
        return ratioShown ? net.minecraft.class_2561.method_43469(KEY_RATIO_PLUS_FLAT,
                scaledPercent(damage), flatText).getString() : flatText;
    }

    /**
     * The scaling and crit notes for every scaled number of the affix: a crit hint in the short view, the unplaced
     * details in the detailed view, and the crit reactions in both.
     */
    private static void appendScaling(StyleAffix affix, List<class_2561> lines) {
        // Swing numbers come first, then hit numbers. A hit number at the same path replaces the
        // swing one but keeps its place in the order.
        Map<String, ScaledNumber> numbers = new LinkedHashMap<>(ScaledNumbers.entriesOf(affix.onSwing()));
        numbers.putAll(ScaledNumbers.entriesOf(affix.onHit()));
        List<String> sources = new ArrayList<>();
        boolean crits = false;
        for (ScaledNumber number : numbers.values()) {
            // Each source id is collected once, in first-seen order. Here the list only decides
            // whether there is anything to say.
            for (String source : number.sources()) if (!sources.contains(source)) sources.add(source);
            crits |= number.crit().isPresent();
        }
        // With neither a scaled source nor a crit, no scaling scope is opened and no line is
        // added.
        if (sources.isEmpty() && !crits) return;
        scopeOf(lines, KEY_SCALING_SCOPE);
        class_1657 viewer = TooltipContextAccess.viewer();
        if (!ItemTooltip.detailed()) {
            // The short view gets only the hint and the detailed view only the unplaced details.
            // Crit reactions follow in both views.
            if (crits) lines.add(TooltipGem.detail(ItemTooltip.marked(critHint(numbers, viewer).method_27692(FRAME))));
        } else {
            appendUnplacedDetails(numbers, viewer, lines);
        }
        appendCritReactions(affix, numbers, lines);
    }

    /**
     * The crit hint, listing the distinct crit chances resolved against the viewer when there are any.
     */
    private static net.minecraft.class_5250 critHint(Map<String, ScaledNumber> numbers, class_1309 viewer) {
        // The set drops repeated chance text, so two crits at 25% list "25%" once.
        java.util.Set<String> chances = new java.util.LinkedHashSet<>();
        for (ScaledNumber number : numbers.values()) {
            number.crit().map(ScaledNumber.Crit::effective).ifPresent(crit ->
                    chances.add(percentOf(crit.chanceFor(viewer))));
        }
        return chances.isEmpty() ? class_2561.method_43471(KEY_CRIT_HINT) : class_2561.method_43469(
                KEY_CRIT_HINT_CHANCE, String.join(LIST_JOIN, chances));
    }

    /**
     * The details of the scaled numbers that no effect line places under itself.
     */
    private static void appendUnplacedDetails(Map<String, ScaledNumber> numbers, class_1309 viewer, List<class_2561> lines) {
        Map<String, ScaledNumber> unplaced = new LinkedHashMap<>();
        for (Map.Entry<String, ScaledNumber> entry : numbers.entrySet()) {
            // Numbers under the damage, damages, ignite, splash and projectiles paths are printed
            // beneath their own effect lines by appendCritsUnder. Only the rest gather here.
            if (!placedUnderLine(entry.getKey())) unplaced.put(entry.getKey(), entry.getValue());
        }
        appendScaledDetails(unplaced, viewer, lines);
    }

    /**
     * Source ids in read order, as a comma list.
     */
    private static net.minecraft.class_5250 sourceNames(List<String> sources) {
        net.minecraft.class_5250 names = class_2561.method_43473();
        for (int index = 0; index < sources.size(); index++) {
            if (index > 0) names.method_10852(class_2561.method_43470(LIST_JOIN));
            names.method_10852(StyleText.scalingSourceName(sources.get(index)));
        }
        return names;
    }

    /**
     * The crit reactions, one per crit group (or per path for ungrouped crits): a header for the crit and for the
     * miss, each over its payload. Crits with neither reaction are skipped.
     */
    private static void appendCritReactions(StyleAffix affix, Map<String, ScaledNumber> numbers, List<class_2561> lines) {
        Map<String, ScaledNumber.Crit> reactions = new LinkedHashMap<>();
        for (Map.Entry<String, ScaledNumber> entry : numbers.entrySet()) {
            ScaledNumber.Crit crit = entry.getValue().crit().map(ScaledNumber.Crit::effective).orElse(null);
            // The effective crit is read. A crit with neither reaction produces nothing.
            if (crit == null || (crit.onCrit().isEmpty() && crit.onNoCrit().isEmpty())) continue;
            // A grouped crit is keyed by its group, so every value sharing that group gives one
            // reaction, taken from the first one seen. An ungrouped crit is keyed by its own path.
            reactions.putIfAbsent(crit.group().orElse(entry.getKey()), crit);
        }
        for (Map.Entry<String, ScaledNumber.Crit> reaction : reactions.entrySet()) {
            ScaledNumber.Crit crit = reaction.getValue();
            class_2561 name = crit.group().isPresent()
                    ? class_2561.method_43470(critName(crit.group().get())) : valueLabel(reaction.getKey());
            crit.onCrit().ifPresent(payload -> appendReaction(affix, KEY_ON_CRIT, name, payload, lines));
            crit.onNoCrit().ifPresent(payload -> appendReaction(affix, KEY_ON_NO_CRIT, name, payload, lines));
        }
    }

    private static void appendReaction(StyleAffix affix, String headerKey, class_2561 name, AffixEffects.OnHit reaction, List<class_2561> lines) {
        // The payload is built into a plain list, so it carries no phase or scope tags of its own
        // and can be indented as a whole.
        List<class_2561> payload = new ArrayList<class_2561>();
        appendTrigger(affix, reaction, payload);
        // No header is added when the payload has no lines.
        if (payload.isEmpty()) return;
        lines.add(TooltipGem.detail(class_2561.method_43469(headerKey, name).method_27692(HEADER)));
        for (class_2561 line : payload) {
            // Each payload line keeps its own depth plus REACTION_DEPTH, so lines nested in the
            // payload stay nested under the header.
            lines.add(TooltipGem.detail(line, TooltipGem.depthOf(line) + REACTION_DEPTH));
        }
    }

    /**
     * Whether an effect line places the details of {@code path} under itself.
     */
    private static boolean placedUnderLine(String path) {
        for (String prefix : PLACED_CRIT_PREFIXES) {
            // The separator check stops one prefix from matching a longer name. "damages/1"
            // matches the "damages" prefix but not "damage", and "ignite" matches only "ignite"
            // itself or "ignite/...".
            if (path.equals(prefix) || path.startsWith(prefix + PATH_SEPARATOR)) return true;
        }
        return false;
    }

    /**
     * The scaled details of every number at or under {@code prefix}, placed beneath the effect line — detailed view
     * only.
     */
    private static void appendCritsUnder(AffixEffects.OnHit onHit, String prefix, List<class_2561> lines) {
        // No-op in the short view, which shows only the crit hint.
        if (!ItemTooltip.detailed()) return;
        Map<String, ScaledNumber> placed = new LinkedHashMap<>();
        for (Map.Entry<String, ScaledNumber> entry : ScaledNumbers.entriesOf(onHit).entrySet()) {
            String path = entry.getKey();
            if (path.equals(prefix) || path.startsWith(prefix + PATH_SEPARATOR))
                placed.put(path, entry.getValue());
        }
        appendScaledDetails(placed, TooltipContextAccess.viewer(), lines);
    }

    /**
     * One line per scaled value and one per crit group.
     *
     * @param lines may be a structured {@code EffectLines}, which receives the lines nested.
     */
    private static void appendScaledDetails(Map<String, ScaledNumber> numbers, class_1309 viewer, List<class_2561> lines) {
        List<EffectLines.Tagged> detail = new ArrayList<EffectLines.Tagged>();
        Map<String, List<Map.Entry<String, ScaledNumber.Crit>>> crits = new LinkedHashMap<>();
        for (Map.Entry<String, ScaledNumber> entry : numbers.entrySet()) {
            String path = entry.getKey();
            ScaledNumber number = entry.getValue();
            // A number without sources gets no value line but can still add a crit line.
            if (!number.sources().isEmpty()) {
                detail.add(new EffectLines.Tagged(KEY_SCALED_DETAIL_SCOPE, TooltipGem.detail(
                        class_2561.method_43469(KEY_SCALED_VALUE,
                                        valueLabel(path),
                                        withBonus(number.base(), number.resolve(viewer), StyleText::formatDecimal),
                                        sourceNames(number.sources()))
                                .method_27692(FRAME))));
            }
            // The group key falls back to the value's own path, so an ungrouped crit forms a list
            // of one.
            number.crit().map(ScaledNumber.Crit::effective)
                    .ifPresent(crit -> crits.computeIfAbsent(crit.group().orElse(path), key -> new ArrayList<>())
                            .add(Map.entry(path, crit)));
        }
        // Crit lines follow all value lines, one per group, in first-seen order.
        for (List<Map.Entry<String, ScaledNumber.Crit>> shared : crits.values()) {
            detail.add(new EffectLines.Tagged(KEY_SCALED_DETAIL_SCOPE, TooltipGem.detail(critLine(shared, viewer))));
        }
        // A structured build files the lines nested under the current scope; a plain list just
        // receives them in order.
        if (lines instanceof EffectLines target) {
            target.addNested(detail, UnaryOperator.identity());
        } else {
            for (EffectLines.Tagged line : detail) lines.add(line.line());
        }
    }

    /**
     * {@code base} on its own while scaling hasn't moved the number, otherwise the base with the bonus or penalty
     * next to it.
     */
    private static class_2561 withBonus(float base, float total, Function<Float, String> format) {
        class_2561 shown = class_2561.method_43470(format.apply(base));
        float bonus = total - base;
        // Base 10 with total 12.5 shows "10" with a 2.5 bonus, and total 9 shows a penalty of 1.
        // Differences under 0.0001 count as none, so float noise never shows a bonus.
        if (Math.abs(bonus) < BONUS_EPSILON) return shown;
        String key = bonus > 0 ? KEY_WITH_BONUS : KEY_WITH_PENALTY;
        // The key carries the sign, so the amount is formatted as its magnitude.
        return class_2561.method_43469(key, shown, class_2561.method_43470(format.apply(Math.abs(bonus))));
    }

    /**
     * A scaled number resolved against the viewer — {@code fallback} stands where there is none.
     */
    private static class_2561 scaledShown(Optional<ScaledNumber> number, float fallback, class_1309 viewer, Function<Float, String> format) {
        // Without a scaled number there is no base to compare against, so the fallback is
        // formatted alone.
        return number.map(value -> withBonus(value.base(), value.resolve(viewer), format))
                .orElseGet(() -> class_2561.method_43470(format.apply(fallback)));
    }

    /**
     * One crit line: an ungrouped crit for its own value, a grouped crit for all the values it shares.
     */
    private static class_2561 critLine(List<Map.Entry<String, ScaledNumber.Crit>> shared, class_1309 viewer) {
        // shared is never empty, because appendScaledDetails creates each list together with its
        // first entry. An ungrouped list holds exactly one entry, since map paths are unique.
        ScaledNumber.Crit first = shared.getFirst().getValue();
        if (first.group().isEmpty()) {
            return class_2561.method_43469(KEY_CRIT_LINE,
                    valueLabel(shared.getFirst().getKey()),
                    critChance(first, viewer),
                    critAmount(first, viewer)).method_27692(FRAME);
        }
        List<class_2561> parts = new ArrayList<class_2561>();
        for (Map.Entry<String, ScaledNumber.Crit> part : shared) {
            parts.add(class_2561.method_43469(KEY_CRIT_PART,
                    valueLabel(part.getKey()),
                    critAmount(part.getValue(), viewer)));
        }
        // The group's chance is read from its first member; each member contributes only its own
        // amount.
        return class_2561.method_43469(KEY_CRIT_GROUP,
                critName(first.group().get()), critChance(first, viewer), joinedParts(parts)).method_27692(FRAME);
    }

    /**
     * Parts joined right-nested through the list-pair phrase.
     */
    private static class_2561 joinedParts(List<class_2561> parts) {
        // Right-nested: parts a, b, c become pair(a, pair(b, c)). A single part is returned
        // unwrapped.
        class_2561 joined = parts.getLast();
        for (int index = parts.size() - 2; index >= 0; index--) {
            joined = class_2561.method_43469(KEY_LIST_PAIR, parts.get(index), joined);
        }
        return joined;
    }

    /**
     * What a crit does to its value — "+x" when it adds, "x×" when it multiplies (2 when not set).
     */
    private static class_2561 critAmount(ScaledNumber.Crit crit, class_1309 viewer) {
        boolean adds = (crit.modeOrDefault()) == ScaledNumber.Crit.Mode.ADD_VALUE;
        // Fallbacks: an adding crit with no value reads +0, a multiplying one 2×.
        class_2561 amount = scaledShown(crit.effective().value(), adds ? ScaledNumber.Crit.NO_ADDITION : ScaledNumber.Crit.DEFAULT_MULTIPLIER, viewer, StyleText::formatDecimal);
        return class_2561.method_43469(adds ? KEY_CRIT_PLUS : KEY_CRIT_TIMES, amount);
    }

    /**
     * The path of the damage entry at {@code index} — the single damage first, then the numbered extras.
     */
    private static String damagePrefix(AffixEffects.OnHit onHit, int index) {
        // Paths follow allDamage order, single damage first. With a single damage, index 0 is
        // "damage" and index 2 is "damages/1"; without one, index 0 is "damages/0".
        if (onHit.damage().isEmpty()) return KEY_DAMAGES_FIELD + PATH_SEPARATOR + index;
        if (index == 0) return KEY_DAMAGE_FIELD;
        return KEY_DAMAGES_FIELD + PATH_SEPARATOR + (index - 1);
    }

    /**
     * A crit group's readable name.
     */
    private static String critName(String group) {
        return StyleText.prettify(LibraryRef.nameOf(group));
    }

    private static class_2561 critChance(ScaledNumber.Crit crit, class_1309 viewer) {
        class_2561 chance = scaledShown(crit.chance(), ScaledNumber.Crit.NO_CHANCE, viewer, AffixText::percentOf);
        List<String> sources = crit.chanceSources();
        return sources.isEmpty() ? chance : class_2561.method_43469(
                KEY_CRIT_SCALES, chance, sourceNames(sources));
    }

    /**
     * A path's readable label: under "/options/" its last part alone; otherwise the nearest earlier part that is not
     * a number, followed by the last part.
     */
    private static class_2561 valueLabel(String path) {
        // Splitting drops trailing empty parts.
        String[] parts = path.split(PATH_SEPARATOR);
        String last = parts[parts.length - 1];
        // Under an options path only the last part counts: "x/options/speed" is labelled from
        // "speed" alone.
        if (path.contains("/options/")) return class_2561.method_43470(StyleText.prettify(last));
        for (int index = parts.length - 2; index >= 0; index--) {
            String part = parts[index];
            // Numeric and empty parts are skipped, so "damages/0/ratio" is labelled from "damages"
            // and "ratio". A one-part path is labelled by itself.
            if (part.isEmpty() || Character.isDigit(part.charAt(0))) continue;
            return class_2561.method_43470(StyleText.prettify(part) + WORD_SPLIT + StyleText.prettify(last));
        }
        return class_2561.method_43470(StyleText.prettify(last));
    }

    /**
     * Both strike phases in one block: lines that read the same for the swing and the hit are said once.
     */
    private static void appendBothPhases(StyleAffix affix, List<class_2561> lines, boolean headings) {
        // Each phase is built into its own structured list, so both keep their tags and can be
        // compared by text.
        EffectLines swing = new EffectLines();
        swing.phase(PHASE_SWING);
        appendTrigger(affix, affix.onSwing(), swing);
        EffectLines hit = new EffectLines();
        hit.phase(PHASE_HIT);
        appendTrigger(affix, affix.onHit(), hit);

        // a swing line whose text also appears on the hit side is shared; hit lines left unmatched are hit-only
        Set<String> hitText = new LinkedHashSet<>();
        // The set holds each hit text once. A swing line that removes a text becomes shared, so
        // one hit text can be claimed by only one swing line.
        for (EffectLines.Tagged line : hit.tagged()) hitText.add(line.line().getString());
        List<EffectLines.Tagged> shared = new ArrayList<>();
        List<EffectLines.Tagged> swingOnly = new ArrayList<>();
        for (EffectLines.Tagged line : swing.tagged()) {
            if (hitText.remove(line.line().getString())) shared.add(line);
            else swingOnly.add(line);
        }
        List<EffectLines.Tagged> hitOnly = new ArrayList<>();
        // Hit lines whose text no swing line claimed are hit-only. Shared lines keep the swing
        // side's tags.
        for (EffectLines.Tagged line : hit.tagged()) {
            if (hitText.contains(line.line().getString())) {
                hitOnly.add(line);
            }
        }
        if (!shared.isEmpty()) {
            // With headings off, the lines are still split into the same three groups, just
            // unlabelled.
            if (headings) lines.add(class_2561.method_43471(KEY_ON_BOTH).method_27692(BODY));
            emit(lines, shared);
        }
        if (!swingOnly.isEmpty()) {
            // When nothing is shared, the plain phase headings are used; otherwise the "only"
            // headings.
            if (headings) lines.add(class_2561.method_43471(shared.isEmpty()
                    ? KEY_ON_SWING : KEY_ON_SWING_ONLY).method_27692(BODY));
            emit(lines, swingOnly);
        }
        if (!hitOnly.isEmpty()) {
            if (headings) lines.add(class_2561.method_43471(shared.isEmpty()
                    ? KEY_ON_HIT : KEY_ON_HIT_ONLY).method_27692(BODY));
            emit(lines, hitOnly);
        }
    }

    /**
     * Dash, execute, chain, momentum, heal, disarm, vault, blink, shield and cleave lines, then the attributes and
     * the scaled conditions.
     */
    private static void appendMechanics(AffixEffects.OnHit onHit, List<class_2561> lines) {
        // Each scope is set before its optional line, whether or not the line appears, so a
        // structured build files every line under the right name.
        scopeOf(lines, "dash");
        onHit.dash().ifPresent(dash -> lines.add(class_2561.method_43471(dash.towardTarget()
                        ? KEY_DASH_TARGET : dash.forward() < 0.0F ? KEY_DASH_BACK : KEY_DASH).method_27692(COND)));
        scopeOf(lines, "execute");
        // Ratios are shown as percents: a threshold of 0.2 reads "20". The instant-kill phrase
        // takes only the threshold.
        onHit.execute().ifPresent(execute -> lines.add(execute.instantKill()
                ? class_2561.method_43469(KEY_EXECUTE_KILL, StyleText.formatDecimal(execute.healthThreshold() * PERCENT_SCALE)).method_27692(BAD)
                : class_2561.method_43469(KEY_EXECUTE, StyleText.formatDecimal(execute.bonusRatio() * PERCENT_SCALE),
                StyleText.formatDecimal(execute.healthThreshold() * PERCENT_SCALE)).method_27692(BAD)));
        // The repeat-on-kill line stays under the execute scope.
        onHit.execute().filter(AffixEffects.Execute::repeatOnKill).ifPresent(execute -> lines.add(
                class_2561.method_43471(KEY_REPEAT_ON_KILL).method_27692(HEADER)));
        scopeOf(lines, "refundSlot");
        if (onHit.condition().refundSlot()) lines.add(class_2561.method_43471(KEY_REFUND_SLOT).method_27692(HEADER));
        scopeOf(lines, "chain");
        onHit.chain().ifPresent(chain -> lines.add(withSchool(class_2561.method_43469(KEY_CHAIN,
                chain.maxTargets(), StyleText.formatDecimal(chain.ratio() * PERCENT_SCALE)).method_27692(COND), onHit, chain)));
        scopeOf(lines, "momentum");
        onHit.momentum().ifPresent(momentum -> lines.add(class_2561.method_43469(KEY_MOMENTUM,
                StyleText.formatDecimal(momentum.perHitRatio() * (momentum.maxStacks() - 1) * PERCENT_SCALE)).method_27692(HEADER)));
        scopeOf(lines, "heal");
        onHit.heal().ifPresent(heal -> lines.add(heal.overheal()
                ? class_2561.method_43469(KEY_HEAL_ABSORB, StyleText.formatDecimal(heal.ratio() * PERCENT_SCALE)).method_27692(GOOD)
                : class_2561.method_43469(KEY_HEAL, heal.ratio() == 0.0F ? StyleText.formatDecimal(heal.flat())
                        : heal.flat() == 0.0F ? StyleText.formatDecimal(heal.ratio() * PERCENT_SCALE) + PERCENT
                        : class_2561.method_43469(KEY_RATIO_PLUS_FLAT, StyleText.formatDecimal(heal.ratio() * PERCENT_SCALE) + PERCENT,
                        StyleText.formatDecimal(heal.flat())).getString()).method_27692(GOOD)));
        scopeOf(lines, "disarm");
        onHit.disarm().ifPresent(disarm -> lines.add(class_2561.method_43469(KEY_DISARM,
                StyleText.formatDecimal(disarm.chance() * PERCENT_SCALE)).method_27692(BODY)));
        scopeOf(lines, "vault");
        onHit.vault().ifPresent(vault -> lines.add(class_2561.method_43471(KEY_VAULT).method_27692(BODY)));
        scopeOf(lines, "blink");
        // A negative distance is checked first and shown as its magnitude with the back phrase, so
        // behindTarget matters only for forward blinks.
        onHit.blink().ifPresent(blink -> lines.add(class_2561.method_43469(blink.distance() < 0.0F
                        ? KEY_BLINK_BACK : blink.behindTarget() ? KEY_BLINK_BEHIND : KEY_BLINK,
                StyleText.formatDecimal(Math.abs(blink.distance()))).method_27692(COND)));
        scopeOf(lines, "shield");
        onHit.shield().ifPresent(shield -> lines.add(class_2561.method_43469(KEY_SHIELD,
                StyleText.formatDecimal(shield.amount()), StyleText.formatDecimal(shield.duration() / (double) TICKS_PER_SECOND)).method_27692(GOOD)));
        scopeOf(lines, "cleave");
        onHit.cleave().ifPresent(cleave -> lines.add(withSchool(class_2561.method_43469(KEY_CLEAVE, cleave.maxTargets(),
                StyleText.formatDecimal(cleave.ratio() * PERCENT_SCALE) + PERCENT).method_27692(HEADER), onHit, cleave)));
        appendAttributes(onHit, lines);
        // the plain gates already lead the trigger as its header, so they are discarded here; only the
        // scaled condition lines land in the list
        appendCondition(onHit.condition(), amplifyRatioOf(onHit), lines, new ArrayList<class_2561>());
    }

    /**
     * The ratio of the first amplifying damage, or {@code 1} when none.
     */
    private static double amplifyRatioOf(AffixEffects.OnHit onHit) {
        // Only the first amplifying damage counts. With none, the percents in slot requirements
        // are left unscaled.
        return onHit.allDamage().stream().filter(AffixEffects.Damage::amplifies)
                .mapToDouble(AffixEffects.Damage::ratio).findFirst().orElse(1.0);
    }

    /**
     * Every plain gate of the trigger merged into one header line ahead of its effects.
     */
    private static void appendLeadingGates(AffixEffects.OnHit onHit, List<class_2561> lines) {
        List<class_2561> gates = new ArrayList<class_2561>();
        // The opposite split from appendMechanics: slot lines and scaled condition lines go into a
        // discarded list, and only the gates are kept.
        appendCondition(onHit.condition(), amplifyRatioOf(onHit), new ArrayList<class_2561>(), gates);
        class_2561 merged = mergeGates(gates);
        if (merged != null) {
            scopeOf(lines, KEY_CONDITION_SCOPE);
            // The colon goes onto a recoloured copy, so every part of the merged header reads in
            // the header colour, including gates that had a colour of their own.
            lines.add(TooltipGem.header(recolored(merged, HEADER).method_27693(HEADER_END)));
        }
    }

    private static void appendAttributes(AffixEffects.OnHit onHit, List<class_2561> lines) {
        int attributesAt = 0;
        for (AffixEffects.AttributeBonus bonus : onHit.attributes()) {
            scopeOf(lines, "attributes", attributesAt++);
            // Operations starting with "multiply" are ratios shown as percents (0.15 reads "15%");
            // others are raw amounts. Positive amounts get a "+". Zero gets no sign but is still
            // coloured as a gain.
            String amount = bonus.operation().startsWith("multiply")
                    ? StyleText.formatDecimal(bonus.amount() * PERCENT_SCALE) + PERCENT
                    : StyleText.formatDecimal(bonus.amount());
            if (bonus.amount() > 0) amount = '+' + amount;
            net.minecraft.class_5250 line = class_2561.method_43469(bonus.onTarget()
                            ? KEY_ATTRIBUTE_TARGET : KEY_ATTRIBUTE_SELF, amount,
                    StyleText.registryName(bonus.attribute()), StyleText.formatDecimal(bonus.duration() / (double) TICKS_PER_SECOND));
            // The stack count is added only when more than one stack is allowed.
            if (bonus.maxStacks() > 1) line.method_10852(class_2561.method_43470(WORD_SPLIT))
                    .method_10852(class_2561.method_43469(KEY_ATTRIBUTE_STACKS, bonus.maxStacks()));
            lines.add(line.method_27692(bonus.amount() >= 0 ? GOOD : BAD));
        }
        int attackAttributesAt = 0;
        for (AffixEffects.AttackAttributeBonus bonus : onHit.attackAttributes()) {
            scopeOf(lines, "attackAttributes", attackAttributesAt++);
            // The index still advances for a skipped zero bonus, so scope indexes always match
            // list positions.
            if (bonus.amount() == 0.0D) continue;
            String amount = bonus.operation().startsWith("multiply")
                    ? StyleText.formatDecimal(bonus.amount() * PERCENT_SCALE) + PERCENT
                    : StyleText.formatDecimal(bonus.amount());
            if (bonus.amount() > 0) amount = '+' + amount;
            lines.add(class_2561.method_43469(bonus.stacks() ? KEY_ATTACK_ATTRIBUTE : KEY_ATTACK_ATTRIBUTE_ONCE,
                    amount, StyleText.registryName(bonus.attribute())).method_27692(bonus.amount() >= 0 ? GOOD : BAD));
        }
        if (!onHit.commands().isEmpty()) {
            // Commands are only counted, never listed.
            lines.add(class_2561.method_43469(KEY_COMMANDS, onHit.commands().size()).method_27692(FRAME));
        }
        scopeOf(lines, "echo");
        onHit.echo().ifPresent(echo -> {
            // Zero repeats add no line, though the echo scope is still set.
            if (echo.times() > 0) lines.add(class_2561.method_43469(KEY_ECHO, echo.times(),
                    StyleText.formatDecimal(echo.delayTicks() / (double) TICKS_PER_SECOND),
                    StyleText.formatDecimal(echo.ratio() * PERCENT_SCALE)).method_27692(FRAME));
        });
        scopeOf(lines, "cooldown");
        onHit.cooldown().ifPresent(cooldown -> {
            // A zero-tick cooldown adds no line.
            if (cooldown.ticks() > 0) lines.add(class_2561.method_43469(KEY_COOLDOWN,
                    StyleText.formatDecimal(cooldown.ticks() / (double) TICKS_PER_SECOND)).method_27692(FRAME));
        });
        scopeOf(lines, "capsTargets");
        if (onHit.mechanics().capsTargets()) {
            lines.add(class_2561.method_43469(KEY_TARGET_CAP,
                    onHit.mechanics().maxTargetsPerSwing()).method_27692(FRAME));
        }
        scopeOf(lines, "cost");
        onHit.cost().ifPresent(cost -> {
            List<class_2561> costs = new ArrayList<class_2561>();
            if (cost.health() > 0) costs.add(class_2561.method_43469(KEY_COST_HEALTH,
                    StyleText.formatDecimal(cost.health())).method_27692(BAD));
            if (cost.hunger() > 0) costs.add(class_2561.method_43469(KEY_COST_HUNGER, cost.hunger()).method_27692(BAD));
            if (cost.experienceLevels() > 0) costs.add(class_2561.method_43469(KEY_COST_LEVELS, cost.experienceLevels()).method_27692(BAD));
            // mergeGates joins the costs with commas. A single cost comes back as it is, and no
            // cost gives null.
            class_2561 mergedCosts = mergeGates(costs);
            // Only health and level costs carry a note on falling short; a hunger cost alone never
            // does.
            boolean noted = cost.health() > 0 || cost.experienceLevels() > 0;
            if (mergedCosts != null) {
                class_2561 styled = mergedCosts.method_27661().method_27692(BAD);
                // health and level costs carry a detail on what happens when the wearer falls short
                lines.add(noted && !ItemTooltip.detailed() ? ItemTooltip.marked(styled) : styled);
            }
            // In the detailed view the mark is replaced by an explicit line saying whether the
            // effect is cancelled.
            if (noted && ItemTooltip.detailed()) {
                lines.add(TooltipGem.detail(class_2561.method_43471(cost.cancelIfShort()
                        ? KEY_COST_CANCELS : KEY_COST_ANYWAY).method_27692(FRAME)));
            }
        });
        int summonsAt = 0;
        for (AffixEffects.Summon summon : onHit.summons()) {
            scopeOf(lines, "summons", summonsAt++);
            // More than one entity uses the count phrase.
            lines.add((summon.count() > 1
                            ? class_2561.method_43469(KEY_SUMMON_COUNT, summon.count(), StyleText.registryName(summon.entity()))
                            : class_2561.method_43469(KEY_SUMMON, summon.count(), StyleText.registryName(summon.entity())))
                    .method_27692(COND));
            DamageSpec summonSpec = summon.damageSpec().orElse(null);
            // A damage detail appears for a spec or a positive ratio. Without a spec, specAmount
            // shows the ratio alone.
            if (summonSpec != null || summon.damageRatio() > 0.0F) {
                lines.add(TooltipGem.detail(class_2561.method_43469(KEY_SUMMON_DAMAGE,
                        specAmount(summonSpec, summon.damageRatio())).method_27692(COND)));
            }
        }
        scopeOf(lines, "raiseDead");
        onHit.raiseDead().ifPresent(raise -> appendRaise(raise, lines));
    }

    /**
     * The raise-dead line with its filter and, when not the default, its profile.
     */
    private static void appendRaise(RaiseRules raise,
                                    List<class_2561> lines) {
        lines.add(class_2561.method_43471(KEY_RAISE).method_27692(COND));
        appendFilter(raise.filter(), lines);
        // The profile line appears only when the profile differs from the default rules'. Its key
        // is KEY_RAISE_PROFILE followed by a suffix taken from the profile.
        if (raise.profile() != RaiseRules.DEFAULT.profile()) {
            lines.add(TooltipGem.detail(class_2561.method_43471(KEY_RAISE_PROFILE + raise.profile().method_15434())
                    .method_27692(FRAME)));
        }
    }

    /**
     * A {@link MobFilter} as its allowed and its exempt mobs, tags marked with "#".
     */
    public static void appendFilter(MobFilter filter, List<class_2561> lines) {
        List<String> only = new ArrayList<>(filter.entities());
        // Tags are listed with a leading "#" and shown as written; plain ids go through registry
        // names.
        filter.entityTags().forEach(tag -> only.add("#" + tag));
        if (!only.isEmpty()) {
            lines.add(TooltipGem.detail(class_2561.method_43469(KEY_RAISE_ONLY, mobNames(only)).method_27692(FRAME)));
        }
        List<String> never = new ArrayList<>(filter.exemptEntities());
        filter.exemptTags().forEach(tag -> never.add("#" + tag));
        if (!never.isEmpty()) {
            lines.add(TooltipGem.detail(class_2561.method_43469(KEY_RAISE_NEVER, mobNames(never)).method_27692(FRAME)));
        }
    }

    private static class_2561 mobNames(List<String> ids) {
        class_5250 joined = class_2561.method_43473();
        for (int index = 0; index < ids.size(); index++) {
            if (index > 0) joined.method_10852(class_2561.method_43470(LIST_JOIN));
            String id = ids.get(index);
            // "#" entries are shown as written; other ids go through registry names.
            joined.method_10852(id.startsWith("#") ? class_2561.method_43470(id)
                    : StyleText.registryName(id));
        }
        return joined;
    }

    /**
     * The ordered ability's school: a tuning override wins, otherwise the configured ability's school, or
     * {@code null}.
     */
    private static String abilitySchool(AffixEffects.Order order) {
        String overridden = order.tuning().map(AbilityTuning::damage)
                .flatMap(t -> t == null ? Optional.<String>empty() : t.school()).orElse(null);
        if (overridden != null) {
            return overridden;
        }
        AbilityConfig.Entry tuned = AbilityConfig.get(order.ability());
        // null when the ability has no config entry.
        return tuned == null ? null : tuned.school();
    }

    /**
     * The slot rule's lines — first/last, listed slots, after a style or category — then its requirements.
     */
    private static void appendSlotRule(AffixEffects.SlotRule rule, String multiplier, double ratio, List<class_2561> lines) {
        if (rule == null || rule.isEmpty()) return;
        rule.first().ifPresent(value -> lines.add(slotLine(multiplier,
                value ? KEY_SLOT_FIRST : KEY_SLOT_NOT_FIRST,
                value ? KEY_SLOT_FIRST_PLAIN : KEY_SLOT_NOT_FIRST_PLAIN)));
        rule.last().ifPresent(value -> lines.add(slotLine(multiplier,
                value ? KEY_SLOT_LAST : KEY_SLOT_NOT_LAST,
                value ? KEY_SLOT_LAST_PLAIN : KEY_SLOT_NOT_LAST_PLAIN)));
        if (!rule.slots().isEmpty()) {
            List<String> labels = new ArrayList<String>();
            for (int slot : rule.slots()) {
                // Slots count from zero at the start and go negative from the end. Slot 0 reads
                // "1", and slot -2 reads the from-end phrase with 2.
                labels.add(slot < 0
                        ? class_2561.method_43469(KEY_SLOT_FROM_END, -slot).getString()
                        : String.valueOf(slot + 1));
            }
            String slots = String.join(LIST_JOIN, labels);
            lines.add(isPlain(multiplier)
                    ? gold(class_2561.method_43469(KEY_SLOT_AT, slots))
                    : gold(class_2561.method_43469(KEY_SLOT_AT_BONUS, slots, multiplier)));
        }
        rule.afterStyle().ifPresent(styleId -> {
            StylePage page = StyleRegistry.get(styleId);
            // A style missing from the registry is named by its raw id.
            String name = page == null ? styleId : StyleText.name(page).getString();
            lines.add(isPlain(multiplier)
                    ? gold(class_2561.method_43469(KEY_SLOT_AFTER_PLAIN, name))
                    : gold(class_2561.method_43469(KEY_SLOT_AFTER, name, multiplier)));
        });
        // same as {@link #KEY_SLOT_AFTER}, keyed by category instead of one style
        rule.afterCategory().ifPresent(category -> lines.add(isPlain(multiplier)
                ? gold(class_2561.method_43469(KEY_SLOT_AFTER_CATEGORY_PLAIN, category))
                : gold(class_2561.method_43469(KEY_SLOT_AFTER_CATEGORY, category, multiplier))));
        appendRequires(rule.requires(), ratio, lines);
    }

    /**
     * A slot requirement's lines: minimum attacks, the per-preceding bonus (capped or not), same target.
     */
    private static void appendRequires(AffixEffects.Requires requires, double ratio, List<class_2561> lines) {
        if (requires == null || requires.isEmpty()) return;
        if (requires.minAttacks() > 0) lines.add(class_2561.method_43469(
                KEY_REQUIRES_ATTACKS, requires.minAttacks()).method_27692(HEADER));
        if (requires.perPreceding() > 0.0F) {
            // Per-preceding values are scaled by the amplify ratio: 0.1 with a ratio of 1.5 reads
            // "15%". The cap is scaled the same way.
            String per = StyleText.formatDecimal(requires.perPreceding() * ratio * PERCENT_SCALE) + PERCENT;
            // A cap of 0 or less means uncapped.
            if (requires.perPrecedingCap() > 0.0F) {
                lines.add(class_2561.method_43469(KEY_PER_PRECEDING_CAPPED, per,
                        StyleText.formatDecimal(requires.perPrecedingCap() * ratio * PERCENT_SCALE) + PERCENT)
                        .method_27692(HEADER));
            } else {
                lines.add(class_2561.method_43469(KEY_PER_PRECEDING, per).method_27692(HEADER));
            }
        }
        requires.sameTarget().filter(Boolean::booleanValue).ifPresent(value -> lines.add(
                class_2561.method_43471(KEY_SAME_TARGET).method_27692(HEADER)));
    }

    /**
     * A condition's lines. With a plain multiplier, health and state conditions are gates; with a scaled one they
     * become lines of their own. The remaining conditions are always gates.
     */
    private static void appendCondition(AffixEffects.Condition c, double amplifyRatio, List<class_2561> lines, List<class_2561> gates) {
        if (c == null || c.isEmpty()) return;
        // Plainness is decided on the formatted text, so any multiplier that formats like 1.0
        // counts as plain.
        String multiplier = StyleText.formatDecimal(c.multiplier());
        // Slot lines always go to lines, never to gates.
        appendSlotRule(c.slot(), multiplier, amplifyRatio, lines);
        // With a plain multiplier, health and state conditions become gates; otherwise they become
        // lines of their own.
        List<class_2561> scaled = isPlain(multiplier) ? gates : lines;
        c.selfHealthBelow().ifPresent(v ->
                scaled.add(healthLine(multiplier, v, KEY_CONDITION_SELF_LOW, KEY_ONLY_SELF_LOW)));
        c.selfHealthAbove().ifPresent(v ->
                scaled.add(healthLine(multiplier, v, KEY_CONDITION_SELF_HIGH, KEY_ONLY_SELF_HIGH)));
        c.targetHealthBelow().ifPresent(v ->
                scaled.add(healthLine(multiplier, v, KEY_CONDITION_TARGET_LOW, KEY_ONLY_TARGET_LOW)));
        c.targetHealthAbove().ifPresent(v ->
                scaled.add(healthLine(multiplier, v, KEY_CONDITION_TARGET_HIGH, KEY_ONLY_TARGET_HIGH)));
        c.state().behindTarget().ifPresent(v ->
                scaled.add(stateLine(multiplier, KEY_CONDITION_BEHIND, KEY_ONLY_BEHIND)));
        c.state().airborne().ifPresent(v ->
                scaled.add(stateLine(multiplier, KEY_CONDITION_AIRBORNE, KEY_ONLY_AIRBORNE)));
        c.state().sprinting().ifPresent(v ->
                scaled.add(stateLine(multiplier, KEY_CONDITION_SPRINTING, KEY_ONLY_SPRINTING)));
        c.state().crouching().ifPresent(v ->
                scaled.add(stateLine(multiplier, KEY_CONDITION_CROUCHING, KEY_ONLY_CROUCHING)));
        c.state().night().ifPresent(v ->
                scaled.add(stateLine(multiplier, KEY_CONDITION_NIGHT, KEY_ONLY_NIGHT)));
        // Every condition from here on is a gate, whatever the multiplier.
        c.state().damagedWithin().ifPresent(ticks -> gates.add(class_2561.method_43469(
                KEY_ONLY_AFTER_HURT, StyleText.formatDecimal(ticks / (double) TICKS_PER_SECOND)).method_27692(COND)));
        if (!c.damageType().isEmpty()) gates.add(class_2561.method_43469(
                KEY_ONLY_DAMAGE_TYPE, damageTypeNames(c.damageType())).method_27692(COND));
        if (!c.takenDamageType().isEmpty()) gates.add(class_2561.method_43469(
                KEY_ONLY_TAKEN_DAMAGE_TYPE, damageTypeNames(c.takenDamageType())).method_27692(COND));
        c.onMiss().filter(Boolean::booleanValue).ifPresent(value -> gates.add(
                class_2561.method_43471(KEY_ONLY_ON_MISS).method_27692(COND)));
        if (!c.targetEffects().isEmpty()) gates.add(class_2561.method_43469(
                KEY_ONLY_TARGET_EFFECTS, effectNames(c.targetEffects())).method_27692(COND));
        c.targetBurning().ifPresent(burning -> gates.add(class_2561.method_43471(
                burning ? KEY_ONLY_TARGET_BURNING : KEY_ONLY_TARGET_NOT_BURNING).method_27692(COND)));
        for (class_2561 part : ItemGateText.parts(c.state())) gates.add(
                class_2561.method_43469(KEY_ONLY_STATE, part).method_27692(COND));
        for (class_2561 part : ThresholdText.parts(c.state())) gates.add(
                class_2561.method_43469(KEY_ONLY_STATE, part).method_27692(COND));
        c.crit().ifPresent(group -> gates.add(
                class_2561.method_43469(KEY_ONLY_CRIT, critName(group))
                        .method_27692(COND)));
        c.critMissed().ifPresent(group -> gates.add(
                class_2561.method_43469(KEY_ONLY_CRIT_MISSED, critName(group))
                        .method_27692(COND)));
    }

    /**
     * A copy of a line and all of its children in one colour.
     */
    private static net.minecraft.class_5250 recolored(class_2561 line, class_124 color) {
        net.minecraft.class_5250 copy = line.method_27662()
                .method_27696(line.method_10866().method_10977(color));
        // The recursion reaches each child, so children styled on their own also take the colour.
        for (class_2561 sibling : line.method_10855()) {
            copy.method_10852(recolored(sibling, color));
        }
        return copy;
    }

    /**
     * Join the gate lines into one "Only when A, B" line: the first gate keeps its "only", every following one
     * drops it. {@code null} when there are none.
     */
    private static class_2561 mergeGates(List<class_2561> gates) {
        if (gates.isEmpty()) return null;
        // A single gate is returned untouched and keeps its "only".
        if (gates.size() == 1) return gates.getFirst();
        net.minecraft.class_5250 joined = class_2561.method_43473();
        for (int i = 0; i < gates.size(); i++) {
            // Separators are dimmed; the joined line as a whole takes the condition colour.
            if (i > 0) joined.method_10852(class_2561.method_43470(LIST_JOIN).method_27692(FRAME));
            joined.method_10852(stripOnly(gates.get(i), i > 0));
        }
        return joined.method_27692(COND);
    }

    /**
     * Drop the leading {@link #KEY_ONLY_PREFIX} from a continuing gate, resolved against the active language. A no-op
     * when the language's prefix is blank or the gate does not start with it.
     */
    private static class_2561 stripOnly(class_2561 gate, boolean drop) {
        String text = gate.getString();
        // The prefix is resolved in the active language at build time, so it matches the gate text
        // as rendered.
        String prefix = class_2561.method_43471(KEY_ONLY_PREFIX).getString();
        if (!drop || prefix.isBlank() || !text.startsWith(prefix)) return gate;
        // A stripped gate becomes plain literal text of what follows the prefix. If the prefix
        // read "Only ", a gate "Only at night" would continue as "at night".
        return class_2561.method_43470(text.substring(prefix.length())).method_27692(COND);
    }

    /**
     * An ability's name: its locale entry, else its prettified key.
     */
    private static class_2561 abilityName(String ability) {
        String key = AbilityConfig.key(ability);
        return class_2561.method_48321("ability.combat_styles." + key + ".name", StyleText.prettify(key));
    }

    /* ══ registry / math words ═════════════════════════════════════════════ */
    private static class_2561 effectNames(List<String> effects) {
        net.minecraft.class_5250 joined = class_2561.method_43473();
        for (int index = 0; index < effects.size(); index++) {
            if (index > 0) joined.method_10852(class_2561.method_43470(EFFECT_SEPARATOR));
            joined.method_10852(StyleText.registryName(effects.get(index)));
        }
        return joined;
    }

    /**
     * Damage-type ids and "#"-marked damage-type tags as their readable names, blanks skipped and duplicates
     * dropped, joined with commas.
     */
    public static String damageTypeNames(List<String> types) {
        java.util.Set<String> names = new java.util.LinkedHashSet<>();
        for (String type : types) {
            // Null and blank entries are skipped and the rest are trimmed. A "#" entry is looked
            // up as a tag by its body.
            String trimmed = type == null ? "" : type.trim();
            if (trimmed.isEmpty()) continue;
            boolean tag = trimmed.startsWith(TAG_MARK);
            String body = tag ? trimmed.substring(TAG_MARK.length()) : trimmed;
            // Duplicates are dropped after names are resolved, so "a" and " a " show once.
            names.add(tag ? StyleText.damageTypeTagName(body).getString()
                    : StyleText.damageTypeName(body).getString());
        }
        return String.join(TYPE_SEPARATOR, names);
    }

    private static boolean isPlain(String multiplier) {
        return multiplier.equals(StyleText.formatDecimal(1.0));
    }

    /**
     * A health condition line — with the multiplier when it is not plain.
     */
    private static class_2561 healthLine(String multiplier, double percent, String scaledKey, String plainKey) {
        // 0.3 reads "30".
        String amount = StyleText.formatDecimal(percent * PERCENT_SCALE);
        return isPlain(multiplier) ? class_2561.method_43469(plainKey, amount).method_27692(COND)
                : class_2561.method_43469(scaledKey, amount, multiplier).method_27692(COND);
    }

    /**
     * A slot line — the plain phrase when the multiplier is plain, otherwise the phrase with the multiplier.
     */
    private static class_2561 slotLine(String multiplier, String scaledKey, String plainKey) {
        return isPlain(multiplier)
                ? gold(class_2561.method_43471(plainKey))
                : gold(class_2561.method_43469(scaledKey, multiplier));
    }

    private static class_2561 gold(net.minecraft.class_5250 component) {
        return component.method_27692(HEADER);
    }

    private static class_2561 stateLine(String multiplier, String scaledKey, String gateKey) {
        return isPlain(multiplier) ? class_2561.method_43471(gateKey).method_27692(COND)
                : class_2561.method_43469(scaledKey, multiplier).method_27692(COND);
    }

    /* ══ card payoffs ══════════════════════════════════════════════════════ */
    private static void appendTrigger(StyleAffix affix, AffixEffects.OnHit onHit, List<class_2561> lines) {
        // The merged gate header always comes first, above every effect line of the trigger.
        appendLeadingGates(onHit, lines);
        int allDamageAt = 0;
        for (AffixEffects.Damage damage : onHit.allDamage()) {
            scopeOf(lines, "allDamage", allDamageAt++);
            String percent = damageAmount(damage);
            String school = attunedSchool(damage);
            boolean typed = school != null || !damage.damageType().isBlank();
            // Detailed view only: a non-converting damage with no positive ratio but with scaling
            // is described by its scaling rate rather than a percent.
            boolean scaledOnly = !damage.converts() && damage.ratio() <= 0.0F
                    && damage.scaling().isPresent() && ItemTooltip.detailed();
            String damageKey = damage.converts() ? KEY_CONVERTS
                    : damage.amplifies() ? KEY_AMPLIFIES
                    : typed ? KEY_BONUS_SCHOOL : KEY_BONUS;
            class_2561 line = scaledOnly
                    ? scaledBonusLine(damage.scaling().get(), typed ? dealtAs(damage, school) : StyleText.schoolName(null))
                    : !damage.converts() && (damage.amplifies() || !typed)
                    ? class_2561.method_43469(damageKey, percent)
                    : class_2561.method_43469(damageKey, percent,
                            dealtAs(damage, school));
            // The short view folds a multiplier other than 1 into the line. The detailed view
            // shows it as its own detail line via multiplierLine instead.
            if (!ItemTooltip.detailed() && damage.multiplier() != AffixEffects.Damage.NO_MULTIPLIER) {
                line = class_2561.method_43469(KEY_WITH_MULTIPLIER,
                        line, StyleText.formatDecimal(damage.multiplier()));
            }
            class_2561 styled = line.method_27661().method_27692(damage.converts() ? COND : BAD);
            // Armour piercing, scaling or a multiplier is shown only in the detailed view, so the
            // short-view line is marked when any is present.
            boolean hasDetail = damage.ignoresArmour() || damage.scaling().isPresent() || damage.multiplier() != AffixEffects.Damage.NO_MULTIPLIER;
            if (!ItemTooltip.detailed()) {
                lines.add(hasDetail ? ItemTooltip.marked(styled) : styled);
                continue;
            }
            lines.add(styled);
            // The counter has already advanced, so allDamageAt - 1 is this damage's index. Its
            // crit details go directly under its line.
            appendCritsUnder(onHit, damagePrefix(onHit, allDamageAt - 1), lines);
            if (damage.ignoresArmour()) lines.add(TooltipGem.detail(class_2561.method_43471(KEY_ARMOUR).method_27692(FRAME)));
            // A scaledOnly line already is the scaling line.
            if (!scaledOnly) {
                damage.scaling().ifPresent(scaling -> lines.add(TooltipGem.detail(scalingLine(scaling))));
            }
            class_2561 multiplied = multiplierLine(onHit, allDamageAt - 1,
                    damage, typed ? dealtAs(damage, school) : StyleText.schoolName(null));
            if (multiplied != null) lines.add(TooltipGem.detail(multiplied.method_27661().method_27692(COND)));
        }
        scopeOf(lines, "ignite");
        onHit.ignite().ifPresent(ignite -> lines.add(withChance(class_2561.method_43469(KEY_IGNITE,
                ignite.seconds()).method_27692(HEADER), ignite.chance())));
        appendCritsUnder(onHit, KEY_IGNITE_PATH, lines);
        scopeOf(lines, "freezeTicks");
        if (onHit.freezeTicks() > 0.0F) lines.add(class_2561.method_43469(
                KEY_FREEZE, StyleText.formatDecimal(onHit.freezeTicks() / (float) TICKS_PER_SECOND)).method_27692(COND));
        int statusEffectsAt = 0;
        for (AffixEffects.StatusEffect effect : onHit.statusEffects()) {
            scopeOf(lines, "statusEffects", statusEffectsAt++);
            // The zero-based amplifier is shown plus one. Integer division drops partial seconds:
            // 30 ticks read "1".
            lines.add(withChance(class_2561.method_43469(KEY_EFFECT,
                            StyleText.registryName(effect.effect()), effect.amplifier() + 1,
                            effect.duration() / TICKS_PER_SECOND).method_27692(GOOD),
                    effect.chance()));
        }
        scopeOf(lines, "lifesteal");
        onHit.lifesteal().ifPresent(lifesteal -> lines.add(withChance(class_2561.method_43469(
                KEY_LIFESTEAL, StyleText.formatDecimal(lifesteal.ratio() * PERCENT_SCALE) + PERCENT).method_27692(BAD),
                lifesteal.chance())));
        scopeOf(lines, "knockback");
        onHit.knockback().ifPresent(knockback -> lines.add(class_2561.method_43469(
                knockback.pull() ? KEY_PULL : KEY_KNOCKBACK,
                StyleText.formatDecimal(knockback.strength())).method_27692(GOOD)));
        onHit.mechanics().control().hasten().ifPresent(hasten -> lines.add(class_2561.method_43469(
                KEY_HASTEN, StyleText.formatDecimal(hasten.ratio() * PERCENT_SCALE)).method_27692(COND)));
        AffixEffects.Order order = onHit.mechanics().order();
        order.quicken().ifPresent(quicken -> lines.add(class_2561.method_43469(
                quicken.chance() < 1.0F ? KEY_QUICKEN_CHANCE : KEY_QUICKEN,
                StyleText.formatDecimal(quicken.ratio() * PERCENT_SCALE),
                StyleText.formatDecimal(quicken.chance() * PERCENT_SCALE)).method_27692(COND)));
        if (order.ordersAbility()) {
            lines.add(class_2561.method_43469(KEY_ORDERS,
                    abilityName(order.ability()),
                    StyleText.formatDecimal(order.damageRatio() * PERCENT_SCALE) + PERCENT,
                    StyleText.schoolName(abilitySchool(order))).method_27692(COND));
            if (order.targets() != SummonTargeting.ALL) {
                lines.add(TooltipGem.detail(class_2561.method_43469(KEY_ORDERS_TARGETS,
                        class_2561.method_43471(KEY_TARGETING + order.targets().key())).method_27692(COND)));
            }
        }
        // Mechanics, attributes and scaled condition lines come after orders and before the slash
        // wave.
        appendMechanics(onHit, lines);
        scopeOf(lines, "slashWave");
        onHit.slashWave().ifPresent(wave -> lines.add(withSchool(class_2561.method_43469(KEY_SLASH_WAVE,
                StyleText.formatDecimal(wave.range()), specAmount(wave.damageSpec().orElse(null), wave.ratio())).method_27692(COND), onHit, wave)));
        int projectilesAt = 0;
        for (AffixEffects.Projectile projectile : onHit.projectiles()) {
            scopeOf(lines, "projectiles", projectilesAt++);
            class_2561 fired = firedName(projectile);
            lines.add((projectile.count() > 1
                    ? class_2561.method_43469(KEY_PROJECTILE_COUNT, projectile.count(), fired)
                    : class_2561.method_43469(KEY_PROJECTILE, projectile.count(), fired)).method_27692(COND));
            DamageSpec spec = projectile.damageSpec().orElse(null);
            // Without a spec the flat projectile damage is shown. With a spec the spec wins and
            // the flat damage is not shown.
            if (spec != null || projectile.damage() > 0.0F) {
                lines.add(TooltipGem.detail(class_2561.method_43469(KEY_PROJECTILE_DAMAGE,
                        spec == null ? class_2561.method_43469(KEY_SPEC_FLAT, StyleText.formatDecimal(projectile.damage()))
                                : specAmount(spec, 0.0F)).method_27692(COND)));
            }
            // custom projectile payloads add their own lines under the projectile line
            for (class_2561 custom : Customs.tooltip(CustomScopes.PROJECTILE, projectile)) {
                lines.add(TooltipGem.detail(custom.method_27661().method_27692(COND)));
            }
            // For example "projectiles/0" for the first projectile.
            appendCritsUnder(onHit, KEY_PROJECTILES_PATH + PATH_SEPARATOR + (projectilesAt - 1), lines);
        }
        // spell casts are only listed when Spell Engine is loaded
        int castsAt = 0;
        for (CastSpell cast : SpellEngineCompat.isLoaded()
                ? onHit.castSpells() : List.<CastSpell>of()) {
            // The counter counts only the casts that are listed.
            scopeOf(lines, "castSpells", castsAt++);
            class_2561 spell = cast.name().isBlank() ? StyleText.spellName(cast.spell())
                    : class_2561.method_43470(cast.name());
            lines.add(class_2561.method_43469(cast.target() == CastSpell.Target.SELF
                    ? KEY_CAST_SPELL_SELF : KEY_CAST_SPELL, spell).method_27692(COND));
            cast.damageSpec().ifPresent(spec -> lines.add(TooltipGem.detail(
                    class_2561.method_43469(KEY_CAST_SPELL_DAMAGE, specAmount(spec, 0.0F)).method_27692(COND))));
        }
        scopeOf(lines, "splash");
        onHit.splash().ifPresent(splash -> lines.add(withSchool(class_2561.method_43469(
                KEY_SPLASH, StyleText.formatDecimal(splash.radius()),
                StyleText.formatDecimal(splash.ratio() * PERCENT_SCALE) + PERCENT).method_27692(HEADER), onHit, splash)));
        // Splash crit details go under the splash line.
        appendCritsUnder(onHit, KEY_SPLASH_PATH, lines);
        int selfEffectsAt = 0;
        for (AffixEffects.SelfEffect effect : onHit.selfEffects()) {
            scopeOf(lines, "selfEffects", selfEffectsAt++);
            lines.add(class_2561.method_43469(KEY_SELF,
                            StyleText.registryName(effect.effect()), effect.amplifier() + 1, effect.duration() / TICKS_PER_SECOND)
                    .method_27692(COND));
        }
    }

    /* ══ damage specs ══════════════════════════════════════════════════════ */
    /**
     * A damage spec as a phrase, with no fallback ratio.
     */
    public static class_2561 specText(DamageSpec spec) {
        return specAmount(spec, 0.0F);
    }

    /**
     * A damage spec resolved for the current viewer in the short view; the detailed view, a missing spec and a
     * missing viewer get the formula instead.
     */
    private static class_2561 specAmount(DamageSpec spec, float fallbackRatio) {
        // The detailed view and a missing spec both get the formula.
        if (ItemTooltip.detailed() || spec == null) return specFormula(spec, fallbackRatio);
        class_1657 viewer = TooltipContextAccess.viewer();
        if (viewer == null) return specFormula(spec, fallbackRatio);
        // Only the part of the spec that the viewer alone decides: no hit amount and no target.
        // Terms that depend on those come from runtimeTerms.
        float resolved = spec.amountFor(viewer, 0.0F, null);
        // the amount resolved for the viewer, then the terms that depend on the hit or the target
        class_5250 line = resolved > 0.0F ? class_2561.method_43469(
                KEY_SPEC_FLAT, StyleText.formatDecimal(resolved)).method_27661() : null;
        class_5250 runtime = runtimeTerms(spec, fallbackRatio);
        // Either part may be missing, and the two join with a space. With neither, the formula is
        // shown instead.
        class_5250 shown = runtime == null ? line : line == null ? runtime
                : line.method_10852(class_2561.method_43470(WORD_SPLIT)).method_10852(runtime);
        if (shown == null) return specFormula(spec, fallbackRatio);
        shown = withSpecSchool(shown, spec);
        return hasHiddenTerms(spec) ? ItemTooltip.marked(shown) : shown;
    }

    /**
     * The spec's school, else its non-blank damage type, appended as an "as" suffix when there is one.
     */
    private static class_5250 withSpecSchool(class_5250 line, DamageSpec spec) {
        class_2561 named = spec.school().isPresent()
                ? StyleText.schoolName(spec.school().get())
                : spec.damageType().filter(type -> !type.isBlank()).map(StyleText::damageTypeName).orElse(null);
        if (named == null) return line;
        return line.method_10852(class_2561.method_43470(WORD_SPLIT))
                .method_10852(class_2561.method_43469(KEY_AS_SCHOOL, named));
    }

    /**
     * Whether the resolved amount hides terms that only the formula shows.
     */
    private static boolean hasHiddenTerms(DamageSpec spec) {
        // && binds tighter than ||. The check is for scaling, a multiplier other than 1, a share
        // of the wearer's missing health, or a base together with a hit share.
        return !spec.scaling().isEmpty() || spec.multiplier() != DamageSpec.FULL_MULTIPLIER || spec.ofSelfMissingHealth() != 0.0F
                || spec.base() != 0.0F && spec.ofHit() != 0.0F;
    }

    /**
     * The terms that depend on the hit and the target — share of the hit, of the target's max and missing health.
     * {@code null} when there are none.
     */
    private static class_5250 runtimeTerms(DamageSpec spec, float fallbackRatio) {
        class_5250 terms = null;
        // The spec's own hit share wins; the fallback ratio applies only when that share is 0. A
        // share of 0 with a fallback of 0.5 reads "50%" of the hit.
        float ratio = spec.ofHit() != 0.0F
                ? spec.ofHit() : fallbackRatio;
        if (ratio != 0.0F) terms = class_2561.method_43469(KEY_SPEC_OF_HIT, StyleText.formatDecimal(ratio * PERCENT_SCALE)).method_27661();
        if (spec.ofTargetMaxHealth() != 0.0F) terms = joinTerms(terms, class_2561.method_43469(
                KEY_SPEC_MAX_HEALTH, StyleText.formatDecimal(spec.ofTargetMaxHealth() * PERCENT_SCALE)));
        if (spec.ofTargetMissingHealth() != 0.0F) terms = joinTerms(terms, class_2561.method_43469(
                KEY_SPEC_MISSING_HEALTH, StyleText.formatDecimal(spec.ofTargetMissingHealth() * PERCENT_SCALE)));
        return terms;
    }

    private static class_5250 joinTerms(class_5250 terms, class_2561 next) {
        return terms == null ? next.method_27661()
                : terms.method_10852(class_2561.method_43470(WORD_SPLIT)).method_10852(next);
    }

    /**
     * The spec's formula, with no viewer.
     */
    private static class_2561 specFormula(DamageSpec spec, float fallbackRatio) {
        // No spec: the fallback ratio alone.
        if (spec == null) return class_2561.method_43469(KEY_SPEC_RATIO,
                StyleText.formatDecimal(fallbackRatio * PERCENT_SCALE));
        net.minecraft.class_5250 line = null;
        if (spec.base() != 0.0F) line = class_2561.method_43469(KEY_SPEC_FLAT, StyleText.formatDecimal(spec.base()));
        // Terms chain left-nested through the "and" phrase: a, b, c become and(and(a, b), c).
        if (spec.ofHit() != 0.0F) line = join(line, class_2561.method_43469(
                KEY_SPEC_RATIO, StyleText.formatDecimal(spec.ofHit() * PERCENT_SCALE)));
        if (spec.ofTargetMaxHealth() != 0.0F) line = join(line, class_2561.method_43469(
                KEY_SPEC_MAX_HEALTH, StyleText.formatDecimal(spec.ofTargetMaxHealth() * PERCENT_SCALE)));
        if (spec.ofTargetMissingHealth() != 0.0F) line = join(line, class_2561.method_43469(
                KEY_SPEC_MISSING_HEALTH, StyleText.formatDecimal(spec.ofTargetMissingHealth() * PERCENT_SCALE)));
        if (spec.ofSelfMissingHealth() != 0.0F) line = join(line, class_2561.method_43469(
                KEY_SPEC_SELF_MISSING, StyleText.formatDecimal(spec.ofSelfMissingHealth() * PERCENT_SCALE)));
        // a spec with no terms and no scaling falls back to the given ratio
        if (line == null && spec.scaling().isEmpty()) {
            line = class_2561.method_43469(KEY_SPEC_RATIO, StyleText.formatDecimal(fallbackRatio * PERCENT_SCALE));
        }
        // With scaling but no terms, the scaling clause stands alone, because join starts from
        // null.
        if (!spec.scaling().isEmpty()) {
            line = join(line, scalingDetail(spec));
        }
        // line is never null by here: a term, the fallback or the scaling clause has set it. The
        // multiplier wraps the whole formula.
        if (spec.multiplier() != DamageSpec.FULL_MULTIPLIER) {
            line = class_2561.method_43469(KEY_SPEC_MULTIPLIED, line, StyleText.formatMultiplier(spec.multiplier()));
        }
        return withSpecSchool(line, spec);
    }

    /**
     * The spec's scaling clause — its entries joined, or under the strongest phrase when only the strongest source
     * counts.
     */
    private static class_2561 scalingDetail(DamageSpec spec) {
        List<DamageSpec.ScalingEntry> entries = spec.scaling();
        // a strongest group sharing one rate names its sources once
        if (entries.size() > 1 && spec.scalingMode() == DamageSpec.ScalingMode.STRONGEST && sharesOneRate(entries)) {
            // The first entry supplies the shared rate, and groupedSources names every source.
            return class_2561.method_43469(KEY_SPEC_STRONGEST, scalingEntry(entries.getFirst(), groupedSources(entries)));
        }
        class_5250 joined = null;
        for (DamageSpec.ScalingEntry entry : entries) {
            joined = joined == null
                    ? scalingEntry(entry).method_27661()
                    : class_2561.method_43469(KEY_SPEC_AND, joined, scalingEntry(entry));
        }
        // Reached only with no entries.
        if (joined == null) return class_2561.method_43471(KEY_SPEC_SCALED);
        // Under STRONGEST, differing rates are each kept and the whole list is wrapped in the
        // strongest phrase.
        return entries.size() > 1 && spec.scalingMode() == DamageSpec.ScalingMode.STRONGEST
                ? class_2561.method_43469(KEY_SPEC_STRONGEST, joined)
                : joined;
    }

    /**
     * Whether all entries share mode, rate, cap and baseline.
     */
    private static boolean sharesOneRate(List<DamageSpec.ScalingEntry> entries) {
        DamageSpec.ScalingEntry first = entries.getFirst();
        for (DamageSpec.ScalingEntry entry : entries) {
            // Exact float comparison: rates that print the same but differ slightly are not
            // grouped.
            if (entry.mode() != first.mode() || entry.perPoint() != first.perPoint()
                    || !entry.cap().equals(first.cap()) || entry.baseline() != first.baseline()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The entries' sources joined with "or"; two or more spell-power schools are named once as any spell power.
     */
    private static class_2561 groupedSources(List<DamageSpec.ScalingEntry> entries) {
        List<class_2561> names = new ArrayList<>();
        int schools = 0;
        for (DamageSpec.ScalingEntry entry : entries) {
            if (entry.source().startsWith(SPELL_POWER_PREFIX)) schools++;
        }
        // Sources spell_power:a, spell_power:b and x read as "any spell power" or x, with the
        // group standing where its first school stood. A single spell-power school keeps its own
        // name.
        boolean grouped = schools >= GROUPED_SCHOOLS_MIN;
        boolean groupAdded = false;
        for (DamageSpec.ScalingEntry entry : entries) {
            if (grouped && entry.source().startsWith(SPELL_POWER_PREFIX)) {
                if (!groupAdded) {
                    names.add(class_2561.method_43471(KEY_ANY_SPELL_POWER));
                    groupAdded = true;
                }
            } else {
                names.add(StyleText.scalingSourceName(entry.source()));
            }
        }
        // names is never empty, since the caller passes more than one entry.
        class_5250 joined = names.getFirst().method_27661();
        for (class_2561 name : names.subList(1, names.size())) {
            joined = class_2561.method_43469(KEY_SPEC_OR, joined, name);
        }
        return joined;
    }

    private static class_2561 scalingEntry(DamageSpec.ScalingEntry entry) {
        return scalingEntry(entry, StyleText.scalingSourceName(entry.source()));
    }

    /**
     * One scaling rate as a phrase, the source passed in so a grouped read can say its sources as one.
     */
    private static class_2561 scalingEntry(DamageSpec.ScalingEntry entry, class_2561 source) {
        class_2561 detail = switch (entry.mode()) {
            // Multiplier rates show as percents, divisor entries show their baseline, and
            // per-point rates are shown raw.
            case MULTIPLIER -> class_2561.method_43469(KEY_SPEC_SCALE_MULTIPLIER,
                    StyleText.formatDecimal(entry.perPoint() * PERCENT_SCALE), source);
            case DIVISOR -> class_2561.method_43469(KEY_SPEC_SCALE_DIVISOR, source,
                    StyleText.formatDecimal(entry.baseline()));
            default -> class_2561.method_43469(KEY_SPEC_SCALE_PER_POINT,
                    StyleText.formatDecimal(entry.perPoint()), source);
        };
        return entry.cap().<class_2561>map(cap -> class_2561.method_43469(KEY_SPEC_SCALE_CAP, detail,
                StyleText.formatDecimal(cap))).orElse(detail);
    }

    private static net.minecraft.class_5250 join(net.minecraft.class_5250 line, class_2561 next) {
        return line == null ? next.method_27661()
                : class_2561.method_43469(KEY_SPEC_AND, line, next);
    }

    /**
     * The line with an "as [school]" suffix: the spread's school, else its damage type, else — when it inherits —
     * the trigger's damage school.
     */
    private static class_2561 withSchool(class_2561 base, AffixEffects.OnHit onHit, AffixEffects.Typed spread) {
        String school = spread.school().orElse(null);
        if (school == null) school = spread.damageType().orElse(null);
        // The inherited school is used only when neither a school nor a type is set. The suffix is
        // always appended, even when school stays null.
        if (school == null && spread.inherit()) school = inheritedSchool(onHit);
        return base.method_27661()
                .method_10852(class_2561.method_43470(WORD_SPLIT))
                .method_10852(class_2561.method_43469(KEY_AS_SCHOOL,
                        StyleText.schoolName(school)).method_27692(FRAME));
    }

    /**
     * The school, else the damage type, of the first non-amplifying damage that has one; {@code null} otherwise.
     */
    private static String inheritedSchool(AffixEffects.OnHit onHit) {
        for (AffixEffects.Damage damage : onHit.allDamage()) {
            if (damage.amplifies()) continue;
            if (damage.school().isPresent()) return damage.school().get();
            if (!damage.damageType().isEmpty()) return damage.damageType();
        }
        return null;
    }

    /**
     * A damage's scaling line: attuned when only the strongest of several sources counts, otherwise the rate with
     * its sources, if any.
     */
    public static class_2561 scalingLine(AffixEffects.Scaling scaling) {
        // 0.02 reads "2%".
        String perPoint = StyleText.formatDecimal(scaling.perPoint() * PERCENT_SCALE) + PERCENT;
        // when only the strongest of several sources counts, no single source is named
        if (scaling.strongest() && scaling.sources().size() > 1) {
            return class_2561.method_43469(KEY_ATTUNED, perPoint).method_27692(COND);
        }
        if (scaling.sources().isEmpty()) {
            return class_2561.method_43469(KEY_SCALES, perPoint).method_27692(COND);
        }
        class_5250 schools = class_2561.method_43473();
        for (int i = 0; i < scaling.sources().size(); i++) {
            if (i > 0) schools.method_10852(class_2561.method_43470(LIST_JOIN));
            schools.method_10852(StyleText.scalingSourceName(scaling.sources().get(i)));
        }
        return class_2561.method_43469(KEY_SCALES_SCHOOL, perPoint, schools).method_27692(COND);
    }

    /**
     * The damage multiplier's detail line: a scaled bonus line when the multiplier is a scaled number, the plain
     * multiplier otherwise, or {@code null} when there is nothing to say.
     */
    private static class_2561 multiplierLine(AffixEffects.OnHit onHit, int index, AffixEffects.Damage damage, class_2561 dealt) {
        // the multiplier is addressed by its path — "damage/multiplier" for the single damage,
        // "damages/<n>/multiplier" for the extras
        boolean single = onHit.damage().isPresent();
        String entry = single && index == 0
                ? KEY_DAMAGE_FIELD : KEY_DAMAGES_FIELD + PATH_SEPARATOR + (single ? index - 1 : index);
        Optional<ScaledNumber> scaled = ScaledNumbers.at(onHit, entry + PATH_SEPARATOR + "multiplier");
        // A scaled multiplier takes precedence over the damage's plain multiplier. One that cannot
        // be read as a single per-point rate gives no line at all.
        if (scaled.isPresent()) {
            AffixEffects.Scaling scaling = scalingOf(scaled.get());
            return scaling == null ? null : scaledBonusLine(scaling, dealt);
        }
        if (damage.multiplier() == AffixEffects.Damage.NO_MULTIPLIER) return null;
        return class_2561.method_43469(KEY_DAMAGE_MULTIPLIED, dealt,
                StyleText.formatDecimal(damage.multiplier()));
    }

    /**
     * A scaled number as a scaling with one per-point rate and a cap; {@code null} when its entries are not all
     * per-point with the same rate.
     */
    private static AffixEffects.Scaling scalingOf(ScaledNumber number) {
        if (number.by().isEmpty()) return null;
        DamageSpec.ScalingEntry first = number.by().getFirst();
        for (DamageSpec.ScalingEntry entry : number.by()) {
            // Every entry must be per-point and share the first entry's rate.
            if (entry.perPoint() != first.perPoint() || entry.mode() != DamageSpec.ScalingKind.PER_POINT) return null;
        }
        // The cap is the room above the base: base 1.0 with max 1.5 gives 0.5, shown by
        // scaledBonusLine as "50%".
        Optional<Float> cap = number.max().map(max -> max - number.base());
        return new AffixEffects.Scaling(number.sources(), first.perPoint(), cap,
                number.mode() == DamageSpec.ScalingMode.STRONGEST);
    }

    /**
     * The bonus line of a scaling over an already-named dealt phrase, with its cap when it has one.
     */
    private static class_2561 scaledBonusLine(AffixEffects.Scaling scaling, class_2561 dealt) {
        String perPoint = StyleText.formatDecimal(scaling.perPoint() * PERCENT_SCALE);
        class_2561 sources;
        // When only the strongest of several sources counts, no source is named.
        if (scaling.strongest() && scaling.sources().size() > 1) {
            sources = class_2561.method_43471(KEY_STRONGEST_SCHOOL);
        } else {
            class_5250 joined = class_2561.method_43473();
            for (int i = 0; i < scaling.sources().size(); i++) {
                if (i > 0) joined.method_10852(class_2561.method_43470(LIST_JOIN));
                joined.method_10852(StyleText.scalingSourceName(scaling.sources().get(i)));
            }
            sources = joined;
        }
        class_2561 line = class_2561.method_43469(KEY_BONUS_SCALED,
                perPoint, dealt, sources);
        return scaling.cap()
                .<class_2561>map(cap -> class_2561.method_43469(KEY_SPEC_SCALE_CAP, line,
                        StyleText.formatDecimal(cap * PERCENT_SCALE) + PERCENT))
                .orElse(line);
    }

    /**
     * What a damage is dealt as: the damage type when there is no school but a type, otherwise the school.
     */
    private static class_2561 dealtAs(AffixEffects.Damage damage, String school) {
        // The school wins; the type is used only when there is no school. With neither, schoolName
        // receives null.
        if (school != null || damage.damageType().isBlank()) return StyleText.schoolName(school);
        return StyleText.damageTypeName(damage.damageType());
    }

    /**
     * The school a damage deals as: its declared school, except that an untyped damage scaling by the strongest of
     * two or more sources takes the viewer's strongest source, when there is a viewer and a winner.
     */
    private static String attunedSchool(AffixEffects.Damage damage) {
        String declared = damage.school().orElse(null);
        AffixEffects.Scaling scaling = damage.scaling().orElse(null);
        // A typed damage keeps its declared school.
        if (!damage.damageType().isBlank()) return declared;
        if (scaling == null || !scaling.strongest() || scaling.sources().size() < 2) return declared;
        class_1657 viewer = TooltipContextAccess.viewer();
        if (viewer == null) return declared;
        // The viewer's strongest source id replaces the declared school when there is one.
        String winner = SpellPowerAccess.strongestOf(viewer, scaling.sources());
        return winner == null ? declared : winner;
    }

    /**
     * The line with its chance appended, unless the chance is certain.
     */
    private static class_2561 withChance(class_2561 base, float chance) {
        // A chance below 1 is appended as a percent: 0.25 reads "25%".
        if (chance >= 1.0F) return base;
        return base.method_27661()
                .method_10852(class_2561.method_43470(WORD_SPLIT))
                .method_10852(class_2561.method_43469(KEY_CHANCE,
                        StyleText.formatDecimal(chance * PERCENT_SCALE) + PERCENT).method_27692(FRAME));
    }
}
