/*
 * Resolves the weapon category of stacks and item ids, preferring a category component stored on
 * the stack and otherwise using the equipment definition found by EquipmentProviders, then
 * rewrites WeaponAttributes to carry that category. Per-item results are cached against
 * EquipmentRegistry.generation(), so a generation change makes cached entries stale, and rewritten
 * attributes are cached per item while the same source object and category recur. A thread-local
 * depth counter makes nested lookups during definition resolution return empty instead of
 * recursing. Names pass through normalize whether read from a stack or stored onto it.
 */
package net.jalvoto.combat_styles.style;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.jalvoto.combat_styles.component.ModComponents;
import net.jalvoto.combat_styles.equipment.EquipmentDefinition;
import net.jalvoto.combat_styles.equipment.EquipmentProviders;
import net.jalvoto.combat_styles.equipment.EquipmentRegistry;

public final class WeaponCategories {
    private WeaponCategories() {}

    /**
     * Cached category for an item id, valid only while generation equals
     * EquipmentRegistry.generation(); an empty category is cached too.
     */
    private record ItemCategory(long generation, Optional<String> category) {}

    /**
     * Remembers which attributes object a rewrite came from, so a new source object or a different
     * category forces a fresh copy.
     */
    private record Adjusted(WeaponAttributes source, String category, WeaponAttributes adjusted) {}

    // Re-entrancy guard: equipment lookups performed while a definition is being resolved yield no category.
    private static final ThreadLocal<Integer> RESOLVING = ThreadLocal.withInitial(() -> 0);

    private static final Map<class_2960, ItemCategory> ITEMS = new ConcurrentHashMap<>();
    private static final Map<class_2960, Adjusted> ADJUSTED = new ConcurrentHashMap<>();

    /**
     * Trims, lower-cases with the root locale and swaps spaces for underscores, so " Great Sword "
     * becomes "great_sword"; null, blank or names failing the class_2960 check yield empty.
     */
    public static Optional<String> normalize(String raw) {
        if (raw == null) {
            return Optional.empty();
        }
        String name = raw.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
        return name.isEmpty() || !class_2960.method_20208(name) ? Optional.empty() : Optional.of(name);
    }

    public static Optional<String> stackCategoryOf(class_1799 stack) {
        if (stack == null || stack.method_7960()) return Optional.empty();
        return normalize(stack.method_57824(ModComponents.STACK_WEAPON_CATEGORY.get()));
    }

    private static Optional<String> equipmentCategoryOf(class_1799 stack) {
        // Returns empty when already inside a resolution on this thread, which stops a provider
        // that asks for categories from recursing back here.
        if (stack == null || stack.method_7960() || RESOLVING.get() > 0) {
            return Optional.empty();
        }
        RESOLVING.set(RESOLVING.get() + 1);
        try {
            EquipmentDefinition definition = EquipmentProviders.definitionFor(stack);
            return definition == null ? Optional.empty() : definition.weaponCategory();
        } finally {
            RESOLVING.set(RESOLVING.get() - 1);
        }
    }

    public static Optional<String> assigned(class_1799 stack) {
        Optional<String> own = stackCategoryOf(stack);
        return own.isPresent() ? own : equipmentCategoryOf(stack);
    }

    public static Optional<String> assigned(class_2960 itemId) {
        // The depth check comes before the cache, so nested calls never read or write ITEMS.
        if (itemId == null || RESOLVING.get() > 0 || !class_7923.field_41178.method_10250(itemId)) return Optional.empty();
        long generation = EquipmentRegistry.generation();
        ItemCategory cached = ITEMS.get(itemId);
        // A matching generation reuses the stored result, even when that result is empty.
        if (cached != null && cached.generation() == generation) return cached.category();
        // Only the equipment definition decides an id's category; stack components play no part on
        // this path.
        Optional<String> category = equipmentCategoryOf(new class_1799(class_7923.field_41178.method_10223(itemId)));
        ITEMS.put(itemId, new ItemCategory(generation, category));
        return category;
    }

    public static String categoryFor(class_1799 stack, String fallback) {
        return assigned(stack).orElse(fallback);
    }

    public static String categoryFor(class_2960 itemId, String fallback) {
        return assigned(itemId).orElse(fallback);
    }

    /**
     * A category that normalizes to empty removes the component instead of storing an invalid
     * name.
     */
    public static void store(class_1799 stack, String category) {
        if (stack == null || stack.method_7960()) {
            return;
        }
        Optional<String> name = normalize(category);
        if (name.isEmpty()) {
            stack.method_57381(ModComponents.STACK_WEAPON_CATEGORY.get());
        } else {
            stack.method_57379(ModComponents.STACK_WEAPON_CATEGORY.get(), name.get());
        }
    }

    public static WeaponAttributes applyTo(class_1799 stack, WeaponAttributes attributes) {
        if (attributes == null || stack == null || stack.method_7960()) return attributes;
        return withCategory(class_7923.field_41178.method_10221(stack.method_7909()), attributes, assigned(stack));
    }

    public static WeaponAttributes applyTo(class_2960 itemId, WeaponAttributes attributes) {
        if (attributes == null || itemId == null) {
            return attributes;
        }
        return withCategory(itemId, attributes, assigned(itemId));
    }

    private static WeaponAttributes withCategory(class_2960 itemId, WeaponAttributes attributes, Optional<String> category) {
        // Returns the input unchanged when no category is assigned or it already matches.
        if (category.isEmpty() || category.get().equals(attributes.category())) return attributes;
        Adjusted cached = ADJUSTED.get(itemId);
        // A hit needs the identical source object and the same category; there is one entry per
        // item, so a different source overwrites it.
        if (cached != null && cached.source() == attributes && cached.category().equals(category.get())) return cached.adjusted();
        // Copies every other field and swaps in only the category.
        WeaponAttributes adjusted = new WeaponAttributes(
                attributes.attackRange(), attributes.rangeBonus(), attributes.pose(), attributes.offHandPose(),
                attributes.two_handed(), category.get(), attributes.attacks(), attributes.trailAppearance());
        ADJUSTED.put(itemId, new Adjusted(attributes, category.get(), adjusted));
        return adjusted;
    }

    public static Set<class_2960> itemsIn(String category) {
        Set<class_2960> items = new HashSet<>();
        if (category == null) {
            return items;
        }
        for (class_2960 itemId : class_7923.field_41178.method_10235()) {
            // Runs every registry id through the cached lookup and matches case-insensitively, so
            // after a generation change the first call resolves each item again.
            if (assigned(itemId).filter(category::equalsIgnoreCase).isPresent()) items.add(itemId);
        }
        return items;
    }

    /**
     * The two slots read from the local player when collecting names.
     */
    private static final class_1304[] HANDS = {class_1304.field_6173, class_1304.field_6171};

    public static List<String> allNames() {
        // The TreeSet sorts and removes duplicates across style categories, equipment definitions
        // and held stacks.
        Set<String> names = new TreeSet<>(StyleRegistry.categories());
        for (EquipmentDefinition definition : EquipmentRegistry.all()) {
            definition.weaponCategory().ifPresent(names::add);
        }
        class_1657 player = ClientHolder.localPlayer();
        // Without a local player only registry-derived names are returned.
        if (player != null) {
            for (class_1304 hand : HANDS) {
                assigned(player.method_6118(hand)).ifPresent(names::add);
            }
        }
        return List.copyOf(names);
    }
}
