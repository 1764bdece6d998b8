/*
 * Parses each datapack JSON file into a StyleAffix through its codec, logging and counting the
 * files that fail. The parsed affixes are keyed by serialized id and handed to AffixRegistry as
 * its datapack layer, and then CustomAffixConfig is reloaded. method_18788 is the reload entry
 * point and passes straight to apply.
 */
package net.jalvoto.combat_styles.affix;

import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.class_3695;
import net.minecraft.class_4309;
import net.jalvoto.combat_styles.CombatStyles;

/** Datapack loader for {@code data/<ns>/style_affixes/*.json}; each file is one affix. */
public class AffixLoader extends class_4309 {

    public static final String DIRECTORY = "style_affixes";

    public AffixLoader() {
        super(CombatStyles.GSON, DIRECTORY);
    }

    protected void apply(Map<class_2960, JsonElement> object, class_3300 resourceManager, class_3695 profiler) {
        // Insertion order follows file iteration, so when two files declare the same id, the later
        // file replaces the earlier one and a warning names it.
        Map<String, StyleAffix> loaded = new LinkedHashMap<>();
        int rejected = 0;
        for (var file : object.entrySet()) {
            StyleAffix affix = StyleAffix.CODEC.parse(JsonOps.INSTANCE, file.getValue())
                    .resultOrPartial(err -> CombatStyles.LOGGER.error("Invalid style affix {}: {}", file.getKey(), err))
                    .orElse(null);
            if (affix == null) {
                rejected++;
                continue;
            }
            StyleAffix previous = loaded.put(affix.serializedId(), affix);
            if (previous != null) {
                CombatStyles.LOGGER.warn("Style affix {} from {} overrides an earlier definition", affix.serializedId(), file.getKey());
            }
        }
        // The datapack layer is cleared and replaced as a whole, so affixes from files removed
        // since the last reload disappear.
        AffixRegistry.accept(loaded);
        CustomAffixConfig.reload();
        CombatStyles.LOGGER.info("Loaded {} style affixes ({} rejected)", loaded.size(), rejected);
    }

    @Override
    protected void method_18788(Map<class_2960, JsonElement> prepared, class_3300 resourceManager, class_3695 profiler) {
        apply(prepared, resourceManager, profiler);
    }
}
