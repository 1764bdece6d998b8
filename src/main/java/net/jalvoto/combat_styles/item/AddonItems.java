package net.jalvoto.combat_styles.item;

import dev.architectury.registry.registries.RegistrarManager;
import dev.architectury.registry.registries.RegistrySupplier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_7924;
import net.jalvoto.combat_styles.equipment.AccessoryCompat;

/**
 * Item registry for addon modules.
 *
 * <p>Items are registered through one registrar per namespace, and every
 * declaration is remembered under its namespace.
 */
public final class AddonItems {
    /**
     * Equipment items never stack.
     */
    private static final int SINGLE = 1;

    /**
     * Insertion order is kept, both of namespaces and of items within each namespace.
     */
    private static final Map<String, List<RegistrySupplier<? extends class_1792>>> BY_NAMESPACE =
            new LinkedHashMap<>();

    private AddonItems() {}

    public static <T extends class_1792> RegistrySupplier<T> item(String namespace, String id,
                                                                  Supplier<T> factory) {
        // Registration is deferred, so the returned supplier has no item until the registrar runs.
        RegistrySupplier<T> registered = RegistrarManager.get(namespace)
                .get(class_7924.field_41197)
                .register(class_2960.method_60655(namespace, id), factory);
        // Recorded at declaration, so of() can list suppliers whose item does not exist yet.
        BY_NAMESPACE.computeIfAbsent(namespace, key -> new ArrayList<>()).add(registered);
        return registered;
    }

    /**
     * Declares an unstackable equipment item bound to the equipment definition
     * of the same id, and hands it to {@link AccessoryCompat} once registered.
     */
    public static RegistrySupplier<EquipmentItem> equipment(String namespace, String id) {
        // The definition id is the item id in "namespace:path" form: namespace "foo" and id "ring"
        // give "foo:ring".
        String definitionId = class_2960.method_60655(namespace, id).toString();
        RegistrySupplier<EquipmentItem> registered = item(namespace, id,
                () -> new EquipmentItem(
                        new class_1792.class_1793().method_7889(SINGLE),
                        definitionId));
        // Runs only once the item is actually registered.
        registered.listen(AccessoryCompat::registerItem);
        return registered;
    }

    /** Everything declared under {@code namespace} so far. */
    public static List<RegistrySupplier<? extends class_1792>> of(String namespace) {
        List<RegistrySupplier<? extends class_1792>> found = BY_NAMESPACE.get(namespace);
        // An unknown namespace gives an empty list. The copy is a snapshot that later declarations
        // do not change.
        return found == null ? List.of() : List.copyOf(found);
    }
}
