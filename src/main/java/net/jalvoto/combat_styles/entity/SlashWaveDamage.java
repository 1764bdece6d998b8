/*
 * Deals a slash wave's damage to a living target on behalf of the wave's living owner. The damage
 * source type comes from a fallback chain: the affix's slash-wave type first, then its first
 * non-amplifying typed damage, then the wave's inherited type, then a school mapped through
 * SpellPowerAccess. If none of these resolves to a registered type, it uses a plain attack source.
 * A player shooter whose affix carries a damage spec goes through DamageDealer; every other hit
 * bypasses invulnerability frames via DamageHurt.
 */
package net.jalvoto.combat_styles.entity;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.class_8110;
import net.jalvoto.combat_styles.affix.AffixEffects;
import net.jalvoto.combat_styles.affix.AffixRegistry;
import net.jalvoto.combat_styles.affix.StyleAffix;
import net.jalvoto.combat_styles.damage.DamageDealer;
import net.jalvoto.combat_styles.damage.DamageHurt;
import net.jalvoto.combat_styles.damage.DamageSpec;
import net.jalvoto.combat_styles.platform.SpellPowerAccess;

public final class SlashWaveDamage {

    private SlashWaveDamage() {}

    public static void apply(SlashWaveEntity wave, class_1309 target, float damage) {
        // Zero or negative damage does nothing.
        if (damage <= 0f) return;
        class_1297 owner = wave.getOwner();
        // Ownerless or non-living owners deal nothing, and a wave never damages its own shooter.
        if (!(owner instanceof class_1309 shooter) || shooter == target) return;

        class_1282 source = sourceFor(wave, shooter);
        StyleAffix affix = AffixRegistry.get(wave.affixId());
        DamageSpec spec = affix == null ? null : specOf(affix);
        // A spec from the affix is used only for player shooters. Non-player shooters ignore it
        // and take the direct path.
        if (spec != null && shooter instanceof class_1657 player) {
            DamageDealer.dealSpec(player, target, spec, damage, source);
        } else {
            DamageHurt.bypassingIFrames(target, source, damage);
        }
    }

    private static DamageSpec specOf(StyleAffix affix) {
        // The on-swing slash wave wins over the on-hit one.
        AffixEffects.SlashWave wave = affix.onSwing().slashWave().or(() -> affix.onHit().slashWave()).orElse(null);
        return wave == null ? null : wave.damageSpec().orElse(null);
    }

    /**
     * Scans on-swing damage entries before on-hit ones. For example, with on-swing [amplifying A]
     * and on-hit [B], the result is B.
     */
    private static Optional<AffixEffects.Damage> typedDamageOf(StyleAffix affix) {
        return Stream.concat(affix.onSwing().allDamage().stream(), affix.onHit().allDamage().stream())
                .filter(damage -> !damage.amplifies())
                .findFirst();
    }

    /**
     * An empty type id counts as not set. A wave that does not inherit stops this method from
     * falling back to typed damage, but sourceFor still continues down its own chain.
     */
    private static class_2960 damageTypeOf(StyleAffix affix) {
        AffixEffects.SlashWave wave = affix.onSwing().slashWave().or(() -> affix.onHit().slashWave()).orElse(null);
        if (wave != null && wave.damageType().filter(t -> !t.isEmpty()).isPresent())
            return class_2960.method_12829(wave.damageType().get());
        if (wave != null && !wave.inherit()) return null;
        return typedDamageOf(affix)
                .map(AffixEffects.Damage::damageType)
                .filter(t -> !t.isEmpty())
                .map(class_2960::method_12829)
                .orElse(null);
    }

    /**
     * Follows the same precedence as damageTypeOf, using the school instead of the type id.
     */
    private static Optional<String> schoolOf(StyleAffix affix) {
        AffixEffects.SlashWave wave = affix.onSwing().slashWave().or(() -> affix.onHit().slashWave()).orElse(null);
        if (wave != null && wave.school().isPresent()) return wave.school();
        if (wave != null && !wave.inherit()) return Optional.empty();
        return typedDamageOf(affix).flatMap(AffixEffects.Damage::school);
    }

    /**
     * Tries each source in order and keeps the first non-null id. For example, if the wave has no
     * type and inherits, and on-swing damage is [amplifying, typed T], then T is used.
     */
    private static class_1282 sourceFor(SlashWaveEntity wave, class_1309 shooter) {
        StyleAffix affix = AffixRegistry.get(wave.affixId());
        class_2960 typeId = affix == null ? null : damageTypeOf(affix);
        if (typeId == null && !wave.inheritedType().isEmpty())
            typeId = SpellPowerAccess.damageTypeOf(wave.inheritedType());
        if (typeId == null && affix != null)
            typeId = schoolOf(affix).map(SpellPowerAccess::damageTypeOf).orElse(null);
        // An id that is not in the damage type registry falls through to the plain attack source
        // below.
        if (typeId != null) {
            class_5321<class_8110> key = class_5321.method_29179(class_7924.field_42534, typeId);
            class_6880.class_6883<class_8110> holder = wave.method_37908().method_30349()
                    .method_30530(class_7924.field_42534).method_40264(key).orElse(null);
            if (holder != null) {
                return new class_1282(holder, wave, shooter);
            }
        }
        // Unknown or unregistered damage type: use the plain attack source of the shooter
        return shooter instanceof class_1657 player
                ? player.method_48923().method_48802(player)
                : wave.method_48923().method_48812(shooter);
    }
}
