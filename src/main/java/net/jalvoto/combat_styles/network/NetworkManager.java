package net.jalvoto.combat_styles.network;

import dev.architectury.injectables.annotations.ExpectPlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;
import net.jalvoto.combat_styles.affix.AffixRegistry;
import net.jalvoto.combat_styles.affix.StyleAffix;
import net.jalvoto.combat_styles.component.ModComponents;
import net.jalvoto.combat_styles.config.CombatStylesConfig;
import net.jalvoto.combat_styles.config.ConfigSnapshot;
import net.jalvoto.combat_styles.entity.SummonCommands;
import net.jalvoto.combat_styles.entity.SummonData;
import net.jalvoto.combat_styles.equipment.ClientSwing;
import net.jalvoto.combat_styles.equipment.CombatState;
import net.jalvoto.combat_styles.equipment.Cooldowns;
import net.jalvoto.combat_styles.equipment.CycleChance;
import net.jalvoto.combat_styles.equipment.EquipmentOverrides;
import net.jalvoto.combat_styles.equipment.EquipmentPoses;
import net.jalvoto.combat_styles.equipment.EquipmentRegistry;
import net.jalvoto.combat_styles.equipment.EquipmentRuntime;
import net.jalvoto.combat_styles.equipment.Gates;
import net.jalvoto.combat_styles.equipment.GroupDraw;
import net.jalvoto.combat_styles.equipment.PlayerTags;
import net.jalvoto.combat_styles.equipment.StackPose;
import net.jalvoto.combat_styles.item.StyleExtractorItem;
import net.jalvoto.combat_styles.network.fabric.NetworkManagerImpl;
import net.jalvoto.combat_styles.progression.StyleProgression;
import net.jalvoto.combat_styles.style.AttackOverride;
import net.jalvoto.combat_styles.style.AttackOverrides;
import net.jalvoto.combat_styles.style.BudgetSources;
import net.jalvoto.combat_styles.style.CustomAttackConfig;
import net.jalvoto.combat_styles.style.CustomAttacks;
import net.jalvoto.combat_styles.style.CustomStyleConfig;
import net.jalvoto.combat_styles.style.CustomStyles;
import net.jalvoto.combat_styles.style.DeclaredClaims;
import net.jalvoto.combat_styles.style.DefaultStyles;
import net.jalvoto.combat_styles.style.SequenceLimits;
import net.jalvoto.combat_styles.style.SequenceService;
import net.jalvoto.combat_styles.style.StyleCost;
import net.jalvoto.combat_styles.style.StyleEntry;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StyleRegistry;
import net.jalvoto.combat_styles.style.StyleSequence;
import net.jalvoto.combat_styles.style.StyleText;
import net.jalvoto.combat_styles.style.SyntheticAttributes;
import net.jalvoto.combat_styles.style.WeaponCategories;

/**
 * Networking entry points: the platform send methods backed by {@link NetworkManagerImpl}, and the
 * server-side handlers for the payloads clients send.
 */
public final class NetworkManager {

    private NetworkManager() {
    }

    /** Registers the payloads. */
    @ExpectPlatform
    public static void register() {
        NetworkManagerImpl.register();
    }

    /** Client → server: set or clear the held stack's equipment definition. */
    @ExpectPlatform
    public static void sendApplyStackEquipment(ApplyStackEquipmentPayload payload) {
        NetworkManagerImpl.sendApplyStackEquipment(payload);
    }

    /** Server-side handler: sets or clears the equipment component on a creative player's main-hand stack. */
    public static void handleApplyStackEquipment(class_3222 player, ApplyStackEquipmentPayload payload) {
        if (player == null || payload == null || !player.method_31549().field_7477) {
            return;
        }

        // Resolve the slot server-side rather than trusting the client.
        var stack = player.method_6118(class_1304.field_6173);
        if (stack.method_7960()) {
            return;
        }

        // A present definition replaces the component, and an empty one removes it.
        payload.definition().ifPresentOrElse(
                d -> stack.method_57379(ModComponents.STACK_EQUIPMENT.get(), d),
                () -> stack.method_57381(ModComponents.STACK_EQUIPMENT.get())
        );
    }

    /** Client → server: store an edited move set on a held stack. */
    @ExpectPlatform
    public static void sendApplySequence(ApplySequencePayload payload) {
        NetworkManagerImpl.sendApplySequence(payload);
    }

    /** Client → server: set or remove a held stack's pose. */
    @ExpectPlatform
    public static void sendApplyPose(ApplyPosePayload payload) {
        NetworkManagerImpl.sendApplyPose(payload);
    }

    /** Client → server: set the held stack's weapon category. */
    @ExpectPlatform
    public static void sendApplyWeaponCategory(ApplyWeaponCategoryPayload payload) {
        NetworkManagerImpl.sendApplyWeaponCategory(payload);
    }

