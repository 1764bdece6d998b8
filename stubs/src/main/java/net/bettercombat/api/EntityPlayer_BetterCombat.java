// Stand-in for Better Combat's EntityPlayer_BetterCombat; not that mod's code.
package net.bettercombat.api;

/** Added to players: the attack they are currently performing. */
public interface EntityPlayer_BetterCombat {
    AttackHand getCurrentAttack();
}
