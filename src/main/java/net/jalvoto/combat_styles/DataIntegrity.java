/*
 * Audits the loaded data after it is in place and writes every problem to the log. Nothing is
 * thrown and no data is changed. verify walks equipment effects and groups, configured and
 * registered abilities, affix summons, authoritative weapon rolls and style book pools, and
 * gathers one message per problem in a single list. It then calls reportCustomStyles, which logs
 * its own block, and ends with a pass line or a warning per problem. The private helpers answer
 * yes-or-no questions about triggers, summon profiles and registry lookups.
 */
package net.jalvoto.combat_styles;

import java.util.List;
import java.util.Map;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.class_2960;
import net.minecraft.class_5135;
import net.minecraft.class_7923;
import net.jalvoto.combat_styles.config.AbilityConfig;
import net.jalvoto.combat_styles.entity.AbilityRegistry;
import net.jalvoto.combat_styles.equipment.EventKind;
import net.jalvoto.combat_styles.platform.WeaponRegistryAccess;
import net.jalvoto.combat_styles.style.CustomStyle;
import net.jalvoto.combat_styles.style.CustomStyles;
import net.jalvoto.combat_styles.style.StyleEntry;
import net.jalvoto.combat_styles.style.StyleRegistry;

/**
 * Checks the loaded data for references that cannot resolve or settings that
 * can never take effect, and logs each problem found.
 */
public final class DataIntegrity {
    /** Summon counts above this are reported. */
    private static final int MAX_SUMMON_COUNT = 16;

    /** Events that can supply a target to an effect that needs one. */
    private static final List<EventKind> TARGETED_EVENTS = List.of(
            EventKind.ON_HURT, EventKind.ON_SHIELD_BLOCK,
            EventKind.ON_PROJECTILE_HIT, EventKind.ON_KILL, EventKind.ON_SUMMON_HIT);

    /**
     * Static helper class with no instances.
     */
    private DataIntegrity() {
    }

    /** Logs each custom style whose animation has no indexed page, with the reason. */
    private static void reportCustomStyles() {
        // Holds one line for each custom style whose animation has no StyleRegistry page.
        java.util.List<String> broken = new java.util.ArrayList<>();
        for (CustomStyle style : CustomStyles.snapshot().values()) {
            String animation = style.entry().styleId();
            // A resolved animation is skipped, so whyMissing runs only for failures.
            if (StyleRegistry.get(animation) != null) {
                continue;
            }
            broken.add(style.id() + "  wants [" + animation + "]  reason: " + whyMissing(animation));
        }
        // With no failures, it logs one summary line with counts. This also happens when there are
        // no custom styles at all, which logs "All 0".
        if (broken.isEmpty()) {
            CombatStyles.LOGGER.info("All {} custom styles resolved against {} indexed pages",
                    CustomStyles.snapshot().size(), StyleRegistry.all().size());
            return;
        }
        // The header shows the failed count, the total and the indexed page count, then each
        // failure goes on its own warning line.
        CombatStyles.LOGGER.warn("{} of {} custom styles FAILED ({} pages indexed):",
                broken.size(), CustomStyles.snapshot().size(), StyleRegistry.all().size());
        for (String entry : broken) {
            CombatStyles.LOGGER.warn("  {}", entry);
        }
    }