    /** Client → server: a summon command; routed to {@link SummonCommands}. */
    @ExpectPlatform
    public static void sendSummonCommand(SummonCommandPayload payload) {
        NetworkManagerImpl.sendSummonCommand(payload);
    }

    /** Server → client: a summon's owner and spectral flag. */
    @ExpectPlatform
    public static void sendSummonToClient(class_3222 player, SummonSyncPayload payload) {
        NetworkManagerImpl.sendSummonToClient(player, payload);
    }

    /** Server → a client that has started tracking an entity: that summon's ownership, if it has an owner. */
    public static void onStartTracking(class_3222 player, class_1297 entity) {
        // Summons without an owner send nothing; the tracking player learns nothing about them.
        if (player == null || !(entity instanceof SummonData summon) || summon.combat_styles$summonOwner() == null) {
            return;
        }
        sendSummonToClient(player, new SummonSyncPayload(
                entity.method_5628(),
                entity.method_5667(),
                summon.combat_styles$summonOwner(),
                summon.combat_styles$spectral()
        ));
    }

    /** Client → server: a summon command, routed straight to {@link SummonCommands}. */
    public static void handleSummonCommand(class_3222 player, SummonCommandPayload payload) {
        if (player == null || payload == null) {
            return;
        }
        switch (payload.command()) {
            case RECALL -> SummonCommands.recall(player);
            case FOCUS -> SummonCommands.focus(
                    player,
                    player.method_37908().method_8469(payload.targetId())
            );
            // Other commands are ignored.
            default -> {
            }
        }
    }

    /** Server → one player: their full learned set. */
    @ExpectPlatform
    public static void sendLearnedToClient(class_3222 player, SyncLearnedPayload payload) {
        NetworkManagerImpl.sendLearnedToClient(player, payload);
    }

    /** Server → one player: the default-styles snapshot. */
    @ExpectPlatform
    public static void sendDefaultStylesToClient(class_3222 player, SyncDefaultStylesPayload payload) {
        NetworkManagerImpl.sendDefaultStylesToClient(player, payload);
    }

    /** Server → one player: their live cooldowns. */
    @ExpectPlatform
    public static void sendCooldownsToClient(class_3222 player, SyncCooldownsPayload payload) {
        NetworkManagerImpl.sendCooldownsToClient(player, payload);
    }

    /**
     * Sends a player their live cooldowns, remaining and length, together with the armed marks.
     *
     * <p>A send whose signature matches the last one is skipped while it is younger than
     * {@link #COOLDOWN_KEEP_ALIVE} ticks, unless it carries a proc.
     *
     * @param proc the id that just fired, or {@code ""} / {@code null} for a refresh
     */
    public static void syncCooldowns(class_3222 player, String proc) {
        Map<String, Integer> cooldowns = EquipmentRuntime.cooldownsFor(player);
        // A LinkedHashSet keeps first-seen order and collapses a mark reported by more than one
        // source.
        Set<String> combos = new java.util.LinkedHashSet<>(EquipmentRuntime.armedFor(player));
        combos.addAll(EquipmentRuntime.holdMarksFor(player));
        combos.addAll(EquipmentRuntime.armMarksFor(player));
        combos.addAll(EquipmentRuntime.choiceMarksFor(player));
        combos.addAll(Gates.marksFor(player));
        combos.addAll(Cooldowns.marksFor(player));
        combos.addAll(GroupDraw.marksFor(player));
        combos.addAll(CycleChance.marksFor(player));
        // The combat state's mark, while it is tracked.
        if (CombatState.tracks(player)) {
            combos.add(CombatState.markFor(player));
        }
        // The player tag mark, when the player has any tags.
        if (!player.method_5752().isEmpty()) {
            combos.add(PlayerTags.markFor(player));
        }
        // The swing counter.
        combos.add("@swing:" + EquipmentRuntime.swingCount(player));

        // Ready notices go out here, ahead of the send gate.
        EquipmentRuntime.announceReady(player, EquipmentRuntime.readySubstitutions(player));

        // An all-empty refresh clears the client once. remove() returns true only for a player
        // marked by an earlier send, so later empty refreshes return here.
        if (cooldowns.isEmpty() && combos.isEmpty() && (proc == null || proc.isEmpty())) {
            if (!COOLDOWNS_SENT.remove(player.method_5667())) {
                return; // never had any to clear
            }
        } else if (!cooldowns.isEmpty() || !combos.isEmpty()) {
            COOLDOWNS_SENT.add(player.method_5667());
        }

        var lengths = EquipmentRuntime.cooldownLengthsFor(player);

        // Dedupe: skip a send identical to the last one inside the keep-alive window. A proc is
        // never skipped.
        long time = player.method_37908().method_8510();
        // Remaining cooldowns enter the signature as end ticks. At tick 100 with 40 left the entry
        // is "r|key=140", and at tick 101 with 39 left it is still "r|key=140". An idle countdown
        // therefore matches the last send and is skipped.
        Set<String> signature = signatureOf(time, cooldowns, lengths, combos);
        SyncMemory last = LAST_SENT.get(player.method_5667());
        boolean isProc = proc != null && !proc.isEmpty();
        // Unchanged signatures are still resent once COOLDOWN_KEEP_ALIVE ticks have passed since
        // the last send. A proc is always sent, even when nothing else changed.
        if (!isProc && last != null && last.signature().equals(signature)
                && time - last.at() < COOLDOWN_KEEP_ALIVE) {
            return;
        }

        // The memory is stored with the send time, so the keep-alive window restarts from this
        // send.
        LAST_SENT.put(player.method_5667(), new SyncMemory(signature, time));
        sendCooldownsToClient(player, new SyncCooldownsPayload(
                cooldowns,
                lengths,
                combos,
                isProc ? proc : ""
        ));
    }

