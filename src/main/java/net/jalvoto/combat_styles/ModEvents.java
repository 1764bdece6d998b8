/*
 * Connects the mod to Architectury's common events from one static register method. It wires
 * command trees on command registration, skill-state transfer on player clone, fifteen server data
 * reload listeners, a wipe of server-process data on stop, config overrides plus an integrity
 * check on start, per-player cleanup on quit, and a post-tick pass. The tick pass first advances
 * server-wide timers against one tick value, then runs per-player updates for every online player
 * and decides whether to send that player a sync. scheduledActor gives CombatScheduler a way to
 * resolve entities by id.
 */
package net.jalvoto.combat_styles;

import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.architectury.registry.ReloadListenerRegistry;

import java.util.UUID;

import net.minecraft.class_1309;
import net.minecraft.class_3264;
import net.minecraft.server.MinecraftServer;
import net.jalvoto.combat_styles.actor.ActorMemory;
import net.jalvoto.combat_styles.affix.AffixLoader;
import net.jalvoto.combat_styles.affix.AffixMechanics;
import net.jalvoto.combat_styles.affix.CombatEffectDealer;
import net.jalvoto.combat_styles.affix.ProjectileUpkeep;
import net.jalvoto.combat_styles.api.CombatScheduler;
import net.jalvoto.combat_styles.command.ClassKitCommand;
import net.jalvoto.combat_styles.command.CombatStylesCommand;
import net.jalvoto.combat_styles.command.SkillChoiceCommand;
import net.jalvoto.combat_styles.compat.SpellEngineCompat;
import net.jalvoto.combat_styles.compat.SpellParentLoader;
import net.jalvoto.combat_styles.compat.puffish.TreeRequirementLoader;
import net.jalvoto.combat_styles.damage.CritGroupLoader;
import net.jalvoto.combat_styles.entity.AbilityGrants;
import net.jalvoto.combat_styles.entity.ScriptedAbilityLoader;
import net.jalvoto.combat_styles.entity.SummonCaps;
import net.jalvoto.combat_styles.entity.SummonCompanions;
import net.jalvoto.combat_styles.entity.SummonHooks;
import net.jalvoto.combat_styles.entity.SummonLifecycle;
import net.jalvoto.combat_styles.equipment.CombatState;
import net.jalvoto.combat_styles.equipment.Cooldowns;
import net.jalvoto.combat_styles.equipment.DashGlide;
import net.jalvoto.combat_styles.equipment.DodgeState;
import net.jalvoto.combat_styles.equipment.EquipmentAttributes;
import net.jalvoto.combat_styles.equipment.EquipmentLoader;
import net.jalvoto.combat_styles.equipment.EquipmentProviders;
import net.jalvoto.combat_styles.equipment.EquipmentRuntime;
import net.jalvoto.combat_styles.equipment.Gates;
import net.jalvoto.combat_styles.equipment.IFrameState;
import net.jalvoto.combat_styles.equipment.MissTracker;
import net.jalvoto.combat_styles.equipment.PendingGrants;
import net.jalvoto.combat_styles.equipment.PlayerTags;
import net.jalvoto.combat_styles.equipment.SpellLockState;
import net.jalvoto.combat_styles.equipment.StateEdges;
import net.jalvoto.combat_styles.equipment.SummonProfiles;
import net.jalvoto.combat_styles.kit.KitHookLoader;
import net.jalvoto.combat_styles.kit.KitHooks;
import net.jalvoto.combat_styles.loot.BookRollLoader;
import net.jalvoto.combat_styles.loot.DropPoolLoader;
import net.jalvoto.combat_styles.loot.EquipmentTagLoader;
import net.jalvoto.combat_styles.loot.WeaponRollLoader;
import net.jalvoto.combat_styles.network.ConfigEditHandler;
import net.jalvoto.combat_styles.network.NetworkManager;
import net.jalvoto.combat_styles.skill.SkillHooks;
import net.jalvoto.combat_styles.style.CustomAttackLoader;
import net.jalvoto.combat_styles.style.CustomStyleLoader;
import net.jalvoto.combat_styles.style.DefaultStyleLoader;
import net.jalvoto.combat_styles.style.MovesetProjection;
import net.jalvoto.combat_styles.style.StyleConfigs;
import net.jalvoto.combat_styles.style.StyleIndexReloader;

