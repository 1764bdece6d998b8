// Stand-in for Minecraft's ItemCooldownManager (class_1796); not Mojang's code.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Per-item cooldowns of a player, counted in ticks. */
public class class_1796 {
    private record Entry(int startTick, int endTick) {}

    private final Map<class_1792, Entry> entries = new HashMap<>();
    private int tick;

    public boolean method_7904(class_1792 item) {
        return getCooldownProgress(item, 0.0F) > 0.0F;
    }

    public float getCooldownProgress(class_1792 item, float tickDelta) {
        Entry entry = entries.get(item);
        if (entry == null) return 0.0F;
        float total = entry.endTick() - entry.startTick();
        float left = entry.endTick() - (tick + tickDelta);
        return total <= 0.0F ? 0.0F : Math.max(0.0F, Math.min(1.0F, left / total));
    }

    public void method_7906(class_1792 item, int duration) {
        // Only stores the entry. Minecraft also fires an update hook, which servers use to tell
        // clients.
        entries.put(item, new Entry(tick, tick + duration));
    }

    public void update() {
        tick++;
        entries.values().removeIf(entry -> entry.endTick() <= tick);
    }
}
