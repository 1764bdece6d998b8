/*
 * Wires up the client side on Fabric. It registers keybinds, tooltip binding and attack reporting,
 * then one receiver per server payload; each receiver schedules its update through the client's
 * execute before touching a client-side store. It also clears client state on disconnect and
 * builds arc tooltip components. It registers the slash wave renderer, draws the cooldown HUD, and
 * at the end of every client tick advances per-tick state and refreshes the tooltip expansion
 * flag.
 */
package net.jalvoto.combat_styles.fabric.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.TooltipComponentCallback;
import net.minecraft.class_437;
import net.jalvoto.combat_styles.client.ClientActivationTick;
import net.jalvoto.combat_styles.client.ClientBeams;
import net.jalvoto.combat_styles.client.ClientConfigSync;
import net.jalvoto.combat_styles.client.ClientDisconnect;
import net.jalvoto.combat_styles.client.ClientStyleData;
import net.jalvoto.combat_styles.client.ClientSummons;
import net.jalvoto.combat_styles.client.ClientTooltipBinding;
import net.jalvoto.combat_styles.client.CooldownHud;
import net.jalvoto.combat_styles.client.CooldownMirror;
import net.jalvoto.combat_styles.client.KeybindHandler;
import net.jalvoto.combat_styles.client.SlashWaveRenderer;
import net.jalvoto.combat_styles.client.SwungAttackReporter;
import net.jalvoto.combat_styles.client.tooltip.ArcTooltipComponent;
import net.jalvoto.combat_styles.client.tooltip.ArcTooltipData;
import net.jalvoto.combat_styles.entity.ModEntities;
import net.jalvoto.combat_styles.equipment.ComboHold;
import net.jalvoto.combat_styles.equipment.EquipmentProviders;
import net.jalvoto.combat_styles.equipment.EquipmentRegistry;
import net.jalvoto.combat_styles.equipment.SpellLockState;
import net.jalvoto.combat_styles.equipment.SwingHaste;
import net.jalvoto.combat_styles.network.AlignComboPayload;
import net.jalvoto.combat_styles.network.BeamPayload;
import net.jalvoto.combat_styles.network.HoldComboPayload;
import net.jalvoto.combat_styles.network.SummonSyncPayload;
import net.jalvoto.combat_styles.network.SwingHastePayload;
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
import net.jalvoto.combat_styles.skill.SkillGrants;
import net.jalvoto.combat_styles.style.AttackOverrides;
import net.jalvoto.combat_styles.style.ClientTooltipState;

public class CombatStylesFabricClient implements ClientModInitializer {

    /** Applies the synced default styles on the client. */
    private static void acceptDefaults(SyncDefaultStylesPayload payload) {
        payload.applyToClient();
    }

