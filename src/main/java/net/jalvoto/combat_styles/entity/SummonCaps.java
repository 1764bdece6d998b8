package net.jalvoto.combat_styles.entity;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1657;

/** In-memory per-owner, per-source summon cap queues. */
public final class SummonCaps {

    /**
     * Keyed by owner id, then by source; each queue runs oldest first.
     */
    private static final Map<UUID, Map<String, Deque<class_1297>>> ACTIVE = new ConcurrentHashMap<>();

    private SummonCaps() {}

    /**
     * Dismisses the oldest summons under {@code source} until fewer than
     * {@code maxActive} remain alive. Dead or despawned entries are pruned so they
     * never consume a slot.
     */
    public static void makeRoom(class_1657 owner, String source, int maxActive) {
        // A cap of zero or below means no cap, so nothing is dismissed.
        if (owner == null || maxActive <= 0) return;
        Deque<class_1297> alive = aliveFor(owner, source);
        // Dismisses until one slot is free for the caller's new summon: with maxActive 3 and 3
        // alive, the oldest goes and 2 remain.
        while (alive.size() >= maxActive) {
            SummonLifecycle.dismiss(alive.pollFirst());
        }
    }

    public static void track(class_1657 owner, String source, class_1297 summon) {
        if (owner == null || summon == null) return;
        // Added at the tail, so pollFirst in makeRoom always takes the oldest.
        aliveFor(owner, source).addLast(summon);
    }

    /** The owner/source queue with dead or despawned entries already pruned. */
    private static Deque<class_1297> aliveFor(class_1657 owner, String source) {
        Deque<class_1297> alive = ACTIVE
                .computeIfAbsent(owner.method_5667(), id -> new ConcurrentHashMap<>())
                .computeIfAbsent(source, key -> new ArrayDeque<>());
        // Pruning on every access keeps removed or dead summons from holding a slot.
        alive.removeIf(entity -> entity.method_31481() || !entity.method_5805());
        return alive;
    }

    /** Drops an owner's tracking. */
    public static void forget(UUID owner) {
        ACTIVE.remove(owner);
    }
}
