package net.jalvoto.combat_styles.equipment;

import dev.architectury.injectables.annotations.ExpectPlatform;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.jalvoto.combat_styles.equipment.fabric.AccessoryCompatImpl;

/**
 * Accessory-mod integration (Trinkets, Curios): which stacks a player wears in which named slot.
 * The platform-specific parts are supplied per loader.
 */
public final class AccessoryCompat {

    public static final String TRINKETS_MOD_ID = "trinkets";

    public static final String CURIOS_MOD_ID = "curios";

    /** The accessory slot used by default. */
    public static final String SLOT = "ring";

    /** equippedThisTick's per-tick memo of a player's worn stacks. */
    private record Snapshot(int tick, List<class_1799> stacks) {
    }

    // Weak keys so a cached entry cannot outlive its player.
    private static final Map<class_1657, Snapshot> EQUIPPED =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Only static members, so there are no instances.
     */
    private AccessoryCompat() {
    }

    /**
     * Everything worn in every slot, scanned at most once per player per tick.
     */
    public static List<class_1799> equippedThisTick(class_1657 player) {
        // A null player gets an empty list and nothing is cached.
        if (player == null) {
            return List.of();
        }
        Snapshot cached = EQUIPPED.get(player);
        // A snapshot is reused only while player.field_6012 still equals the value it was taken
        // at. Any other value causes a rescan.
        if (cached != null && cached.tick() == player.field_6012) {
            return cached.stacks();
        }
        // The stacks are copied into an immutable list. Callers cannot alter the cached snapshot,
        // and the snapshot keeps what was worn at scan time.
        List<class_1799> stacks = List.copyOf(equipped(player));
        // get and put are each synchronized, but not as one step. Two threads may both scan on the
        // same tick, and the last put wins.
        EQUIPPED.put(player, new Snapshot(player.field_6012, stacks));
        return stacks;
    }

    /**
     * Whether an accessory mod is available on this loader.
     */
    @ExpectPlatform
    public static boolean isLoaded() {
        // Under @ExpectPlatform, each loader's AccessoryCompatImpl supplies the answer.
        return AccessoryCompatImpl.isLoaded();
    }

    /** Registers the item with the accessory mod. */
    @ExpectPlatform
    public static void registerItem(class_1792 item) {
        AccessoryCompatImpl.registerItem(item);
    }

    /** Everything worn in every accessory slot. */
    @ExpectPlatform
    public static List<class_1799> equipped(class_1657 player) {
        return AccessoryCompatImpl.equipped(player);
    }

    /** What the named slot holds right now. */
    @ExpectPlatform
    public static List<class_1799> inSlot(class_1657 player, String slot) {
        return AccessoryCompatImpl.inSlot(player, slot);
    }

    /** Every slot id known on this loader. */
    @ExpectPlatform
    public static List<String> slotIds(class_1937 level) {
        return AccessoryCompatImpl.slotIds(level);
    }
}
