package net.jalvoto.combat_styles.equipment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1309;
import net.minecraft.class_1799;

/** One worn item recognized as equipment, with its per-definition copy index so each of
 *  two identical items gets its own owner key. */
public record WornEquipment(class_1799 stack, EquipmentDefinition definition, int copy) {

    /** The owner key for this particular worn copy of its definition. */
    public String owner() {
        // Includes the copy index, so two identical worn items get distinct keys.
        return EffectKeys.ownerOf(definition.id(), copy);
    }

    /** Every recognized worn item, each carrying its copy index. */
    public static List<WornEquipment> of(class_1309 wearer) {
        List<WornEquipment> found = new ArrayList<>();
        Map<String, Integer> copies = new HashMap<>();
        for (class_1799 stack : WornItems.of(wearer)) {
            EquipmentDefinition definition = EquipmentProviders.definitionFor(stack);
            if (definition == null) continue;
            // merge returns the running count, so the first copy of a definition is 0 and the
            // second is 1. The index therefore depends on WornItems order.
            int copy = copies.merge(definition.id(), 1, Integer::sum) - 1;
            found.add(new WornEquipment(stack, definition, copy));
        }
        return found;
    }

    /** The worn item with a given definition id and copy index, or null when it isn't worn. */
    public static WornEquipment find(class_1309 wearer, String definitionId, int copy) {
        for (WornEquipment worn : of(wearer)) {
            // Rebuilds the full list on each call.
            if (worn.copy() == copy && worn.definition().id().equals(definitionId)) return worn;
        }
        return null;
    }

    /**
     * The copy index for a given worn stack - the same index {@link #of} assigned it.
     * Returns 0 for a stack the wearer isn't wearing.
     */
    public static int copyOf(class_1309 wearer, class_1799 stack) {
        for (WornEquipment worn : of(wearer)) {
            // Identity comparison. An equal but distinct stack is not found and gets 0, the same
            // index as a worn first copy.
            if (worn.stack() == stack) return worn.copy();
        }
        return 0;
    }
}