    /** What we last told a client, and when — the two facts the resend decision needs. */
    private record SyncMemory(Set<String> signature, long at) {
    }

    /** Ticks after which an unchanged signature is sent again anyway. */
    private static final long COOLDOWN_KEEP_ALIVE = 20L;

    /** Prefix of a remaining-cooldown entry in the signature; stored as an absolute end tick. */
    private static final String REMAINING_MARK = "r|";
    /** Prefix of a cooldown-length entry in the signature. */
    private static final String LENGTH_MARK = "l|";
    private static final String VALUE_JOIN = "=";

    /** Players last sent a non-empty set — needed to know when to send an empty one. */
    private static final Set<UUID> COOLDOWNS_SENT = ConcurrentHashMap.newKeySet();
    /** Last signature sent per player, with the time it was sent — the resend gate's memory. */
    private static final Map<UUID, SyncMemory> LAST_SENT = new ConcurrentHashMap<>();

    /** Drops the resend memory for a player. */
    public static void forgetCooldownSync(UUID playerId) {
        // Without either entry, the next sync is always sent and an empty one returns early
        // without clearing the client.
        COOLDOWNS_SENT.remove(playerId);
        LAST_SENT.remove(playerId);
    }

    /**
     * What the client can tell apart; two syncs with the same signature render identically.
     *
     * <p>Countdowns are written as absolute end ticks, so an idle countdown keeps the same signature
     * from tick to tick.
     */
    private static Set<String> signatureOf(
            long now,
            Map<String, Integer> cooldowns,
            Map<String, Integer> lengths,
            Set<String> combos
    ) {
        // This is a HashSet, so signatures are compared by content and the order of the sources
        // does not matter.
        Set<String> signature = new HashSet<>();
        // Lengths go in unchanged; they do not count down.
        cooldowns.forEach((key, ticks) -> signature.add(REMAINING_MARK + key + VALUE_JOIN + (now + ticks)));
        lengths.forEach((key, ticks) -> signature.add(LENGTH_MARK + key + VALUE_JOIN + ticks));
        for (String mark : combos) {
            // Marks that count down are pinned to absolute ticks; the rest go in as they are.
            if (mark.startsWith("@win:")) {
                signature.add(Gates.absoluteMark(mark, now));
            } else if (mark.startsWith("@combat:")) {
                signature.add(CombatState.absoluteMark(mark, now));
            } else if (mark.startsWith("@cd:")) {
                signature.add(Cooldowns.absoluteMark(mark, now));
            } else {
                signature.add(mark);
            }
        }
        return signature;
    }

    /** Server → one player: their learned set. */
    public static void syncLearned(class_3222 player) {
        // Migration runs first, so the payload reflects the migrated data.
        StyleProgression.migrate(player);
        sendLearnedToClient(player, new SyncLearnedPayload(
                StyleProgression.all(player),
                StyleProgression.variants(player)
        ));
    }

    /** Server → one player: their spell locks. */
    @ExpectPlatform
    public static void sendSpellLocksToClient(class_3222 player, SyncSpellLocksPayload payload) {
        NetworkManagerImpl.sendSpellLocksToClient(player, payload);
    }

    /** Server → one player: the skill grants. */
    @ExpectPlatform
    public static void sendSkillGrantsToClient(class_3222 player, SyncSkillGrantsPayload payload) {
        NetworkManagerImpl.sendSkillGrantsToClient(player, payload);
    }

    /** Server → one player: the configuration. */
    @ExpectPlatform
    public static void sendConfigToClient(class_3222 player, SyncConfigPayload payload) {
        NetworkManagerImpl.sendConfigToClient(player, payload);
    }

    /** Client → server: an in-game config change. */
    @ExpectPlatform
    public static void sendEditConfig(EditConfigPayload payload) {
        NetworkManagerImpl.sendEditConfig(payload);
    }

    /** Server-side receipt of a config change; routed to {@link ConfigEditHandler}. */
    public static void handleEditConfig(class_3222 player, EditConfigPayload payload) {
        ConfigEditHandler.handle(player, payload);
    }

    /** Server → one player: the configuration snapshot. */
    public static void syncConfig(class_3222 player) {
        sendConfigToClient(player, new SyncConfigPayload(ConfigSnapshot.capture()));
    }

