package net.jalvoto.combat_styles.api;

import net.bettercombat.api.WeaponAttributes;
import net.jalvoto.combat_styles.actor.CombatActors;
import net.jalvoto.combat_styles.api.event.CombatStylesEvents;
import net.jalvoto.combat_styles.effect.EffectLookup;
import net.jalvoto.combat_styles.entity.ConfigurableSummon;
import net.jalvoto.combat_styles.network.NetworkManager;
import net.jalvoto.combat_styles.progression.StyleProgression;
import net.jalvoto.combat_styles.style.BudgetSources;
import net.jalvoto.combat_styles.style.DefaultStyles;
import net.jalvoto.combat_styles.style.InnateAffixes;
import net.jalvoto.combat_styles.style.SequenceComposer;
import net.jalvoto.combat_styles.style.SequenceService;
import net.jalvoto.combat_styles.style.StyleCost;
import net.jalvoto.combat_styles.style.StyleEntry;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StyleRegistry;
import net.jalvoto.combat_styles.style.StyleSequence;

/** Entry points for add-on mods. */
public final class CombatStylesAPI {

    /**
     * Static entry points only; no instances are created.
     */
    private CombatStylesAPI() {}

    /** Fires when a player swings. */
    public static void onSwing(CombatStylesEvents.SwingListener listener) {
        CombatStylesEvents.SWING.register(listener);
    }

    /** Fires when a player hits an entity. */
    public static void onHit(CombatStylesEvents.HitListener listener) {
        CombatStylesEvents.HIT.register(listener);
    }

    /** Fires for a sweep wave. */
    public static void onWave(CombatStylesEvents.WaveListener listener) {
        CombatStylesEvents.WAVE.register(listener);
    }

    /** Fires when a player's equipped sequence changes. */
    public static void onSequenceChanged(CombatStylesEvents.SequenceListener listener) {
        CombatStylesEvents.SEQUENCE_CHANGED.register(listener);
    }

    /** Fires when a player's swing misses every target. */
    public static void onMiss(CombatStylesEvents.MissListener listener) {
        CombatStylesEvents.MISS.register(listener);
    }

    /** Fires for a kill dealt during a player's attack. */
    public static void onKill(CombatStylesEvents.KillListener listener) {
        CombatStylesEvents.KILL.register(listener);
    }

    /** Fires when an equipment trigger occurs. */
    public static void onEquipmentTrigger(CombatStylesEvents.EquipmentListener listener) {
        CombatStylesEvents.EQUIPMENT.register(listener);
    }

    /** Living-actor forms of the player events. */
    public static void onLivingSwing(CombatStylesEvents.LivingSwingListener listener) {
        CombatStylesEvents.LIVING_SWING.register(listener);
    }

    /**
     * Living-actor counterpart of onHit, registered on a separate event from the player form.
     */
    public static void onLivingHit(CombatStylesEvents.LivingHitListener listener) {
        CombatStylesEvents.LIVING_HIT.register(listener);
    }

    public static void onLivingWave(CombatStylesEvents.LivingWaveListener listener) {
        CombatStylesEvents.LIVING_WAVE.register(listener);
    }

    public static void onLivingMiss(CombatStylesEvents.LivingMissListener listener) {
        CombatStylesEvents.LIVING_MISS.register(listener);
    }

    public static void onLivingKill(CombatStylesEvents.LivingKillListener listener) {
        CombatStylesEvents.LIVING_KILL.register(listener);
    }

    public static void onLivingEquipmentTrigger(CombatStylesEvents.LivingEquipmentListener listener) {
        CombatStylesEvents.LIVING_EQUIPMENT.register(listener);
    }

    /** Registers a non-player combat actor source. */
    public static void registerActorSource(CombatActorSource source) {
        CombatActors.registerActorSource(source);
    }

    /** Registers a source of worn equipment for living actors. */
    public static void registerEquipmentSource(EquipmentSource source) {
        CombatActors.registerEquipmentSource(source);
    }

    /** An actor's combat moveset id. */
    public static java.util.UUID movesetOf(net.minecraft.class_1309 entity) {
        return CombatActors.movesetOf(entity);
    }

    /** True when {@code entity} uses CombatStyles combat (players or in-pipeline actors). */
    public static boolean usesCombatStyles(net.minecraft.class_1309 entity) {
        // Players always qualify; any other entity qualifies only when CombatActors reports it as
        // in the pipeline.
        return entity instanceof net.minecraft.class_1657 || CombatActors.inPipeline(entity);
    }

