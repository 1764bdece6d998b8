/*
 * Parses each JSON entry of the crit_groups resource directory as a ScaledNumber.Crit and passes
 * the whole set to CritGroups.DEFINITIONS, keyed by resource id string. The overridden
 * method_18788 only forwards to apply, which counts entries that fail to parse and logs the
 * totals.
 */
package net.jalvoto.combat_styles.damage;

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
 * Loads {@code crit_groups} definitions: named {@link ScaledNumber.Crit} rolls
 * that attacks reference by name.
 */
public class CritGroupLoader extends class_4309 {

	public static final String DIRECTORY = "crit_groups";

	public CritGroupLoader() {
		super(CombatStyles.GSON, DIRECTORY);
	}

	protected void apply(Map<class_2960, JsonElement> entries, class_3300 resources, class_3695 profiler) {
		Map<String, ScaledNumber.Crit> loaded = new LinkedHashMap<>();
		int rejected = 0;

		for (var entry : entries.entrySet()) {
			var crit = ScaledNumber.Crit.CODEC.parse(JsonOps.INSTANCE, entry.getValue())
					.resultOrPartial(error -> CombatStyles.LOGGER.error("Invalid crit group {}: {}", entry.getKey(), error))
					.orElse(null);
			// An entry whose parse gives no usable result is logged by resultOrPartial, counted
			// and skipped, so one bad file does not stop the others loading.
			if (crit == null) {
				rejected++;
				continue;
			}
			loaded.put(entry.getKey().toString(), crit);
		}

		// The layer receives one complete batch, in the order the entries were iterated.
		CritGroups.DEFINITIONS.acceptData(loaded);
		CombatStyles.LOGGER.info("Loaded {} crit groups ({} rejected)", loaded.size(), rejected);
	}

	@Override
	protected void method_18788(Map<class_2960, JsonElement> entries, class_3300 resources, class_3695 profiler) {
		apply(entries, resources, profiler);
	}
}
