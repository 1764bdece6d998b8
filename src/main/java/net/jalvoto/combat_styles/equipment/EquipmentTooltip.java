/*
 * Builds the tooltip lines that describe an equipment definition: scope and use notes, then each
 * triggered effect with its "when" header, attribute bonuses, affix grants and tuning, spell
 * locks, summon profiles, cooldown gates and stacking notes. append is the entry point. It adds
 * the definition-level lines, then walks the effects in map order, rendering each effect group
 * once through appendGroup and every other visible effect through appendEffect. appendEffect runs
 * generateEffect into sectioned EffectLines, then lets the entry's TooltipOverride rewrite or hide
 * lines before odds are marked. Trigger text is built recursively by triggerOf and
 * collectConditions over allOf and anyOf branches. Many helpers check ItemTooltip.detailed() and
 * TooltipContextAccess.expanded() to choose between a short view with "more" markers and full
 * detail, while the static preview pair is set by previewing and read by shownFor.
 */
package net.jalvoto.combat_styles.equipment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;
import net.jalvoto.combat_styles.affix.AffixEffects;
import net.jalvoto.combat_styles.affix.AffixGrants;
import net.jalvoto.combat_styles.affix.AffixRegistry;
import net.jalvoto.combat_styles.affix.AffixText;
import net.jalvoto.combat_styles.affix.AffixTuning;
import net.jalvoto.combat_styles.affix.EffectLines;
import net.jalvoto.combat_styles.affix.EquipmentAffix;
import net.jalvoto.combat_styles.affix.StyleAffix;
import net.jalvoto.combat_styles.client.tooltip.AffixPlates;
import net.jalvoto.combat_styles.compat.SpellEngineCompat;
import net.jalvoto.combat_styles.config.AbilityConfig;
import net.jalvoto.combat_styles.custom.CustomScopes;
import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.damage.DamageBonus;
import net.jalvoto.combat_styles.entity.AbilityPick;
import net.jalvoto.combat_styles.entity.ScriptedAbilities;
import net.jalvoto.combat_styles.entity.ScriptedAbility;
import net.jalvoto.combat_styles.entity.SummonTargeting;
import net.jalvoto.combat_styles.item.HeldPreview;
import net.jalvoto.combat_styles.item.ItemTooltip;
import net.jalvoto.combat_styles.item.TooltipContextAccess;
import net.jalvoto.combat_styles.item.TooltipGem;
import net.jalvoto.combat_styles.item.TooltipIcon;
import net.jalvoto.combat_styles.style.AttackAttribute;
import net.jalvoto.combat_styles.style.AttackOverride;
import net.jalvoto.combat_styles.style.AttackOverrides;
import net.jalvoto.combat_styles.style.CustomStyle;
import net.jalvoto.combat_styles.style.CustomStyles;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StyleRegistry;
import net.jalvoto.combat_styles.style.StyleText;
import net.jalvoto.combat_styles.style.StyleTooltip;

/**
 * Holds no instance state; everything goes through static methods, and the only mutable static
 * fields are the preview stack and definition pair.
 */
public final class EquipmentTooltip {

    /**
     * Translation keys for spell-lock lines; appendSpellLocks chooses between the block and remove
     * variants from the lock's disable mode.
     */
    private static final String KEY_SPELL_GRANT = "tooltip.combat_styles.equip_spell_grant";
    private static final String KEY_SPELL_BLOCK = "tooltip.combat_styles.equip_spell_block";
    private static final String KEY_SPELL_TUNE = "tooltip.combat_styles.equip_spell_tune";
    private static final String KEY_SPELL_REMOVE = "tooltip.combat_styles.equip_spell_remove";
    private static final String KEY_SPELL_REPLACE = "tooltip.combat_styles.equip_spell_replace";
    private static final String KEY_GRANT_REMOVED = "tooltip.combat_styles.grant_removed";
    private static final String KEY_SCHOOL_BLOCK = "tooltip.combat_styles.equip_school_block";
    private static final String KEY_SCHOOL_REMOVE = "tooltip.combat_styles.equip_school_remove";
    /**
     * Summon and substitution keys; REWRITES_MORE receives the count of styles left unnamed in the
     * short view.
     */
    private static final String KEY_REWRITES = "item.combat_styles.effect.rewrites";
    private static final String KEY_REWRITES_MORE = "item.combat_styles.effect.rewrites_more";
    private static final String KEY_KEEPS = "item.combat_styles.effect.keeps";
    private static final String KEY_AT_MOST = "item.combat_styles.effect.at_most";
    private static final String KEY_RESPAWNS = "item.combat_styles.effect.respawns";
    private static final String KEY_REPLACES = "tooltip.combat_styles.equip_replaces";
    private static final String KEY_ECHO = "tooltip.combat_styles.equip_echo";
    private static final String KEY_WORN = "tooltip.combat_styles.equip_worn";
    private static final String KEY_REPEAT = "tooltip.combat_styles.equip_repeat";

    /**
     * Plain, non-windowed cooldown line; its argument is the gate's ticks converted to seconds.
     */
    private static final String KEY_COOLDOWN = "tooltip.combat_styles.equip_cooldown";

    private static final String KEY_GRANT_UNKNOWN = "tooltip.combat_styles.grant_unknown";

    /**
     * Headings for tuned-affix scalars and facts; damage and cost get a "was → now" pair from
     * scalarChange, while cooldown and chance are stated on their own.
     */
    private static final String KEY_TUNED_DAMAGE = "tooltip.combat_styles.tuned_damage";
    private static final String KEY_TUNED_COST = "tooltip.combat_styles.tuned_cost";
    private static final String KEY_TUNED_COOLDOWN = "tooltip.combat_styles.tuned_cooldown";
    private static final String KEY_TUNED_CHANCE = "tooltip.combat_styles.tuned_chance";

    /**
     * Number of affix effect lines appendGrants may spend on detailed grants before later grants
     * collapse to a name list, unless the tooltip is expanded. The first grant is always shown in
     * full. With grants of 5 and then 4 lines, the second makes 5 + 4 = 9 > 8, so it is withheld.
     */
    private static final int GRANT_LINE_BUDGET = 8;

    /**
     * Window keys: WINDOW is used when exactly one use is allowed in the span, WINDOW_USES for any
     * other limited count, and WINDOW_SPAN when the window has no use limit.
     */
    private static final String KEY_WINDOW = "tooltip.combat_styles.equip_window";

    private static final String KEY_WINDOW_USES = "tooltip.combat_styles.equip_window_uses";

    private static final String KEY_WINDOW_FULL = "tooltip.combat_styles.equip_window_full";

    private static final String KEY_WINDOW_SPAN = "tooltip.combat_styles.equip_window_span";

    private static final String KEY_WINDOW_REFRESH = "tooltip.combat_styles.equip_window_refresh";

    private static final String KEY_SET_CHARGED = "tooltip.combat_styles.equip_set_charged";

    private static final String KEY_SET_RECHARGES = "tooltip.combat_styles.equip_set_recharges";

    private static final String KEY_REPLACE_HEADER = "tooltip.combat_styles.replace_header";
    private static final String KEY_REPLACE_ALL = "tooltip.combat_styles.replace_all";
    private static final String KEY_REPLACE_MAX = "tooltip.combat_styles.replace_max";
    private static final String KEY_REPLACE_DAMAGE = "tooltip.combat_styles.replace_damage";
    private static final String KEY_REPLACE_LIFE = "tooltip.combat_styles.replace_life";
    private static final String KEY_SUMMON_RECAST = "tooltip.combat_styles.summon_recast";
    /**
     * Prefix completed by the pick mode's serialized string, for example KEY_SUMMON_PICK plus the
     * IN_ORDER mode's name.
     */
    private static final String KEY_SUMMON_PICK = "tooltip.combat_styles.summon_pick.";
    private static final String KEY_SUMMON_AIM = "tooltip.combat_styles.summon_aim";
    /**
     * Prefix completed by the passive trigger's serialized string; each trigger kind therefore
     * needs its own translation.
     */
    private static final String KEY_SUMMON_PASSIVE_PREFIX = "tooltip.combat_styles.summon_passive.";
    private static final String KEY_SUMMON_PASSIVE_COOLDOWN = "tooltip.combat_styles.summon_passive_cooldown";
    /**
     * Prefix completed by the grant's appliesTo serialized string in the grantAbilities block.
     */
    private static final String KEY_GRANT_PREFIX = "tooltip.combat_styles.grant_abilities.";
    private static final String KEY_GRANT_ACTIVES = "tooltip.combat_styles.grant_abilities_actives";
    private static final String KEY_SUMMON_AIM_PREFIX = "tooltip.combat_styles.summon_aim.";
    private static final String KEY_SUMMON_DIVE = "tooltip.combat_styles.summon_dive";

    /**
     * Group header keys; groupHeader nests them, so a group can read as "chance of (none-chance of
     * (picks)) within a window, on cooldown".
     */
    private static final String KEY_GROUP_ALL = "tooltip.combat_styles.group_all";
    private static final String KEY_GROUP_PICKS = "tooltip.combat_styles.group_picks";
    private static final String KEY_GROUP_RANGE = "tooltip.combat_styles.group_range";
    private static final String KEY_GROUP_CHANCE = "tooltip.combat_styles.group_chance";

    private static final String KEY_GROUP_NONE = "tooltip.combat_styles.group_none";

    private static final String KEY_GROUP_WINDOW = "tooltip.combat_styles.group_window";

    private static final String KEY_GROUP_COOLDOWN = "tooltip.combat_styles.group_cooldown";

    private static final String KEY_GROUP_WINDOW_USES = "tooltip.combat_styles.group_window_uses";

    private static final String KEY_GROUP_ENTRY_CHANCE = "tooltip.combat_styles.group_entry_chance";
    /**
     * Condition phrases that collectConditions joins with KEY_COND_AND; the TYPED variants are
     * used when a list of names is present.
     */
    private static final String KEY_ON_MISS = "tooltip.combat_styles.when_miss";
    private static final String KEY_ON_KILL = "tooltip.combat_styles.when_kill";
    private static final String KEY_ON_HURT = "tooltip.combat_styles.on_hurt";
    private static final String KEY_ON_SHOOT = "tooltip.combat_styles.on_shoot";
    private static final String KEY_ON_SHOOT_TYPED = "tooltip.combat_styles.on_shoot_typed";
    private static final String KEY_ON_HURT_TYPED = "tooltip.combat_styles.on_hurt_typed";
    private static final String KEY_ON_BLOCK_TYPED = "tooltip.combat_styles.on_shield_block_typed";
    private static final String KEY_ON_BLOCK = "tooltip.combat_styles.on_shield_block";

    private static final String KEY_ON_USE = "tooltip.combat_styles.on_use";

    private static final String KEY_SELF_EFFECT = "affix.combat_styles.effect.self";
    private static final String KEY_ON_USE_START = "tooltip.combat_styles.on_use_start";
    private static final String KEY_ON_USE_CHANNEL = "tooltip.combat_styles.on_use_channel";
    private static final String KEY_ON_USE_RELEASE = "tooltip.combat_styles.on_use_release";
    private static final String KEY_ON_PROJECTILE_HIT = "tooltip.combat_styles.on_projectile_hit";
    private static final String KEY_ON_PROJECTILE_HIT_TYPED = "tooltip.combat_styles.on_projectile_hit_typed";
    private static final String KEY_ON_PLAYER_HIT = "tooltip.combat_styles.on_player_hit";
    private static final String KEY_ON_SWING = "tooltip.combat_styles.on_swing";
    private static final String KEY_SPRINTING = "tooltip.combat_styles.while_sprinting";
    private static final String KEY_CROUCHING = "tooltip.combat_styles.while_crouching";
    private static final String KEY_STANDING = "tooltip.combat_styles.while_standing";
    private static final String KEY_AIRBORNE = "tooltip.combat_styles.while_airborne";
    private static final String KEY_GROUNDED = "tooltip.combat_styles.while_grounded";
    private static final String KEY_BEHIND = "tooltip.combat_styles.while_behind";
    private static final String KEY_NIGHT = "tooltip.combat_styles.while_night";
    private static final String KEY_DAY = "tooltip.combat_styles.while_day";
    private static final String KEY_DAMAGED_WITHIN = "tooltip.combat_styles.damaged_within";
    private static final String KEY_HAS_SPELL = "tooltip.combat_styles.has_spell";
    private static final String KEY_HAS_SPELL_SCHOOL = "tooltip.combat_styles.has_spell_school";
    private static final String KEY_SCHOOL_JOIN = "tooltip.combat_styles.school_join";
    private static final String KEY_CASTING_SPELL = "tooltip.combat_styles.casting_spell";
    private static final String KEY_CASTING_NAMED = "tooltip.combat_styles.casting_named";
    private static final String KEY_CAST_SPELL = "tooltip.combat_styles.cast_spell";
    private static final String KEY_CAST_NAMED = "tooltip.combat_styles.cast_named";
    private static final String KEY_CHANNEL_SPELL = "tooltip.combat_styles.channel_spell";
    private static final String KEY_CHANNEL_NAMED = "tooltip.combat_styles.channel_named";
    private static final String KEY_DAMAGE_ABOVE = "tooltip.combat_styles.damage_above";
    private static final String KEY_DAMAGE_BELOW = "tooltip.combat_styles.damage_below";
    private static final String KEY_DAMAGE_DEALT_TYPE = "tooltip.combat_styles.damage_dealt_type";
    private static final String KEY_AGAINST = "tooltip.combat_styles.against";
    private static final String KEY_AGAINST_AFFLICTED = "tooltip.combat_styles.against_afflicted";
    private static final String KEY_LAST_SLOT = "tooltip.combat_styles.when_last_slot";
    private static final String KEY_NOT_LAST_SLOT = "tooltip.combat_styles.when_not_last_slot";
    private static final String KEY_SLOT_FROM_LAST = "tooltip.combat_styles.slot_from_last";
    private static final String KEY_SLOT_EXCEPT = "tooltip.combat_styles.slot_except";
    private static final String KEY_SLOTS_EVERY = "tooltip.combat_styles.equip_slots_every";
    private static final String KEY_SLOTS_EVERY_EXCEPT = "tooltip.combat_styles.equip_slots_every_except";
    private static final String KEY_SLOTS = "tooltip.combat_styles.equip_slots";
    private static final String KEY_SLOT_RANGE = "tooltip.combat_styles.slot_range";
    private static final String KEY_SLOT_AND = "tooltip.combat_styles.slot_list_and";
    private static final String KEY_SLOT_LAST = "tooltip.combat_styles.slot_last";

    private static final String KEY_CHANGED = "tooltip.combat_styles.affix_changed";

