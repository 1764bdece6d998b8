package net.jalvoto.combat_styles.skill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1291;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_6880;
import net.jalvoto.combat_styles.entity.SummonOwner;

// Effect riders - "this DOT hits harder per point of Dexterity".
// Adds damage to ticks of effects that a boosted player applied.
public final class SkillDots {
    private SkillDots() {}

    /** This much extra damage per tick, and this much stat scaling on top. */
    public record Boost(class_6880<class_1291> effect, class_6880<class_1320> scaling, float perPoint, float flat) {}

    // Keyed by the player's id, then by source.
    private static final Map<UUID, Map<String, List<Boost>>> BOOSTS = new ConcurrentHashMap<>();

    // Who applied which effect to which entity. Weak keys, so entities that are gone drop out.
    private static final Map<class_1309, Map<class_6880<class_1291>, UUID>> APPLIERS =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Replaces this source's boosts with a copy. Null or empty removes the source.
     */
    public static void define(class_3222 player, String source, List<Boost> boosts) {
        if (player == null || source == null) return;
        Map<String, List<Boost>> all = BOOSTS.computeIfAbsent(player.method_5667(), key -> new ConcurrentHashMap<>());
        if (boosts == null || boosts.isEmpty()) all.remove(source);
        else all.put(source, List.copyOf(boosts));
    }

    /** Records the player behind an effect put on a target, if that player has any boosts. */
    public static void applied(class_1309 target, class_6880<class_1291> effect, class_1297 source) {
        // Self-applied effects are never recorded.
        if (target == null || effect == null || target.method_37908().method_8608()) return;
        class_1657 player = playerOf(source);
        if (player == null || player == target) return;
        // Only players with boosts are recorded. Defining boosts later does not cover effects
        // already applied.
        if (!BOOSTS.containsKey(player.method_5667())) return;
        // A later applier of the same effect on a target replaces the earlier one.
        APPLIERS.computeIfAbsent(target, key -> new HashMap<>()).put(effect, player.method_5667());
    }

    /** The damage of one tick of the effect: {@code base} plus the applier's boosts for it. */
    public static float tick(class_1309 victim, class_6880<class_1291> effect, float base) {
        // Whenever no applier with boosts can be resolved, base is returned unchanged.
        if (victim == null || !(victim.method_37908() instanceof class_3218 world)) return base;
        Map<class_6880<class_1291>, UUID> byTarget = APPLIERS.get(victim);
        UUID owner = byTarget == null ? null : byTarget.get(effect);
        Map<String, List<Boost>> all = owner == null ? null : BOOSTS.get(owner);
        if (all == null) return base;
        // If the applier is not online, no boost applies.
        class_3222 player = world.method_8503().method_3760().method_14602(owner);
        if (player == null) return base;

        // Example: base 1, flat 0.5 and perPoint 0.1 with an attribute value of 20 give 1 + 0.5 +
        // 2 = 3.5.
        float damage = base;
        // Boosts from every source apply.
        for (List<Boost> boosts : new ArrayList<>(all.values())) {
            for (Boost boost : boosts) {
                if (!boost.effect().equals(effect)) continue;
                damage += boost.flat();
                // Without the attribute instance, only the flat part applies.
                if (boost.scaling() != null && player.method_5996(boost.scaling()) != null) {
                    damage += (float) player.method_45325(boost.scaling()) * boost.perPoint();
                }
            }
        }
        return damage;
    }

    public static void forget(UUID playerId) {
        // APPLIERS entries that name this id remain, but they yield base because BOOSTS no longer
        // has the id.
        BOOSTS.remove(playerId);
    }

    private static class_1657 playerOf(class_1297 source) {
        if (source instanceof class_1657 p) return p;
        if (source instanceof class_1676 proj && proj.method_24921() instanceof class_1657 p) return p;

        // Otherwise the summon owner is used, which may be null.
        return SummonOwner.ownerPlayer(source);
    }
}
