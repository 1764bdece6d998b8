/*
 * Turns each equipment JSON file the base loader hands over into a definition, rejecting ones that
 * fail to parse, have a blank id, declare no effects or have an empty effect block, and only
 * warning on unknown affix ids. The accepted definitions then go through an ordered publish step:
 * the overrides folder is reread, the data-only set is stored, overrides are layered on, and the
 * merged set goes to the registry and the innate-affix table.
 */
package net.jalvoto.combat_styles.equipment;

import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.class_3695;
import net.minecraft.class_4309;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.affix.AffixGrants;
import net.jalvoto.combat_styles.affix.AffixRegistry;
import net.jalvoto.combat_styles.entity.SummonHooks;
import net.jalvoto.combat_styles.style.InnateAffixes;

/**
 * Loads {@code data/<ns>/equipment/<id>.json} and hands the parsed definitions to
 * {@link EquipmentRegistry}.
 */
public class EquipmentLoader extends class_4309 {
    public static final String DIRECTORY = "equipment";

    public EquipmentLoader() {
        super(CombatStyles.GSON, DIRECTORY);
    }

    @Override
    protected void method_18788(Map<class_2960, JsonElement> files, class_3300 resourceManager,
                         class_3695 profiler) {
        // Keyed by definition id, so two files declaring the same id collapse to one entry; the
        // later file's value replaces the earlier one but keeps the first one's position in
        // iteration order.
        Map<String, EquipmentDefinition> loaded = new LinkedHashMap<>();
        // Counts files dropped for any reason below; unknown affix ids do not add to it.
        int rejected = 0;

        for (Map.Entry<class_2960, JsonElement> entry : files.entrySet()) {
            // resultOrPartial logs the error but still returns a partial result when the codec
            // produced one, so a partly invalid file can still load with what did parse; null only
            // when nothing parsed.
            EquipmentDefinition definition = EquipmentDefinition.CODEC
                    .parse(JsonOps.INSTANCE, entry.getValue())
                    .resultOrPartial(error -> CombatStyles.LOGGER.error(
                            "Invalid equipment {}: {}", entry.getKey(), error))
                    .orElse(null);
            if (definition == null) {
                rejected++;
                continue;
            }
            if (definition.id().isBlank()) {
                CombatStyles.LOGGER.error("Equipment {} has a blank id", entry.getKey());
                rejected++;
                continue;
            }
            if (definition.effects().isEmpty()) {
                CombatStyles.LOGGER.error("Equipment {} declares no effects", definition.id());
                rejected++;
                continue;
            }

            // Every named effect block must declare something; unknown affix ids only warn.
            boolean usable = true;
            for (Map.Entry<String, TriggeredEffect> named : definition.effects().entrySet()) {
                String where = definition.id() + "." + named.getKey();
                EquipmentEffect effect = named.getValue().effect();
                if (effect.isEmpty()) {
                    CombatStyles.LOGGER.error(
                            "Equipment {} declares no effect the loader recognises; check "
                                    + "EquipmentEffect.isEmpty covers every block", where);
                    usable = false;
                    continue;
                }
                // Granted ids go through AffixGrants.affixOf before the lookup, while tuned ids
                // below are looked up as written.
                for (String affixId : effect.grantAffixes()) {
                    if (AffixRegistry.get(AffixGrants.affixOf(affixId)) == null) {
                        CombatStyles.LOGGER.warn("{} grants unknown affix {}", where, affixId);
                    }
                }
                for (String affixId : effect.tuneAffixes().keySet()) {
                    if (AffixRegistry.get(affixId) == null) {
                        CombatStyles.LOGGER.warn("{} tunes unknown affix {}", where, affixId);
                    }
                }
            }
            if (!usable) {
                rejected++;
                continue;
            }

            // Duplicate ids are allowed and only warn; the last file read wins.
            EquipmentDefinition previous = loaded.put(definition.id(), definition);
            if (previous != null) {
                CombatStyles.LOGGER.warn("Equipment {} from {} overrides an earlier definition",
                        definition.id(), entry.getKey());
            }
        }

        // Record the data-folder definitions before the overrides from disk are layered on top.
        EquipmentOverrides.reload();
        // Receives the map before overrides are applied, so restoring an id later reverts to its
        // data-folder version rather than an override.
        EquipmentRegistry.acceptData(loaded);
        // Copied because applyTo returns the input map itself when no overrides exist.
        loaded = new LinkedHashMap<>(EquipmentOverrides.applyTo(loaded));
        // Replaces every local definition and bumps the registry generation, which invalidates
        // cached stack resolutions.
        EquipmentRegistry.accept(loaded);
        // Publish the innate affixes of every live definition; an empty map clears the table.
        Map<String, List<InnateAffixes.Slot>> innate = new LinkedHashMap<>();
        for (EquipmentDefinition definition : loaded.values()) {
            if (!definition.innateAffixes().isEmpty()) {
                innate.put(definition.id(), definition.innateAffixes());
            }
        }
        // Called even when nothing has innate affixes, so definitions removed by this reload lose
        // their entries.
        InnateAffixes.acceptEquipment(innate);
        SummonHooks.reload();

        // The loaded count is taken after overrides, so it includes ids that exist only as
        // overrides; rejected counts only data-folder files.
        CombatStyles.LOGGER.info("Loaded {} equipment definitions ({} rejected)",
                loaded.size(), rejected);
    }
}