    /**
     * Ordinals 1 to 3 have their own wording; ordinalName uses ORDINAL_N with the number for
     * anything else.
     */
    private static final String KEY_ORDINAL_1 = "tooltip.combat_styles.slot_ordinal_1";
    private static final String KEY_ORDINAL_2 = "tooltip.combat_styles.slot_ordinal_2";
    private static final String KEY_ORDINAL_3 = "tooltip.combat_styles.slot_ordinal_3";
    private static final String KEY_ORDINAL_N = "tooltip.combat_styles.slot_ordinal_n";
    private static final String KEY_NTH = "tooltip.combat_styles.when_nth";
    private static final String KEY_IDLE = "tooltip.combat_styles.when_idle";
    private static final String KEY_NEEDS_AFFIX = "tooltip.combat_styles.when_affix";
    private static final String KEY_ON_SUMMON_HIT = "tooltip.combat_styles.when_summon_hit";
    private static final String KEY_HITBOX_TRIGGER = "tooltip.combat_styles.when_hitbox";
    private static final String KEY_STYLE_TRIGGER = "tooltip.combat_styles.when_style";
    private static final String KEY_AFFIX_TRIGGER = "tooltip.combat_styles.when_affix_id";
    /**
     * Joining keys for trigger text: AND folds parts left to right, OR folds anyOf options, and
     * GROUP wraps a compound branch.
     */
    private static final String KEY_COND_AND = "tooltip.combat_styles.cond_and";
    private static final String KEY_COND_OR = "tooltip.combat_styles.cond_or";
    private static final String KEY_COND_GROUP = "tooltip.combat_styles.cond_group";
    private static final String KEY_WHEN_PREFIX = "tooltip.combat_styles.when_prefix";
    private static final String KEY_SELF_ABOVE = "tooltip.combat_styles.when_self_above";
    private static final String KEY_SELF_BELOW = "tooltip.combat_styles.when_self_below";
    private static final String KEY_TARGET_ABOVE = "tooltip.combat_styles.when_target_above";
    private static final String KEY_TARGET_BELOW = "tooltip.combat_styles.when_target_below";
    private static final String KEY_ON_SUMMON_SPAWN = "tooltip.combat_styles.on_summon_spawn";
    private static final String KEY_ON_SUMMON_SPAWN_TYPED = "tooltip.combat_styles.on_summon_spawn_typed";
    private static final String KEY_ON_SUMMON_DEATH = "tooltip.combat_styles.on_summon_death";
    private static final String KEY_ON_SUMMON_DEATH_TYPED = "tooltip.combat_styles.on_summon_death_typed";
    private static final String KEY_ON_SUMMON_KILL = "tooltip.combat_styles.on_summon_kill";
    private static final String KEY_ON_SUMMON_KILL_TYPED = "tooltip.combat_styles.on_summon_kill_typed";
    private static final String KEY_NOT_SPRINTING = "tooltip.combat_styles.while_not_sprinting";
    private static final String KEY_NOT_BEHIND = "tooltip.combat_styles.while_not_behind";
    private static final String KEY_NO_SPELL = "tooltip.combat_styles.no_spell";
    private static final String KEY_NOT_CASTING = "tooltip.combat_styles.not_casting";
    private static final String KEY_SUMMONS_ACTIVE = "tooltip.combat_styles.summons_active";
    private static final String KEY_HURT_ABOVE = "tooltip.combat_styles.hurt_above";
    private static final String KEY_HURT_BELOW = "tooltip.combat_styles.hurt_below";
    private static final String KEY_HURT_TOTAL = "tooltip.combat_styles.hurt_total";
    private static final String KEY_HURT_BY = "tooltip.combat_styles.hurt_by";
    private static final String KEY_NOT_FROM_SUMMON = "tooltip.combat_styles.not_from_summon";
    private static final String KEY_FULLY_BLOCKED = "tooltip.combat_styles.fully_blocked";
    private static final String KEY_PARTLY_BLOCKED = "tooltip.combat_styles.partly_blocked";
    private static final String KEY_USE_HELD_ABOVE = "tooltip.combat_styles.use_held_above";
    private static final String KEY_USE_HELD_BELOW = "tooltip.combat_styles.use_held_below";
    private static final String KEY_CAST_SCHOOL = "tooltip.combat_styles.cast_school";
    private static final String KEY_CAST_TYPE = "tooltip.combat_styles.cast_type";
    private static final String KEY_CAST_TRIGGERED = "tooltip.combat_styles.cast_triggered";
    private static final String KEY_PROJECTILE_FAR = "tooltip.combat_styles.projectile_far";
    private static final String KEY_PROJECTILE_NEAR = "tooltip.combat_styles.projectile_near";
    private static final String KEY_SPELL_PROJECTILE = "tooltip.combat_styles.spell_projectile";
    private static final String KEY_SPELL_PROJECTILE_NAMED = "tooltip.combat_styles.spell_projectile_named";
    private static final String KEY_DELAY = "tooltip.combat_styles.equip_delay";

    /**
     * Section names passed to EffectLines.section before each block that generateEffect emits. The
     * join character builds event sections such as "events/<kind>/<index>".
     */
    private static final String SECTION_JOIN = "/";
    private static final String SECTION_WORN = "worn";
    private static final String SECTION_HEADER = "header";
    private static final String SECTION_ATTRIBUTES = "attributes";
    private static final String SECTION_TUNED = "tuned";
    private static final String SECTION_SUBSTITUTE = "substitute";
    private static final String SECTION_SUBSTITUTION = "substitution";
    private static final String SECTION_GRANTS = "grants";
    private static final String SECTION_SPELLS = "spells";
    private static final String SECTION_DAMAGE_BONUS = "damage_bonus";
    private static final String SECTION_SELF = "self_effects";
    private static final String SECTION_OWN = "own";
    private static final String SECTION_EVENTS = "events";
    private static final String SECTION_CUSTOM = "custom";
    private static final String SECTION_AUGMENT = "augment";
    private static final String SECTION_ECHO = "echo";
    private static final String SECTION_REPEAT = "repeat";
    private static final String SECTION_DIVE = "summon_dive";
    private static final String SECTION_GATE = "gate";
    private static final String SECTION_STACKING = "stacking";
    private static final String SECTION_DELAY = "delay";
    /**
     * Used instead of the plain cooldown line when the gate holds while active and is not
     * windowed.
     */
    private static final String KEY_HOLD_WHILE_ACTIVE = "tooltip.combat_styles.equip_hold_while_active";

    private static final String KEY_SUMMONS_ENTITY = "item.combat_styles.effect.summons";
    private static final String KEY_SUMMON_ANCHORED = "item.combat_styles.effect.summon_anchored";
    private static final String KEY_SUMMON_DAMAGE = "item.combat_styles.effect.summon_damage";
    private static final String KEY_SUMMON_LIFE = "item.combat_styles.effect.summon_life";
    private static final String KEY_SUMMON_ABILITIES = "item.combat_styles.effect.summon_abilities";
    private static final String KEY_SUMMON_FINALE = "item.combat_styles.effect.summon_finale";
    private static final String KEY_SUMMON_DIVE_ABILITY = "tooltip.combat_styles.summon_dive_ability";
    private static final String KEY_SUMMON_DIVE_WHO = "tooltip.combat_styles.summon_dive_who";
    private static final String KEY_SUMMON_DIVE_MAX = "tooltip.combat_styles.summon_dive_max";
    private static final String KEY_SUMMON_DIVE_ONLY = "tooltip.combat_styles.summon_dive_only";
    /**
     * Prefix completed by the dive targeting mode's key; targeting ALL never reaches it.
     */
    private static final String KEY_TARGETING_PREFIX = "affix.combat_styles.targeting.";

    /**
     * Charge-use heads: USE_CHARGE_AFTER carries the threshold in seconds when thresholdTicks is
     * positive, otherwise the bare USE_CHARGE line is used.
     */
    private static final String KEY_USE_CHARGE = "tooltip.combat_styles.use_charge";

    private static final String KEY_USE_CHARGE_AFTER = "tooltip.combat_styles.use_charge_after";

    /**
     * Channel-use heads: USE_CHANNEL carries the channel interval, and USE_CHANNEL_FOR wraps it
     * with a hold duration for finite channels.
     */
    private static final String KEY_USE_CHANNEL = "tooltip.combat_styles.use_channel";

    private static final String KEY_USE_CHANNEL_FOR = "tooltip.combat_styles.use_channel_for";

    /**
     * Spell tuning labels; spellTuneDetails emits one line per non-neutral tuning value.
     */
    private static final String KEY_TUNE_POWER = "tooltip.combat_styles.tune.power";
    private static final String KEY_TUNE_CRIT_CHANCE = "tooltip.combat_styles.tune.crit_chance";
    private static final String KEY_TUNE_CRIT_DAMAGE = "tooltip.combat_styles.tune.crit_damage";
    private static final String KEY_TUNE_RICOCHET = "tooltip.combat_styles.tune.ricochet";
    private static final String KEY_TUNE_RICOCHET_RANGE = "tooltip.combat_styles.tune.ricochet_range";
    private static final String KEY_TUNE_PIERCE = "tooltip.combat_styles.tune.pierce";
    private static final String KEY_TUNE_BOUNCE = "tooltip.combat_styles.tune.bounce";
    private static final String KEY_TUNE_RANGE = "tooltip.combat_styles.tune.range";
    private static final String KEY_TUNE_CHANNEL = "tooltip.combat_styles.tune.channel";
    private static final String KEY_TUNE_EFFECT_DURATION = "tooltip.combat_styles.tune.effect_duration";
    private static final String KEY_TUNE_EFFECT_LEVEL = "tooltip.combat_styles.tune.effect_level";
    private static final String KEY_TUNE_KNOCKBACK = "tooltip.combat_styles.tune.knockback";
    private static final String KEY_TUNE_COOLDOWN = "tooltip.combat_styles.tune.cooldown";
    private static final String KEY_TUNE_CHAIN = "tooltip.combat_styles.tune.chain";
    private static final String KEY_TUNE_LAUNCH = "tooltip.combat_styles.tune.launch";
    private static final String KEY_TUNE_IMPACTS = "tooltip.combat_styles.tune.impacts";

    private static final String KEY_TUNE_TRIGGER_CHANCE = "tooltip.combat_styles.tune.trigger_chance";
    /**
     * Prefix for positive tune amounts only; negatives keep whatever sign formatDecimal produces.
     */
    private static final String PLUS = "+";

    /**
     * Ratios are multiplied by this before display, so a chance of 0.25 is shown as 25.
     */
    private static final double PERCENT = 100;

    /**
     * Two spaces, used both to indent group members and to separate an odds or cooldown suffix
     * from the line it follows.
     */
    private static final String INDENT = "  ";

    /**
     * Separator between an ability name and its description in appendAbilityDescriptions.
     */
    private static final String DESCRIPTION_JOIN = ": ";

    private static final String KEY_STACKING = "tooltip.combat_styles.stacking";

    /**
     * Ticks per second. Every tick count is divided by this for display, so 60 ticks show as 3 and
     * 30 ticks as 1.5.
     */
    private static final int SECOND = 20;

    /**
     * Odds at or above 99.95% count as certain, and withOdds adds no suffix for them; this also
     * covers the default chance of 1.0.
     */
    private static final double SURE = 0.9995;

    /**
     * headerLine keeps at most this many icons, taken in first-seen order.
     */
    private static final int MAX_HEADER_ICONS = 3;

    /**
     * Formatting roles: header lines, ordinary body text, favourable and unfavourable amounts,
     * condition wording, and secondary frame text.
     */
    private static final class_124 HEADER = class_124.field_1065;
    private static final class_124 BODY = class_124.field_1080;
    private static final class_124 GOOD = class_124.field_1060;
    private static final class_124 BAD = class_124.field_1061;
    private static final class_124 COND = class_124.field_1075;
    private static final class_124 FRAME = class_124.field_1063;

    /**
     * Colour given to AffixPlates.attach for the "changed" plate on tuned affixes.
     */
    private static final int PLATE_COLOUR = -7705028;

    /**
     * Preview pair set by previewing and read by shownFor. At the top level both are null; inside
     * nested previewing calls they hold the innermost call's values.
     */
    private static class_1799 previewStack;
    private static EquipmentDefinition previewDefinition;

    /**
     * Pieces of ability translation keys, giving "ability.<namespace>.<path>.name" or ".desc".
     */
    private static final String ABILITY_NAME_PREFIX = "ability.";
    private static final String ABILITY_NAME_SUFFIX = ".name";
    private static final String ABILITY_DESC_SUFFIX = ".desc";

    private EquipmentTooltip() {}

    /**
     * Entry point: adds a tooltip section for the definition and returns without output for a null
     * definition.
     */
    public static void append(EquipmentDefinition definition, List<class_2561> tooltip) {
        if (definition == null) {
            return;
        }
        // Called once per tooltip, before any line is built.
        AffixPlates.beginTooltip();
        // Membership is by identity, so two distinct group objects render separately even if they
        // compare equal.
        Set<EffectGroup> grouped = Collections.newSetFromMap(new IdentityHashMap<>());
        // head records whether the scope and use lines produced anything; it seeds shown so the
        // hint can appear even when no effect is visible.
        boolean head = appendDefinitionLines(definition, tooltip);
        boolean shown = head;
        for (Map.Entry<String, TriggeredEffect> named : definition.effects().entrySet()) {
            if (named.getValue().hideTooltip()) {
                continue;
            }
            // Grouped effects are skipped here after their group's first member has rendered the
            // whole group.
            EffectGroup group = definition.groupOf(named.getKey());
            if (group != null) {
                // a group is rendered once, at its first member
                if (grouped.add(group)) {
                    shown |= appendGroup(definition, group, tooltip);
                }
                continue;
            }
            List<class_2561> lines = new ArrayList<>();
            // An effect counts as conditional unless the definition reports it as permanent. A
            // trigger chance that is absent defaults to 1.0, which withOdds treats as certain.
            appendEffect(definition, named.getValue(), !definition.isPermanent(named.getKey(), named.getValue()), lines,
                    named.getValue().trigger().chance().orElse(1.0F));
            if (lines.isEmpty()) {
                continue;
            }
            // Each visible effect block starts with an empty separator line.
            tooltip.add(class_2561.method_43473());
            tooltip.addAll(lines);
            shown = true;
        }

        // The hint is added only when something was shown and the tooltip is not already expanded.
        if (shown && !TooltipContextAccess.expanded()) {
            tooltip.add(ItemTooltip.equipmentHint());
        }
    }

    /**
     * ActiveIn.ANY needs no note; any other scope is shown unless the definition hides scope
     * tooltips.
     */
    private static boolean showsActiveIn(EquipmentDefinition definition) {
        return !definition.hideScopeTooltip() && definition.activeIn() != ActiveIn.ANY;
    }

    /**
     * The both-hands note applies only when swings can come from either hand and the scope is not
     * worn-only.
     */
    private static boolean reachesBothHands(EquipmentDefinition definition) {
        return !definition.hideScopeTooltip() && definition.swings() == SwingHands.ANY
                && definition.activeIn() != ActiveIn.WORN;
    }

    /**
     * Reports whether append may have something to show: an effect, a scope note, a both-hands
     * note, a channeled use, or a use cooldown. Effects that hide their tooltip still count here.
     */
    public static boolean describes(EquipmentDefinition definition) {
        return definition != null
                && (!definition.effects().isEmpty() || showsActiveIn(definition) || reachesBothHands(definition)
                        || definition.use().channels() || !definition.use().cooldown().isEmpty());
    }

