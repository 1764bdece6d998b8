package net.jalvoto.combat_styles.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1657;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_6025;
import net.minecraft.server.MinecraftServer;
import net.jalvoto.combat_styles.equipment.AbilityGrant;
import net.jalvoto.combat_styles.equipment.SummonProfiles;

/**
 * The derived pool of {@link AbilityGrant}s a player has <em>enabled</em> —
 * read out of their live gear through {@link SummonProfiles}, never stored
 * beyond the current tick.
 *
 * <p>It also finds the mobs those grants reach — the player's summons and
 * owned pets — and hands them to {@link AbilityHosts} to host.
 */
public final class AbilityGrants {
    /** How often, in ticks, the server pulse looks for mobs to host — one second. */
    private static final int DISCOVER_TICKS = 20;

    /** The pool last derived per player, and on which tick. */
    private static final Map<UUID, Cached> LIVE = new ConcurrentHashMap<>();

    /**
     * Keeping the tick beside the pool lets a stale entry be recognised by one comparison, with no
     * sweep of old entries.
     */
    private record Cached(long tick, List<AbilityGrant> grants) {}

    private AbilityGrants() {}

    /**
     * The grants {@code owner} can enable right now. Empty on the client or
     * without an owner.
     *
     * <p>Cached for the current game tick only, so repeated reads within one
     * tick walk the gear once.
     */
    public static List<AbilityGrant> liveFor(class_1657 owner) {
        if (owner == null || owner.method_37908().method_8608()) {
            return List.of();
        }

        long now = owner.method_37908().method_8510();
        Cached cached = LIVE.get(owner.method_5667());

        // An entry from any earlier tick is ignored and overwritten below, so a change of gear
        // shows up on the next tick at the latest.
        if (cached != null && cached.tick() == now) {
            return cached.grants();
        }

        // Stored as an immutable copy so the list handed to every caller this tick cannot be
        // changed by one of them. List.copyOf throws on a null element.
        List<AbilityGrant> fresh = List.copyOf(SummonProfiles.liveGrants(owner));
        LIVE.put(owner.method_5667(), new Cached(now, fresh));

        return fresh;
    }

    /**
     * Everything this body may enable from {@code owner}'s pool: the entries
     * that reach it.
     *
     * <p>Only summons and the owner's own pets are eligible; anything else
     * gets nothing.
     */
    public static List<AbilityGrant> grantsFor(class_1657 owner, class_1297 body) {
        if (owner == null || body == null) {
            return List.of();
        }

        List<AbilityGrant> pool = liveFor(owner);

        if (pool.isEmpty()) {
            return List.of();
        }

        // The same flag is passed to reaches, so one grant can treat a summon and a pet
        // differently.
        boolean summon = SummonOwner.isSummon(body);

        // A summon passes on the flag alone. A pet must carry exactly this owner's id.
        if (!summon && !petOf(owner.method_5667(), body)) {
            return List.of();
        }

        List<AbilityGrant> matching = new ArrayList<>();

        for (AbilityGrant grant : pool) {
            if (grant.reaches(body, summon)) {
                matching.add(grant);
            }
        }

        return matching;
    }

    /**
     * The server pulse, once every {@value #DISCOVER_TICKS} ticks.
     *
     * <p>Discovers hosts for mobs once something in the world reaches them (see
     * {@link AbilityHosts#hostGranted}). Skips the work entirely when no
     * connected player has a grant, so the scan costs nothing on a server that
     * never uses the system.
     */
    public static void tick(MinecraftServer server) {

        // Runs only on ticks divisible by DISCOVER_TICKS, for example 0, 20 and 40 on the
        // method_30002 level's clock.
        if (server.method_30002().method_8510() % DISCOVER_TICKS != 0) {
            return;
        }

        boolean anyone = false;

        for (class_3222 player : server.method_3760().method_14571()) {
            // This also fills the per-tick cache, so the grantsFor calls in the scan below usually
            // reuse it instead of walking gear again.
            if (!liveFor(player).isEmpty()) {
                anyone = true;
                break;
            }
        }

        if (!anyone) {
            return;
        }

        for (class_3218 level : server.method_3738()) {
            for (class_1297 entity : level.method_27909()) {
                // Configurable summons are skipped because hostGranted refuses them. Already
                // hosted mobs are skipped so each pulse only looks at new ones.
                if (!(entity instanceof class_1308 mob) || !mob.method_5805()
                        || entity instanceof ConfigurableSummon
                        || AbilityHosts.hosts(mob)) {
                    continue;
                }

                class_1657 owner = ownerOf(level, mob);

                if (owner != null && !grantsFor(owner, mob).isEmpty()) {
                    AbilityHosts.hostGranted(owner, mob);
                }
            }
        }
    }

    /** Drop a player's cached pool, so the next read re-walks their gear. */
    public static void forget(UUID player) {
        LIVE.remove(player);
    }

    /** The player behind a summon or an owned pet, null if neither owns it here. */
    private static class_1657 ownerOf(class_3218 level, class_1308 mob) {
        if (SummonOwner.isSummon(mob)) {
            return SummonOwner.ownerPlayer(mob);
        }

        // A mob that is not ownable, or has no owner id, has no owner here.
        UUID owner = mob instanceof class_6025 ownable ? ownable.method_6139() : null;
        return owner == null ? null : level.method_8503().method_3760().method_14602(owner);
    }

    /** Whether {@code body} is an owned pet of {@code owner}'s, and not a summon. */
    private static boolean petOf(UUID owner, class_1297 body) {
        // A summon that is also ownable is never counted as a pet, so it always takes the summon
        // path in grantsFor.
        return !SummonOwner.isSummon(body)
                && body instanceof class_6025 ownable
                && owner.equals(ownable.method_6139());
    }
}