    /** Server → every connected player: push the configuration. No-op without a server. */
    public static void broadcastConfig(MinecraftServer server) {
        if (server == null) {
            return;
        }
        // The snapshot is captured once, so every player receives the same one.
        SyncConfigPayload payload = new SyncConfigPayload(ConfigSnapshot.capture());
        for (class_3222 player : server.method_3760().method_14571()) {
            sendConfigToClient(player, payload);
        }
    }

    /** Server → every connected player: push the default-styles snapshot. No-op without a server. */
    public static void broadcastDefaultStyles(MinecraftServer server) {
        if (server == null) {
            return;
        }
        for (class_3222 player : server.method_3760().method_14571()) {
            syncDefaultStyles(player);
        }
    }

    /** Server → one player: the default-styles snapshot, followed by the other registries and the config. */
    public static void syncDefaultStyles(class_3222 player) {
        sendDefaultStylesToClient(player, new SyncDefaultStylesPayload(
                DefaultStyles.snapshotSequences(),
                DefaultStyles.snapshotSlotLimits(),
                DefaultStyles.snapshotAppending(),
                DefaultStyles.snapshotTuning(),
                DefaultStyles.snapshotSticky(),
                DefaultStyles.snapshotLocked(),
                DefaultStyles.snapshotSlotTunings(),
                DefaultStyles.snapshotConfigItems(),
                CustomStyles.authoritative(),
                CustomAttacks.authoritative(),
                CustomStyleConfig.loaded().keySet(),
                CustomAttackConfig.loaded().keySet(),
                CustomStyles.datapackIds(),
                CustomAttacks.datapackIds()
        ));
        // Each player receives every registry and the config together with the default styles, and
        // broadcastDefaultStyles relies on this.
        syncEquipment(player);
        syncAffixes(player);
        syncLoot(player);
        syncAttackOverrides(player);
        syncConfig(player);
    }

    /** Server → one player: the equipment registry snapshot. */
    @ExpectPlatform
    public static void sendEquipmentToClient(class_3222 player, SyncEquipmentPayload payload) {
        NetworkManagerImpl.sendEquipmentToClient(player, payload);
    }

    /** Pushes the current equipment registry snapshot, its data-loaded ids and the override keys. */
    public static void syncEquipment(class_3222 player) {
        sendEquipmentToClient(player, new SyncEquipmentPayload(
                EquipmentRegistry.snapshot(),
                EquipmentRegistry.dataIds(),
                EquipmentOverrides.all().keySet()
        ));
    }

    /** Server → one player: the affix registry snapshot. */
    @ExpectPlatform
    public static void sendAffixesToClient(class_3222 player, SyncAffixesPayload payload) {
        NetworkManagerImpl.sendAffixesToClient(player, payload);
    }

    /** Server → one player: the loot rules. */
    @ExpectPlatform
    public static void sendLootToClient(class_3222 player, SyncLootPayload payload) {
        NetworkManagerImpl.sendLootToClient(player, payload);
    }

    /** Sends the current loot rules. */
    public static void syncLoot(class_3222 player) {
        sendLootToClient(player, SyncLootPayload.capture());
    }

    /** Pushes the current affix registry snapshot plus its custom/datapack-loaded id sets. */
    public static void syncAffixes(class_3222 player) {
        sendAffixesToClient(player, new SyncAffixesPayload(
                AffixRegistry.authoritative(),
                AffixRegistry.customIds(),
                AffixRegistry.datapackIds()
        ));
    }

    /** Server → one player: the attack overrides snapshot. */
    @ExpectPlatform
    public static void sendAttackOverridesToClient(class_3222 player, SyncAttackOverridesPayload payload) {
        NetworkManagerImpl.sendAttackOverridesToClient(player, payload);
    }

    /** Sends the current attack overrides snapshot. */
    public static void syncAttackOverrides(class_3222 player) {
        sendAttackOverridesToClient(player, new SyncAttackOverridesPayload(
                AttackOverrides.snapshot()
        ));
    }

    /** Client → server: etch a slot's style from the held weapon onto an empty extractor. */
    @ExpectPlatform
    public static void sendExtractStyle(ExtractStylePayload payload) {
        NetworkManagerImpl.sendExtractStyle(payload);
    }

    /** Server → client: align the client's combo tracker. */
    @ExpectPlatform
    public static void sendAlignCombo(class_3222 player, AlignComboPayload payload) {
        NetworkManagerImpl.sendAlignCombo(player, payload);
    }

    /** Server → client: the held-combo state. */
    @ExpectPlatform
    public static void sendHoldCombo(class_3222 player, HoldComboPayload payload) {
        NetworkManagerImpl.sendHoldCombo(player, payload);
    }

    /** Server → client: swing haste. */
    @ExpectPlatform
    public static void sendSwingHaste(class_3222 player, SwingHastePayload payload) {
        NetworkManagerImpl.sendSwingHaste(player, payload);
    }

