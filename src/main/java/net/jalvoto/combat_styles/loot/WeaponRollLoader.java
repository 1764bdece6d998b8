/*
 * Parses each JSON file under the weapon_rolls data directory into a WeaponRoll keyed by its
 * resource id, logging and counting files that fail to decode. After the loop it hands the
 * collected map to WeaponRolls.DEFINITIONS and writes a summary log line.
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
 * Reads weapon roll definitions from the {@code weapon_rolls} data directory.
 */
public class WeaponRollLoader extends class_4309 {
	public static final String DIRECTORY = "weapon_rolls";

	public WeaponRollLoader() {
		super(CombatStyles.GSON, DIRECTORY);
	}

	@Override
	protected void method_18788(Map<class_2960, JsonElement> entries, class_3300 resourceManager, class_3695 profiler) {
		Map<String, WeaponRoll> loaded = new LinkedHashMap<>();
		int rejected = 0;

		for (Map.Entry<class_2960, JsonElement> file : entries.entrySet()) {
			// A failure with no partial result logs the file id and error and yields null, which
			// is counted as rejected.
			WeaponRoll roll = WeaponRoll.CODEC.parse(JsonOps.INSTANCE, file.getValue())
					.resultOrPartial(error -> CombatStyles.LOGGER.error("Invalid weapon roll {}: {}", file.getKey(), error))
					.orElse(null);
			if (roll == null) {
				rejected++;
				continue;
			}
			// Zero or negative weights and random-slot targeting only log a message; such rolls
			// are still stored.
			if (roll.weight() <= 0.0F) {
				CombatStyles.LOGGER.warn("Weapon roll {} has weight <= 0 and will never be drawn", file.getKey());
			}
			if ((roll.rewritesSlots() || roll.affixesOnly()) && roll.slots().isEmpty()) {
				CombatStyles.LOGGER.info("Weapon roll {} targets a random slot ({} mode)", file.getKey(), roll.mode());
			}
			loaded.put(file.getKey().toString(), roll);
		}

		WeaponRolls.DEFINITIONS.acceptData(loaded);
		CombatStyles.LOGGER.info("Loaded {} weapon roll definitions ({} rejected)", loaded.size(), rejected);
	}
}
