// Stand-in for the Starter Kit mod's StarterGearFunctions; not that mod's code.
package com.natamus.starterkit_common_fabric.functions;

import dev.architectury.event.events.common.LifecycleEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The kits by name, read from the config folder, and handing one to a player. */
public final class StarterGearFunctions {
    private static final Logger LOGGER = LoggerFactory.getLogger("starterkit");
    private static final Map<String, List<class_1799>> KITS = new LinkedHashMap<>();

    private StarterGearFunctions() {}

    /** The host calls this with the main entrypoints: the kits are read when the server starts. */
    public static void init() {
        LifecycleEvent.SERVER_STARTED.register(server -> loadKits(FabricLoader.getInstance().getConfigDir().resolve("starterkit")));
    }

    /** Reads each kit from <config>/starterkit/<kit>.txt: one stack a line, "<item id> [count]". */
    private static synchronized void loadKits(Path folder) {
        KITS.clear();
        if (!Files.isDirectory(folder)) return;
        try (Stream<Path> files = Files.list(folder)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".txt")).sorted().toList()) {
                String name = file.getFileName().toString().replaceFirst("\\.txt$", "");
                List<class_1799> stacks = new ArrayList<>();
                for (String line : Files.readAllLines(file)) {
                    String[] parts = line.trim().split("\\s+");
                    if (parts[0].isEmpty()) continue;
                    class_2960 id = class_2960.method_12829(parts[0]);
                    if (id == null || !class_7923.field_41178.method_10250(id)) {
                        LOGGER.error("Starter kit {}: unknown item {}", name, parts[0]);
                        continue;
                    }
                    stacks.add(new class_1799(class_7923.field_41178.method_10223(id), parts.length > 1 ? Integer.parseInt(parts[1]) : 1));
                }
                KITS.put(name, List.copyOf(stacks));
            }
        } catch (IOException | NumberFormatException e) {
            LOGGER.error("Cannot read the starter kits in {}: {}", folder, e.getMessage());
        }
        LOGGER.info("Starter kits: {}", KITS.keySet());
    }

    /**
     * Gives the player copies of the named kit's stacks; a blank name stands for the kit choice screen:
     * it gives nothing and tells the player the kits, picked with /starterkit give @s <kit>.
     * Returns the name of the kit given, or "" when there is no such kit or the name is blank.
     */
    public static String giveStarterKit(class_1657 player, class_2168 source, String kit) {
        String name;
        List<class_1799> stacks;
        synchronized (StarterGearFunctions.class) {
            name = kit == null ? "" : kit;
            if (name.isBlank()) player.method_7353(class_2561.method_43470("Choose a starter kit: " + KITS.keySet()
                    + ", with /starterkit give @s <kit>"), false);
            stacks = KITS.get(name);
        }
        if (stacks == null) return "";
        for (class_1799 stack : stacks) player.method_31548().method_7398(stack.method_7972());
        return name;
    }
}
