// Stand-in for Trinkets' SlotGroup; not that mod's code.
package dev.emi.trinkets.api;

import java.util.Map;

/** A named group of trinket slots (e.g. "hand") and its slots' sizes by name. */
public record SlotGroup(String name, Map<String, Integer> slots) {
    public String getName() { return name; }

    /**
     * Trinkets maps names to SlotType, not sizes.
     */
    public Map<String, Integer> getSlots() { return slots; }
}