    /** Explains why no style page exists for an animation. */
    private static String whyMissing(String animation) {
        // Scans every indexable Better Combat weapon entry to see which ones use the animation.
        Map<class_2960, WeaponAttributes> sources = WeaponRegistryAccess.indexable();
        java.util.List<String> owners = new java.util.ArrayList<>();
        java.util.List<String> categories = new java.util.ArrayList<>();
        for (Map.Entry<class_2960, WeaponAttributes> entry : sources.entrySet()) {
            WeaponAttributes attributes = entry.getValue();
            // Entries with no attributes or no attack list can't name an animation, so they are
            // skipped.
            if (attributes == null || attributes.attacks() == null) {
                continue;
            }
            for (WeaponAttributes.Attack attack : attributes.attacks()) {
                // The break stops after the first matching attack, so a weapon that uses the
                // animation in several attacks is listed once.
                if (attack != null && animation.equals(attack.animation())) {
                    owners.add(entry.getKey().toString());
                    // Categories are kept in order without repeats, and null categories are left
                    // out.
                    if (attributes.category() != null && !categories.contains(attributes.category())) {
                        categories.add(attributes.category());
                    }
                    break;
                }
            }
        }
        // With no owner, the animation appears on no weapon, and the message gives how many
        // entries were searched.
        if (owners.isEmpty()) {
            return "NOT PRESENT in any of the " + sources.size()
                    + " weapon entries BetterCombat exposes";
        }
        // For example, an animation found on two weapons that share one category gives "present on
        // 2 weapon(s) [a, b] category [c] but no StylePage…", which means the weapon data has it
        // but indexing dropped it.
        return "present on " + owners.size() + " weapon(s) " + owners
                + " category " + categories
                + " but no StylePage was indexed for it (dedup or override dropped it)";
    }

