package net.jalvoto.combat_styles.skill;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;

/** Entity tags added to a player for a limited number of ticks. */
public final class SkillTags {
    private SkillTags() {
    }

    // player -> tag -> the game tick it ends on.
    private static final Map<UUID, Map<String, Long>> EXPIRIES = new ConcurrentHashMap<>();

    /**
     * Ticks below 1 are raised to 1. Adding a tag again replaces its end tick, which can shorten
     * it as well as extend it.
     */
    public static void add(class_3222 player, String tag, int ticks) {
        player.method_5780(tag);
        EXPIRIES.computeIfAbsent(player.method_5667(), id -> new ConcurrentHashMap<>())
                .put(tag, player.method_37908().method_8510() + Math.max(1, ticks));
    }

    public static void tick(class_3222 player) {
        Map<String, Long> expiries = EXPIRIES.get(player.method_5667());
        if (expiries == null || expiries.isEmpty()) {
            return;
        }
        long now = player.method_37908().method_8510();
        // Iterates over a copy so that entries can be removed inside the loop.
        for (Map.Entry<String, Long> entry : Map.copyOf(expiries).entrySet()) {
            // A tag added with 1 tick at game tick 100 ends at 101, when now reaches that value.
            if (now >= entry.getValue()) {
                player.method_5738(entry.getKey());
                expiries.remove(entry.getKey());
            }
        }
    }

    /** Removes every timed tag still held by the player and forgets them. */
    public static void forget(class_3222 player) {
        Map<String, Long> expiries = EXPIRIES.remove(player.method_5667());
        if (expiries != null) {
            expiries.keySet().forEach(player::method_5738);
        }
    }
}
