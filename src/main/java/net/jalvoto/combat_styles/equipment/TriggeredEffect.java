/*
 * Bundles one equipment effect with its trigger, cooldown, delay, self effects, optional stacking
 * and tooltip overrides, and classifies how that effect must be driven at runtime. CODEC decodes
 * it with only "effect" required. Every instance, whether decoded, built by a convenience
 * constructor or produced by a with method, passes through the compact constructor, which
 * normalizes nulls and negative delays and freezes the collections. The boolean predicates combine
 * flags from the effect, cooldown and trigger to decide between arming, edge windows, swing gating
 * and live-while-using handling, and where self effects apply.
 */
package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.jalvoto.combat_styles.affix.AffixEffects;
import net.jalvoto.combat_styles.custom.Customs;

public record TriggeredEffect(EquipmentTrigger trigger,
                              EquipmentEffect effect,
                              EffectCooldown cooldown,
                              boolean hideTooltip,
                              int delayTicks,
                              List<AffixEffects.SelfEffect> selfEffects,
                              String tooltipHeader,
                              List<String> tooltipLines,
                              Optional<EffectStacking> stacking,
                              Map<String, String> tooltipEdits,
                              List<String> tooltipOrder,
                              Map<String, String> tooltipDetail,
                              Map<String, Integer> tooltipIndent,
                              Map<String, String> tooltipIcons) {

    /**
     * Zero ticks of delay; the compact constructor also uses it as the floor that delayTicks is
     * clamped to.
     */
    public static final int NO_DELAY = 0;

    /**
     * Serialized field names of the tooltip override entries, used as the keys in CODEC below.
     */
    public static final String TOOLTIP_HEADER = "tooltip_header";
    public static final String TOOLTIP_LINES = "tooltip_lines";
    public static final String TOOLTIP_EDITS = "tooltip_edits";
    public static final String TOOLTIP_ORDER = "tooltip_order";
    public static final String TOOLTIP_DETAIL = "tooltip_detail";
    public static final String TOOLTIP_INDENT = "tooltip_indent";
    public static final String TOOLTIP_ICON = "tooltip_icon";

    /**
     * Only "effect" must be present; every other field falls back to the default given here, and a
     * missing "stacking" decodes to Optional.empty(). For example, an object holding just an
     * effect decodes to trigger ALWAYS, cooldown NONE, no delay, tooltip shown and all tooltip
     * lists and maps empty. Decoding goes through the canonical constructor, so the same
     * normalization applies as for code-built instances.
     */
    public static final Codec<TriggeredEffect> CODEC = Customs.wrap(TriggeredEffect.class, RecordCodecBuilder.create(instance -> instance
            .group(EquipmentTrigger.CODEC.optionalFieldOf("trigger", EquipmentTrigger.ALWAYS).forGetter(TriggeredEffect::trigger),
                    EquipmentEffect.CODEC.fieldOf("effect").forGetter(TriggeredEffect::effect),
                    EffectCooldown.CODEC.optionalFieldOf("cooldown", EffectCooldown.NONE).forGetter(TriggeredEffect::cooldown),
                    Codec.BOOL.optionalFieldOf("hide_tooltip", false).forGetter(TriggeredEffect::hideTooltip),
                    Codec.INT.optionalFieldOf("delay_ticks", NO_DELAY).forGetter(TriggeredEffect::delayTicks),
                    AffixEffects.SelfEffect.CODEC.listOf().optionalFieldOf("self_effects", List.of()).forGetter(TriggeredEffect::selfEffects),
                    Codec.STRING.optionalFieldOf(TOOLTIP_HEADER, "").forGetter(TriggeredEffect::tooltipHeader),
                    Codec.STRING.listOf().optionalFieldOf(TOOLTIP_LINES, List.of()).forGetter(TriggeredEffect::tooltipLines),
                    EffectStacking.CODEC.optionalFieldOf("stacking").forGetter(TriggeredEffect::stacking),
                    TooltipOverride.EDITS_CODEC.optionalFieldOf(TOOLTIP_EDITS, Map.of()).forGetter(TriggeredEffect::tooltipEdits),
                    Codec.STRING.listOf().optionalFieldOf(TOOLTIP_ORDER, List.of()).forGetter(TriggeredEffect::tooltipOrder),
                    TooltipOverride.EDITS_CODEC.optionalFieldOf(TOOLTIP_DETAIL, Map.of()).forGetter(TriggeredEffect::tooltipDetail),
                    TooltipOverride.INDENT_CODEC.optionalFieldOf(TOOLTIP_INDENT, Map.of()).forGetter(TriggeredEffect::tooltipIndent),
                    TooltipOverride.EDITS_CODEC.optionalFieldOf(TOOLTIP_ICON, Map.of()).forGetter(TriggeredEffect::tooltipIcons))
            .apply(instance, TriggeredEffect::new)));

    /**
     * The convenience constructors form a chain, each forwarding to the next longer one with
     * defaults for the missing arguments, ending at the canonical fourteen-component constructor.
     */
    public TriggeredEffect(EquipmentTrigger trigger,
                           EquipmentEffect effect,
                           EffectCooldown cooldown,
                           boolean hideTooltip) {
        this(trigger, effect, cooldown, hideTooltip, NO_DELAY, List.of());
    }

    public TriggeredEffect(EquipmentTrigger trigger,
                           EquipmentEffect effect,
                           EffectCooldown cooldown,
                           boolean hideTooltip,
                           int delayTicks) {
        this(trigger, effect, cooldown, hideTooltip, delayTicks, List.of());
    }

    public TriggeredEffect(EquipmentTrigger trigger,
                           EquipmentEffect effect,
                           EffectCooldown cooldown,
                           boolean hideTooltip,
                           int delayTicks,
                           List<AffixEffects.SelfEffect> selfEffects) {
        this(trigger, effect, cooldown, hideTooltip, delayTicks, selfEffects, "", List.of());
    }

    public TriggeredEffect(EquipmentTrigger trigger,
                           EquipmentEffect effect,
                           EffectCooldown cooldown,
                           boolean hideTooltip,
                           int delayTicks,
                           List<AffixEffects.SelfEffect> selfEffects,
                           String tooltipHeader,
                           List<String> tooltipLines) {
        // Stacking defaults to absent and every tooltip override map and the order list default to
        // empty.
        this(trigger, effect, cooldown, hideTooltip, delayTicks, selfEffects, tooltipHeader, tooltipLines, Optional.empty(), Map.of(), List.of(), Map.of(), Map.of(), Map.of());
    }

    /**
     * Gives each component a non-null, unmodifiable value so callers never have to check for null
     * or defend against later mutation.
     */
    public TriggeredEffect {
        cooldown = cooldown == null ? EffectCooldown.NONE : cooldown;
        // A negative delay is clamped, so -5 becomes 0 and delayed() reports false.
        delayTicks = Math.max(NO_DELAY, delayTicks);
        // List.copyOf throws NullPointerException on a null element, so self effect lists must not
        // contain nulls.
        selfEffects = selfEffects == null ? List.of() : List.copyOf(selfEffects);
        tooltipHeader = tooltipHeader == null ? "" : tooltipHeader;
        // Null and blank lines are dropped: ["a", " ", null] becomes ["a"], and the result of
        // toList() is unmodifiable.
        tooltipLines = tooltipLines == null
                ? List.of()
                : tooltipLines.stream().filter(line -> line != null && !line.isBlank()).toList();
        stacking = stacking == null ? Optional.empty() : stacking;
        // The three string maps go through TooltipOverride.normalized, while tooltipIndent below
        // is copied directly with Map.copyOf, which rejects null keys or values.
        tooltipEdits = TooltipOverride.normalized(tooltipEdits);
        tooltipOrder = tooltipOrder == null ? List.of() : List.copyOf(tooltipOrder);
        tooltipDetail = TooltipOverride.normalized(tooltipDetail);
        tooltipIndent = tooltipIndent == null ? Map.of() : Map.copyOf(tooltipIndent);
        tooltipIcons = TooltipOverride.normalized(tooltipIcons);
    }

    public boolean rollsChance() {
        return trigger.rollsChance();
    }

    /**
     * Each with method rebuilds through the canonical constructor, so the replacement value is
     * normalized again (withDelayTicks(-3) yields a delay of 0), and the new record is passed to
     * Customs.copy together with this one.
     */
    public TriggeredEffect withTrigger(EquipmentTrigger value) {
        return Customs.copy(this, new TriggeredEffect(value, effect, cooldown, hideTooltip, delayTicks, selfEffects, tooltipHeader, tooltipLines, stacking, tooltipEdits, tooltipOrder, tooltipDetail, tooltipIndent, tooltipIcons));
    }

    public TriggeredEffect withEffect(EquipmentEffect value) {
        return Customs.copy(this, new TriggeredEffect(trigger, value, cooldown, hideTooltip, delayTicks, selfEffects, tooltipHeader, tooltipLines, stacking, tooltipEdits, tooltipOrder, tooltipDetail, tooltipIndent, tooltipIcons));
    }

    public TriggeredEffect withCooldown(EffectCooldown value) {
        return Customs.copy(this, new TriggeredEffect(trigger, effect, value, hideTooltip, delayTicks, selfEffects, tooltipHeader, tooltipLines, stacking, tooltipEdits, tooltipOrder, tooltipDetail, tooltipIndent, tooltipIcons));
    }

    public TriggeredEffect withHideTooltip(boolean value) {
        return Customs.copy(this, new TriggeredEffect(trigger, effect, cooldown, value, delayTicks, selfEffects, tooltipHeader, tooltipLines, stacking, tooltipEdits, tooltipOrder, tooltipDetail, tooltipIndent, tooltipIcons));
    }

    public TriggeredEffect withDelayTicks(int value) {
        return Customs.copy(this, new TriggeredEffect(trigger, effect, cooldown, hideTooltip, value, selfEffects, tooltipHeader, tooltipLines, stacking, tooltipEdits, tooltipOrder, tooltipDetail, tooltipIndent, tooltipIcons));
    }

    public TriggeredEffect withSelfEffects(List<AffixEffects.SelfEffect> value) {
        return Customs.copy(this, new TriggeredEffect(trigger, effect, cooldown, hideTooltip, delayTicks, value, tooltipHeader, tooltipLines, stacking, tooltipEdits, tooltipOrder, tooltipDetail, tooltipIndent, tooltipIcons));
    }

    /**
     * Packs the seven tooltip components into one TooltipOverride; withTooltip unpacks such a
     * value back into the same components.
     */
    public TooltipOverride tooltip() {
        return new TooltipOverride(tooltipHeader, tooltipLines, tooltipEdits, tooltipOrder, tooltipDetail, tooltipIndent, tooltipIcons);
    }

    public TriggeredEffect withTooltip(TooltipOverride value) {
        // A null override clears the tooltip by applying the components of TooltipOverride.NONE.
        TooltipOverride applied = value == null ? TooltipOverride.NONE : value;
        return Customs.copy(this, new TriggeredEffect(trigger, effect, cooldown, hideTooltip, delayTicks, selfEffects, applied.header(), applied.lines(), stacking, applied.edits(), applied.order(), applied.detail(), applied.indent(), applied.icons()));
    }

    public TriggeredEffect withStacking(Optional<EffectStacking> value) {
        return Customs.copy(this, new TriggeredEffect(trigger, effect, cooldown, hideTooltip, delayTicks, selfEffects, tooltipHeader, tooltipLines, value == null ? Optional.empty() : value, tooltipEdits, tooltipOrder, tooltipDetail, tooltipIndent, tooltipIcons));
    }

    /**
     * Needs always-on parts, a cooldown that is not windowed and a trigger that is not ALWAYS, and
     * then the trigger must report that it needs arming at rest. needsEdgeWindow shares the first
     * three conditions but requires the opposite answer here, so the two are never both true.
     */
    public boolean needsArming() {
        return effect.hasAlwaysOnParts() && !cooldown.windowed()
                && !trigger.isAlways()
                && trigger.needsArmingAtRest();
    }

    /**
     * Also false whenever the cooldown holds while active, which is the case liveWhileUsing can
     * take instead.
     */
    public boolean needsEdgeWindow() {
        return effect.hasAlwaysOnParts() && !cooldown.windowed()
                && !trigger.isAlways()
                && !trigger.needsArmingAtRest()
                && !cooldown.holdWhileActive();
    }

    /**
     * Both swing predicates require always-on parts, a non-event trigger and an effect that
     * EquipmentDefinition.substitutes rejects. They differ in that this one needs a windowed
     * cooldown and a swing-driven trigger, while liveWhileSwingMatches needs a cooldown that is
     * not windowed and a trigger that is swing-only at rest, so they never hold together.
     */
    public boolean armsOnSwing() {
        return effect.hasAlwaysOnParts() && cooldown.windowed()
                && !trigger.isEvent() && trigger.swingDriven()
                && !EquipmentDefinition.substitutes(effect);
    }

    public boolean liveWhileSwingMatches() {
        return effect.hasAlwaysOnParts() && !cooldown.windowed()
                && !trigger.isEvent() && trigger.swingOnlyAtRest()
                && !EquipmentDefinition.substitutes(effect);
    }

    /**
     * Covers the substituting effects that the two swing predicates above exclude, but only when
     * the trigger is swing-only at rest and does not arm with this cooldown.
     */
    public boolean swingGateIgnored() {
        return EquipmentDefinition.substitutes(effect)
                && trigger.swingOnlyAtRest()
                && !trigger.arms(cooldown);
    }

    /**
     * False only when the effect has events but neither an onHit nor an onSwing part.
     */
    public boolean selfEffectsInPasses() {
        return effect.onHit().isPresent() || effect.onSwing().isPresent() || effect.events().isEmpty();
    }

    /**
     * An onSwing part wins, so an effect with both onSwing and onHit returns false. Without either
     * part, the trigger decides: it counts as on-hit if it requires a target or any node in its
     * tree has onKill set to true, with an absent onKill treated as false.
     */
    public boolean selfEffectsOnHit() {
        if (effect.onSwing().isPresent()) {
            return false;
        }
        if (effect.onHit().isPresent()) {
            return true;
        }
        return trigger.requiresTarget() || trigger.inTree(node -> node.onKill().orElse(false));
    }

    /**
     * Needs a cooldown that is not windowed and does hold while active, which are exactly the
     * conditions needsEdgeWindow rules out.
     */
    public boolean liveWhileUsing() {
        return effect.hasAlwaysOnParts() && trigger.liveWhileUsing()
                && !cooldown.windowed() && cooldown.holdWhileActive();
    }

    /**
     * Since delayTicks is clamped at construction, this is true only for a positive delay.
     */
    public boolean delayed() {
        return delayTicks > NO_DELAY;
    }

    public int cooldownTicks() {
        return cooldown.ticks();
    }
}