    /** Items currently worn by a living entity. */
    public static java.util.List<net.minecraft.class_1799> equipmentOf(net.minecraft.class_1309 entity) {
        return net.jalvoto.combat_styles.equipment.WornItems.of(entity);
    }

    /** Runs {@code action} as {@code actor} through the attack pipeline. */
    public static <T> T asActor(net.minecraft.class_1309 actor, java.util.function.Supplier<T> action) {
        // Whatever action returns is returned to the caller unchanged through the pipeline.
        return net.jalvoto.combat_styles.actor.AttackPipeline.asActor(actor, action);
    }

    /** Swing side of the pipeline for an arbitrary attacker. */
    public static void swing(net.minecraft.class_1309 attacker, int combo, Runnable attack) {
        net.jalvoto.combat_styles.actor.AttackPipeline.swing(attacker, combo, attack);
    }

    /** Runs the affix start stage for an arbitrary attacker. */
    public static void affixSwing(net.minecraft.class_1309 attacker, int combo) {
        net.jalvoto.combat_styles.actor.AttackPipeline.affixSwing(attacker, combo);
    }

    /** Melee-hit side for an arbitrary attacker. */
    public static boolean meleeHit(net.minecraft.class_1309 attacker, net.minecraft.class_1297 target,
                                   java.util.function.BooleanSupplier hit) {
        // The returned boolean is the pipeline's result, not necessarily the raw value of hit.
        return net.jalvoto.combat_styles.actor.AttackPipeline.meleeHit(attacker, target, hit);
    }

    /** Ranged-hit side for an arbitrary attacker. */
    public static void rangedHit(net.minecraft.class_1309 attacker, net.minecraft.class_1309 target,
                                 net.minecraft.class_1676 projectile,
                                 net.minecraft.class_1282 source, float damage) {
        net.jalvoto.combat_styles.actor.AttackPipeline.rangedHit(
                attacker, target, projectile, source, damage);
    }

    /** Applies summon hit effects on behalf of the owner. */
    public static void summonHit(net.minecraft.class_1657 owner, net.minecraft.class_1309 target,
                                 float damage) {
        // The owner is passed as the dealer, so hit effects are applied as if the owner landed the
        // hit.
        net.jalvoto.combat_styles.affix.CombatEffectDealer.onSummonHit(owner, target, damage);
    }

    /** The baseline sequence of a weapon. */
    public static StyleSequence baselineOf(net.minecraft.class_1799 stack) {
        return SequenceService.baselineOf(stack);
    }

    /** The rolled sequence for a weapon. */
    public static StyleSequence rolledSequenceOf(net.minecraft.class_1799 stack) {
        return SequenceService.rolledSequenceOf(stack);
    }

    /** Overwrites a weapon's rolled sequence component. */
    public static void setRolledSequence(net.minecraft.class_1799 stack, StyleSequence sequence) {
        // This stores the rolled component, while applySequence stores the equipped sequence; the
        // two are separate writes.
        SequenceService.storeRolled(stack, sequence);
    }

    /** Rolls {@code stack} per the weapon-roll definitions. */
    public static boolean rollWeapon(net.minecraft.class_1799 stack,
                                     net.minecraft.class_5819 random) {
        // This uses the forced roll path; the boolean is passed through from
        // WeaponRolls.applyForced unchanged.
        return net.jalvoto.combat_styles.loot.WeaponRolls.applyForced(stack, random);
    }

    /** True when weapon roll definitions are loaded. */
    public static boolean hasWeaponRolls() {
        // Negated emptiness: true as soon as at least one definition is loaded.
        return !net.jalvoto.combat_styles.loot.WeaponRolls.isEmpty();
    }

    /** A style page scaled by weapon–style category affinity. */
    public static StylePage scaledForWeapon(StylePage page, String weaponCategory) {
        return net.jalvoto.combat_styles.style.CategoryAffinity.scaled(page, weaponCategory);
    }

    /** The affinity tier for a (style category, weapon category) pair. */
    public static net.jalvoto.combat_styles.style.CategoryAffinity.Tier affinityOf(
            String styleCategory, String weaponCategory) {
        return net.jalvoto.combat_styles.style.CategoryAffinity.tierOf(styleCategory, weaponCategory);
    }

    /** A page's energy cost on a specific weapon (affinity-adjusted). */
    public static double costOnWeapon(StylePage page, String weaponCategory) {
        return StyleCost.onWeapon(page, weaponCategory);
    }

    // --- Content discovery ---
    public static java.util.List<StylePage> allStyles() { return StyleRegistry.all(); }
    public static java.util.List<StylePage> stylesForCategory(String category) {
        return StyleRegistry.forCategory(category);
    }
    public static java.util.List<String> categories() { return StyleRegistry.categories(); }
    public static StylePage style(String styleId) { return StyleRegistry.get(styleId); }
    public static boolean isKnownStyle(String styleId) { return StyleRegistry.contains(styleId); }

