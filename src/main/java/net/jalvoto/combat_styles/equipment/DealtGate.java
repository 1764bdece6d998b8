package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_1291;
import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.jalvoto.combat_styles.affix.DamageTypeMatch;
import net.jalvoto.combat_styles.entity.MobFilter;

/**
 * Conditions on a dealt hit: how much was dealt, of what type, and into what.
 *
 * <p>Every field narrows; a hit has to pass all of them.
 */
public record DealtGate(
        /** Only a hit for more than this much. */
        Optional<Float> above,
        /** Only a hit for less than this much. */
        Optional<Float> below,
        /** Damage types the hit has to match. */
        List<String> damageTypes,
        /** The target's entity id, or a {@code #tag} of entity kinds. */
        List<String> targets,
        /** Status effects the target carries right now. */
        List<String> targetEffects
) {
    public static final String KEY_TARGET_EFFECTS = "target_effects";

    public static final DealtGate ANY = new DealtGate(
            Optional.empty(), Optional.empty(), List.of(), List.of(), List.of());

    public static final MapCodec<DealtGate> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.FLOAT.optionalFieldOf("damage_above").forGetter(DealtGate::above),
            Codec.FLOAT.optionalFieldOf("damage_below").forGetter(DealtGate::below),
            Codec.STRING.listOf().optionalFieldOf("damage_type", List.of()).forGetter(DealtGate::damageTypes),
            Codec.STRING.listOf().optionalFieldOf("target", List.of()).forGetter(DealtGate::targets),
            Codec.STRING.listOf().optionalFieldOf(KEY_TARGET_EFFECTS, List.of()).forGetter(DealtGate::targetEffects))
            .apply(instance, DealtGate::new));

    public DealtGate {
        // Null lists become empty, and the copies can't be changed afterwards.
        damageTypes = damageTypes == null ? List.of() : List.copyOf(damageTypes);
        targets = targets == null ? List.of() : List.copyOf(targets);
        targetEffects = targetEffects == null ? List.of() : List.copyOf(targetEffects);
    }

    public boolean isEmpty() {
        return above.isEmpty() && below.isEmpty() && damageTypes.isEmpty()
                && targets.isEmpty() && targetEffects.isEmpty();
    }

    /** Whether any condition reads the target. */
    public boolean needsTarget() {
        return !targets.isEmpty() || !targetEffects.isEmpty();
    }

    /**
     * The condition that refused, named, or null when every one passed.
     *
     * <p>The target conditions read the context's target and refuse when there is none.
     */
    public String rejects(EquipmentContext context) {
        // ANY passes every hit without reading the context.
        if (isEmpty()) {
            return null;
        }
        float dealt = context.dealtDamage();
        // Both bounds are strict. A damage_above of 5 refuses a hit of exactly 5, and a
        // damage_below of 10 refuses exactly 10.
        if (above.isPresent() && dealt <= above.get()) {
            return "damage_above (dealt " + dealt + ")";
        }
        if (below.isPresent() && dealt >= below.get()) {
            return "damage_below (dealt " + dealt + ")";
        }
        // Checks run in field order, and only the first refusal is named.
        if (!damageTypes.isEmpty() && !matchesType(context)) {
            return "damage_type";
        }
        if (!targets.isEmpty() && !namesTarget(context.target())) {
            return "target";
        }
        if (!targetEffects.isEmpty() && !afflicted(context.target())) {
            return "target_effects";
        }
        return null;
    }

    private boolean matchesType(EquipmentContext context) {
        // A projectile hit is matched on its own damage source; any other hit uses the player's
        // last dealt type.
        ProjectileHitEvent hit = context.projectileHit();
        if (hit != null) {
            return DamageTypeMatch.matches(damageTypes, hit.source());
        }
        return DamageTypeMatch.matches(damageTypes, CombatState.lastDealtType(context.player()));
    }

    private boolean namesTarget(class_1309 victim) {
        if (victim == null) {
            return false;
        }
        class_2960 id = class_7923.field_41177.method_10221(victim.method_5864());
        if (id == null) {
            return false;
        }
        String full = id.toString();
        // Within the list, one matching entry is enough.
        for (String entry : targets) {
            if (entry.startsWith("#")) {
                // A tag names every entity kind that carries it.
                if (MobFilter.tagged(victim.method_5864(), entry)) {
                    return true;
                }
            } else if (entry.equals(full) || entry.equals(id.method_12832())) {
                return true;
            }
        }
        return false;
    }

    private boolean afflicted(class_1309 victim) {
        if (victim == null) {
            return false;
        }
        for (String entry : targetEffects) {
            // An entry that doesn't parse as an id is skipped rather than refusing.
            class_2960 id = class_2960.method_12829(entry);
            if (id == null) {
                continue;
            }
            Optional<class_6880.class_6883<class_1291>> effect = class_7923.field_41174.method_55841(id);
            // Any one listed effect on the target is enough.
            if (effect.isPresent() && victim.method_6059(effect.get())) {
                return true;
            }
        }
        return false;
    }
}
