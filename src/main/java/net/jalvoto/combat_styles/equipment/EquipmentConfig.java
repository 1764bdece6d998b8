/*
 * Maps each equipment id to a JSON file in the equipment config folder, and saves a definition by
 * encoding it with its codec and pretty-printing the JSON to that file. Folder-creation and write
 * failures are logged and reported as false instead of thrown.
 */
package net.jalvoto.combat_styles.equipment;

import com.google.gson.GsonBuilder;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.config.ConfigPaths;

/**
 * On-disk access to equipment definitions: one JSON file per equipment ID
 * in the equipment config folder.
 */
public final class EquipmentConfig {
    private static final String EXTENSION = ".json";

    private EquipmentConfig() {
    }

    public static Path directory() {
        return ConfigPaths.of("equipment");
    }

    /**
     * File for a given equipment id. Namespace colon becomes underscore.
     */
    public static Path fileFor(String id) {
        // For example, id "mymod:sword" maps to "mymod_sword.json"; only the colon is replaced.
        return directory().resolve(id.replace(':', '_') + EXTENSION);
    }

    /**
     * Writes a definition under {@code definition.id()}. False on encode,
     * directory-creation, or write failure.
     */
    public static boolean save(EquipmentDefinition definition) {
        // A null id would make fileFor throw, and a blank id would name a file with just the
        // extension.
        if (definition == null || definition.id() == null || definition.id().isBlank()) {
            return false;
        }
        Path directory = directory();
        try {
            // Needed because Files.writeString does not create missing parent folders; an existing
            // folder is left as is.
            Files.createDirectories(directory);
        } catch (IOException exception) {
            CombatStyles.LOGGER.error("Failed to create equipment folder", exception);
            return false;
        }
        // resultOrPartial logs the encode error but still passes on a partial result if the codec
        // produced one; an empty result ends in orElse(false).
        return EquipmentDefinition.CODEC.encodeStart(JsonOps.INSTANCE, definition)
                .resultOrPartial(error -> CombatStyles.LOGGER.error(
                        "Failed to encode equipment {}: {}", definition.id(), error))
                .map(json -> {
                    try {
                        Files.writeString(fileFor(definition.id()),
                                new GsonBuilder().setPrettyPrinting().create().toJson(json));
                        return true;
                    } catch (IOException exception) {
                        CombatStyles.LOGGER.error("Failed to write equipment {}",
                                definition.id(), exception);
                        return false;
                    }
                })
                .orElse(false);
    }
}