    // --- Sequences ---

    /** The sequence equipped on a weapon. */
    public static StyleSequence sequenceOf(net.minecraft.class_1799 stack) {
        return SequenceService.sequenceOf(stack);
    }

    /** True if a weapon holds a sequence. */
    public static boolean hasSequence(net.minecraft.class_1799 stack) {
        return SequenceService.hasSequence(stack);
    }

    /** Applies {@code sequence} to a weapon. */
    public static void applySequence(net.minecraft.class_1799 stack, StyleSequence sequence) {
        // This writes the equipped sequence, not the rolled one set by setRolledSequence.
        SequenceService.store(stack, sequence);
    }

    /** Builds a composite sequence from style ids. */
    public static StyleSequence sequenceOf(String name, java.util.List<String> styleIds) {
        // This overload builds a sequence from ids and touches no stack, unlike sequenceOf(stack),
        // which reads the one stored on a weapon.
        return StyleSequence.ofIds(name, styleIds);
    }

    /** Every swing sound style pages may assign. */
    public static java.util.List<WeaponAttributes.Sound> availableSwingSounds() {
        return StyleRegistry.swingSounds();
    }

    /** A weapon's native style nodes — the content its base attributes imply. */
    public static java.util.List<StylePage> nativeNodesOf(net.minecraft.class_1799 stack) {
        // Native nodes come from the weapon's base attributes, so an equipped or rolled sequence
        // does not change them.
        return StyleRegistry.nodesOf(SequenceService.baseAttributes(stack));
    }

    /** Registers a default sequence for a weapon item. */
    public static void registerDefaultSequence(net.minecraft.class_2960 itemId, StyleSequence sequence) {
        DefaultStyles.register(itemId, sequence);
    }

    /** The default sequence that would apply to this weapon. */
    public static StyleSequence defaultSequenceOf(net.minecraft.class_1799 stack) {
        return DefaultStyles.forStack(stack);
    }

    /** Registers a special slot limit for a weapon item. */
    public static void registerSlotLimit(net.minecraft.class_2960 itemId, int slots) {
        DefaultStyles.registerSlotLimit(itemId, slots);
    }

    /** The effective sequence slot count for this weapon. */
    public static int slotLimitOf(net.minecraft.class_1799 stack) {
        return DefaultStyles.slotLimitFor(stack);
    }

    /** Overrides a weapon's sequence slot limit; ignores empty stacks and non-positive counts. */
    public static void setSlotLimit(net.minecraft.class_1799 stack, int slots) {
        // The null check must stay ahead of method_7960 to avoid dereferencing null. A count of
        // zero or below leaves the stack untouched; no upper bound is checked here.
        if (stack != null && !stack.method_7960() && slots > 0) {
            // This writes a per-stack component, whereas registerSlotLimit keys a limit by item id
            // for every stack of that item.
            stack.method_57379(net.jalvoto.combat_styles.component.ModComponents.SLOT_LIMIT.get(), slots);
        }
    }

    /** Locks/unlocks a weapon: locked weapons reject sequence application/swapping. */
    public static void setLocked(net.minecraft.class_1799 stack, boolean locked) {
        SequenceService.setLocked(stack, locked);
    }

    /** True if a weapon is locked and must not have its move sequence swapped. */
    public static boolean isLocked(net.minecraft.class_1799 stack) {
        return SequenceService.isLocked(stack);
    }

    /** True if a weapon uses its default sequence. */
    public static boolean usesDefaultSequence(net.minecraft.class_1799 stack) {
        return SequenceService.usesDefault(stack);
    }

    /** Copies of a style page the player has learned. */
    public static int learnedCopies(net.minecraft.class_1657 player, String styleId) {
        return net.jalvoto.combat_styles.progression.StyleProgression.copies(player, styleId);
    }

    /** Registers a budget modifier. */
    public static void registerBudgetModifier(BudgetModifier modifier) {
        net.jalvoto.combat_styles.style.BudgetModifiers.register(modifier);
    }

    /** Total style budget contributed to the holder by an item. */
    public static double budgetFor(net.minecraft.class_1309 holder, net.minecraft.class_1799 stack) {
        // This is the holder-dependent total across budget sources, distinct from budgetOf, which
        // reads only the weapon's base attributes.
        return net.jalvoto.combat_styles.style.BudgetSources.totalFor(holder, stack);
    }

