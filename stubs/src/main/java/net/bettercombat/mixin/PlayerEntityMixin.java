// Stand-in for Better Combat's player mixin; not that mod's code.
package net.bettercombat.mixin;

import net.bettercombat.api.AttackHand;
import net.bettercombat.api.EntityPlayer_BetterCombat;
import net.bettercombat.logic.PlayerAttackHelper;
import net.bettercombat.logic.PlayerAttackProperties;
import net.minecraft.class_1657;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Gives every player a combo counter and its current attack. */
@Mixin(class_1657.class)
public abstract class PlayerEntityMixin implements PlayerAttackProperties, EntityPlayer_BetterCombat {
    @Unique
    private int bettercombat$comboCount;

    @Override
    public int getComboCount() {
        return bettercombat$comboCount;
    }

    @Override
    public void setComboCount(int comboCount) {
        this.bettercombat$comboCount = comboCount;
    }

    @Override
    public AttackHand getCurrentAttack() {
        return PlayerAttackHelper.getCurrentAttack((class_1657) (Object) this, bettercombat$comboCount);
    }
}