    /**
     * Runs the equipment, ability, affix-summon, weapon-roll and book-pool checks in that order
     * into one list. Custom-style failures are logged by reportCustomStyles before the final
     * summary and are not counted in its problem total.
     */
    public static void verify() {
        java.util.List<String> problems = new java.util.ArrayList<>();

        for (net.jalvoto.combat_styles.equipment.EquipmentDefinition equipment
                : net.jalvoto.combat_styles.equipment.EquipmentRegistry.all()) {
            for (Map.Entry<String, net.jalvoto.combat_styles.equipment.TriggeredEffect> named
                    : equipment.effects().entrySet()) {
                // Prefix "equipmentId.effectName" that names each effect in its messages.
                String where = equipment.id() + "." + named.getKey();
                var effect = named.getValue().effect();
                // Granted and tuned affixes must exist.
                for (String affixId : effect.grantAffixes()) {
                    // Grant ids go through AffixGrants.affixOf before lookup, while tuned ids are
                    // looked up exactly as written.
                    String id = net.jalvoto.combat_styles.affix.AffixGrants.affixOf(affixId);
                    if (net.jalvoto.combat_styles.affix.AffixRegistry.get(id) == null) {
                        problems.add(where + " grants unknown affix " + affixId);
                    }
                }
                for (String affixId : effect.tuneAffixes().keySet()) {
                    if (net.jalvoto.combat_styles.affix.AffixRegistry.get(affixId) == null) {
                        problems.add(where + " tunes unknown affix " + affixId);
                    }
                }
                // Both the single substitute style and every style in a substitution go through
                // knownStyle, so custom ids and plain ids are both accepted.
                effect.substituteStyle().ifPresent(styleId -> {
                    if (!knownStyle(styleId)) {
                        problems.add(where + " substitutes unknown style " + styleId);
                    }
                });
                effect.substitution().ifPresent(substitution -> {
                    for (String styleId : substitution.styles()) {
                        if (!knownStyle(styleId)) {
                            problems.add(where + " substitutes unknown style " + styleId);
                        }
                    }
                });
                problems.addAll(dependencyProblems(where, equipment, named.getValue()));
                // Catches an augment whose trigger fires only after the attack is built.
                if (rewritesOnHitOnly(named.getValue())) {
                    problems.add(where + " augments the attack, but its trigger only fires on a hit"
                            + " or an event with no uses/duration, so the attack is already built"
                            + " and the change never applies");
                }
                // Any attack rewrite (augment, granted or tuned affixes) is checked again against
                // a trigger that needs a target, because the target only exists after the attack
                // is built.
                if (named.getValue().effect().rewritesAttack()
                        && named.getValue().trigger().needsTarget()) {
                    problems.add(where + " rewrites the attack (augment, granted or tuned affixes),"
                            + " but its trigger needs a target; the attack is built before there is"
                            + " one, so the change never applies. Use an on_hit payload instead");
                }
                // Catches a chance set anywhere below any_of or all_of; a chance on the top-level
                // trigger itself is fine.
                if (nestedChance(named.getValue().trigger())) {
                    problems.add(where + " sets chance inside any_of or all_of, which is ignored;"
                            + " put it on the top-level trigger");
                }
            }
            for (Map.Entry<String, net.jalvoto.combat_styles.equipment.EffectGroup> group
                    : equipment.groups().entrySet()) {
                // A group is skipped when its trigger is always on, when its cooldown gives a
                // window, or when its trigger needs no arming at rest and Hold While Active is on.
                // Because && binds tighter than ||, the last two conditions form one case.
                var groupTrigger = group.getValue().trigger();
                var groupCooldown = group.getValue().cooldown();
                if (groupTrigger.isAlways() || groupCooldown.windowed()
                        || !groupTrigger.needsArmingAtRest()
                        && groupCooldown.holdWhileActive()) {
                    continue;
                }
                // Report each held effect whose always-on parts the group keeps off.
                String reason = groupTrigger.needsArmingAtRest()
                        ? " has an event trigger with no uses/duration, so "
                        : " has Hold While Active off and no duration, so ";
                for (Map.Entry<String, net.jalvoto.combat_styles.equipment.TriggeredEffect> named
                        : equipment.effects().entrySet()) {
                    // Only effects held by this group that have always-on parts are reported,
                    // because those are the parts the group keeps off.
                    if (group.getValue().holds(named.getKey())
                            && named.getValue().effect().hasAlwaysOnParts()) {
                        problems.add(equipment.id() + " group " + group.getKey() + reason
                                + named.getKey() + "'s attributes, spells, summon profiles"
                                + " or substitution never turn on");
                    }
                }
            }
        }

        // An ability in config with no registered behaviour is reported.
        for (String ability : AbilityConfig.all().keySet()) {
            if (!AbilityRegistry.has(ability)) {
                problems.add("ability " + ability + " is configured but no behaviour is registered for it");
            }
        }
        // A registered behaviour is reported only when it has no declared defaults, no data and no
        // config entry; any one of these is enough to pass.
        for (String ability : AbilityRegistry.registered()) {
            if (AbilityConfig.declared(ability) == null && !AbilityConfig.hasData(ability)
                    && !AbilityConfig.all().containsKey(ability)) {
                problems.add("ability " + ability + " has a behaviour but ships no defaults");
            }
        }

        // Affix summons must name known entities and abilities.
        for (net.jalvoto.combat_styles.affix.StyleAffix affix
                : net.jalvoto.combat_styles.affix.AffixRegistry.all()) {
            // The on-hit and on-swing blocks of each affix get the same checks.
            for (net.jalvoto.combat_styles.affix.AffixEffects.OnHit effects
                    : java.util.List.of(affix.onHit(), affix.onSwing())) {
                for (net.jalvoto.combat_styles.affix.AffixEffects.Summon summon
                        : effects.summons()) {
                    String where = "affix " + affix.serializedId();
                    // Summons that raise the victim skip the entity-id check and, below, the gear
                    // check.
                    if (!summon.raisesVictim() && !knownEntity(summon.entity())) {
                        problems.add(where + " summons unknown entity " + summon.entity());
                    }
                    // A count of exactly 16 passes; 17 or more is reported.
                    if (summon.count() > MAX_SUMMON_COUNT) {
                        problems.add(where + " summons " + summon.count()
                                + " at once; more than " + MAX_SUMMON_COUNT + " is capped");
                    }
                    // The gear check runs only when the summon is given equipment or attributes.
                    if (!summon.equipment().isEmpty() || !summon.attributes().isEmpty()) {
                        if (!summon.raisesVictim() && !holdsGear(summon.entity())) {
                            problems.add(where + " gives equipment or attributes to "
                                    + summon.entity() + ", which is not a living mob and cannot hold them");
                        }
                    }
                    // The summon ability is optional; it is reported only when it is named and has
                    // no registered behaviour.
                    summon.ability().filter(ability -> !AbilityRegistry.has(ability))
                            .ifPresent(ability -> problems.add("affix " + affix.serializedId()
                                    + " names unknown summon ability " + ability));
                }
            }
        }

        // Weapon rolls must reference known affixes and styles.
        for (Map.Entry<String, net.jalvoto.combat_styles.loot.WeaponRoll> named
                : net.jalvoto.combat_styles.loot.WeaponRolls.DEFINITIONS
                .authoritative().entrySet()) {
            // Only authoritative weapon roll definitions are checked.
            net.jalvoto.combat_styles.loot.WeaponRoll roll = named.getValue();
            for (String affixId : roll.affixes()) {
                if (net.jalvoto.combat_styles.affix.AffixRegistry.get(affixId) == null) {
                    problems.add("weapon roll " + named.getKey() + " grants unknown affix " + affixId);
                }
            }
            for (StyleEntry entry : roll.styles()) {
                if (!knownEntry(entry)) {
                    problems.add("weapon roll " + named.getKey()
                            + " references unknown style " + entry.styleId());
                }
            }
        }

        // Style book pools must reference known affixes and custom styles.
        for (Map.Entry<String, net.jalvoto.combat_styles.loot.BookRoll> named
                : net.jalvoto.combat_styles.loot.BookRolls.DEFINITIONS
                .authoritative().entrySet()) {
            for (net.jalvoto.combat_styles.loot.BookRoll.Weighted weighted
                    : named.getValue().pool()) {
                StyleEntry entry = weighted.entry();
                for (String affixId : entry.affixIds()) {
                    if (net.jalvoto.combat_styles.affix.AffixRegistry.get(affixId) == null) {
                        problems.add("style book " + named.getKey()
                                + " references unknown affix " + affixId);
                    }
                }
                // In book pools only entries with a custom style id have their style checked; a
                // plain style id is not verified here, though its affix ids are.
                if (entry.customStyleId().isPresent() && !knownEntry(entry)) {
                    problems.add("style book " + named.getKey()
                            + " references unknown style " + entry.styleId());
                }
            }
        }

        reportCustomStyles();

        // Logs either one pass line or a count header followed by one warning per problem, in the
        // order they were found.
        if (problems.isEmpty()) {
            CombatStyles.LOGGER.info("Data integrity check passed");
        } else {
            CombatStyles.LOGGER.warn("Data integrity found {} problem(s):", problems.size());
            for (String problem : problems) {
                CombatStyles.LOGGER.warn("  {}", problem);
            }
        }
    }

