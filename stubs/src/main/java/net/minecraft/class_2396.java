// Stand-in for Minecraft's ParticleType (class_2396); not Mojang's code.
package net.minecraft;

public abstract class class_2396<T extends class_2394> {
    private final boolean alwaysShow;

    protected class_2396(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
    }

    public boolean method_10299() {
        return alwaysShow;
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41180.method_10221(this);
        return id != null ? id.toString() : super.toString();
    }
}
