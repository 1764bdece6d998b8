// Stand-in for Trinkets' TrinketComponent; not that mod's code.
package dev.emi.trinkets.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.class_1799;
import net.minecraft.class_3545;

/** An entity's trinket slots: group name, then slot name, then inventory. */
public class TrinketComponent {
    private final Map<String, Map<String, TrinketInventory>> inventory = new LinkedHashMap<>();

    public TrinketComponent(Map<String, SlotGroup> groups) {
        groups.forEach((groupName, group) -> {
            Map<String, TrinketInventory> slots = new LinkedHashMap<>();
            group.getSlots().forEach((slot, size) -> slots.put(slot, new TrinketInventory(size)));
            inventory.put(groupName, slots);
        });
    }

    public Map<String, Map<String, TrinketInventory>> getInventory() { return inventory; }

    /** Every worn stack the filter accepts, with its slot. */
    public List<class_3545<SlotReference, class_1799>> getEquipped(Predicate<class_1799> filter) {
        List<class_3545<SlotReference, class_1799>> equipped = new ArrayList<>();
        for (Map<String, TrinketInventory> group : inventory.values()) {
            for (TrinketInventory slots : group.values()) {
                for (int index = 0; index < slots.method_5439(); index++) {
                    class_1799 stack = slots.method_5438(index);
                    if (filter.test(stack)) equipped.add(new class_3545<>(new SlotReference(slots, index), stack));
                }
            }
        }
        return equipped;
    }
}
