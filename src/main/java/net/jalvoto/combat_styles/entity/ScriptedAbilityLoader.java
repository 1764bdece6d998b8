/*
 * Reload listener for the summon_abilities resource directory. It decodes each JSON file with
 * ScriptedAbility.CODEC and collects the usable ones in file order, keyed by their resource id
 * string. It then hands the whole map to ScriptedAbilities.DEFINITIONS in one call. A file that
 * cannot be decoded is logged, counted and skipped, and it does not stop the rest from loading.
 */
package net.jalvoto.combat_styles.entity;

import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.class_3695;
import net.minecraft.class_4309;
import net.jalvoto.combat_styles.CombatStyles;

public class ScriptedAbilityLoader extends class_4309 {

    public static final String DIRECTORY = "summon_abilities";

    public ScriptedAbilityLoader() {
        super(CombatStyles.GSON, DIRECTORY);
    }

    protected void apply(Map<class_2960, JsonElement> object, class_3300 resourceManager, class_3695 profiler) {
        Map<String, ScriptedAbility> loaded = new LinkedHashMap<>();
        int rejected = 0;
        for (var file : object.entrySet()) {
            // resultOrPartial logs the error and still returns a partial result when the codec
            // produces one. Only a file with no result at all becomes null and is counted as
            // rejected.
            ScriptedAbility ability = ScriptedAbility.CODEC.parse(JsonOps.INSTANCE, file.getValue())
                    .resultOrPartial(error -> CombatStyles.LOGGER.error("Invalid summon ability {}: {}", file.getKey(), error))
                    .orElse(null);
            if (ability == null) {
                rejected++;
                continue;
            }
            // A definition with no steps is still loaded and only warned about.
            if (ability.steps().isEmpty()) {
                CombatStyles.LOGGER.warn("Summon ability {} has no steps", file.getKey());
            }
            loaded.put(file.getKey().toString(), ability);
        }
        // The map is passed even when it is empty, so a reload where every file failed still
        // replaces the previous data set.
        ScriptedAbilities.DEFINITIONS.acceptData(loaded);
        if (rejected > 0) {
            CombatStyles.LOGGER.warn("Rejected {} invalid summon ability definitions", rejected);
        }
        CombatStyles.LOGGER.info("Loaded {} summon ability definitions", loaded.size());
    }

    @Override
    protected void method_18788(Map<class_2960, JsonElement> object, class_3300 resourceManager, class_3695 profiler) {
        apply(object, resourceManager, profiler);
    }
}
