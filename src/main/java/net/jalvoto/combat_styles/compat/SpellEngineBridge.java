/*
 * Connects the mod to Spell Engine: it reads spells from the level's spell registry, listens to
 * Spell Engine cast, heal, evasion and casting-attempt events, and launches or casts spells for
 * the mod. Nearly every public method first checks isLoaded and returns an empty, null, false or
 * default value without Spell Engine, and wraps engine calls in a catch of Throwable so that
 * engine failures end as those same defaults. Lock, grant, inherit and tune data come from
 * SpellLockState: init registers a container source for granted spells, and afterContainerUpdate
 * filters the player's resolved containers and then rewrites the shared modifier cache. Driven
 * casts build a Spell.Modifier from a SpellTuning, an ImpactContext from contextFor, and targets
 * from targetsFor or summonTargets before handing off to SpellDelivery or ProjectileLauncher.
 */
package net.jalvoto.combat_styles.compat;

import dev.architectury.platform.Platform;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_811;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.affix.CastSpell;
import net.jalvoto.combat_styles.entity.SummonCastTarget;
import net.jalvoto.combat_styles.equipment.CastPhase;
import net.jalvoto.combat_styles.equipment.EquipmentActivation;
import net.jalvoto.combat_styles.equipment.SpellCastEvent;
import net.jalvoto.combat_styles.equipment.SpellLaunchTuning;
import net.jalvoto.combat_styles.equipment.SpellLockState;
import net.jalvoto.combat_styles.equipment.SpellLocks;
import net.jalvoto.combat_styles.equipment.SpellTuning;
import net.jalvoto.combat_styles.mixin.SpellCloudAccessor;
import net.jalvoto.combat_styles.skill.SkillEvents;
import net.spell_engine.api.event.CombatEvents;
import net.spell_engine.api.render.CustomModels;
import net.spell_engine.api.render.LightEmission;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.container.SpellContainer;
import net.spell_engine.api.spell.container.SpellContainerHelper;
import net.spell_engine.api.spell.event.SpellEvents;
import net.spell_engine.api.spell.fx.ModelEffect;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.api.spell.summon.SpellSummoned;
import net.spell_engine.client.render.SpellModelHelper;
import net.spell_engine.entity.SpellCloud;
import net.spell_engine.entity.SpellProjectile;
import net.spell_engine.entity.SummonedEntity;
import net.spell_engine.internals.SpellExecution;
import net.spell_engine.internals.SpellModifiers;
import net.spell_engine.internals.casting.SpellCast;
import net.spell_engine.internals.casting.SpellCaster;
import net.spell_engine.internals.container.SpellContainerSource;
import net.spell_engine.internals.delivery.ProjectileLauncher;
import net.spell_engine.internals.delivery.SpellDelivery;
import net.spell_engine.internals.target.SpellIntents;
import net.spell_engine.internals.target.SpellTarget;
import net.spell_engine.utils.VectorHelper;
import net.spell_power.api.SpellPower;

/**
 * Holds only static members; apart from the loaded flag, the one piece of shared state is the
 * static TUNED set, which is used for every player.
 */
final class SpellEngineBridge {

    /**
     * Tri-state cache: null until isLoaded first runs, then the Platform answer for the rest of
     * the run, so the mod list is asked only once.
     */
    private static Boolean loaded;

    private SpellEngineBridge() {
    }

    /**
     * Most public methods call this first and return an empty list, null, false or a default when
     * it is false, so callers need no check of their own.
     */
    public static boolean isLoaded() {
        if (loaded == null) {
            loaded = Platform.isModLoaded("spell_engine");
        }
        return loaded;
    }

    /**
     * Returns what the level's spell registry yields from method_10235; a missing mod or null
     * level gives an empty list, and so does any Throwable from the registry lookup.
     */
    public static Collection<class_2960> spellIds(class_1937 level) {
        if (!isLoaded() || level == null) {
            return List.of();
        }
        try {
            return SpellRegistry.from(level).method_10235();
        } catch (Throwable t) {
            return List.of();
        }
    }

    /**
     * Checks isLoaded before the instanceof test, so without Spell Engine the answer is false.
     */
    public static boolean isSpellProjectile(class_1297 entity) {
        if (!isLoaded()) {
            return false;
        }
        return entity instanceof SpellProjectile;
    }

