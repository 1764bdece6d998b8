// Stand-in for Trinkets' TrinketsApi; not that mod's code.
package dev.emi.trinkets.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1937;

/** Entry point of Trinkets: the player slot layout, each player's slots and the registered trinkets. */
public final class TrinketsApi {
    private static final Map<String, SlotGroup> PLAYER_SLOTS = new LinkedHashMap<>();
    private static final Map<class_1309, TrinketComponent> COMPONENTS = new WeakHashMap<>();
    private static final Map<class_1792, Trinket> TRINKETS = new LinkedHashMap<>();

    static {
        // Fixed in code here; Trinkets loads slot groups from data packs.
        addSlot("chest", "back", 1);
        addSlot("chest", "necklace", 1);
        addSlot("hand", "ring", 1);
        addSlot("hand", "glove", 1);
        addSlot("head", "face", 1);
        addSlot("legs", "belt", 1);
    }

    private TrinketsApi() {}

    /** Adds (or resizes) a player slot; components made afterwards have it. */
    public static synchronized void addSlot(String group, String slot, int size) {
        SlotGroup existing = PLAYER_SLOTS.get(group);
        Map<String, Integer> slots = new LinkedHashMap<>(existing == null ? Map.of() : existing.getSlots());
        slots.put(slot, size);
        PLAYER_SLOTS.put(group, new SlotGroup(group, Map.copyOf(slots)));
    }

    /**
     * world is ignored here; Trinkets picks the client or server slot data by it.
     */
    public static synchronized Map<String, SlotGroup> getPlayerSlots(class_1937 world) {
        return Map.copyOf(PLAYER_SLOTS);
    }

    /** Players have trinket slots; other entities none. */
    public static synchronized Optional<TrinketComponent> getTrinketComponent(class_1309 entity) {
        // Trinkets can give slots to other entities too.
        if (!(entity instanceof class_1657)) return Optional.empty();
        return Optional.of(COMPONENTS.computeIfAbsent(entity, owner -> new TrinketComponent(PLAYER_SLOTS)));
    }

    public static synchronized void registerTrinket(class_1792 item, Trinket trinket) {
        TRINKETS.put(item, trinket);
    }

    public static synchronized Optional<Trinket> getTrinket(class_1792 item) {
        return Optional.ofNullable(TRINKETS.get(item));
    }
}
