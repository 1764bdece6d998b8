/*
 * Keeps a static map of ability behaviours keyed by AbilityConfig.key of each name and answers
 * lookups against it. The LinkedHashMap keeps registration order, so registered() and
 * usableBy(entityId) list abilities in that order. An ability whose usedBy set is empty is open to
 * every entity; otherwise only the entity ids it lists may use it.
 */
package net.jalvoto.combat_styles.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.config.AbilityConfig;
import net.jalvoto.combat_styles.config.OptionField;

public final class AbilityRegistry {

    public static final String OPTION_SELECTOR = "ability";

    /**
     * Shared mutable state with no synchronization; register, unregister and clear all change it
     * in place.
     */
    private static final Map<String, SummonAbility> ABILITIES = new LinkedHashMap<>();

    private AbilityRegistry() {
    }

    public static void register(String ability, SummonAbility behaviour) {
        // A null name or behaviour is dropped without storing anything or logging.
        if (ability == null || behaviour == null) {
            return;
        }
        SummonAbility previous = ABILITIES.put(AbilityConfig.key(ability), behaviour);
        // Registering the same instance again is silent; a different instance replaces the old one
        // and logs a warning.
        if (previous != null && previous != behaviour) {
            CombatStyles.LOGGER.warn("Ability {} was registered twice; the later one wins",
                    AbilityConfig.key(ability));
        }
    }

    public static Set<String> entitiesFor(String ability) {
        SummonAbility found = get(ability);
        // Returns an immutable copy, so callers cannot change the behaviour's set through it.
        return found == null ? Set.of() : Set.copyOf(found.usedBy());
    }

    public static boolean usableBy(String ability, String entityId) {
        Set<String> bound = entitiesFor(ability);
        // A null or blank entity id also passes, so an ability bound to one entity still passes
        // for entityId "".
        return bound.isEmpty() || entityId == null || entityId.isBlank() || bound.contains(entityId);
    }

    public static List<String> usableBy(String entityId) {
        List<String> usable = new ArrayList<>();
        // Walks the keys in registration order, so the result keeps that order.
        for (String ability : ABILITIES.keySet()) {
            if (usableBy(ability, entityId)) {
                usable.add(ability);
            }
        }
        return usable;
    }

    public static SummonAbility get(String ability) {
        return ABILITIES.get(AbilityConfig.key(ability));
    }

    public static boolean has(String ability) {
        return get(ability) != null;
    }

    public static boolean passive(String ability) {
        // An unknown name gives false, because instanceof on null is false.
        return get(ability) instanceof PassiveAbility;
    }

    public static void unregister(String ability) {
        ABILITIES.remove(AbilityConfig.key(ability));
    }

    public static void clear() {
        ABILITIES.clear();
    }

    public static List<String> registered() {
        // Snapshot: later registrations do not appear in a list already returned.
        return List.copyOf(ABILITIES.keySet());
    }

    public static List<OptionField> optionsFor(String ability) {
        SummonAbility found = get(ability);
        return found == null ? List.of() : found.options();
    }


    public static List<String> tunableFor(String ability) {
        SummonAbility found = get(ability);
        return found == null ? List.of() : found.tunable();
    }
}
