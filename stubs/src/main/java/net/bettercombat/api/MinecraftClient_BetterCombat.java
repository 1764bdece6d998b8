// Stand-in for Better Combat's MinecraftClient_BetterCombat; not that mod's code.
package net.bettercombat.api;

import net.minecraft.class_1297;

/** Added to the client: its swing state. */
public interface MinecraftClient_BetterCombat {
    int getComboCount();
    class_1297 getCursorTarget();
    int getUpswingTicks();
    float getSwingProgress();
    boolean isWeaponSwingInProgress();
    AttackHand getCurrentAttackHand();
    void cancelUpswing();
}
