/*
 * Gates an effect on a projectile hit. rejects returns null to let the effect pass, or else a
 * short reason naming the first check that failed. Checks run in the order: hit present, summon
 * source, entity id, distance bounds, spell projectile gate, dealt gate. The nested gates are
 * asked only after the local checks pass. A gate equal to ANY passes every context, including ones
 * with no projectile hit.
 */
package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.jalvoto.combat_styles.custom.Customs;

public record ProjectileHitGate(boolean enabled, List<String> entities, boolean fromSummon, Optional<Double> distanceAbove, Optional<Double> distanceBelow, DealtGate dealt, SpellProjectileGate spellProjectile) {
    /**
     * Exactly the values isEmpty accepts. The codec defaults enabled to true, so a decoded gate
     * with no keys is not empty and still requires a projectile hit.
     */
    public static final ProjectileHitGate ANY = new ProjectileHitGate(false, List.of(), true, Optional.empty(), Optional.empty(), DealtGate.ANY, SpellProjectileGate.ANY);

    /**
     * DealtGate.CODEC is used as a map codec, so its fields sit at this level, while spell
     * projectile settings nest under "spell_projectile". The list key is "entity", singular.
     */
    public static final Codec<ProjectileHitGate> CODEC = Customs.wrap(
            ProjectileHitGate.class,
            RecordCodecBuilder.create(instance -> instance.group(
                    Codec.BOOL.optionalFieldOf("enabled", true).forGetter(ProjectileHitGate::enabled),
                    Codec.STRING.listOf().optionalFieldOf("entity", List.of()).forGetter(ProjectileHitGate::entities),
                    Codec.BOOL.optionalFieldOf("from_summon", true).forGetter(ProjectileHitGate::fromSummon),
                    Codec.DOUBLE.optionalFieldOf("distance_above").forGetter(ProjectileHitGate::distanceAbove),
                    Codec.DOUBLE.optionalFieldOf("distance_below").forGetter(ProjectileHitGate::distanceBelow),
                    DealtGate.CODEC.forGetter(ProjectileHitGate::dealt),
                    SpellProjectileGate.CODEC.codec().optionalFieldOf("spell_projectile", SpellProjectileGate.ANY).forGetter(ProjectileHitGate::spellProjectile)
            ).apply(instance, ProjectileHitGate::new))
    );

    public ProjectileHitGate {
        entities = entities == null ? List.of() : List.copyOf(entities);
        dealt = dealt == null ? DealtGate.ANY : dealt;
        spellProjectile = spellProjectile == null ? SpellProjectileGate.ANY : spellProjectile;
    }

    public boolean isEmpty() {
        return !enabled && entities.isEmpty() && fromSummon && distanceAbove.isEmpty() && distanceBelow.isEmpty() && dealt.isEmpty() && spellProjectile.isEmpty();
    }

    /**
     * Both distance bounds are exclusive: distance_above 8 rejects a hit at exactly 8.0, and
     * distance_below 20 rejects one at 20.0. from_summon true allows hits from both sources, while
     * false rejects hits made via a summon.
     */
    public String rejects(EquipmentContext context) {
        if (isEmpty()) {
            return null;
        }
        ProjectileHitEvent hit = context.projectileHit();
        if (hit == null) {
            return "projectile_hit (this is not a projectile hit)";
        }
        if (!fromSummon && hit.viaSummon()) {
            return "from_summon (a summon fired this)";
        }
        if (!entities.isEmpty() && !namesProjectile(hit.projectile())) {
            return "entity";
        }
        if (distanceAbove.isPresent() && hit.distance() <= distanceAbove.get()) {
            return "distance_above (travelled " + hit.distance() + ")";
        }
        if (distanceBelow.isPresent() && hit.distance() >= distanceBelow.get()) {
            return "distance_below (travelled " + hit.distance() + ")";
        }
        String spellRejection = spellProjectile.rejects(context);
        if (spellRejection != null) {
            return spellRejection;
        }
        return dealt.rejects(context);
    }

    /**
     * An entry matches if it equals either id.toString() or id.method_12832(); comparison is exact
     * and case-sensitive. A null projectile or id never matches.
     */
    private boolean namesProjectile(class_1297 projectile) {
        if (projectile == null) {
            return false;
        }
        class_2960 id = class_7923.field_41177.method_10221(projectile.method_5864());
        if (id == null) {
            return false;
        }
        String full = id.toString();
        for (String entry : entities) {
            if (entry.equals(full) || entry.equals(id.method_12832())) {
                return true;
            }
        }
        return false;
    }
}
