/*
 * Builds the coloured tooltip lines that describe one triggered equipment effect. describe always
 * emits the name and the trigger condition, then an optional cooldown line, then hands the list to
 * appendEffect, which adds one line per present part of the effect in a fixed order. appendAugment
 * folds an attack augment into a single summary line. Conditions and augment parts are joined into
 * comma-separated strings that fill a translation key's argument; with no conditions the trigger
 * line falls back to an "always" line, and with no parts the augment line shows a "-" placeholder.
 */
package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.jalvoto.combat_styles.equipment.EquipmentEffect;
import net.jalvoto.combat_styles.equipment.EquipmentTrigger;
import net.jalvoto.combat_styles.equipment.TriggeredEffect;
import net.jalvoto.combat_styles.style.AttackOverride;
import net.jalvoto.combat_styles.style.StyleText;

/**
 * Human-readable description of one triggered effect.
 */
public final class EffectSummary {
  /**
   * The trigger, cooldown, substitute, augment, grants, tunes, attributes and summon keys each
   * take one argument; the always, on-swing, on-hit, echo and reset keys take none.
   */
  private static final String KEY_TRIGGER = "screen.combat_styles.effect_trigger";
  private static final String KEY_ALWAYS = "screen.combat_styles.effect_always";
  private static final String KEY_COOLDOWN = "screen.combat_styles.effect_cooldown";
  private static final String KEY_SUBSTITUTE = "screen.combat_styles.effect_substitute";
  private static final String KEY_AUGMENT = "screen.combat_styles.effect_augment";
  private static final String KEY_GRANTS = "screen.combat_styles.effect_grants";
  private static final String KEY_TUNES = "screen.combat_styles.effect_tunes";
  private static final String KEY_ATTRS = "screen.combat_styles.effect_attributes";
  private static final String KEY_SUMMON = "screen.combat_styles.effect_summon";
  private static final String KEY_ON_SWING = "screen.combat_styles.effect_on_swing";
  private static final String KEY_ON_HIT = "screen.combat_styles.effect_on_hit";
  private static final String KEY_ECHO = "screen.combat_styles.effect_echo";
  private static final String KEY_RESET = "screen.combat_styles.effect_reset_combo";

  private EffectSummary() {}

  /**
   * Lines describing one triggered effect.
   */
  public static List<class_2561> describe(String name, TriggeredEffect triggered) {
    // Line order is fixed: the name comes first and the trigger second, so these two entries are
    // always present.
    List<class_2561> lines = new ArrayList<>();
    lines.add(class_2561.method_43470(name).method_27692(class_124.field_1065));
    lines.add(triggerLine(triggered.trigger()));
    // A cooldown of zero or less adds no line; a cooldown of 40 ticks adds the cooldown line with
    // 40 as its argument.
    if (triggered.cooldownTicks() > 0) {
      lines.add(class_2561.method_43469(KEY_COOLDOWN, triggered.cooldownTicks()).method_27692(class_124.field_1063));
    }
    appendEffect(triggered.effect(), lines);
    return lines;
  }

  private static class_2561 triggerLine(EquipmentTrigger trigger) {
    // Each present condition becomes one short fragment, and several combine; for example every 3
    // and slot 1 yield "every 3, slot 1".
    List<String> parts = new ArrayList<>();
    trigger.everyNthSwing().ifPresent(value -> parts.add("every " + value));
    trigger.slotIndex().ifPresent(value -> parts.add("slot " + value));
    trigger.lastSlot().ifPresent(value -> parts.add(value ? "last slot" : "not last"));
    trigger.hitbox().ifPresent(value -> parts.add(StyleText.prettify(value)));
    trigger.styleId().ifPresent(value -> parts.add(StyleText.prettify(value)));
    trigger.affixId().ifPresent(value -> parts.add(StyleText.prettify(value)));
    trigger.idleTicks().ifPresent(value -> parts.add("idle " + value + "t"));
    // False values for miss, kill and summon hit add an empty string that is stripped below, while
    // a false lastSlot still shows "not last".
    trigger.onMiss().ifPresent(value -> parts.add(value ? "on miss" : ""));
    trigger.onKill().ifPresent(value -> parts.add(value ? "on kill" : ""));
    trigger.onSummonHit().ifPresent(value -> parts.add(value ? "summon hit" : ""));
    if (trigger.reactsToHurt()) {
      parts.add("on hurt");
    }
    // Removing the blanks is what makes the false flags above vanish; without it the join would
    // produce stray separators such as ", , ".
    parts.removeIf(String::isBlank);
    // With no remaining condition the effect fires unconditionally, so the "always" line is used
    // instead.
    if (parts.isEmpty()) {
      return class_2561.method_43471(KEY_ALWAYS).method_27692(class_124.field_1080);
    }
    return class_2561.method_43469(KEY_TRIGGER, String.join(", ", parts)).method_27692(class_124.field_1080);
  }