    /**
     * Collects the scope, hands and use lines. When any exist, it adds them behind a blank line
     * and returns true; otherwise it adds nothing and returns false.
     */
    private static boolean appendDefinitionLines(EquipmentDefinition definition, List<class_2561> tooltip) {
        List<class_2561> lines = new ArrayList<>();
        if (showsActiveIn(definition)) {
            lines.add(TooltipGem.NOTE.bullet(class_2561.method_43471(definition.activeIn().tooltipKey()).method_27692(COND)));
        }
        if (reachesBothHands(definition)) {
            lines.add(TooltipGem.NOTE.bullet(class_2561.method_43471(definition.swings().tooltipKey()).method_27692(COND)));
        }
        appendUse(definition.use(), lines);
        if (lines.isEmpty()) {
            return false;
        }
        tooltip.add(class_2561.method_43473());
        tooltip.addAll(lines);
        return true;
    }

    /**
     * Builds the use head from the use kind, then hangs the use cooldown gate lines under it.
     * Kinds other than CHARGE and CHANNEL have no head, so the first gate line takes that role.
     */
    private static void appendUse(UseSpec use, List<class_2561> tooltip) {

        class_2561 head = null;
        if (use.kind() == UseKind.CHARGE) {
            head = TooltipGem.NOTE.bullet((use.thresholdTicks() > 0 ? class_2561.method_43469(KEY_USE_CHARGE_AFTER, seconds(use.thresholdTicks())) : class_2561.method_43471(KEY_USE_CHARGE)).method_27692(BODY));
        } else if (use.kind() == UseKind.CHANNEL) {
            // A channel with channelTicks 10 and holdTicks 60 reads as every 0.5 s for 3 s;
            // infinite channels and those with no hold ticks use only the interval.
            class_2561 every = class_2561.method_43469(KEY_USE_CHANNEL, seconds(use.channelTicks()));
            head = TooltipGem.NOTE.bullet((!use.infinite() && use.holdTicks() > 0 ? class_2561.method_43469(KEY_USE_CHANNEL_FOR, every, seconds(use.holdTicks())) : every).method_27661().method_27692(BODY));
        }

        // The gate lines are passed as always-visible lines with no details, so the short view
        // never marks this head.
        List<class_2561> gate = new ArrayList<>();
        appendGate(use.cooldown(), gate);
        appendUnder(head, gate, List.of(), tooltip);
    }

    /**
     * Renders a group as an optional trigger header, the group header, and each visible member
     * indented. Returns false, and adds nothing, when no member produced lines.
     */
    private static boolean appendGroup(EquipmentDefinition definition, EffectGroup group, List<class_2561> tooltip) {
        Map<String, Double> odds = group.odds();
        List<class_2561> members = new ArrayList<>();
        for (EffectGroup.Entry entry : group.entries()) {
            // Entries that name a missing effect, or one that hides its tooltip, are skipped.
            TriggeredEffect member = definition.effects().get(entry.effect());
            if (member == null || member.hideTooltip()) {
                continue;
            }
            List<class_2561> lines = new ArrayList<>();

            // Per-member odds come from the group's odds map. A member missing from the map gets
            // 0.0, which withOdds displays as a chance.
            boolean headed = appendEffect(definition, member, !definition.isPermanent(entry.effect(), member), lines,
                    odds.getOrDefault(entry.effect(), 0.0));
            if (lines.isEmpty()) {
                continue;
            }

            // A member's first line stays flat. Its later lines are hung under it only when the
            // member had a header, so headerless members keep a flat list.
            members.add(lines.getFirst());
            for (class_2561 line : lines.subList(1, lines.size())) {
                members.add(headed ? TooltipGem.hang(line) : line);
            }
        }
        if (members.isEmpty()) {
            return false;
        }
        tooltip.add(class_2561.method_43473());

        // The trigger header appears only without a custom group header, since groupHeader then
        // shows the custom text instead.
        class_2561 when = group.tooltipHeader().isBlank() ? triggerOf(group.trigger()) : null;
        if (when != null) {
            tooltip.add(headerLine(group.trigger(), when));
        }
        tooltip.add(groupHeader(group));
        for (class_2561 line : members) {
            tooltip.add(class_2561.method_43470(INDENT).method_10852(line));
        }
        return true;
    }

    /**
     * Appends the chance as a frame-coloured suffix on a copy of the line. For example, 0.25
     * becomes 25 through formatCompact. Certain odds return the line unchanged.
     */
    private static class_2561 withOdds(class_2561 line, double chance) {
        if (chance >= SURE) {
            return line;
        }
        return line.method_27661().method_10852(class_2561.method_43470(INDENT).method_10852(
                class_2561.method_43469(KEY_GROUP_ENTRY_CHANCE, StyleText.formatCompact(chance * PERCENT))).method_27692(FRAME));
    }

    /**
     * A custom header replaces the whole computed header. Otherwise the picks wording is wrapped,
     * in order, by the none-chance, group-chance, window and cooldown keys.
     */
    private static class_2561 groupHeader(EffectGroup group) {

        if (!group.tooltipHeader().isBlank()) {
            return TooltipOverride.text(group.tooltipHeader()).method_27692(COND);
        }
        int total = group.entries().size();
        class_5250 line;
        // A fixed group with no picks value shows all entries, for example picks(5, 5) for a group
        // of 5.
        if (group.fixed()) {
            line = class_2561.method_43469(KEY_GROUP_PICKS, group.picks().orElse(total), total);
        } else if (group.ranged()) {
            // A ranged group whose lowest and highest picks match reads like a fixed group;
            // otherwise it shows the range, such as 1 to 3 of 5.
            int low = group.lowestPicks();
            int high = group.highestPicks();
            line = low == high ? class_2561.method_43469(KEY_GROUP_PICKS, low, total)
                    : class_2561.method_43469(KEY_GROUP_RANGE, low, high, total);
        } else {
            line = class_2561.method_43471(KEY_GROUP_ALL);
        }

        // With noneChance 0.1 and chance 0.5, the picks text is wrapped first in the none key with
        // 10 and then in the chance key with 50.
        if (group.noneChance() > 0.0F) {
            line = class_2561.method_43469(KEY_GROUP_NONE, line, StyleText.formatCompact(group.noneChance() * PERCENT));
        }
        if (group.chance() < 1.0F) {
            line = class_2561.method_43469(KEY_GROUP_CHANCE, StyleText.formatCompact(group.chance() * PERCENT), line);
        }
        // The window duration is in ticks, so 100 reads as 5 seconds; limited windows also pass
        // the number of uses.
        if (group.windowed()) {
            line = group.limited()
                    ? class_2561.method_43469(KEY_GROUP_WINDOW_USES, line, StyleText.formatCompact(group.duration() / (double) SECOND), group.uses())
                    : class_2561.method_43469(KEY_GROUP_WINDOW, line, StyleText.formatCompact(group.duration() / (double) SECOND));
        }
        if (group.onCooldown()) {
            line = class_2561.method_43469(KEY_GROUP_COOLDOWN, line, StyleText.formatCompact(group.cooldown().ticks() / (double) SECOND));
        }
        return line.method_27692(COND);
    }

    /**
     * The dive head and any ability line with its descriptions are always visible. Targeting, the
     * dive limit, the entity filter and aim are details shown only in the detailed view.
     */
    private static void appendSummonDive(SummonDive dive, List<class_2561> tooltip) {
        if (dive == null) {
            return;
        }

        class_2561 head = TooltipGem.SUMMON.bullet(class_2561.method_43469(KEY_SUMMON_DIVE, StyleText.formatDecimal(dive.damageShare()))
                .method_27692(BODY));
        List<class_2561> always = new ArrayList<>();
        List<class_2561> order = new ArrayList<>();
        // A blank ability name is ignored, as are the default ALL targeting, a non-positive dive
        // limit and an empty entity list.
        dive.ability().filter(ability -> !ability.isBlank()).ifPresent(ability -> {
            always.add(TooltipGem.SUMMON.bullet(class_2561.method_43469(KEY_SUMMON_DIVE_ABILITY, abilityName(ability))
                    .method_27692(BODY)));
            appendAbilityDescriptions(List.of(ability), always);
        });
        if (dive.targeting() != SummonTargeting.ALL) {
            order.add(TooltipGem.SUMMON.bullet(class_2561.method_43469(KEY_SUMMON_DIVE_WHO,
                    class_2561.method_43471(KEY_TARGETING_PREFIX + dive.targeting().key())).method_27692(BODY)));
        }
        if (dive.maxDiving() > 0) {
            order.add(TooltipGem.SUMMON.bullet(class_2561.method_43469(KEY_SUMMON_DIVE_MAX, dive.maxDiving())
                    .method_27692(BODY)));
        }
        if (!dive.entities().isEmpty()) {
            order.add(TooltipGem.SUMMON.bullet(class_2561.method_43469(KEY_SUMMON_DIVE_ONLY, entityNamesOf(dive.entities()))
                    .method_27692(BODY)));
        }
        dive.aim().ifPresent(aim -> order.add(TooltipGem.SUMMON.bullet(class_2561.method_43469(KEY_SUMMON_AIM, class_2561.method_43471(KEY_SUMMON_AIM_PREFIX + aim.method_15434()))
                .method_27692(BODY))));
        appendUnder(head, always, order, tooltip);
    }

    /**
     * Renders a full replacement block with its own header, added only when the profile replaces
     * summons. Unlike the ordinary profile path, every line is added flat and none is held back
     * for the detailed view.
     */
    private static void appendSummonReplacement(SummonProfile replacement, List<class_2561> tooltip) {
        if (replacement == null || !replacement.replacesSummons()) {
            return;
        }
        // The blank separator is skipped when this block is the first content of the list.
        if (!tooltip.isEmpty()) {
            tooltip.add(class_2561.method_43473());
        }
        tooltip.add(class_2561.method_43471(KEY_REPLACE_HEADER).method_27692(HEADER));
        // An absent entity id is passed to registryName as an empty string.
        tooltip.add(TooltipGem.SUMMON.bullet(class_2561.method_43469(KEY_REPLACE_ALL, StyleText.registryName(replacement.entity().orElse(""))).method_27692(BODY)));
        replacement.maxActive().ifPresent(max -> tooltip.add(TooltipGem.SUMMON.bullet(class_2561.method_43469(KEY_REPLACE_MAX, max).method_27692(BODY))));
        // A multiplier of exactly 1.0 changes nothing and is not shown.
        replacement.damageMultiplier().ifPresent(multiplier -> {
            if (multiplier != 1.0F) {
                tooltip.add(TooltipGem.SUMMON.bullet(class_2561.method_43469(KEY_REPLACE_DAMAGE, StyleText.formatDecimal(multiplier)).method_27692(GOOD)));
            }
        });
        replacement.lifespan().ifPresent(life -> tooltip.add(TooltipGem.SUMMON.bullet(class_2561.method_43469(KEY_REPLACE_LIFE, StyleText.formatDecimal(life / (double) SECOND)).method_27692(BODY))));
        appendCadence(replacement.cadence(), replacement.abilities(), tooltip);
        replacement.finale().filter(finale -> !finale.isBlank()).ifPresent(finale -> {
            tooltip.add(TooltipGem.SUMMON.bullet(class_2561.method_43469(KEY_SUMMON_FINALE, abilityName(finale)).method_27692(BODY)));
            appendAbilityDescriptions(List.of(finale), tooltip);
        });
    }

    /**
     * The recast line appears only when recastTicks is positive and there are abilities to cycle;
     * the pick mode defaults to IN_ORDER. Each passive with a non-blank ability then gets its own
     * line, and an aim line follows when present.
     */
    private static void appendCadence(SummonCadence cadence, List<String> abilities, List<class_2561> tooltip) {
        int recast = cadence.recastTicks().orElse(0);
        if (recast > 0 && !abilities.isEmpty()) {
            AbilityPick pick = cadence.abilityPick().orElse(AbilityPick.IN_ORDER);
            tooltip.add(TooltipGem.SUMMON.bullet(class_2561.method_43469(KEY_SUMMON_RECAST, abilityNames(abilities),
                    StyleText.formatDecimal(recast / (double) SECOND),
                    class_2561.method_43471(KEY_SUMMON_PICK + pick.method_15434())).method_27692(BODY)));
            appendAbilityDescriptions(abilities, tooltip);
        }
        // Each passive line names its trigger and ability, with odds below 1.0 and any cooldown
        // appended as frame-coloured suffixes.
        for (SummonPassive passive : cadence.passives()) {
            if (passive.ability().isBlank()) {
                continue;
            }
            class_5250 line = class_2561.method_43469(
                    KEY_SUMMON_PASSIVE_PREFIX + passive.trigger().method_15434(), abilityName(passive.ability()));
            if (passive.odds() < 1.0F) {
                line.method_10852(class_2561.method_43470(INDENT))
                    .method_10852(class_2561.method_43469(KEY_GROUP_ENTRY_CHANCE,
                            StyleText.formatCompact(passive.odds() * PERCENT)).method_27692(FRAME));
            }
            // the configured ability cooldown wins when it is longer
            int cooldown = Math.max(passive.cooldown(), AbilityConfig.get(passive.ability()).cooldown());
            if (cooldown > 0) {
                line.method_10852(class_2561.method_43470(INDENT))
                    .method_10852(class_2561.method_43469(KEY_SUMMON_PASSIVE_COOLDOWN,
                            seconds(cooldown)).method_27692(FRAME));
            }
            tooltip.add(TooltipGem.SUMMON.bullet(line.method_27692(BODY)));
            appendAbilityDescriptions(List.of(passive.ability()), tooltip);
        }
        cadence.aim().ifPresent(aim -> tooltip.add(TooltipGem.SUMMON.bullet(class_2561.method_43469(KEY_SUMMON_AIM,
                class_2561.method_43471(KEY_SUMMON_AIM_PREFIX + aim.method_15434())).method_27692(BODY))));
    }

