package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.class_1309;
import net.jalvoto.combat_styles.custom.CustomScopes;
import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.debug.CombatDebug;
import net.jalvoto.combat_styles.style.StyleEntry;
import net.jalvoto.combat_styles.style.StyleRegistry;

/**
 * When an equipment effect fires: a tree of gates over swings, slots, styles, events and health.
 */
public record EquipmentTrigger(
        /* Passes only on swings whose count is a multiple of this. */
        Optional<Integer> everyNthSwing,
        /* The slot the attack must be on, resolved against the sequence size. */
        Optional<Integer> slotIndex,
        /* Whether the attack must (true) or must not (false) be on the sequence's last slot. */
        Optional<Boolean> lastSlot,
        /* The hitbox shape swung, compared case-insensitively. */
        Optional<String> hitbox,
        /* The style the swung entry must belong to. */
        Optional<String> styleId,
        /* An affix the swung entry must carry. */
        Optional<String> affixId,
        /* Whether the swung entry must carry any affix. */
        Optional<Boolean> requiresAffix,
        /* The minimum idle ticks before the swing. */
        Optional<Integer> idleTicks,
        /* Attack-side events and state gates: hit, miss, kill, summon hit, and the chance. */
        PhaseGate phase,
        /* Reactions to the holder taking damage. */
        HurtGate hurt,
        /* The slots within the resolved sequence the attack must be on. */
        Optional<SlotSelection> slots,
        /* The band of the sequence the attack must be in. */
        Optional<SlotBand> slotBand,
        /* Health thresholds for the holder, the target, or both. */
        HealthGate health,
        /* Activation events: shots, blocks, item use, projectile hits, casts and summons. */
        ActivationGate activation,
        /* Sub-triggers of which at least one must pass. Empty means no constraint. */
        List<EquipmentTrigger> anyOf,
        /* Sub-triggers that must all pass. */
        List<EquipmentTrigger> allOf) {

    /* The empty trigger, which always passes. */
    public static final EquipmentTrigger ALWAYS = new EquipmentTrigger(
            Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(),
            Optional.empty(), Optional.empty(), Optional.empty(),
            PhaseGate.ANY, HurtGate.ANY,
            Optional.empty(), Optional.empty(),
            HealthGate.ANY, ActivationGate.ANY, List.of(), List.of());

    /**
     * RecordCodecBuilder's group takes at most 16 fields and all 16 are used, so a new key has to
     * live inside one of the gate records. PhaseGate and ActivationGate are added without a field
     * name, so their keys sit beside these at the trigger's top level. The self-reference goes
     * through lazyInitialized because CODEC is still null while this initializer runs.
     */
    public static final Codec<EquipmentTrigger> CODEC = Customs.wrap(EquipmentTrigger.class, RecordCodecBuilder.create(i -> i.group(
            Codec.INT.optionalFieldOf("every_nth_swing").forGetter(EquipmentTrigger::everyNthSwing),
            Codec.INT.optionalFieldOf("slot_index").forGetter(EquipmentTrigger::slotIndex),
            Codec.BOOL.optionalFieldOf("last_slot").forGetter(EquipmentTrigger::lastSlot),
            Codec.STRING.optionalFieldOf("hitbox").forGetter(EquipmentTrigger::hitbox),
            Codec.STRING.optionalFieldOf("style_id").forGetter(EquipmentTrigger::styleId),
            Codec.STRING.optionalFieldOf("affix_id").forGetter(EquipmentTrigger::affixId),
            Codec.BOOL.optionalFieldOf("requires_affix").forGetter(EquipmentTrigger::requiresAffix),
            Codec.INT.optionalFieldOf("idle_ticks").forGetter(EquipmentTrigger::idleTicks),
            PhaseGate.CODEC.forGetter(EquipmentTrigger::phase),
            HurtGate.CODEC.optionalFieldOf("on_hurt", HurtGate.ANY).forGetter(EquipmentTrigger::hurt),
            SlotSelection.CODEC.optionalFieldOf("slots").forGetter(EquipmentTrigger::slots),
            SlotBand.CODEC.optionalFieldOf("slot_band").forGetter(EquipmentTrigger::slotBand),
            HealthGate.CODEC.optionalFieldOf("health", HealthGate.ANY).forGetter(EquipmentTrigger::health),
            ActivationGate.CODEC.forGetter(EquipmentTrigger::activation),
            Codec.lazyInitialized(() -> EquipmentTrigger.CODEC).listOf().optionalFieldOf("any_of", List.of()).forGetter(EquipmentTrigger::anyOf),
            Codec.lazyInitialized(() -> EquipmentTrigger.CODEC).listOf().optionalFieldOf("all_of", List.of()).forGetter(EquipmentTrigger::allOf))
            .apply(i, EquipmentTrigger::new)));

    /* The rejection reason when a custom trigger hook vetoes. */
    private static final String CUSTOM_REJECTED = "custom hook rejected";

    /**
     * Null gates become ANY so the gate methods are called without null checks. Blank names become
     * empty. The lists are copied into unmodifiable ones, and List.copyOf throws on a null
     * element.
     */
    public EquipmentTrigger {
        hitbox = named(hitbox);
        styleId = named(styleId);
        affixId = named(affixId);
        phase = phase == null ? PhaseGate.ANY : phase;
        hurt = hurt == null ? HurtGate.ANY : hurt;
        activation = activation == null ? ActivationGate.ANY : activation;
        anyOf = anyOf == null ? List.of() : List.copyOf(anyOf);
        allOf = allOf == null ? List.of() : List.copyOf(allOf);
    }

    /* Views onto {@link #phase} for the record's readers. */
    public Optional<Boolean> onMiss() { return phase.onMiss(); }

    public Optional<Boolean> onKill() { return phase.onKill(); }

    public Optional<Boolean> onSummonHit() { return phase.onSummonHit(); }

    /* Whether it reacts to the holder taking damage. */
    public boolean reactsToHurt() {
        return !hurt.isEmpty();
    }

    /* Whether it only fires on an activation event: hurt, shot, block, use, projectile hit, cast or summon. */
    public boolean requiresActivation() {
        if (reactsToHurt()
                || activation.reactsToShoot() || activation.reactsToBlock()
                || activation.usesItem() || activation.reactsToProjectileHit()
                || activation.reactsToCast() || activation.reactsToSummon()) return true;
        /* An all_of group requires activation if any member does; an any_of group only if every option does. */
        for (EquipmentTrigger a : allOf) if (a.requiresActivation()) return true;
        // An empty any_of adds nothing. Otherwise every option has to require activation, since
        // one passive option could fire on its own.
        if (anyOf.isEmpty()) return false;
        for (EquipmentTrigger a : anyOf) if (!a.requiresActivation()) return false;
        return true;
    }

    /* Whether the test holds for this trigger or any nested one. */
    public boolean inTree(java.util.function.Predicate<EquipmentTrigger> test) {
        if (test.test(this)) return true;
        for (EquipmentTrigger a : allOf) if (a.inTree(test)) return true;
        for (EquipmentTrigger a : anyOf) if (a.inTree(test)) return true;
        return false;
    }

    /* Whether this trigger itself reacts to an event. */
    private boolean ownEvent() {
        return reactsToHurt()
                || onKill().orElse(false) || onMiss().orElse(false)
                || onSummonHit().orElse(false)
                || activation.reactsToShoot() || activation.reactsToBlock()
                || activation.usesItem() || activation.reactsToProjectileHit()
                || activation.reactsToCast() || activation.reactsToSummon();
    }

    /* Whether any trigger in the tree reacts to an event. */
    public boolean isEvent() {
        // Unlike requiresActivation, kill, miss and summon-hit flags count as events too, and one
        // anywhere in the tree is enough.
        return inTree(EquipmentTrigger::ownEvent);
    }

    /* Whether an event trigger is held open by a windowed cooldown. */
    public boolean arms(EffectCooldown window) {
        // A null or non-windowed cooldown never arms, and neither does a tree with no events.
        return isEvent() && window != null && window.windowed();
    }

    /* Whether one of the tree's events fired in this context. */
    public boolean eventFiring(EquipmentContext c) {
        if (ownEventFiring(c)) return true;
        for (EquipmentTrigger a : allOf) if (a.eventFiring(c)) return true;
        for (EquipmentTrigger a : anyOf) if (a.eventFiring(c)) return true;
        return false;
    }

    private boolean ownEventFiring(EquipmentContext c) {
        // Only the first configured event, in this order, is consulted. A trigger with both a hurt
        // reaction and on_kill counts as firing only when the context carries a hurt.
        if (reactsToHurt()) return c.hurt() != null;
        if (onKill().orElse(false)) return c.killed();
        if (onSummonHit().orElse(false)) return c.summonHit();
        if (onMiss().orElse(false)) return CombatState.lastSwingMissed(c.player());
        if (activation.reactsToShoot()) return c.shot() != null;
        if (activation.reactsToBlock()) return c.blocked() != null;
        if (activation.usesItem()) return c.used() != null;
        if (activation.reactsToProjectileHit()) return c.projectileHit() != null;
        if (activation.reactsToCast()) return c.cast() != null;
        if (activation.reactsToSummon()) return c.summoned() != null;
        return false;
    }

    /* Whether nothing but its chance constrains it. */
    public boolean isAlways() {
        // Relies on record equality, so every gate has to equal its ANY value. The constructor's
        // normalisation is what lets a trigger with a blank hitbox or null gates still count as
        // always.
        return withChance(Optional.empty()).equals(ALWAYS);
    }

    public Optional<Float> chance() { return phase.chance(); }

    /* Whether the trigger actually rolls: a chance of 1 or more is certain. */
    public boolean rollsChance() {
        // With no chance it does not roll, 0.5 rolls, and 1.0 or 1.5 do not.
        return chance().map(c -> c < 1f).orElse(false);
    }

    /* A copy with the given chance, or this trigger when it already has it. */
    public EquipmentTrigger withChance(Optional<Float> chance) {
        // Optional equality compares the wrapped values, so an equal chance returns this same
        // instance.
        if (chance.equals(phase.chance())) return this;
        return new EquipmentTrigger(everyNthSwing, slotIndex, lastSlot, hitbox, styleId, affixId,
                requiresAffix, idleTicks, phase.withChance(chance), hurt, slots, slotBand, health, activation,
                anyOf, allOf);
    }

    /* Whether this trigger itself waits on an instant event, which no resting state satisfies. */
    private boolean ownInstantEvent() {
        return reactsToHurt()
                || onKill().orElse(false) || onMiss().orElse(false)
                || onSummonHit().orElse(false)
                || phase.wantsHitPass()
                || activation.reactsToProjectileHit() || activation.reactsToShoot()
                || activation.reactsToBlock()
                || !activation.dealt().isEmpty() || activation.reactsToCast()
                || activation.reactsToSummon()
                /* Item use counts only when it is instant; a held use is live while using. */
                || activation.usesItem() && activation.onUse().instant();
    }

    /* Whether this trigger has gates only an attack can answer. */
    private boolean ownSwingOnly() {
        return slotIndex.isPresent() || lastSlot.isPresent() || slots.isPresent() || slotBand.isPresent()
                || hitbox.isPresent() || styleId.isPresent() || affixId.isPresent()
                || requiresAffix.isPresent();
    }

    /* Whether it waits on an instant event, directly, through an all_of member, or through every any_of option. */
    public boolean needsArmingAtRest() {
        // This has the same shape as requiresActivation: any all_of member is enough, but it takes
        // every any_of option.
        if (ownInstantEvent()) return true;
        for (EquipmentTrigger a : allOf) if (a.needsArmingAtRest()) return true;
        if (anyOf.isEmpty()) return false;
        for (EquipmentTrigger a : anyOf) if (!a.needsArmingAtRest()) return false;
        return true;
    }

    /* Whether any trigger in the tree has swing-only gates. */
    public boolean swingOnlyAtRest() {
        return inTree(EquipmentTrigger::ownSwingOnly);
    }

    /* Whether any trigger in the tree has swing-only gates or a swing-count gate. */
    public boolean swingDriven() {
        return inTree(t -> t.ownSwingOnly() || t.everyNthSwing().isPresent());
    }

    /* Whether any trigger in the tree reacts to a held, non-instant item use. */
    public boolean liveWhileUsing() {
        return inTree(t -> t.activation().usesItem() && !t.activation().onUse().instant());
    }

    /* Whether a health or state gate, here or in all_of, reads the target. */
    public boolean needsTarget() {
        // Any_of options are left out because each option is asked on its own in readyAtRest, and
        // only one has to pass. Unlike requiresTarget, the hit pass is not counted here.
        return health.needsTarget() || phase.state().needsTarget()
                || allOf.stream().anyMatch(EquipmentTrigger::needsTarget);
    }

    /* Whether it passes for this player without an event or a target. */
    public boolean readyAtRest(net.minecraft.class_1309 player, int swingCount, EquipmentDefinition definition) {
        // Instant events never pass at rest, since no resting state can hold them. Gates that read
        // a target fail here because there is none.
        if (ownInstantEvent()) return false;
        if (!activation.onUse().heldNow(player, definition)) return false;
        if (!activation.cast().castingNow(player)) return false;
        if (needsTarget()) return false;
        if (health.rejectsSelf(player) != null || phase.state().rejectsAtRest(player) != null) return false;
        for (EquipmentTrigger a : allOf) if (!a.readyAtRest(player, swingCount, definition)) return false;
        if (!anyOf.isEmpty()) {
            boolean any = false;
            // Every option is evaluated; the loop does not stop at the first pass.
            for (EquipmentTrigger a : anyOf) any |= a.readyAtRest(player, swingCount, definition);
            if (!any) return false;
        }
        // A stride of 0 or below counts as 1. With a stride of 4, swing 8 passes and swing 6
        // fails, because 6 % 4 is 2.
        if (everyNthSwing.isPresent() && swingCount % Math.max(1, everyNthSwing.get()) != 0) return false;
        // This reads the live idle count, whereas rejectedBy uses the count recorded at the swing.
        return idleTicks.isEmpty() || CombatState.idleTicks(player) >= idleTicks.get();
    }

    /* As above; with {@code swing} set, swing-only gates are also tested against the player's current attack. */
    public boolean readyAtRest(net.minecraft.class_1309 player, int swingCount, EquipmentDefinition definition, boolean swing) {
        if (!swing) return readyAtRest(player, swingCount, definition);
        if (ownInstantEvent()) return false;
        // Only this overload tests slot, hitbox, style and affix gates. The three-argument form
        // ignores them entirely.
        if (ownSwingOnly() && !ownSwingGatesPass(CurrentAttack.of(player))) return false;
        if (!activation.onUse().heldNow(player, definition)) return false;
        if (!activation.cast().castingNow(player)) return false;
        if (needsTarget()) return false;
        if (health.rejectsSelf(player) != null || phase.state().rejectsAtRest(player) != null) return false;
        for (EquipmentTrigger a : allOf) if (!a.readyAtRest(player, swingCount, definition, swing)) return false;
        if (!anyOf.isEmpty()) {
            boolean any = false;
            for (EquipmentTrigger a : anyOf) any |= a.readyAtRest(player, swingCount, definition, swing);
            if (!any) return false;
        }
        if (everyNthSwing.isPresent() && swingCount % Math.max(1, everyNthSwing.get()) != 0) return false;
        return idleTicks.isEmpty() || CombatState.idleTicks(player) >= idleTicks.get();
    }

    /* The gates {@link #ownSwingOnly} names, tested against an attack; no attack fails. */
    private boolean ownSwingGatesPass(CurrentAttack attack) {
        // With no current attack, any swing-only gate fails.
        if (attack == null) return false;
        if (!slotIndexMatches(attack.slot(), attack.size())) return false;
        if (!lastSlotMatches(attack.slot(), attack.size())) return false;
        if (slots.isPresent() && !slots.get().matches(attack.slot(), attack.size())) return false;
        if (slotBand.isPresent() && !slotBand.get().matches(attack.slot(), attack.size())) return false;
        if (hitbox.isPresent()) {
            if (attack.hitbox() == null || !attack.hitbox().equalsIgnoreCase(hitbox.get())) return false;
        }
        var entry = attack.entry();
        if (styleId.isPresent()
                && (entry == null || !namesStyle(entry, styleId.get()))) return false;
        if (affixId.isPresent()
                && (entry == null || !entry.affixIds().contains(affixId.get()))) return false;
        // This reads as !requires || (entry != null && has affixes). An absent or false
        // requires_affix always passes.
        return !requiresAffix.orElse(false) || entry != null && !entry.affixIds().isEmpty();
    }

    /* Whether a hitbox gate is in the tree. */
    public boolean gatesOnHitbox() {
        if (hitbox.isPresent()) return true;
        for (EquipmentTrigger a : allOf) if (a.gatesOnHitbox()) return true;
        for (EquipmentTrigger a : anyOf) if (a.gatesOnHitbox()) return true;
        return false;
    }

    /* Whether the tree's hitbox gates pass for this swung shape. */
    public boolean readyAtHitbox(String swungHitbox) {
        // A missing swung shape fails any hitbox gate. An empty any_of passes.
        if (hitbox.isPresent()
                && (swungHitbox == null || !swungHitbox.equalsIgnoreCase(hitbox.get()))) return false;
        for (EquipmentTrigger a : allOf) if (!a.readyAtHitbox(swungHitbox)) return false;
        if (anyOf.isEmpty()) return true;
        for (EquipmentTrigger a : anyOf) if (a.readyAtHitbox(swungHitbox)) return true;
        return false;
    }

    /* Whether any slot gate is in the tree. */
    public boolean gatesOnSlot() {
        if (lastSlot.isPresent() || slotIndex.isPresent() || slots.isPresent()
                || slotBand.isPresent()) return true;
        for (EquipmentTrigger a : allOf) if (a.gatesOnSlot()) return true;
        for (EquipmentTrigger a : anyOf) if (a.gatesOnSlot()) return true;
        return false;
    }

    private boolean slotIndexMatches(int slot, int size) {
        return slotIndex.isEmpty() || SlotSelection.resolve(slotIndex.get(), size) == slot;
    }

    private boolean lastSlotMatches(int slot, int size) {
        // With size 4, only slot 3 is last. A false gate passes on slots 0 to 2.
        return lastSlot.isEmpty() || lastSlot.get() == (slot == size - 1);
    }

    /* Whether the tree's slot gates pass for this slot. A negative slot or an empty sequence passes everything. */
    public boolean readyAtSlot(int slot, int size) {
        // A negative slot or an empty sequence returns before any nested trigger is asked, so the
        // whole tree passes.
        if (slot < 0 || size <= 0) return true;
        if (!slotIndexMatches(slot, size)) return false;
        if (!lastSlotMatches(slot, size)) return false;
        if (slots.isPresent() && !slots.get().matches(slot, size)) return false;
        if (slotBand.isPresent() && !slotBand.get().matches(slot, size)) return false;
        for (EquipmentTrigger a : allOf) if (!a.readyAtSlot(slot, size)) return false;
        if (anyOf.isEmpty()) return true;
        for (EquipmentTrigger a : anyOf) if (a.readyAtSlot(slot, size)) return true;
        return false;
    }

    /* Whether anything in the tree needs a target, hit pass and projectile hits included. */
    public boolean requiresTarget() {
        // This is broader than needsTarget: it also counts the hit pass, projectile hits,
        // dealt-damage gates and any_of options.
        if (health.needsTarget() || phase.state().needsTarget() || phase.wantsHitPass()
                || activation.reactsToProjectileHit()
                || activation.dealt().needsTarget()) return true;
        for (EquipmentTrigger a : anyOf) if (a.requiresTarget()) return true;
        for (EquipmentTrigger a : allOf) if (a.requiresTarget()) return true;
        return false;
    }

    /* Whether the context passes every gate. */
    public boolean matches(EquipmentContext c) {
        return rejectedBy(c) == null;
    }

    /* Like {@link #matches(EquipmentContext)}, but an armed event trigger skips its phase and event
     * gates unless one of its events fired. */
    public boolean matches(EquipmentContext c, EffectCooldown window) {
        return arms(window) ? rejectedByArmed(c) == null : rejectedBy(c) == null;
    }

    /* The first failing gate as a reason, or null when it matches. */
    public String explain(EquipmentContext c) {
        return rejectedBy(c);
    }

    private String rejectedByArmed(EquipmentContext c) {
        // When none of the tree's events fired, an armed trigger is judged only on its state,
        // health, slot, swing and entry gates, so it stays open between events.
        if (eventFiring(c)) return rejectedBy(c);
        return rejectedByWithoutPhase(c);
    }

    /* A short debug label naming the trigger's distinguishing gate. */
    public String describe() {
        if (health.needsTarget()) return "target health";
        // Target health takes priority over the groups; after that, the first matching gate in
        // this order names the trigger.
        if (!anyOf.isEmpty()) return "any_of x" + anyOf.size();
        if (!allOf.isEmpty()) return "all_of x" + allOf.size();
        if (onKill().orElse(false)) return "on_kill";
        if (onMiss().orElse(false)) return "on_miss";
        if (onSummonHit().orElse(false)) return "on_summon_hit";
        if (activation.reactsToProjectileHit()) return "on_projectile_hit";
        if (phase.onPlayerHit().orElse(false)) return "on_player_hit";
        if (phase.onSwing().orElse(false)) return "on_swing";
        if (lastSlot.isPresent()) return lastSlot.get() ? "last_slot" : "not last_slot";
        if (slotBand.isPresent()) return "slot_band " + slotBand.get().method_15434();
        if (slots.isPresent()) return "slots";
        if (slotIndex.isPresent()) return "slot " + slotIndex.get();
        if (idleTicks.isPresent()) return "idle " + idleTicks.get() + "t";
        if (everyNthSwing.isPresent()) return "every " + everyNthSwing.get() + " swings";
        if (requiresAffix.orElse(false)) return "requires_affix";
        if (hitbox.isPresent()) return "hitbox " + hitbox.get();
        return "always";
    }

    /* A name that is absent or blank places no gate rather than a gate nothing can pass. */
    private static Optional<String> named(Optional<String> value) {
        // A null Optional is treated as absent.
        return value == null ? Optional.empty() : value.filter(s -> !s.isBlank());
    }

    /* Whether the id names the entry's style: canonically, as written, or as its custom style id. */
    private static boolean namesStyle(net.jalvoto.combat_styles.style.StyleEntry entry, String id) {
        // Any one of the three forms is enough.
        return net.jalvoto.combat_styles.style.StyleRegistry.sameStyle(id, entry.styleId())
                || id.equals(entry.rawStyleId())
                || entry.customStyleId().map(id::equals).orElse(false);
    }

    /* Whether the context carries the events this trigger's phase reacts to. */
    private boolean phaseApplies(EquipmentContext c) {
        // Because a hurt reaction already makes the trigger an event, this only ever rejects a
        // trigger with no events in its tree when the context carries a hurt.
        if ((c.hurt() != null) != reactsToHurt() && !isEvent()) return false;
        if (onKill().orElse(false) && !c.killed()) return false;
        if (onMiss().orElse(false) && !CombatState.lastSwingMissed(c.player())) return false;
        if (onSummonHit().orElse(false) && !c.summonHit()) return false;
        for (EquipmentTrigger a : allOf) if (!a.phaseApplies(c)) return false;
        // This returns on the first option that applies. An empty any_of applies.
        for (EquipmentTrigger a : anyOf) if (a.phaseApplies(c)) return true;
        return anyOf.isEmpty();
    }

    /* Whether a rejection is worth reporting: only for kill, miss, summon-hit, idle, affix or
     * swing-count triggers whose phase applies to the context. */
    public boolean worthReporting(EquipmentContext c) {
        // Other triggers fail too routinely for their rejections to be worth reporting.
        if (!onKill().orElse(false) && !onMiss().orElse(false) && !onSummonHit().orElse(false)
                && idleTicks.isEmpty() && requiresAffix.isEmpty() && everyNthSwing.isEmpty()) return false;
        return phaseApplies(c) && rejectedBy(c) != null;
    }

    private boolean anyOfMatches(EquipmentContext c, boolean includeEvent) {
        if (anyOf.isEmpty()) return true;
        for (EquipmentTrigger a : anyOf) if (a.rejectedBy(c, includeEvent) == null) return true;
        return false;
    }

    private String rejectedBy(EquipmentContext c) {
        String rejected = rejectedBy(c, true);
        // At the root a trigger without on_summon_hit reads as false, so it is rejected whenever
        // the context is a summon hit. Nested members inherit the root's flag.
        if (rejected == null && c.summonHit() && !onSummonHit().orElse(false)) return "on_summon_hit";
        return rejected;
    }

    private String rejectedByWithoutPhase(EquipmentContext c) {
        return rejectedBy(c, false);
    }

    /* The first failing gate as a reason, or null. With {@code checkPhase} false the pass, hurt,
     * activation, miss, kill and summon-hit gates are skipped, here and in nested triggers. */
    private String rejectedBy(EquipmentContext c, boolean checkPhase) {
        // The hook runs before every other gate and again at each nested level. A veto on an
        // all_of member surfaces as "all_of (custom hook rejected)", and a veto on an any_of
        // option just fails that option.
        if (c != null && !Customs.allows(net.jalvoto.combat_styles.custom.CustomScopes.TRIGGER,
                this, c.player(), c.player(), c.target()))
            return CUSTOM_REJECTED;
        // Any_of is checked before all_of, and both before this trigger's own gates, so the reason
        // given is the first failure in that order.
        if (!anyOfMatches(c, checkPhase)) return "any_of (no option matched)";
        for (EquipmentTrigger a : allOf) {
            String rejected = a.rejectedBy(c, checkPhase);
            if (rejected != null) return "all_of (" + rejected + ")";
        }
        String healthRejected = health.rejects(c);
        if (healthRejected != null) return healthRejected;
        /* Swing contexts check state as of the swing; other events check it live. */
        String stateRejected = c.fromSwing()
                ? phase.state().rejects(c.player(), c.target())
                : phase.state().rejectsLive(c.player(), c.target());
        if (stateRejected != null) return stateRejected;
        // The pass gate is consulted only when the phase sets one.
        if (checkPhase && phase.gatesPass()) {
            String pass = phase.rejectsPass(c.hitPass());
            if (pass != null) return pass;
        }
        // These are the gates skipped for an armed trigger whose event did not fire.
        if (checkPhase) {
            String hurtRejected = hurt.rejects(c);
            if (hurtRejected != null) return hurtRejected;
            String activationRejected = activation.rejects(c);
            if (activationRejected != null) return activationRejected;
        }
        if (everyNthSwing.isPresent()) {
            /* A non-positive stride counts as one, so it never divides by zero. */
            int every = Math.max(1, everyNthSwing.get());
            if (c.swingCount() % every != 0)
                return "every_nth_swing (swing " + c.swingCount() + ", needs a multiple of " + every + ")";
        }
        // Unlike readyAtSlot, there is no pass-through here for a negative slot or an empty
        // sequence.
        if (!slotIndexMatches(c.slotIndex(), c.sequenceSize())) {
            return "slot_index " + slotIndex.get() + " (on " + CombatDebug.slot(c.slotIndex(), c.sequenceSize()) + ")";
        }
        if (!lastSlotMatches(c.slotIndex(), c.sequenceSize())) {
            return "last_slot " + lastSlot.get() + " (on " + CombatDebug.slot(c.slotIndex(), c.sequenceSize()) + ")";
        }
        if (slots.isPresent() && !slots.get().matches(c.slotIndex(), c.sequenceSize())) {
            return "slots (on " + CombatDebug.slot(c.slotIndex(), c.sequenceSize()) + ")";
        }
        if (slotBand.isPresent() && !slotBand.get().matches(c.slotIndex(), c.sequenceSize())) {
            return "slot_band " + slotBand.get().method_15434() + " (on " + CombatDebug.slot(c.slotIndex(), c.sequenceSize()) + ")";
        }
        if (hitbox.isPresent()) {
            String swung = c.hitbox();
            if (swung == null || !swung.equalsIgnoreCase(hitbox.get())) return "hitbox (swung " + swung + ")";
        }
        var entry = c.entry();
        if (styleId.isPresent()
                && (entry == null || !namesStyle(entry, styleId.get()))) return "style_id";
        if (affixId.isPresent()
                && (entry == null || !entry.affixIds().contains(affixId.get()))) return "affix_id";
        if (requiresAffix.orElse(false)
                && (entry == null || entry.affixIds().isEmpty())) return "requires_affix (none on this attack)";
        if (idleTicks.isPresent() && CombatState.idleAtSwing(c.player()) < idleTicks.get()) {
            /* The idle time recorded at the swing, not the live tick count. */
            return "idle_ticks (idle " + CombatState.idleAtSwing(c.player()) + " of " + idleTicks.get() + ")";
        }
        // Whether the swing missed comes from CombatState for the player, not from the context.
        if (checkPhase && onMiss().orElse(false) && !CombatState.lastSwingMissed(c.player())) {
            return "on_miss (the swing connected)";
        }
        if (checkPhase && onKill().orElse(false) && !c.killed()) return "on_kill (target survived)";
        // Like kill and miss, this only rejects a trigger that sets on_summon_hit; the root's
        // rejection of summon hits without the flag is in rejectedBy(EquipmentContext).
        if (checkPhase && onSummonHit().orElse(false) && !c.summonHit()) return "on_summon_hit";
        return null;
    }
}
