// Stand-in for Better Combat's BetterCombatClientEvents; not that mod's code.
package net.bettercombat.api.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.bettercombat.api.AttackHand;
import net.minecraft.class_746;

/** Client-side swing events. */
public final class BetterCombatClientEvents {
    private BetterCombatClientEvents() {}

    @FunctionalInterface
    public interface PlayerAttackStart { void onPlayerAttackStart(class_746 player, AttackHand hand); }

    /** Fired when an upswing starts. */
    public static final Publisher<PlayerAttackStart> ATTACK_START = new Publisher<>();

    public static final class Publisher<T> {
        private final List<T> handlers = new CopyOnWriteArrayList<>();

        public void register(T handler) { handlers.add(handler); }

        public void invoke(Consumer<T> call) { handlers.forEach(call); }
    }
}