    /** Client → server: a local swing. */
    @ExpectPlatform
    public static void sendSwungAttack(SwungAttackPayload payload) {
        NetworkManagerImpl.sendSwungAttack(payload);
    }

    /** Server-side receipt of a client swing; handed to {@link ClientSwing}. */
    public static void handleSwungAttack(class_3222 player, SwungAttackPayload payload) {
        if (player != null && payload != null) {
            ClientSwing.declare(player, payload);
        }
    }

    /** Client → server: hitbox claims. */
    @ExpectPlatform
    public static void sendHitboxClaims(HitboxClaimPayload payload) {
        NetworkManagerImpl.sendHitboxClaims(payload);
    }

    /** Server-side receipt of hitbox claims; handed to {@link DeclaredClaims}. */
    public static void handleHitboxClaims(class_3222 player, HitboxClaimPayload payload) {
        if (player != null && payload != null) {
            DeclaredClaims.accept(player, payload);
        }
    }

    /**
     * Server-side handler: copies one slot's entry from the main-hand weapon onto the first empty
     * extractor in the inventory, then marks the weapon as etched.
     */
    public static void handleExtractStyle(class_3222 player, ExtractStylePayload payload) {
        if (player == null || payload == null) {
            return;
        }
        class_1799 weapon = player.method_6047();
        if (!SequenceService.isSupported(weapon)) {
            return; // unsupported items carry no sequence
        }
        if (CombatStylesConfig.get().etchRequiresCreative() && !player.method_31549().field_7477) {
            player.method_7353(
                    class_2561.method_43471("message.combat_styles.etch_creative_only")
                            .method_27692(class_124.field_1061),
                    true
            );
            return;
        }
        // Refusal happens before any extractor is looked for, so an etched weapon never reaches
        // the extractor.
        if (!StyleExtractorItem.canEtch(weapon)) {
            player.method_7353(
                    class_2561.method_43471("message.combat_styles.already_etched")
                            .method_27692(class_124.field_1061),
                    true
            );
            return; // already etched — refuse
        }
        StyleEntry entry = SequenceService.sequenceOf(weapon, player.method_5667()).entry(payload.slotIndex());
        // An empty slot ends the request without a message.
        if (entry == null) {
            return; // no move in that slot
        }
        // The merged override is captured with the entry, so the extractor carries the weapon's
        // slot override as well.
        entry = withCapturedOverride(weapon, entry, payload.slotIndex());
        class_1799 extractor = findEmptyExtractor(player);
        if (extractor == null) {
            player.method_7353(
                    class_2561.method_43471("message.combat_styles.no_extractor")
                            .method_27692(class_124.field_1061),
                    true
            );
            return; // an empty extractor in the inventory is required
        }
        // The weapon is marked etched only after the entry is stored. A failed extraction leaves
        // it etchable.
        if (StyleExtractorItem.extractEntry(extractor, entry)) {
            SequenceService.setEtched(weapon, true); // this weapon can't be etched again
            player.method_7353(
                    class_2561.method_43471("message.combat_styles.style_copied")
                            .method_27692(class_124.field_1060),
                    true
            );
        }
    }

    /**
     * Folds the weapon's own attack override for this slot into the captured entry; the item's
     * override wins over the entry's where both exist.
     */
    private static StyleEntry withCapturedOverride(class_1799 weapon, StyleEntry entry, int slotIndex) {
        AttackOverride fromEntry = entry.attackOverride().orElse(null);
        // Item overrides are keyed by the slot index as a string, so slot 2 is "2".
        AttackOverride fromItem = SequenceService.attackOverridesOf(weapon).get(String.valueOf(slotIndex));
        // With neither override the entry is returned unchanged, with one that one is used, and
        // with both the item's override is applied over the entry's.
        AttackOverride merged = fromEntry == null ? fromItem
                : fromItem == null ? fromEntry
                : fromEntry.overriddenBy(fromItem);
        return merged == null ? entry : entry.withAttackOverride(merged);
    }

    /** The first inventory stack that is a {@link StyleExtractorItem} with nothing stored. */
    private static class_1799 findEmptyExtractor(class_3222 player) {
        for (class_1799 stack : player.method_31548().field_7547) {
            // This is the first match in inventory order; extractors that already hold something
            // are passed over.
            if (stack.method_7909() instanceof StyleExtractorItem && !StyleExtractorItem.hasStored(stack)) {
                return stack;
            }
        }
        return null;
    }

