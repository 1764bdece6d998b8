package net.jalvoto.combat_styles.style;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.class_2960;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.config.ConfigPaths;

/// Per-style attack overrides, stored as JSON files under [#directory]. Each file holds an
/// [AttackOverride] trimmed to the fields that differ from the style's base [StylePage].
///
/// Custom attacks and styles are filed under `datapack/<namespace>/` or `config/<namespace>/`,
/// depending on where the custom was defined. Pages with a source weapon and a nested id are
/// filed by their id's own path; everything else sits flat in its namespace folder, with
/// `unsourced/` for pages that have no source weapon or no known page.
public final class AttackOverrides {

	/**
	 * Only files ending in this are read, and idFor strips exactly this many characters to get the
	 * stem.
	 */
	private static final String EXTENSION = ".json";
	/// Flat folder for namespace-less pages, and the only folder the scan adopts pages from.
	private static final String UNSOURCED = "unsourced";
	/// Folder for customs defined by a datapack.
	private static final String DATAPACK_FOLDER = "datapack";
	/// Folder for customs defined in the config.
	private static final String CONFIG_FOLDER = "config";
	/// The command word that addresses every namespace at once.
	private static final String ALL_NAMESPACES = "all";
	private static final String NAMESPACE_SEPARATOR = ":";
	/**
	 * Anything but letters, digits, dot, underscore and hyphen becomes an underscore. For example,
	 * "mod:swords/heavy" becomes "mod_swords_heavy", so distinct ids can share a stem.
	 */
	private static final String UNSAFE_CHARACTERS = "[^A-Za-z0-9._-]";
	private static final String SAFE_REPLACEMENT = "_";
	/// Depth of a custom's `<datapack|config>/<namespace>/<file>` path.
	private static final int OWNED_DEPTH = 3;
	/// Minimum depth of a page filed by its own id: namespace, path, file.
	private static final int NATIVE_MIN_DEPTH = 3;
	/// Separator between the segments of an id's path, mirrored as nested folders.
	private static final String PATH_SEPARATOR = "/";
	/**
	 * Second resolution: refreshes within the same second share one backup folder.
	 */
	private static final DateTimeFormatter BACKUP_STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

	/**
	 * Keyed by the id a file was read as (see idFor), or by the canonical id after a save.
	 */
	private static final Map<String, AttackOverride> OVERRIDES = new HashMap<>();
	/// Which file each loaded id was read from or last written to; rebuilt by [#reload].
	private static final Map<String, Path> FILES = new HashMap<>();
	/// Overrides received from the server, read instead of [#OVERRIDES] while [#remote] is set.
	private static final Map<String, AttackOverride> SYNCED = new ConcurrentHashMap<>();
	/**
	 * Volatile, so a switch made by acceptSync or clearSync is seen by threads that read through
	 * get.
	 */
	private static volatile boolean remote;

	private AttackOverrides() {}

	/// A refresh: how many pages were backed up, what each had tuned, and where they were backed up
	/// to.
	public record Refresh(int moved, List<String> lines, Path backup) {}

	/// The directory that [#reload] scans.
	public static Path directory() {
		return ConfigPaths.of("attacks");
	}

	/// Loads every override file under [#directory], replacing whatever was loaded before, after
	/// moving unsourced files of known customs to their owner folders.
	///
	/// Does not rebuild the registry; callers do that through [StyleRegistry#rebuild].
	///
	/// @return how many overrides were loaded
	public static int reload() {
		// Cleared before the directory check, so a missing directory leaves nothing loaded.
		OVERRIDES.clear();
		FILES.clear();
		Path directory = directory();
		if (!Files.isDirectory(directory)) {
			return 0;
		}
		// Adoption runs before the walk, so files it moves are read from their new place in this
		// same run.
		adoptUnsourced(directory);
		List<Path> found = new ArrayList<>();
		try (Stream<Path> files = Files.walk(directory)) {
			files.filter(Files::isRegularFile).filter(path -> path.toString().endsWith(EXTENSION)).forEach(found::add);
		} catch (IOException exception) {
			CombatStyles.LOGGER.error("Unable to list {}", directory, exception);
		}
		// Owner-folder files load last, so they win when two files map to the same id; the path
		// order keeps the result stable.
		found.sort(Comparator.comparing((Path path) -> isOwnerFolder(directory.relativize(path)))
			.thenComparing(Path::toString));
		for (Path path : found) {
			// For example, "config/mymod/slash.json" reads as "mymod:slash" and
			// "mymod/swords/heavy.json" as "mymod:swords/heavy".
			load(path, idFor(directory.relativize(path)));
		}
		return OVERRIDES.size();
}

