// Stand-in for Trinkets' TrinketInventory; not that mod's code.
package dev.emi.trinkets.api;

import java.util.Arrays;
import net.minecraft.class_1799;

/** The stacks of one trinket slot type, e.g. hand/ring. */
public class TrinketInventory {
    private final class_1799[] stacks;

    public TrinketInventory(int size) {
        this.stacks = new class_1799[size];
        Arrays.fill(stacks, class_1799.field_8037);
    }

    public int method_5439() { return stacks.length; }

    public class_1799 method_5438(int index) { return stacks[index]; }

    /**
     * Null becomes the empty stack here; Trinkets' DefaultedList rejects null.
     */
    public void method_5447(int index, class_1799 stack) { stacks[index] = stack == null ? class_1799.field_8037 : stack; }
}
