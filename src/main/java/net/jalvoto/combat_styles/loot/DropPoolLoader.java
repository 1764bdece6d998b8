/*
 * Parses each JSON file found under the equipment_drops resource directory into a DropPool with
 * DropPool.CODEC, keyed by its full resource id, then hands the finished map to
 * DropPools.DEFINITIONS. Parse errors are logged, and a file that yields no usable pool is counted
 * as rejected and left out.
 */
package net.jalvoto.combat_styles.loot;

import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.class_3695;
import net.minecraft.class_4309;
import net.jalvoto.combat_styles.CombatStyles;

/**
 * Loads drop pool files from {@code data/<namespace>/equipment_drops/}. The path is the rarity
 * ({@code epic.json}) or a custom pool id.
 */
public class DropPoolLoader extends class_4309 {
	public static final String DIRECTORY = "equipment_drops";

	public DropPoolLoader() {
		super(CombatStyles.GSON, DIRECTORY);
	}

	@Override
	protected void method_18788(Map<class_2960, JsonElement> objects, class_3300 resourceManager, class_3695 profiler) {
		// A LinkedHashMap keeps pools in the order the resource map iterated them.
		Map<String, DropPool> parsed = new LinkedHashMap<>();
		int rejected = 0;
		for (Map.Entry<class_2960, JsonElement> entry : objects.entrySet()) {
			DropPool pool = DropPool.CODEC.parse(JsonOps.INSTANCE, entry.getValue())
					.resultOrPartial(message -> CombatStyles.LOGGER.error("Invalid drop pool {}: {}", entry.getKey(), message))
					.orElse(null);
			if (pool == null) {
				rejected++;
				continue;
			}
			parsed.put(entry.getKey().toString(), pool);
		}

		// The map is handed over once, after every file has been tried.
		DropPools.DEFINITIONS.acceptData(parsed);
		CombatStyles.LOGGER.info("Loaded {} drop pools ({} rejected)", parsed.size(), rejected);
	}
}
