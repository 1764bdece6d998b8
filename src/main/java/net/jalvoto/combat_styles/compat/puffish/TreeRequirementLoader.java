/*
 * Reads every JSON file under the tree_requirements data directory through the base loader and
 * parses each into a TreeRequirement. The results are published as one immutable list in a static
 * field, which TreeRequirements reads on every check. method_18789 gathers the files, and
 * method_18788 passes a prepared map on to apply.
 */
package net.jalvoto.combat_styles.compat.puffish;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.class_3695;
import net.minecraft.class_4309;
import net.jalvoto.combat_styles.CombatStyles;

/** Loads the tree requirement files from the {@code tree_requirements} data directory. */
public class TreeRequirementLoader extends class_4309 {
	/**
	 * Volatile so other threads see the newly published list; it starts empty, which makes the
	 * tree checks return early until a load has run.
	 */
	private static volatile List<TreeRequirement> requirements = List.of();

	public TreeRequirementLoader() {
		super(CombatStyles.GSON, "tree_requirements");
	}

	public static List<TreeRequirement> requirements() {
		return requirements;
	}

	protected void apply(Map<class_2960, JsonElement> object, class_3300 resourceManager, class_3695 profiler) {
		List<TreeRequirement> loaded = new ArrayList<>();
		for (Map.Entry<class_2960, JsonElement> file : object.entrySet()) {
			// A file that is not an object is logged and skipped, so the other files still load.
			if (!file.getValue().isJsonObject()) {
				CombatStyles.LOGGER.warn("Skipping tree requirement {}: not a JSON object", file.getKey());
				continue;
			}
			TreeRequirement.parse(file.getValue().getAsJsonObject())
					.ifPresentOrElse(
							loaded::add,
							() -> CombatStyles.LOGGER.warn("Skipping tree requirement {}: missing or invalid category", file.getKey()));
		}
		// The whole list is replaced at once, so a reload drops earlier requirements and readers
		// never see a half-built list.
		requirements = List.copyOf(loaded);
		CombatStyles.LOGGER.info("Loaded {} tree requirements", loaded.size());
	}

	/** Hands the prepared files on to {@link #apply}. */
	@Override
	protected void method_18788(Map<class_2960, JsonElement> prepared, class_3300 resourceManager, class_3695 profiler) {
		apply(prepared, resourceManager, profiler);
	}

	@Override
	protected Map<class_2960, JsonElement> method_18789(class_3300 resourceManager, class_3695 profiler) {
		return super.method_20731(resourceManager, profiler);
	}
}
