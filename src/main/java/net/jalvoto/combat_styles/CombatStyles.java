/*
 * Sets up the mod once at startup and holds values other code shares: the mod id and namespace, a
 * logger and a Gson instance. init loads the configuration files first, then registers option
 * sources, components, attributes, items, equipment providers, entities, the loot function, events
 * and affix trails, and finally starts the Spell Engine compat and skill hooks. registerEquipment
 * adds three equipment lookups in a fixed order. id builds identifiers in this mod's namespace,
 * and isPlayerAnimatorLoaded asks the platform whether that mod is present.
 */
package net.jalvoto.combat_styles;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.architectury.platform.Platform;

import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.jalvoto.combat_styles.affix.AffixTrails;
import net.jalvoto.combat_styles.affix.CombatEffectDealer;
import net.jalvoto.combat_styles.attribute.ModAttributes;
import net.jalvoto.combat_styles.component.ModComponents;
import net.jalvoto.combat_styles.config.AbilityConfig;
import net.jalvoto.combat_styles.config.CombatStylesConfig;
import net.jalvoto.combat_styles.config.OptionSources;
import net.jalvoto.combat_styles.config.SpellCompatState;
import net.jalvoto.combat_styles.config.StatusEffectConfig;
import net.jalvoto.combat_styles.entity.AbilityChoices;
import net.jalvoto.combat_styles.entity.ModEntities;
import net.jalvoto.combat_styles.entity.RaiseDead;
import net.jalvoto.combat_styles.equipment.EnchantmentChoices;
import net.jalvoto.combat_styles.equipment.EquipmentDefinition;
import net.jalvoto.combat_styles.equipment.EquipmentProviders;
import net.jalvoto.combat_styles.equipment.EquipmentRegistry;
import net.jalvoto.combat_styles.equipment.MissTracker;
import net.jalvoto.combat_styles.equipment.SpellChoices;
import net.jalvoto.combat_styles.item.EquipmentItem;
import net.jalvoto.combat_styles.item.ModItems;
import net.jalvoto.combat_styles.loot.RandomStyleFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common entry point.
 */
public final class CombatStyles {
    /**
     * Namespace that id() puts in front of every path.
     */
    public static final String MOD_ID = "combat_styles";

    /** Better Combat's mod id. */
    public static final String BETTER_COMBAT_ID = "bettercombat";

    /** Player Animator's mod id. */
    public static final String PLAYER_ANIMATOR_ID = "playeranimator";

    /**
     * Every log line in this code, including the DataIntegrity report, goes through this logger
     * under the name "Combat Styles".
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("Combat Styles");

    /** Shared Gson instance with HTML escaping disabled. */
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private CombatStyles() {
    }

    /**
     * Registers the equipment providers in order: the item's own definition,
     * then an exact registry id match, then broad matches.
     */
    private static void registerEquipment() {
        // First lookup: an item that is itself an EquipmentItem supplies the definition it
        // carries, and any other item gets null.
        EquipmentProviders.register(stack -> {
            class_1792 item = stack.method_7909();
            return item instanceof EquipmentItem held ? held.definition() : null;
        });
        // Second lookup: finds the item's registry id and fetches the definition stored under that
        // exact string. A definition marked broadlyMatched is refused here even when its id
        // matches, so only definitions aimed at this exact item pass.
        EquipmentProviders.register(stack -> {
            class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
            // Guards the lookup below, which needs a non-null id to build its string key.
            if (id == null) {
                return null;
            }
            EquipmentDefinition definition = EquipmentRegistry.get(id.toString());
            return definition != null && !definition.broadlyMatched() ? definition : null;
        });
        // Last lookup: hands the stack to EquipmentRegistry.matching, the broad match.
        EquipmentProviders.register(EquipmentRegistry::matching);
    }

    /**
     * Reads the config, compat-state, status-effect and ability data before any registration.
     * RaiseDead registers before SummonTuning loads, and the miss handler is set only after the
     * equipment lookups and events exist.
     */
    public static void init() {
        CombatStylesConfig.load();
        SpellCompatState.load();
        StatusEffectConfig.load();
        AbilityConfig.load();
        OptionSources.register(new AbilityChoices());
        OptionSources.register(new net.jalvoto.combat_styles.custom.CustomChoices());
        OptionSources.register(new EnchantmentChoices());
        OptionSources.register(new SpellChoices());
        RaiseDead.register();
        net.jalvoto.combat_styles.config.SummonTuning.load();
        ModComponents.register();
        ModAttributes.register();
        ModItems.register();
        registerEquipment();
        ModEntities.register();
        RandomStyleFunction.register();
        ModEvents.register();
        AffixTrails.register();
        // A tracked miss is passed to CombatEffectDealer.applyMissEquipment.
        MissTracker.setHandler(CombatEffectDealer::applyMissEquipment);
        net.jalvoto.combat_styles.compat.SpellEngineCompat.init();
        net.jalvoto.combat_styles.skill.SkillHooks.init();
    }

    /**
     * Builds an identifier from MOD_ID and the given path, for example id("sword") for the path
     * "sword" in the combat_styles namespace.
     */
    public static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }

    /** Whether Player Animator is present. */
    public static boolean isPlayerAnimatorLoaded() {
        // Asks Architectury's Platform whether a mod with the "playeranimator" id is loaded.
        return Platform.isModLoaded(PLAYER_ANIMATOR_ID);
    }
}