    /** Registers a combat equipment provider. */
    public static void registerEquipment(EquipmentInfo provider) {
        net.jalvoto.combat_styles.equipment.EquipmentProviders.register(provider);
    }

    /** True if accessory support is loaded. */
    public static boolean isEquipmentSlotAvailable() {
        return net.jalvoto.combat_styles.equipment.AccessoryCompat.isLoaded();
    }

    /** The player's equipped accessories. */
    public static java.util.List<net.minecraft.class_1799> equippedAccessories(
            net.minecraft.class_1657 player) {
        return net.jalvoto.combat_styles.equipment.AccessoryCompat.equipped(player);
    }

    // --- Affixes ---
    public static java.util.List<? extends AffixInfo> allAffixes() {
        return net.jalvoto.combat_styles.affix.AffixRegistry.all();
    }
    public static AffixInfo affix(String affixId) {
        return net.jalvoto.combat_styles.affix.AffixRegistry.get(affixId);
    }
    public static java.util.List<? extends AffixInfo> affixesFor(StylePage page) {
        return net.jalvoto.combat_styles.affix.AffixRegistry.applicableTo(page);
    }

    /** The affix this player's weapon has on the swing in progress. */
    public static AffixInfo affixOnCurrentAttack(net.minecraft.class_1657 player,
                                                 net.minecraft.class_1799 stack) {
        return net.jalvoto.combat_styles.affix.CombatEffectDealer
                .affixForCurrentAttack(player, stack);
    }

    // --- Style pages & affixed style keys ---

    /** An affixed style page item: base style + affix. */
    public static net.minecraft.class_1799 affixedPage(String styleId, String affixId) {
        return net.jalvoto.combat_styles.item.StylePageItem.of(styleId, affixId);
    }

    /** The affixed style key for a style page + affix pairing. */
    public static String entryKey(String styleId, String affixId) {
        // The key is built from the registry's representative page for styleId rather than from
        // styleId itself, so it depends on what StyleRegistry maps that id to.
        return StyleEntry.key(StyleRegistry.representativeOf(styleId), affixId);
    }

    /** Resolves the style page for a swung animation within a category. */
    public static StylePage styleByAnimation(String animation, String category) {
        return StyleRegistry.byAnimation(animation, category);
    }

    /** Resolves stored affix ids into affixes. */
    public static java.util.List<? extends AffixInfo> resolveAffixes(
            java.util.List<String> affixIds) {
        return net.jalvoto.combat_styles.affix.ResolvedAffixes.of(affixIds).affixes();
    }

    /** The affixes this player's weapon has on the swing in progress. */
    public static java.util.List<? extends AffixInfo> affixesOnCurrentAttack(
            net.minecraft.class_1657 player, net.minecraft.class_1799 stack) {
        return net.jalvoto.combat_styles.affix.CombatEffectDealer
                .affixesForCurrentAttack(player, stack).affixes();
    }

    /** Deals damage that bypasses invulnerability frames. */
    public static boolean hurtBypassingIFrames(net.minecraft.class_1309 target,
                                               net.minecraft.class_1282 source, float amount) {
        return net.jalvoto.combat_styles.damage.DamageHurt
                .bypassingIFrames(target, source, amount);
    }

    /** Returns a sequence with a per-swing sound override at {@code index}. */
    public static StyleSequence withSwingSound(StyleSequence sequence, int index, String soundId) {
        return sequence.withSound(index, soundId);
    }

    /** Removes a weapon's sequence component. */
    public static void clearSequence(net.minecraft.class_1799 stack) {
        SequenceService.clear(stack);
    }

    /** True if a weapon supports sequences. */
    public static boolean supportsSequences(net.minecraft.class_1799 stack) {
        return SequenceService.isSupported(stack);
    }

    /** The effective category of a weapon. */
    public static String weaponCategory(net.minecraft.class_1799 stack) {
        return SequenceService.categoryOf(stack);
    }

    /** The base attributes of a weapon. */
    public static WeaponAttributes baseAttributes(net.minecraft.class_1799 stack) {
        return SequenceService.baseAttributes(stack);
    }

    /** The fully composed attributes the weapon will actually use (baseline+sequence+overrides). */
    public static WeaponAttributes composedAttributes(net.minecraft.class_1799 stack) {
        WeaponAttributes base = SequenceService.baseAttributes(stack);
        // A stack with no base attributes yields null rather than a composed value, so callers
        // must null-check. Composition layers base, equipped sequence, per-stack attack overrides,
        // then native style ids.
        return base == null ? null : SequenceComposer.compose(base,
                SequenceService.sequenceOf(stack), SequenceService.attackOverridesOf(stack),
                DefaultStyles.nativeStyleIdsOf(stack));
    }

