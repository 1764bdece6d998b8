// Stand-in for Pufferfish's Skills' RewardFactory; not that mod's code.
package net.puffish.skillsmod.api.reward;

import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;

/** Builds a reward of one type from its config. */
@FunctionalInterface
public interface RewardFactory {
    Result<? extends Reward, Problem> create(RewardConfigContext context);
}