/**
 * Cross-loader event wiring through Architectury's event registrations.
 */
public final class ModEvents {

    /**
     * Private constructor, since every member is static and the class is never instantiated.
     */
    private ModEvents() {}

    /** How often (in ticks) every player is re-synced even when nothing changed. */
    private static final int COOLDOWN_SYNC_INTERVAL = 5;

    /**
     * Each block below hands a lambda to an event, so the work inside runs later when that event
     * fires, not during this call.
     */
    public static void register() {
        // All three command trees are added to the same dispatcher each time commands are
        // registered.
        CommandRegistrationEvent.EVENT.register((dispatcher, registry, selection) -> {
            CombatStylesCommand.register(dispatcher);
            SkillChoiceCommand.register(dispatcher);
            ClassKitCommand.register(dispatcher);
        });

        PlayerEvent.PLAYER_CLONE.register((oldPlayer, newPlayer, wonGame) -> {
            // Skill state carries over to the cloned player (respawn or dimension change).
            SkillHooks.cloned(oldPlayer, newPlayer);
        });

        // server data reload listeners
        ReloadListenerRegistry.register(
                class_3264.field_14190,
                new AffixLoader(),
                CombatStyles.id("style_affixes"));
        // Every listener uses the same resource type constant and a distinct path passed to
        // CombatStyles.id, so each loader is registered under its own id.
        ReloadListenerRegistry.register(
                class_3264.field_14190,
                new CustomAttackLoader(),
                CombatStyles.id("custom_attacks"));
        ReloadListenerRegistry.register(
                class_3264.field_14190,
                new CustomStyleLoader(),
                CombatStyles.id("custom_styles"));
        ReloadListenerRegistry.register(
                class_3264.field_14190,
                new EquipmentLoader(),
                CombatStyles.id("equipment"));
        ReloadListenerRegistry.register(
                class_3264.field_14190,
                new DefaultStyleLoader(),
                CombatStyles.id("default_styles"));
        ReloadListenerRegistry.register(
                class_3264.field_14190,
                new WeaponRollLoader(),
                CombatStyles.id("weapon_rolls"));
        ReloadListenerRegistry.register(
                class_3264.field_14190,
                new CritGroupLoader(),
                CombatStyles.id("crit_groups"));
        ReloadListenerRegistry.register(
                class_3264.field_14190,
                new DropPoolLoader(),
                CombatStyles.id("equipment_drops"));
        ReloadListenerRegistry.register(
                class_3264.field_14190,
                new BookRollLoader(),
                CombatStyles.id("style_books"));
        ReloadListenerRegistry.register(
                class_3264.field_14190,
                new ScriptedAbilityLoader(),
                CombatStyles.id("summon_abilities"));
        ReloadListenerRegistry.register(
                class_3264.field_14190,
                new EquipmentTagLoader(),
                CombatStyles.id("equipment_tags"));
        ReloadListenerRegistry.register(
                class_3264.field_14190,
                new SpellParentLoader(),
                CombatStyles.id("spell_parents"));
        ReloadListenerRegistry.register(
                class_3264.field_14190,
                new StyleIndexReloader(),
                CombatStyles.id("style_index"));
        ReloadListenerRegistry.register(
                class_3264.field_14190,
                new TreeRequirementLoader(),
                CombatStyles.id("tree_requirements"));
        ReloadListenerRegistry.register(
                class_3264.field_14190,
                new KitHookLoader(),
                CombatStyles.id("starter_kit_hooks"));

        // server stopped: drop the server-process data so the next world starts clean
        LifecycleEvent.SERVER_STOPPED.register(server -> {
            // The reload listeners fill these stores again when data next loads, so clearing here
            // leaves no definitions from the stopped server behind.
            ServerDataReset.clear();
        });

        // server started: applies layered style config overrides, then checks data integrity
        LifecycleEvent.SERVER_STARTED.register(server -> {
            // reloadAll runs before verify, so the integrity check sees the style configs with
            // overrides already applied.
            StyleConfigs.reloadAll();
            DataIntegrity.verify();
        });

        // Drop per-player state when a player leaves.
        PlayerEvent.PLAYER_QUIT.register(player -> {
            // Each store below is cleared with the player's method_5667 value, and a store left
            // out of this list would keep that player's entries after they leave.
            ActorMemory.forget(player.method_5667());
            PendingGrants.forget(player.method_5667());
            KitHooks.forget(player.method_5667());
            SummonHooks.forget(player.method_5667());
            // Unlike the other stores, summon cleanup is also passed the server from method_5682
            // along with the key.
            SummonLifecycle.clearOwned(
                    player.method_5682(), player.method_5667());
            SummonCompanions.forget(player.method_5667());
            SummonCaps.forget(player.method_5667());
            SummonProfiles.forget(player.method_5667());
            DodgeState.forget(player.method_5667());
            IFrameState.forget(player.method_5667());
            DashGlide.forget(player.method_5667());
            PlayerTags.forget(player.method_5667());
            NetworkManager.forgetCooldownSync(player.method_5667());
            AbilityGrants.forget(player.method_5667());
            // SkillHooks gets the whole player object, after every keyed store above has been
            // cleared.
            SkillHooks.quit(player);
        });

        // server tick: timers, per-player updates and cooldown sync
        TickEvent.SERVER_POST.register(server -> {
            // Server-wide timers and queues run first, in this fixed order, before any per-player
            // step.
            SkillHooks.tick(server);
            EquipmentProviders.advance();
            ConfigEditHandler.flush(server);
            // One tick value, read from the level returned by method_30002, drives every timer
            // this tick, so all expiries compare against the same number.
            long tickNow = server.method_30002().method_8510();
            AffixMechanics.tickExpiries(tickNow);
            CombatEffectDealer.tickPending(tickNow);
            // The cast gives the lambda the type CombatScheduler.EntityLookup, and scheduled tasks
            // resolve their actors through scheduledActor, which can return null.
            CombatScheduler.tick(
                    tickNow,
                    (CombatScheduler.EntityLookup) uuid -> scheduledActor(server, uuid));
            ProjectileUpkeep.tick();
            AbilityGrants.tick(server);
            EquipmentRuntime.tickCooldowns(tickNow);
            MissTracker.tick(tickNow);
            DodgeState.tick(tickNow);
            IFrameState.tick(tickNow);
            // The loop covers every player listed by method_14571, and each per-player step sees
            // timers already advanced to tickNow.
            for (var player : server.method_3760().method_14571()) {
                DashGlide.tick(player);
                EquipmentRuntime.tickHolds(player);
                Gates.tick(player);
                StateEdges.tick(player);
                MovesetProjection.project(player);
                EquipmentAttributes.sync(player);
                SummonHooks.keepAlive(player);
                SummonCompanions.tick(player);
                // Spell lock tracking runs only when SpellEngineCompat reports that mod as loaded.
                if (SpellEngineCompat.isLoaded()) {
                    SpellLockState.update(player);
                }
                // Sync when any tracked state changed, or on the periodic heartbeat.
                boolean windows = Gates.consumeChanged(player);
                // Each consume call is stored in its own local before the test, so all four run
                // every tick, whereas inside the || chain a true earlier flag would skip the later
                // calls.
                boolean combat = CombatState.consumeChanged(player);
                boolean tags = PlayerTags.consumeChanged(player);
                boolean cooldowns = Cooldowns.consumeChanged(player);
                // With an interval of 5, a player is synced at tickNow 100 and 105 whatever the
                // flags, and at 101 to 104 only if a flag came back true.
                if (windows || combat || tags || cooldowns || tickNow % COOLDOWN_SYNC_INTERVAL == 0) {
                    NetworkManager.syncCooldowns(player, "");
                }
            }
        });
    }

    /** Entity lookup for scheduled tasks: online players first, then the loaded
     * levels. Returns null when no living entity has the id. */
    private static class_1309 scheduledActor(
            MinecraftServer server, UUID uuid) {
        // Online players are checked first via method_14602, so a player id resolves without
        // scanning any level.
        var online = server.method_3760().method_14602(uuid);
        if (online != null) return online;
        // Otherwise every level from method_3738 is scanned in iteration order, and the first
        // class_1309 match is returned.
        for (var level : server.method_3738()) {
            var entity = level.method_14190(uuid);
            // A match that is not a class_1309 does not end the search, and the loop moves on to
            // the next level.
            if (entity instanceof class_1309 living) return living;
        }
        // Null means no level held a living entity with this id, and the scheduler receives that
        // null through the lookup.
        return null;
    }
}
