// Stand-in for Minecraft's ServerChunkManager (class_3215); not Mojang's code.
package net.minecraft;

/** Here only the packet fan-out to the players of its world. */
public class class_3215 {
    private final class_3218 world;

    public class_3215(class_3218 world) {
        this.world = world;
    }

    /** Sends a packet about {@code entity} to every player in the world (the entity itself included when a player). */
    public void method_18751(class_1297 entity, class_2596<?> packet) {
        // All players in the world get it; Minecraft sends only to players tracking the entity.
        for (class_3222 player : world.method_18456()) {
            if (player.field_13987 != null) player.field_13987.method_14364(packet);
        }
    }
}
