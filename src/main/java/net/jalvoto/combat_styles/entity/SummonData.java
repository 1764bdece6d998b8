package net.jalvoto.combat_styles.entity;

import java.util.UUID;

import net.minecraft.class_1657;
import net.jalvoto.combat_styles.damage.DamageSpec;

/** Accessor interface for summon state on entities that can become summons. */
public interface SummonData {
    UUID combat_styles$summonOwner();

    void combat_styles$setSummonOwner(class_1657 owner);

    /**
     * Sets the owner by bare id; the other setter takes the player.
     */
    void combat_styles$setSummonOwnerId(UUID owner);

    /** The summon's damage value. */
    float combat_styles$summonDamage();

    /**
     * SummonCompanions writes this only when the value changes, to keep companions at the current
     * computed damage.
     */
    void combat_styles$setSummonDamage(float damage);

    /** The damage identity of the summon's strikes. */
    DamageSpec combat_styles$summonSpec();

    /** Re-applies the summon's goals. */
    void combat_styles$applySummonGoals();

    /**
     * Pairs with the damage value above as the identity of the summon's strikes.
     */
    void combat_styles$setSummonSpec(DamageSpec spec);

    /** Whether this summon is spectral. */
    boolean combat_styles$spectral();

    void combat_styles$setSpectral(boolean spectral);

    /** The caster behind this summon, if recorded. */
    UUID combat_styles$castBy();

    void combat_styles$setCastBy(UUID caster);

    /** This summon's own follow tuning. */
    SummonFollow combat_styles$follow();

    void combat_styles$setFollow(SummonFollow follow);
}
