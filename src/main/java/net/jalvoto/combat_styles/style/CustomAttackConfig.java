/*
 * Loads, saves and deletes custom attacks kept as JSON files in the config folder, and keeps a map
 * of the loaded ones by id. reload rebuilds that map from disk, save writes a file and adds to the
 * map, and delete removes both. Save and delete name the file from the id, with colons turned into
 * underscores.
 */
package net.jalvoto.combat_styles.style;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.config.ConfigPaths;

public final class CustomAttackConfig {

    private static final String EXTENSION = ".json";
    /**
     * Insertion order follows file listing order on reload and save order afterwards. Because ids
     * are keys, a later file with the same id replaces the earlier entry.
     */
    private static final Map<String, CustomAttack> LOADED = new LinkedHashMap<>();

    private CustomAttackConfig() {
    }

    public static Path directory() {
        return ConfigPaths.of("custom_attacks");
    }

    public static Map<String, CustomAttack> loaded() {
        // Returns an immutable snapshot; Map.copyOf does not keep LOADED's order.
        return Map.copyOf(LOADED);
    }

    public static void forgetAll() {
        LOADED.clear();
    }

    public static int reload() {
        // The map is cleared before the directory check, so a missing folder leaves nothing loaded
        // and returns 0.
        LOADED.clear();
        Path dir = directory();
        if (!Files.isDirectory(dir)) {
            return 0;
        }
        try (Stream<Path> files = Files.list(dir)) {
            // Only names ending in .json are read. Each file is handled on its own, so a bad file
            // is logged and skipped without stopping the rest.
            files.filter(p -> p.toString().endsWith(EXTENSION)).forEach(file -> {
                try {
                    JsonElement json = JsonParser.parseString(Files.readString(file));
                    // resultOrPartial logs decode errors but still keeps a partial result if the
                    // codec produced one.
                    CustomAttack.CODEC.parse(JsonOps.INSTANCE, json)
                            .resultOrPartial(err -> CombatStyles.LOGGER.error("Invalid custom attack {}: {}", file.getFileName(), err))
                            .ifPresent(attack -> LOADED.put(attack.id(), attack));
                } catch (IOException | RuntimeException e) {
                    CombatStyles.LOGGER.error("Failed to read custom attack {}", file.getFileName(), e);
                }
            });
        } catch (IOException e) {
            CombatStyles.LOGGER.error("Failed to list custom attacks", e);
        }
        if (!LOADED.isEmpty()) {
            CombatStyles.LOGGER.info("Loaded {} custom attacks from config", LOADED.size());
        }
        return LOADED.size();
    }

    public static boolean isFromConfig(String styleId) {
        return LOADED.containsKey(styleId);
    }

    public static boolean delete(String styleId) {
        if (styleId == null || !LOADED.containsKey(styleId)) {
            return false;
        }
        // The path is rebuilt from the id, for example "mod:spin" becomes "mod_spin.json", not
        // taken from the file reload read. deleteIfExists treats a missing file as success.
        Path file = directory().resolve(styleId.replace(':', '_') + EXTENSION);
        try {
            Files.deleteIfExists(file);
        } catch (IOException e) {
            CombatStyles.LOGGER.error("Failed to delete custom attack {}", styleId, e);
            // On an I/O error the entry stays in the map and the method returns false.
            return false;
        }
        LOADED.remove(styleId);
        return true;
    }

    public static boolean save(CustomAttack attack) {
        if (attack == null) {
            return false;
        }
        Path dir = directory();
        try {
            // The folder is created on demand, so save works even when reload found no directory.
            Files.createDirectories(dir);
        } catch (IOException e) {
            CombatStyles.LOGGER.error("Failed to create custom attack folder", e);
            return false;
        }
        String name = attack.id().replace(':', '_') + EXTENSION;
        // The map is updated only after the pretty-printed file is written; an encode or write
        // failure is logged and the method returns false.
        return CustomAttack.CODEC.encodeStart(JsonOps.INSTANCE, attack)
                .resultOrPartial(err -> CombatStyles.LOGGER.error("Failed to encode custom attack {}: {}", attack.id(), err))
                .map(json -> {
                    try {
                        Files.writeString(dir.resolve(name), new GsonBuilder().setPrettyPrinting().create().toJson(json));
                        LOADED.put(attack.id(), attack);
                        return true;
                    } catch (IOException e) {
                        CombatStyles.LOGGER.error("Failed to write custom attack {}", attack.id(), e);
                        return false;
                    }
                })
                .orElse(false);
    }
}
