/*
 * Stores one process-wide expanded flag; it is volatile so a value set on one thread is seen by
 * readers on another.
 */
package net.jalvoto.combat_styles.style;

public final class ClientTooltipState {

    private static volatile boolean expanded;

    private ClientTooltipState() {
    }

    public static void setExpanded(boolean value) {
        expanded = value;
    }

    public static boolean expanded() {
        return expanded;
    }
}
