/*
 * Keeps the data-defined summon abilities in AbilityRegistry in step with the definitions held by
 * DEFINITIONS. A rebuild first unregisters every ability this class registered earlier and forgets
 * its config data, then wraps each current definition as a passive or active ability, registers it
 * and records its defaults. Both rebuild entry points share ACTIVE and REGISTERED and are
 * synchronized so that two rebuilds do not interleave. The lookups below normalize names through
 * AbilityConfig.key, so they only find abilities that survived the last rebuild.
 */
package net.jalvoto.combat_styles.entity;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.config.AbilityConfig;
import net.jalvoto.combat_styles.config.DefinitionLayer;

public final class ScriptedAbilities {

    private static final String LABEL = "summon ability";
    /**
     * Both wrapper records return this same list from tunable(), so every scripted ability exposes
     * the same five tunable groups.
     */
    private static final List<String> TUNABLE = List.of("damage", "timing", "shape", "fx", "steps");

    /**
     * rebuild is handed to the layer as its callback, so the layer can trigger a rebuild from its
     * authoritative definitions.
     */
    public static final DefinitionLayer<ScriptedAbility> DEFINITIONS =
            new DefinitionLayer<>(LABEL, ScriptedAbilityLoader.DIRECTORY, ScriptedAbility.CODEC,
                    ScriptedAbilities::rebuild);

    /**
     * Maps each normalized key to its definition, but only for abilities this class actually
     * registered.
     */
    private static final Map<String, ScriptedAbility> ACTIVE = new LinkedHashMap<>();
    /**
     * Lets the next rebuild remove only its own entries, so abilities registered in code stay in
     * AbilityRegistry.
     */
    private static final Set<String> REGISTERED = new LinkedHashSet<>();

    private ScriptedAbilities() {}

    public static synchronized void rebuild() {
        apply(DEFINITIONS.authoritative());
    }

    public static synchronized void rebuildFromSync() {
        apply(DEFINITIONS.view());
    }

    /**
     * Clearing everything before registering again drops definitions that are no longer present. A
     * key skipped because code already owns it never enters REGISTERED, so a later rebuild never
     * unregisters the code version.
     */
    private static void apply(Map<String, ScriptedAbility> definitions) {
        for (String key : REGISTERED) {
            AbilityRegistry.unregister(key);
            AbilityConfig.forgetData(key);
        }
        REGISTERED.clear();
        ACTIVE.clear();

        for (var named : definitions.entrySet()) {
            // Two source names that normalize to the same key collide here. The second one finds
            // the first already registered and is skipped with the code-precedence warning.
            String key = AbilityConfig.key(named.getKey());
            ScriptedAbility ability = named.getValue();
            // Abilities defined in code take precedence over data definitions with the same key
            if (AbilityRegistry.has(key)) {
                CombatStyles.LOGGER.warn("Summon ability {} is already registered in code; the data version is ignored", named.getKey());
                continue;
            }
            AbilityRegistry.register(key, ability.passive() ? new ScriptedPassive(ability) : new ScriptedActive(ability));
            AbilityConfig.defineData(key, ability.defaults());
            REGISTERED.add(key);
            ACTIVE.put(key, ability);
        }
    }

    /**
     * Forwards execution to the definition and flags itself as scripted.
     */
    private record ScriptedActive(ScriptedAbility ability) implements ActiveAbility {
        @Override
        public void run(class_3218 level, AbilityHost host, int elapsed, float damage, AbilityConfig.Entry tuned) {
            ability.run(level, host, elapsed, damage, tuned);
        }

        @Override
        public List<String> usedBy() { return ability.usedBy(); }
        @Override
        public List<String> tunable() { return TUNABLE; }
        @Override
        public boolean scripted() { return true; }
    }

    /**
     * Adds the definition's trigger and chance to the shared delegation.
     */
    private record ScriptedPassive(ScriptedAbility ability) implements PassiveAbility {
        @Override
        public void run(class_3218 level, AbilityHost host, int elapsed, float damage, AbilityConfig.Entry tuned) {
            ability.run(level, host, elapsed, damage, tuned);
        }

        @Override
        public PassiveTrigger on() { return ability.on(); }
        @Override
        public float chance() { return ability.chance(); }
        @Override
        public List<String> usedBy() { return ability.usedBy(); }
        @Override
        public List<String> tunable() { return TUNABLE; }
        @Override
        public boolean scripted() { return true; }
    }

    /**
     * Returns null for unknown names and for keys whose data was ignored because of a code-defined
     * ability.
     */
    public static ScriptedAbility get(String ability) {
        return ACTIVE.get(AbilityConfig.key(ability));
    }

    public static boolean scripted(String ability) {
        return ACTIVE.containsKey(AbilityConfig.key(ability));
    }

    /**
     * Returns null when the name is not a registered scripted ability. Otherwise the definition
     * computes the point from the host and the tuned entry.
     */
    public static class_243 focusFor(String ability, AbilityHost host, AbilityConfig.Entry tuned) {
        ScriptedAbility scripted = get(ability);
        return scripted == null ? null : scripted.focusPoint(host, tuned);
    }
}
