/*
 * Deals an ability's damage from a summoned attacker on behalf of its owning player, then runs the
 * owner's on-hit effects and the tuned side effects. hit rejects missing parties, victims that
 * fail the liveness check and amounts below the configured minimum before it deals damage through
 * DamageHurt.bypassingIFrames. sourceFor picks the damage type in this order: the tuned entry's
 * explicit type, then the type mapped from its school, then the owner's generic attack source.
 */
package net.jalvoto.combat_styles.entity;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.class_8110;
import net.jalvoto.combat_styles.affix.CombatEffectDealer;
import net.jalvoto.combat_styles.affix.EffectChance;
import net.jalvoto.combat_styles.config.AbilityConfig;
import net.jalvoto.combat_styles.config.SummonTuning;
import net.jalvoto.combat_styles.damage.DamageHurt;
import net.jalvoto.combat_styles.platform.SpellPowerAccess;

public final class AbilityStrike {

    private AbilityStrike() {
    }

    public static boolean hit(class_1297 attacker, class_1657 owner, class_1309 victim, float amount,
                              AbilityConfig.Entry tuned) {
        if (attacker == null || owner == null || victim == null || !victim.method_5805()
                || amount < SummonTuning.get().minimumDamage) {
            return false;
        }
        DamageHurt.bypassingIFrames(victim, sourceFor(attacker, owner, tuned), amount);
        // Order matters: damage lands first, then the owner's on-hit effects, then lifesteal and
        // marking, all using the same amount.
        CombatEffectDealer.onSummonHit(owner, victim, amount);
        afterHit(owner, victim, amount, tuned);
        return true;
    }

    public static void afterHit(class_1657 owner, class_1309 victim, float amount, AbilityConfig.Entry tuned) {
        if (tuned == null) {
            return;
        }
        // Heals the owner by a fraction of the raw amount, so 10 damage with lifesteal 0.2 heals
        // 2.
        if (tuned.heals()) {
            owner.method_6025(amount * tuned.damage.lifesteal);
        }
        // The chance is rolled only when the entry marks; each success adds appliesStacks stacks
        // with the default duration and cap.
        if (tuned.marks() && EffectChance.rolls(owner, tuned.damage.appliesChance)) {
            AbilityStacks.apply(victim, tuned.damage.applies, tuned.damage.appliesStacks,
                    AbilityStacks.DEFAULT_DURATION_TICKS, AbilityStacks.DEFAULT_MAX_STACKS);
        }
    }

    public static class_1282 sourceFor(class_1297 attacker, class_1657 owner,
                                       AbilityConfig.Entry tuned) {
        class_6880<class_8110> declared = holderOf(attacker,
                tuned == null ? null : class_2960.method_12829(nullToEmpty(tuned.damageType())));
        if (declared != null) {
            return new class_1282(declared, attacker, owner);
        }
        class_6880<class_8110> school = holderOf(attacker,
                SpellPowerAccess.damageTypeOf(tuned == null ? null : tuned.school()));
        if (school != null) {
            return new class_1282(school, attacker, owner);
        }
        // Fallback when neither lookup resolves, including when tuned is null.
        return owner.method_48923().method_48815(attacker, owner);
    }

    private static class_6880<class_8110> holderOf(class_1297 attacker, class_2960 typeId) {
        if (typeId == null) {
            return null;
        }
        // Looks the id up in the damage type registry of the attacker's world; an id not
        // registered there yields null.
        return attacker.method_37908().method_30349()
                .method_30530(class_7924.field_42534)
                .method_40264(class_5321.method_29179(class_7924.field_42534, typeId))
                .orElse(null);
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
