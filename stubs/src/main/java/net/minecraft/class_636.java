// Stand-in for Minecraft's ClientPlayerInteractionManager (class_636); not Mojang's code.
package net.minecraft;

import java.util.function.BiConsumer;

/** What the game would send to the server goes to sinks the host sets. */
public class class_636 {
    /** Receives creative-inventory stacks (stack, screen slot) on their way to the server. */
    public BiConsumer<class_1799, Integer> creativeSink = (stack, slot) -> {};
    /** Receives attacks (attacker, target) on their way to the server. */
    public BiConsumer<class_1657, class_1297> attackSink = (player, target) -> {};

    public void method_2909(class_1799 stack, int slot) { creativeSink.accept(stack, slot); }

    /** Attacks on the client, as the game does, and sends the attack on. */
    public void method_2918(class_1657 player, class_1297 target) {
        attackSink.accept(player, target);
        // Unlike the game, this attacks in spectator mode too and never resets the attack
        // cooldown.
        player.method_7324(target);
    }
}
