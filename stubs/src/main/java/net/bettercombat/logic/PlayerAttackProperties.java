// Stand-in for Better Combat's PlayerAttackProperties; not that mod's code.
package net.bettercombat.logic;

/** Added to players: the combo counter, the index of the next swing. */
public interface PlayerAttackProperties {
    int getComboCount();
    void setComboCount(int comboCount);
}
