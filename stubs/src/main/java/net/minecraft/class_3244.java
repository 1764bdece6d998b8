// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244); not Mojang's code.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3244 extends class_8609 implements class_5629 {
    public final class_3222 field_14140;

    /** Connects the player: sets its {@code field_13987} to this handler. */
    public class_3244(MinecraftServer server, class_3222 player) {
        super(server);
        this.field_14140 = player;
        player.field_13987 = this;
    }

    @Override
    public class_3222 method_32311() {
        return field_14140;
    }

    @Override
    public void method_14364(class_2596<?> packet) {
        super.method_14364(packet);
    }
}
