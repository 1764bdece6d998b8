/*
 * Describes one condition built from up to four optional checks (effect, holding, wearing,
 * equipped) plus an inverted flag. The actual lookups go through the caller's ConditionContext, so
 * this record only combines their answers. test requires every present check to pass and then
 * applies inverted; all combines a list with AND.
 */
package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_1309;
import net.jalvoto.combat_styles.custom.Customs;

public record ProfileCondition(Optional<String> effect, Optional<String> holding, Optional<String> wearing, Optional<String> equipped, boolean inverted) {

    public static final Codec<ProfileCondition> CODEC = Customs.wrap(
            ProfileCondition.class,
            RecordCodecBuilder.create(instance -> instance.group(
                    Codec.STRING.optionalFieldOf("effect").forGetter(ProfileCondition::effect),
                    Codec.STRING.optionalFieldOf("holding").forGetter(ProfileCondition::holding),
                    Codec.STRING.optionalFieldOf("wearing").forGetter(ProfileCondition::wearing),
                    Codec.STRING.optionalFieldOf("equipped").forGetter(ProfileCondition::equipped),
                    Codec.BOOL.optionalFieldOf("inverted", false).forGetter(ProfileCondition::inverted)
            ).apply(instance, ProfileCondition::new))
    );

    public static final Codec<List<ProfileCondition>> LIST_CODEC = CODEC.listOf();

    /**
     * Checks run in the order effect, holding, wearing, equipped and stop at the first failure. A
     * null player returns false even when inverted. With no checks present, met stays true, so the
     * result is true, or false when inverted. Example: holding set, the player is not holding it,
     * inverted true gives true.
     */
    public boolean test(class_1309 player, ConditionContext context) {
        if (player == null) {
            return false;
        }
        boolean met = true;
        if (effect.isPresent()) {
            met = context.hasEffect(player, effect.get());
        }
        if (met && holding.isPresent()) {
            met = context.holding(player, holding.get());
        }
        if (met && wearing.isPresent()) {
            met = context.wearing(player, wearing.get());
        }
        if (met && equipped.isPresent()) {
            // Equipped passes if the item id is either held or worn, using the same two context
            // lookups as the separate checks.
            met = context.holding(player, equipped.get()) || context.wearing(player, equipped.get());
        }
        return inverted != met;
    }

    /**
     * An empty list returns false, not true, so a list of no conditions never matches.
     */
    public static boolean all(List<ProfileCondition> conditions, class_1309 player, ConditionContext context) {
        if (conditions.isEmpty()) {
            return false;
        }
        for (ProfileCondition condition : conditions) {
            if (!condition.test(player, context)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Supplies the lookups; the id strings are passed exactly as stored in the condition.
     */
    public interface ConditionContext {
        boolean hasEffect(class_1309 player, String effectId);

        boolean holding(class_1309 player, String itemId);

        boolean wearing(class_1309 player, String itemId);
    }
}
