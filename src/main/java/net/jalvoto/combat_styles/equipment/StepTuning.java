package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.damage.DamageSpec;

/**
 * One step's authored tuning: the step index it applies to and an optional
 * {@link DamageSpec}.
 */
public record StepTuning(int step, Optional<DamageSpec> damageSpec) {
    /**
     * Field names in the encoded form.
     */
    public static final String KEY_STEP = "step";
    public static final String KEY_DAMAGE_SPEC = "damage_spec";

    /** Negative steps clamp to zero; a null damage spec becomes empty. */
    public StepTuning {
        // A negative step such as -3 is stored as 0.
        step = Math.max(0, step);
        damageSpec = damageSpec == null ? Optional.empty() : damageSpec;
    }

    /** The step used when none is given. */
    public static final int FIRST_STEP = 0;

    /**
     * An absent step decodes as FIRST_STEP, and an absent damage spec decodes as empty.
     */
    public static final Codec<StepTuning> CODEC = Customs.wrap(StepTuning.class, RecordCodecBuilder.create(inst -> inst.group(
            Codec.INT.optionalFieldOf(KEY_STEP, FIRST_STEP).forGetter(StepTuning::step),
            DamageSpec.CODEC.optionalFieldOf(KEY_DAMAGE_SPEC).forGetter(StepTuning::damageSpec)
    ).apply(inst, StepTuning::new)));
}