    /** Energy cost of a single style page. */
    public static double costOf(StylePage page) {
        return StyleCost.of(page);
    }

    /** Total energy cost of a sequence. */
    public static double costOf(StyleSequence sequence) {
        return StyleCost.totalOf(sequence);
    }

    /** Energy budget of a weapon. */
    public static double budgetOf(net.minecraft.class_1799 stack) {
        // The budget is derived from base attributes, not composed ones, so an equipped sequence
        // cannot change its own budget.
        return StyleCost.budgetOf(SequenceService.baseAttributes(stack));
    }

    /** True if a sequence is within the weapon's energy budget. */
    public static boolean fitsBudget(net.minecraft.class_1799 stack, StyleSequence sequence) {
        // This checks against the same base attributes budgetOf uses, so the two stay consistent
        // for a given stack.
        return StyleCost.fitsBudget(sequence, SequenceService.baseAttributes(stack));
    }

    // --- Style progression ---

    /** True if the player has learned the style page. */
    public static boolean hasLearned(net.minecraft.class_1657 player, String styleId) {
        return StyleProgression.hasLearned(player, styleId);
    }

    /** Learns a style page and syncs server players. Returns true if it changed. */
    public static boolean learn(net.minecraft.class_1657 player, String styleId) {
        // The sync goes out only when the learned set changed and the player is a class_3222;
        // other player instances just get the boolean back, with nothing sent.
        boolean learned = StyleProgression.learn(player, styleId);
        if (learned && player instanceof net.minecraft.class_3222 served) {
            NetworkManager.syncLearned(served);
        }
        return learned;
    }

    /** All learned style pages with their copy count. */
    public static java.util.Map<String, Integer> learnedStyles(net.minecraft.class_1657 player) {
        return StyleProgression.all(player);
    }

    public static int learnedCount(net.minecraft.class_1657 player) {
        return StyleProgression.count(player);
    }

    // --- Sequence composition ---

    /** Aggregate gameplay stats of a sequence. */
    public static SequenceComposer.SequenceStats statsOf(StyleSequence sequence) {
        return SequenceComposer.stats(sequence);
    }

    // --- Equipment pieces ---

    public static java.util.List<net.jalvoto.combat_styles.equipment.EquipmentDefinition> allEquipment() {
        return net.jalvoto.combat_styles.equipment.EquipmentRegistry.all();
    }
    public static net.jalvoto.combat_styles.equipment.EquipmentDefinition equipment(String id) {
        return net.jalvoto.combat_styles.equipment.EquipmentRegistry.get(id);
    }
    public static boolean isKnownEquipment(String id) {
        return net.jalvoto.combat_styles.equipment.EquipmentRegistry.contains(id);
    }

    public static boolean isKnownAffix(String affixId) {
        return net.jalvoto.combat_styles.affix.AffixRegistry.contains(affixId);
    }

    // --- Combat scheduling ---

    /** True if the player's last swing missed every target. */
    public static boolean lastSwingMissed(net.minecraft.class_1657 player) {
        return net.jalvoto.combat_styles.equipment.CombatState.lastSwingMissed(player);
    }

    /** Schedules an action {@code delayTicks} later; false if it could not be scheduled. */
    public static boolean schedule(net.minecraft.class_1657 player, int delayTicks, String label, Runnable action) {
        // Unlike runDelayed, a false result here means the action never runs; callers that need it
        // to happen must handle the fallback themselves.
        return CombatScheduler.after(player, delayTicks, label, action);
    }

    /** Schedules an action, guaranteeing it executes: scheduler first, direct call as fallback. */
    public static void runDelayed(net.minecraft.class_1657 player, int delayTicks, String label,
                                  Runnable action) {
        // A refused schedule runs the action at once on the calling thread, ignoring delayTicks,
        // so callers get either the delayed run or an immediate one, never neither. A null action
        // is skipped in both cases.
        if (!CombatScheduler.after(player, delayTicks, label, action) && action != null) {
            action.run();
        }
    }

    /** The player's idle ticks. */
    public static long idleTicks(net.minecraft.class_1657 player) {
        return net.jalvoto.combat_styles.equipment.CombatState.idleTicks(player);
    }

    /** Banks the combo slot just consumed. */
    public static void refundComboSlot(net.minecraft.class_1657 player) {
        // This banks exactly one slot; refundComboSlots takes an explicit count.
        net.jalvoto.combat_styles.equipment.ComboControl.holdSlot(player);
    }

