// Stand-in for Pufferfish's Skills' RewardConfigContext; not that mod's code.
package net.puffish.skillsmod.api.reward;

import net.puffish.skillsmod.api.config.ConfigContext;
import net.puffish.skillsmod.api.json.JsonElement;
import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;

/** A reward's config: its "data" element. */
public interface RewardConfigContext extends ConfigContext {
    Result<JsonElement, Problem> getData();
}
