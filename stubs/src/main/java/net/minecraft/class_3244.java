// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244); not Mojang's code.
package net.minecraft;

import net.fabricmc.fabric.impl.networking.PayloadLoopback;

public class class_3244 extends class_8609 implements class_5629 {
    private final class_3222 player;

    /** Connects the player: sets its {@code field_13987} to this handler. */
    public class_3244(class_3222 player) {
        this.player = player;
        player.field_13987 = this;
    }

    @Override
    public class_3222 method_32311() {
        return player;
    }

    /** A custom payload goes to the player's client as Fabric's networking sends it; other packets are dropped. */
    @Override
    public void method_14364(class_2596<?> packet) {
        if (packet instanceof class_2658 custom) PayloadLoopback.toClient(player, custom.comp_1646());
    }
}
