// Stand-in for Minecraft's RenderTickCounter (class_9779); not Mojang's code.
package net.minecraft;

public class class_9779 {
    private final float tickDelta;

    public class_9779(float tickDelta) { this.tickDelta = tickDelta; }

    /**
     * Always returns the fixed value and ignores ignoreFreeze; the game's counter gives 1 while
     * ticking is frozen unless ignoreFreeze is true.
     */
    public float method_60637(boolean ignoreFreeze) { return tickDelta; }
}
