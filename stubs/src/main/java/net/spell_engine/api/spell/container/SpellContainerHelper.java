// Stand-in for Spell Engine's SpellContainerHelper; not that mod's code.
package net.spell_engine.api.spell.container;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/** Spell containers of items, assigned by item id. */
public final class SpellContainerHelper {
    private static final Map<class_2960, SpellContainer> BY_ITEM = new ConcurrentHashMap<>();

    private SpellContainerHelper() {}

    public static void assign(class_2960 itemId, SpellContainer container) { BY_ITEM.put(itemId, container); }

    public static void clearAssignments() { BY_ITEM.clear(); }

    public static SpellContainer containerFromItemStack(class_1799 stack) {
        if (stack == null || stack.method_7960()) return null;
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        return id == null ? null : BY_ITEM.get(id);
    }

    public static boolean hasUsableContainer(class_1799 stack) {
        SpellContainer container = containerFromItemStack(stack);
        return container != null && !container.spell_ids().isEmpty();
    }
}
