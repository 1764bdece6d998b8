package net.jalvoto.combat_styles.compat.puffish;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;
import net.puffish.skillsmod.api.reward.Reward;
import net.puffish.skillsmod.api.reward.RewardDisposeContext;
import net.puffish.skillsmod.api.reward.RewardUpdateContext;

/**
 * Base for the reward types here. Tracks the count per player and hands
 * every reward the same contract: a count of 0 means the reward must
 * release whatever it granted.
 */
abstract class PlayerReward implements Reward {

    /** A unique key per reward instance, under which its state is registered. */
    protected final String key = UUID.randomUUID().toString();

    /**
     * Holds only positive counts, since a count of zero removes the entry.
     */
    private final Map<UUID, Integer> counts = new ConcurrentHashMap<>();

    @Override
    public final void update(RewardUpdateContext context) {
        var player = context.getPlayer();
        // Negative counts are treated as 0.
        int count = Math.max(0, context.getCount());
        // Applies on every update, not only on a change; only a repeated
        // zero for an untracked player is skipped.
        Integer previous = count == 0
                ? counts.remove(player.method_5667())
                : counts.put(player.method_5667(), count);
        if (previous == null && count == 0) {
            return;
        }
        apply(player, count);
    }

    @Override
    public final void dispose(RewardDisposeContext context) {
        var server = context.getServer();
        // Iterates a copy; offline players are not driven to zero, but their counts are still
        // cleared below.
        for (var playerId : Map.copyOf(counts).keySet()) {
            var player = server.method_3760().method_14602(playerId);
            if (player != null) {
                // Calls apply directly, bypassing update and its count bookkeeping.
                apply(player, 0);
            }
        }
        counts.clear();
        disposed(context);
    }

    /** The count held by the player, or zero. */
    protected int countOf(class_3222 player) {
        return counts.getOrDefault(player.method_5667(), 0);
    }

    /** Every player with a nonzero count. */
    protected Map<UUID, Integer> counts() {
        // Returns the live map; callers iterating it while updates run should copy it first.
        return counts;
    }

    /** Drops the tracked count for a player. */
    protected void forget(UUID playerId) {
        counts.remove(playerId);
    }

    /** Applies or revokes this reward's effect for the given count. */
    protected abstract void apply(class_3222 player, int count);

    /** Called once the online tracked players have been driven to zero. */
    protected void disposed(RewardDisposeContext context) {
    }
}
