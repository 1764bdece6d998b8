package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * One item's triggers: shooting, shield blocks, item use, projectile hits, dealt damage, spell
 * casts and summons. Every part is optional and defaults to its {@code ANY} gate.
 */
public record ActivationGate(ShootGate shoot, BlockGate block, UseGate onUse,
                             ProjectileHitGate projectileHit, DealtGate dealt, CastGate cast,
                             SummonGate summon) {

    /**
     * The gate with every part at its {@code ANY} default.
     */
    public static final ActivationGate ANY = new ActivationGate(ShootGate.ANY, BlockGate.ANY,
            UseGate.ANY, ProjectileHitGate.ANY, DealtGate.ANY, CastGate.ANY, SummonGate.ANY);

    /**
     * dealt and summon are inlined, so their keys sit at this level. The other gates nest under
     * their own keys, such as on_shoot, and default to ANY when absent.
     */
    public static final MapCodec<ActivationGate> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            ShootGate.CODEC.optionalFieldOf("on_shoot", ShootGate.ANY).forGetter(ActivationGate::shoot),
            BlockGate.CODEC.optionalFieldOf("on_shield_block", BlockGate.ANY).forGetter(ActivationGate::block),
            UseGate.CODEC.optionalFieldOf("on_use", UseGate.ANY).forGetter(ActivationGate::onUse),
            ProjectileHitGate.CODEC.optionalFieldOf("on_projectile_hit", ProjectileHitGate.ANY).forGetter(ActivationGate::projectileHit),
            DealtGate.CODEC.forGetter(ActivationGate::dealt),
            CastGate.CODEC.optionalFieldOf("cast_spell", CastGate.ANY).forGetter(ActivationGate::cast),
            SummonGate.CODEC.forGetter(ActivationGate::summon)
    ).apply(i, ActivationGate::new));

    /**
     * Nulls fall back to each part's ANY, so no part is ever null.
     */
    public ActivationGate {
        shoot = shoot == null ? ShootGate.ANY : shoot;
        block = block == null ? BlockGate.ANY : block;
        onUse = onUse == null ? UseGate.ANY : onUse;
        projectileHit = projectileHit == null ? ProjectileHitGate.ANY : projectileHit;
        dealt = dealt == null ? DealtGate.ANY : dealt;
        cast = cast == null ? CastGate.ANY : cast;
        summon = summon == null ? SummonGate.ANY : summon;
    }

    public boolean isEmpty() {
        // Item use is checked through usesItem(), which is the same test as !onUse.isEmpty(). The
        // whole gate is empty only when all seven parts are.
        return shoot.isEmpty() && block.isEmpty() && !usesItem() && projectileHit.isEmpty()
                && dealt.isEmpty() && cast.isEmpty() && summon.isEmpty();
    }

    /**
     * Whether the item reacts to item-use events.
     */
    public boolean usesItem() {
        return !onUse.isEmpty();
    }

    public boolean reactsToShoot() {
        return !shoot.isEmpty();
    }

    public boolean reactsToBlock() {
        return !block.isEmpty();
    }

    /**
     * Whether the item reacts to a projectile hit.
     */
    public boolean reactsToProjectileHit() {
        return !projectileHit.isEmpty();
    }

    /**
     * Whether the item reacts to a spell cast.
     */
    public boolean reactsToCast() {
        // This asks the cast gate its own question instead of using !cast.isEmpty() like the other
        // reacts methods.
        return cast.reactsToCast();
    }

    public boolean reactsToSummon() {
        return !summon.isEmpty();
    }

    /**
     * The first gate's rejection reason for this context, or null when no gate rejects.
     */
    public String rejects(EquipmentContext ctx) {
        // Gates are checked in a fixed order: shoot, block, use, projectile hit, dealt, cast,
        // summon. The first non-null reason is returned and later gates are not consulted, so
        // reordering changes which reason is reported.
        String why = shoot.rejects(ctx);
        if (why != null) return why;
        why = block.rejects(ctx);
        if (why != null) return why;
        why = onUse.rejects(ctx);
        if (why != null) return why;
        why = projectileHit.rejects(ctx);
        if (why != null) return why;
        why = dealt.rejects(ctx);
        if (why != null) return why;
        why = cast.rejects(ctx);
        if (why != null) return why;
        return summon.rejects(ctx);
    }

}
