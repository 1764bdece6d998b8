package net.jalvoto.combat_styles.equipment;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_1799;
import net.jalvoto.combat_styles.api.EquipmentInfo;
import net.jalvoto.combat_styles.component.ModComponents;

/**
 * Resolves which equipment definition governs an item stack: a definition stored on the stack
 * wins, otherwise the registered {@link EquipmentInfo} providers are asked in turn.
 */
public final class EquipmentProviders {
    private EquipmentProviders() {
    }

    /** A cached resolution, valid for one registry generation and one provider tick. */
    private record Resolved(long registry, long tick, EquipmentDefinition definition) {}

    /**
     * Copy-on-write, so resolve can iterate while register adds. Registration order is the order
     * in which providers are asked.
     */
    private static final List<EquipmentInfo> PROVIDERS = new CopyOnWriteArrayList<>();

    /** Cached resolutions keyed weakly by stack, so entries vanish with their stacks. */
    private static final Map<class_1799, Resolved> RESOLVED = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Volatile so that an advance on one thread is seen by lookups on another. Only a change of
     * value matters, never the number itself.
     */
    private static volatile long tick;

    public static void register(EquipmentInfo provider) {
        // A provider already registered is ignored. Any new one invalidates all cached
        // resolutions.
        if (provider == null || PROVIDERS.contains(provider)) return;
        PROVIDERS.add(provider);
        advance();
    }

    /** Advances the provider tick, invalidating every cached resolution. */
    public static void advance() {
        tick++;
    }

    /**
     * The stack's own stored definition, else the first provider answer (cached per registry
     * generation and provider tick), else null.
     */
    public static EquipmentDefinition definitionFor(class_1799 stack) {
        if (stack == null || stack.method_7960()) return null;
        // A definition stored on the stack itself takes precedence over every provider.
        EquipmentDefinition own = stack.method_57824(ModComponents.STACK_EQUIPMENT.get());
        // Stored definitions bypass the cache, so a change to the component takes effect on the
        // next call.
        if (own != null) return own;
        long registry = EquipmentRegistry.generation();
        long now = tick;
        Resolved cached = RESOLVED.get(stack);
        // Both stamps must match. Any registry rebuild or provider advance forces a fresh
        // resolution.
        if (cached != null && cached.registry() == registry && cached.tick() == now) {
            return cached.definition();
        }
        EquipmentDefinition resolved = resolve(stack);
        // A null answer is cached too, so providers are not asked again until the generation or
        // tick moves.
        RESOLVED.put(stack, new Resolved(registry, now, resolved));
        return resolved;
    }

    private static EquipmentDefinition resolve(class_1799 stack) {
        for (EquipmentInfo provider : PROVIDERS) {
            EquipmentDefinition definition = provider.definitionFor(stack);
            if (definition != null) return definition;
        }
        return null;
    }

    /** Whether no provider is registered. */
    public static boolean isEmpty() {
        return PROVIDERS.isEmpty();
    }
}
