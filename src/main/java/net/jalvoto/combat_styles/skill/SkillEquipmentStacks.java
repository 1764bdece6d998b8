package net.jalvoto.combat_styles.skill;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.jalvoto.combat_styles.component.ModComponents;
import net.jalvoto.combat_styles.equipment.EquipmentDefinition;
import net.jalvoto.combat_styles.equipment.EquipmentRegistry;

// Equipment granted by skills, shown as synthetic item stacks. One stack per granted equipment id,
// cached so the same stack instance is returned until something it depends on changes.
public final class SkillEquipmentStacks {
    private SkillEquipmentStacks() {}

    // The item used when the icon names no item.
    private static final class_1792 CARRIER = class_1802.field_8407;
    private static final String TEXTURE_SUFFIX = ".png";

    private record Cached(long generation, EquipmentDefinition definition, String icon, class_1799 stack,
                          class_2960 texture) {}

    /**
     * Keyed by equipment id only, and shared across players. A different icon for the same id
     * replaces the entry.
     */
    private static final Map<String, Cached> CACHE = new ConcurrentHashMap<>();

    // A cached stack is rebuilt when the registry generation, the definition instance or the icon changes.
    public static List<class_1799> of(class_1657 player) {
        List<String> granted = SkillGrants.equipmentOf(player);
        if (granted.isEmpty()) return List.of();
        long generation = EquipmentRegistry.generation();
        List<class_1799> stacks = new ArrayList<>(granted.size());
        for (String id : granted) {
            EquipmentDefinition definition = EquipmentRegistry.get(id);
            // Ids with no registered definition are skipped, so the result can be shorter than the
            // granted list.
            if (definition == null) continue;
            String icon = SkillGrants.iconOf(player, id);
            Cached cached = CACHE.get(id);
            // The definition is compared by reference, so a re-registered but equal definition
            // still causes a rebuild.
            if (cached == null || cached.generation() != generation
                    || cached.definition() != definition || !Objects.equals(cached.icon(), icon)) {
                cached = new Cached(generation, definition, icon, carrierFor(definition, icon),
                        textureOf(icon));
                CACHE.put(id, cached);
            }
            // The cached instance itself is returned. isSkillStack and textureOf recognise stacks
            // only by this identity.
            stacks.add(cached.stack());
        }
        return stacks;
    }

    /** True when the stack is one this class synthesised, checked by identity rather than item type. */
    public static boolean isSkillStack(class_1799 stack) {
        if (stack == null || stack.method_7960()) return false;
        // A linear scan by identity over every cached stack.
        for (Cached cached : CACHE.values()) {
            if (cached.stack() == stack) return true;
        }
        return false;
    }

    /** The flat texture this stack is drawn with, or null for any other stack. Keyed by identity. */
    public static class_2960 textureOf(class_1799 stack) {
        if (stack == null || stack.method_7960()) return null;
        for (Cached cached : CACHE.values()) {
            if (cached.stack() == stack) return cached.texture();
        }
        return null;
    }

    public static void clear() {
        // Once cleared, stacks handed out earlier are no longer recognised by isSkillStack or
        // textureOf.
        CACHE.clear();
    }

    private static class_2960 textureOf(String icon) {
        // An icon ending in ".png" is a texture. Any other icon is tried as an item id in
        // carrierFor.
        return (icon != null && icon.endsWith(TEXTURE_SUFFIX)) ? class_2960.method_12829(icon) : null;
    }

    private static class_1799 carrierFor(EquipmentDefinition definition, String icon) {
        // An icon is used as either a texture or an item id, never both.
        class_2960 iconId = (icon != null && textureOf(icon) == null) ? class_2960.method_12829(icon) : null;
        class_1792 item = iconId == null ? CARRIER
                : class_7923.field_41178.method_17966(iconId).orElse(CARRIER);
        class_1799 stack = new class_1799(item);
        stack.method_57379(ModComponents.STACK_EQUIPMENT.get(), definition);
        return stack;
    }
}
