/*
 * Wires up the mod's Fabric networking: it registers each custom payload type for its direction
 * (client to server or server to client), attaches server receivers for the client-sent ones, and
 * hooks join, data-pack sync and entity-tracking events. Each receiver hands its payload and
 * sending player to the matching NetworkManager handler, queued through the server's execute. The
 * remaining static methods are thin send helpers. Server-side ones push sync payloads to one
 * player, and client-side ones send requests up to the server. Only types registered in register()
 * can be sent or received, so register() has to run before any send helper is used.
 */
package net.jalvoto.combat_styles.network.fabric;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.jalvoto.combat_styles.network.AlignComboPayload;
import net.jalvoto.combat_styles.network.ApplyPosePayload;
import net.jalvoto.combat_styles.network.ApplySequencePayload;
import net.jalvoto.combat_styles.network.ApplyStackEquipmentPayload;
import net.jalvoto.combat_styles.network.ApplyWeaponCategoryPayload;
import net.jalvoto.combat_styles.network.BeamPayload;
import net.jalvoto.combat_styles.network.EditConfigPayload;
import net.jalvoto.combat_styles.network.ExtractStylePayload;
import net.jalvoto.combat_styles.network.HitboxClaimPayload;
import net.jalvoto.combat_styles.network.HoldComboPayload;
import net.jalvoto.combat_styles.network.NetworkManager;
import net.jalvoto.combat_styles.network.SummonCommandPayload;
import net.jalvoto.combat_styles.network.SummonSyncPayload;
import net.jalvoto.combat_styles.network.SwingHastePayload;
import net.jalvoto.combat_styles.network.SwungAttackPayload;
import net.jalvoto.combat_styles.network.SyncAffixesPayload;
import net.jalvoto.combat_styles.network.SyncAttackOverridesPayload;
import net.jalvoto.combat_styles.network.SyncConfigPayload;
import net.jalvoto.combat_styles.network.SyncCooldownsPayload;
import net.jalvoto.combat_styles.network.SyncDefaultStylesPayload;
import net.jalvoto.combat_styles.network.SyncEquipmentPayload;
import net.jalvoto.combat_styles.network.SyncLearnedPayload;
import net.jalvoto.combat_styles.network.SyncLootPayload;
import net.jalvoto.combat_styles.network.SyncSkillGrantsPayload;
import net.jalvoto.combat_styles.network.SyncSpellLocksPayload;

public final class NetworkManagerImpl {
    /**
     * Private constructor, so the class is only a holder for static methods and is never
     * instantiated.
     */
    private NetworkManagerImpl() {
    }

