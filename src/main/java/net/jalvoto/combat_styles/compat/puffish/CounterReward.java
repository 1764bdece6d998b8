/*
 * Gives the player a named stacking counter with a max, optional decay ticks and a reset-at-max
 * flag, plus per-stack scaling and actions run on reaching max. While held, it defines the counter
 * and scaling under the reward key and listens for skill events. Each event may run the at-max
 * actions, then either reset the counter or add to it from matching sources. At count zero the
 * listener, scaling and counter are removed in the reverse order of setup. Any positive count
 * behaves the same; its size scales nothing here.
 */
package net.jalvoto.combat_styles.compat.puffish;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_3222;
import net.jalvoto.combat_styles.skill.SkillActions;
import net.jalvoto.combat_styles.skill.SkillCounters;
import net.jalvoto.combat_styles.skill.SkillEventFilter;
import net.jalvoto.combat_styles.skill.SkillEvents;
import net.jalvoto.combat_styles.skill.SkillScaling;
import net.puffish.skillsmod.api.json.JsonElement;
import net.puffish.skillsmod.api.reward.RewardConfigContext;

/**
 * Adds stacking resources that build from skill events and drive scaling
 * off the stack count.
 */
final class CounterReward extends PlayerReward {

    private static final String KEY_COUNTER = "counter";
    private static final String KEY_MAX = "max";
    private static final String KEY_DECAY = "decay_ticks";
    private static final String KEY_RESET_AT_MAX = "reset_at_max";
    private static final String KEY_SOURCES = "sources";
    private static final String KEY_RESETS = "resets";
    private static final String KEY_AMOUNT = "amount";
    private static final String KEY_PER_STACK = "per_stack";
    private static final String KEY_AT_MAX = "at_max";

    /**
     * Amount a matching source adds when its config gives none.
     */
    private static final int DEFAULT_AMOUNT = 1;

    private final String counter;
    private final SkillCounters.Spec spec;
    private final List<Source> sources = new ArrayList<>();
    private final List<SkillEventFilter> resets = new ArrayList<>();
    private final List<SkillScaling.PerStack> perStack;
    private final SkillActions.Actions atMax;

    CounterReward(JsonElement data, RewardConfigContext context) {
        var object = RewardData.object(data);
        if (!object.has(KEY_COUNTER) || !object.has(KEY_MAX)) {
            throw new IllegalArgumentException("Expected \"" + KEY_COUNTER + "\" and \"" + KEY_MAX + "\"");
        }
        this.counter = object.get(KEY_COUNTER).getAsString();
        // Decay ticks fall back to 0 and reset-at-max to false when absent.
        this.spec = new SkillCounters.Spec(
                object.get(KEY_MAX).getAsInt(),
                object.has(KEY_DECAY) ? object.get(KEY_DECAY).getAsInt() : 0,
                object.has(KEY_RESET_AT_MAX) && object.get(KEY_RESET_AT_MAX).getAsBoolean());
        // Each source object serves both as an event filter and as the holder of an optional
        // amount.
        for (var source : RewardData.objects(object, KEY_SOURCES)) {
            sources.add(new Source(
                    SkillEventFilter.parse(source),
                    source.has(KEY_AMOUNT) ? source.get(KEY_AMOUNT).getAsInt() : DEFAULT_AMOUNT));
        }
        for (var reset : RewardData.objects(object, KEY_RESETS)) {
            resets.add(SkillEventFilter.parse(reset));
        }
        // Absent per-stack config becomes an empty list rather than null, since null is what apply
        // passes to remove the scaling.
        this.perStack = object.has(KEY_PER_STACK)
                ? SkillScaling.parse(object.getAsJsonArray(KEY_PER_STACK))
                : List.of();
        this.atMax = object.has(KEY_AT_MAX)
                ? SkillActions.parse(object.getAsJsonObject(KEY_AT_MAX))
                : SkillActions.Actions.NONE;
    }

    @Override
    protected void apply(class_3222 player, int count) {
        if (count > 0) {
            SkillCounters.define(player, counter, key, spec);
            SkillScaling.define(player, key, counter, perStack);
            SkillEvents.listen(player, key, this::on);
        } else {
            // Teardown mirrors the setup above in reverse order.
            SkillEvents.unlisten(player, key);
            SkillScaling.define(player, key, counter, null);
            SkillCounters.define(player, counter, key, null);
        }
    }

    private void on(SkillEvents.Event event) {
        var player = event.player();
        // Only a COUNTER_MAX event naming this counter runs the at-max actions. The same event
        // then still goes through the reset and source checks.
        if (event.type() == SkillEvents.Type.COUNTER_MAX && counter.equals(event.counter())) {
            SkillActions.run(atMax, player, event.other());
        }
        // Resets take precedence over accumulation in the same event.
        for (var reset : resets) {
            if (reset.matches(event)) {
                SkillCounters.reset(player, counter);
                return;
            }
        }
        // Every matching source adds its amount, so two sources matching one event with amounts 1
        // and 2 add 3.
        for (var source : sources) {
            if (source.filter().matches(event)) {
                SkillCounters.add(player, counter, source.amount());
            }
        }
    }

    private record Source(SkillEventFilter filter, int amount) {
    }
}
