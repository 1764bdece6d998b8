/*
 * Carries out the Trinkets calls behind AccessoryCompatImpl. It registers items as trinkets whose
 * attribute modifiers come from declared equipment bonuses, reads stacks from named slots, lists
 * slot ids and collects equipped stacks. Slot ids take the form group name, separator, slot name;
 * slotIds produces this form and inSlot accepts it, and inSlot also takes a bare slot name. Every
 * method is static and no state is kept between calls.
 */
package net.jalvoto.combat_styles.equipment.fabric;

import com.google.common.collect.Multimap;

import dev.emi.trinkets.api.SlotGroup;
import dev.emi.trinkets.api.SlotReference;
import dev.emi.trinkets.api.Trinket;
import dev.emi.trinkets.api.TrinketComponent;
import dev.emi.trinkets.api.TrinketInventory;
import dev.emi.trinkets.api.TrinketsApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3545;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.jalvoto.combat_styles.equipment.AttributeBonus;
import net.jalvoto.combat_styles.equipment.EquipmentAttributes;

/**
 * The Trinkets API proper. Only loaded once {@link AccessoryCompatImpl#isLoaded} confirmed the
 * mod, so the Trinkets classes are never touched otherwise.
 */
final class TrinketsInternal {

    /**
     * Joins group and slot names, e.g. group "hand" and slot "ring" give "hand/ring".
     */
    private static final String SLOT_SEPARATOR = "/";

    private TrinketsInternal() {
    }

    static void registerItem(class_1792 item) {
        // The anonymous Trinket overrides only getModifiers, which Trinkets calls with the stack,
        // its slot reference, the entity and a modifier id.
        TrinketsApi.registerTrinket(item, new Trinket() {
            @Override
            public Multimap<class_6880<class_1320>, class_1322> getModifiers(
                    class_1799 stack, SlotReference slot, class_1309 entity, class_2960 id) {
                // Starts from the default modifiers and adds one entry for each declared bonus
                // whose attribute id resolves.
                Multimap<class_6880<class_1320>, class_1322> modifiers =
                        Trinket.super.getModifiers(stack, slot, entity, id);
                for (Map.Entry<String, AttributeBonus> bonus : EquipmentAttributes.declaredFor(stack).entrySet()) {
                    class_6880<class_1320> attribute = attributeOf(bonus.getKey());
                    if (attribute == null) {
                        // An id that does not parse or has no registry entry is skipped quietly,
                        // so one bad declaration does not stop the others.
                        continue;
                    }
                    AttributeBonus value = bonus.getValue();
                    // Every added modifier reuses the id Trinkets passed in, together with the
                    // bonus amount and operation.
                    modifiers.put(attribute, new class_1322(id, value.amount(), value.operation()));
                }
                return modifiers;
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static class_6880<class_1320> attributeOf(String attributeId) {
        // When parsing yields null, this method returns null and the caller skips that bonus.
        class_2960 id = class_2960.method_12829(attributeId);
        if (id == null) {
            return null;
        }
        // Looks the key up in the registry and maps a missing entry to null instead of throwing;
        // the unchecked cast narrows the result to the attribute holder type.
        return (class_6880<class_1320>) class_7923.field_41190
                .method_40264(class_5321.method_29179(class_7924.field_41251, id))
                .orElse(null);
    }

    static List<class_1799> inSlot(class_1657 player, String slotId) {
        Optional<TrinketComponent> component = TrinketsApi.getTrinketComponent(player);
        // A missing component or a null or blank slot id gives an empty list.
        if (component.isEmpty() || slotId == null || slotId.isBlank()) {
            return List.of();
        }
        List<class_1799> stacks = new ArrayList<>();
        for (Map.Entry<String, Map<String, TrinketInventory>> group : component.get().getInventory().entrySet()) {
            for (Map.Entry<String, TrinketInventory> named : group.getValue().entrySet()) {
                // Matches either the full "group/slot" form or a bare slot name. So "ring" matches
                // both "hand/ring" and "offhand/ring", and their stacks are appended in map order.
                if (!slotId.equals(group.getKey() + SLOT_SEPARATOR + named.getKey())
                        && !slotId.equals(named.getKey())) {
                    continue;
                }
                TrinketInventory inventory = named.getValue();
                // No filter is applied, so each index from 0 up to method_5439() adds exactly one
                // entry.
                for (int index = 0; index < inventory.method_5439(); index++) {
                    stacks.add(inventory.method_5438(index));
                }
            }
        }
        return stacks;
    }

    static List<String> slotIds(class_1937 level) {
        List<String> ids = new ArrayList<>();
        for (SlotGroup group : TrinketsApi.getPlayerSlots(level).values()) {
            for (String name : group.getSlots().keySet()) {
                ids.add(group.getName() + SLOT_SEPARATOR + name);
            }
        }
        // Sorting gives a fixed order whatever the map iteration order, and List.copyOf returns an
        // unmodifiable list.
        ids.sort(String::compareTo);
        return List.copyOf(ids);
    }

    static List<class_1799> equipped(class_1657 player) {
        Optional<TrinketComponent> component = TrinketsApi.getTrinketComponent(player);
        if (component.isEmpty()) {
            return List.of();
        }
        List<class_1799> stacks = new ArrayList<>();
        // The predicate already leaves out stacks where method_7960 is true, and the check below
        // tests the returned stack once more.
        for (class_3545<SlotReference, class_1799> pair : component.get().getEquipped(candidate -> !candidate.method_7960())) {
            class_1799 stack = pair.method_15441();
            if (!stack.method_7960()) {
                stacks.add(stack);
            }
        }
        return stacks;
    }
}
