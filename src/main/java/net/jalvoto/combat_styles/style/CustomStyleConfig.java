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

/** Reads and writes custom styles stored as JSON files in the config directory. */
public final class CustomStyleConfig {
	private static final String EXTENSION = ".json";
	/**
	 * Plain LinkedHashMap rather than a concurrent map; readers get copies through loaded().
	 */
	private static final Map<String, CustomStyle> LOADED = new LinkedHashMap<>();
	/** File each config style was read from or last written to, keyed by style id. */
	private static final Map<String, Path> SOURCES = new LinkedHashMap<>();

	private CustomStyleConfig() {}

	public static Path directory() {
		return ConfigPaths.of("custom_styles");
	}

	public static Map<String, CustomStyle> loaded() {
		// Immutable copy, so callers cannot change the config layer through it.
		return Map.copyOf(LOADED);
	}

	public static void forgetAll() {
		LOADED.clear();
		SOURCES.clear();
	}

	/** Load override JSON files from disk, replacing the config layer. */
	public static int reload() {
		// Cleared first, so a missing folder or failed listing leaves an empty or partial layer
		// rather than stale entries.
		LOADED.clear();
		SOURCES.clear();
		Path directory = directory();
		if (!Files.isDirectory(directory)) {
			return 0;
		}
		// Files.list is not recursive, so only .json files directly in the folder load. When two
		// files share an id, the one listed last wins, and listing order is not fixed.
		try (Stream<Path> files = Files.list(directory)) {
			files.filter(path -> path.toString().endsWith(EXTENSION))
					.forEach(path -> {
						try {
							JsonElement json = JsonParser.parseString(Files.readString(path));
							CustomStyle.CODEC.parse(JsonOps.INSTANCE, json)
									.resultOrPartial(error -> CombatStyles.LOGGER.error(
											"Invalid custom style {}: {}", path.getFileName(), error))
									.ifPresent(style -> {
										LOADED.put(style.id(), style);
										SOURCES.put(style.id(), path);
									});
						} catch (IOException | RuntimeException readException) {
							CombatStyles.LOGGER.error("Failed to read custom style {}", path.getFileName(), readException);
						}
					});
		} catch (IOException exception) {
			CombatStyles.LOGGER.error("Failed to list custom styles", exception);
		}
		if (!LOADED.isEmpty()) {
			CombatStyles.LOGGER.info("Loaded {} custom styles from config", LOADED.size());
		}
		return LOADED.size();
	}

	public static boolean isFromConfig(String styleId) {
		return LOADED.containsKey(styleId);
	}

	/** Delete one config override, if present. */
	public static boolean delete(String styleId) {
		if (styleId == null || !LOADED.containsKey(styleId)) {
			return false;
		}
		// A file already gone still counts as deleted.
		Path file = fileOf(styleId);
		try {
			Files.deleteIfExists(file);
		} catch (IOException exception) {
			CombatStyles.LOGGER.error("Failed to delete custom style {}", styleId, exception);
			return false;
		}
		LOADED.remove(styleId);
		SOURCES.remove(styleId);
		return true;
	}

	public static boolean save(CustomStyle style) {
		if (style == null) {
			return false;
		}
		Path directory = directory();
		try {
			Files.createDirectories(directory);
		} catch (IOException exception) {
			CombatStyles.LOGGER.error("Failed to create custom style folder", exception);
			return false;
		}
		// A style read from a file of another name is written back to that file, so no second
		// file with the same id is left behind.
		Path file = fileOf(style.id());
		return CustomStyle.CODEC.encodeStart(JsonOps.INSTANCE, style)
				.resultOrPartial(error -> CombatStyles.LOGGER.error("Failed to encode custom style {}: {}", style.id(), error))
				.map(json -> {
					try {
						Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(json));
						// The layer changes only after the write succeeds; an encode or write
						// failure returns false and leaves LOADED as it was.
						LOADED.put(style.id(), style);
						SOURCES.put(style.id(), file);
						return true;
					} catch (IOException writeException) {
						CombatStyles.LOGGER.error("Failed to write custom style {}", style.id(), writeException);
						return false;
					}
				})
				.orElse(false);
	}

	/** The file a style was read from or last written to, else its id's name: "mod:heavy" maps to "mod_heavy.json". */
	private static Path fileOf(String styleId) {
		return SOURCES.getOrDefault(styleId, directory().resolve(styleId.replace(':', '_') + EXTENSION));
	}
}
