// Stand-in host (plays Fabric Loader and the game; not their code): one server with one world and player, and the client, in one process.
package host.game;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.architectury.registry.ReloadListenerRegistry;
import host.Host;
import host.Log;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import net.bettercombat.logic.WeaponRegistry;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.networking.PayloadLoopback;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1297;
import net.minecraft.class_1656;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_3302;
import net.minecraft.class_3695;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.server.MinecraftServer;
import net.spell_engine.api.spell.registry.SpellRegistry;

public final class Game implements Host.Session {
    /** The vanilla holder classes the game's bootstrap initializes before any mod code runs. */
    private static final String[] BOOTSTRAP = {
        "class_7924", "class_7923", "class_9334", "class_1802", "class_1299", "class_1294", "class_5134",
        "class_3417", "class_2398", "class_4140", "class_181", "class_8111"
    };
    static final String NAME = "Player";
    static final int OP_LEVEL = 2;

    final Path config;
    final Path datapack;
    final Mods mods = new Mods();
    final StringBuilder out = new StringBuilder();
    final Console console = new Console(this);
    MinecraftServer server;
    class_3218 world;
    class_3222 player;
    class_3244 connection;
    class_310 client;
    class_638 clientWorld;
    class_746 clientPlayer;
    class_634 clientConnection;
    /** Server entities and their client copies (single player keeps both worlds). */
    final Map<class_1297, class_1297> copies = new LinkedHashMap<>();
    /** Server entities the player has started tracking. */
    private final java.util.Set<class_1297> tracked = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    boolean running = true;
    /** Whether the player is in the world (the console's leave and join). */
    boolean joined;

    public Game(Path config, Path datapack, boolean remote) {
        this.config = config;
        this.datapack = datapack;
        FabricLoaderImpl.INSTANCE.setConfigDir(config);
        mods.register(FabricLoaderImpl.INSTANCE);
        bootstrap();
        mods.initMain();
        client = new class_310();
        client.integratedServer = !remote;
        // Tooltip data becomes a component through Fabric's callback, as the game's client asks it.
        net.minecraft.class_5684.DATA_FACTORY.factory = data ->
                net.fabricmc.fabric.api.client.rendering.v1.TooltipComponentCallback.EVENT.invoker().getComponent(data);
        mods.initClient();
        // The renderers the client entrypoints registered, as the game's dispatcher builds them.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.getFactories().forEach(client.method_1561()::register);
        startServer();
        join();
    }

