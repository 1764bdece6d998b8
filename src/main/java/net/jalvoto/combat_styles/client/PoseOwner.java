package net.jalvoto.combat_styles.client;

import net.minecraft.class_1657;

/**
 * The player whose pose is currently being applied, held per thread so code
 * further down the call can find it.
 */
public final class PoseOwner {

    /**
     * Holds one player per thread, not a stack.
     */
    private static final ThreadLocal<class_1657> CURRENT = new ThreadLocal<>();

    private PoseOwner() {}

    public static void push(class_1657 player) {
        // Replaces any player already pushed on this thread.
        CURRENT.set(player);
    }

    public static void pop() {
        // Clears the slot entirely, so push and pop do not nest.
        CURRENT.remove();
    }

    public static class_1657 current() {
        return CURRENT.get();
    }

}