    /** Whether an augment sits on a trigger that only fires after the attack is built. */
    private static boolean rewritesOnHitOnly(net.jalvoto.combat_styles.equipment.TriggeredEffect entry) {
        // Returns false when there is no augment or when the trigger arms with this cooldown.
        // Otherwise it returns true for an event trigger, a trigger that requires a target, or any
        // node in the trigger tree whose phase wants the hit pass.
        var effect = entry.effect();
        if (effect.augment().isEmpty()) {
            return false;
        }
        var trigger = entry.trigger();
        if (trigger.arms(entry.cooldown())) {
            return false;
        }
        return trigger.isEvent() || trigger.requiresTarget()
                || trigger.inTree(node -> node.phase().wantsHitPass());
    }

    /**
     * Recurses through both lists, so any_of[all_of[{chance}]] returns true at the second level.
     * The trigger passed in is never checked for its own chance.
     */
    private static boolean nestedChance(net.jalvoto.combat_styles.equipment.EquipmentTrigger trigger) {
        for (var nested : trigger.anyOf()) {
            if (nested.chance().isPresent() || nestedChance(nested)) {
                return true;
            }
        }
        for (var nested : trigger.allOf()) {
            if (nested.chance().isPresent() || nestedChance(nested)) {
                return true;
            }
        }
        return false;
    }

