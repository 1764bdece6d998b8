package net.jalvoto.combat_styles.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.jalvoto.combat_styles.CombatStyles;

/**
 * Moves JSON files left in legacy folders into the folders they belong in now.
 *
 * <p>Each file is sorted by its own shape: in the legacy styles folder a file carrying {@code id}
 * and {@code style} is a custom style and anything else is a default style; in the attacks folder a
 * file carrying {@code id} and {@code attack} is a custom attack. Nothing is deleted. A file that
 * would overwrite an existing one is left where it is and reported.
 */
public final class ConfigMigration {
    private static final String EXTENSION = ".json";
    private static final String KEY_ID = "id";
    private static final String KEY_STYLE = "style";
    private static final String KEY_ATTACK = "attack";

    private ConfigMigration() {}

    /** Sort everything out of every known legacy folder. */
    public static void run() {
        Path legacyStyles = ConfigPaths.of(ConfigPaths.LEGACY_STYLES);
        for (Path file : jsonFilesIn(legacyStyles)) {
            JsonObject json = read(file);
            // An unreadable file, or one whose top level is not an object, counts as a default
            // style, so every file in the legacy folder is moved somewhere.
            boolean custom = json != null && json.has(KEY_ID) && json.has(KEY_STYLE);
            move(file, ConfigPaths.of(custom ? ConfigPaths.CUSTOM_STYLES : ConfigPaths.DEFAULT_STYLES));
        }

        Path attacks = ConfigPaths.of(ConfigPaths.ATTACKS);
        for (Path file : jsonFilesIn(attacks)) {
            JsonObject json = read(file);
            // Only custom attacks leave this folder. Unreadable files and other attack files stay
            // where they are.
            if (json != null && json.has(KEY_ID) && json.has(KEY_ATTACK)) {
                move(file, ConfigPaths.of(ConfigPaths.CUSTOM_ATTACKS));
            }
        }
    }

    /** Move one file. Returns true when it was relocated, false when it stayed where it is. */
    public static boolean move(Path file, Path targetDirectory) {
        Path target = targetDirectory.resolve(file.getFileName());
        try {
            // The target folder must exist before the move. It is created even when the move is
            // then skipped.
            Files.createDirectories(targetDirectory);
            // An existing file is never overwritten. The clash is logged and the source file stays
            // in place.
            if (Files.exists(target)) {
                CombatStyles.LOGGER.warn("Kept {} where it is: {} already exists", file, target);
                return false;
            }
            Files.move(file, target);
            CombatStyles.LOGGER.info("Moved {} to {}", file, target);
            return true;
        } catch (IOException exception) {
            CombatStyles.LOGGER.error("Unable to move {} to {}", file, target, exception);
            return false;
        }
    }

    private static List<Path> jsonFilesIn(Path directory) {
        // A missing folder yields no files, so run is a no-op on a fresh install.
        if (!Files.isDirectory(directory)) return List.of();
        try (Stream<Path> files = Files.list(directory)) {
            // The list is collected and the stream closed before any file is moved out of the
            // folder.
            return files
                .filter(Files::isRegularFile)
                .filter(path -> path.toString().endsWith(EXTENSION))
                .toList();
        } catch (IOException exception) {
            CombatStyles.LOGGER.error("Unable to list {}", directory, exception);
            return List.of();
        }
    }

    private static JsonObject read(Path file) {
        try {
            JsonElement json = JsonParser.parseString(Files.readString(file));
            return json.isJsonObject() ? json.getAsJsonObject() : null;
        } catch (IOException | RuntimeException exception) {
            CombatStyles.LOGGER.warn("Unable to read {}", file, exception);
            return null;
        }
    }
}