    /**
     * Server-side handler: stores or removes the pose on a creative player's main-hand or offhand
     * stack.
     */
    public static void handleApplyPose(class_3222 player, ApplyPosePayload payload) {
        if (player == null || payload == null) {
            return;
        }
        class_1304 slot = payload.slot();
        // Only the two hand slots are accepted; any other slot is ignored.
        if (slot != class_1304.field_6173 && slot != class_1304.field_6171) {
            return;
        }
        if (!player.method_31549().field_7477) {
            return;
        }

        // Resolve the slot server-side rather than trusting the client.
        class_1799 stack = player.method_6118(slot);
        if (stack.method_7960()) {
            return;
        }

        // A remove request stores null, whatever pose was sent.
        StackPose pose = payload.remove() ? null : payload.pose();
        // The equipment layer and the stack layer are stored separately, and each request touches
        // only one of them.
        if (payload.equipmentLayer()) {
            EquipmentPoses.storeEquipment(stack, pose);
        } else {
            EquipmentPoses.store(stack, pose);
        }
    }

    /**
     * Server-side handler: sets the weapon category of a creative player's main-hand or offhand
     * stack through {@link WeaponCategories#store}.
     */
    public static void handleApplyWeaponCategory(class_3222 player, ApplyWeaponCategoryPayload payload) {
        if (player == null || payload == null) {
            return;
        }
        class_1304 slot = payload.slot();
        if (slot != class_1304.field_6173 && slot != class_1304.field_6171) {
            return;
        }
        if (!player.method_31549().field_7477) {
            return;
        }

        class_1799 stack = player.method_6118(slot);
        if (stack.method_7960()) {
            return;
        }
        WeaponCategories.store(stack, payload.category());
    }

