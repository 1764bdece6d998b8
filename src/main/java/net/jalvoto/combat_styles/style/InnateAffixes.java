package net.jalvoto.combat_styles.style;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.jalvoto.combat_styles.custom.Customs;

/**
 * Resolves which innate affix id occupies a slot of a held item.
 *
 * <p> Data shape: item id to an ordered list of slot assignments - each a bare affix-id string
 * (numbered after the previous assignment, starting at 0) or an explicit
 * {@code {"slot": n, "affix": "id"}} object pinning its index. Skipped indices stay empty.
 */
public final class InnateAffixes {

    /// One assignment in an item's list. The bare-string shorthand decodes with an empty
    /// {@code slot} (next index); the object form may name a target slot.
    public record Slot(Optional<Integer> slot, String affix) {
        /**
         * "affix" is required and "slot" is optional, so an object without "slot" behaves like a
         * bare string.
         */
        private static final Codec<Slot> FULL = RecordCodecBuilder.create(instance -> instance.group(
                Codec.INT.optionalFieldOf("slot").forGetter(Slot::slot),
                Codec.STRING.fieldOf("affix").forGetter(Slot::affix))
                .apply(instance, Slot::new));

        /**
         * On decode, a plain string is tried first. On encode, an entry without a pinned slot is
         * written back as a bare string, so an object without "slot" does not round-trip as an
         * object.
         */
        public static final Codec<Slot> CODEC = Customs.wrap(Slot.class,
                Codec.either(Codec.STRING, FULL).xmap(
                        either -> either.map(id -> new Slot(Optional.empty(), id), slot -> slot),
                        slot -> slot.slot().isPresent() ? Either.right(slot) : Either.left(slot.affix())));
    }

    /// Item id to resolved slot list, rebuilt wholesale by {@link #acceptEquipment}. A later
    /// assignment at the same index wins.
    private static final Map<String, List<String>> FROM_EQUIPMENT = new LinkedHashMap<>();

    private InnateAffixes() {
    }

    /**
     * Rebuilds the item map from the given assignments; items with a null or empty list are
     * skipped.
     */
    public static void acceptEquipment(Map<String, List<Slot>> grants) {
        // The map is cleared first, so a null map leaves nothing assigned, and items missing from
        // the new grants lose their slots.
        FROM_EQUIPMENT.clear();
        if (grants == null) {
            return;
        }
        for (Map.Entry<String, List<Slot>> grant : grants.entrySet()) {
            // Skipped items get no entry, so slotCount reads 0 and affixFor reads null for them.
            if (grant.getValue() == null || grant.getValue().isEmpty()) {
                continue;
            }
            FROM_EQUIPMENT.put(grant.getKey(), resolve(grant.getValue()));
        }
    }

    /**
     * Resolves an assignment list to the dense slot list: bare entries take the index after the
     * previous assignment, explicit entries their pinned one, later assignments at the same index
     * winning.
     */
    private static List<String> resolve(List<Slot> slots) {
        List<String> resolved = new ArrayList<>();
        int next = 0;
        for (Slot slot : slots) {
            // After a pinned entry, numbering continues from the pinned index. For example, ["a",
            // "b", {"slot": 0, "affix": "c"}, "d"] resolves to [c, d]: c overwrites a and d
            // overwrites b.
            int index = slot.slot().orElse(next);
            while (resolved.size() <= index) {
                resolved.add(null);
            }
            resolved.set(index, slot.affix());
            next = index + 1;
        }
        return List.copyOf(resolved);
    }

    /**
     * Whether no item has any assignment.
     */
    public static boolean isEmpty() {
        return FROM_EQUIPMENT.isEmpty();
    }

    /**
     * The affix id in a slot of the held item's list. Null for an empty stack, an item without a
     * list, an out-of-range slot, or an empty or blank entry.
     */
    public static String affixFor(class_1799 stack, int slot) {
        // An empty stack returns early, before any registry lookup.
        if (stack == null || stack.method_7960()) {
            return null;
        }
        List<String> slots = slotsFor(stack);
        if (slots == null || slot < 0 || slot >= slots.size()) {
            return null;
        }
        String affix = slots.get(slot);
        // A blank id is treated the same as no affix.
        return affix == null || affix.isBlank() ? null : affix;
    }

    /**
     * The held item's slot count; zero for a null/empty stack or an item without a list.
     */
    public static int slotCount(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return 0;
        }
        List<String> slots = slotsFor(stack);
        return slots == null ? 0 : slots.size();
    }

    /**
     * The resolved slot list for the held item, or null when it has none.
     */
    private static List<String> slotsFor(class_1799 stack) {
        String id = itemId(stack);
        if (id == null) {
            return null;
        }
        // Grant keys must use the same string form as itemId produces, or the lookup misses.
        return FROM_EQUIPMENT.get(id);
    }

    /// The held item's registry id as a string, or null when it has none.
    private static String itemId(class_1799 stack) {
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        return id == null ? null : id.toString();
    }

}
