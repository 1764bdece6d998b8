// Stand-in for Minecraft's MinecraftServer; not Mojang's code.
package net.minecraft.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import net.minecraft.class_1887;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2370;
import net.minecraft.class_2378;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_2989;
import net.minecraft.class_2991;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3300;
import net.minecraft.class_3324;
import net.minecraft.class_4309;
import net.minecraft.class_52;
import net.minecraft.class_5321;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_5455;
import net.minecraft.class_7157;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8110;
import net.minecraft.class_8111;
import net.minecraft.class_9383;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One server in the host's process: one overworld, its players, a command dispatcher, the dynamic
 * registries (damage types, enchantments, structures) and the data-pack loaded ones (loot tables).
 * Work handed to {@link #execute} runs at once, on the caller's thread.
 */
public class MinecraftServer implements Executor {
    private static final Logger LOGGER = LoggerFactory.getLogger("MinecraftServer");

    private final class_5455.class_6890 registryManager;
    /** The server's own registries, which take tags from the data pack like the static ones. */
    private final List<class_2370<?>> dynamicRegistries;
    private final class_3324 playerManager;
    private final class_2170 commandManager = new class_2170();
    private final class_2989 advancementLoader = new class_2989();
    private final class_2991 functionManager;
    private final class_3218 overworld;
    private class_9383.class_9385 reloadableRegistries;
    private Consumer<class_2561> console = text -> LOGGER.info(text.getString());
    private String hostName;
    private int ticks;

    public MinecraftServer() {
        class_2370<class_8110> damageTypes = new class_2370<>(class_7924.field_42534);
        class_8111.bootstrap((key, type) -> class_2378.method_10230(damageTypes, key.method_29177(), type));
        // Left empty here, whereas the game fills the enchantment registry from its built-in data
        // pack.
        class_2370<class_1887> enchantments = new class_2370<>(class_7924.field_41265);
        class_2370<class_3195> structures = new class_2370<>(class_7924.field_41246);
        // Only these ten structures, each built from nothing but its id; the game's structure
        // registry holds every vanilla structure, loaded with its full definition.
        for (String id : new String[] {"village_plains", "desert_pyramid", "jungle_pyramid", "mineshaft", "stronghold",
                "fortress", "bastion_remnant", "ancient_city", "end_city", "mansion"}) {
            class_2378.method_10230(structures, class_2960.method_60656(id), new class_3195(id));
        }
        this.registryManager = class_5455.of(damageTypes, enchantments, structures);
        this.dynamicRegistries = List.of(damageTypes, enchantments, structures);
        this.reloadableRegistries = new class_9383.class_9385(class_5455.of(new class_2370<class_52>(class_7924.field_50079)));
        this.playerManager = new class_3324();
        this.functionManager = new class_2991(this);
        this.overworld = new class_3218(this);
    }

    /** Where the server's own command source sends its feedback (the log by default). */
    public void setConsole(Consumer<class_2561> console) {
        this.console = console;
    }

    public class_5455.class_6890 method_30611() {
        return registryManager;
    }

    public class_7157 commandRegistryAccess() {
        return new class_7157(registryManager);
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_2170 method_3734() {
        return commandManager;
    }

    public class_2989 method_3851() {
        return advancementLoader;
    }

    public class_2991 method_3740() {
        return functionManager;
    }

    public class_3218 method_30002() {
        return overworld;
    }

    public Iterable<class_3218> method_3738() {
        // The game's server also lists the Nether and the End here.
        return List.of(overworld);
    }

    public int method_3780() {
        return ticks;
    }

    public class_9383.class_9385 method_58576() {
        return reloadableRegistries;
    }

    public class_52 getLootTable(class_2960 id) {
        return reloadableRegistries.method_58289().<class_52>method_30530(class_7924.field_50079).method_10223(id);
    }

    /** The server itself as a command source: operator level 4, at the world origin, feedback to the console. */
    public class_2168 method_3739() {
        // Placed at the origin; the game puts the server's command source at the overworld spawn
        // point.
        return new class_2168(this, overworld, null, class_243.field_1353, 4, "Server", false, console, console);
    }

    /** In single player, the first player to join is the host. */
    public void setHostName(String name) {
        this.hostName = name;
    }

    public boolean method_19466(GameProfile profile) {
        return hostName != null && profile != null && hostName.equals(profile.getName());
    }

    /** One tick: the counter, then every world. */
    public void tick() {
        ticks++;
        for (class_3218 world : method_3738()) world.tick();
    }

    @Override
    public void execute(Runnable task) {
        // The game's server runs a task at once only when it is called on the server thread, and
        // queues tasks that come from other threads.
        task.run();
    }

    /**
     * Loads the game's own data from a data pack: advancements, functions, and loot tables
     * ({@code loot_table/**.json}, decoded with the registered loot function types).
     */
    public void reloadData(class_3300 manager) {
        advancementLoader.load(manager);
        functionManager.load(manager);
        class_2370<class_52> tables = new class_2370<>(class_7924.field_50079);
        class_4309.loadJson(manager, "loot_table", new Gson()).forEach((id, json) -> {
            try {
                class_2378.method_10230(tables, id, class_52.fromJson(json.getAsJsonObject(), class_7923.field_41134::method_10223));
            } catch (Exception e) {
                LOGGER.error("Couldn't parse loot table {}", id, e);
            }
        });
        reloadableRegistries = new class_9383.class_9385(class_5455.of(tables));
        for (class_2378<?> registry : class_7923.field_41167) {
            if (registry instanceof class_2370<?> simple) loadTags(manager, simple);
        }
        dynamicRegistries.forEach(registry -> loadTags(manager, registry));
    }

    /** The registry's tags from {@code data/<ns>/tags/<registry>/}: entry ids and {@code #tag} references. */
    private static <T> void loadTags(class_3300 manager, class_2370<T> registry) {
        Map<class_2960, JsonElement> files = class_4309.loadJson(manager, "tags/" + registry.method_30517().method_29177().method_12832(), new Gson());
        Map<class_6862<T>, List<class_6880<T>>> tags = new LinkedHashMap<>();
        files.keySet().forEach(id -> tagEntries(registry, files, id, tags));
        registry.method_40257(tags);
    }

    private static <T> List<class_6880<T>> tagEntries(class_2370<T> registry, Map<class_2960, JsonElement> files, class_2960 id,
                                                     Map<class_6862<T>, List<class_6880<T>>> tags) {
        class_6862<T> key = class_6862.method_40092(registry.method_30517(), id);
        List<class_6880<T>> entries = tags.get(key);
        if (entries != null) return entries;
        entries = new ArrayList<>();
        // Put before resolving, so a tag naming itself through others ends instead of looping.
        tags.put(key, entries);
        JsonElement file = files.get(id);
        if (file == null) return entries;
        for (JsonElement value : file.getAsJsonObject().getAsJsonArray("values")) {
            String ref = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
            if (ref.startsWith("#")) {
                entries.addAll(tagEntries(registry, files, class_2960.method_60654(ref.substring(1)), tags));
            } else {
                // Unknown ids are skipped, and the "required" flag of an object entry is ignored;
                // the game rejects the whole tag when a required entry is missing.
                registry.method_46746(class_5321.method_29179(registry.method_30517(), class_2960.method_60654(ref))).ifPresent(entries::add);
            }
        }
        return entries;
    }
}