    /**
     * Returns the id of the spell a Spell Engine projectile carries, or null for any other entity.
     */
    public static class_2960 spellOf(class_1297 projectile) {
        if (!isSpellProjectile(projectile)) {
            return null;
        }
        try {
            SpellProjectile shot = (SpellProjectile) projectile;
            // A null spell entry gives null; otherwise method_40230 yields an optional key whose
            // method_29177 is the id, and an entry without a key also ends as null.
            return shot.getSpellEntry() == null ? null : shot.getSpellEntry().method_40230()
                    .map(key -> key.method_29177())
                    .orElse(null);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Returns method_12832 of the spell's school id, the same string describeSpell and spellCast
     * use for the school; a missing spell, school or school id gives null.
     */
    public static String schoolOf(class_2960 spellId, class_1937 level) {
        if (!isLoaded() || spellId == null || level == null) {
            return null;
        }
        try {
            Spell spell = SpellRegistry.from(level).method_10223(spellId);
            if (spell == null || spell.school == null || spell.school.id == null) {
                return null;
            }
            return spell.school.id.method_12832();
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Looks the spell up and delegates to the private overload; any Throwable from the lookup
     * yields null.
     */
    public static String castTypeOf(class_2960 spellId, class_1937 level) {
        if (!isLoaded() || spellId == null || level == null) {
            return null;
        }
        try {
            return castTypeOf(SpellRegistry.from(level).method_10223(spellId));
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Walks active, cast and type, returning null at the first missing link, so a spell without an
     * active part gives null. The enum name is lowercased with Locale.ROOT, so CHANNEL gives
     * "channel" whatever the system locale.
     */
    private static String castTypeOf(Spell spell) {
        if (spell == null || spell.active == null || spell.active.cast == null || spell.active.cast.type == null) {
            return null;
        }
        return spell.active.cast.type.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Lists every cast type constant in declaration order, lowercased the same way castTypeOf
     * does, so entries compare directly with castTypeOf results; the returned list is
     * unmodifiable.
     */
    public static List<String> castTypeNames() {
        if (!isLoaded()) {
            return List.of();
        }
        List<String> names = new ArrayList<>();
        for (Spell.Active.Cast.Type type : Spell.Active.Cast.Type.values()) {
            names.add(type.name().toLowerCase(Locale.ROOT));
        }
        return List.copyOf(names);
    }

    /**
     * Empty stacks are rejected before the engine is asked; otherwise the answer is
     * SpellContainerHelper.hasUsableContainer, or false if it throws.
     */
    public static boolean hasSpell(class_1799 stack) {
        if (!isLoaded() || stack == null || stack.method_7960()) {
            return false;
        }
        try {
            return SpellContainerHelper.hasUsableContainer(stack);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Reads the container's spell_ids strings and parses each with method_12829; strings that
     * parse to null are skipped, so a container with one bad id still returns the rest. The result
     * keeps container order and is unmodifiable.
     */
    public static List<class_2960> spellsOn(class_1799 stack) {
        if (!isLoaded() || stack == null || stack.method_7960()) {
            return List.of();
        }
        try {
            SpellContainer container = SpellContainerHelper.containerFromItemStack(stack);
            if (container == null || container.spell_ids() == null) {
                return List.of();
            }
            List<class_2960> ids = new ArrayList<>();
            for (String id : container.spell_ids()) {
                class_2960 parsed = class_2960.method_12829(id);
                if (parsed != null) {
                    ids.add(parsed);
                }
            }
            return List.copyOf(ids);
        } catch (Throwable t) {
            return List.of();
        }
    }

    /**
     * False for any entity that is not a SpellCaster.Entity, and false when the engine call
     * throws.
     */
    public static boolean isCasting(class_1309 player) {
        if (!isLoaded() || !(player instanceof SpellCaster.Entity caster)) {
            return false;
        }
        try {
            return caster.isCastingSpell();
        } catch (Throwable t) {
            return false;
        }
    }

    /** Short readable lines about a spell: its school, projectile perks and impacts. */
    public static List<String> describeSpell(class_2960 spellId, class_1937 level) {
        if (!isLoaded() || spellId == null || level == null) {
            return List.of();
        }
        try {
            Spell spell = SpellRegistry.from(level).method_10223(spellId);
            if (spell == null) {
                return List.of();
            }
            // Lines are added in a fixed order: school first, then projectile perks, then one line
            // per impact.
            List<String> lines = new ArrayList<>();
            if (spell.school != null && spell.school.id != null) {
                lines.add("school: " + spell.school.id.method_12832());
            }
            describeProjectile(spell, lines);
            describeImpacts(spell, lines);
            return List.copyOf(lines);
        } catch (Throwable t) {
            return List.of();
        }
    }

    /**
     * Adds a line only for a perk above zero and a homing angle above zero, e.g. pierce 2 with
     * ricochet 0 adds just "pierce: 2". A spell without projectile data adds nothing, and when
     * perks is null the homing line is skipped as well.
     */
    private static void describeProjectile(Spell spell, List<String> lines) {
        if (spell.deliver == null || spell.deliver.projectile == null || spell.deliver.projectile.projectile == null) {
            return;
        }
        Spell.ProjectileData data = spell.deliver.projectile.projectile;
        if (data.perks == null) {
            return;
        }
        if (data.perks.ricochet > 0) {
            lines.add("ricochet: " + data.perks.ricochet);
        }
        if (data.perks.pierce > 0) {
            lines.add("pierce: " + data.perks.pierce);
        }
        if (data.perks.bounce > 0) {
            lines.add("bounce: " + data.perks.bounce);
        }
        if (data.homing_angle > 0.0F) {
            lines.add("homing: " + data.homing_angle);
        }
    }

    /**
     * Impacts that are null or lack an action type are skipped, so there can be fewer impact lines
     * than impacts.
     */
    private static void describeImpacts(Spell spell, List<String> lines) {
        if (spell.impacts == null) {
            return;
        }
        for (Spell.Impact impact : spell.impacts) {
            if (impact != null && impact.action != null && impact.action.type != null) {
                lines.add(describeAction(impact.action));
            }
        }
    }

    /**
     * Builds "label" or "label: detail" from the action type, e.g. a DAMAGE action with
     * coefficient 0.8 gives the label followed by ": x0.8". When the matching data block is null
     * only the label is returned, and types with no case here fall to the default branch and show
     * only the label.
     */
    private static String describeAction(Spell.Impact.Action action) {
        String label = action.type.toString().toLowerCase(Locale.ROOT);
        return switch (action.type) {
            case DAMAGE -> action.damage == null ? label : label + ": x" + action.damage.spell_power_coefficient;
            case HEAL -> action.heal == null ? label : label + ": x" + action.heal.spell_power_coefficient;
            case STATUS_EFFECT -> action.status_effect == null ? label
                    : label + ": " + action.status_effect.effect_id + " " + action.status_effect.duration + "s";
            case FIRE -> action.fire == null ? label : label + ": " + action.fire.duration + "s";
            default -> label;
        };
    }

    /**
     * Wires the Spell Engine events and the granted-spell container source,
     * only when the mod is loaded.
     */
    public static void init() {
        // Without Spell Engine nothing is registered, so none of the handlers below can run.
        if (!isLoaded()) {
            return;
        }
        // Registers grantedContainers as a container source named "combat_styles:granted", with
        // SpellLockState::versionOf as the entry's third argument; orphanedReplacements later
        // recognises this source by the same name.
        SpellContainerSource.addSource(new SpellContainerSource.Entry(
                "combat_styles:granted", SpellEngineBridge::grantedContainers,
                SpellLockState::versionOf));
        // locked spells are refused before the cast begins
        SpellEvents.CASTING_ATTEMPT.PRE.register(SpellEngineBridge::attemptLocked);
        // spellCast feeds EquipmentActivation and SkillEvents; spellHealed feeds SkillEvents.heal.
        SpellEvents.SPELL_CAST.register(SpellEngineBridge::spellCast);
        SpellEvents.HEAL.register(SpellEngineBridge::spellHealed);
        // successful evasions feed the skill events
        CombatEvents.ENTITY_EVASION.register(SpellEngineBridge::evaded);
    }

    /**
     * Ignored when the caster is null, its level's method_8608 is true, or the spell is null; a
     * holder without a key yields a null id string, which is still passed on.
     */
    private static void spellHealed(SpellEvents.HealEvent.Args args) {
        if (args.caster() == null || args.caster().method_37908().method_8608() || args.spell() == null) {
            return;
        }
        String spellId = args.spell().method_40230().map(key -> key.method_29177().toString()).orElse(null);
        SkillEvents.heal(args.caster(), spellId, args.target(), args.amount());
    }

    /**
     * Forwards the evading entity and the event's source to SkillEvents.evaded, under the same
     * method_8608 guard as the other handlers.
     */
    private static void evaded(CombatEvents.EntityEvasion.Args args) {
        if (args.entity() == null || args.entity().method_37908().method_8608()) {
            return;
        }
        SkillEvents.evaded(args.entity(), args.source());
    }

    /**
     * Turns each Spell Engine cast event into a SpellCastEvent for equipment; a spell holder
     * without a key is dropped before either equipment or skills hear of it.
     */
    private static void spellCast(SpellEvents.SpellCastEvent.Args args) {
        class_1657 caster = args.caster();
        if (caster == null || caster.method_37908().method_8608() || args.spell() == null) {
            return;
        }
        Spell spell = args.spell().comp_349();
        class_2960 spellId = args.spell().method_40230()
                .map(key -> key.method_29177()).orElse(null);
        if (spellId == null) {
            return;
        }
        // CHANNEL actions map to CastPhase.CHANNEL and every other action, RELEASE and TRIGGER
        // included, to CastPhase.CAST; the last SpellCastEvent argument separately flags TRIGGER
        // actions.
        boolean channel = args.action() == SpellCast.Action.CHANNEL;
        // the first living target other than the caster
        class_1309 target = null;
        // Stops at the first match: with targets listed as the caster, A, then B, the target is A;
        // with no living target other than the caster it stays null.
        for (class_1297 entity : args.targets()) {
            if (entity instanceof class_1309 hit && hit != caster) {
                target = hit;
                break;
            }
        }
        String school = spell.school == null || spell.school.id == null ? null
                : spell.school.id.method_12832();
        // castTypeOf(spell) is the private overload, so no second registry lookup happens here.
        EquipmentActivation.cast(caster,
                new SpellCastEvent(
                        spellId, school, castTypeOf(spell),
                        channel ? CastPhase.CHANNEL : CastPhase.CAST,
                        args.progress(), target,
                        args.action() == SpellCast.Action.TRIGGER));
        // skill progress counts only released casts
        if (args.action() == SpellCast.Action.RELEASE) {
            SkillEvents.spellCast(caster, spellId.toString(), school, target);
        }
    }

    /** Exposes the player's granted spells as one container. */
    private static List<SpellContainerSource.SourcedContainer> grantedContainers(class_1657 player, String name) {
        // When nothing is granted, no container is returned at all rather than an empty one.
        List<String> granted = SpellLockState.grantsFor(player);
        if (granted.isEmpty()) {
            return List.of();
        }
        // Capacity equals the grant count, so the container holds exactly the granted ids in
        // SpellLockState order; ContentType.NONE and the three empty strings are passed as they
        // stand.
        SpellContainer container = new SpellContainer(
                SpellContainer.ContentType.NONE,
                "", "", "", granted.size(), granted);
        // The container is labelled with the name argument and null as the second argument;
        // orphanedReplacements skips the source named "combat_styles:granted" when it counts owned
        // spells.
        return List.of(new SpellContainerSource.SourcedContainer(name, null, container));
    }

    /**
     * Any lock, whatever its mode, refuses the attempt with Attempt.none(); null is returned only
     * when no lock applies.
     */
    private static SpellCast.Attempt attemptLocked(SpellEvents.CastingAttemptEvent.Args args) {
        class_1657 caster = args.caster();
        SpellLockState.Lock lock = lockOf(caster, args.spell());
        if (lock == null) {
            return null;
        }
        // Only BLOCK locks show a message, and only where the level's method_8608 is true; REMOVE
        // locks refuse silently, since afterContainerUpdate also drops their spells from the
        // containers.
        if (lock.mode() == SpellLocks.Mode.BLOCK
                && caster.method_37908().method_8608()) {
            caster.method_7353(class_2561.method_43469(
                    "message.combat_styles.spell_disabled_by", itemName(lock.item())), true);
        }
        return SpellCast.Attempt.none();
    }

    /**
     * Looks a lock up by the spell's id string and school string; the id is null for a holder
     * without a key, and the school is null when the spell has no school or school id.
     */
    private static SpellLockState.Lock lockOf(class_1657 player, class_6880<Spell> spell) {
        if (spell == null) {
            return null;
        }
        String id = spell.method_40230().map(k -> k.method_29177().toString()).orElse(null);
        Spell value = spell.comp_349();
        String school = value.school == null || value.school.id == null
                ? null : value.school.id.method_12832();
        return SpellLockState.lockFor(player, id, school);
    }

    /**
     * A string that method_12829 cannot parse is shown literally through method_43470; otherwise
     * the item registry is asked for that id and its method_7848 text is used.
     */
    private static class_2561 itemName(String itemId) {
        class_2960 id = class_2960.method_12829(itemId);
        return id == null ? class_2561.method_43470(itemId)
                : class_7923.field_41178.method_10223(id).method_7848();
    }

    /**
     * Reconciles the player's spell containers with spell locks, replacement
     * grants, inherited modifiers and tunings.
     */
    public static void afterContainerUpdate(class_1657 player) {
        // Only players that are SpellContainerSource.Owner are handled, and a null result from
        // getSpellContainers leaves everything untouched.
        if (!isLoaded() || !(player instanceof SpellContainerSource.Owner owner)) {
            return;
        }
        SpellContainerSource.Result result = owner.getSpellContainers();
        if (result == null) {
            return;
        }

        // spells locked for removal are dropped
        List<class_6880<Spell>> actives = kept(player, result.actives());
        List<class_6880<Spell>> passives = kept(player, result.passives());
        List<class_6880<Spell>> modifiers = kept(player, result.modifiers());

        // a granted replacement is dropped when the player no longer owns
        // what it replaces
        Set<String> orphans = orphanedReplacements(player, result);
        actives.removeIf(spell -> orphans.contains(idOf(spell)));
        passives.removeIf(spell -> orphans.contains(idOf(spell)));
        modifiers.removeIf(spell -> orphans.contains(idOf(spell)));

        // grants go back in unless removed, matched by spell rather than holder
        for (String granted : SpellLockState.grantsFor(player)) {
            // Orphans are skipped here too; otherwise this re-add would undo the orphan filter
            // just above.
            if (orphans.contains(granted)) {
                continue;
            }
            class_2960 id = class_2960.method_12829(granted);
            // Ids that fail to parse or are not registered are skipped, as are grants whose own
            // lock is REMOVE.
            class_6880<Spell> spell = id == null ? null : holderOf(player.method_37908(), id);
            if (spell == null || removed(player, spell)) {
                continue;
            }
            // The spell's type picks the list: PASSIVE goes to passives, MODIFIER to modifiers,
            // and any other type, null included, to actives.
            Spell.Type type = spell.comp_349().type;
            List<class_6880<Spell>> into = type == Spell.Type.PASSIVE ? passives
                    : type == Spell.Type.MODIFIER ? modifiers : actives;
            if (!containsSpell(into, spell)) {
                into.add(spell);
            }
        }

        // only write back when the spell set actually changed
        if (sameSpells(actives, result.actives()) && sameSpells(passives, result.passives())
                && sameSpells(modifiers, result.modifiers())) {
            // tunings are still kept in the modifier cache
            applyTunes(player, owner);
            // Returning here skips the cache clear and applyInherits, so the entries already in
            // the modifier cache stay as they were.
            return;
        }

        // Reached when any list differs, including by order, because sameSpells compares position
        // by position; the new Result keeps the original active container and sources and stores
        // unmodifiable copies of the three lists.
        owner.setSpellContainers(new SpellContainerSource.Result(
                result.activeContainer(), List.copyOf(actives),
                List.copyOf(passives), List.copyOf(modifiers),
                result.sources()));

        // the cached modifiers were resolved against the unfiltered set
        owner.spellModifierCache().clear();

        // Options are invalidated only when method_8608 is false and the player is a
        // SpellCaster.Player with a non-null interactor.
        if (!player.method_37908().method_8608() && player instanceof SpellCaster.Player invalidator
                && invalidator.getInteractor() != null) {
            invalidator.getInteractor().invalidateOptions();
        }
        // Inherits are written into the freshly cleared cache first, then tunes; after the clear
        // applyTunes finds no tuned entry, so it adds a new tuned modifier for each tuned spell.
        applyInherits(player, owner);
        applyTunes(player, owner);
    }

    /**
     * Returns the granted ids that replace a spell the player does not own; without replacement
     * entries or without grants nothing can be orphaned, so the empty set comes back at once.
     */
    private static Set<String> orphanedReplacements(class_1657 player,
                                                    SpellContainerSource.Result result) {
        Map<String, String> replacements = SpellLockState.inheritsFor(player);
        List<String> granted = SpellLockState.grantsFor(player);
        if (replacements.isEmpty() || granted.isEmpty()) {
            return Set.of();
        }
        // the spells the player owns outside the grant container
        Set<String> owned = new HashSet<>();
        // Every spell id listed in any other source container counts as owned, taken as the raw
        // strings without parsing.
        for (SpellContainerSource.SourcedContainer source : result.sources()) {
            if ("combat_styles:granted".equals(source.name()) || source.container() == null) {
                continue;
            }
            owned.addAll(source.container().spell_ids());
        }
        // Spells in the resolved lists count as owned unless they are themselves granted, so a
        // grant cannot make itself owned through this step.
        for (List<class_6880<Spell>> list
                : List.of(result.actives(), result.passives(), result.modifiers())) {
            for (class_6880<Spell> spell : list) {
                String id = idOf(spell);
                if (id != null && !granted.contains(id)) {
                    owned.add(id);
                }
            }
        }
        // a replacement may itself be replaced: a grant counts as owned once
        // the spell it replaces is owned
        boolean grew = true;
        // Repeats passes until one adds nothing. Example: replacements B to A and C to B, grants B
        // and C, A owned: a pass adds B, and adds C too if B was reached first; otherwise a second
        // pass adds C, and a last pass adds nothing and ends the loop.
        while (grew) {
            grew = false;
            for (Map.Entry<String, String> replacement : replacements.entrySet()) {
                if (!owned.contains(replacement.getKey()) && owned.contains(replacement.getValue())) {
                    owned.add(replacement.getKey());
                    grew = true;
                }
            }
        }
        // Only grants that are replacement keys and are still unowned become orphans; in the
        // example above, with A not owned, both B and C are orphans.
        Set<String> orphans = new HashSet<>();
        for (String spell : granted) {
            if (replacements.containsKey(spell) && !owned.contains(spell)) {
                orphans.add(spell);
            }
        }
        return orphans;
    }

    /**
     * Null for a holder without a key; such a spell never matches an orphan id and is never added
     * to the owned set.
     */
    private static String idOf(class_6880<Spell> spell) {
        return spell.method_40230().map(k -> k.method_29177().toString()).orElse(null);
    }

    /** A granted spell also carries the modifiers of the spell it replaces. */
    private static void applyInherits(class_1657 player,
                                      SpellContainerSource.Owner owner) {
        // Each entry maps a granted id to the id it replaces; entries whose ids fail to parse or
        // are not registered are skipped.
        Map<String, String> inherits = SpellLockState.inheritsFor(player);
        if (inherits.isEmpty()) {
            return;
        }
        Map<class_2960, List<Spell.Modifier>> cache = owner.spellModifierCache();
        for (Map.Entry<String, String> entry : inherits.entrySet()) {
            class_2960 grantedId = class_2960.method_12829(entry.getKey());
            class_2960 replacedId = class_2960.method_12829(entry.getValue());
            class_6880<Spell> granted = grantedId == null ? null
                    : holderOf(player.method_37908(), grantedId);
            class_6880<Spell> replaced = replacedId == null ? null
                    : holderOf(player.method_37908(), replacedId);
            if (granted == null || replaced == null) {
                continue;
            }
            // The granted spell's modifiers come first, then each modifier of the replaced spell
            // not already present by equals, e.g. granted m1 and replaced m1, m2 give m1, m2; this
            // merged list overwrites the cache entry for the granted id.
            List<Spell.Modifier> merged = new ArrayList<>(SpellModifiers.of(player, granted));
            for (Spell.Modifier modifier : SpellModifiers.of(player, replaced)) {
                if (!merged.contains(modifier)) {
                    merged.add(modifier);
                }
            }
            cache.put(grantedId, merged);
        }
    }

    /**
     * Marks the modifiers built by applyTunes so later passes can find and strip them; backed by a
     * WeakHashMap, so membership does not keep a modifier reachable once nothing else refers to
     * it.
     */
    private static final Set<Spell.Modifier> TUNED =
            Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Appends a synthesized modifier for each tuned spell to the modifier
     * cache, replacing an earlier tuned one rather than accumulating.
     */
    private static void applyTunes(class_1657 player,
                                   SpellContainerSource.Owner owner) {
        // Entries with an unparseable or unregistered id, or with an empty tuning, are skipped.
        Map<String, SpellTuning> tunes = SpellLockState.tunesFor(player);
        if (tunes.isEmpty()) {
            return;
        }
        Map<class_2960, List<Spell.Modifier>> cache = owner.spellModifierCache();
        for (Map.Entry<String, SpellTuning> entry : tunes.entrySet()) {
            class_2960 id = class_2960.method_12829(entry.getKey());
            class_6880<Spell> spell = id == null ? null
                    : holderOf(player.method_37908(), id);
            if (spell == null || entry.getValue().isEmpty()) {
                continue;
            }
            List<Spell.Modifier> cached = cache.get(id);
            // A cached list that already holds a tuned modifier is left alone, so calling this
            // again without a cache clear adds nothing.
            if (cached != null && cached.stream().anyMatch(TUNED::contains)) {
                continue;
            }
            // The list is rebuilt from SpellModifiers.of, any earlier tuned modifier is removed,
            // one new tuned modifier is appended and recorded in TUNED, and the result replaces
            // the cache entry.
            List<Spell.Modifier> modifiers = new ArrayList<>(SpellModifiers.of(player, spell));
            modifiers.removeIf(TUNED::contains);
            Spell.Modifier tuned = tunedModifier(entry.getValue());
            TUNED.add(tuned);
            modifiers.add(tuned);
            cache.put(id, modifiers);
        }
    }

    /**
     * Used for the modifier cache: the launch block carries the tuning's values as they stand,
     * whereas launchFor subtracts what the spell and the player's modifiers already add.
     */
    private static Spell.Modifier tunedModifier(SpellTuning tuning) {
        Spell.Modifier modifier = modifierFor(tuning);
        SpellLaunchTuning launch = tuning.launch();
        if (!launch.isEmpty()) {
            Spell.LaunchProperties added = new Spell.LaunchProperties();
            added.velocity = launch.velocityAdd();
            added.extra_launch_mod = KEEP_LAUNCH_MOD;
            added.extra_launch_count = launch.extraLaunches();
            added.extra_launch_delay = launch.launchDelay() == 0 ? 0 : launch.launchDelay();
            modifier.projectile_launch = added;
        }
        return modifier;
    }

    /**
     * Returns a new mutable list, empty for null input, so afterContainerUpdate can removeIf and
     * add without touching the engine's own lists.
     */
    private static List<class_6880<Spell>> kept(class_1657 player, List<class_6880<Spell>> spells) {
        List<class_6880<Spell>> kept = new ArrayList<>();
        if (spells == null) {
            return kept;
        }
        for (class_6880<Spell> spell : spells) {
            if (!removed(player, spell)) {
                kept.add(spell);
            }
        }
        return kept;
    }

    /**
     * Only REMOVE locks count here; a spell under a BLOCK lock stays in the containers and is
     * refused at cast time by attemptLocked.
     */
    private static boolean removed(class_1657 player, class_6880<Spell> spell) {
        SpellLockState.Lock lock = lockOf(player, spell);
        return lock != null
                && lock.mode() == SpellLocks.Mode.REMOVE;
    }

    /**
     * Compares Spell values by reference, so two different holders of the same Spell object count
     * as a match.
     */
    private static boolean containsSpell(List<class_6880<Spell>> spells, class_6880<Spell> spell) {
        for (class_6880<Spell> existing : spells) {
            if (existing.comp_349() == spell.comp_349()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Order-sensitive and reference-based: the same spells in another order count as different,
     * and a null second list counts as different.
     */
    private static boolean sameSpells(List<class_6880<Spell>> first, List<class_6880<Spell>> second) {
        if (second == null || first.size() != second.size()) {
            return false;
        }
        for (int index = 0; index < first.size(); index++) {
            if (first.get(index).comp_349() != second.get(index).comp_349()) {
                return false;
            }
        }
        return true;
    }

    /** The modifier a driven cast applies: the tuning's modifier plus its
     * launch adjustment for projectile and meteor spells. */
    private static Spell.Modifier tunedCastModifier(class_1309 caster,
            class_6880<Spell> spell,
            SpellTuning tuning) {
        // A null or empty tuning yields a blank modifier; otherwise modifierFor builds it.
        Spell.Modifier modifier = tuning == null || tuning.isEmpty()
                ? new Spell.Modifier() : modifierFor(tuning);
        // A launch block is set only when the tuning's launch differs from SpellLaunchTuning.NONE
        // and the spell has a delivery; meteor launch properties are used first, then projectile
        // ones, else launchFor gets a null base.
        if (tuning != null
                && !tuning.launch().equals(SpellLaunchTuning.NONE)
                && spell.comp_349().deliver != null) {
            Spell.Delivery deliver = spell.comp_349().deliver;
            Spell.LaunchProperties base = deliver.meteor != null ? deliver.meteor.launch_properties
                    : deliver.projectile != null ? deliver.projectile.launch_properties : null;
            modifier.projectile_launch = launchFor(caster, spell, base, tuning);
        }
        return modifier;
    }

    /**
     * Launch counts and delays add up across modifiers, so the adjustment
     * subtracts what the base launch and the player's own modifiers already
     * contribute.
     */
    private static Spell.LaunchProperties launchFor(class_1309 caster,
            class_6880<Spell> spell,
            Spell.LaunchProperties base,
            SpellTuning tuning) {
        // Example: base extra_launch_count 2, one player modifier adding 1, tuning extraLaunches
        // 4: extras becomes 3, the adjustment carries 4 - 3 = 1, and 2 + 1 + 1 reaches the 4
        // wanted. A null base counts as 0 for both count and delay.
        int extras = base == null ? 0 : base.extra_launch_count;
        int delay = base == null ? 0 : base.extra_launch_delay;
        // Only player casters contribute their modifiers; for any other caster only the base
        // values are subtracted.
        if (caster instanceof class_1657 player) {
            for (Spell.Modifier active : SpellModifiers.of(player, spell)) {
                if (active != null && active.projectile_launch != null) {
                    extras += active.projectile_launch.extra_launch_count;
                    delay += active.projectile_launch.extra_launch_delay;
                }
            }
        }
        SpellLaunchTuning wanted
                = tuning == null ? SpellLaunchTuning.NONE
                : tuning.launch();
        Spell.LaunchProperties adjust = new Spell.LaunchProperties();
        adjust.velocity = wanted.velocityAdd();
        adjust.extra_launch_mod = KEEP_LAUNCH_MOD;
        adjust.extra_launch_count = wanted.extraLaunches() - extras;
        // A wanted delay of 0 leaves the delay adjustment at 0, keeping the delay the spell
        // already has; otherwise, e.g. wanted 10 with base 4 and a modifier adding 2, the
        // adjustment is 10 - 6 = 4.
        adjust.extra_launch_delay = wanted.launchDelay() == 0 ? 0 : wanted.launchDelay() - delay;
        return adjust;
    }

    /** Builds a spell modifier from a tuning selection. */
    private static Spell.Modifier modifierFor(SpellTuning tuning) {
        // Power and perk blocks are set only when the tuning reports them; the scalar fields after
        // them are copied on every call, whatever their values.
        Spell.Modifier modifier = new Spell.Modifier();
        if (tuning.hasPower()) {
            Spell.Impact.Modifier power
                    = new Spell.Impact.Modifier();
            power.power_multiplier = tuning.powerMultiplier();
            power.critical_chance_bonus = tuning.criticalChanceBonus();
            power.critical_damage_bonus = tuning.criticalDamageBonus();
            modifier.power_modifier = power;
        }
        if (tuning.hasPerks()) {
            Spell.ProjectileData.Perks perks
                    = Spell.ProjectileData.Perks.EMPTY();
            perks.ricochet = tuning.ricochet();
            perks.pierce = tuning.pierce();
            perks.bounce = tuning.bounce();
            perks.ricochet_range = tuning.ricochetRange();
            perks.chain_reaction_size = tuning.chainReaction().size();
            perks.chain_reaction_triggers = tuning.chainReaction().triggers();
            perks.chain_reaction_increment = tuning.chainReaction().increment();
            modifier.projectile_perks = perks;
        }
        modifier.knockback_multiply_base = tuning.knockbackMultiply();
        // Projectile scale and meteor radius come from the tuning's launch part, separately from
        // any launch block set elsewhere.
        modifier.projectile_scale_multiply = tuning.launch().scaleAdd();
        modifier.meteor_launch_radius_add = tuning.launch().meteorRadiusAdd();
        modifier.range_add = tuning.rangeAdd();
        modifier.channel_ticks_add = tuning.channelTicksAdd();
        modifier.effect_duration_add = tuning.effectDurationAdd();
        modifier.effect_amplifier_add = tuning.effectAmplifierAdd();
        modifier.cooldown_duration_deduct = tuning.cooldownReduction();
        // Impact filters are set only when the tuning filters impacts; otherwise impact_filters
        // keeps whatever a new Modifier holds.
        if (tuning.filtersImpacts()) {
            modifier.impact_filters = filtersFor(tuning);
        }
        return modifier;
    }

    /**
     * Null or blank school names are dropped and the rest are trimmed and passed through
     * SpellLockState.schoolKey; type names impactType cannot match are dropped. Both sets go into
     * one TunedImpactFilter, and either set may end up empty.
     */
    private static List<Spell.Modifier.ImpactFilter> filtersFor(SpellTuning tuning) {
        Set<String> schools = new HashSet<>();
        for (String school : tuning.impactSchools()) {
            if (school != null && !school.isBlank()) {
                schools.add(SpellLockState.schoolKey(school.trim()));
            }
        }
        Set<Spell.Impact.Action.Type> types = new HashSet<>();
        for (String name : tuning.impactTypes()) {
            Spell.Impact.Action.Type type = impactType(name);
            if (type != null) {
                types.add(type);
            }
        }
        return List.of(new TunedImpactFilter(schools, types));
    }

    /** The impact types the engine can act on, for the tuning picker. */
    public static List<String> impactTypeNames() {
        // Lists every impact action type in declaration order, lowercased, so a name picked from
        // this list resolves back through impactType.
        if (!isLoaded()) {
            return List.of();
        }
        List<String> names = new ArrayList<>();
        for (Spell.Impact.Action.Type type
                : Spell.Impact.Action.Type.values()) {
            names.add(type.name().toLowerCase(Locale.ROOT));
        }
        return List.copyOf(names);
    }

    /**
     * Matching ignores case and surrounding spaces: " heal " becomes "HEAL" and matches the HEAL
     * constant; null, blank or unknown names give null.
     */
    private static Spell.Impact.Action.Type impactType(String name) {
        if (name == null || name.isBlank()) {
            return null;
        }
        String wanted = name.trim().toUpperCase(Locale.ROOT);
        for (Spell.Impact.Action.Type type
                : Spell.Impact.Action.Type.values()) {
            if (type.name().equals(wanted)) {
                return type;
            }
        }
        return null;
    }

    /** Orients a shot along a direction, previous rotation included. */
    public static void faceAlong(class_1297 shot, class_243 direction) {
        if (!isLoaded() || shot == null || direction == null) {
            return;
        }
        float pitch = (float) VectorHelper.pitchFromNormalized(direction);
        float yaw = (float) VectorHelper.yawFromNormalized(direction);
        shot.method_36457(pitch);
        shot.method_36456(yaw);
        // The previous pitch and yaw fields get the same angles as the current ones, so both agree
        // right after the call.
        shot.field_6004 = pitch;
        shot.field_5982 = yaw;
    }

    /** The power carried by a shot's or cloud's impact context. */
    public static Object shotTagOf(class_1297 projectile) {
        // A Spell Engine projectile gives its impact context directly and a spell cloud gives it
        // through the SpellCloudAccessor mixin; any other entity, or a missing context, gives
        // null. The return type is Object, so callers see no Spell Power type.
        if (!isLoaded()) {
            return null;
        }
        SpellExecution.ImpactContext context = null;
        if (projectile instanceof SpellProjectile shot) {
            context = shot.getImpactContext();
        } else if (projectile instanceof SpellCloud cloud) {
            context = ((SpellCloudAccessor) cloud)
                    .combat_styles$context();
        }
        return context == null ? null : context.power();
    }

    /**
     * Launches a spell's projectile or meteor through Spell Engine's own
     * launcher.
     *
     * @return the power the shot carries, or null when nothing could be shot
     */
    public static Object shootSpell(class_1309 caster, class_2960 spellId,
            class_1297 aim, float power, SpellTuning tuning, Consumer<Object> carry) {
        // Rejects a missing mod, caster or id, a null level, and a level whose method_8608 is
        // true.
        if (!isLoaded() || caster == null || spellId == null
                || caster.method_37908() == null || caster.method_37908().method_8608()) {
            return null;
        }
        try {
            class_6880<Spell> spell = holderOf(caster.method_37908(), spellId);
            if (spell == null || spell.comp_349().deliver == null) {
                return null;
            }
            Spell.Delivery deliver = spell.comp_349().deliver;
            // Meteor delivery wins when present; a spell with neither meteor nor projectile
            // delivery cannot be shot and gives null.
            boolean meteor = deliver.meteor != null;
            if (!meteor && deliver.projectile == null) {
                return null;
            }
            Spell.LaunchProperties base = meteor ? deliver.meteor.launch_properties
                    : deliver.projectile.launch_properties;
            Spell.Modifier modifier = tuning == null || tuning.isEmpty()
                    ? new Spell.Modifier() : modifierFor(tuning);
            // launchFor runs even without a tuning, using SpellLaunchTuning.NONE as the wanted
            // launch, so the shot's launch is set relative to the base and the caster's own
            // modifiers either way.
            modifier.projectile_launch = launchFor(caster, spell, base, tuning);

            SpellExecution.ImpactContext context = contextFor(caster, spell, modifier, power);
            // the caller gets the shot's power before it launches
            if (carry != null) {
                carry.accept(context.power());
            }

            if (meteor) {
                // A meteor falls at the aim entity's position, or at the caster's own position
                // when there is no aim entity; its power is returned only when fallProjectile
                // reports true.
                class_243 at = aim == null
                        ? caster.method_19538() : aim.method_19538();
                return ProjectileLauncher.fallProjectile(caster.method_37908(),
                        caster, aim, at, spell, context) ? context.power() : null;
            }
            // The projectile path returns the power without checking any result from
            // shootProjectile.
            ProjectileLauncher.shootProjectile(caster.method_37908(),
                    caster, aim, spell, context);
            return context.power();
        } catch (Throwable t) {
            // Any Throwable is logged as a warning with the spell id, and the method then returns
            // null.
            CombatStyles.LOGGER.warn("Shooting {} failed", spellId, t);
        }
        return null;
    }

    private static SpellExecution.ImpactContext contextFor(class_1309 caster,
            class_6880<Spell> spell, Spell.Modifier modifier, float power) {
        // The natural spell power for the spell's school and caster is copied into a new Result;
        // that new object is carried by the context and, for a power of 0 or more, registered with
        // SpellPowerOverrides, while a negative power such as -1 registers nothing.
        var naturalPower = SpellPower.getSpellPower(spell.comp_349().school, caster);
        var contextPower = new SpellPower.Result(naturalPower.school(),
                naturalPower.baseValue(), naturalPower.criticalChance(), naturalPower.criticalDamage());
        if (power >= 0F) {
            SpellPowerOverrides.register(contextPower, power);
        }
        // The modifier goes in as the context's charge modifier, so tunings reach the engine
        // through the context rather than the cache.
        return new SpellExecution.ImpactContext()
                .chargeModifier(modifier).power(contextPower);
    }

    /**
     * Same pattern as isSpellProjectile, for spell clouds.
     */
    public static boolean isSpellCloud(class_1297 entity) {
        return isLoaded() && entity instanceof SpellCloud;
    }

    /**
     * Hands a freshly spawned summon to Spell Engine as summoned by the
     * spell whose summon impact names its entity type.
     *
     * @return whether a spell claimed the entity
     */
    public static boolean prepareSummon(class_1297 spawned, class_1657 host) {
        // Only entities implementing SpellSummoned are considered; the spawned entity's type id
        // from the entity registry is compared with each spell's summon impacts.
        if (!isLoaded() || host == null || !(spawned instanceof SpellSummoned summoned)) {
            return false;
        }
        try {
            class_2960 entityId = class_7923.field_41177.method_10221(spawned.method_5864());
            var spells = SpellRegistry.from(host.method_37908());
            // Registry iteration order decides which spell claims the entity when several summon
            // the same type; the first match wins and gets a fresh ImpactContext.
            for (Spell spell : spells) {
                Spell.Impact.Action.Summon summon = summonOf(spell, entityId);
                if (summon == null) {
                    continue;
                }
                summoned.onSummonedBySpell(new SpellSummoned.Args(
                        host, spells.method_47983(spell), summon.behaviour,
                        summon.attribute_scaling, new SpellExecution.ImpactContext()));
                return true;
            }
            // no spell claims this entity: mark the player as its owner directly
            if (spawned instanceof SummonedEntity mark) {
                mark.setOwnerUuid(host.method_5667());
            }
            // False is returned even after the owner is set, because no spell claimed the entity.
            return false;
        } catch (Throwable t) {
            CombatStyles.LOGGER.error("Unable to prepare Spell Engine summon {}", spawned, t);
            return false;
        }
    }

    /**
     * Sets the player as owner of a Spell Engine summon. Returns true when
     * the entity is a {@code SummonedEntity}.
     */
    public static boolean reownSpellSummon(class_1297 summon, class_1657 host) {
        if (!isLoaded() || host == null || !(summon instanceof SummonedEntity mark)) {
            return false;
        }
        mark.setOwnerUuid(host.method_5667());
        return true;
    }

    /**
     * A summon counts only when its behaviour is set and its entity_type_id equals the entity id's
     * full string form; null impacts or actions are skipped.
     */
    private static Spell.Impact.Action.Summon summonOf(Spell spell, class_2960 entityId) {
        if (spell == null || spell.impacts == null || entityId == null) {
            return null;
        }
        for (Spell.Impact impact : spell.impacts) {
            Spell.Impact.Action.Summon summon = impact == null || impact.action == null ? null : impact.action.summon;
            if (summon != null && summon.behaviour != null && entityId.toString().equals(summon.entity_type_id)) {
                return summon;
            }
        }
        return null;
    }

    /**
     * Builds a registry key from SpellRegistry.KEY and the id and asks the registry for its holder
     * through method_40264; an absent holder gives null, and the cast narrows the holder type for
     * callers.
     */
    private static class_6880<Spell> holderOf(class_1937 world, class_2960 spellId) {
        return SpellRegistry.from(world)
                .method_40264(class_5321.method_29179(SpellRegistry.KEY, spellId))
                .map(holder -> (class_6880<Spell>) holder)
                .orElse(null);
    }

    /**
     * Casts a spell through Spell Engine's own delivery.
     *
     * @param hit the entity the trigger hit, used as the target for HIT casts
     * @return the power the impacts resolved against, or null when nothing
     *     could be cast
     */
    public static Object castSpell(class_1309 caster, class_2960 spellId,
            CastSpell.Target target, class_1297 hit, float power, SpellTuning tuning) {
        if (!isLoaded() || caster == null || spellId == null
                || caster.method_37908() == null || caster.method_37908().method_8608()) {
            return null;
        }
        try {
            class_6880<Spell> spell = holderOf(caster.method_37908(), spellId);
            if (spell == null) {
                return null;
            }
            // Modifier, power context and targets are built in that order; targetsFor falls back
            // to an aim point rather than returning nothing.
            Spell.Modifier modifier = tunedCastModifier(caster, spell, tuning);
            SpellExecution.ImpactContext context = contextFor(caster, spell, modifier, power);
            SpellTarget.SearchResult targets = targetsFor(caster, spell, target, hit);
            // the completion callback is not needed
            boolean delivered = SpellDelivery.resolveAndDeliver(caster.method_37908(), caster,
                    spell, targets, context, result -> {
                    });
            // A false from resolveAndDeliver means nothing was cast and gives null; failures in
            // this method are logged only at debug level.
            return delivered ? context.power() : null;
        } catch (Throwable t) {
            CombatStyles.LOGGER.debug("Casting {} failed", spellId, t);
        }
        return null;
    }

    /**
     * Casts a spell as a summoned entity, powered by its owner.
     *
     * @return the power the impacts carried, or null when nothing could be
     *     cast
     */
    public static Object castSpellAs(class_1309 caster, class_1657 owner,
            class_2960 spellId, class_1309 target, float power, SpellTuning tuning,
            SummonCastTarget mode) {
        // The summon is the delivering caster, but the owner must also be present because its
        // spell power is used.
        if (!isLoaded() || caster == null || owner == null || spellId == null
                || caster.method_37908().method_8608()) {
            return null;
        }
        try {
            class_6880<Spell> spell = holderOf(caster.method_37908(), spellId);
            if (spell == null) {
                return null;
            }
            SpellTarget.SearchResult targets
                    = summonTargets(caster, owner, spell, target, mode);
            // A mode with nothing to aim at stops the cast before any modifier or power context is
            // built.
            if (targets == null) {
                return null;
            }
            Spell.Modifier modifier = tunedCastModifier(caster, spell, tuning);
            // the owner's spell power drives the cast
            SpellExecution.ImpactContext context = contextFor(owner, spell, modifier, power);
            boolean delivered = SpellDelivery.resolveAndDeliver(caster.method_37908(), caster,
                    spell, targets, context, result -> {
                    });
            return delivered ? context.power() : null;
        } catch (Throwable t) {
            CombatStyles.LOGGER.debug("Summon casting {} failed", spellId, t);
        }
        return null;
    }

    /**
     * A summon cast's targets, by the owner's chosen mode:
     *
     * <ul>
     *   <li><b>AUTO</b> --- beneficial spells land on the owner, otherwise
     *       the spell's own search, then the trigger's target.</li>
     *   <li><b>AIM</b> --- the spell's own search from the summon.</li>
     *   <li><b>HIT</b> --- the trigger's target, preferring the spell's own
     *       search for aimed and beam spells.</li>
     *   <li><b>OWNER</b> --- the owner.</li>
     *   <li><b>SELF</b> --- the summon, or the spell's own search for aimed,
     *       beam and area spells.</li>
     * </ul>
     *
     * The summon first turns toward whom it aims at.
     *
     * @return null when the mode has nothing to aim at
     */
    private static SpellTarget.SearchResult summonTargets(class_1309 summon,
            class_1657 owner, class_6880<Spell> spell,
            class_1309 trigger,
            SummonCastTarget intent) {
        // A null mode is treated as AUTO.
        SummonCastTarget mode
                = intent == null ? SummonCastTarget.AUTO : intent;
        // SELF turns nowhere and OWNER turns to the owner; AIM, HIT and AUTO turn to the trigger's
        // target, which may be null.
        class_1309 facing = switch (mode) {
            case SELF -> null;
            case OWNER -> owner;
            default -> trigger;
        };
        // No turning happens when there is no one to face or the summon would face itself.
        if (facing != null && facing != summon) {
            faceToward(summon, facing);
        }
        Spell.Target.Type type = spell.comp_349().target == null ? null : spell.comp_349().target.type;
        // AIM, BEAM and AREA spells run their own target search; HIT uses that search only for AIM
        // and BEAM.
        boolean engineSearches = type == Spell.Target.Type.AIM
                || type == Spell.Target.Type.BEAM
                || type == Spell.Target.Type.AREA;
        // This switch has no default, so it covers every SummonCastTarget constant. OWNER never
        // yields null; modes that rely on searched yield null when the search finds nothing, and
        // HIT yields null without a trigger target.
        return switch (mode) {
            case SELF -> engineSearches
                    ? searched(summon, spell) : SpellTarget.SearchResult.of(summon);
            case OWNER -> SpellTarget.SearchResult.of(owner);
            case HIT -> {
                if (trigger == null) {
                    yield null;
                }
                // Example: a BEAM spell in HIT mode whose search finds targets uses them; if it
                // finds none, or the spell is AREA or any other type, the trigger's target is
                // used.
                SpellTarget.SearchResult found = engineSearches && type != Spell.Target.Type.AREA
                        ? searched(summon, spell) : null;
                yield found != null ? found : SpellTarget.SearchResult.of(trigger);
            }
            case AIM -> searched(summon, spell);
            case AUTO -> autoTargets(summon, owner, spell, trigger);
        };
    }

    /** Turns the caster's eyes, head and body toward a target. */
    private static void faceToward(class_1309 summon, class_1297 target) {
        // Aims from the summon's method_33571 position to the target's; ground is the horizontal
        // length over the x and z parts of the difference and feeds the pitch.
        class_243 delta = target.method_33571().method_1020(summon.method_33571());
        double ground = Math.sqrt(delta.field_1352 * delta.field_1352 + delta.field_1350 * delta.field_1350);
        // The angle from method_15349 is turned into degrees with 180/PI and then shifted by
        // QUARTER_TURN, e.g. an angle of PI/2 becomes 90 degrees and then a yaw of 0; pitch is the
        // negated angle.
        float yaw = (float) (class_3532.method_15349(delta.field_1350, delta.field_1352)
                * (180F / (float) Math.PI)) - QUARTER_TURN;
        float pitch = (float) -(class_3532.method_15349(delta.field_1351, ground) * (180F / (float) Math.PI));
        summon.method_36456(yaw);
        summon.method_36457(pitch);
        // Previous rotation fields get the same values, and method_5847 and method_5636 receive
        // the yaw too, so every rotation value agrees.
        summon.field_5982 = yaw;
        summon.field_6004 = pitch;
        summon.method_5847(yaw);
        summon.method_5636(yaw);
    }

    /**
     * AUTO's targets: the owner for a beneficial spell, then the caster for a
     * caster-targeted spell, then the spell's own search, then the trigger's
     * target.
     */
    private static SpellTarget.SearchResult autoTargets(class_1309 summon,
            class_1657 owner, class_6880<Spell> spell,
            class_1309 trigger) {
        // The checks run in order, so a beneficial spell goes to the owner even when its target
        // type is CASTER or AIM.
        if (beneficial(spell.comp_349())) {
            return SpellTarget.SearchResult.of(owner);
        }
        Spell.Target.Type type = spell.comp_349().target == null ? null : spell.comp_349().target.type;
        // A spell with no target type, NONE or FROM_TRIGGER has no search of its own, so it uses
        // the trigger's target or gives null.
        if (type == null || type == Spell.Target.Type.NONE || type == Spell.Target.Type.FROM_TRIGGER) {
            return trigger == null ? null : SpellTarget.SearchResult.of(trigger);
        }
        if (type == Spell.Target.Type.CASTER) {
            return SpellTarget.SearchResult.of(summon);
        }
        SpellTarget.SearchResult found = searched(summon, spell);
        if (found != null) {
            return found;
        }
        return trigger == null ? null : SpellTarget.SearchResult.of(trigger);
    }

    /** The spell's own search from the summon, or null when it finds nothing. */
    private static SpellTarget.SearchResult searched(class_1309 summon,
            class_6880<Spell> spell) {
        // Searches from the summon with SearchResult.empty() passed in; a result with no entities
        // and no location counts as nothing found.
        SpellTarget.SearchResult found
                = SpellTarget.findTargets(summon, spell,
                        SpellTarget.SearchResult.empty(), true);
        return found == null || (found.entities().isEmpty() && found.location() == null) ? null : found;
    }

    /** Whether a spell is meant for the friendly side. */
    private static boolean beneficial(Spell spell) {
        // A delivery intent, when present, decides alone: HELPFUL gives true. Without one, the
        // impact intents must be exactly the set of HELPFUL alone; a set also holding another
        // intent, or an empty set, gives false.
        if (spell == null) {
            return false;
        }
        return SpellIntents.deliveryIntent(spell)
                .map(intent -> intent == SpellTarget.Intent.HELPFUL)
                .orElseGet(() -> SpellIntents.impactIntents(spell)
                        .equals(EnumSet.of(SpellTarget.Intent.HELPFUL)));
    }

    /**
     * The best chance among a spell's passive triggers; certain when the
     * spell has no triggers.
     */
    public static float triggerChance(class_2960 spellId, class_1937 world) {
        // A missing mod, id, world, spell, passive part or trigger list, or any Throwable, gives
        // CERTAIN_CHANCE.
        if (!isLoaded() || spellId == null || world == null) {
            return CERTAIN_CHANCE;
        }
        try {
            class_6880<Spell> spell = holderOf(world, spellId);
            Spell.Passive passive = spell == null ? null : spell.comp_349().passive;
            if (passive == null || passive.triggers == null || passive.triggers.isEmpty()) {
                return CERTAIN_CHANCE;
            }
            // Takes the largest trigger chance, e.g. triggers of 0.25 and 0.6 give 0.6; a list
            // holding only null triggers gives 0.
            float best = 0F;
            for (Spell.Trigger trigger : passive.triggers) {
                if (trigger != null) {
                    best = Math.max(best, trigger.chance);
                }
            }
            return best;
        } catch (Throwable t) {
            return CERTAIN_CHANCE;
        }
    }

    /** Whether the spell delivers a projectile or a meteor. */
    public static boolean deliversProjectile(class_2960 spellId, class_1937 world) {
        // True for a projectile or meteor delivery, the same two kinds that shootSpell can launch.
        if (!isLoaded() || spellId == null || world == null) {
            return false;
        }
        try {
            class_6880<Spell> spell = holderOf(world, spellId);
            Spell.Delivery deliver = spell == null ? null : spell.comp_349().deliver;
            return deliver != null
                    && (deliver.projectile != null || deliver.meteor != null);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * A driven cast's targets: the caster for SELF, the hit entity for HIT,
     * otherwise the spell's own search, falling back to the point the caster
     * looks at.
     */
    private static SpellTarget.SearchResult targetsFor(class_1309 caster,
            class_6880<Spell> spell, CastSpell.Target target, class_1297 hit) {
        // HIT with a null hit falls through to the spell's own search, like any other target mode.
        if (target == CastSpell.Target.SELF) {
            return SpellTarget.SearchResult.of(caster);
        }
        if (target == CastSpell.Target.HIT && hit != null) {
            return SpellTarget.SearchResult.of(hit);
        }
        // with nothing found, aim at the point the caster looks at
        SpellTarget.SearchResult found
                = SpellTarget.findTargets(caster, spell,
                        SpellTarget.SearchResult.empty(), true);
        if (found == null || (found.entities().isEmpty() && found.location() == null)) {
            // The fallback result carries only a location, taken from aimPoint at the spell's
            // range.
            found = SpellTarget.SearchResult.of(
                    aimPoint(caster, spell.comp_349().range));
        }
        return found;
    }

    /** The block under a caster's crosshair, or the reach ahead when it
     * meets nothing. */
    private static class_243 aimPoint(class_1309 caster, float spellRange) {
        // Reach is the spell's range when positive, else the caster's class_5134.field_47759
        // attribute value when that attribute is present, else DEFAULT_AIM_REACH; e.g. range 0 on
        // a caster without that attribute gives 3.0.
        double reach = spellRange > 0 ? spellRange
                : caster.method_5996(class_5134.field_47759) != null
                        ? caster.method_45325(class_5134.field_47759)
                        : DEFAULT_AIM_REACH;
        class_243 from = caster.method_33571();
        class_243 to = from.method_1019(caster.method_5720().method_1021(reach));
        // Traces from method_33571 along method_5720 scaled by reach; when the result type is
        // field_1332 its hit point is returned, otherwise the full-reach point.
        class_3965 blocked = caster.method_37908().method_17742(
                new class_3959(from, to,
                        class_3959.class_3960.field_17558,
                        class_3959.class_242.field_1348, caster));
        return blocked.method_17783() == class_239.class_240.field_1332
                ? blocked.method_17784() : to;
    }

    /**
     * The channel interval and duration, in ticks, of a channelled spell;
     * {@code SpellChannel.NONE} for any other spell.
     */
    public static SpellChannel channelOf(class_2960 spellId,
            class_1937 world,
            SpellTuning tuning) {
        // Any spell whose cast type is not CHANNEL, or a lookup that throws, gives
        // SpellChannel.NONE.
        if (!isLoaded() || spellId == null || world == null) {
            return SpellChannel.NONE;
        }
        try {
            Spell spell = SpellRegistry.from(world).method_10223(spellId);
            if (spell == null || spell.active == null || spell.active.cast == null
                    || spell.active.cast.type != Spell.Active.Cast.Type.CHANNEL) {
                return SpellChannel.NONE;
            }
            int added = tuning == null ? 0 : tuning.channelTicksAdd();
            // The tuning adds to the spell's channel ticks and the interval is clamped to at least
            // 1, e.g. 10 + 5 gives 15 while 10 + -20 gives 1.
            int interval = Math.max(1, spell.active.cast.channelTicks() + added);
            // The cast duration is multiplied by 20 and rounded, e.g. 2.5 gives 50 ticks.
            int duration = Math.round(spell.active.cast.duration * 20F);
            return new SpellChannel(interval, duration);
        } catch (Throwable t) {
            return SpellChannel.NONE;
        }
    }

    /**
     * Projectile delivery is checked before meteor delivery, so a spell with both uses the
     * projectile's data.
     */
    private static Spell.ProjectileData projectileDataOf(Spell spell) {
        if (spell == null || spell.deliver == null) {
            return null;
        }
        if (spell.deliver.projectile != null && spell.deliver.projectile.projectile != null) {
            return spell.deliver.projectile.projectile;
        }
        // a meteor's projectile data is used the same way
        if (spell.deliver.meteor != null && spell.deliver.meteor.projectile != null) {
            return spell.deliver.meteor.projectile;
        }
        return null;
    }

    /** The first modelled effect among the spell's clouds. */
    private static ModelEffect cloudEffect(Spell spell) {
        // Scans clouds in order and, within each, model effects in order, returning the first
        // effect with a non-blank model_id; clouds without client data or model effects are
        // skipped.
        if (spell == null || spell.deliver == null || spell.deliver.clouds == null) {
            return null;
        }
        for (Spell.Delivery.Cloud cloud : spell.deliver.clouds) {
            if (cloud == null || cloud.client_data == null || cloud.client_data.model_fx == null
                    || cloud.client_data.model_fx.isEmpty()) {
                continue;
            }
            for (ModelEffect fx : cloud.client_data.model_fx) {
                if (fx != null && fx.model_id != null && !fx.model_id.isBlank()) {
                    return fx;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first composite model whose fx has a non-blank model_id; any Throwable during
     * the lookup is swallowed and treated as no model.
     */
    private static Spell.ProjectileModelComposite.Model firstModel(class_2960 spellId,
            class_1937 world) {
        if (!isLoaded() || spellId == null || world == null) {
            return null;
        }
        try {
            Spell spell = SpellRegistry.from(world).method_10223(spellId);
            Spell.ProjectileData data = projectileDataOf(spell);
            if (data == null || data.client_data == null || data.client_data.composite_model == null
                    || data.client_data.composite_model.models == null) {
                return null;
            }
            for (Spell.ProjectileModelComposite.Model model : data.client_data.composite_model.models) {
                if (model != null && model.fx != null && model.fx.model_id != null
                        && !model.fx.model_id.isBlank()) {
                    return model;
                }
            }
        } catch (Throwable t) {
            // treated as having no model
        }
        return null;
    }

    private static ModelEffect effectOf(class_2960 spellId, class_1937 world) {
        // A projectile's model is preferred over any cloud model.
        Spell.ProjectileModelComposite.Model model = firstModel(spellId, world);
        if (model != null) {
            return model.fx;
        }
        // no projectile model: fall back to the spell's cloud model
        if (!isLoaded() || spellId == null || world == null) {
            return null;
        }
        try {
            return cloudEffect(SpellRegistry.from(world).method_10223(spellId));
        } catch (Throwable t) {
            return null;
        }
    }

    /** Whether the spell has a Spell Engine model to render. */
    public static boolean hasProjectileModel(class_2960 spellId,
            class_1937 world) {
        return effectOf(spellId, world) != null;
    }

    /** The model's scale, 1 when unset. */
    public static float projectileScaleOf(class_2960 spellId,
            class_1937 world) {
        ModelEffect fx = effectOf(spellId, world);
        // Scale comes from whichever effect effectOf picks; a scale of 0 or less gives 1, e.g. 0
        // gives 1 while 1.5 stays 1.5.
        return fx == null || fx.scale <= 0F ? 1F : fx.scale;
    }

    /** The model's spin, in degrees per tick. */
    public static float projectileSpinOf(class_2960 spellId,
            class_1937 world) {
        // Spin is read from the projectile composite model only, so a spell drawn with a cloud
        // model reports a spin of 0.
        Spell.ProjectileModelComposite.Model model = firstModel(spellId, world);
        return model == null ? 0F : model.rotate_degrees_per_tick;
    }

    /**
     * Reach aimPoint uses when the spell has no positive range and the caster lacks the attribute
     * it checks.
     */
    private static final double DEFAULT_AIM_REACH = 3.0;
    /**
     * Returned by triggerChance whenever it cannot read trigger chances.
     */
    private static final float CERTAIN_CHANCE = 1.0F;
    /**
     * Subtracted from the computed yaw in faceToward.
     */
    private static final float QUARTER_TURN = 90.0F;
    /**
     * Written into extra_launch_mod by both tunedModifier and launchFor.
     */
    private static final int KEEP_LAUNCH_MOD = -1;
    private static final String GRANT_SOURCE = "combat_styles:granted";
    private static final String NO_PARAMETER = "";
    private static final String KEY_DISABLED_BY = "message.combat_styles.spell_disabled_by";

    /**
     * Renders the spell's configured model with the render layer of its
     * light emission.
     */
    public static void renderProjectileModel(class_2960 spellId,
            class_1937 world, class_4587 poses,
            class_4597 buffers, int light) {
        // Nothing is drawn when effectOf finds no model for the spell.
        ModelEffect fx = effectOf(spellId, world);
        if (fx == null) {
            return;
        }
        try {
            // The render layer comes from the effect's light_emission; an emission with no entry
            // in LAYERS falls back to the LightEmission.NONE layer.
            class_1921 layer
                    = SpellModelHelper.LAYERS.get(fx.light_emission);
            if (layer == null) {
                layer = SpellModelHelper.LAYERS
                        .get(LightEmission.NONE);
            }
            // Any Throwable while rendering, including one from turning model_id into an id with
            // method_60654, is logged at debug and the model is skipped for this call.
            CustomModels.render(layer,
                    class_310.method_1551().method_1480(),
                    class_2960.method_60654(fx.model_id),
                    class_811.field_4318, poses, buffers, light,
                    class_4608.field_21444);
        } catch (Throwable t) {
            CombatStyles.LOGGER.debug("Spell model render failed for {}", spellId, t);
        }
    }

    public static class_2960 castingSpell(class_1309 player) {
        // Only entities that isCasting reports as casting get past this check, and isCasting has
        // already confirmed they are SpellCaster.Entity, so the cast below matches; the spell is
        // mapped back to its id through the level's spell registry with method_10221.
        if (!isCasting(player)) {
            return null;
        }
        try {
            Spell spell = ((SpellCaster.Entity) player).getCastedSpell();
            if (spell == null || player.method_37908() == null) {
                return null;
            }
            return SpellRegistry.from(player.method_37908()).method_10221(spell);
        } catch (Throwable t) {
            return null;
        }
    }
}