    /** Settings that look configured but can never take effect. */
    private static java.util.List<String> dependencyProblems(String where,
            net.jalvoto.combat_styles.equipment.EquipmentDefinition equipment,
            net.jalvoto.combat_styles.equipment.TriggeredEffect triggered) {
        java.util.List<String> found = new java.util.ArrayList<>();
        var effect = triggered.effect();

        // This first profile pass checks that named abilities and entities exist and that
        // replaces_summons has a become entity.
        effect.summonProfile().ifPresent(profile -> {
            for (String ability : profile.abilities()) {
                if (!AbilityRegistry.has(ability)) {
                    found.add(where + " summon profile names unknown ability " + ability);
                }
            }
            profile.entity().ifPresent(entity -> {
                if (!knownEntity(entity)) {
                    found.add(where + " summons unknown entity " + entity);
                }
            });
            for (String entity : profile.replacedSummonedEntities()) {
                if (!knownEntity(entity)) {
                    found.add(where + " replaces unknown entity " + entity);
                }
            }
            if (profile.replacesSummons() && profile.entity().isEmpty()) {
                found.add(where + " sets replaces_summons but names no become entity");
            }
        });
        // This second profile pass checks activation and usability. A missing entity becomes "",
        // and that empty name is what the usability and gear checks below receive.
        effect.summonProfile().ifPresent(profile -> {
            String entity = profile.entity().orElse("");
            // A summon profile on an event trigger needs a windowed cooldown (uses or duration),
            // or it is never active.
            if (triggered.trigger().isEvent() && !triggered.cooldown().windowed()) {
                found.add(where + " puts a summon profile on an event trigger with no window;"
                        + " give it uses or a duration, or it is never active");
            }
            // Collects the base abilities, the finale, and each variant's abilities and finale
            // into one list to check.
            java.util.List<String> named = new java.util.ArrayList<>(profile.abilities());
            profile.finale().ifPresent(named::add);
            for (net.jalvoto.combat_styles.equipment.ProfileVariant variant : profile.variants()) {
                named.addAll(variant.abilities());
                variant.finale().ifPresent(named::add);
            }
            // Every named ability must be usable by the profile's entity.
            for (String ability : named) {
                // Unregistered abilities are skipped here because the first pass already reported
                // them, so each ability gets only one message.
                if (AbilityRegistry.has(ability) && !AbilityRegistry.usableBy(ability, entity)) {
                    found.add(where + " summon profile gives " + entity + " the ability " + ability
                            + ", which only " + AbilityRegistry.entitiesFor(ability) + " can use");
                }
            }
            profile.companion().ifPresent(companion -> {
                // Same threshold as for affix summons, but companions are only warned as likely
                // mistakes, not capped.
                if (companion.count() > MAX_SUMMON_COUNT) {
                    found.add(where + " keeps " + companion.count()
                            + " companions; more than " + MAX_SUMMON_COUNT + " is likely a mistake");
                }
                if (entity.isEmpty()) {
                    found.add(where + " has a companion block but names no entity");
                }
                if ((!companion.equipment().isEmpty() || !companion.attributes().isEmpty())
                        && !holdsGear(entity)) {
                    found.add(where + " gives equipment or attributes to " + entity
                            + ", which is not a living mob and cannot hold them");
                }
            });
        });

        effect.summonDive().ifPresent(dive -> {
            for (String entity : dive.entities()) {
                if (!knownEntity(entity)) {
                    found.add(where + " dives unknown entity " + entity);
                }
            }
        });

        // A trigger that requires a target is reported when no effect on the same item has an
        // on-hit payload or listens to one of TARGETED_EVENTS.
        if (triggered.trigger().requiresTarget() && !namesHitTrigger(equipment)) {
            found.add(where + " needs a target but no effect on this item triggers on hit");
        }

        // Each event kind the effect handles is checked against its trigger. A trigger that
        // requires activation and does not hear that kind means the event effect never runs.
        for (EventKind kind : EventKind.values()) {
            if (!triggered.effect().events().has(kind)) {
                continue;
            }
            if (triggered.trigger().requiresActivation() && !kind.heardBy(triggered.trigger())) {
                found.add(where + " has a " + kind.serializedName() + " event effect, but its"
                        + " trigger only fires on other events, so it never runs");
            }
        }

        // The remaining flags come from the TriggeredEffect itself; each one adds a fixed message.
        if (triggered.needsArming()) {
            found.add(where + " has attributes, spells, summon profiles"
                    + " or a substitution under an event trigger with no uses/duration,"
                    + " so they never turn on");
        }
        if (triggered.needsEdgeWindow()) {
            found.add(where + " has Hold While Active off and no duration,"
                    + " so its attributes, spells, summon profiles or substitution"
                    + " never turn on");
        }

        if (triggered.swingGateIgnored()) {
            found.add(where + " gates a substitution on hitbox/style/affix conditions,"
                    + " which substitutions don't check (slot conditions only pick where it starts)");
        }

        // Set attributes are reported only when no effect anywhere on the item charges a
        // substitution.
        if (setsAttribute(effect) && !chargesAnywhere(equipment)) {
            found.add(where + " uses set attributes but no worn effect declares a"
                    + " substitution cooldown, so it snaps instead of ramping");
        }
        return found;
    }