    /** The attack actually swung this swing. */
    public static net.bettercombat.api.WeaponAttributes.Attack swungAttack(
            net.minecraft.class_1657 player) {
        return net.jalvoto.combat_styles.equipment.CombatState.swungAttack(player);
    }

    /** The hand actually swung this swing. */
    public static net.bettercombat.api.AttackHand swungHand(net.minecraft.class_1657 player) {
        return net.jalvoto.combat_styles.equipment.CombatState.swungHand(player);
    }

    /** Whether the player was sprinting at this swing's input. */
    public static boolean sprintingAtSwing(net.minecraft.class_1657 player) {
        return net.jalvoto.combat_styles.equipment.CombatState.sprintingAtSwing(player);
    }

    /** True if both describe the same attack. */
    public static boolean sameAttack(net.bettercombat.api.WeaponAttributes.Attack a,
                                     net.bettercombat.api.WeaponAttributes.Attack b) {
        return net.jalvoto.combat_styles.equipment.SubstitutionScope.sameAttack(a, b);
    }

    /** The swing animation the player declared. */
    public static String declaredAnimation(net.minecraft.class_1657 player) {
        return net.jalvoto.combat_styles.equipment.ClientSwing.animationOf(player);
    }

    /** The active substitution equipment for this attack phase, if any. */
    public static net.jalvoto.combat_styles.equipment.EquipmentDefinition substitutingFor(
            net.minecraft.class_1657 player, net.minecraft.class_1799 weapon) {
        return net.jalvoto.combat_styles.equipment.SubstitutionScope.activeFor(player, weapon);
    }

    /** True inside withoutSubstitution scopes. */
    public static boolean substitutionSuppressed() {
        return net.jalvoto.combat_styles.equipment.SubstitutionScope.suppressed();
    }

    /** Runs {@code action} with substitution disabled. */
    public static <T> T withoutSubstitution(java.util.function.Supplier<T> action) {
        return net.jalvoto.combat_styles.equipment.SubstitutionScope.withoutSubstitution(action);
    }

    /** The hand the queued attack for this combo will use. */
    public static net.bettercombat.api.AttackHand queuedAttack(
            net.minecraft.class_1657 player, int comboCount) {
        return net.jalvoto.combat_styles.equipment.SubstitutionScope
                .queuedAttack(player, comboCount);
    }

    /** True when this affix's target limit is reached; false for unknown affixes. */
    public static boolean targetLimitReached(net.minecraft.class_1657 player, String affixId,
                                             net.jalvoto.combat_styles.affix.AffixEffects.Mechanics mechanics) {
        // An unknown affix id short-circuits to false, so AffixMechanics is never called with a
        // null affix.
        var affix = net.jalvoto.combat_styles.affix.AffixRegistry.get(affixId);
        return affix != null && net.jalvoto.combat_styles.affix.AffixMechanics
                .targetLimitReached(player, affix, mechanics);
    }

    /** Claims an equipment-piece cooldown. */
    public static boolean claimEquipmentCooldown(net.minecraft.class_1657 player, String itemId) {
        return net.jalvoto.combat_styles.equipment.EquipmentRuntime
                .claimCooldown(player, itemId);
    }

    /** How long the player had been idle at this swing's input. */
    public static long idleAtSwing(net.minecraft.class_1657 player) {
        return net.jalvoto.combat_styles.equipment.CombatState.idleAtSwing(player);
    }

    /** The id of the swing in progress. */
    public static long currentSwingId(net.minecraft.class_1657 player) {
        return net.jalvoto.combat_styles.equipment.CombatState.currentSwingId(player);
    }

    // --- Swing timing ---

    /** The swing timing service. */
    public static SwingTimingInfo swingTiming() {
        return SwingTiming.INSTANCE;
    }

    /** The player's cooldown multiplier. */
    public static float cooldownMultiplier(net.minecraft.class_1657 player) {
        return SwingTiming.INSTANCE
                .cooldownMultiplier(player);
    }

    /** Scales the timing of the swing currently in setup. */
    public static void scaleThisSwing(net.minecraft.class_1657 player, float multiplier) {
        SwingTiming.INSTANCE.scaleThisSwing(player, multiplier);
    }

    /** Hastens the next swings. */
    public static void hastenNextSwings(net.minecraft.class_1657 player, float multiplier,
                                        int swings, String hitbox) {
        SwingTiming.INSTANCE
                .hastenNextSwings(player, multiplier, swings, hitbox);
    }

    /** True while the player dual-wields. */
    public static boolean dualWielding(net.minecraft.class_1657 player) {
        return SwingTiming.INSTANCE
                .dualWielding(player);
    }

