// Stand-in for Minecraft's TrackedData (class_2940); not Mojang's code.
package net.minecraft;

/** A key into an entity's {@link class_2945}: a unique id and the value's handler. */
public final class class_2940<T> {
    /**
     * No equals, so keys compare by identity, unlike TrackedData.
     */
    private final int id;
    private final class_2941<T> handler;

    class_2940(int id, class_2941<T> handler) {
        this.id = id;
        this.handler = handler;
    }

    public int id() {
        return id;
    }

    @Override
    public String toString() {
        return "TrackedData[" + id + ", " + handler.name() + "]";
    }
}
