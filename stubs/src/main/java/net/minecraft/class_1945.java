// Stand-in for Minecraft's ModifiableWorld (class_1945); not Mojang's code.
package net.minecraft;

public interface class_1945 {
    boolean method_8649(class_1297 entity);
}