    /**
     * Server-side handler: validates an edited move set and stores it on the player's main-hand or
     * offhand stack. Creative players skip the ownership, lock and budget checks.
     */
    public static void handleApplySequence(class_3222 player, ApplySequencePayload payload) {
        if (player == null || payload == null) {
            return;
        }
        class_1304 slot = payload.slot();
        if (slot != class_1304.field_6173 && slot != class_1304.field_6171) {
            return;
        }

        class_1799 stack = player.method_6118(slot);
        if (stack.method_7960()) {
            return;
        }

        // Set or clear the budget override — creative only.
        if (player.method_31549().field_7477) {
            // An absent override becomes null, which clears it.
            BudgetSources.setOverride(stack, payload.budgetOverride().orElse(null));
        }

        // The improvised flag is honoured for creative players only.
        if (payload.improvised() && player.method_31549().field_7477) {
            // Seed the rolled sequence once, only while the stack has no baseline or custom sequence.
            SyntheticAttributes.setImprovised(stack, true);
            // Seeding happens only when the stack has neither a baseline nor a custom sequence, so
            // a later request never replaces the rolled set.
            if (SequenceService.rawBaselineOf(stack).isEmpty()
                    && SequenceService.customSequenceOf(stack).isEmpty()
                    && !payload.sequence().isEmpty()) {
                SequenceService.storeRolled(stack, payload.sequence());
            }
        }

        if (!SequenceService.isSupported(stack)) {
            return; // unsupported items carry no sequence
        }
        if (SequenceService.isLocked(stack)) {
            // Locked stacks are never editable, even by a creative player.
            player.method_7353(
                    class_2561.method_43471("message.combat_styles.locked_item")
                            .method_27692(class_124.field_1061),
                    true
            );
            return;
        }

        StyleSequence requested = payload.sequence();
        // An empty request skips the slot limit, the minimum and the budget, and still applies the
        // override map.
        if (requested.isEmpty()) {
            // An empty move set clears the stored one.
            SequenceService.storeMoveset(stack, player.method_5667(), StyleSequence.EMPTY);
            storeAttackOverrides(player, stack, payload.attackOverrides(), player.method_31549().field_7477);
            return;
        }

        // An item has a slot LIMIT, not a fixed count.
        if (requested.size() > DefaultStyles.slotLimitFor(stack)) {
            return;
        }

        // The move-count floor applies to the request as well as to the accepted set below.
        int minimum = SequenceLimits.minimumFor(stack);
        // The minimum is checked again after filtering because dropped and skipped entries can
        // leave fewer than were requested.
        if (requested.size() < minimum) {
            player.method_7353(
                    class_2561.method_43469(
                            "message.combat_styles.below_minimum", minimum)
                            .method_27692(class_124.field_1061),
                    true
            );
            return;
        }

        boolean creative = player.method_31549().field_7477;

        // Ids native to the stack — its base style nodes and its baseline entries — for pricing.
        Set<String> nativeIds = new HashSet<>();
        for (StylePage page : StyleRegistry.nodesOf(SequenceService.baseAttributes(stack))) {
            nativeIds.add(page.styleId());
        }
        for (StyleEntry baseline : SequenceService.baselineOf(stack).entries()) {
            nativeIds.add(baseline.styleId());
            StylePage page = StyleRegistry.get(baseline.styleId());
            nativeIds.add(page == null ? baseline.styleId() : page.styleId());
        }

        // Copy-count gate, server-enforced: walk the request in slot order, consuming one owned copy
        // (or, failing that, one granted use) per entry. Entries past availability are dropped and
        // reported; the rest are kept.
        Map<String, Integer> used = new HashMap<>();
        Map<String, Integer> grantSpent = new HashMap<>();
        List<String> dropped = new ArrayList<>();

        // Built entry-by-entry so an entry whose style can't be resolved is skipped rather than
        // failing the whole set.
        List<StyleEntry> accepted = new ArrayList<>(requested.size());
        for (StyleEntry entry : requested.entries()) {
            String requestedStyleId = entry.styleId();
            if (!StyleRegistry.contains(requestedStyleId)) {
                // Unknown styles are skipped without being listed among the dropped entries.
                continue; // not a real style at all — skip, never fail the set
            }

            // Affix ids are re-resolved through the registry: unknown ones drop, duplicates collapse.
            List<String> affixIds = new ArrayList<>();
            for (String affixId : entry.affixIds()) {
                StyleAffix live = AffixRegistry.get(affixId);
                // Ids are compared after resolving, so two ids for the same affix keep one
                // serialized id.
                if (live != null && !affixIds.contains(live.serializedId())) {
                    affixIds.add(live.serializedId());
                }
            }

            // Without creative, a named entry keeps the affixes already stored for it while named
            // entries are locked.
            if (!creative && CombatStylesConfig.get().namedEntriesLocked()
                    && entry.isNamed()) {
                // With nothing stored for this named entry, the affixes sent by the client are
                // kept.
                List<String> baseline = storedAffixesOf(player, stack, entry);
                if (baseline != null) {
                    affixIds = new ArrayList<>(baseline);
                }
            }
            // The cap keeps the first ids in request order, or stored order for a locked named
            // entry, and sorting comes after. With a cap of 2, ids [c, a, b] keep c and a.
            if (affixIds.size() > CombatStylesConfig.get().maxAffixesPerSlot()) {
                affixIds = affixIds.subList(0, CombatStylesConfig.get().maxAffixesPerSlot());
            }
            // Canonical (sorted) by id.
            affixIds = StyleEntry.sorted(affixIds);

            StylePage page = StyleRegistry.get(requestedStyleId);

            // A custom style's grant is keyed by its learned key; a native one by its resolved page id.
            String ownedKey = entry.learnedKey();
            // Copies are always counted by learned key, while grants use this key. For a native
            // style the two can differ.
            String grantKey = entry.customStyleId().isPresent()
                    ? ownedKey
                    : (page == null ? requestedStyleId : page.styleId());
            // With creative or the learned-styles rule off, no entry is dropped here.
            if (!creative && CombatStylesConfig.get().requireLearnedStyles()) {
                int owned = StyleProgression.copies(player, ownedKey);
                int granted = SequenceLimits.grantedBy(stack, entry);
                boolean ownedOk = used.getOrDefault(ownedKey, 0) < owned;
                boolean grantOk = granted > 0 && grantSpent.getOrDefault(grantKey, 0) < granted;
                if (!ownedOk && !grantOk) {
                    dropped.add(StyleText.affixedName(entry, page).getString());
                    continue; // dropped: not owned and not granted
                }
                if (!ownedOk) {
                    grantSpent.merge(grantKey, 1, Integer::sum);
                }
            }
            // This runs for every accepted entry, including grant-paid ones and entries accepted
            // without the ownership check. So used counts all accepted entries of a key, not only
            // those paid by copies.
            used.merge(ownedKey, 1, Integer::sum);

            // Drop a sound id that is neither a known swing sound nor a registered sound event.
            String soundId = entry.soundId().orElse(null);
            // A sound is kept when it is a known swing sound or a registered sound event;
            // otherwise the entry is stored without one.
            if (soundId != null && StyleRegistry.swingSound(soundId) == null && !isRegisteredSound(soundId)) {
                soundId = null;
            }

            // Without creative, a non-custom entry keeps its attack override only if the stack already
            // stores the same one for it.
            Optional<AttackOverride> override = creative || entry.customStyleId().isPresent()
                    ? entry.attackOverride()
                    : existingOverrideOf(player, stack, entry);

            accepted.add(new StyleEntry(
                    requestedStyleId, Optional.ofNullable(soundId), affixIds, override,
                    entry.name(), entry.nameKey(), entry.affixTuning(), entry.customStyleId()
            ));
        }
        // Dropped entries are reported even when the set is refused afterwards.
        if (!dropped.isEmpty()) {
            player.method_7353(
                    class_2561.method_43469(
                            "message.combat_styles.entries_dropped", dropped.size(),
                            String.join(", ", dropped)).method_27692(class_124.field_1061),
                    false
            );
        }
        // When every entry was filtered out, nothing is stored and the stack keeps its old move
        // set.
        if (accepted.isEmpty()) {
            return;
        }
        if (accepted.size() < minimum) {
            player.method_7353(
                    class_2561.method_43469(
                            "message.combat_styles.below_minimum", minimum)
                            .method_27692(class_124.field_1061),
                    true
            );
            return;
        }

        // The set keeps the requested name but only the accepted entries.
        StyleSequence candidate = new StyleSequence(requested.name(), accepted);

        // Server-side budget gate against the final accepted set. Creative skips it.
        double budget = BudgetSources.totalFor(player, stack);
        if (!creative && CombatStylesConfig.get().enforceStyleBudget()) {
            // The 0.001 margin absorbs floating-point rounding: a total of 10.0004 against a
            // budget of 10 passes.
            if (StyleCost.totalOf(candidate, SequenceService.categoryOf(stack), nativeIds) > budget + 0.001) {
                player.method_7353(
                        class_2561.method_43471("message.combat_styles.over_budget")
                                .method_27692(class_124.field_1061),
                        true
                );
                return;
            }
        }

        // The move set is stored before the overrides because storeAttackOverrides sizes its slot
        // range from the stored sequence; swapping these two would check override slots against
        // the old move set.
        SequenceService.storeMoveset(stack, player.method_5667(), candidate);
        storeAttackOverrides(player, stack, payload.attackOverrides(), creative);
    }