    /**
     * True as soon as one non-null attribute bonus is flagged as set.
     */
    private static boolean setsAttribute(net.jalvoto.combat_styles.equipment.EquipmentEffect effect) {
        for (var bonus : effect.attributes().values()) {
            if (bonus != null && bonus.set()) {
                return true;
            }
        }
        return false;
    }

    /** Whether any effect on the item has a substitution with a cooldown. */
    private static boolean chargesAnywhere(net.jalvoto.combat_styles.equipment.EquipmentDefinition equipment) {
        // A substitution counts only when its cooldownTicks is above zero; a zero cooldown does
        // not count.
        for (net.jalvoto.combat_styles.equipment.TriggeredEffect entry : equipment.triggered()) {
            if (entry.cooldownTicks() > 0 && entry.effect().substitution().isPresent()) {
                return true;
            }
        }
        return false;
    }

    /** Whether anything on this item can deliver a target. */
    private static boolean namesHitTrigger(net.jalvoto.combat_styles.equipment.EquipmentDefinition equipment) {
        // An on-hit payload or any of the listed targeted events on any effect of the item is
        // enough.
        for (net.jalvoto.combat_styles.equipment.TriggeredEffect entry : equipment.triggered()) {
            if (entry.effect().onHit().isPresent()) {
                return true;
            }
            for (EventKind kind : TARGETED_EVENTS) {
                if (entry.effect().events().has(kind)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the entity type has default attributes, so it can hold gear. */
    private static boolean holdsGear(String entityId) {
        // An id that fails to parse, or an entity type that is not registered, gives false;
        // otherwise the result of method_26875 on the type decides.
        class_2960 id = class_2960.method_12829(entityId);
        return id != null && class_7923.field_41177.method_17966(id)
                .map(class_5135::method_26875)
                .orElse(false);
    }

    /**
     * Parses the id and checks that the registry has an entry for it; an id that fails to parse
     * counts as unknown.
     */
    private static boolean knownEntity(String entityId) {
        class_2960 id = class_2960.method_12829(entityId);
        return id != null && class_7923.field_41177.method_10250(id);
    }

    /** Resolves either form: a custom id through the catalogue, a plain one directly. */
    private static boolean knownStyle(String styleId) {
        // Accepts an id that is registered as written, or one the custom catalogue maps to a
        // non-blank registered id. A null or blank mapping falls back to the direct check alone.
        String resolved = CustomStyles.styleIdOf(styleId);
        return StyleRegistry.contains(styleId)
                || (resolved != null && !resolved.isBlank() && StyleRegistry.contains(resolved));
    }

    /**
     * An entry with a custom id is resolved through knownStyle; otherwise its plain style id must
     * be registered.
     */
    private static boolean knownEntry(StyleEntry entry) {
        return entry.customStyleId().isPresent()
                ? knownStyle(entry.customStyleId().get())
                : StyleRegistry.contains(entry.styleId());
    }
}