	/// Whether a relative path is a custom's `datapack/<namespace>/<file>` or
	/// `config/<namespace>/<file>`.
	private static boolean isOwnerFolder(Path relative) {
		// Exactly three levels. A deeper file under datapack/ or config/ is read as a nested page
		// whose namespace is that folder's name.
		if (relative.getNameCount() == OWNED_DEPTH) {
			String level = relative.getName(0).toString();
			return DATAPACK_FOLDER.equals(level) || CONFIG_FOLDER.equals(level);
		}
		return false;
	}

	/// The style id a file is read as, derived from where it sits: `<namespace>:<stem>` in an owner
	/// folder, `<namespace>:<path>/<stem>` for a nested page, and otherwise the id the stem names.
	private static String idFor(Path relative) {
		String fileName = relative.getFileName().toString();
		// Safe because only names ending in EXTENSION reach here.
		String stem = fileName.substring(0, fileName.length() - EXTENSION.length());
		if (isOwnerFolder(relative)) {
			return relative.getName(1) + NAMESPACE_SEPARATOR + stem;
		}
		// Two-level files such as "mymod/x.json", and anything under unsourced/, fall through to
		// the stem lookup.
		if (relative.getNameCount() >= NATIVE_MIN_DEPTH && !UNSOURCED.equals(relative.getName(0).toString())) {
			StringBuilder path = new StringBuilder();
			for (int part = 1; part < relative.getNameCount() - 1; part++) {
				path.append(relative.getName(part)).append(PATH_SEPARATOR);
			}
			return relative.getName(0) + NAMESPACE_SEPARATOR + path + stem;
		}
		return styleIdForFile(stem);
	}

	/// Moves files from the unsourced folder to the owner file of the custom attack or style whose
	/// sanitized id matches the file name, unless a file already sits there.
	private static void adoptUnsourced(Path directory) {
		Path unsourced = directory.resolve(UNSOURCED);
		if (!Files.isDirectory(unsourced)) {
			return;
		}
		// Sanitized id to id for every custom; a style replaces an attack of the same stem.
		Map<String, String> customByStem = new LinkedHashMap<>();
		for (CustomAttack attack : CustomAttacks.all()) {
			customByStem.put(sanitize(attack.id()), attack.id());
		}
		for (CustomStyle style : CustomStyles.all()) {
			customByStem.put(sanitize(style.id()), style.id());
		}
		List<Path> candidates;
		try (Stream<Path> files = Files.list(unsourced)) {
			candidates = files.filter(Files::isRegularFile).filter(path -> path.toString().endsWith(EXTENSION)).toList();
		} catch (IOException exception) {
			CombatStyles.LOGGER.error("Unable to list {}", unsourced, exception);
			return;
		}
		for (Path file : candidates) {
			String fileName = file.getFileName().toString();
			String styleId = customByStem.get(fileName.substring(0, fileName.length() - EXTENSION.length()));
			if (styleId == null) {
				continue;
			}
			Path target = ownerFile(styleId);
			// An existing owner file is never overwritten. The unsourced file then stays and still
			// loads, but the owner file sorts later and wins.
			if (target != null && !Files.exists(target)) {
				try {
					Files.createDirectories(target.getParent());
					Files.move(file, target);
					CombatStyles.LOGGER.info("Moved {} to {}", file, target);
				} catch (IOException exception) {
					CombatStyles.LOGGER.error("Unable to move {} to {}", file, target, exception);
				}
			}
		}
	}

