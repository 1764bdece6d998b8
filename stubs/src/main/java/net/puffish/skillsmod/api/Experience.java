// Stand-in for Pufferfish's Skills' Experience; not that mod's code.
package net.puffish.skillsmod.api;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_3222;

/** A category's experience: each player's total. */
public final class Experience {
    final Map<UUID, Integer> totals = new ConcurrentHashMap<>();

    public int getTotal(class_3222 player) { return totals.getOrDefault(player.method_5667(), 0); }

    public void setTotal(class_3222 player, int total) { totals.put(player.method_5667(), Math.max(0, total)); }

    public void addTotal(class_3222 player, int amount) { setTotal(player, getTotal(player) + amount); }
}
