// Stand-in for Minecraft's Goal (class_1352); not Mojang's code.
package net.minecraft;

import java.util.EnumSet;

/** One piece of mob behaviour run by a {@link class_1355}: when to start, keep going, stop, and each tick. */
public abstract class class_1352 {
    private final EnumSet<class_4134> controls = EnumSet.noneOf(class_4134.class);

    public abstract boolean method_6264();

    public boolean method_6266() {
        return method_6264();
    }

    public void method_6269() {
    }

    public void method_6270() {
    }

    public void method_6268() {
    }

    public void method_6265(EnumSet<class_4134> controls) {
        this.controls.clear();
        this.controls.addAll(controls);
    }

    public EnumSet<class_4134> getControls() {
        return controls;
    }

    /** Goals are ticked every game tick here, so tick counts are used as they are. */
    protected int method_38847(int ticks) {
        return ticks;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    /** What a goal takes hold of; two running goals never share one. */
    public enum class_4134 {
        /**
         * There are three controls here; Minecraft's Goal.Control has four.
         */
        field_18405,
        field_18406,
        field_18408
    }
}