    /** True when the attack at this combo count is swung with the off hand. */
    public static boolean swungWithOffHand(net.minecraft.class_1657 player, int comboCount) {
        return SwingTiming.INSTANCE
                .swungWithOffHand(player, comboCount);
    }

    /** The sequence slot a combo count lands on. */
    public static int sequenceSlot(net.minecraft.class_1657 player, int comboCount, int sequenceSize) {
        return SwingTiming.INSTANCE
                .sequenceSlot(player, comboCount, sequenceSize);
    }

    /** True if the given swing missed every target. */
    public static boolean swingMissed(net.minecraft.class_1657 player,
                                      long swingId) {
        return net.jalvoto.combat_styles.equipment.CombatState
                .swingMissed(player, swingId);
    }

    /** True if the player took a hit within the last {@code ticks}. */
    public static boolean damagedWithin(net.minecraft.class_1657 player, int ticks) {
        return net.jalvoto.combat_styles.equipment.CombatState.damagedWithin(player, ticks);
    }

    /** Consecutive-hit streak (any target). */
    public static int hitStreak(net.minecraft.class_1657 player) {
        return net.jalvoto.combat_styles.affix.HitStreaks.streakOf(player);
    }

    /** Streak counted against a specific target. */
    public static int hitStreak(net.minecraft.class_1657 player,
                                net.minecraft.class_1309 target) {
        return net.jalvoto.combat_styles.affix.HitStreaks.streakOf(player, target);
    }

    /** True if the target matches the player's tracked streak target. */
    public static boolean isSameTarget(net.minecraft.class_1657 player,
                                       net.minecraft.class_1309 target) {
        return net.jalvoto.combat_styles.affix.HitStreaks.isSameTarget(player, target);
    }

    /** True if a combo refund is banked. */
    public static boolean hasComboRefund(net.minecraft.class_1657 player) {
        return net.jalvoto.combat_styles.equipment.ComboControl.hasRefund(player);
    }

    /** Banks multiple combo refunds. */
    public static void refundComboSlots(net.minecraft.class_1657 player, int slots) {
        // This is the counted form of refundComboSlot, delegating to the same holdSlot with a slot
        // count.
        net.jalvoto.combat_styles.equipment.ComboControl.holdSlot(player, slots);
    }

    /** The player's live equipment cooldowns by item id. */
    public static java.util.Map<String, Integer> equipmentCooldowns(
            net.minecraft.class_1657 player) {
        return net.jalvoto.combat_styles.equipment.EquipmentRuntime.cooldownsFor(player);
    }

    /** The player's equipment cooldown lengths by item id. */
    public static java.util.Map<String, Integer> equipmentCooldownLengths(
            net.minecraft.class_1657 player) {
        return net.jalvoto.combat_styles.equipment.EquipmentRuntime.cooldownLengthsFor(player);
    }

    /** The player's substitutions that are ready. */
    public static java.util.Set<String> readySubstitutions(net.minecraft.class_1657 player) {
        return net.jalvoto.combat_styles.equipment.EquipmentRuntime
                .readySubstitutions(player);
    }

    /** Grants a timed dodge window. */
    public static void grantDodge(net.minecraft.class_1657 player, float chance, int durationTicks) {
        net.jalvoto.combat_styles.equipment.DodgeState.grant(player, chance, durationTicks);
    }

    // --- Equipment recharge progress ---

    /** Equipment recharge progress. */
    public static float rechargeProgress(net.minecraft.class_1657 player) {
        return net.jalvoto.combat_styles.equipment.EquipmentRuntime.rechargeProgress(player);
    }

    // --- Data integrity ---

    /** Audits all loaded content for data errors. */
    public static void verifyData() {
        net.jalvoto.combat_styles.DataIntegrity.verify();
    }

    // --- Summon roster ---

    /** Number of the player's summons of this entity type. */
    public static int summonCountOf(net.minecraft.class_1657 player,
                                    net.minecraft.class_2960 type) {
        // Null arguments count as zero summons instead of throwing.
        if (player == null || type == null) return 0;
        int count = 0;
        for (var summon : net.jalvoto.combat_styles.entity.SummonRoster.of(player)) {
            // Roster entries that are not class_1297 instances are skipped. A summon matches when
            // the registry id of its entity type equals type.
            if (summon instanceof net.minecraft.class_1297 entity
                    && type.equals(net.minecraft.class_7923.field_41177
                    .method_10221(entity.method_5864()))) count++;
        }
        return count;
    }