    private static void bootstrap() {
        for (String name : BOOTSTRAP) {
            try {
                Class.forName("net.minecraft." + name, true, Game.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                Log.info("bootstrap: no " + name + " in this game");
            }
        }
    }

    // ---- server ----

    private void startServer() {
        server = new MinecraftServer();
        server.setConsole(text -> print(Console.show(text)));
        world = server.method_30002();
        registerCommands();
        reload();
        LifecycleEvent.SERVER_STARTED.invoker().stateChanged(server);
        Log.info("server started: config " + config.toAbsolutePath() + ", data pack " + datapack.toAbsolutePath());
    }

    /** The vanilla command the mod relies on, the stand-in mods' commands, then the mod's (the registration event). */
    private void registerCommands() {
        CommandDispatcher<class_2168> dispatcher = server.method_3734().method_9235();
        dispatcher.register(class_2170.method_9247("reload").requires(source -> source.method_9259(2)).executes(context -> {
            context.getSource().method_9226(() -> class_2561.method_43471("commands.reload.success"), true);
            reload();
            for (class_3222 p : server.method_3760().method_14571()) {
                ServerLifecycleEvents.SYNC_DATA_PACK_CONTENTS.invoker().onSyncDataPackContents(p, false);
            }
            return 0;
        }));
        com.natamus.starterkit_common_fabric.cmds.CommandStarterkit.register(dispatcher);
        CommandRegistrationEvent.EVENT.invoker().register(dispatcher, server.commandRegistryAccess(), class_2170.class_5364.INTEGRATED);
    }

    /** Loads the data pack: the game's own data, Better Combat's and Spell Engine's, then every registered reload listener. */
    void reload() {
        try {
            Files.createDirectories(datapack);
        } catch (IOException e) {
            Log.error("cannot create data pack folder " + datapack, e);
        }
        class_3300 manager = new class_3300.Folder(datapack);
        server.reloadData(manager);
        WeaponRegistry.loadAttributes(manager);
        SpellRegistry.load(manager);
        // The barrier here hands each listener's prepared data straight back, and both executors
        // run tasks on the calling thread, so each listener prepares and applies before the next
        // one starts; the game's reload prepares on worker threads and waits at this barrier until
        // every listener has prepared.
        class_3302.class_4045 ready = new class_3302.class_4045() {
            @Override
            public <T> CompletableFuture<T> method_18352(T prepared) {
                return CompletableFuture.completedFuture(prepared);
            }
        };
        for (class_3302 listener : ReloadListenerRegistry.getListeners(class_3264.field_14190)) {
            try {
                listener.method_25931(ready, manager, class_3695.EMPTY, class_3695.EMPTY, Runnable::run, Runnable::run).join();
            } catch (Throwable t) {
                Log.error("reload listener " + listener.method_22322() + " failed", t);
            }
        }
    }

    // ---- the player joins and leaves ----

    /** The player joins (again: the same server player, its data kept as the game saves it), with a new client world. */
    void join() {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + NAME).getBytes(StandardCharsets.UTF_8)), NAME);
        // Single player starts its server again; a remote client's leaving cleared the stores this process shares with the server.
        if (player != null) reload();
        if (player != null && client.method_1542()) LifecycleEvent.SERVER_STARTED.invoker().stateChanged(server);
        if (player == null) player = new class_3222(server, world, profile);
        copies.clear();
        tracked.clear();
        player.setPermissionLevel(OP_LEVEL);
        server.setHostName(NAME);

        clientConnection = new class_634(client, server.method_30611());
        client.setNetworkHandler(clientConnection);
        client.setResourceManager(new class_3300.Folder(class_3264.CLIENT_RESOURCES, List.of(datapack)));
        clientWorld = new class_638(clientConnection);
        client.field_1687 = clientWorld;
        clientPlayer = new class_746(client, clientWorld, profile);
        clientPlayer.setClientPermissionLevel(OP_LEVEL);
        client.field_1724 = clientPlayer;
        // What the client would send to the server: attacks and creative-inventory stacks.
        client.field_1761.attackSink = (attacker, target) -> {
            class_1297 real = world.method_8469(target.method_5628());
            if (real != null) player.method_7324(real);
        };
        // Stacks are taken whatever the player's game mode; the game's server accepts a creative
        // inventory action only from a player in creative mode.
        client.field_1761.creativeSink = (stack, slot) -> {
            int index = inventoryIndex(slot);
            if (index >= 0) player.method_31548().method_5447(index, stack.method_7972());
        };

        connection = server.method_3760().connect(player);
        clientPlayer.setId(player.method_5628());
        clientPlayer.setUuid(player.method_5667());
        clientWorld.addEntity(clientPlayer);
        PayloadLoopback.connect(player, client);
        ServerLifecycleEvents.SYNC_DATA_PACK_CONTENTS.invoker().onSyncDataPackContents(player, true);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(clientConnection, ClientPlayNetworking::send, client);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, payload -> ServerPlayNetworking.send(player, payload), server);
        sync();
        joined = true;
        Log.info(NAME + " joined (operator level " + OP_LEVEL + ")");
    }

    /** The player screen's slot numbers (hotbar 36-44, main 9-35, armor 5-8, off hand 45) as inventory indexes. */
    private static int inventoryIndex(int slot) {
        if (slot >= 36 && slot <= 44) return slot - 36;
        if (slot >= 9 && slot <= 35) return slot;
        if (slot >= 5 && slot <= 8) return 39 - (slot - 5);
        return slot == 45 ? class_1661.OFF_HAND_SLOT : -1;
    }

    /** The player leaves: the server's quit and the client's disconnect events; the client's screen, player and world stay to print. */
    void leave() {
        joined = false;
        PlayerEvent.PLAYER_QUIT.invoker().quit(player);
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, server);
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(clientConnection, client);
        server.method_3760().disconnect(player);
        PayloadLoopback.disconnect();
        client.setNetworkHandler(null);
        if (client.method_1542()) LifecycleEvent.SERVER_STOPPED.invoker().stateChanged(server); // single player stops its server
        Log.info(NAME + " left");
    }

    // ---- time ----

    /** One game tick: the server (worlds, then its tick event), then the client (input, screen, world, its tick event). */
    void tick() {
        server.tick();
        TickEvent.SERVER_POST.invoker().tick(server);
        sync();
        clientTick();
    }

    void clientTick() {
        client.method_1574();
        clientWorld.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }

    /**
     * What the server tells the client in single player: the player's inventory and abilities, and
     * where each spawned entity is (copies of removed ones go away).
     */
    void sync() {
        class_1661 from = player.method_31548();
        class_1661 to = clientPlayer.method_31548();
        for (int i = 0; i < from.method_5439(); i++) {
            if (!class_1799.method_7973(from.method_5438(i), to.method_5438(i))) to.method_5447(i, from.method_5438(i).method_7972());
        }
        to.field_7545 = from.field_7545;
        class_1656 a = player.method_31549();
        class_1656 b = clientPlayer.method_31549();
        b.field_7477 = a.field_7477;
        b.invulnerable = a.invulnerable;
        b.allowFlying = a.allowFlying;
        b.flying = a.flying;
        b.allowModifyWorld = a.allowModifyWorld;
        track();
        copies.entrySet().removeIf(e -> {
            class_1297 real = e.getKey();
            class_1297 copy = e.getValue();
            if (real.method_31481()) {
                clientWorld.removeEntity(copy);
                return true;
            }
            // Copies jump straight to the server position on every sync; the game's client instead
            // eases an entity toward the positions it receives over a few ticks.
            copy.method_5808(real.method_23317(), real.method_23318(), real.method_23321(), real.method_36454(), real.method_36455());
            return false;
        });
    }

    /**
     * The player tracks every entity of the one world (all are within view in single player): each
     * new server entity gets its client copy, if the console's spawn made none, and is announced
     * once through Fabric's start-tracking event, as the server does when an entity comes into view.
     */
    private void track() {
        tracked.removeIf(class_1297::method_31481);
        for (class_1297 real : world.method_27909()) {
            if (real == player || real.method_31481() || !tracked.add(real)) continue;
            if (!copies.containsKey(real)) {
                class_1297 copy = real.method_5864().method_5883(clientWorld);
                if (copy != null) {
                    copy.setId(real.method_5628());
                    copy.setUuid(real.method_5667());
                    copy.method_5808(real.method_23317(), real.method_23318(), real.method_23321(), real.method_36454(), real.method_36455());
                    clientWorld.addEntity(copy);
                    copies.put(real, copy);
                }
            }
            EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(real, player);
        }
    }

    /** Adds an entity to the server world and its copy (same network id and uuid) to the client world. */
    boolean spawn(class_1297 real, class_1297 copy) {
        if (!world.method_8649(real)) return false;
        if (copy != null) {
            copy.setId(real.method_5628());
            copy.setUuid(real.method_5667());
            copy.method_5808(real.method_23317(), real.method_23318(), real.method_23321(), real.method_36454(), real.method_36455());
            clientWorld.addEntity(copy);
            copies.put(real, copy);
        }
        return true;
    }

    class_1297 copyOf(class_1297 real) {
        return copies.get(real);
    }

    // ---- the console ----

    void print(String line) {
        out.append(line).append('\n');
    }

    @Override
    public String run(String line) {
        if (running) console.run(line);
        String printed = out.toString();
        out.setLength(0);
        return printed;
    }

    @Override
    public boolean running() {
        return running;
    }

    @Override
    public Object player() {
        return player;
    }

    @Override
    public void close() {
        if (!running) return;
        running = false;
        if (joined) leave();
        if (!client.method_1542()) LifecycleEvent.SERVER_STOPPED.invoker().stateChanged(server); // single player's stopped on leaving
        Log.info("server stopped");
    }
}