    /**
     * The affixes stored on {@code stack} for the same named entry as {@code entry}. Checks the
     * player's stored sequence first, then the baseline. Null when nothing is stored for it.
     */
    private static List<String> storedAffixesOf(class_3222 player, class_1799 stack, StyleEntry entry) {
        for (StyleEntry live : SequenceService.sequenceOf(stack, player.method_5667()).entries()) {
            // The first match in the stored sequence wins; the baseline is consulted only when the
            // sequence has none.
            if (live.isSameNamed(entry)) {
                return live.affixIds();
            }
        }
        for (StyleEntry raw : SequenceService.baselineOf(stack).entries()) {
            if (raw.isSameNamed(entry)) {
                return raw.affixIds();
            }
        }
        return null;
    }

    /**
     * The entry's attack override, kept only when the player's stored sequence or the baseline
     * already holds an entry with the same learned key and an equal override; otherwise empty.
     */
    private static java.util.Optional<AttackOverride> existingOverrideOf(
            class_3222 player, class_1799 stack, StyleEntry entry
    ) {
        // No override sent means none is kept, whatever is stored.
        if (entry.attackOverride().isEmpty()) {
            return java.util.Optional.empty();
        }
        for (StyleEntry raw : SequenceService.sequenceOf(stack, player.method_5667()).entries()) {
            // Both the learned key and the whole override must match; a matching key with a
            // different override is not enough.
            if (raw.learnedKey().equals(entry.learnedKey())
                    && raw.attackOverride().equals(entry.attackOverride())) {
                return entry.attackOverride();
            }
        }
        for (StyleEntry raw : SequenceService.baselineOf(stack).entries()) {
            if (raw.learnedKey().equals(entry.learnedKey())
                    && raw.attackOverride().equals(entry.attackOverride())) {
                return entry.attackOverride();
            }
        }
        return java.util.Optional.empty();
    }

    /** Whether {@code soundId} parses and names a registered sound event. Malformed ids fail. */
    private static boolean isRegisteredSound(String soundId) {
        class_2960 id = class_2960.method_12829(soundId);
        // A malformed id parses to null and fails here without reaching the registry.
        return id != null && class_7923.field_41172.method_10250(id);
    }

    /**
     * Replaces the stack's attack overrides with the in-range slots of {@code fromEditor}. Only
     * creative senders may send a non-empty map; others are refused with a message. An empty or
     * missing map clears the stored overrides.
     */
    private static void storeAttackOverrides(
            class_3222 player,
            class_1799 stack,
            Map<String, AttackOverride> fromEditor,
            boolean creative
    ) {
        // A non-creative sender with a non-empty map is refused, and the stored overrides are left
        // unchanged. An empty map from anyone clears them.
        if (fromEditor != null && !fromEditor.isEmpty()) {
            if (!creative) {
                player.method_7353(
                        class_2561.method_43471(
                                "message.combat_styles.attack_override_denied"
                        ).method_27692(class_124.field_1061),
                        true
                );
                return;
            }
            // The map is cleared first, so any slot missing from the new map loses its override.
            SequenceService.clearAttackOverrides(stack);
            int slots = SequenceService.sequenceOf(stack, player.method_5667()).size();
            // With no stored move set, the slot range comes from the base style nodes.
            if (slots <= 0) {
                slots = StyleRegistry.nodesOf(SequenceService.baseAttributes(stack)).size();
            }
            for (Map.Entry<String, AttackOverride> entry : fromEditor.entrySet()) {
                int slot;
                try {
                    slot = Integer.parseInt(entry.getKey());
                } catch (NumberFormatException e) {
                    continue;
                }
                // With 3 slots, keys "0", "1" and "2" are stored, while "3", "-1" and any
                // non-numeric key are skipped.
                if (slot < 0 || slot >= slots) {
                    continue;
                }
                SequenceService.setAttackOverride(stack, entry.getKey(), entry.getValue());
            }
        } else {
            // No override set was sent: clear any stored ones.
            SequenceService.clearAttackOverrides(stack);
        }
    }
}
