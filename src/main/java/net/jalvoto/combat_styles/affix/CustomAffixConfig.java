package net.jalvoto.combat_styles.affix;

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
 * Custom affixes, one json file each in the {@code custom_affixes} config folder,
 * named by the affix id with {@code ':'} replaced by {@code '_'}.
 */
public final class CustomAffixConfig {
	private static final String EXTENSION = ".json";
	// Loaded affixes by id, in load order.
	private static final Map<String, StyleAffix> LOADED = new LinkedHashMap<>();

	private CustomAffixConfig() {
		// Config utility class
	}

	public static Path directory() {
		return ConfigPaths.of("custom_affixes");
	}

	public static Map<String, StyleAffix> loaded() {
		// Callers and the registry get a snapshot that later loads or deletes don't change.
		return Map.copyOf(LOADED);
	}

	/** True when the affix id came from the config folder. */
	public static boolean isFromConfig(String affixId) {
		return LOADED.containsKey(affixId);
	}

	/** Forgets every loaded affix. */
	public static void forgetAll() {
		LOADED.clear();
	}

	/**
	 * Reloads every json file in the folder (a missing folder loads nothing) and
	 * returns how many affixes loaded.
	 */
	public static int reload() {
		// Cleared first so affixes from removed files are gone, and so a missing folder or failed
		// listing leaves nothing loaded.
		LOADED.clear();
		Path directory = directory();
		if (!Files.isDirectory(directory)) { AffixRegistry.acceptCustom(loaded()); return 0; }
		try (Stream<Path> files = Files.list(directory)) {
			// Only top-level files ending in .json are read; Files.list has no fixed order, so
			// duplicate-id precedence isn't fixed either.
			files.filter(path -> path.toString().endsWith(EXTENSION)).forEach(CustomAffixConfig::load);
		} catch (IOException exception) {
			CombatStyles.LOGGER.error("Unable to list {}", directory, exception);
		}
		AffixRegistry.acceptCustom(loaded());
		if (!LOADED.isEmpty())
			CombatStyles.LOGGER.info("Loaded {} custom affixes from config", LOADED.size());
		return LOADED.size();
	}

	private static void load(Path file) {
		try {
			JsonElement json = JsonParser.parseString(Files.readString(file));
			StyleAffix affix = StyleAffix.CODEC.parse(JsonOps.INSTANCE, json)
					.resultOrPartial(error -> CombatStyles.LOGGER.error("Invalid custom affix {}: {}",
							file.getFileName(), error))
					.orElse(null);
			if (affix != null) LOADED.put(affix.serializedId(), affix);
		} catch (IOException | RuntimeException exception) {
			CombatStyles.LOGGER.error("Unable to read {}", file, exception);
		}
	}

	/** Deletes a config-file affix by id; false when it isn't one or the file
	 *  can't be deleted. Re-registers the remaining custom affixes. */
	public static boolean delete(String affixId) {
		if (affixId == null || !LOADED.containsKey(affixId)) return false;
		// The path comes from the id, e.g. "combat_styles:fire" becomes "combat_styles_fire.json",
		// not from the file the affix was read from.
		Path file = directory().resolve(affixId.replace(':', '_') + EXTENSION);
		try {
			// A file that is already gone is not an error.
			Files.deleteIfExists(file);
		} catch (IOException exception) {
			CombatStyles.LOGGER.error("Failed to delete custom affix {}", affixId, exception);
			return false;
		}
		LOADED.remove(affixId);
		AffixRegistry.acceptCustom(loaded());
		return true;
	}

	/** Writes the affix to its json file with the same codec the loader reads,
	 *  registers it, and returns whether the file was written. */
	public static boolean save(StyleAffix affix) {
		if (affix == null) return false;
		Path directory = directory();
		try {
			Files.createDirectories(directory);
		} catch (IOException exception) {
			CombatStyles.LOGGER.error("Failed to create custom affix folder", exception);
			return false;
		}
		String name = affix.serializedId().replace(':', '_') + EXTENSION;
		return StyleAffix.CODEC.encodeStart(JsonOps.INSTANCE, affix)
				.resultOrPartial(error -> CombatStyles.LOGGER.error("Failed to encode custom affix {}: {}",
						affix.serializedId(), error))
				.map(json -> {
					try {
						Files.writeString(directory.resolve(name),
								new GsonBuilder().setPrettyPrinting().create().toJson(json));
						// Register at once so it can be used without a reload.
						LOADED.put(affix.serializedId(), affix);
						AffixRegistry.acceptCustom(loaded());
						return true;
					} catch (IOException exception) {
						CombatStyles.LOGGER.error("Failed to write custom affix {}", affix.serializedId(), exception);
						return false;
					}
				}).orElse(false);
	}

}
