package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.jalvoto.combat_styles.compat.SpellEngineCompat;

/**
 * <p>A requirement that the hit came from a Spell Engine spell projectile, optionally narrowed to
 * particular spells or schools.</p>
 *
 * <p>Regular projectiles such as arrows, melee hits and projectiles with no spell attached are
 * rejected.</p>
 */
public record SpellProjectileGate(boolean enabled, List<String> spells, List<String> schools) {
    /** The gate that asks nothing. */
    public static final SpellProjectileGate ANY = new SpellProjectileGate(false, List.of(), List.of());

    /** {@code enabled} defaults to true; the lists narrow the gate. */
    public static final MapCodec<SpellProjectileGate> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.BOOL.optionalFieldOf("enabled", true).forGetter(SpellProjectileGate::enabled),
            Codec.STRING.listOf().optionalFieldOf("spell", List.of()).forGetter(SpellProjectileGate::spells),
            Codec.STRING.listOf().optionalFieldOf("school", List.of()).forGetter(SpellProjectileGate::schools))
            .apply(instance, SpellProjectileGate::new));

    public SpellProjectileGate {
        spells = spells == null ? List.of() : List.copyOf(spells);
        schools = schools == null ? List.of() : List.copyOf(schools);
    }

    /**
     * An enabled gate with no lists is not empty: it still demands a spell projectile.
     */
    public boolean isEmpty() {
        return !enabled && spells.isEmpty() && schools.isEmpty();
    }

    /**
     * The reason this hit fails the gate, or null when it passes.
     */
    public String rejects(EquipmentContext context) {
        // A disabled gate that still names spells or schools runs every check below, because
        // isEmpty looks at the lists too.
        if (isEmpty()) {
            return null;
        }
        // Without Spell Engine, every non-empty gate rejects the hit.
        if (!SpellEngineCompat.isLoaded()) {
            return "spell_projectile (Spell Engine is not installed)";
        }
        ProjectileHitEvent hit = context.projectileHit();
        // A hit with no projectile event leaves projectile null.
        class_1297 projectile = hit == null ? null : hit.projectile();
        if (!SpellEngineCompat.isSpellProjectile(projectile)) {
            return "spell_projectile (not a spell projectile)";
        }
        class_2960 spell = SpellEngineCompat.spellOf(projectile);
        if (spell == null) {
            return "spell_projectile (no spell attached)";
        }
        // Each reason names the part of the gate that failed, with the value that missed.
        if (!SpellMatch.names(spells, spell)) {
            return "spell (" + spell + ")";
        }
        // The school lookup needs the world, so it runs only when schools are named.
        if (schools.isEmpty()) {
            return null;
        }
        String school = SpellEngineCompat.schoolOf(spell, context.player().method_37908());
        // An unknown school is reported as "school (null)".
        return SpellMatch.inSchool(schools, school) ? null : "school (" + school + ")";
    }
}