	/// The style id a flat file's stem names: a registered style whose sanitized id, or
	/// `<namespace>_<sanitized id>`, equals the stem; otherwise the stem itself.
	private static String styleIdForFile(String stem) {
		// The first registered page that matches wins, so the result follows registry order.
		for (StylePage page : StyleRegistry.all()) {
			String id = page.styleId();
			String encoded = sanitize(id);
			if (encoded.equals(stem)) {
				return id;
			}
			// For example, a page "x:y" whose source weapon gives "minecraft" matches the stem
			// "minecraft_x_y".
			if (stem.equals(namespaceOf(page) + "_" + encoded)) {
				return id;
			}
		}
		return stem;
	}

	private static String namespaceOf(StylePage page) {
		class_2960 source = page == null ? null : page.sourceWeapon();
		String namespace = source == null ? null : source.method_12836();
		// No page, no source weapon, or a blank value all file under unsourced/.
		return namespace == null || namespace.isBlank() ? UNSOURCED : sanitize(namespace);
	}

	private static String sanitize(String raw) {
		return raw.replaceAll(UNSAFE_CHARACTERS, SAFE_REPLACEMENT);
	}

	/// Whether an id belongs to a [CustomAttack] or a [CustomStyle].
	private static boolean isCustom(String styleId) {
		return CustomAttacks.contains(styleId) || CustomStyles.contains(styleId);
	}

	/// Whether a custom of that id was defined by a datapack.
	private static boolean hasDatapackSource(String styleId) {
		return CustomAttacks.hasDatapackVersion(styleId) || CustomStyles.hasDatapackVersion(styleId);
	}

	/// The file an id's override is saved to, or `null` for a null or blank id.
	private static Path ownerFile(String styleId) {
		if (styleId == null || styleId.isBlank()) {
			return null;
		}
		Path directory = directory();
		int split = styleId.indexOf(NAMESPACE_SEPARATOR);
		// Customs go under the folder of their definition, then their namespace.
		if (isCustom(styleId) && split > 0) {
			String folder = hasDatapackSource(styleId) ? DATAPACK_FOLDER : CONFIG_FOLDER;
			return directory.resolve(folder).resolve(sanitize(styleId.substring(0, split)))
				.resolve(sanitize(styleId.substring(split + 1)) + EXTENSION);
		}
		// Pages with a source weapon and a nested id are filed by their id's own path; everything
		// else sits flat in its namespace folder, named by the id.
		StylePage page = StyleRegistry.get(styleId);
		// An unregistered id is used as given; the nested check below needs a registered page with
		// a source weapon.
		String canonical = page == null ? styleId : page.styleId();
		split = canonical.indexOf(NAMESPACE_SEPARATOR);
		boolean nested = page != null
			&& page.sourceWeapon() != null
			&& split > 0
			&& canonical.contains(PATH_SEPARATOR);
		if (nested) {
			Path file = directory.resolve(sanitize(canonical.substring(0, split)));
			// For example, "mod:swords/heavy" becomes "mod/swords/heavy.json", with each segment
			// sanitized separately.
			String[] parts = canonical.substring(split + 1).split(PATH_SEPARATOR);
			for (int part = 0; part < parts.length - 1; part++) {
				file = file.resolve(sanitize(parts[part]));
			}
			return file.resolve(sanitize(parts[parts.length - 1]) + EXTENSION);
		}
		String folder = page == null ? UNSOURCED : namespaceOf(page);
		// The flat file name is built from the id as passed in, not from the canonical id.
		return directory.resolve(folder).resolve(sanitize(styleId) + EXTENSION);
	}

	/// The namespace that owns a loaded override: the second level of an owner folder, the top
	/// level of any other nested file, and the namespace the id names for anything else.
	private static String ownerNamespace(String styleId, Path file) {
		// The file must lie under directory(), or relativize throws.
		Path relative = directory().relativize(file);
		if (isOwnerFolder(relative)) {
			return relative.getName(1).toString();
		}
		String level = relative.getName(0).toString();
		// A flat file in a namespace folder takes that folder's name. A top-level file or an
		// unsourced/ file falls back to the id's own namespace.
		if (relative.getNameCount() > 1 && !UNSOURCED.equals(level)) {
			return level;
		}
		int split = styleId.indexOf(NAMESPACE_SEPARATOR);
		return split > 0 ? styleId.substring(0, split) : UNSOURCED;
	}

