package net.jalvoto.combat_styles.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.jalvoto.combat_styles.affix.AffixEffects;
import net.jalvoto.combat_styles.equipment.SummonProfile;
import net.jalvoto.combat_styles.equipment.SummonProfiles;

/** Keeps persistent summons alive and their strength current. */
public final class SummonCompanions {

    /**
     * Upkeep runs only when now is a multiple of this, once every 20 ticks.
     */
    private static final int UPKEEP_INTERVAL = 20;

    /** One slot per maintained source: the entities alive for it, and when to respawn. */
    private static final class Slots {
        /**
         * Kept in spawn order, so the newest entry is last and is trimmed first.
         */
        private final List<UUID> alive = new ArrayList<>();
        /**
         * No respawn happens before this time. It starts at 0, so the first upkeep fills every
         * slot.
         */
        private long nextSpawn;
    }

    private static final Map<UUID, Map<String, Slots>> TRACKED = new ConcurrentHashMap<>();

    /** Ids of the companion summons currently maintained here. */
    private static final Set<UUID> SUSTAINED = ConcurrentHashMap.newKeySet();

    private SummonCompanions() {}

    public static boolean sustains(class_1297 entity) {
        return entity != null && SUSTAINED.contains(entity.method_5667());
    }

    public static void tick(class_3222 player) {
        if (player == null || !(player.method_37908() instanceof class_3218 level)) return;
        long now = level.method_8510();
        if (now % UPKEEP_INTERVAL != 0L) return;

        // Created for any ticking player, even one with no companions, until forget removes it.
        Map<String, Slots> tracked = TRACKED.computeIfAbsent(player.method_5667(), id -> new ConcurrentHashMap<>());

        // A dead master loses all companions.
        if (!player.method_5805()) {
            dismissAll(level, tracked);
            return;
        }

        // Sources active this tick, so one source never holds two sets of slots.
        Set<String> active = new HashSet<>();
        for (SummonProfiles.Sourced sourced : SummonProfiles.liveProfiles(player)) {
            SummonProfile.Resolved resolved = sourced.profile().resolve(player, SummonProfiles.CONTEXT);
            Optional<SummonCompanion> companion = resolved.companion();
            // A source with no companion, or a count of zero, counts as inactive, and its slots
            // are dismissed below.
            if (companion.isEmpty() || companion.get().count() <= 0) continue;

            String key = sourced.key();
            // Only the first occurrence of a key gets upkeep.
            if (!active.add(key)) continue; // same source seen twice

            upkeep(level, player, tracked.computeIfAbsent(key, ignored -> new Slots()),
                    sourced.profile(), resolved, companion.get(), now);
        }

        // Anything left over belongs to a source that's gone.
        for (Map.Entry<String, Slots> entry : new ArrayList<>(tracked.entrySet())) {
            if (!active.contains(entry.getKey())) {
                dismiss(level, entry.getValue());
                tracked.remove(entry.getKey());
            }
        }
    }