  private static void appendEffect(EquipmentEffect effect, List<class_2561> lines) {
    // A single substituted style and a substitution list share one key, but the list shows its raw
    // style ids joined by commas rather than prettified names.
    effect.substituteStyle().ifPresent(style -> lines.add(
        class_2561.method_43469(KEY_SUBSTITUTE, StyleText.prettify(style)).method_27692(class_124.field_1075)));
    effect.substitution().ifPresent(substitution -> lines.add(
        class_2561.method_43469(KEY_SUBSTITUTE, String.join(", ", substitution.styles()))
            .method_27692(class_124.field_1075)));
    effect.augment().ifPresent(augment -> appendAugment(augment, lines));
    if (!effect.grantAffixes().isEmpty()) {
      lines.add(class_2561.method_43469(KEY_GRANTS, String.join(", ", effect.grantAffixes()))
          .method_27692(class_124.field_1076));
    }
    if (!effect.tuneAffixes().isEmpty()) {
      // Tuned affixes and attributes are summarised only by their counts, not by their contents.
      lines.add(class_2561.method_43469(KEY_TUNES, effect.tuneAffixes().size()).method_27692(class_124.field_1076));
    }
    if (!effect.attributes().isEmpty()) {
      lines.add(class_2561.method_43469(KEY_ATTRS, effect.attributes().size()).method_27692(class_124.field_1054));
    }
    effect.onSwing().ifPresent(value -> lines.add(class_2561.method_43471(KEY_ON_SWING).method_27692(class_124.field_1080)));
    effect.onHit().ifPresent(value -> lines.add(class_2561.method_43471(KEY_ON_HIT).method_27692(class_124.field_1080)));
    // Event lines follow the declaration order of EventKind, with one line for each kind that the
    // effect's events contain.
    for (net.jalvoto.combat_styles.equipment.EventKind kind
        : net.jalvoto.combat_styles.equipment.EventKind.values()) {
      if (effect.events().has(kind)) {
        lines.add(class_2561.method_43471(kind.labelKey()).method_27692(class_124.field_1080));
      }
    }
    effect.echo().ifPresent(value -> lines.add(class_2561.method_43471(KEY_ECHO).method_27692(class_124.field_1080)));
    // A reset value of zero or less counts as no reset and adds nothing.
    effect.resetCombo().ifPresent(value -> {
      if (value > 0) {
        lines.add(class_2561.method_43471(KEY_RESET).method_27692(class_124.field_1080));
      }
    });
    // The summon line appears only when the profile names an entity; a profile without one adds
    // nothing.
    effect.summonProfile().ifPresent(profile -> profile.entity().ifPresent(entity -> lines.add(
        class_2561.method_43469(KEY_SUMMON, StyleText.registryName(entity)).method_27692(class_124.field_1060))));
  }

  private static void appendAugment(AttackOverride augment, List<class_2561> lines) {
    // Fragments come in order: damage multiplier, range multiplier, hitbox, attribute count, then
    // slash and extra counts; for example two slashes become "2 slash".
    List<String> parts = new ArrayList<>();
    augment.damageMultiplier().ifPresent(value -> parts.add(StyleText.formatMultiplier(value) + " dmg"));
    augment.rangeMultiplier().ifPresent(value -> parts.add(StyleText.formatMultiplier(value) + " range"));
    augment.hitbox().ifPresent(value -> parts.add(StyleText.prettify(value)));
    if (!augment.attributes().isEmpty()) {
      parts.add(augment.attributes().size() + " attr");
    }
    augment.behaviour().ifPresent(behaviour -> {
      if (!behaviour.slashes().isEmpty()) {
        parts.add(behaviour.slashes().size() + " slash");
      }
      if (!behaviour.extras().isEmpty()) {
        parts.add(behaviour.extras().size() + " extra");
      }
    });
    // An augment with none of these parts still produces a line, with "-" as its argument.
    lines.add(class_2561.method_43469(KEY_AUGMENT, parts.isEmpty() ? "-" : String.join(", ", parts))
        .method_27692(class_124.field_1054));
  }
}
