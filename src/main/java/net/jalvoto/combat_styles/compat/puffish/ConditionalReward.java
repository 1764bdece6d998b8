/*
 * Grants a nested reward list only while a parsed SkillConditions condition holds for the player.
 * The effective count is the held count when the condition passes and zero otherwise. The applied
 * map keeps the last nonzero effective count per player, so nested rewards are only updated when
 * that value changes. Each instance registers itself with PuffishBridge on construction.
 * evaluate(server) re-checks online players outside normal updates. Disposal clears state and
 * untracks the instance.
 */
package net.jalvoto.combat_styles.compat.puffish;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.jalvoto.combat_styles.skill.SkillConditions;
import net.puffish.skillsmod.api.json.JsonElement;
import net.puffish.skillsmod.api.reward.RewardConfigContext;
import net.puffish.skillsmod.api.reward.RewardDisposeContext;

/**
 * A nested reward set gated behind a state condition. The inner rewards are
 * only updated when the effective count for a player changes.
 */
final class ConditionalReward extends PlayerReward {

    private static final String KEY_CONDITION = "condition";
    private static final String KEY_REWARDS = "rewards";

    private final SkillConditions.Condition condition;
    private final NestedRewards rewards;
    /**
     * A missing entry means zero was last applied or nothing has been applied yet.
     */
    private final Map<UUID, Integer> applied = new ConcurrentHashMap<>();

    ConditionalReward(JsonElement data, RewardConfigContext context) {
        this.condition = SkillConditions.parse(RewardData.object(data).get(KEY_CONDITION));
        this.rewards = NestedRewards.parse(RewardData.child(data, KEY_REWARDS), context);
        PuffishBridge.track(this);
    }

    @Override
    protected void apply(class_3222 player, int count) {
        evaluate(player, count);
    }

    /** Re-evaluates the condition for every tracked player who is online. */
    void evaluate(MinecraftServer server) {
        // Iterates a copy so concurrent count changes cannot disturb the loop; offline players are
        // skipped and keep their applied entry.
        for (var entry : Map.copyOf(counts()).entrySet()) {
            var player = server.method_3760().method_14602(entry.getKey());
            if (player != null) {
                evaluate(player, entry.getValue());
            }
        }
    }

    private void evaluate(class_3222 player, int count) {
        // E.g. count 3 with a failing condition gives 0, and with a passing one gives 3.
        int effective = count > 0 && condition.test(player) ? count : 0;
        Integer previous = applied.get(player.method_5667());
        // A first zero finds no entry and so still drives the nested rewards with 0; only a repeat
        // of the same nonzero value is skipped.
        if (previous != null && previous == effective) {
            return;
        }
        // Zero is removed rather than stored, keeping the map to players whose nested rewards are
        // active.
        if (effective == 0) {
            applied.remove(player.method_5667());
        } else {
            applied.put(player.method_5667(), effective);
        }
        rewards.update(player, effective);
    }

    @Override
    protected void forget(UUID playerId) {
        super.forget(playerId);
        // Dropping the applied entry too makes the next evaluation for this player push a fresh
        // update.
        applied.remove(playerId);
    }

    @Override
    protected void disposed(RewardDisposeContext context) {
        applied.clear();
        rewards.dispose(context);
        PuffishBridge.untrack(this);
    }
}