    @Override
    public void onInitializeClient() {
        // Register keybinds
        KeybindHandler.register();

        // Tooltip binding and swung-attack reporting are registered before any payload receiver.
        ClientTooltipBinding.register();

        net.jalvoto.combat_styles.client.SwungAttackReporter.register();

        // Queue the held combo and apply it right away.
        ClientPlayNetworking.registerGlobalReceiver(HoldComboPayload.TYPE, (payload, context) -> context.client().execute(() -> {
            // Queueing and applying happen in the same scheduled task, so the held combo takes
            // effect at once instead of waiting for a later tick.
            ComboHold.queue(context.player(), payload.slots());
            ComboHold.apply(context.player());
        }));

        // Beam and summon payloads go to their client stores whole, without being unpacked here.
        ClientPlayNetworking.registerGlobalReceiver(BeamPayload.TYPE,
                (payload, context) -> context.client().execute(() -> net.jalvoto.combat_styles.client.ClientBeams.accept(payload)));

        ClientPlayNetworking.registerGlobalReceiver(SummonSyncPayload.TYPE,
                (payload, context) -> context.client().execute(() -> net.jalvoto.combat_styles.client.ClientSummons.accept(payload)));

        // Alignment only passes the combo to ComboHold.align; unlike the hold receiver, it queues
        // nothing.
        ClientPlayNetworking.registerGlobalReceiver(AlignComboPayload.TYPE, (payload, context) -> context.client().execute(() -> {
            ComboHold.align(context.player(), payload.combo());
        }));

        // hitboxOrNull may return null, and SwingHaste.accept receives that value as it is.
        ClientPlayNetworking.registerGlobalReceiver(SwingHastePayload.TYPE,
                (payload, context) -> context.client().execute(() -> SwingHaste.accept(
                        context.player(), payload.ratio(), payload.swings(), payload.hitboxOrNull())));

        // Learned copies and variants arrive in one payload and are handed over in a single call,
        // so both update in the same task.
        ClientPlayNetworking.registerGlobalReceiver(SyncLearnedPayload.TYPE, (payload, context) -> context.client().execute(() -> {
            ClientStyleData.accept(payload.copies(), payload.variants());
        }));

        ClientPlayNetworking.registerGlobalReceiver(SyncDefaultStylesPayload.TYPE, (payload, context) -> context.client().execute(() -> {
            // Goes through acceptDefaults, which only calls applyToClient on the payload.
            acceptDefaults(payload);
        }));

        // Definitions travel with their fromData and overridden values, and all three reach
        // EquipmentRegistry in one call.
        ClientPlayNetworking.registerGlobalReceiver(SyncEquipmentPayload.TYPE, (payload, context) -> context.client()
                .execute(() -> EquipmentRegistry.acceptSync(
                        payload.definitions(), payload.fromData(), payload.overridden())));

        // The method reference defers applyToClient to the client executor in the same way the
        // lambdas do.
        ClientPlayNetworking.registerGlobalReceiver(SyncAffixesPayload.TYPE,
                (payload, context) -> context.client().execute(payload::applyToClient));

        ClientPlayNetworking.registerGlobalReceiver(SyncLootPayload.TYPE,
                (payload, context) -> context.client().execute(payload::applyToClient));

        ClientPlayNetworking.registerGlobalReceiver(SyncAttackOverridesPayload.TYPE, (payload, context) -> context.client()
                .execute(() -> AttackOverrides.acceptSync(payload.overrides())));

        // Converts the payload with toState before SpellLockState receives it; the skill grant
        // receiver below does the same with toView.
        ClientPlayNetworking.registerGlobalReceiver(SyncSpellLocksPayload.TYPE,
                (payload, context) -> context.client()
                        .execute(() -> net.jalvoto.combat_styles.equipment.SpellLockState.accept(payload.toState())));

        ClientPlayNetworking.registerGlobalReceiver(SyncSkillGrantsPayload.TYPE,
                (payload, context) -> context.client()
                        .execute(() -> net.jalvoto.combat_styles.skill.SkillGrants.accept(payload.toView())));

        // The config arrives as a raw JSON string, and ClientConfigSync parses it.
        ClientPlayNetworking.registerGlobalReceiver(SyncConfigPayload.TYPE,
                (payload, context) -> context.client().execute(() ->
                        net.jalvoto.combat_styles.client.ClientConfigSync.accept(payload.json())));

        // Clear client-side state on disconnect.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents.DISCONNECT.register(
                (handler, client) -> net.jalvoto.combat_styles.client.ClientDisconnect.clearAll());

        // Hands the four cooldown values to CooldownMirror together; its tick() is also called at
        // the end of every client tick below.
        ClientPlayNetworking.registerGlobalReceiver(SyncCooldownsPayload.TYPE,
                (payload, context) -> context.client()
                        .execute(() -> net.jalvoto.combat_styles.client.CooldownMirror
                                .accept(payload.remaining(), payload.total(), payload.armed(), payload.proc())));

        // Only ArcTooltipData becomes a component, using its shape, angle, reach and base reach;
        // returning null means this callback supplies no component for any other data.
        TooltipComponentCallback.EVENT.register(data -> {
            if (data instanceof ArcTooltipData arc) {
                return new ArcTooltipComponent(arc.shape(), arc.angle(), arc.reach(), arc.baseReach());
            }
            return null;
        });

        // Resolves the slash wave entity type with get() and binds SlashWaveRenderer's constructor
        // as its renderer factory.
        EntityRendererRegistry.register(ModEntities.SLASH_WAVE.get(), SlashWaveRenderer::new);

        // Passes CooldownHud the two dimension values read from graphics; tickDelta is not used.
        HudRenderCallback.EVENT.register((graphics, tickDelta) -> CooldownHud.render(
                graphics, graphics.method_51421(), graphics.method_51443()));

        // Runs in a fixed order each tick: EquipmentProviders advance first, then the cooldown
        // mirror ticks, then activation ticking.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            EquipmentProviders.advance();
            net.jalvoto.combat_styles.client.CooldownMirror.tick();
            net.jalvoto.combat_styles.client.ClientActivationTick.tick();
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Refreshes the expanded flag from class_437.method_25442 once per tick instead of on
            // input events.
            ClientTooltipState.setExpanded(class_437.method_25442());
        });
    }
}
