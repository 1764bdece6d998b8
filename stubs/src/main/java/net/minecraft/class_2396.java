// Stand-in for Minecraft's ParticleType (class_2396); not Mojang's code.
package net.minecraft;

public abstract class class_2396<T extends class_2394> {
    @Override
    public String toString() {
        class_2960 id = class_7923.field_41180.method_10221(this);
        return id != null ? id.toString() : super.toString();
    }
}
