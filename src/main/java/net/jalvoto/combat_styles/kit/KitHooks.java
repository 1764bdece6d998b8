package net.jalvoto.combat_styles.kit;

import dev.architectury.platform.Platform;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_167;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8779;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.compat.PuffishCompat;
import net.jalvoto.combat_styles.equipment.AccessoryCompat;

/**
 * Connects combat styles to Starter Kit without depending on any of its classes: kits are bound
 * to players through the {@code starter_kit_hooks} a pack ships, and Starter Kit is only driven
 * through its command.
 */
public final class KitHooks {

    /** Starter Kit's mod id. */
    public static final String STARTER_KIT_MOD_ID = "starterkit";

    /**
     * Filled with the player's profile name.
     */
    private static final String STARTER_KIT_GIVE_COMMAND = "starterkit give %s";

    /** Permission level that kit commands and functions run at. */
    private static final int FUNCTION_PERMISSION_LEVEL = 2;

    /** How often, in ticks, {@link #tick} looks for players with no bound kit. */
    private static final int MIGRATION_INTERVAL = 20;

    /** Players mid-choice, mapped to whether the next kit hands out items. */
    private static final Map<UUID, Boolean> RECHOOSING = new ConcurrentHashMap<>();

    private KitHooks() {
    }

    /**
     * Called before Starter Kit gives {@code kit}. During a re-pick that should not hand out
     * items, binds the player to the kit's hook and returns true so the items are skipped.
     */
    public static boolean beforeGive(class_3222 player, String kit) {
        // Absent means no re-pick is pending, so Starter Kit gives the kit normally.
        Boolean givesItems = RECHOOSING.get(player.method_5667());
        if (givesItems == null) return false;

        // A blank kit leaves the pending entry in place for the next give.
        if (kit == null || kit.isBlank()) {
            return false;
        }

        KitHook hook = KitHookLoader.hooks().get(kit);

        // Items are skipped unless the re-pick or the hook asks for them.
        boolean skipItems = hook == null ? !givesItems : !givesItems && !hook.rechooseGivesItems();
        // A re-pick without items for a hook with rechoose_gives_items set still gives items;
        // afterGive then binds.
        if (!skipItems) {
            return false;
        }

        // Ends the re-pick. With a hook, bind still runs on_given, so only the items are left out;
        // with none, the player stays unbound.
        RECHOOSING.remove(player.method_5667());
        if (hook != null) bind(player, hook);

        return true;
    }

    /** Called after Starter Kit gave {@code kit}: binds the player and runs the hook's {@code on_given} actions. */
    public static void afterGive(class_3222 player, String kit) {
        if (kit == null || kit.isBlank()) return;
        // Cleared even when no hook matches, so giving an unhooked kit also ends the re-pick.
        RECHOOSING.remove(player.method_5667());

        KitHook hook = KitHookLoader.hooks().get(kit);
        // Without a hook the player stays unbound and tick checks them again.
        if (hook != null) bind(player, hook);
    }

    /** Periodically binds players who took a kit before they were marked as bound. */
    public static void tick(MinecraftServer server) {
        Map<String, KitHook> hooks = KitHookLoader.hooks();
        // No hooks means no scan; otherwise it runs on ticks divisible by 20, once a second at 20
        // ticks per second.
        if (hooks.isEmpty() || server.method_3780() % MIGRATION_INTERVAL != 0) return;

        for (class_3222 player : server.method_3760().method_14571()) {
            // Players mid re-pick are skipped so they are not bound from their old kit's
            // advancement or items.
            if (KitState.isBound(player) || RECHOOSING.containsKey(player.method_5667())) continue;
            migrate(server, player, hooks);
        }
    }

    /**
     * A player with no match stays unbound and is scanned again every interval.
     */
    private static void migrate(MinecraftServer server, class_3222 player, Map<String, KitHook> hooks) {
        // Advancements are checked for every hook before any item, so an earned advancement never
        // reruns on_given.
        for (KitHook hook : hooks.values()) {
            if (hasGivenAdvancement(server, player, hook)) {
                // The hook's grant advancement is done, so its actions already ran: only mark.
                KitState.markBound(player);
                return;
            }
        }

        // Otherwise look for an item carrying a hook's legacy custom data.
        List<class_1799> candidates = new ArrayList<>(AccessoryCompat.equipped(player));
        candidates.addAll(player.method_31548().field_7547);
        candidates.addAll(player.method_31548().field_7544);
        candidates.addAll(player.method_31548().field_7548);

        for (class_1799 stack : candidates) {
            // If one stack matches several hooks, the one bound follows the map's iteration order,
            // which Map.copyOf leaves unspecified.
            for (KitHook hook : hooks.values()) {
                if (matchesLegacy(stack, hook)) {
                    bind(player, hook);
                    CombatStyles.LOGGER.info("Bound legacy kit {} for {} from their signature item", hook.kit(), player.method_7334().getName());
                    return;
                }
            }
        }
    }