    /**
     * Resolves an ability id to a style affix. Namespaced ids are looked up directly. Failing
     * that, every registered affix is scanned for one whose serialized id yields the same
     * AbilityConfig key, and the first match wins. Returns null when nothing matches.
     */
    private static StyleAffix affixAbility(String ability) {
        String key = AbilityConfig.key(ability);
        StyleAffix affix = ability != null && ability.contains(":") ? AffixRegistry.get(ability) : null;
        if (affix != null) {
            return affix;
        }

        for (StyleAffix candidate : AffixRegistry.all()) {
            if (AbilityConfig.key(candidate.serializedId()).equals(key)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Builds candidate translation keys in priority order. An id such as "ns:path" gives
     * "ability.ns.path" plus the suffix, followed by the combat_styles key built from
     * AbilityConfig.key; ids without a colon give only the combat_styles key.
     */
    private static List<String> abilityLangKeys(String ability, String suffix) {
        String key = AbilityConfig.key(ability);
        List<String> keys = new ArrayList<>();
        class_2960 id = ability == null ? null : class_2960.method_12829(ability.trim());
        if (id != null && ability.contains(":")) {
            keys.add(ABILITY_NAME_PREFIX + id.method_12836() + "." + id.method_12832() + suffix);
        }
        keys.add(ABILITY_NAME_PREFIX + "combat_styles." + key + suffix);
        return keys;
    }

    /**
     * Returns the first candidate key that the language instance has a translation for, or empty
     * if none do.
     */
    private static Optional<String> presentLangKey(List<String> keys) {
        class_2477 language = class_2477.method_10517();
        return keys.stream().filter(language::method_4678).findFirst();
    }

    /**
     * Affix-backed abilities use the affix name. Others use the first translated candidate key,
     * falling back to the last, combat_styles, key, with the prettified config key as fallback
     * text so an untranslated ability still reads as a name.
     */
    private static class_2561 abilityName(String ability) {
        StyleAffix affix = affixAbility(ability);
        if (affix != null) {
            return class_2561.method_48321(affix.nameKey(), affix.fallbackName());
        }
        List<String> keys = abilityLangKeys(ability, ABILITY_NAME_SUFFIX);

        return class_2561.method_48321(presentLangKey(keys).orElse(keys.get(keys.size() - 1)),
                StyleText.prettify(AbilityConfig.key(ability)));
    }

    /**
     * Description precedence: a scripted ability's own description, then the affix's description
     * key, then the ability language keys. Keys count only when translated, and blank ids give
     * empty.
     */
    private static Optional<class_2561> abilityDescription(String ability) {
        if (ability == null || ability.isBlank()) {
            return Optional.empty();
        }

        ScriptedAbility scripted = ScriptedAbilities.get(ability);
        if (scripted != null && scripted.description().isPresent()) {
            return Optional.of(TooltipOverride.text(scripted.description().get()));
        }

        StyleAffix affix = affixAbility(ability);
        List<String> keys = affix == null ? abilityLangKeys(ability, ABILITY_DESC_SUFFIX) : List.of(affix.descriptionKey());
        return presentLangKey(keys).map(class_2561::method_43471);
    }

    /**
     * Each description becomes a detail line of the form "Name: description". Nothing happens when
     * no ability has one.
     */
    private static void appendAbilityDescriptions(List<String> abilities, List<class_2561> tooltip) {

        List<class_2561> described = new ArrayList<>();
        for (String ability : abilities) {
            abilityDescription(ability).ifPresent(text -> described.add(TooltipGem.detail(class_2561.method_43473()
                    .method_10852(abilityName(ability).method_27661().method_27692(BODY))
                    .method_10852(class_2561.method_43470(DESCRIPTION_JOIN).method_27692(FRAME))
                    .method_10852(text.method_27661().method_27692(FRAME)))));
        }
        if (described.isEmpty()) {
            return;
        }

        // without detail, the previous line is only marked as expandable
        if (!ItemTooltip.detailed()) {
            int last = tooltip.size() - 1;
            if (last >= 0) {
                tooltip.set(last, ItemTooltip.marked(tooltip.get(last)));
            }
            return;
        }
        tooltip.addAll(described);
    }

    /**
     * Joins ability names with " · ". The separator check looks at the root's children, so it
     * falls only between names, never first.
     */
    private static class_5250 abilityNames(List<String> abilities) {
        class_5250 line = class_2561.method_43473();
        for (String ability : abilities) {
            if (!line.method_10855().isEmpty()) {
                line.method_10852(class_2561.method_43470(" · "));
            }
            line.method_10852(abilityName(ability));
        }
        return line;
    }

    /**
     * Combines the tuning for one affix across every triggered entry of the definition, not just
     * the one being rendered. Each further tuning is combined with the running result through
     * mergedUnder. Returns null when no entry tunes the affix.
     */
    private static AffixTuning tuningFor(EquipmentDefinition definition, String affixId) {
        AffixTuning merged = null;
        for (TriggeredEffect entry : definition.triggered()) {
            AffixTuning tuning = entry.effect().tuneAffixes().get(affixId);
            if (tuning == null) {
                continue;
            }
            merged = merged == null ? tuning : tuning.mergedUnder(merged);
        }
        return merged;
    }

    /**
     * Only tunings that change one of these values produce a "changed" entry in tunedAffixes;
     * other tunings leave the worn or conditional listing unchanged.
     */
    private static boolean rewrites(AffixTuning tuning) {
        return tuning != null && (tuning.onHit().isPresent() || tuning.onSwing().isPresent() || tuning.appliesTo().isPresent() || tuning.cooldown().isPresent() || tuning.chance().isPresent() || tuning.damageMultiplier().isPresent() || tuning.costModifier().isPresent());
    }

    // shows the given definition for the stack while the body runs, then restores the previous preview
    public static <T> T previewing(class_1799 stack, EquipmentDefinition definition, Supplier<T> body) {
        // The finally block restores the earlier pair even if the body throws, so nested previews
        // unwind in order.
        class_1799 priorStack =  previewStack;
        EquipmentDefinition priorDefinition = previewDefinition;
        previewStack = stack;
        previewDefinition = definition;
        try {
            return HeldPreview.showing(stack, body);
        } finally {
            previewStack = priorStack;
            previewDefinition = priorDefinition;
        }
    }

    /**
     * The match is by reference. The exact previewed stack gets the preview definition, while any
     * other stack, including a copy of it, goes to the providers.
     */
    public static EquipmentDefinition shownFor(class_1799 stack) {
        return stack != null && stack == previewStack
                ? previewDefinition
                : EquipmentProviders.definitionFor(stack);
    }

    /**
     * Pairs an EffectLines key with its generated text as produced before any tooltip override is
     * applied.
     */
    public record EditableLine(String key, class_2561 line) {}

    /**
     * Generates the raw, keyed lines for one effect so each can be addressed by key. No override,
     * odds or hide flag is applied, so hidden entries still list their lines. Keys and lines share
     * indices.
     */
    public static List<EditableLine> editableLines(EquipmentDefinition definition, String name, TriggeredEffect entry) {
        EffectLines lines = new EffectLines();
        generateEffect(definition, entry, !definition.isPermanent(name, entry), lines);
        List<String> keys = lines.keys();
        List<EditableLine> listed = new ArrayList<>(lines.size());
        for (int index = 0; index < lines.size(); index++) {
            listed.add(new EditableLine(keys.get(index), lines.get(index)));
        }
        return listed;
    }

    /**
     * Same path as append uses for an ungrouped effect, but without the separator line; hidden
     * entries give an empty list.
     */
    public static List<class_2561> shownLines(EquipmentDefinition definition, String name, TriggeredEffect entry) {
        if (entry.hideTooltip()) {
            return List.of();
        }
        List<class_2561> lines = new ArrayList<>();
        appendEffect(definition, entry, !definition.isPermanent(name, entry), lines,
                entry.trigger().chance().orElse(1.0F));
        return lines;
    }

    public static class_2561 rewritten(String raw) {
        return rewritten(raw, null, List.of(), null);
    }

    public static class_2561 rewritten(String raw, class_2561 original, List<class_2561> generated) {
        return rewritten(raw, original, generated, null);
    }

    /**
     * Fills the raw override text with the original and generated lines. With an icon, the text
     * takes the style of the original's body, or BODY formatting without an original, and is
     * placed after the icon. Without an icon, it tries to keep the original line's structure and
     * falls back to a CUSTOM bullet. This method is the rewriter handed to TooltipOverride.apply.
     */
    public static class_2561 rewritten(String raw, class_2561 original, List<class_2561> generated, String icon) {
        class_5250 body = TooltipOverride.filled(raw, original, generated);
        if (icon != null) {
            class_2561 styled = original == null ? body.method_27692(BODY) : class_2561.method_43473()
                    .method_27696(TooltipOverride.bodyOf(original).method_10866()).method_10852(body);
            return TooltipGem.iconLine(icon, styled);
        }
        class_2561 kept = original == null ? null : TooltipOverride.keepingStructure(original, body);
        return kept != null ? kept : TooltipGem.CUSTOM.bullet(body.method_27692(BODY));
    }

    /**
     * Renders one effect with its override applied and the odds marked. The return value tells
     * appendGroup whether to hang the member's later lines; it is false when the override hides
     * the header line.
     */
    private static boolean appendEffect(EquipmentDefinition definition, TriggeredEffect entry, boolean conditional,
            List<class_2561> tooltip, double odds) {
        EffectLines lines = new EffectLines();
        boolean headed = generateEffect(definition, entry, conditional, lines);
        TooltipOverride override = entry.tooltip();

        // the odds go on the header line, or on the first line when there is no header
        int headerAt = lines.keys().indexOf(TooltipOverride.HEADER_KEY);
        int oddsAt = headerAt < 0 ? 0 : shownIndex(lines, override, headerAt);
        List<class_2561> shown = override.apply(lines, EquipmentTooltip::rewritten);
        int start = tooltip.size();
        tooltip.addAll(shown);
        // Offsets are relative to where this effect's lines begin. An empty result puts the index
        // past the end, which markOdds ignores.
        markOdds(tooltip, start + oddsAt, odds);

        return headed && (headerAt < 0 || !override.hides(TooltipOverride.HEADER_KEY));
    }

    /**
     * Counts the keys before position generated that the override leaves visible. For keys [a, b,
     * HEADER] with b hidden, a header at 2 maps to shown index 1.
     */
    private static int shownIndex(EffectLines lines, TooltipOverride override, int generated) {
        List<String> keys = lines.keys();
        int shown = 0;
        for (int index = 0; index < generated; index++) {
            if (!override.hides(keys.get(index))) {
                shown++;
            }
        }
        return shown;
    }

    /**
     * Emits the effect's lines into named sections in a fixed order. The worn block comes first,
     * then the header, then conditional attributes and tuning for conditional effects. After that
     * come substitutions, grants, spells, damage bonuses, self effects, own and event effects and
     * custom lines, then the expanded-only sections, and finally the gate, stacking and delay
     * notes.
     */
    private static boolean generateEffect(EquipmentDefinition definition, TriggeredEffect entry, boolean conditional,
            EffectLines tooltip) {
        EquipmentEffect effect = entry.effect();

        // A custom header text replaces the generated trigger text; a trigger with no conditions
        // gives null and no header.
        class_2561 when = entry.tooltipHeader().isBlank() ? triggerOf(entry.trigger())
                : TooltipOverride.text(entry.tooltipHeader());

        // Tuned affix lines go under the worn header for permanent effects and after the
        // conditional attributes for conditional ones, never both.
        List<class_2561> tuned = tunedAffixes(effect);

        tooltip.section(SECTION_WORN);
        appendWornAttributes(effect, entry.cooldownTicks(), !conditional, conditional ? List.of() : tuned, tooltip);

        // Worn lines count as a header for hanging purposes, so a permanent effect with worn lines
        // is headed even without a trigger line.
        boolean headed = !tooltip.isEmpty() || when != null;
        if (when != null) {

            // Each section is opened before its block runs, even when the block adds nothing, so
            // later lines always land in their named section.
            tooltip.section(SECTION_HEADER);
            tooltip.add(headerLine(entry.trigger(), when));
        }

        if (conditional) {
            tooltip.section(SECTION_ATTRIBUTES);
            appendConditionalAttributes(effect, entry.cooldownTicks(), tooltip);
            tooltip.section(SECTION_TUNED);
            tooltip.addAll(tuned);
        }

        tooltip.section(SECTION_SUBSTITUTE);
        appendSubstitute(effect, tooltip);
        tooltip.section(SECTION_SUBSTITUTION);
        appendSubstitution(effect, tooltip);
        tooltip.section(SECTION_GRANTS);
        appendGrants(definition, effect, tooltip);
        tooltip.section(SECTION_SPELLS);
        appendSpellLocks(effect.spells(), tooltip);
        tooltip.section(SECTION_DAMAGE_BONUS);

        for (DamageBonus bonus : effect.damageBonus()) {
            tooltip.add(TooltipGem.DAMAGE.bullet(bonus.describe().method_27692(BODY)));
        }
        tooltip.section(SECTION_SELF);
        appendSelfEffects(entry.selfEffects(), tooltip);
        tooltip.section(SECTION_OWN);
        appendOwnEffects(definition, effect, tooltip);
        tooltip.section(SECTION_EVENTS);
        appendEventEffects(definition, effect, entry.trigger(), tooltip);
        tooltip.section(SECTION_CUSTOM);
        for (class_2561 line : Customs.tooltip(CustomScopes.EQUIPMENT_EFFECT, effect)) {
            tooltip.add(TooltipGem.EFFECT.bullet(line.method_27661().method_27692(BODY)));
        }

        // Augment, echo, repeat and summon dive lines appear only in the expanded tooltip.
        if (TooltipContextAccess.expanded()) {
            tooltip.section(SECTION_AUGMENT);
            appendAugment(effect.augment().orElse(null), tooltip);
            tooltip.section(SECTION_ECHO);
            appendEcho(echoOf(effect), tooltip);
            tooltip.section(SECTION_REPEAT);
            appendRepeat(effect, tooltip);
            tooltip.section(SECTION_DIVE);
            appendSummonDive(effect.summonDive().orElse(null), tooltip);
        }

        tooltip.section(SECTION_GATE);
        appendGate(entry.cooldown(), tooltip);
        tooltip.section(SECTION_STACKING);
        entry.stacking().ifPresent(stacking -> {
            class_1657 viewer = TooltipContextAccess.viewer();
            // Without a viewer, the minimum stack count stands in for the current count, for
            // example 0 of 5.
            int now = viewer == null ? stacking.minStacks() : stacking.count(viewer);
            tooltip.add(TooltipGem.NOTE.bullet(class_2561.method_43469(KEY_STACKING, now,
                    StyleText.formatCompact(stacking.per()), StyleText.scalingSourceName(stacking.source()),
                    stacking.maxStacks()).method_27692(FRAME)));
        });
        tooltip.section(SECTION_DELAY);
        if (entry.delayTicks() > 0) {
            tooltip.add(TooltipGem.NOTE.bullet(class_2561.method_43469(KEY_DELAY,
                    seconds(entry.delayTicks())).method_27692(FRAME)));
        }
        return headed;
    }

    /**
     * Out-of-range indices are ignored, which covers effects whose override left no lines.
     */
    private static void markOdds(List<class_2561> tooltip, int index, double odds) {
        if (index >= 0 && index < tooltip.size()) {
            tooltip.set(index, withOdds(tooltip.get(index), odds));
        }
    }

    /**
     * Adds nothing unless the Spell Engine compat reports loaded. Lines come in this order:
     * grants, replacements, tunes with their details, disabled spells, then disabled schools.
     */
    private static void appendSpellLocks(SpellLocks locks, List<class_2561> tooltip) {
        if (!SpellEngineCompat.isLoaded()) {
            return;
        }
        for (String spell : locks.grant()) {
            tooltip.add(TooltipGem.SPELL.bullet(class_2561.method_43469(KEY_SPELL_GRANT,
                    StyleText.spellName(spell)).method_27692(BODY)));
        }
        locks.replace().forEach((replaced, granted) -> tooltip.add(TooltipGem.SPELL.bullet(class_2561.method_43469(
                KEY_SPELL_REPLACE, StyleText.spellName(replaced), StyleText.spellName(granted))
                .method_27692(BODY))));
        // Tune details are passed as details, so the short view shows only the marked spell line.
        for (SpellTune tuned : locks.tune()) {
            appendUnder(TooltipGem.SPELL.bullet(class_2561.method_43469(KEY_SPELL_TUNE,
                    StyleText.spellName(tuned.spell())).method_27692(BODY)), List.of(),
                    spellTuneDetails(tuned.tuning()), tooltip);
        }
        // One disable mode sets the wording for both disabled spells and disabled schools.
        boolean removes = locks.disableMode() == SpellLocks.Mode.REMOVE;
        for (String spell : locks.disable()) {
            tooltip.add(TooltipGem.SPELL.bullet(class_2561.method_43469(removes ? KEY_SPELL_REMOVE : KEY_SPELL_BLOCK,
                    StyleText.spellName(spell)).method_27692(BODY)));
        }
        for (String school : locks.disableSchools()) {
            tooltip.add(TooltipGem.SPELL.bullet(class_2561.method_43469(removes ? KEY_SCHOOL_REMOVE
                    : KEY_SCHOOL_BLOCK,
                    StyleText.prettify(SpellLockState.schoolKey(school)))
                    .method_27692(BODY)));
        }
    }

    /**
     * Lists each non-neutral tuning value, coloured by direction. A power multiplier of 1.2 is
     * green and 0.8 is red, and 1.0 is omitted. Additive values go through addTune, and flag-like
     * settings add fixed notes.
     */
    private static List<class_2561> spellTuneDetails(SpellTuning tuning) {
        List<class_2561> lines = new ArrayList<>();
        if (tuning.powerMultiplier() != 1.0F) {
            lines.add(tuneLine(KEY_TUNE_POWER, StyleText.formatMultiplier(tuning.powerMultiplier()), tuning.powerMultiplier() >= 1.0F));
        }
        addTune(lines, KEY_TUNE_CRIT_CHANCE, tuning.criticalChanceBonus() * PERCENT);
        addTune(lines, KEY_TUNE_CRIT_DAMAGE, tuning.criticalDamageBonus() * PERCENT);
        addTune(lines, KEY_TUNE_RICOCHET, tuning.ricochet());
        addTune(lines, KEY_TUNE_RICOCHET_RANGE, tuning.ricochetRange());
        addTune(lines, KEY_TUNE_PIERCE, tuning.pierce());
        addTune(lines, KEY_TUNE_BOUNCE, tuning.bounce());
        addTune(lines, KEY_TUNE_RANGE, tuning.rangeAdd());
        // Channel ticks are shown in seconds, so adding 10 ticks reads as +0.5.
        addTune(lines, KEY_TUNE_CHANNEL, tuning.channelTicksAdd() / (double) SECOND);
        addTune(lines, KEY_TUNE_EFFECT_DURATION, tuning.effectDurationAdd());
        addTune(lines, KEY_TUNE_EFFECT_LEVEL, tuning.effectAmplifierAdd());
        addTune(lines, KEY_TUNE_KNOCKBACK,
                tuning.knockbackMultiply());
        // A positive cooldown reduction is favourable; negative values are shown in red.
        if (tuning.cooldownReduction() != 0.0F) {
            lines.add(tuneLine(KEY_TUNE_COOLDOWN, StyleText.formatDecimal(tuning.cooldownReduction()),
                    tuning.cooldownReduction() > 0.0F));
        }
        addTune(lines, KEY_TUNE_TRIGGER_CHANCE, tuning.triggerChanceAdd() * PERCENT);
        if (!tuning.chainReaction().isEmpty()) {
            lines.add(TooltipGem.NOTE.bullet(class_2561.method_43471(KEY_TUNE_CHAIN).method_27692(GOOD)));
        }
        if (!tuning.launch().isEmpty()) {
            lines.add(TooltipGem.NOTE.bullet(class_2561.method_43471(KEY_TUNE_LAUNCH).method_27692(BODY)));
        }
        // The impact filter lists schools first, then types, as one comma-separated list.
        if (tuning.filtersImpacts()) {
            List<String> filters = new ArrayList<>(tuning.impactSchools());
            filters.addAll(tuning.impactTypes());
            lines.add(TooltipGem.NOTE.bullet(class_2561.method_43469(KEY_TUNE_IMPACTS,
                    prettyNamesOf(filters)).method_27692(FRAME)));
        }
        return lines;
    }

    /**
     * Zero amounts are skipped. A value of 0.15 crit chance, multiplied to 15, shows as "+15" in
     * green; -2 shows with formatDecimal's own sign in red.
     */
    private static void addTune(List<class_2561> lines, String key, double amount) {
        if (amount == 0.0D) {
            return;
        }
        String shown = (amount > 0 ? PLUS : "") + StyleText.formatDecimal(amount);
        lines.add(tuneLine(key, shown, amount > 0.0D));
    }

    /**
     * Only the amount is coloured; the label keeps BODY formatting.
     */
    private static class_2561 tuneLine(String key, String amount, boolean better) {
        return TooltipGem.NOTE.bullet(class_2561.method_43469(key, class_2561.method_43470(amount).method_27692(better ? GOOD : BAD))
                .method_27692(BODY));
    }

    /**
     * The amplifier is shown as a level one higher, so amplifier 0 is level 1. Duration uses
     * integer division, so 50 ticks shows as 2 seconds.
     */
    private static void appendSelfEffects(List<AffixEffects.SelfEffect> effects, List<class_2561> tooltip) {
        for (AffixEffects.SelfEffect effect : effects) {
            tooltip.add(TooltipGem.EFFECT.bullet(class_2561.method_43469(KEY_SELF_EFFECT,
                    StyleText.registryName(effect.effect()), effect.amplifier() + 1, effect.duration() / SECOND).method_27692(BODY)));
        }
    }

    /**
     * Renders a cooldown gate in one of three forms: hold-while-active, a plain cooldown, or a
     * usage window. An absent or empty gate adds nothing.
     */
    private static void appendGate(EffectCooldown gate, List<class_2561> tooltip) {
        if (gate == null || gate.isEmpty()) {
            return;
        }

        // The hold-while-active wording applies only to non-windowed gates; windowed gates fall
        // through to the window form.
        if (gate.holdWhileActive() && !gate.windowed()) {
            tooltip.add(TooltipGem.NOTE.bullet(class_2561.method_43469(KEY_HOLD_WHILE_ACTIVE,
                    seconds(gate.ticks())).method_27692(FRAME)));
            return;
        }

        if (!gate.windowed()) {
            tooltip.add(TooltipGem.NOTE.bullet(class_2561.method_43469(KEY_COOLDOWN, StyleText.formatDecimal(gate.ticks() / (double) SECOND)).method_27692(FRAME)));
            return;
        }
        // A window of 100 ticks with 3 uses reads as 3 uses in 5 seconds, while 1 use picks the
        // singular KEY_WINDOW wording.
        String span = StyleText.formatDecimal(gate.span() / (double) SECOND);

        class_2561 summary = gate.limited()
                ? class_2561.method_43469(gate.uses() == 1 ? KEY_WINDOW : KEY_WINDOW_USES,
                        gate.uses(), span)
                : class_2561.method_43469(KEY_WINDOW_SPAN, span);

        // The short view shows only the marked summary, without the cooldown or the refresh note.
        if (!ItemTooltip.detailed()) {
            tooltip.add(TooltipGem.NOTE.bullet(ItemTooltip.marked(
                    summary.method_27661().method_27692(FRAME))));
            return;
        }
        // A positive gate cooldown wraps the summary in the full form; otherwise a copy of the
        // summary is shown alone.
        tooltip.add(TooltipGem.NOTE.bullet((gate.ticks() > 0 ? class_2561.method_43469(KEY_WINDOW_FULL,
                summary, StyleText.formatDecimal(gate.ticks() / (double) SECOND)) : summary.method_27661())
                .method_27692(FRAME)));
        if (gate.refreshOnUse()) {
            tooltip.add(TooltipGem.hang(TooltipGem.NOTE.bullet(class_2561.method_43471(KEY_WINDOW_REFRESH)
                    .method_27692(FRAME))));
        }
    }

    /**
     * Lists the affixes of a custom style that still apply once the effect's augment, if any, has
     * scaled the page. Unknown affix ids and affixes that do not apply are dropped, and nothing is
     * added for a null page.
     */
    private static void appendGrantedStyle(StylePage page, String styleId, EquipmentEffect effect, List<class_2561> tooltip) {
        if (page == null) {
            return;
        }

        StylePage shown = effect.augment().map(augment -> AttackOverrides.scaleWith(page, augment)).orElse(page);
        List<StyleAffix> affixes = new ArrayList<>();
        for (String affixId : styleAffixesOf(styleId)) {
            StyleAffix affix = AffixRegistry.get(affixId);
            if (affix != null && affix.canApplyTo(shown)) {
                affixes.add(affix);
            }
        }
        if (!affixes.isEmpty()) {
            StyleTooltip.appendAffixes(affixes, tooltip, false);
        }
    }

    /**
     * Only custom styles carry affix ids; any other style yields an empty list.
     */
    private static List<String> styleAffixesOf(String styleId) {
        CustomStyle custom = CustomStyles.get(styleId);
        return custom == null ? List.of() : custom.entry().affixIds();
    }

    /**
     * Tries the registry directly, then resolves the id through custom styles; returns null when
     * neither knows it.
     */
    private static StylePage styleNamed(String styleId) {
        StylePage direct = StyleRegistry.get(styleId);
        if (direct != null) {
            return direct;
        }
        String resolved = CustomStyles.styleIdOf(styleId);
        return resolved == null || resolved.isBlank() ? null
                : StyleRegistry.get(resolved);
    }

    /**
     * The cast phase chooses between cast, channel and the general casting wording; without spell
     * names, the plain key is used.
     */
    private static class_2561 castLine(CastGate gate) {
        class_2561 names = spellNamesOf(gate.spells());
        return switch (gate.phase()) {
            case CAST -> detailed(KEY_CAST_SPELL, KEY_CAST_NAMED, names);
            case CHANNEL -> detailed(KEY_CHANNEL_SPELL, KEY_CHANNEL_NAMED, names);
            default -> detailed(KEY_CASTING_SPELL, KEY_CASTING_NAMED, names);
        };
    }

    /**
     * Returns null for an empty list so that detailed() falls back to the plain wording.
     */
    private static class_2561 spellNamesOf(List<String> spells) {
        if (spells.isEmpty()) {
            return null;
        }
        class_5250 joined = class_2561.method_43473();
        for (int index = 0; index < spells.size(); index++) {
            if (index > 0) {
                joined.method_10852(class_2561.method_43470(", "));
            }
            joined.method_10852(StyleText.spellName(spells.get(index)));
        }
        return joined;
    }

    private static class_2561 useLine(UseGate gate) {
        return switch (gate.phase()) {
            case START -> class_2561.method_43471(KEY_ON_USE_START);
            case CHANNEL -> class_2561.method_43471(KEY_ON_USE_CHANNEL);
            case RELEASE -> class_2561.method_43471(KEY_ON_USE_RELEASE);
            default -> class_2561.method_43471(KEY_ON_USE);
        };
    }

    /**
     * Adds state conditions in a fixed order that becomes their reading order. Each optional
     * boolean maps true and false to opposing phrases, and absent values add nothing. Item gate
     * and threshold parts come last.
     */
    private static void stateParts(StateGate state, List<class_2561> parts) {
        if (state == null || state.isEmpty()) {
            return;
        }
        state.sprinting().ifPresent(value -> parts.add(class_2561.method_43471(value ? KEY_SPRINTING : KEY_NOT_SPRINTING)));
        state.airborne().ifPresent(value -> parts.add(class_2561.method_43471(value ? KEY_AIRBORNE : KEY_GROUNDED)));
        state.crouching().ifPresent(value -> parts.add(class_2561.method_43471(value ? KEY_CROUCHING : KEY_STANDING)));
        state.behindTarget().ifPresent(value -> parts.add(class_2561.method_43471(value ? KEY_BEHIND : KEY_NOT_BEHIND)));
        state.night().ifPresent(value -> parts.add(class_2561.method_43471(value ? KEY_NIGHT : KEY_DAY)));
        state.damagedWithin().ifPresent(ticks -> parts.add(class_2561.method_43469(KEY_DAMAGED_WITHIN, seconds(ticks))));
        state.hasSpell().ifPresent(value -> parts.add(class_2561.method_43471(value ? KEY_HAS_SPELL : KEY_NO_SPELL)));
        // Held spell schools are joined with the school-join key into a single condition part.
        if (!state.heldSpellSchools().isEmpty()) {
            class_5250 schools = class_2561.method_43473();
            for (String school : state.heldSpellSchools()) {
                if (!schools.method_10855().isEmpty()) {
                    schools.method_10852(class_2561.method_43471(KEY_SCHOOL_JOIN));
                }
                schools.method_10852(StyleText.schoolName(school));
            }
            parts.add(class_2561.method_43469(KEY_HAS_SPELL_SCHOOL, schools));
        }
        state.castingSpell().ifPresent(value -> parts.add(class_2561.method_43471(value ? KEY_CASTING_SPELL : KEY_NOT_CASTING)));
        state.summonsActive().ifPresent(count -> parts.add(class_2561.method_43469(KEY_SUMMONS_ACTIVE, count)));

        parts.addAll(ItemGateText.parts(state));
        parts.addAll(ThresholdText.parts(state));
    }

    /**
     * Damage bounds, damage types, target entities and target effects each add one part; empty
     * lists add none.
     */
    private static void dealtParts(DealtGate dealt, List<class_2561> parts) {
        if (dealt == null || dealt.isEmpty()) {
            return;
        }
        dealt.above().ifPresent(value -> parts.add(class_2561.method_43469(KEY_DAMAGE_ABOVE, StyleText.formatDecimal(value))));
        dealt.below().ifPresent(value -> parts.add(class_2561.method_43469(KEY_DAMAGE_BELOW, StyleText.formatDecimal(value))));
        if (!dealt.damageTypes().isEmpty()) {
            parts.add(class_2561.method_43469(KEY_DAMAGE_DEALT_TYPE, namesOf(dealt.damageTypes())));
        }
        if (!dealt.targets().isEmpty()) {
            parts.add(class_2561.method_43469(KEY_AGAINST, entityNamesOf(dealt.targets())));
        }
        if (!dealt.targetEffects().isEmpty()) {
            parts.add(class_2561.method_43469(KEY_AGAINST_AFFLICTED, entityNamesOf(dealt.targetEffects())));
        }
    }

    /**
     * The same entity names serve the spawn, death and kill phrases, and the plain wording is used
     * when no entities are listed.
     */
    private static void summonParts(SummonGate summon, List<class_2561> parts) {
        if (summon == null || summon.isEmpty()) {
            return;
        }
        class_2561 named = entityNamesOf(summon.entities());
        if (summon.onSpawn()) {
            parts.add(detailed(KEY_ON_SUMMON_SPAWN, KEY_ON_SUMMON_SPAWN_TYPED, named));
        }
        if (summon.onDeath()) {
            parts.add(detailed(KEY_ON_SUMMON_DEATH, KEY_ON_SUMMON_DEATH_TYPED, named));
        }
        if (summon.onKill()) {
            parts.add(detailed(KEY_ON_SUMMON_KILL, KEY_ON_SUMMON_KILL_TYPED, named));
        }
    }

    /**
     * Only called when the trigger reacts to hurt. The total-damage part uses the fixed window
     * from EquipmentHurt, shown in seconds.
     */
    private static void hurtParts(HurtGate hurt, List<class_2561> parts) {
        hurt.above().ifPresent(value -> parts.add(class_2561.method_43469(KEY_HURT_ABOVE, StyleText.formatDecimal(value))));
        hurt.below().ifPresent(value -> parts.add(class_2561.method_43469(KEY_HURT_BELOW, StyleText.formatDecimal(value))));
        hurt.totalAbove().ifPresent(value -> parts.add(class_2561.method_43469(KEY_HURT_TOTAL, StyleText.formatDecimal(value), seconds(EquipmentHurt.TOTAL_WINDOW_TICKS))));
        if (!hurt.attackers().isEmpty()) {
            parts.add(class_2561.method_43469(KEY_HURT_BY, entityNamesOf(hurt.attackers())));
        }
    }

    /**
     * Adds the "not from summon" part when summon projectiles are excluded, then distance bounds,
     * the dealt conditions, and the spell projectile names and schools.
     */
    private static void projectileParts(ProjectileHitGate hit, List<class_2561> parts) {
        if (!hit.fromSummon()) {
            parts.add(class_2561.method_43471(KEY_NOT_FROM_SUMMON));
        }
        hit.distanceAbove().ifPresent(blocks -> parts.add(class_2561.method_43469(KEY_PROJECTILE_FAR, StyleText.formatDecimal(blocks))));
        hit.distanceBelow().ifPresent(blocks -> parts.add(class_2561.method_43469(KEY_PROJECTILE_NEAR, StyleText.formatDecimal(blocks))));
        dealtParts(hit.dealt(), parts);

        SpellProjectileGate spell = hit.spellProjectile();
        if (spell != null && !spell.isEmpty()) {
            parts.add(detailed(KEY_SPELL_PROJECTILE, KEY_SPELL_PROJECTILE_NAMED, spellNamesOf(spell.spells())));
            if (!spell.schools().isEmpty()) {
                parts.add(class_2561.method_43469(KEY_CAST_SCHOOL, namesOf(spell.schools())));
            }
        }
    }

    /**
     * Joins ids as prettified literal text with commas, with no registry or translation lookup.
     */
    private static class_2561 prettyNamesOf(List<String> ids) {
        class_5250 joined = class_2561.method_43473();
        for (int index = 0; index < ids.size(); index++) {
            if (index > 0) {
                joined.method_10852(class_2561.method_43470(", "));
            }
            joined.method_10852(class_2561.method_43470(StyleText.prettify(ids.get(index))));
        }
        return joined;
    }

    /**
     * Converts ticks to a formatted number of seconds, for example 30 ticks to 1.5.
     */
    private static String seconds(int ticks) {
        return StyleText.formatDecimal(ticks / (double) SECOND);
    }

    /**
     * Picks the plain key when no names were found, otherwise the typed key with the names as its
     * argument.
     */
    private static class_2561 detailed(String plainKey, String typedKey, class_2561 names) {
        return names == null ? class_2561.method_43471(plainKey) : class_2561.method_43469(typedKey, names);
    }

    private static class_2561 namesOf(List<String> ids) {
        return joinedNames(ids, true);
    }

    private static class_2561 entityNamesOf(List<String> ids) {
        return joinedNames(ids, false);
    }

    /**
     * Joins names with commas, using school names or registry names; returns null for a null or
     * empty list so callers can fall back to plain wording.
     */
    private static class_2561 joinedNames(List<String> ids, boolean schools) {
        if (ids == null || ids.isEmpty()) {
            return null;
        }
        class_5250 joined = class_2561.method_43473();
        for (int index = 0; index < ids.size(); index++) {
            if (index > 0) {
                joined.method_10852(class_2561.method_43470(", "));
            }
            String id = ids.get(index);
            joined.method_10852(schools ? StyleText.schoolName(id) : StyleText.registryName(id));
        }
        return joined;
    }

    // builds the "when ..." header from the trigger's own conditions plus its all-of and any-of branches
    static class_2561 triggerOf(EquipmentTrigger trigger) {
        // The trigger's own conditions come first, then one part per allOf branch, then a single
        // combined anyOf part.
        List<class_2561> parts = new ArrayList<>();
        collectConditions(trigger, parts);

        for (EquipmentTrigger required : trigger.allOf()) {
            List<class_2561> inner = new ArrayList<>();
            collectConditions(required, inner);
            class_2561 joined = triggerOfInner(required, inner);
            if (joined != null) {
                // An allOf branch is wrapped in the group key only when it has several conditions
                // of its own or further anyOf options, so single conditions read flat.
                parts.add(inner.size() <= 1 && required.anyOf().isEmpty() ? joined
                        : class_2561.method_43469(KEY_COND_GROUP, joined));
            }
        }
        if (!trigger.anyOf().isEmpty()) {
            class_5250 options = null;
            for (EquipmentTrigger option : trigger.anyOf()) {
                List<class_2561> inner = new ArrayList<>();
                collectConditions(option, inner);
                class_2561 joined = triggerOfInner(option, inner);
                if (joined == null) {
                    continue;
                }
                // Options fold left with OR, so A, B and C become or(or(A, B), C).
                options = options == null ? joined.method_27661()
                        : class_2561.method_43469(KEY_COND_OR, options, joined);
            }
            if (options != null) {
                // The OR chain is grouped only when other parts come before it, which keeps a
                // trigger made only of options ungrouped.
                parts.add(parts.isEmpty() ? options : class_2561.method_43469(KEY_COND_GROUP, options));
            }
        }
        class_2561 all = joinAll(parts, KEY_COND_AND);
        // The joined text is flattened to a plain string, sentence-cased and placed inside the
        // when prefix, so the parts' own styling is dropped. Returns null when there are no
        // conditions at all.
        return all == null ? null
                : class_2561.method_43469(KEY_WHEN_PREFIX,
                        StyleText.sentenceCase(all.getString()));
    }

    /**
     * Joins a branch's own condition parts with the text of any nested branches; returns null when
     * both are empty.
     */
    private static class_2561 triggerOfInner(EquipmentTrigger trigger, List<class_2561> parts) {

        class_2561 nested = triggerBody(trigger);
        List<class_2561> all = new ArrayList<>(parts);
        if (nested != null) {
            all.add(nested);
        }
        return joinAll(all, KEY_COND_AND);
    }

    /**
     * For nested branches, allOf parts join ungrouped, while the anyOf chain is always grouped,
     * unlike at the top level. A branch with no sub-branches gives null.
     */
    private static class_2561 triggerBody(EquipmentTrigger trigger) {
        if (trigger.anyOf().isEmpty() && trigger.allOf().isEmpty()) {
            return null;
        }
        List<class_2561> parts = new ArrayList<>();
        for (EquipmentTrigger required : trigger.allOf()) {
            List<class_2561> inner = new ArrayList<>();
            collectConditions(required, inner);
            class_2561 joined = triggerOfInner(required, inner);
            if (joined != null) {
                parts.add(joined);
            }
        }
        class_5250 options = null;
        for (EquipmentTrigger option : trigger.anyOf()) {
            List<class_2561> inner = new ArrayList<>();
            collectConditions(option, inner);
            class_2561 joined = triggerOfInner(option, inner);
            if (joined == null) {
                continue;
            }
            options = options == null ? joined.method_27661()
                    : class_2561.method_43469(KEY_COND_OR, options, joined);
        }
        if (options != null) {
            parts.add(class_2561.method_43469(KEY_COND_GROUP, options));
        }
        return joinAll(parts, KEY_COND_AND);
    }

    /**
     * Folds parts left with the join key, so A, B and C become and(and(A, B), C); the first part
     * is copied, and an empty list gives null.
     */
    private static class_2561 joinAll(List<class_2561> parts, String joinKey) {
        class_5250 joined = null;
        for (class_2561 part : parts) {
            joined = joined == null ? part.method_27661() : class_2561.method_43469(joinKey, joined, part);
        }
        return joined;
    }

    /**
     * Adds one text part per condition the trigger sets, in a fixed order that becomes the reading
     * order of the header. Absent optionals and false flags add nothing.
     */
    private static void collectConditions(EquipmentTrigger trigger, List<class_2561> parts) {
        if (trigger.onMiss().orElse(false)) {
            parts.add(class_2561.method_43471(KEY_ON_MISS));
        }
        if (trigger.onKill().orElse(false)) {
            parts.add(class_2561.method_43471(KEY_ON_KILL));
        }
        if (trigger.onSummonHit().orElse(false)) {
            parts.add(class_2561.method_43471(KEY_ON_SUMMON_HIT));
        }
        summonParts(trigger.activation().summon(), parts);
        // The hurt phrase names damage types when given, and is followed by the hurt thresholds
        // and attacker parts.
        if (trigger.reactsToHurt()) {
            parts.add(detailed(KEY_ON_HURT, KEY_ON_HURT_TYPED, namesOf(trigger.hurt().damageTypes())));
            hurtParts(trigger.hurt(), parts);
        }
        if (trigger.activation().reactsToShoot()) {
            parts.add(detailed(KEY_ON_SHOOT, KEY_ON_SHOOT_TYPED, entityNamesOf(trigger.activation().shoot().entities())));
            if (!trigger.activation().shoot().fromSummon()) {
                parts.add(class_2561.method_43471(KEY_NOT_FROM_SUMMON));
            }
        }
        if (trigger.activation().reactsToBlock()) {
            parts.add(detailed(KEY_ON_BLOCK, KEY_ON_BLOCK_TYPED, namesOf(trigger.activation().block().damageTypes())));
            trigger.activation().block().fullyBlocked().ifPresent(full -> parts.add(class_2561.method_43471(full ? KEY_FULLY_BLOCKED : KEY_PARTLY_BLOCKED)));
        }
        // The use phase phrase is followed by optional held-time bounds in seconds.
        if (trigger.activation().usesItem()) {
            UseGate use = trigger.activation().onUse();
            parts.add(useLine(use));
            use.heldAbove().ifPresent(ticks -> parts.add(class_2561.method_43469(KEY_USE_HELD_ABOVE, seconds(ticks))));
            use.heldBelow().ifPresent(ticks -> parts.add(class_2561.method_43469(KEY_USE_HELD_BELOW, seconds(ticks))));
        }
        if (!trigger.activation().cast().isEmpty()) {
            CastGate cast = trigger.activation().cast();
            parts.add(castLine(cast));
            if (!cast.schools().isEmpty()) {
                parts.add(class_2561.method_43469(KEY_CAST_SCHOOL, namesOf(cast.schools())));
            }
            if (!cast.castTypes().isEmpty()) {
                parts.add(class_2561.method_43469(KEY_CAST_TYPE, prettyNamesOf(cast.castTypes())));
            }
            if (cast.includeTriggered()) {
                parts.add(class_2561.method_43471(KEY_CAST_TRIGGERED));
            }
        }
        if (trigger.activation().reactsToProjectileHit()) {
            ProjectileHitGate hit = trigger.activation().projectileHit();
            parts.add(detailed(KEY_ON_PROJECTILE_HIT, KEY_ON_PROJECTILE_HIT_TYPED, entityNamesOf(hit.entities())));
            projectileParts(hit, parts);
        }
        if (trigger.phase().onPlayerHit().orElse(false)) {
            parts.add(class_2561.method_43471(KEY_ON_PLAYER_HIT));
        }
        if (trigger.phase().onSwing().orElse(false)) {
            parts.add(class_2561.method_43471(KEY_ON_SWING));
        }
        stateParts(trigger.phase().state(), parts);
        dealtParts(trigger.activation().dealt(), parts);
        trigger.lastSlot().ifPresent(last -> parts.add(class_2561.method_43471(last ? KEY_LAST_SLOT : KEY_NOT_LAST_SLOT)));
        trigger.slotBand().ifPresent(band -> parts.add(class_2561.method_43471(band.translationKey())));
        trigger.slots().ifPresent(selection -> parts.add(slotsPart(selection)));
        trigger.slotIndex().ifPresent(index -> parts.add(class_2561.method_43469(KEY_SLOTS, slotName(index))));
        trigger.everyNthSwing().ifPresent(every -> parts.add(class_2561.method_43469(KEY_NTH, every)));
        trigger.idleTicks().ifPresent(ticks -> parts.add(class_2561.method_43469(KEY_IDLE, StyleText.formatDecimal(ticks / (double) SECOND))));
        HealthGate health = trigger.health();
        // Health ratios are shown as percentages, so selfBelow 0.3 reads as 30.
        health.selfAbove().ifPresent(ratio -> parts.add(class_2561.method_43469(KEY_SELF_ABOVE,
                StyleText.formatCompact(ratio * PERCENT))));
        health.selfBelow().ifPresent(ratio -> parts.add(class_2561.method_43469(KEY_SELF_BELOW,
                StyleText.formatCompact(ratio * PERCENT))));
        health.targetAbove().ifPresent(ratio -> parts.add(class_2561.method_43469(KEY_TARGET_ABOVE,
                StyleText.formatCompact(ratio * PERCENT))));
        health.targetBelow().ifPresent(ratio -> parts.add(class_2561.method_43469(KEY_TARGET_BELOW,
                StyleText.formatCompact(ratio * PERCENT))));
        if (trigger.requiresAffix().orElse(false)) {
            parts.add(class_2561.method_43471(KEY_NEEDS_AFFIX));
        }
        trigger.hitbox().ifPresent(shape -> parts.add(class_2561.method_43469(KEY_HITBOX_TRIGGER,
                hitboxName(shape))));
        // Style and affix ids that cannot be resolved are shown prettified rather than dropped.
        trigger.styleId().ifPresent(id -> {
            StylePage page = styleNamed(id);
            parts.add(class_2561.method_43469(KEY_STYLE_TRIGGER,
                    page == null ? class_2561.method_43470(StyleText.prettify(id)) : StyleText.name(page)));
        });
        trigger.affixId().ifPresent(id -> {
            StyleAffix affix = AffixRegistry.get(id);
            parts.add(class_2561.method_43469(KEY_AFFIX_TRIGGER,
                    affix == null ? class_2561.method_43470(StyleText.prettify(id))
                            : class_2561.method_48321(affix.nameKey(), affix.fallbackName())));
        });
    }

    /**
     * Icons are collected depth-first and de-duplicated in first-seen order, then cut to the first
     * three. For example, five distinct icons keep the first three found.
     */
    private static class_2561 headerLine(EquipmentTrigger trigger, class_2561 when) {
        Set<TooltipIcon> icons = new LinkedHashSet<>();
        collectIcons(trigger, icons);
        List<TooltipIcon> shown = new ArrayList<>(icons);
        return TooltipIcon.leading(shown.subList(0, Math.min(MAX_HEADER_ICONS, shown.size())),
                when.method_27661().method_27692(HEADER));
    }

    /**
     * Adds icons for the trigger's activations, phase flags and positive state flags, then
     * recurses into the allOf and anyOf branches. The set keeps CASTING once even when both the
     * cast gate and the casting state add it.
     */
    private static void collectIcons(EquipmentTrigger trigger, Set<TooltipIcon> icons) {
        PhaseGate phase = trigger.phase();
        ActivationGate activation = trigger.activation();
        if (phase.onMiss().orElse(false)) {
            icons.add(TooltipIcon.MISS);
        }
        if (phase.onKill().orElse(false)) {
            icons.add(TooltipIcon.KILL);
        }
        if (phase.onSummonHit().orElse(false) || !activation.summon().isEmpty()) {
            icons.add(TooltipIcon.SUMMON_HIT);
        }
        if (trigger.reactsToHurt()) {
            icons.add(TooltipIcon.HURT);
        }
        if (activation.reactsToShoot()) {
            icons.add(TooltipIcon.SHOOT);
        }
        if (activation.reactsToBlock()) {
            icons.add(TooltipIcon.BLOCK);
        }
        if (activation.usesItem()) {
            icons.add(TooltipIcon.USE);
        }
        if (activation.reactsToProjectileHit()) {
            icons.add(TooltipIcon.PROJECTILE_HIT);
        }
        if (!activation.cast().isEmpty()) {
            icons.add(TooltipIcon.CASTING);
        }
        if (phase.onPlayerHit().orElse(false)) {
            icons.add(TooltipIcon.HIT);
        }
        if (phase.onSwing().orElse(false)) {
            icons.add(TooltipIcon.SWING);
        }
        StateGate state = phase.state();
        if (state != null) {
            if (state.sprinting().orElse(false)) {
                icons.add(TooltipIcon.SPRINTING);
            }
            if (state.airborne().orElse(false)) {
                icons.add(TooltipIcon.AIRBORNE);
            }
            if (state.crouching().orElse(false)) {
                icons.add(TooltipIcon.CROUCHING);
            }
            if (state.behindTarget().orElse(false)) {
                icons.add(TooltipIcon.BEHIND);
            }
            state.night().ifPresent(night -> icons.add(night ? TooltipIcon.NIGHT : TooltipIcon.DAY));
            if (state.damagedWithin().isPresent()) {
                icons.add(TooltipIcon.DAMAGED);
            }
            if (state.hasSpell().orElse(false) || !state.heldSpellSchools().isEmpty()) {
                icons.add(TooltipIcon.HAS_SPELL);
            }
            if (state.castingSpell().orElse(false)) {
                icons.add(TooltipIcon.CASTING);
            }
        }
        if (trigger.idleTicks().isPresent()) {
            icons.add(TooltipIcon.IDLE);
        }
        if (!trigger.health().isEmpty()) {
            icons.add(TooltipIcon.HEALTH);
        }
        for (EquipmentTrigger required : trigger.allOf()) {
            collectIcons(required, icons);
        }
        for (EquipmentTrigger option : trigger.anyOf()) {
            collectIcons(option, icons);
        }
    }

    /**
     * A range from FIRST to LAST reads as every slot, with its exceptions if any; anything else
     * goes through the general slots wording.
     */
    private static class_2561 slotsPart(SlotSelection selection) {
        if (selection.range().isPresent()) {
            SlotSelection.Range range = selection.range().get();
            if (range.from() == SlotSelection.FIRST && range.to() == SlotSelection.LAST) {
                return range.except().isEmpty() ? class_2561.method_43471(KEY_SLOTS_EVERY)
                        : class_2561.method_43469(KEY_SLOTS_EVERY_EXCEPT, slotList(range.except()));
            }
        }
        return class_2561.method_43469(KEY_SLOTS, slotsName(selection));
    }

    /**
     * A range is named from its start and end slots, with an except clause when needed; explicit
     * indices go through slotList.
     */
    private static class_2561 slotsName(SlotSelection selection) {
        if (selection.range().isPresent()) {
            SlotSelection.Range range = selection.range().get();
            class_2561 span = class_2561.method_43469(KEY_SLOT_RANGE, slotName(range.from()), slotName(range.to()));
            return range.except().isEmpty() ? span : class_2561.method_43469(KEY_SLOT_EXCEPT, span, slotList(range.except()));
        }
        return slotList(selection.indices());
    }

    /**
     * Folds slot names with the "and" key, so [0, 2, -1] becomes and(and(first, third), last). An
     * empty list gives empty text.
     */
    private static class_2561 slotList(List<Integer> indices) {
        if (indices.isEmpty()) {
            return class_2561.method_43473();
        }
        class_5250 joined = slotName(indices.getFirst()).method_27661();
        for (int i = 1; i < indices.size(); i++) {
            joined = class_2561.method_43469(KEY_SLOT_AND, joined, slotName(indices.get(i)));
        }
        return joined;
    }

    // -1 is the last slot, lower negatives count back from the end
    private static class_2561 slotName(int index) {
        // Index 0 becomes ordinal 1, -1 is the last slot, and -2 becomes the from-last wording
        // with ordinal 2.
        if (index == -1) {
            return class_2561.method_43471(KEY_SLOT_LAST);
        }
        if (index < -1) {
            return class_2561.method_43469(KEY_SLOT_FROM_LAST, ordinalName(-index));
        }
        return ordinalName(index + 1);
    }

    /**
     * Ordinals 1 to 3 have their own keys; 4 and above pass the number to the generic key.
     */
    private static class_2561 ordinalName(int ordinal) {
        return switch (ordinal) {
            case 1 -> class_2561.method_43471(KEY_ORDINAL_1);
            case 2 -> class_2561.method_43471(KEY_ORDINAL_2);
            case 3 -> class_2561.method_43471(KEY_ORDINAL_3);
            default -> class_2561.method_43469(KEY_ORDINAL_N, ordinal);
        };
    }

    /**
     * Matches the name against the hitbox shape enum, ignoring case; unknown names are shown
     * prettified in lower case.
     */
    private static class_2561 hitboxName(String raw) {
        try {
            return StyleText.hitboxName(WeaponAttributes.HitBoxShape
                    .valueOf(raw.toUpperCase(Locale.ROOT)));
        } catch (IllegalArgumentException unknown) {
            return class_2561.method_43470(StyleText.prettify(raw.toLowerCase(Locale.ROOT)));
        }
    }

    /**
     * Wraps the effect in a synthetic always-triggered entry with no cooldown so AffixText can
     * render its onHit and onSwing payloads as it would for an affix. Nothing is added when
     * neither payload is present.
     */
    private static void appendOwnEffects(EquipmentDefinition definition, EquipmentEffect effect, EffectLines tooltip) {
        if (effect.onHit().isEmpty() && effect.onSwing().isEmpty()) {
            return;
        }
        EffectLines lines = new EffectLines();
        AffixText.appendEffects(EquipmentAffix.of(new EquipmentRuntime.Match(
                definition, new TriggeredEffect(EquipmentTrigger.ALWAYS, effect, EffectCooldown.NONE, false),
                definition.id())), lines, false);
        tooltip.addNested(lines.tagged(), TooltipGem.EFFECT::place);
    }

    private static void appendEventEffects(EquipmentDefinition definition, EquipmentEffect effect,
            EquipmentTrigger trigger, EffectLines tooltip) {
        // events() is expected to map every kind to a list, possibly empty, because the result is
        // iterated without a null check.
        for (EventKind kind : EventKind.values()) {
            List<AffixEffects.OnHit> payloads = effect.events().get(kind);
            for (int index = 0; index < payloads.size(); index++) {
                // Each payload gets its own section, such as "events/<kind>/0", so it can be
                // addressed separately.
                tooltip.section(SECTION_EVENTS + SECTION_JOIN + kind.serializedName() + SECTION_JOIN + index);
                // The event label is added only when the trigger does not already react to that
                // kind, since the header then names it.
                if (!kind.heardBy(trigger)) {
                    tooltip.add(TooltipGem.EFFECT.bullet(class_2561.method_43471(kind.labelKey()).method_27692(BODY)));
                }
                EffectLines lines = new EffectLines();
                // The payload is rendered alone as the onHit of an otherwise empty effect.
                EquipmentEffect alone = EquipmentEffects.withOnHit(EquipmentEffect.EMPTY, Optional.of(payloads.get(index)));
                AffixText.appendEffects(EquipmentAffix.of(new EquipmentRuntime.Match(
                        definition, new TriggeredEffect(EquipmentTrigger.ALWAYS, alone, EffectCooldown.NONE, false),
                        definition.id())), lines, false);
                tooltip.addNested(lines.tagged(), TooltipGem::hangPlace);
            }
        }
    }

    /**
     * Lists each granted affix: known removals as removal lines, unknown ids as unknown lines, and
     * known grants with their effects. Tuning from any entry of the definition is applied. Grants
     * past the line budget are collected into a trailing name list.
     */
    private static void appendGrants(EquipmentDefinition definition, EquipmentEffect effect, List<class_2561> tooltip) {
        if (effect.grantAffixes().isEmpty()) {
            return;
        }
        int budget = TooltipContextAccess.expanded() ? Integer.MAX_VALUE : GRANT_LINE_BUDGET;
        int spent = 0;
        List<class_2561> withheld = new ArrayList<>();
        for (String entry : effect.grantAffixes()) {
            String id = AffixGrants.affixOf(entry);
            StyleAffix affix = AffixRegistry.get(id);
            // A removal entry for an unknown affix falls through to the unknown-id line.
            if (affix != null && AffixGrants.isRemoval(entry)) {
                tooltip.add(TooltipGem.NOTE.bullet(class_2561.method_43469(KEY_GRANT_REMOVED, AffixText.name(affix)).method_27692(BODY)));
                continue;
            }
            if (affix == null) {
                tooltip.add(TooltipGem.NOTE.bullet(class_2561.method_43469(KEY_GRANT_UNKNOWN, id).method_27692(FRAME)));
                continue;
            }
            AffixTuning tuning = tuningFor(definition, id);
            StyleAffix shown = tuning == null ? affix : tuning.applyTo(affix);
            class_5250 name = TooltipGem.of(shown.rarity()).bullet(
                    AffixText.name(shown).method_27661().method_27692(shown.rarity().color()));

            List<class_2561> effects = new ArrayList<>();
            AffixText.appendEffects(shown, effects);
            // once over budget, further grants are listed by name only
            if (spent > 0 && spent + effects.size() > budget) {
                withheld.add(AffixText.name(shown).method_27661().method_27692(shown.rarity().color()));
                continue;
            }

            // In the short view, a grant with effects gets a marker and its effects are left out.
            if (!ItemTooltip.detailed()) {
                tooltip.add(effects.isEmpty() ? name
                        : ItemTooltip.marked(name));
                continue;
            }
            tooltip.add(name);
            spent += effects.size();
            List<class_2561> body = new ArrayList<>();
            // An untuned affix shows its plain effects. A tuned affix shows its scalar changes,
            // tuned facts and tuned differences in place of those effects.
            if (tuning == null) {
                body.addAll(effects);
            } else {
                appendTunedScalars(affix, tuning, body);
                appendTunedFacts(tuning, body);
                AffixText.appendTuned(affix, shown, body, false);
            }
            for (class_2561 line : body) {
                tooltip.add(TooltipGem.hangPlace(line));
            }
        }
        if (withheld.isEmpty()) {
            return;
        }
        class_5250 names = class_2561.method_43473();
        for (int index = 0; index < withheld.size(); index++) {
            if (index > 0) {
                names.method_10852(class_2561.method_43470(", ").method_27692(FRAME));
            }
            names.method_10852(withheld.get(index));
        }
        // Withheld names are joined with frame-coloured commas into one marked MORE bullet.
        tooltip.add(ItemTooltip.marked(TooltipGem.MORE.bullet(names)));
    }

    /**
     * Shows the augment's damage, reach and move multipliers as stat lines, the upswing as a raw
     * number, then timing and attribute lines; a null augment adds nothing.
     */
    private static void appendAugment(AttackOverride augment, List<class_2561> tooltip) {
        if (augment == null) {
            return;
        }
        augment.damageMultiplier().ifPresent(value -> tooltip.add(TooltipGem.STAT.bullet(
                stat("tooltip.combat_styles.short_damage", value))));
        augment.rangeMultiplier().ifPresent(value -> tooltip.add(TooltipGem.STAT.bullet(
                stat("tooltip.combat_styles.short_reach", value))));
        augment.movementSpeedMultiplier().ifPresent(value -> tooltip.add(TooltipGem.STAT.bullet(
                stat("tooltip.combat_styles.short_move", value))));
        augment.upswing().ifPresent(value -> tooltip.add(TooltipGem.STAT.bullet(
                class_2561.method_43471("tooltip.combat_styles.short_upswing").method_27692(BODY)
                        .method_10852(class_2561.method_43470(" " + StyleText.formatDecimal(value)).method_27692(BODY)))));
        List<class_2561> timing = new ArrayList<>();
        StyleTooltip.appendTiming(augment, timing);
        for (class_2561 line : timing) {
            tooltip.add(TooltipGem.STAT.bullet(line));
        }
        appendAttributes(augment.attributes(), tooltip);
    }

    /**
     * Attributes that are null or have a zero amount are skipped.
     */
    private static void appendAttributes(Map<String, AttackAttribute> attributes, List<class_2561> tooltip) {
        for (Map.Entry<String, AttackAttribute> entry : attributes.entrySet()) {
            AttackAttribute value = entry.getValue();
            if (value == null || value.amount() == 0) {
                continue;
            }
            tooltip.add(TooltipGem.STAT.bullet(StyleText.attributeLine(entry.getKey(), value, BODY)));
        }
    }

    /**
     * Suffixes each non-zero set attribute with the charged note. The recharge time is hung after
     * the last such line in the detailed view, so a cooldown of 200 ticks reads as 10 seconds. In
     * the short view, the last line is marked instead.
     */
    private static void appendChargedAttributes(Map<String, AttackAttribute> set, int cooldownTicks, List<class_2561> tooltip) {
        if (set.isEmpty()) {
            return;
        }
        int last = -1;
        for (Map.Entry<String, AttackAttribute> entry : set.entrySet()) {
            AttackAttribute value = entry.getValue();
            if (value == null || value.amount() == 0) {
                continue;
            }
            tooltip.add(TooltipGem.STAT.bullet(StyleText.attributeLine(entry.getKey(), value, BODY)
                    .method_10852(class_2561.method_43470(" ")
                            .method_10852(class_2561.method_43471(KEY_SET_CHARGED)).method_27692(FRAME))));
            last = tooltip.size() - 1;
        }
        if (last < 0) {
            return;
        }

        if (!ItemTooltip.detailed()) {
            tooltip.set(last, ItemTooltip.marked(tooltip.get(last)));
            return;
        }
        tooltip.add(TooltipGem.hang(TooltipGem.NOTE.bullet(class_2561.method_43469(KEY_SET_RECHARGES,
                StyleText.formatDecimal(cooldownTicks / (double) SECOND)).method_27692(FRAME))));
    }

    /**
     * Splits bonuses into set and plain maps, keeping insertion order, and lists plain bonuses
     * first. Set bonuses get the charged form only when the entry has a cooldown, and null bonuses
     * are skipped.
     */
    private static void appendConditionalAttributes(EquipmentEffect effect, int cooldownTicks, List<class_2561> tooltip) {
        Map<String, AttackAttribute> set = new LinkedHashMap<>();
        Map<String, AttackAttribute> plain = new LinkedHashMap<>();
        for (Map.Entry<String, AttributeBonus> entry : effect.attributes().entrySet()) {
            AttributeBonus bonus = entry.getValue();
            if (bonus == null) {
                continue;
            }
            (bonus.set() ? set : plain).put(entry.getKey(), bonus.asAttackAttribute());
        }

        appendAttributes(plain, tooltip);
        if (cooldownTicks > 0) {
            appendChargedAttributes(set, cooldownTicks, tooltip);
        } else {
            appendAttributes(set, tooltip);
        }
    }

    /**
     * Emits the worn block: set bonuses when includeSet is true, followed by the tuned-affix
     * lines. The header is added only when one of these is present; conditional effects pass
     * includeSet false and no tuned lines, so they add nothing here.
     */
    private static void appendWornAttributes(EquipmentEffect effect, int cooldownTicks, boolean includeSet,
            List<class_2561> rewritten, List<class_2561> tooltip) {

        Map<String, AttackAttribute> set = new LinkedHashMap<>();
        for (Map.Entry<String, AttributeBonus> entry : effect.attributes().entrySet()) {
            AttributeBonus bonus = entry.getValue();
            if (includeSet && bonus != null && bonus.set()) {
                set.put(entry.getKey(), bonus.asAttackAttribute());
            }
        }
        if (rewritten.isEmpty() && set.isEmpty()) {
            return;
        }
        tooltip.add(class_2561.method_43471(KEY_WORN).method_27692(HEADER));
        if (cooldownTicks > 0) {

            appendChargedAttributes(set, cooldownTicks, tooltip);
        } else {
            appendAttributes(set, tooltip);
        }
        tooltip.addAll(rewritten);
    }

    /**
     * Builds a "changed" entry per tuned affix. Affixes that are unknown, whose tuning changes
     * nothing, or that the same effect also grants are skipped, since appendGrants shows those
     * under the grant.
     */
    private static List<class_2561> tunedAffixes(EquipmentEffect effect) {
        List<class_2561> rewritten = new ArrayList<>();
        for (Map.Entry<String, AffixTuning> tuned : effect.tuneAffixes().entrySet()) {
            StyleAffix affix = AffixRegistry.get(tuned.getKey());
            AffixTuning tuning = tuned.getValue();
            if (affix == null || !rewrites(tuning) || effect.grantAffixes().contains(tuned.getKey())) {
                continue;
            }
            class_5250 line = TooltipGem.of(affix.rarity())
                    .bullet(AffixText.name(affix).method_27661().method_27692(affix.rarity().color()));
            AffixPlates.attach(line, class_2561.method_43471(KEY_CHANGED), PLATE_COLOUR);
            List<class_2561> diff = new ArrayList<>();
            appendTunedScalars(affix, tuning, diff);

            AffixText.appendTuned(affix, tuning.applyTo(affix), diff, true);

            // In the short view, the name is marked when differences exist and the differences
            // themselves are dropped.
            rewritten.add(!diff.isEmpty()
                    && !ItemTooltip.detailed()
                    ? ItemTooltip.marked(line) : line);
            if (!ItemTooltip.detailed()) {
                continue;
            }
            for (class_2561 changed : diff) {
                rewritten.add(TooltipGem.hangPlace(changed));
            }
        }
        return rewritten;
    }

    /**
     * Values of 1.0 and above count as favourable, so 1.25 is green and 0.9 is red.
     */
    private static class_5250 stat(String labelKey, double value) {
        boolean better = value >= 1.0D;
        return class_2561.method_43471(labelKey).method_27692(BODY)
                .method_10852(class_2561.method_43470(" " + StyleText.formatMultiplier(value)).method_27692(better ? GOOD : BAD));
    }

    /**
     * Echo precedence: the swing payload's echo, then the hit payload's, then the effect's own;
     * null when none is set.
     */
    private static AffixEffects.Echo echoOf(EquipmentEffect effect) {

        return effect.onSwing().flatMap(AffixEffects.OnHit::echo)
                .or(() -> effect.onHit().flatMap(AffixEffects.OnHit::echo))
                .or(effect::echo).orElse(null);
    }

    /**
     * The ratio is shown as a rounded percentage, so 0.333 reads as 33. Counts of zero or less add
     * nothing.
     */
    private static void appendEcho(AffixEffects.Echo echo, List<class_2561> tooltip) {
        if (echo == null || echo.times() <= 0) {
            return;
        }
        tooltip.add(TooltipGem.EFFECT.bullet(class_2561.method_43469(KEY_ECHO, echo.times(),
                StyleText.formatDecimal(echo.delayTicks() / (double) SECOND),
                Math.round(echo.ratio() * 100F)).method_27692(COND)));
    }

    /**
     * Adds the repeat line only when resetCombo is positive.
     */
    private static void appendRepeat(EquipmentEffect effect, List<class_2561> tooltip) {
        if (effect.resetCombo().orElse(0) <= 0) {
            return;
        }
        tooltip.add(TooltipGem.MOVESET.bullet(
                class_2561.method_43471(KEY_REPEAT).method_27692(GOOD)));
    }

    /**
     * An unknown style id is shown as given, without prettifying.
     */
    private static void appendSubstitute(EquipmentEffect effect, List<class_2561> tooltip) {
        effect.substituteStyle().ifPresent(styleId -> {
            StylePage page = styleNamed(styleId);
            tooltip.add(TooltipGem.MOVESET.bullet(
                    class_2561.method_43471(KEY_REPLACES).method_27692(BODY).method_10852(class_2561.method_43470(" ")
                            .method_10852(page == null ? class_2561.method_43470(styleId) : StyleText.name(page)))));
        });
    }

    /**
     * Besides the style substitution, this also renders the summon profile and granted abilities.
     * With neither detail nor expansion, only the first style is named and the rest are counted.
     * For example, 4 styles show 1 name and "3 more", with the line marked.
     */
    private static void appendSubstitution(EquipmentEffect effect, List<class_2561> tooltip) {
        effect.substitution().ifPresent(substitution -> {
            List<String> styles = substitution.styles();
            if (styles.isEmpty()) {
                return;
            }
            boolean all = TooltipContextAccess.expanded() || ItemTooltip.detailed();
            int shownStyles = all ? styles.size() : 1;
            class_5250 named = class_2561.method_43473();
            for (int index = 0; index < shownStyles; index++) {
                StylePage each = styleNamed(styles.get(index));
                if (index > 0) {
                    named.method_10852(class_2561.method_43470(", ").method_27692(BODY));
                }
                named.method_10852(each == null ? class_2561.method_43470(StyleText.prettify(styles.get(index)))
                        : StyleText.name(each));
            }
            int hidden = styles.size() - shownStyles;
            if (hidden > 0) {
                named.method_10852(class_2561.method_43469(KEY_REWRITES_MORE, hidden)
                        .method_27692(FRAME));
            }
            class_5250 header = TooltipGem.MOVESET.bullet(
                    class_2561.method_43469(KEY_REWRITES, named).method_27692(BODY));
            tooltip.add(hidden > 0 ? ItemTooltip.marked(header) : header);
            // Style affixes are listed, hung under the substitution line, only when every style is
            // named.
            if (!all) {
                return;
            }
            List<class_2561> affixes = new ArrayList<>();
            for (String styleId : styles) {
                appendGrantedStyle(styleNamed(styleId), styleId, effect, affixes);
            }
            for (class_2561 line : affixes) {
                tooltip.add(TooltipGem.hang(line));
            }
        });
        effect.summonProfile().ifPresent(profile -> {
            // Profiles that replace summons are rendered by appendSummonReplacement instead.
            if (profile.replacesSummons()) {
                appendSummonReplacement(profile, tooltip);
                return;
            }
            List<class_2561> always = new ArrayList<>();
            List<class_2561> summon = new ArrayList<>();
            // A companion count above zero makes the keeps line the head, with the respawn time as
            // a detail. Otherwise, a non-blank entity gives a summons head; with neither,
            // appendUnder promotes the first always-line.
            class_2561 head = profile.companion().filter(kept -> kept.count() > 0).map(kept -> {
                summon.add(TooltipGem.SUMMON.bullet(class_2561.method_43469(KEY_RESPAWNS,
                        StyleText.formatDecimal(kept.respawnTicks() / (double) SECOND)).method_27692(BODY)));
                return TooltipGem.SUMMON.bullet(class_2561.method_43469(KEY_KEEPS, kept.count(),
                        StyleText.registryName(profile.entity().orElse(""))).method_27692(BODY));
            }).orElse(null);
            if (head == null && !profile.replacesSummons()) {
                head = profile.entity().filter(entity -> !entity.isBlank())
                        .map(entity -> TooltipGem.SUMMON.bullet(class_2561.method_43469(KEY_SUMMONS_ENTITY,
                                StyleText.registryName(entity)).method_27692(BODY))).orElse(null);
            }
            profile.maxActive().ifPresent(max -> summon.add(TooltipGem.SUMMON.bullet(class_2561.method_43469(KEY_AT_MOST, max).method_27692(BODY))));
            profile.anchored().filter(count -> count > 0).ifPresent(count -> summon.add(TooltipGem.SUMMON.bullet(class_2561.method_43469(KEY_SUMMON_ANCHORED, count).method_27692(BODY))));
            if (!profile.replacesSummons()) {
                appendProfileStats(profile, always, summon);
            }
            appendCadence(profile.cadence(), profile.abilities(), always);
            profile.finale().filter(finale -> !finale.isBlank()).ifPresent(finale -> {
                summon.add(TooltipGem.SUMMON.bullet(class_2561.method_43469(KEY_SUMMON_FINALE, abilityName(finale)).method_27692(BODY)));
                appendAbilityDescriptions(List.of(finale), summon);
            });
            appendUnder(head, always, summon, tooltip);
        });
        // Granted abilities render their cadence. When no recast is configured, a plain actives
        // line with descriptions is added instead of a recast line. The filter lines become
        // details under the applies-to head, and nothing is added when no ability line was
        // produced.
        effect.grantAbilities().ifPresent(grant -> {
            List<class_2561> granted = new ArrayList<>();
            appendCadence(grant.cadence(), grant.cadence().carriedAbilities(), granted);
            if (!grant.actives().isEmpty() && grant.cadence().recastTicks().isEmpty()) {
                granted.add(TooltipGem.SUMMON.bullet(class_2561.method_43469(KEY_GRANT_ACTIVES,
                        abilityNames(grant.cadence().carriedAbilities())).method_27692(BODY)));
                appendAbilityDescriptions(grant.cadence().carriedAbilities(), granted);
            }
            if (granted.isEmpty()) {
                return;
            }
            List<class_2561> filter = new ArrayList<>();
            AffixText.appendFilter(grant.filter(), filter);
            class_2561 head = TooltipGem.SUMMON.bullet(class_2561.method_43471(KEY_GRANT_PREFIX
                    + grant.appliesTo().method_15434()).method_27692(BODY));
            List<class_2561> shown = new ArrayList<>(granted);
            appendUnder(head, shown, filter, tooltip);
        });
    }

    // head and always-lines are always shown; details only in the detailed view, otherwise the head gets a marker
    private static void appendUnder(class_2561 head, List<class_2561> always, List<class_2561> details, List<class_2561> tooltip) {
        // When head is null, the first always-line is promoted to head and the remaining lines
        // stay flat. If there are no always-lines either, the details are added flat in both
        // views.
        boolean shown = ItemTooltip.detailed();
        if (head == null) {
            if (always.isEmpty()) {
                tooltip.addAll(details);
                return;
            }
            head = always.getFirst();
            always = always.subList(1, always.size());
            if (!shown) {
                tooltip.add(details.isEmpty() ? head
                        : ItemTooltip.marked(head));
                tooltip.addAll(always);
                return;
            }
            tooltip.add(head);
            tooltip.addAll(always);
            tooltip.addAll(details);
            return;
        }
        // The head is marked only when details exist and the detailed view is off.
        tooltip.add(!shown && !details.isEmpty()
                ? ItemTooltip.marked(head) : head);
        for (class_2561 line : always) {
            tooltip.add(TooltipGem.hang(line));
        }
        if (!shown) {
            return;
        }
        for (class_2561 line : details) {
            tooltip.add(TooltipGem.hang(line));
        }
    }

    /**
     * Damage, scaling and lifespan go to details. The abilities list goes to always-lines only
     * without a recast, since appendCadence already names the abilities when a recast exists.
     */
    private static void appendProfileStats(SummonProfile profile, List<class_2561> always, List<class_2561> details) {
        profile.damageMultiplier().filter(multiplier -> multiplier != 1.0F).ifPresent(multiplier -> details.add(TooltipGem.SUMMON.bullet(class_2561.method_43469(KEY_SUMMON_DAMAGE, StyleText.formatDecimal(multiplier)).method_27692(GOOD))));
        profile.damageScaling().ifPresent(scaling -> details.add(TooltipGem.SUMMON.bullet(AffixText.scalingLine(scaling))));
        profile.lifespan().ifPresent(ticks -> details.add(TooltipGem.SUMMON.bullet(class_2561.method_43469(KEY_SUMMON_LIFE, seconds(ticks)).method_27692(BODY))));
        int recast = profile.cadence().recastTicks().orElse(0);
        if (recast <= 0 && !profile.abilities().isEmpty()) {
            always.add(TooltipGem.SUMMON.bullet(class_2561.method_43469(KEY_SUMMON_ABILITIES,
                    abilityNames(profile.abilities())).method_27692(BODY)));
        }
    }

    /**
     * Shows only scalars that differ from the affix's base. Higher damage is favourable and lower
     * cost is favourable, so damage 1.0 to 1.5 shows green and cost 1.0 to 1.2 shows red.
     */
    private static void appendTunedScalars(StyleAffix affix, AffixTuning tuning, List<class_2561> body) {
        tuning.damageMultiplier().filter(value -> value != affix.damageMultiplier())
                .ifPresent(value -> body.add(scalarChange(KEY_TUNED_DAMAGE,
                        StyleText.formatMultiplier(affix.damageMultiplier()),
                        StyleText.formatMultiplier(value),
                        value >= affix.damageMultiplier())));
        tuning.costModifier().filter(value -> value != affix.costModifier())
                .ifPresent(value -> body.add(scalarChange(KEY_TUNED_COST,
                        StyleText.formatMultiplier(affix.costModifier()),
                        StyleText.formatMultiplier(value),
                        value <= affix.costModifier())));
    }

    /**
     * A cooldown of 40 ticks reads as 2 seconds, and a chance of 0.3 reads as 30, both in frame
     * formatting.
     */
    private static void appendTunedFacts(AffixTuning tuning, List<class_2561> body) {
        tuning.cooldown().ifPresent(value -> body.add(class_2561.method_43469(KEY_TUNED_COOLDOWN,
                StyleText.formatDecimal(value / (double) SECOND)).method_27692(FRAME)));
        tuning.chance().ifPresent(value -> body.add(class_2561.method_43469(KEY_TUNED_CHANCE,
                StyleText.formatDecimal(value * PERCENT)).method_27692(FRAME)));
    }

    /**
     * Renders "label was → now", with only the new value coloured by direction.
     */
    private static class_2561 scalarChange(String key, String was, String now, boolean better) {
        return class_2561.method_43471(key).method_27692(BODY)
                .method_10852(class_2561.method_43470(" " + was).method_27692(FRAME))
                .method_10852(class_2561.method_43470(" → ").method_27692(FRAME))
                .method_10852(class_2561.method_43470(now).method_27692(better ? GOOD : BAD));
    }
}