    /** Summon power scaling for an owner (1 if either is null). */
    public static float summonDamageScale(net.minecraft.class_1657 player,
                                          ConfigurableSummon summon) {
        // The fallback of 1 is neutral, so multiplying damage by the result leaves it unchanged
        // when the player or summon is missing.
        return player != null && summon != null ? summon.damageScale(player) : 1;
    }

    // --- Effects & stacks ---

    /** True if the entity carries the effect. */
    public static boolean hasEffect(net.minecraft.class_1309 entity, String effectId) {
        // Amplifier 0 is the first level and still counts as present; only -1 means absent.
        return effectAmplifier(entity, effectId) >= 0;
    }

    /** Stack count (amplifier + 1), or 0 if absent. */
    public static int effectStacks(net.minecraft.class_1309 entity, String effectId) {
        int amplifier = effectAmplifier(entity, effectId);
        // Stacks are one more than the amplifier: amplifier 0 gives 1 stack, amplifier 2 gives 3;
        // absent (-1) gives 0, not a negative count.
        return amplifier < 0 ? 0 : amplifier + 1;
    }

    /** The effect's amplifier (0-based level), or -1 if absent. */
    public static int effectAmplifier(net.minecraft.class_1309 entity, String effectId) {
        // A null entity, a null id or a blank id all report -1 ("absent") without attempting a
        // lookup.
        if (entity == null || effectId == null || effectId.isBlank()) return -1;
        var holder = EffectLookup.of(effectId);
        // An id that resolves to no effect is also reported as -1, so callers cannot tell an
        // unknown id from an effect the entity simply lacks.
        if (holder == null) return -1;
        var instance = entity.method_6112(holder);
        return instance == null ? -1 : instance.method_5578();
    }

    // --- Config reads ---

    /** The configured duration of an ability. */
    public static int eyeAbilityDuration(String ability) {
        return net.jalvoto.combat_styles.config.AbilityConfig.get(ability).duration();
    }

    // --- Summons ---

    /** Owner of a configurable summon, or null. */
    public static java.util.UUID summonOwnerOf(net.minecraft.class_1297 entity) {
        // Any entity that is not a ConfigurableSummon, including null, gives null here.
        return entity instanceof ConfigurableSummon summon ? summon.summonOwner() : null;
    }

    // --- Innate affixes ---

    /** The innate affix in a weapon's slot. */
    public static String innateAffixAt(net.minecraft.class_1799 stack, int slot) {
        return InnateAffixes.affixFor(stack, slot);
    }

    /** How many innate affix slots a weapon has. */
    public static int innateAffixCount(net.minecraft.class_1799 stack) {
        return InnateAffixes.slotCount(stack);
    }

    /** A weapon's default-style budget. */
    public static double defaultStyleBudgetOf(net.minecraft.class_1799 stack) {
        // This is only the default-style portion from BudgetSources, not the total that budgetFor
        // reports.
        return BudgetSources.defaultBudgetOf(stack);
    }

    // --- Summon ability commands ---

    /** Orders one summon with an ability (damage 0, no targeting). */
    public static void commandSummon(net.minecraft.class_1657 player, ConfigurableSummon summon,
                                     net.minecraft.class_1309 target, String ability) {
        // A single commanded summon always gets damage 0 and a null targeting, unlike
        // commandSummons, which takes both from the caller.
        net.jalvoto.combat_styles.entity.SummonOrders
                .commandOne(player, summon, target, ability, 0f, null);
    }

    /** Orders the player's summons with an ability using the named targeting. */
    public static int commandSummons(net.minecraft.class_1657 player,
                                     net.minecraft.class_1309 target, String ability, float damage,
                                     String targeting) {
        // The targeting name is resolved through SummonTargeting.byName before the order is given;
        // the return value is passed through from SummonOrders.command.
        return net.jalvoto.combat_styles.entity.SummonOrders
                .command(player, target, ability, damage,
                        net.jalvoto.combat_styles.entity.SummonTargeting.byName(targeting));
    }

    /** Orders all of the player's summons with an ability. */
    public static int commandAllSummons(net.minecraft.class_1657 player,
                                        net.minecraft.class_1309 target, String ability, float damage) {
        return net.jalvoto.combat_styles.entity.SummonOrders
                .commandAll(player, target, ability, damage);
    }

    /** The summon ability for a slot, per the player's summon profile. */
    public static String summonAbilityFor(net.minecraft.class_1657 player, int slot) {
        // The third argument is always null here, and the profile is looked up fresh from
        // SummonProfiles on each call.
        return net.jalvoto.combat_styles.entity.SummonOrders.abilityFor(
                player, net.jalvoto.combat_styles.equipment.SummonProfiles.profileFor(player),
                null, slot);
    }
}