    private static boolean hasGivenAdvancement(MinecraftServer server, class_3222 player, KitHook hook) {
        for (KitAction action : hook.onGiven()) {
            // Only grant advancement actions count; revoke actions and other types are ignored.
            if (action.type() != KitAction.Type.ADVANCEMENT || !action.mode().equals(KitAction.MODE_GRANT)) continue;

            class_2960 id = class_2960.method_12829(action.value());
            class_8779 holder = id == null ? null : server.method_3851().method_12896(id);
            // Unparseable or unknown ids are skipped, and the advancement must be fully complete.
            if (holder != null && player.method_14236().method_12882(holder).method_740()) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchesLegacy(class_1799 stack, KitHook hook) {
        // An empty map would match every stack with custom data, since no entry could fail.
        if (stack.method_7960() || hook.legacyCustomData().isEmpty()) {
            return false;
        }

        class_9279 data = stack.method_57824(class_9334.field_49628);
        if (data == null) {
            return false;
        }

        class_2487 tag = data.method_57461();
        for (Map.Entry<String, String> entry : hook.legacyCustomData().entrySet()) {
            // Every entry must equal the stored value as a string; one mismatch rejects the stack.
            if (!entry.getValue().equals(tag.method_10558(entry.getKey()))) {
                return false;
            }
        }

        return true;
    }

    private static void bind(class_3222 player, KitHook hook) {
        // Marked before the actions run, so an action that throws does not leave the player to be
        // bound again by migration.
        KitState.markBound(player);
        run(player, hook.onGiven());
    }

    /**
     * Runs the {@code on_reset} actions of every loaded hook for the player.
     *
     * @return how many hooks had their {@code on_reset} actions run
     */
    public static int reset(class_3222 player) {
        int hooks = 0;
        // Every hook's on_reset runs, not just the player's kit, since only a bound flag is
        // stored; that flag stays set.
        for (KitHook hook : KitHookLoader.hooks().values()) {
            run(player, hook.onReset());
            hooks++;
        }

        // Let Puffish Skills re-check the player's trees after the reset actions.
        PuffishCompat.checkTreesNow(player);
        // Counts hooks, not actions, including hooks with an empty on_reset.
        return hooks;
    }

    /**
     * Resets the player and has Starter Kit give them a kit again.
     *
     * @param giveItems whether the next kit is to be handed its items
     * @return false if Starter Kit is not loaded or the player has no server, true once the
     *         command was run
     */
    public static boolean rechoose(class_3222 player, boolean giveItems) {
        if (!Platform.isModLoaded(STARTER_KIT_MOD_ID)) return false;

        // The reset comes first, so on_reset actions run before the new kit's on_given.
        reset(player);

        // Stored before the command runs so beforeGive sees it during the give.
        RECHOOSING.put(player.method_5667(), giveItems);

        MinecraftServer server = player.method_5682();
        // By this point the reset has run and the pending entry is stored.
        if (server == null) return false;

        class_2168 source = server.method_3739().method_9217();
        // Run from the server's source rather than the player's.
        server.method_3734().method_44252(source, String.format(STARTER_KIT_GIVE_COMMAND, player.method_7334().getName()));
        return true;
    }

    /** The names of all kits with a loaded hook. */
    public static List<String> kits() {
        // A fresh list on each call, in the map's iteration order, which is unspecified.
        return new ArrayList<>(KitHookLoader.hooks().keySet());
    }

    /** Drops any pending re-pick for the player. */
    public static void forget(UUID playerId) {
        // Without this the entry stays until the player's next give.
        RECHOOSING.remove(playerId);
    }

    private static void run(class_3222 player, List<KitAction> actions) {
        MinecraftServer server = player.method_5682();
        if (server == null) return;

        for (KitAction action : actions) {
            switch (action.type()) {
                case COMMAND -> server.method_3734().method_44252(source(player), action.value());

                case ADVANCEMENT -> advancement(server, player, action);

                case FUNCTION -> function(server, player, action);

                case TAG -> {
                    // Any mode other than add removes; parse only produces add or remove.
                    if (action.mode().equals(KitAction.MODE_ADD)) player.method_5780(action.value());
                    else player.method_5738(action.value());
                }

                case PUFFISH -> {
                    class_2960 id = class_2960.method_12829(action.value());
                    // Unparseable ids are skipped without a warning; a false result is reported as
                    // Puffish Skills missing.
                    if (id != null && !PuffishCompat.setCategoryUnlocked(player, id, action.mode().equals(KitAction.MODE_UNLOCK))) {
                        CombatStyles.LOGGER.warn("Starter kit hook wants Puffish category {}, but Puffish Skills is not installed", id);
                    }
                }
            }
        }
    }

    private static void advancement(MinecraftServer server, class_3222 player, KitAction action) {
        class_2960 id = class_2960.method_12829(action.value());
        class_8779 holder = id == null ? null : server.method_3851().method_12896(id);

        if (holder == null) {
            CombatStyles.LOGGER.warn("Starter kit hook names unknown advancement {}", action.value());
            return;
        }

        class_167 progress = player.method_14236().method_12882(holder);

        // Granting awards only criteria not yet obtained and revoking only obtained ones, so
        // repeating an action changes nothing.
        boolean grant = action.mode().equals(KitAction.MODE_GRANT);
        // Copied first, since awarding or revoking changes the criteria being iterated.
        List<String> criteria = new ArrayList<>();
        (grant ? progress.method_731() : progress.method_734()).forEach(criteria::add);

        for (String criterion : criteria) {
            if (grant) player.method_14236().method_12878(holder, criterion);
            else player.method_14236().method_12883(holder, criterion);
        }
    }

    private static void function(MinecraftServer server, class_3222 player, KitAction action) {
        class_2960 id = class_2960.method_12829(action.value());
        // An unparseable id is skipped without a warning, unlike an unknown one.
        if (id == null) return;

        server.method_3740().method_12905(id).ifPresentOrElse(
                function -> server.method_3740().method_12904(
                        function,
                        source(player)
                ),
                () -> CombatStyles.LOGGER.warn("Starter kit hook names unknown function {}", id)
        );
    }

    private static class_2168 source(class_3222 player) {
        // The player stays the source, so selectors and positions refer to them, at
        // FUNCTION_PERMISSION_LEVEL.
        return player.method_5671()
                .method_9206(FUNCTION_PERMISSION_LEVEL)
                .method_9217();
    }
}
