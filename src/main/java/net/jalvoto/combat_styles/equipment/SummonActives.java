/*
 * Holds the abilities a summon casts plus optional pick, recast and aim settings, read and written
 * by a codec in which every field may be absent. Absent abilities decode as an empty list and the
 * other parts as empty optionals.
 */
package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.entity.AbilityPick;
import net.jalvoto.combat_styles.entity.SummonAim;

/**
 * The {@code actives} block of a {@link SummonCadence}: the abilities cast, and how they are picked, recast and aimed.
 */
public record SummonActives(List<AbilityUse> abilities, Optional<AbilityPick> pick, Optional<Integer> recastTicks, Optional<SummonAim> aim) {

	public static final String KEY = "actives";

	public static final String KEY_ABILITIES = "abilities";
	public static final String KEY_PICK = "pick";

	/**
	 * Recast and aim reuse the key names of SummonCadence's flat top-level form, so both places
	 * use the same field names.
	 */
	public static final Codec<SummonActives> CODEC = Customs.wrap(SummonActives.class, RecordCodecBuilder.create(i -> i.group(
			AbilityUse.CODEC.listOf().optionalFieldOf(KEY_ABILITIES, List.of()).forGetter(SummonActives::abilities),
			AbilityPick.CODEC.optionalFieldOf(KEY_PICK).forGetter(SummonActives::pick),
			Codec.INT.optionalFieldOf(SummonCadence.KEY_RECAST_TICKS).forGetter(SummonActives::recastTicks),
			SummonAim.CODEC.optionalFieldOf(SummonCadence.KEY_AIM).forGetter(SummonActives::aim)
	).apply(i, SummonActives::new)));

	public static final SummonActives SAMPLE = new SummonActives(
			List.of(AbilityUse.SAMPLE),
			Optional.of(AbilityPick.RANDOM),
			Optional.empty(),
			Optional.empty()
	);

	/**
	 * Null parts are turned into empty values, and abilities becomes an unmodifiable copy, so
	 * isEmpty and callers never meet null.
	 */
	public SummonActives {
		abilities = abilities == null ? List.of() : List.copyOf(abilities);
		pick = pick == null ? Optional.empty() : pick;
		recastTicks = recastTicks == null ? Optional.empty() : recastTicks;
		aim = aim == null ? Optional.empty() : aim;
	}

	/**
	 * SummonCadence writes no actives block when this returns true.
	 */
	public boolean isEmpty() {
		return abilities.isEmpty() && pick.isEmpty() && recastTicks.isEmpty() && aim.isEmpty();
	}
}
