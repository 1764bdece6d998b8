// Stand-in for Trinkets' Trinket; not that mod's code.
package dev.emi.trinkets.api;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_6880;

/** What an item does while worn in a trinket slot. */
public interface Trinket {
    /** Attribute modifiers the stack grants in this slot; none by default. */
    default Multimap<class_6880<class_1320>, class_1322> getModifiers(class_1799 stack, SlotReference slot,
                                                                     class_1309 entity, class_2960 id) {
        // Empty here; Trinkets' default returns the stack's stored modifiers for the slot.
        return HashMultimap.create();
    }
}
