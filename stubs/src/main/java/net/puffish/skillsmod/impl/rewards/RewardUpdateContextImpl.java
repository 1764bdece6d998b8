// Stand-in for Pufferfish's Skills' RewardUpdateContextImpl; not that mod's code.
package net.puffish.skillsmod.impl.rewards;

import net.minecraft.class_3222;
import net.puffish.skillsmod.api.reward.RewardUpdateContext;

public record RewardUpdateContextImpl(class_3222 player, int count, boolean action) implements RewardUpdateContext {
    @Override public class_3222 getPlayer() { return player; }

    @Override public int getCount() { return count; }

    @Override public boolean isAction() { return action; }
}
