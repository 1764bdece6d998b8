package net.jalvoto.combat_styles.style;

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
 * Loads {@code data/<namespace>/custom_styles/*.json} definitions into
 * {@link CustomStyles}.
 *
 * <p>
 * Files are parsed leniently: a broken definition is logged and skipped rather
 * than taking the rest of the load down with it. When the style index is
 * already available each definition's target style is checked here; a
 * definition pointing at an unknown style is only warned about, never removed.
 */
public class CustomStyleLoader extends class_4309 {

	public static final String DIRECTORY = "custom_styles";

	public CustomStyleLoader() {
		super(CombatStyles.GSON, DIRECTORY);
	}

	@Override
	protected void method_18788(Map<class_2960, JsonElement> prepared, class_3300 resourceManager, class_3695 profiler) {
		apply(prepared, resourceManager, profiler);
	}

	protected void apply(Map<class_2960, JsonElement> object, class_3300 resourceManager, class_3695 profiler) {
		Map<String, CustomStyle> loaded = new LinkedHashMap<>();
		int rejected = 0;
		int unresolved = 0;
		// The style index may still be empty when this runs. Checking targets against an
		// empty index would flag every definition, so a check is only made when there is
		// something to check against — and even then a miss is only a warning.
		boolean indexed = StyleRegistry.size() > 0;
		for (Map.Entry<class_2960, JsonElement> file : object.entrySet()) {
			// resultOrPartial can still return a partial style after logging an error, so not
			// every logged file is rejected.
			CustomStyle style = CustomStyle.CODEC
					.parse(JsonOps.INSTANCE, file.getValue())
					.resultOrPartial(error -> CombatStyles.LOGGER.error(
							"Invalid custom style {}: {}", file.getKey(), error))
					.orElse(null);

			if (style == null) {
				rejected++;
				continue;
			}
			if (style.id().isBlank()) {
				CombatStyles.LOGGER.error("Custom style {} has a blank id", file.getKey());
				rejected++;
				continue;
			}
			// A style pointing at an unknown target is counted and warned about but still loaded.
			if (indexed && StyleRegistry.get(style.entry().styleId()) == null) {
				CombatStyles.LOGGER.warn("Custom style {} references unknown style {} (registry has {} pages)",
						style.id(), style.entry().styleId(), StyleRegistry.all().size());
				unresolved++;
			}

			// Later files in the prepared map's order replace earlier ones with the same id.
			CustomStyle previous = loaded.put(style.id(), style);
			if (previous != null) {
				CombatStyles.LOGGER.warn("Custom style id {} from {} overrides an earlier definition",
						style.id(), file.getKey());
			}
		}

		// Replaces the whole datapack layer; groups() below also counts config, synced and local
		// styles, not just this load.
		CustomStyles.accept(loaded);
		// The message differs because unresolved stays zero when no check ran.
		if (indexed) {
			CombatStyles.LOGGER.info("Loaded {} custom styles in {} groups ({} rejected, {} unresolved)",
					loaded.size(), CustomStyles.groups().size(), rejected, unresolved);
		} else {
			CombatStyles.LOGGER.info("Loaded {} custom styles in {} groups ({} rejected); their styles are checked once BetterCombat's weapons load",
					loaded.size(), CustomStyles.groups().size(), rejected);
		}
	}

}