    private static void upkeep(class_3218 level, class_3222 player, Slots slots, SummonProfile profile,
                               SummonProfile.Resolved resolved, SummonCompanion companion, long now) {
        // Drop companions that are gone from any world.
        int before = slots.alive.size();
        slots.alive.removeIf(memberId -> {
            class_1297 entity = locate(level, memberId);
            // A companion found in another world than the master is discarded and loses its slot.
            if (entity != null && entity.method_37908() != level) {
                // In another world than the master: discard it and free the slot.
                entity.method_31472();
                entity = null;
            }
            // Removed or dead companions also leave SUSTAINED, so sustains() stops reporting them.
            boolean gone = entity == null || entity.method_31481() || !entity.method_5805();
            if (gone) SUSTAINED.remove(memberId);
            return gone;
        });
        // A loss starts the respawn timer.
        if (slots.alive.size() < before) {
            // Max keeps any later spawn time already set: nextSpawn 500, now 420 and respawnTicks
            // 100 give 520.
            slots.nextSpawn = Math.max(slots.nextSpawn, now + companion.respawnTicks());
        }

        // Profiles without their own damage keep companions at the current computed damage.
        if (!profile.ownDamage()) {
            float damage = SummonSpawner.companionDamage(player, profile, resolved);
            for (UUID id : slots.alive) {
                // Only companions found that carry SummonData are updated, and only when their
                // damage differs.
                if (locate(level, id) instanceof SummonData data && data.combat_styles$summonDamage() != damage) {
                    data.combat_styles$setSummonDamage(damage);
                }
            }
        }

        // Trim overflow from a lowered count, newest first.
        while (slots.alive.size() > companion.count()) {
            // Newest first, so the longest-lived companions stay.
            UUID extra = slots.alive.removeLast();
            SUSTAINED.remove(extra);
            SummonLifecycle.dismiss(locate(level, extra));
        }

        // Nothing spawns while every slot is full or before nextSpawn.
        if (slots.alive.size() >= companion.count() || now < slots.nextSpawn) return;

        // Another profile claims this entity: spawn it as a one-off summon instead.
        String entityId = profile.entity().orElse("");
        SummonProfile replacing = SummonProfiles.replacementFor(player, entityId);
        // When another profile claims the entity, a one-off summon spawns instead, and the timer
        // resets so this happens at most once per respawnTicks.
        if (replacing != null && replacing != profile) {
            spawnReplacement(level, player, entityId);
            slots.nextSpawn = now + companion.respawnTicks();
            return;
        }

        int count = companion.count();
        // Fills from the first empty slot up to count; the slot index and count go to the spawner.
        for (int slot = slots.alive.size(); slot < count; slot++) {
            class_1297 spawned = SummonSpawner.spawnCompanion(level, player, profile, resolved, companion, slot, count);
            // A failed spawn stops filling without moving nextSpawn, so the remaining slots are
            // tried again at the next upkeep.
            if (spawned == null) return;
            slots.alive.add(spawned.method_5667());
            SUSTAINED.add(spawned.method_5667());
        }
    }

    /** Where a summon is, searching every world of the server if need be. */
    private static class_1297 locate(class_3218 level, UUID id) {
        class_1297 here = level.method_14190(id);
        // With no server, only the given world is searched.
        if (here != null || level.method_8503() == null) return here;
        for (class_3218 other : level.method_8503().method_3738()) {
            class_1297 found = other.method_14190(id);
            if (found != null) return found;
        }
        return null;
    }

    /** Spawns the source's entity as an ordinary one-off summon. */
    private static void spawnReplacement(class_3218 level, class_3222 player, String entityId) {
        AffixEffects.Summon stand = new AffixEffects.Summon(entityId, 1, 100, 0f, false, 0f,
                Optional.empty(), Optional.empty(), 1f,
                Optional.empty(), Optional.empty(), SummonEquipment.NONE,
                SummonStats.NONE, false, false, false);
        SummonSpawner.applySummons(level, player, null, List.of(stand), 0f);
    }

    /** Removes every companion this master owns. */
    public static void dismissAll(class_3222 player) {
        if (player == null || !(player.method_37908() instanceof class_3218 level)) return;
        Map<String, Slots> tracked = TRACKED.get(player.method_5667());
        if (tracked != null) dismissAll(level, tracked);
    }

    private static void dismissAll(class_3218 level, Map<String, Slots> tracked) {
        for (Slots slots : tracked.values()) dismiss(level, slots);
        // Clearing after dismissal lets the next tick rebuild slots from scratch.
        tracked.clear();
    }

    private static void dismiss(class_3218 level, Slots slots) {
        for (UUID id : slots.alive) {
            SUSTAINED.remove(id);
            SummonLifecycle.dismiss(locate(level, id));
        }
        slots.alive.clear();
    }

    /** Drops a master's records. */
    public static void forget(UUID playerId) {
        Map<String, Slots> tracked = TRACKED.remove(playerId);
        // Only the records are dropped: entities are not dismissed, but sustains() stops reporting
        // them.
        if (tracked != null) tracked.values().forEach(slots -> slots.alive.forEach(SUSTAINED::remove));
    }
}
