/*
 * Runs a parsed set of actions whenever a skill event passes this reward's filter, for as long as
 * the player holds it. The filter is read from the same object that holds cooldown and actions. An
 * optional per-player cooldown is tracked in lastFired using a time read from the player's world.
 * The entry is cleared when the count drops to zero or the player is forgotten.
 */
package net.jalvoto.combat_styles.compat.puffish;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;
import net.jalvoto.combat_styles.skill.SkillActions;
import net.jalvoto.combat_styles.skill.SkillEventFilter;
import net.jalvoto.combat_styles.skill.SkillEvents;
import net.puffish.skillsmod.api.json.JsonElement;
import net.puffish.skillsmod.api.reward.RewardConfigContext;

/**
 * Fires a set of actions when a skill event matches, optionally on a
 * cooldown.
 */
final class EventReward extends PlayerReward {

    private static final String KEY_COOLDOWN = "cooldown";
    private static final String KEY_ACTIONS = "actions";

    private final SkillEventFilter filter;
    private final int cooldown;
    private final SkillActions.Actions actions;
    private final Map<UUID, Long> lastFired = new ConcurrentHashMap<>();

    EventReward(JsonElement data, RewardConfigContext context) {
        var object = RewardData.object(data);
        this.filter = SkillEventFilter.parse(object);
        // A cooldown of 0 or less disables the check, so every matching event fires.
        this.cooldown = object.has(KEY_COOLDOWN) ? object.get(KEY_COOLDOWN).getAsInt() : 0;
        if (!object.has(KEY_ACTIONS) || !object.get(KEY_ACTIONS).isJsonObject()) {
            throw new IllegalArgumentException("Expected an \"" + KEY_ACTIONS + "\" object");
        }
        this.actions = SkillActions.parse(object.getAsJsonObject(KEY_ACTIONS));
    }

    @Override
    protected void apply(class_3222 player, int count) {
        if (count > 0) {
            SkillEvents.listen(player, key, this::on);
        } else {
            SkillEvents.unlisten(player, key);
            lastFired.remove(player.method_5667());
        }
    }

    private void on(SkillEvents.Event event) {
        if (!filter.matches(event)) {
            return;
        }
        var player = event.player();
        // Time is read per event from the player's own world.
        long now = player.method_37908().method_8510();
        var last = lastFired.get(player.method_5667());
        // The first event always fires, since last is null. Example: cooldown 20, last fired at
        // 100: an event at 115 is skipped (15 < 20), and one at 120 fires.
        if (cooldown > 0 && last != null && now - last < cooldown) {
            return;
        }
        // A skipped event never refreshes the time, so the cooldown counts from the last actual
        // firing.
        lastFired.put(player.method_5667(), now);
        SkillActions.run(actions, player, event.other());
    }

    @Override
    protected void forget(UUID playerId) {
        super.forget(playerId);
        lastFired.remove(playerId);
    }
}
