/*
 * Gives the rest of the mod accessory-slot operations that reach Trinkets only when that mod is
 * loaded. Without Trinkets, each method does nothing or returns an empty list. Each public method
 * checks isLoaded first and only then forwards to TrinketsInternal, so that class runs only after
 * the check succeeds.
 */
package net.jalvoto.combat_styles.equipment.fabric;

import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;

/** Fabric side: binds accessory declarations to Trinkets behind a plain facade. */
public final class AccessoryCompatImpl {

    private AccessoryCompatImpl() {
    }

    public static boolean isLoaded() {
        // Asks the Fabric loader on every call; the answer is not cached.
        return FabricLoader.getInstance().isModLoaded("trinkets");
    }

    public static void registerItem(class_1792 item) {
        // Without Trinkets the item is never registered as a trinket, so its declared bonuses get
        // no modifiers this way.
        if (!isLoaded()) return;
        TrinketsInternal.registerItem(item);
    }

    public static List<class_1799> inSlot(class_1657 player, String slotId) {
        // A null player gives an empty list before any Trinkets lookup.
        if (!isLoaded() || player == null) return List.of();
        return TrinketsInternal.inSlot(player, slotId);
    }

    public static List<String> slotIds(class_1937 level) {
        if (!isLoaded() || level == null) return List.of();
        return TrinketsInternal.slotIds(level);
    }

    public static List<class_1799> equipped(class_1657 player) {
        if (!isLoaded()) return List.of();
        return TrinketsInternal.equipped(player);
    }
}
