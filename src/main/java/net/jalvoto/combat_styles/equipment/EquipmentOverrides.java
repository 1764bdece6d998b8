/*
 * Keeps player-authored equipment definitions as JSON files in a config folder and mirrors them in
 * an in-memory map keyed by id. reload rebuilds that map from disk, save writes a file and then
 * caches the definition, clear deletes the file and drops the entry, and applyTo layers the map
 * over a set of loaded definitions. The loader calls reload before applyTo, so each resource
 * reload sees the folder's current contents.
 */
package net.jalvoto.combat_styles.equipment;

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

/**
 * Player-authored equipment, persisted as one JSON file per definition in the
 * {@code equipment_overrides} config folder. Overrides replace loaded definitions with the same id.
 */
public final class EquipmentOverrides {
    private static final String EXTENSION = ".json";
    private static final String FOLDER = "equipment_overrides";

    /**
     * A plain insertion-ordered map written by reload, load, save, clear and forgetAll.
     */
    private static final Map<String, EquipmentDefinition> OVERRIDES = new LinkedHashMap<>();

    private EquipmentOverrides() {
    }

    public static Path directory() {
        return ConfigPaths.of(FOLDER);
    }

    public static Map<String, EquipmentDefinition> all() {
        // Returns a snapshot, so callers never see later saves or clears.
        return Map.copyOf(OVERRIDES);
    }

    public static EquipmentDefinition get(String id) {
        return OVERRIDES.get(id);
    }

    public static boolean has(String id) {
        return OVERRIDES.containsKey(id);
    }

    public static void forgetAll() {
        OVERRIDES.clear();
    }

    /**
     * Clears first, so a missing folder leaves no overrides and returns 0 rather than keeping
     * stale entries.
     */
    public static int reload() {
        OVERRIDES.clear();
        Path directory = directory();
        if (!Files.isDirectory(directory)) return 0;
        try (Stream<Path> files = Files.list(directory)) {
            // Lists only the top level of the folder; two files with the same id leave whichever
            // one was read last.
            files.filter(Files::isRegularFile)
                    .filter(path -> path.toString().endsWith(EXTENSION))
                    .forEach(EquipmentOverrides::load);
        } catch (IOException exception) {
            CombatStyles.LOGGER.error("Unable to list {}", directory, exception);
        }
        return OVERRIDES.size();
    }

    private static void load(Path path) {
        try {
            // Failures are caught per file, so one bad file is logged and skipped without stopping
            // the rest.
            JsonElement json = JsonParser.parseString(Files.readString(path));
            EquipmentDefinition.CODEC.parse(JsonOps.INSTANCE, json)
                    .resultOrPartial(error -> CombatStyles.LOGGER.error(
                            "Failed to parse equipment override {}: {}", path, error))
                    .ifPresent(definition -> OVERRIDES.put(definition.id(), definition));
        } catch (IOException | RuntimeException exception) {
            CombatStyles.LOGGER.error("Failed to read equipment override {}", path, exception);
        }
    }

    /** One file per id, named after the id with ':' replaced by '_'. */
    public static boolean save(EquipmentDefinition definition) {
        // A null or blank id is refused before anything touches disk.
        if (definition == null || definition.id() == null || definition.id().isBlank()) return false;
        Path directory = directory();
        try {
            Files.createDirectories(directory);
        } catch (IOException exception) {
            CombatStyles.LOGGER.error("Failed to create equipment override folder", exception);
            return false;
        }
        // For example, id "mod:blade" is written to mod_blade.json.
        Path file = directory.resolve(fileName(definition.id()));
        return EquipmentDefinition.CODEC.encodeStart(JsonOps.INSTANCE, definition)
                .resultOrPartial(error -> CombatStyles.LOGGER.error(
                        "Failed to encode equipment override {}: {}", definition.id(), error))
                .map(json -> {
                    try {
                        // The map is updated only after the write succeeds, so a failed write
                        // leaves memory matching disk.
                        Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(json));
                        OVERRIDES.put(definition.id(), definition);
                        return true;
                    } catch (IOException exception) {
                        CombatStyles.LOGGER.error("Failed to write equipment override {}",
                                definition.id(), exception);
                        return false;
                    }
                })
                .orElse(false);
    }

    public static boolean clear(String id) {
        // Checks only the in-memory map, so a file on disk that was never loaded cannot be cleared
        // this way.
        if (id == null || !OVERRIDES.containsKey(id)) return false;
        try {
            // deleteIfExists treats an already missing file as success, so the entry is still
            // dropped.
            Files.deleteIfExists(directory().resolve(fileName(id)));
        } catch (IOException exception) {
            CombatStyles.LOGGER.error("Failed to delete equipment override {}", id, exception);
            return false;
        }
        OVERRIDES.remove(id);
        return true;
    }

    /**
     * Overlays the persisted overrides on the loaded definitions, replacing entries with the
     * same id. Returns the input unchanged when there are no overrides.
     */
    public static Map<String, EquipmentDefinition> applyTo(Map<String, EquipmentDefinition> loaded) {
        // Hands back the same instance, not a copy.
        if (OVERRIDES.isEmpty()) return loaded;
        Map<String, EquipmentDefinition> merged = new LinkedHashMap<>(loaded);
        // Overrides replace matching ids in place; ids only in the overrides are appended after
        // the loaded ones.
        merged.putAll(OVERRIDES);
        return merged;
    }

    private static String fileName(String id) {
        return id.replace(':', '_') + EXTENSION;
    }
}
