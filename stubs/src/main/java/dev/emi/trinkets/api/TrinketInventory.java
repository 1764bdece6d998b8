// Stand-in for Trinkets' TrinketInventory; not that mod's code.
package dev.emi.trinkets.api;

import net.minecraft.class_1799;

/** The stacks of one trinket slot type, e.g. hand/ring. */
public class TrinketInventory {
    private final String group;
    private final String name;
    private final class_1799[] stacks;

    public TrinketInventory(String group, String name, int size) {
        this.group = group;
        this.name = name;
        this.stacks = new class_1799[size];
        java.util.Arrays.fill(stacks, class_1799.field_8037);
    }

    public String group() { return group; }

    public String name() { return name; }

    public int method_5439() { return stacks.length; }

    public class_1799 method_5438(int index) { return stacks[index]; }

    public void method_5447(int index, class_1799 stack) { stacks[index] = stack == null ? class_1799.field_8037 : stack; }
}
