package net.jalvoto.combat_styles.platform;

import java.util.LinkedHashMap;
import java.util.Map;

import net.bettercombat.api.AttributesContainer;
import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.logic.WeaponRegistry;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.mixin.WeaponRegistryAccessor;
import net.jalvoto.combat_styles.style.WeaponCategories;

/**
 * Reads BetterCombat's weapon registry and containers, and tracks a per-thread bypass
 * depth ({@link #bypassSequence()}) while this mod queries BetterCombat itself.
 */
public final class WeaponRegistryAccess {
    /**
     * A per-thread depth rather than a flag: nested push/pop pairs unwind correctly, and a bypass
     * on one thread never affects another.
     */
    private static final ThreadLocal<Integer> BYPASS = ThreadLocal.withInitial(() -> 0);

    private WeaponRegistryAccess() {
    }

    /** BetterCombat's weapon registrations; empty if they cannot be read. */
    public static Map<class_2960, WeaponAttributes> registrations() {
        // Any Throwable from the accessor is logged and turned into an empty map, so callers never
        // receive null or an exception.
        try {
            Map<class_2960, WeaponAttributes> registrations = WeaponRegistryAccessor.combat_styles$registrations();
            return registrations == null ? Map.of() : registrations;
        } catch (Throwable throwable) {
            CombatStyles.LOGGER.error("Unable to read the BetterCombat weapon registry", throwable);
            return Map.of();
        }
    }

    public static Map<class_2960, WeaponAttributes> indexable() {
        // Registrations first; containers only fill ids not already registered.
        Map<class_2960, WeaponAttributes> indexable = new LinkedHashMap<>(registrations());
        for (Map.Entry<class_2960, AttributesContainer> entry : containers().entrySet()) {
            WeaponAttributes attributes = entry.getValue() == null ? null
                : entry.getValue().attributes();
            // putIfAbsent keeps a registration ahead of a container with the same id. Containers
            // with no attributes are skipped.
            if (attributes != null) indexable.putIfAbsent(entry.getKey(), attributes);
        }
        // Apply weapon categories to every entry.
        indexable.replaceAll(WeaponCategories::applyTo);
        CombatStyles.LOGGER.info("Indexable sources: {} registrations + {} containers = {} entries",
            registrations().size(), containers().size(), indexable.size());
        return indexable;
    }

    public static Map<class_2960, AttributesContainer> containers() {
        try {
            Map<class_2960, AttributesContainer> containers = WeaponRegistryAccessor.combat_styles$containers();
            return containers == null ? Map.of() : containers;
        } catch (Throwable throwable) {
            CombatStyles.LOGGER.error("Unable to read the BetterCombat container registry", throwable);
            return Map.of();
        }
    }

    public static boolean bypassSequence() {
        return BYPASS.get() > 0;
    }

    public static void pushBypass() {
        BYPASS.set(BYPASS.get() + 1);
    }

    public static void popBypass() {
        int depth = BYPASS.get() - 1;
        // At zero the thread-local is removed rather than holding 0. An unmatched pop also ends at
        // "no bypass" instead of going negative.
        if (depth <= 0) BYPASS.remove();
        else BYPASS.set(depth);
    }

    /**
     * BetterCombat's attributes for a stack with weapon categories applied, read under
     * the bypass; null for a null or empty stack.
     */
    public static WeaponAttributes rawAttributesFor(class_1799 stack) {
        if (stack == null || stack.method_7960()) return null;
        // The bypass lasts only for the BetterCombat call. The finally block pops it even if that
        // call throws.
        pushBypass();
        try {
            return WeaponCategories.applyTo(stack, WeaponRegistry.getAttributes(stack));
        } finally {
            popBypass();
        }
    }
}
