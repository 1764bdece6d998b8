package net.jalvoto.combat_styles.affix;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.damage.DamageDealer;
import net.jalvoto.combat_styles.entity.ConfigurableSummon;
import net.jalvoto.combat_styles.entity.SummonHooks;
import net.jalvoto.combat_styles.entity.SummonOrders;
import net.jalvoto.combat_styles.entity.SummonRoster;
import net.jalvoto.combat_styles.equipment.EquipmentContext;
import net.jalvoto.combat_styles.equipment.EquipmentRegistry;
import net.jalvoto.combat_styles.equipment.EquipmentRuntime;
import net.jalvoto.combat_styles.equipment.SummonDive;

/**
 * A summon's hit, attributed to its summoner: replays the player's equipment against the struck target,
 * and sends summons diving at a target.
 */
public final class SummonHitEffects {

    private SummonHitEffects() {}

    /**
     * Replay the player's equipment against the target the summon just struck. {@code dealtDamage} is the
     * amount the summon landed.
     */
    public static void onSummonHit(class_1657 player, class_1309 target, float dealtDamage) {
        // Runs only for a non-null player whose world returns false from method_8608.
        if (player == null || player.method_37908().method_8608()) return;
        // Nothing to do without a target, while already dealing effect damage, or with no equipment registered.
        if (!CombatEffectDealer.isPresent(target) || DamageDealer.isDealing() || EquipmentRegistry.isEmpty()) return;

        DamageDealer.beginDealing();     // guards against re-entry while the equipment deals its own damage
        try {
            applySummonEquipment(player, target, dealtDamage);
        } catch (Throwable t) {
            CombatStyles.LOGGER.error("Failed to apply summon-hit equipment", t);
        } finally {
            DamageDealer.endDealing();
        }
    }

    /**
     * Send the player's summons at {@code target} with a share of {@code dealtDamage}: ordered to cast the
     * dive's ability when it names one, otherwise as a plain dive.
     */
    static void dive(class_1657 player, class_1309 target, SummonDive dive, float dealtDamage, String ability) {
        // Any failure is logged with the ability name and swallowed, so a bad dive never breaks
        // the hit that triggered it.
        try {
            // For example, 10 damage dealt with a share of 0.25 gives 2.5 to the summons.
            float share = dealtDamage * dive.damageShare();
            String commanded = dive.ability().orElse(null);
            // An ability to cast rather than an attack to land: order each accepted summon to cast it.
            if (commanded != null && !commanded.isBlank()) {
                orderDive(player, target, dive, commanded, share);
            } else {
                SummonHooks.dive(player, target, share, dive.entities(), dive.maxDiving());
            }
        } catch (Throwable t) {
            CombatStyles.LOGGER.error("Failed to dive summons for {}", ability, t);
        }
    }

    /**
     * Order up to {@code maxDiving} available summons (unlimited when not positive) that the dive accepts
     * to cast {@code commanded}.
     */
    private static void orderDive(class_1657 player, class_1309 target, SummonDive dive, String commanded, float share) {
        List<ConfigurableSummon> roster = SummonRoster.available(player, dive.targeting());
        // A maxDiving of zero or below means there is no limit.
        int cap = dive.maxDiving() <= 0 ? Integer.MAX_VALUE : dive.maxDiving();
        // The dive's aim picks the target when set; otherwise the struck target.
        class_1309 aimed = dive.aim()
                .map(a -> a.resolve(player, player, target))
                .orElse(target);

        int diving = 0;
        for (ConfigurableSummon summon : roster) {
            // Only summons that accept the order count toward the cap. A filtered or refusing
            // summon does not use up a slot.
            if (diving >= cap) break;
            if (!dive.accepts(entityIdOf(summon))) continue;
            if (SummonOrders.commandOne(player, summon, aimed, commanded, share,
                    dive.tuning().orElse(null))) diving++;
        }
    }

    /** A roster member's entity type id, or empty when it is not an entity. */
    private static String entityIdOf(ConfigurableSummon summon) {
        if (!(summon instanceof class_1297 entity)) return "";
        class_2960 typeId = class_7923.field_41177.method_10221(entity.method_5864());
        return typeId == null ? "" : typeId.toString();
    }

    /**
     * Fire the player's active equipment against the target the summon struck.
     */
    private static void applySummonEquipment(class_1657 player, class_1309 target, float dealtDamage) {
        // This one context is shared by every matched equipment below.
        EquipmentContext ctx = new EquipmentContext(player, null, CombatEffectDealer.swingAttack(),
                0, 0, EquipmentRuntime.swingCount(player), !target.method_5805(), true)
                .withTarget(target);
        List<EquipmentRuntime.Match> matches = EquipmentRuntime.activeFor(player, ctx, false);
        for (EquipmentRuntime.Match match : matches) {
            // Each match is isolated, so one failing equipment is logged and the rest still fire.
            try {
                // ResolvedAffixes.EMPTY means a summon hit replays equipment with no affixes.
                EquipmentResolver.fireEquipment(player, match, ctx, true, target, dealtDamage, ResolvedAffixes.EMPTY);
            } catch (Throwable t) {
                CombatStyles.LOGGER.error("Failed to apply equipment {} on summon hit", match.id(), t);
            }
        }
    }

}
