package net.jalvoto.combat_styles.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_3262;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_3695;
import net.minecraft.class_4309;
import net.minecraft.class_7654;
import net.jalvoto.combat_styles.CombatStyles;

/**
 * Builds the equipment drop map from {@code data/<namespace>/tags/equipment/<rarity>.json}.
 *
 * <p>Honours the {@code replace} field, so a datapack can empty a rarity rather than only
 * extend one.
 */
public class EquipmentTagLoader extends class_4309 {
	public static final String DIRECTORY = "tags/equipment";

	private static final String KEY_REPLACE = "replace";
	private static final String KEY_VALUES = "values";
	private static final String KEY_ID = "id";

	private static final class_7654 FILES = class_7654.method_45114(DIRECTORY);

	public EquipmentTagLoader() {
		super(CombatStyles.GSON, DIRECTORY);
	}

	@Override
	protected void method_18788(Map<class_2960, JsonElement> objects, class_3300 resourceManager, class_3695 profiler) {
		// Position in this list orders the layers. A pack that is not in it gets index -1 and
		// sorts first.
		List<String> packOrder = resourceManager.method_29213().map(class_3262::method_14409).toList();
		List<Layer> layers = new ArrayList<>();

		// Reading straight through the resource manager gets every pack's file, stacked by the
		// packs, instead of only the last one registered under the id.
		Map<class_2960, List<class_3298>> files = FILES.method_45116(resourceManager);
		for (Map.Entry<class_2960, List<class_3298>> entry : files.entrySet()) {
			String rarity = FILES.method_45115(entry.getKey()).method_12832();

			for (class_3298 resource : entry.getValue()) {
				JsonObject root = read(resource, entry.getKey());
				if (root != null) {
					layers.add(new Layer(rarity, packOrder.indexOf(resource.method_14480()), entry.getKey().toString(), root));
				}
			}
		}

		// Later packs apply last, so a replace clears only what earlier packs added. Within one
		// pack the file id gives a fixed order.
		layers.sort(Comparator.<Layer>comparingInt(Layer::pack).thenComparing(Layer::file));

		Map<String, List<class_2960>> byRarity = new LinkedHashMap<>();
		for (Layer layer : layers) {
			// The list is created before the replace check, so a file that only replaces still
			// leaves an empty list. That list counts toward the logged size and empties the rarity
			// in tagged().
			List<class_2960> items = byRarity.computeIfAbsent(layer.rarity(), missing -> new ArrayList<>());

			JsonElement replace = layer.root().get(KEY_REPLACE);
			// Gson reads a primitive "true" string as true as well. Any other non-boolean value
			// counts as false, and an array or object is ignored.
			if (replace != null && replace.isJsonPrimitive() && replace.getAsBoolean()) {
				items.clear();
			}

			JsonArray values = layer.root().getAsJsonArray(KEY_VALUES);
			// Without values the layer only applies its replace.
			if (values == null) {
				continue;
			}

			for (JsonElement value : values) {
				// Item ids only, bare or as {"id": ...}; a nested #namespace:tag is not expanded.
				JsonElement raw = value.isJsonObject() ? value.getAsJsonObject().get(KEY_ID) : value;
				class_2960 id = raw != null && raw.isJsonPrimitive() ? class_2960.method_12829(raw.getAsString()) : null;
				if (id == null) {
					CombatStyles.LOGGER.warn("Equipment tag {} has an unreadable id {}", layer.file(), value);
					continue;
				}
				// An id repeated across layers keeps its first position.
				if (!items.contains(id)) {
					items.add(id);
				}
			}
		}

		EquipmentDrops.accept(byRarity);
		CombatStyles.LOGGER.info("Loaded equipment drop pools for {} rarities", byRarity.size());
	}

	/** Reads one {@code equipment/<rarity>.json} file, or logs and returns {@code null} if unreadable. */
	private static JsonObject read(class_3298 resource, class_2960 file) {
		try (Reader reader = resource.method_43039()) {
			JsonElement json = JsonParser.parseReader(reader);
			// A top-level value that is not an object is skipped without a log line.
			return json.isJsonObject() ? json.getAsJsonObject() : null;
		} catch (IOException | RuntimeException exception) {
			CombatStyles.LOGGER.warn("Unable to read equipment tag {} from {}", file, resource.method_14480(), exception);
			return null;
		}
	}

	/** One equipment file: which rarity, which pack stacks it, and its {@code replace} and {@code values}. */
	private record Layer(String rarity, int pack, String file, JsonObject root) {
	}
}
