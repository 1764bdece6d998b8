package net.jalvoto.combat_styles.skill;

import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.jalvoto.combat_styles.api.CombatStylesAPI;
import net.jalvoto.combat_styles.compat.PuffishCompat;
import net.jalvoto.combat_styles.compat.SkillTreeEditorCompat;
import net.jalvoto.combat_styles.compat.puffish.TreePools;
import net.jalvoto.combat_styles.kit.KitHooks;
import net.jalvoto.combat_styles.kit.KitState;
import net.jalvoto.combat_styles.progression.LearnedStyles;
import net.jalvoto.combat_styles.progression.StyleProgression;

/**
 * The entry points of the skill system in one place: startup, the server tick, player cloning and
 * player departure.
 */
public final class SkillHooks {
    private SkillHooks() {
    }

    public static void init() {
        // Skill-granted budget is added to the holder's own budget when the holder is a player.
        CombatStylesAPI.registerBudgetModifier((holder, stack, category, budget) ->
                holder instanceof class_1657 player ? budget + SkillGrants.budgetOf(player) : budget);

        PuffishCompat.init();
        SkillTreeEditorCompat.init();
    }

    public static void tick(MinecraftServer server) {
        PuffishCompat.tick(server);
        KitHooks.tick(server);
        // The steps below run per player in a fixed order, and each later step reads what the
        // earlier ones wrote this tick.
        for (class_3222 player : server.method_3760().method_14571()) {
            // Counters first: a scaling write for this tick reads the count as it now stands.
            SkillCounters.tick(player);
            SkillTags.tick(player);
            SkillScaling.tick(player);
            // Listeners run before the grants flush, so grants they change are sent this same tick.
            SkillEvents.tick(player);
            SkillGrants.flush(player);
        }
    }

    /** Copies skill state from the old player entity to the one replacing it. */
    public static void cloned(class_3222 from, class_3222 to) {
        // Each store copies its own state. Learned styles go through save and load, and are
        // skipped when either entity has none.
        SkillChoices.copy(from, to);
        TreePools.copy(from, to);
        KitState.copy(from, to);
        // What scaling applied is recorded per id, so it is cleared to have the new entity receive
        // it next tick; the definitions stay.
        SkillScaling.reapply(to.method_5667());
        LearnedStyles source = StyleProgression.of(from);
        LearnedStyles target = StyleProgression.of(to);
        if (source != null && target != null) {
            target.load(source.save());
        }
    }

    public static void quit(class_3222 player) {
        // Tags are stripped from the entity while it is still at hand, because forget(UUID) only
        // receives the id.
        SkillTags.forget(player);
        forget(player.method_5667());
    }

    /** Drops all per-player skill state held for this player. */
    public static void forget(UUID playerId) {
        // SkillTags is left out here because it needs the entity; quit handles it.
        SkillGrants.forget(playerId);
        SkillEvents.forget(playerId);
        SkillCounters.forget(playerId);
        SkillScaling.forget(playerId);
        SkillChoices.forget(playerId);
        SkillDots.forget(playerId);
        PuffishCompat.forget(playerId);
    }
}
