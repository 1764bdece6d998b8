// Stand-in for Better Combat's PlayerAttackAnimatable; not that mod's code.
package net.bettercombat.client.animation;

/** Added to client players: refreshes their weapon hold poses each tick. */
public interface PlayerAttackAnimatable {
    void updateAnimationsOnTick();
}
