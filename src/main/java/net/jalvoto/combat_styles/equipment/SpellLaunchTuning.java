package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.jalvoto.combat_styles.custom.Customs;

/**
 * Per-sheet spell launch deltas. {@code extra_launches} adds that many launches and {@code launch_delay}
 * sets the delay between them, both non-negative; the three {@code *_add} fields raise a spell's projectile
 * velocity, scale, or meteor radius by a fixed amount.
 */
public record SpellLaunchTuning(int extraLaunches, int launchDelay,
                                float velocityAdd, float scaleAdd, float meteorRadiusAdd) {

    public static final int SPELL_DELAY = 0;

    /**
     * Equal to what the codec decodes when every field is absent, so isEmpty holds for such a
     * sheet.
     */
    public static final SpellLaunchTuning NONE =
            new SpellLaunchTuning(0, 0, 0.0f, 0.0f, 0.0f);

    /**
     * intRange makes decoding fail on a negative launch count or delay. The three add fields are
     * unbounded and may be negative.
     */
    public static final Codec<SpellLaunchTuning> CODEC = Customs.wrap(SpellLaunchTuning.class, RecordCodecBuilder.create(i -> i.group(
            Codec.intRange(0, Integer.MAX_VALUE).optionalFieldOf("extra_launches", 0)
                    .forGetter(SpellLaunchTuning::extraLaunches),
            Codec.intRange(0, Integer.MAX_VALUE).optionalFieldOf("launch_delay", 0)
                    .forGetter(SpellLaunchTuning::launchDelay),
            Codec.FLOAT.optionalFieldOf("velocity_add", 0.0f).forGetter(SpellLaunchTuning::velocityAdd),
            Codec.FLOAT.optionalFieldOf("scale_add", 0.0f).forGetter(SpellLaunchTuning::scaleAdd),
            Codec.FLOAT.optionalFieldOf("meteor_radius_add", 0.0f).forGetter(SpellLaunchTuning::meteorRadiusAdd)
    ).apply(i, SpellLaunchTuning::new)));

    public boolean isEmpty() {
        // This is record equality, so a non-zero value in any field makes the tuning non-empty.
        return equals(NONE);
    }
}