    /**
     * Call once during mod initialization. Each payload type must be registered in
     * PayloadTypeRegistry for its direction before a receiver for it is attached, because Fabric
     * rejects receivers for unregistered types. Registering a type twice also fails, so repeated
     * calls would throw.
     */
    public static void register() {
        // Client-to-server types. Their receivers are attached further down, after each type is
        // already registered.
        PayloadTypeRegistry.playC2S().register(ApplySequencePayload.TYPE, ApplySequencePayload.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(ApplyPosePayload.TYPE, ApplyPosePayload.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(ApplyWeaponCategoryPayload.TYPE, ApplyWeaponCategoryPayload.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(SummonCommandPayload.TYPE, SummonCommandPayload.STREAM_CODEC);
        // Server-to-client types get no receiver here. The server only needs them registered so
        // ServerPlayNetworking.send can encode them.
        PayloadTypeRegistry.playS2C().register(SummonSyncPayload.TYPE, SummonSyncPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(BeamPayload.TYPE, BeamPayload.STREAM_CODEC);
        // Every receiver in this method follows this shape: it takes the player and payload from
        // the context and runs the NetworkManager handler inside context.server().execute. The
        // game-state work therefore runs as a server task rather than inline in the packet
        // callback.
        ServerPlayNetworking.registerGlobalReceiver(SummonCommandPayload.TYPE, (payload, context) -> context.server().execute(() -> NetworkManager.handleSummonCommand(context.player(), payload)));
        // Fabric passes the tracked entity first and the player second.
        // NetworkManager.onStartTracking takes them in the opposite order, so the arguments are
        // swapped here.
        EntityTrackingEvents.START_TRACKING.register((trackedEntity, player) -> NetworkManager.onStartTracking(player, trackedEntity));

        // ExtractStyle is registered here, but its receiver is attached only after the HitboxClaim
        // pair. That is valid as long as the type registration stays above the receiver.
        PayloadTypeRegistry.playC2S().register(ExtractStylePayload.TYPE, ExtractStylePayload.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(SwungAttackPayload.TYPE, SwungAttackPayload.STREAM_CODEC);
        ServerPlayNetworking.registerGlobalReceiver(SwungAttackPayload.TYPE, (payload, context) -> context.server().execute(() -> NetworkManager.handleSwungAttack(context.player(), payload)));

        PayloadTypeRegistry.playC2S().register(HitboxClaimPayload.TYPE, HitboxClaimPayload.STREAM_CODEC);
        ServerPlayNetworking.registerGlobalReceiver(HitboxClaimPayload.TYPE, (payload, context) -> context.server().execute(() -> NetworkManager.handleHitboxClaims(context.player(), payload)));
        ServerPlayNetworking.registerGlobalReceiver(ExtractStylePayload.TYPE, (payload, context) -> context.server().execute(() -> NetworkManager.handleExtractStyle(context.player(), payload)));

        // Sync payloads the server pushes to clients through the send helpers below, such as
        // sendLearnedToClient and sendCooldownsToClient.
        PayloadTypeRegistry.playS2C().register(SyncLearnedPayload.TYPE, SyncLearnedPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(SyncDefaultStylesPayload.TYPE, SyncDefaultStylesPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(SyncEquipmentPayload.TYPE, SyncEquipmentPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(SyncAffixesPayload.TYPE, SyncAffixesPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(SyncLootPayload.TYPE, SyncLootPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(SyncAttackOverridesPayload.TYPE, SyncAttackOverridesPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(SyncCooldownsPayload.TYPE, SyncCooldownsPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(HoldComboPayload.TYPE, HoldComboPayload.STREAM_CODEC);
        // Stack equipment is client-sent, so its type goes to playC2S and gets a server receiver
        // right away.
        PayloadTypeRegistry.playC2S().register(ApplyStackEquipmentPayload.TYPE, ApplyStackEquipmentPayload.STREAM_CODEC);
        ServerPlayNetworking.registerGlobalReceiver(ApplyStackEquipmentPayload.TYPE,
                (payload, context) -> context.server().execute(() -> NetworkManager.handleApplyStackEquipment(context.player(), payload)));
        PayloadTypeRegistry.playS2C().register(AlignComboPayload.TYPE, AlignComboPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(SwingHastePayload.TYPE, SwingHastePayload.STREAM_CODEC);

        // The ApplySequence, ApplyPose and ApplyWeaponCategory receivers sit well below their type
        // registrations near the top. Moving these three lines above those registrations would
        // break startup.
        ServerPlayNetworking.registerGlobalReceiver(ApplySequencePayload.TYPE, (payload, context) -> context.server().execute(() -> NetworkManager.handleApplySequence(context.player(), payload)));

        ServerPlayNetworking.registerGlobalReceiver(ApplyPosePayload.TYPE, (payload, context) -> context.server().execute(() -> NetworkManager.handleApplyPose(context.player(), payload)));

        ServerPlayNetworking.registerGlobalReceiver(ApplyWeaponCategoryPayload.TYPE, (payload, context) -> context.server().execute(() -> NetworkManager.handleApplyWeaponCategory(context.player(), payload)));

        // On join, learned data and default styles are sent from a server task. Both calls receive
        // the same value taken from the handler.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> server.execute(() -> {
            NetworkManager.syncLearned(handler.method_32311());
            NetworkManager.syncDefaultStyles(handler.method_32311());
        }));

        PayloadTypeRegistry.playC2S().register(EditConfigPayload.TYPE, EditConfigPayload.STREAM_CODEC);
        ServerPlayNetworking.registerGlobalReceiver(EditConfigPayload.TYPE,
                (payload, context) -> context.server().execute(() -> NetworkManager.handleEditConfig(context.player(), payload)));
        PayloadTypeRegistry.playS2C().register(SyncConfigPayload.TYPE, SyncConfigPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(SyncSpellLocksPayload.TYPE, SyncSpellLocksPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(SyncSkillGrantsPayload.TYPE, SyncSkillGrantsPayload.STREAM_CODEC);

        // This event fires both when a player joins and when data packs are reloaded for connected
        // players. The join case is skipped because the JOIN hook above already sends default
        // styles, so only reloads resend them here.
        ServerLifecycleEvents.SYNC_DATA_PACK_CONTENTS.register((player, joined) -> {
            if (!joined) NetworkManager.syncDefaultStyles(player);
        });
    }

    /**
     * Server-to-client helpers like this one send a single payload to one player. The payload's
     * type must have been registered with playS2C in register(), or the send fails.
     */
    public static void sendLearnedToClient(class_3222 player, SyncLearnedPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    public static void sendDefaultStylesToClient(class_3222 player, SyncDefaultStylesPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    public static void sendEquipmentToClient(class_3222 player, SyncEquipmentPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    public static void sendAffixesToClient(class_3222 player, SyncAffixesPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    public static void sendLootToClient(class_3222 player, SyncLootPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    public static void sendAttackOverridesToClient(class_3222 player, SyncAttackOverridesPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    public static void sendCooldownsToClient(class_3222 player, SyncCooldownsPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    public static void sendConfigToClient(class_3222 player, SyncConfigPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    public static void sendSpellLocksToClient(class_3222 player, SyncSpellLocksPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    public static void sendSkillGrantsToClient(class_3222 player, SyncSkillGrantsPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    /**
     * Client-to-server helpers send over the client's current play connection. They only make
     * sense on a client that is connected to a server.
     */
    public static void sendEditConfig(EditConfigPayload payload) {
        ClientPlayNetworking.send(payload);
    }

    @Environment(EnvType.CLIENT)
    public static void sendApplySequence(ApplySequencePayload payload) {
        ClientPlayNetworking.send(payload);
    }

    @Environment(EnvType.CLIENT)
    public static void sendApplyPose(ApplyPosePayload payload) {
        ClientPlayNetworking.send(payload);
    }

    public static void sendApplyWeaponCategory(ApplyWeaponCategoryPayload payload) {
        ClientPlayNetworking.send(payload);
    }

    public static void sendSummonCommand(SummonCommandPayload payload) {
        ClientPlayNetworking.send(payload);
    }

    /**
     * Sends summon state to one player. SummonSyncPayload is registered with playS2C next to the
     * SummonCommand request type.
     */
    public static void sendSummonToClient(class_3222 player, SummonSyncPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    @Environment(EnvType.CLIENT)
    public static void sendExtractStyle(ExtractStylePayload payload) {
        ClientPlayNetworking.send(payload);
    }

    /**
     * HoldCombo, AlignCombo and SwingHaste are server-to-client only. Nothing in register()
     * attaches a receiver for them on the server.
     */
    public static void sendHoldCombo(class_3222 player, HoldComboPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    public static void sendApplyStackEquipment(ApplyStackEquipmentPayload payload) {
        ClientPlayNetworking.send(payload);
    }

    public static void sendAlignCombo(class_3222 player, AlignComboPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    public static void sendSwingHaste(class_3222 player, SwingHastePayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    /**
     * Swung attacks and hitbox claims go from the client to the server. There they are handled by
     * handleSwungAttack and handleHitboxClaims as server tasks.
     */
    public static void sendSwungAttack(SwungAttackPayload payload) {
        ClientPlayNetworking.send(payload);
    }

    public static void sendHitboxClaims(HitboxClaimPayload payload) {
        ClientPlayNetworking.send(payload);
    }
}
