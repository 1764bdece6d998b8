package net.jalvoto.combat_styles.equipment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_3222;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.affix.AffixEffects;
import net.jalvoto.combat_styles.affix.AffixImpacts;
import net.jalvoto.combat_styles.affix.CombatEffectDealer;
import net.jalvoto.combat_styles.affix.EquipmentAffix;
import net.jalvoto.combat_styles.affix.StyleAffix;
import net.jalvoto.combat_styles.api.CombatScheduler;
import net.jalvoto.combat_styles.debug.CombatDebug;
import net.jalvoto.combat_styles.network.NetworkManager;

/**
 * Hurt pass — fires {@link EventKind#ON_HURT} on each equipment definition the player wears,
 * arming effect windows and applying hurt reactions. Every hit also feeds a per-player running
 * damage total that lapses after {@link #TOTAL_WINDOW_TICKS} ticks without a new hit.
 */
public final class EquipmentHurt {
    /** Ticks after the last hit during which further hits add to the running total. */
    public static final int TOTAL_WINDOW_TICKS = 200;

    /**
     * A player's running damage and the world tick after which it lapses. Each hit re-stamps
     * expiresAt to its own tick plus TOTAL_WINDOW_TICKS.
     */
    private record Running(float total, long expiresAt) {}
    /**
     * Keyed by player id. An entry is only ever replaced by the next hit or removed by forget; a
     * lapsed entry stays until one of those happens.
     */
    private static final Map<UUID, Running> TOTALS = new ConcurrentHashMap<>();

    private EquipmentHurt() {
    }

    /** Drops a player's running total. */
    public static void forget(UUID playerId) {
        TOTALS.remove(playerId);
    }

    /** The hurt pass — server side only, and only while any equipment can apply. */
    public static void react(class_1309 player, class_1282 source, float amount) {
        // Zero or negative damage returns before accumulate, so it never extends or restarts the
        // running total.
        if (player == null || player.method_37908().method_8608() || amount <= 0) return;
        // With no definitions or no providers the running total is not updated either.
        if (EquipmentRegistry.isEmpty() || EquipmentProviders.isEmpty()) return;

        // Accumulation is unconditional: every hit counts towards the running total.
        float total = accumulate(player, amount);
        HurtEvent hurt = new HurtEvent(source, amount, total);
        EquipmentContext context = EquipmentContext.hurtBy(player, hurt);

        // Null when the source is null or its method_5529 is not a class_1309; hurt reactions then
        // receive a null attacker.
        class_1309 attacker = source != null && source.method_5529() instanceof class_1309 living
                ? living : null;

        // Candidates whose trigger reacts to hurt or that carry ON_HURT payloads. A candidate
        // arms only while its trigger fires on this event, and fires payloads only once claimed.
        List<EquipmentRuntime.Match> heard = new ArrayList<>();
        for (EquipmentRuntime.Match match : EquipmentRuntime.matching(player, context)) {
            if (match.hears(EquipmentTrigger::reactsToHurt)
                    || match.effect().events().has(EventKind.ON_HURT)) {
                heard.add(match);
            }
        }
        for (EquipmentRuntime.Match match : EquipmentRuntime.pickGroups(player, context, heard)) {
            List<AffixEffects.OnHit> payloads = match.effect().events().get(EventKind.ON_HURT);
            // Arming needs both conditions: the window kind must arm, and the trigger must fire on
            // this particular event.
            boolean arming = EffectWindows.arms(match) && match.trigger().eventFiring(context);
            if (!arming && payloads.isEmpty() && match.entry().selfEffects().isEmpty()) continue;
            try {
                if (arming) {
                    if (EffectWindows.arm(player, match)) {
                        if (CombatDebug.enabled(player)) CombatDebug.fired(player, match.id(),
                                "armed on hurt — " + amount + " damage, running total " + total);
                        // Push the new timing state to the player's client.
                        if (player instanceof class_3222 served) {
                            NetworkManager.syncCooldowns(served, match.itemId());
                        }
                    }
                    // An arming match with no ON_HURT payloads stops here without claiming, so its
                    // self-effects do not run on the arming hit.
                    if (payloads.isEmpty()) continue;
                }
                // Self-effects and payloads run only when the claim succeeds.
                if (!EffectWindows.claim(player, match)) continue;
                StyleAffix affix = EquipmentAffix.of(match);
                if (CombatDebug.enabled(player)) CombatDebug.fired(player, match.id(),
                        "procced on hurt — " + amount + " damage, running total " + total);
                if (player instanceof class_3222 served) {
                    NetworkManager.syncCooldowns(served, match.itemId());
                }
                // Self-effects first, then the reaction payloads; delayed when the entry asks for it.
                var fire = (Runnable) () -> {
                    AffixImpacts.applySelfEffects(player, match.entry().selfEffects());
                    for (var payload : payloads) {
                        CombatEffectDealer.applyHurtReaction(player, attacker, affix, payload, amount);
                    }
                };
                // When the scheduler returns false, the reaction runs at once on this thread.
                if (!CombatScheduler.after(player, match.entry().delayTicks(), match.id(), fire)) {
                    fire.run();
                }
            } catch (Throwable throwable) {
                CombatStyles.LOGGER.error("Failed to apply hurt reaction {}", match.id(), throwable);
            }
        }
    }

    /** Folds the hit into the player's running total, restarting it when the window lapsed. */
    private static float accumulate(class_1309 player, float amount) {
        long now = player.method_37908().method_8510();
        Running existing = TOTALS.get(player.method_5667());
        // The boundary is inclusive. A hit of 4 at tick 1000 sets expiresAt to 1200; a hit of 6 at
        // tick 1200 gives 10 and expiresAt 1400; a hit at tick 1401 starts again at its own
        // amount.
        float total = existing != null && now <= existing.expiresAt()
                ? existing.total() + amount : amount;
        TOTALS.put(player.method_5667(), new Running(total, now + TOTAL_WINDOW_TICKS));
        return total;
    }

}
