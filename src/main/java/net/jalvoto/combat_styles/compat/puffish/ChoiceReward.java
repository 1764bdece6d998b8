/*
 * Lets a player pick one of several named options, each holding its own nested reward list parsed
 * from the config's options object. While the reward is held, the choice spec and a refresh
 * listener are registered with SkillChoices under the reward key; at count zero both are cleared
 * with null. Refresh gives the full count to the option matching the current selection and zero to
 * every other. Switching options therefore revokes the old option's rewards and grants the new
 * one's. Disposal is passed on to every option's nested rewards.
 */
package net.jalvoto.combat_styles.compat.puffish;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_3222;
import net.jalvoto.combat_styles.skill.SkillChoices;
import net.puffish.skillsmod.api.json.JsonElement;
import net.puffish.skillsmod.api.reward.RewardConfigContext;
import net.puffish.skillsmod.api.reward.RewardDisposeContext;

/**
 * One nested reward set per option; only the selected option receives the
 * count, the others are driven at zero.
 */
final class ChoiceReward extends PlayerReward {

    private static final String KEY_CHOICE = "choice";
    private static final String KEY_OPTIONS = "options";
    private static final String KEY_DEFAULT = "default";
    private static final String KEY_SWAP_COOLDOWN = "swap_cooldown";
    private static final String KEY_OUT_OF_COMBAT = "out_of_combat";

    private final String choice;
    /**
     * Insertion order follows the config, which decides the implicit default and the order of
     * option names in the spec.
     */
    private final Map<String, NestedRewards> options = new LinkedHashMap<>();
    private final SkillChoices.Spec spec;

    ChoiceReward(JsonElement data, RewardConfigContext context) {
        var object = RewardData.object(data);
        if (!object.has(KEY_CHOICE) || !object.has(KEY_OPTIONS) || !object.get(KEY_OPTIONS).isJsonObject()) {
            throw new IllegalArgumentException("Expected \"" + KEY_CHOICE + "\" and an \""
                    + KEY_OPTIONS + "\" object");
        }
        this.choice = object.get(KEY_CHOICE).getAsString();

        var optionData = RewardData.child(data, KEY_OPTIONS);
        // Only the names come from the raw object; each option's nested rewards are parsed from
        // the matching child of the options element.
        for (var option : object.getAsJsonObject(KEY_OPTIONS).keySet()) {
            options.put(option, NestedRewards.parse(RewardData.child(optionData, option), context));
        }
        if (options.isEmpty()) {
            throw new IllegalArgumentException("A choice needs at least one option");
        }
        // Without a default key the first option in config order is used, e.g. options {a, b}
        // default to a.
        String fallback = object.has(KEY_DEFAULT)
                ? object.get(KEY_DEFAULT).getAsString()
                : options.keySet().iterator().next();
        if (!options.containsKey(fallback)) {
            throw new IllegalArgumentException("Default option " + fallback + " is not one of the options");
        }
        // Swap cooldown falls back to 0 and out-of-combat to false when their keys are absent.
        this.spec = new SkillChoices.Spec(
                new ArrayList<>(options.keySet()),
                fallback,
                object.has(KEY_SWAP_COOLDOWN) ? object.get(KEY_SWAP_COOLDOWN).getAsInt() : 0,
                object.has(KEY_OUT_OF_COMBAT) && object.get(KEY_OUT_OF_COMBAT).getAsBoolean());
    }

    @Override
    protected void apply(class_3222 player, int count) {
        if (count > 0) {
            SkillChoices.define(player, choice, key, spec);
            SkillChoices.listen(player, key, () -> refresh(player));
        } else {
            SkillChoices.define(player, choice, key, null);
            SkillChoices.listen(player, key, null);
        }
        // Runs in both branches, so at count zero every option is driven to 0 and releases its
        // nested rewards.
        refresh(player, count);
    }

    private void refresh(class_3222 player) {
        // Used by the listener, which gets no count, so the stored count is read back; an
        // untracked player gives 0.
        refresh(player, countOf(player));
    }

    private void refresh(class_3222 player, int count) {
        // At count zero no selection is read and nothing can match. Example: options a and b, b
        // selected, count 2 gives a 0 and b 2.
        String selected = count > 0 ? SkillChoices.selected(player, choice) : null;
        for (var option : options.entrySet()) {
            option.getValue().update(player, option.getKey().equals(selected) ? count : 0);
        }
    }

    @Override
    protected void disposed(RewardDisposeContext context) {
        for (var rewards : options.values()) {
            rewards.dispose(context);
        }
    }
}
