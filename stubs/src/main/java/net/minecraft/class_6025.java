// Stand-in for Minecraft's Tameable (class_6025); not Mojang's code.
package net.minecraft;

import java.util.UUID;

/** Something with an owning player, known by uuid and looked up in its world. */
public interface class_6025 extends class_8046 {
    UUID method_6139();

    class_1924 method_48926();

    default class_1309 method_35057() {
        UUID owner = method_6139();
        return owner == null ? null : method_48926().method_18470(owner);
    }

    @Override
    default class_1297 method_24921() {
        return method_35057();
    }
}
