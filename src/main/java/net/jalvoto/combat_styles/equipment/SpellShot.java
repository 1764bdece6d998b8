package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.jalvoto.combat_styles.custom.Customs;

/**
 * <p>A spell the equipment piece shoots, together with the {@linkplain #tuning() tuning} applied
 * to that shot.</p>
 *
 * <p>A shot with a blank spell is {@linkplain #isEmpty() empty} and shoots nothing.</p>
 */
public record SpellShot(String spell, SpellTuning tuning) {
    /**
     * The blank spell makes this shot empty.
     */
    public static final SpellShot NONE = new SpellShot("", SpellTuning.NONE);

    public static final Codec<SpellShot> CODEC = Customs.wrap(SpellShot.class, RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.optionalFieldOf("spell", "").forGetter(SpellShot::spell),
            SpellTuning.CODEC.optionalFieldOf("tuning", SpellTuning.NONE).forGetter(SpellShot::tuning))
            .apply(instance, SpellShot::new)));

    /**
     * Null from direct construction gets the same defaults the codec uses.
     */
    public SpellShot {
        spell = spell == null ? "" : spell;
        tuning = tuning == null ? SpellTuning.NONE : tuning;
    }

    /**
     * A whitespace-only spell is also empty, and the tuning is ignored: a shot with tuning but no
     * spell shoots nothing.
     */
    public boolean isEmpty() {
        return spell.isBlank();
    }
}
