// Stand-in for Fabric API's Event; not Fabric's code.
package net.fabricmc.fabric.api.event;

public abstract class Event<T> {
    protected volatile T invoker;

    /** The callback that runs every registered listener in order. */
    public final T invoker() {
        return invoker;
    }

    /**
     * Fabric API also offers registration into named phases; this stub has no phases.
     */
    public abstract void register(T listener);
}