	/// Writes an override to a file as pretty-printed JSON; whether it was written.
	private static boolean write(Path file, AttackOverride override) {
		// resultOrPartial logs the error but still yields a partial result when one exists, so a
		// partially encoded override can be written.
		return AttackOverride.CODEC.encodeStart(JsonOps.INSTANCE, override)
			.resultOrPartial(error -> CombatStyles.LOGGER.error("Encode failed: {}", error))
			.map(json -> {
				try {
					Files.createDirectories(file.getParent());
					Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(json));
					return true;
				} catch (IOException exception) {
					CombatStyles.LOGGER.error("Unable to write {}", file, exception);
					return false;
				}
			})
			.orElse(false);
	}

	/// Reads a file into [#OVERRIDES] under `styleId`; only an override that parsed is recorded,
	/// together with the file it came from.
	private static void load(Path path, String styleId) {
		try {
			JsonElement json = JsonParser.parseString(Files.readString(path));
			AttackOverride.CODEC.parse(JsonOps.INSTANCE, json)
				.resultOrPartial(error -> CombatStyles.LOGGER.error("Invalid override {}: {}", styleId, error))
				.ifPresent(override -> {
					// Both maps are updated together, so an id in OVERRIDES loaded from disk
					// always has its file in FILES.
					OVERRIDES.put(styleId, override);
					FILES.put(styleId, path);
				});
		} catch (IOException | RuntimeException exception) {
			CombatStyles.LOGGER.error("Unable to read {}", path, exception);
		}
	}

	/// Saves an override for a style, trimmed to the fields that differ from its base page, and
	/// rebuilds the registry. An override that trims to nothing clears the style instead.
	///
	/// @return whether the override was stored; `false` for a missing id or override, or a failed write
	public static boolean save(String requestedId, AttackOverride override) {
		if (requestedId == null || requestedId.isBlank() || override == null) {
			return false;
		}
		// Trimming and filing use the canonical id, so aliases of one style share one file.
		String styleId = StyleRegistry.canonicalOf(requestedId);
		StylePage base = StyleRegistry.raw(styleId);
		// With no base page nothing can be trimmed, so the full override is kept.
		AttackOverride trimmed = base == null ? override : override.withoutMatching(AttackOverride.from(base));
		if (trimmed.isBlank()) {
			// Reports success even when there was no file to delete.
			clear(styleId);
			return true;
		}
		Path target = ownerFile(styleId);
		if (target == null || !write(target, trimmed)) {
			// On a failed write the old file and in-memory entry are left untouched.
			return false;
		}
		// The previous file, if elsewhere, is deleted only once the new one is written.
		Path previous = FILES.put(styleId, target);
		if (previous != null && !previous.equals(target)) {
			delete(previous);
		}
		OVERRIDES.put(styleId, trimmed);
		StyleRegistry.rebuild();
		return true;
	}

	/// Deletes an id's file so the page falls back to its source values.
	///
	/// @param requestedId the style id to delete the override for.
	/// @return whether a file was removed.
	public static boolean clear(String requestedId) {
		String styleId = StyleRegistry.canonicalOf(requestedId);
		// A null canonical id removes nothing and returns false, but the registry is still
		// rebuilt.
		Path file = styleId == null ? null : FILES.remove(styleId);
		OVERRIDES.remove(styleId);
		boolean removed = file != null && delete(file);
		StyleRegistry.rebuild();
		return removed;
	}

	/// Whether an override is known for the style.
	public static boolean has(String styleId) {
		// Goes through get, so while connected it checks the synced set.
		return styleId != null && get(styleId) != null;
	}

	/// Deletes a file; whether it existed and was removed.
	private static boolean delete(Path file) {
		try {
			return Files.deleteIfExists(file);
		} catch (IOException exception) {
			CombatStyles.LOGGER.error("Unable to delete {}", file, exception);
			return false;
		}
	}

	/// Moves one namespace's override files into a timestamped backup folder, reloads, and lists
	/// what each backed-up override changed. A blank or missing namespace, or [#ALL_NAMESPACES],
	/// covers every namespace.
	public static Refresh refresh(String namespace) {
		boolean everything = namespace == null
			|| namespace.isBlank()
			|| ALL_NAMESPACES.equalsIgnoreCase(namespace);
		Path directory = directory();
		// One stamped folder per run, so repeated refreshes keep their history.
		Path backup = ConfigPaths.of("attacks_backup").resolve(LocalDateTime.now().format(BACKUP_STAMP));
		List<String> lines = new ArrayList<>();
		int moved = 0;
		// Iterates a copy; reload below replaces FILES wholesale.
		for (Map.Entry<String, Path> entry : new LinkedHashMap<>(FILES).entrySet()) {
			String styleId = entry.getKey();
			Path file = entry.getValue();
			// Namespaces match case-insensitively.
			if (!everything && !namespace.equalsIgnoreCase(ownerNamespace(styleId, file))) {
				continue;
			}
			StylePage base = StyleRegistry.raw(styleId);
			AttackOverride override = OVERRIDES.get(styleId);
			// A description line is added only when the base page is known and something differs.
			// The file is moved either way.
			if (override != null && base != null) {
				List<String> differences = override.differencesFrom(AttackOverride.from(base));
				if (!differences.isEmpty()) {
					lines.add(styleId + ": " + String.join(", ", differences));
				}
			}
			// The backup mirrors the layout under directory(), so a backed-up file can be copied
			// back to the same relative place.
			Path target = backup.resolve(directory.relativize(file));
			try {
				Files.createDirectories(target.getParent());
				// No replace option: if the target already exists the move fails, and the file is
				// logged and left in place.
				Files.move(file, target);
				moved++;
			} catch (IOException exception) {
				CombatStyles.LOGGER.error("Unable to back up {}", file, exception);
			}
		}
		reload();
		// reload does not rebuild the registry, so it is rebuilt here.
		StyleRegistry.rebuild();
		return new Refresh(moved, lines, backup);
	}

	/// Every namespace the loaded override files belong to.
	public static Set<String> namespaces() {
		Set<String> namespaces = new TreeSet<>();
		// A TreeSet keeps the names sorted and unique.
		FILES.forEach((styleId, file) -> namespaces.add(ownerNamespace(styleId, file)));
		return namespaces;
	}

	/// Whether an id can be edited: any non-blank id.
	public static boolean isEditable(String styleId) {
		return styleId != null && !styleId.isBlank();
	}

	/// Replaces the synced overrides with the ones the server sent, and reads them instead of the
	/// local files until [#clearSync].
	public static void acceptSync(Map<String, AttackOverride> synced) {
		SYNCED.clear();
		// ConcurrentHashMap rejects null keys and values, and the old set is already cleared when
		// that throws.
		SYNCED.putAll(synced);
		// The flag is set only after the set is filled.
		remote = true;
		StyleRegistry.rebuild();
	}

	/// Stores one override in memory, in the synced set while connected, and rebuilds the
	/// registry so it is live at once.
	public static void acceptLocal(String styleId, AttackOverride override) {
		if (styleId == null || override == null) {
			return;
		}
		(remote ? SYNCED : OVERRIDES).put(styleId, override);
		StyleRegistry.rebuild();
	}

	/// Returns to reading this build's own files, on leaving the server the set came from.
	public static void clearSync() {
		SYNCED.clear();
		remote = false;
		StyleRegistry.rebuild();
	}

	/// A copy of the locally loaded overrides.
	public static Map<String, AttackOverride> snapshot() {
		// Unmodifiable; later loads and saves do not show in it.
		return Map.copyOf(OVERRIDES);
	}

	/**
	 * Looks up the canonical id first, then the id exactly as given, in the synced set while
	 * connected.
	 */
	public static AttackOverride get(String styleId) {
		String canonical = StyleRegistry.canonicalOf(styleId);
		Map<String, AttackOverride> source = remote ? SYNCED : OVERRIDES;
		AttackOverride found = canonical == null ? null : source.get(canonical);
		return found == null && styleId != null ? source.get(styleId) : found;
	}

	/// Whether the override turns the style off without deleting it.
	public static boolean isDisabled(String styleId) {
		// Reads only local overrides, by the id as given, whether or not connected.
		AttackOverride override = OVERRIDES.get(styleId);
		return override != null && override.isDisabled();
	}

	/// The page with its locally loaded override applied.
	public static StylePage apply(StylePage page) {
		// Uses local overrides even while connected.
		return applyTo(page, OVERRIDES.get(page.styleId()));
	}

	/// The page with the override's fields replacing its own, or the page itself when there is no
	/// override.
	public static StylePage applyTo(StylePage page, AttackOverride override) {
		return applyTo(page, override, false);
	}

	/// Like [#applyTo(StylePage, AttackOverride)], but the damage and range multipliers scale the
	/// page's own values instead of replacing them.
	public static StylePage scaleWith(StylePage page, AttackOverride augment) {
		return applyTo(page, augment, true);
	}

	public static StylePage applyTo(StylePage page, AttackOverride override, boolean scaling) {
		if (override == null) {
			return page;
		}
		WeaponAttributes.Attack source = page.attack();
		// An unknown shape name maps to null, and the next argument falls back to the attack's own
		// hitbox.
		WeaponAttributes.HitBoxShape hitbox = override.hitbox().map(AttackOverrides::hitbox).orElse(source.hitbox());
		// Impact sound and trail particles always come from the source attack.
		WeaponAttributes.Attack patched = new WeaponAttributes.Attack(
			override.parsedConditions().orElse(source.conditions()),
			hitbox == null ? source.hitbox() : hitbox,
			scaling
				? source.damageMultiplier() * override.damageMultiplier().orElse(1.0D)
				: override.damageMultiplier().orElse(source.damageMultiplier()),
			override.movementSpeedMultiplier().orElse(source.movementSpeedMultiplier()),
			scaling
				? source.rangeMultiplier() * override.rangeMultiplier().orElse(1.0f)
				: override.rangeMultiplier().orElse(source.rangeMultiplier()),
			override.angle().orElse(source.angle()),
			override.upswing().orElse(source.upswing()),
			override.animation().orElse(source.animation()),
			swingSound(override, source),
			source.impactSound(),
			source.trailParticles()
		);
		StyleRarity rarity = override.rarity().map(AttackOverrides::rarity).orElse(page.rarity());
		return new StylePage(
			page.styleId(), page.category(), page.attackIndex(), patched, page.sourceWeapon(),
			rarity == null ? page.rarity() : rarity
		);
	}

	/// The sound to play: the override's choice, the attack's own when it offered none, and
	/// nothing at all when the choice is blank or silent.
	private static WeaponAttributes.Sound swingSound(AttackOverride override, WeaponAttributes.Attack source) {
		if (override.swingSound().isEmpty()) {
			return source.swingSound();
		}
		String id = override.swingSound().get();
		// A null sound means the patched attack plays no swing sound.
		return id.isBlank() || AttackOverride.isSilent(id) ? null : new WeaponAttributes.Sound(id);
	}

	private static WeaponAttributes.HitBoxShape hitbox(String name) {
		try {
			// Root locale keeps upper-casing independent of the system language, and the match
			// ignores case.
			return WeaponAttributes.HitBoxShape.valueOf(name.toUpperCase(Locale.ROOT));
		} catch (IllegalArgumentException exception) {
			CombatStyles.LOGGER.warn("Unknown hitbox shape {}", name);
			return null;
		}
	}

	/// A rarity by name, or `null` for one this build does not know - which leaves the page's
	/// own rarity standing rather than dropping the tuning for the sake of one word.
	private static StyleRarity rarity(String name) {
		try {
			return StyleRarity.valueOf(name.toUpperCase(Locale.ROOT));
		} catch (IllegalArgumentException exception) {
			CombatStyles.LOGGER.warn("Unknown rarity {}", name);
			return null;
		}
	}
}
