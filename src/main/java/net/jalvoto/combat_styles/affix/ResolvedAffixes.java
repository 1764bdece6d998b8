package net.jalvoto.combat_styles.affix;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.style.StylePage;

/**
 * Affixes resolved once for an attack, so later consumers don't each do the lookups
 * again.
 *
 * <p>The trail source is the rarest affix carrying a trail, ties going to the earlier
 * one. The damage converter is picked the same way, because a conversion has exactly
 * one kind to become.
 */
public record ResolvedAffixes(
	List<StyleAffix> affixes,
	Optional<StyleAffix> trailSource,
	// The rarest affix that converts damage, if any.
	Optional<StyleAffix> conversionSource
) {

	/**
	 * Shared result for no ids, nothing resolved, or everything filtered out.
	 */
	public static final ResolvedAffixes EMPTY = new ResolvedAffixes(List.of(), Optional.empty(), Optional.empty());

	/**
	 * Keeps only the affixes that can apply to {@code page}. A dropped trail or converter
	 * passes to the rarest kept affix that has one, so nothing narrows down to an affix
	 * that was dropped. A null page keeps everything.
	 */
	public ResolvedAffixes restrictedTo(StylePage page) {
		if (page == null || affixes.isEmpty()) return this;
		List<StyleAffix> kept = affixes.stream().filter(affix -> affix.canApplyTo(page)).toList();
		// Returns this unchanged when nothing is dropped.
		if (kept.size() == affixes.size()) return this;
		// Dropping every affix also drops trail and converter.
		if (kept.isEmpty()) return EMPTY;
		return new ResolvedAffixes(
			List.copyOf(kept),
			trailSource.filter(affix -> affix.canApplyTo(page))
				.or(() -> kept.stream().filter(affix -> affix.trail().isPresent()).min(BY_RARITY)),
			conversionSource.filter(affix -> affix.canApplyTo(page))
				.or(() -> kept.stream().filter(StyleAffix::convertsDamage).min(BY_RARITY)));
	}

	/** Rarity-first: the rarest affix sorts first. */
	private static final Comparator<StyleAffix> BY_RARITY =
		Comparator.<StyleAffix>comparingInt(affix -> affix.rarity().ordinal()).reversed();

	/**
	 * Resolves affix ids, preserving the id order, so a rarity tie resolves by that
	 * order. Ids that don't resolve and repeated affixes are skipped.
	 */
	public static ResolvedAffixes of(List<String> ids) {
		return of(ids, Map.of());
	}

	/**
	 * As [of], with per-id tuning applied as each affix resolves, so every derived
	 * consumer reads the tuned values rather than the authored ones.
	 */
	public static ResolvedAffixes of(List<String> ids, Map<String, AffixTuning> tuning) {
		if (ids == null || ids.isEmpty()) return EMPTY;
		List<StyleAffix> affixes = new ArrayList<>();
		Set<String> seen = new HashSet<>();
		for (String id : ids) {
			StyleAffix affix = AffixRegistry.get(id);
			// Deduplicated by serializedId after lookup, so two ids resolving to the same affix
			// count once. Tuning is also looked up by serializedId, not by the raw id.
			if (affix != null && seen.add(affix.serializedId())) {
				AffixTuning picks = tuning == null ? null : tuning.get(affix.serializedId());
				affixes.add(picks == null ? affix : picks.applyTo(affix));
			}
		}
		if (affixes.isEmpty()) return EMPTY;
		Optional<StyleAffix> trail = affixes.stream().filter(affix -> affix.trail().isPresent()).min(BY_RARITY);
		List<StyleAffix> converting = affixes.stream().filter(StyleAffix::convertsDamage).sorted(BY_RARITY).toList();
		if (converting.size() > 1) {
			// Two converters cannot both own the type; the one sorted first wins.
			CombatStyles.LOGGER.debug(
				"Multiple converting affixes on one attack ({}); {} wins",
				converting.size(), converting.getFirst().serializedId());
		}
		return new ResolvedAffixes(List.copyOf(affixes), trail,
			converting.isEmpty() ? Optional.empty() : Optional.of(converting.getFirst()));
	}

	/**
	 * The first school-typed damage of the rarest affix other than {@code except},
	 * across hit and swing effects, compared by affix identity.
	 */
	public Optional<AffixEffects.Damage> elementalPartner(StyleAffix except) {
		AffixEffects.Damage winner = null;
		// Starts below any ordinal. The strict > keeps the earlier affix on a rarity tie.
		int best = -1;
		for (StyleAffix affix : affixes) {
			// Compared with ==, so an equal but distinct instance is not skipped.
			if (affix == except) continue;
			AffixEffects.Damage candidate = Stream
				.concat(affix.onHit().allDamage().stream(), affix.onSwing().allDamage().stream())
				.filter(d -> d.school().isPresent())
				.findFirst()
				.orElse(null);
			if (candidate == null) continue;
			int rarity = affix.rarity().ordinal();
			if (rarity > best) {
				best = rarity;
				winner = candidate;
			}
		}
		return Optional.ofNullable(winner);
	}

	/**
	 * A copy resolved against per-id tuning. Without tuning or affixes this instance is
	 * returned untouched.
	 */
	public ResolvedAffixes tunedBy(Map<String, AffixTuning> tuning) {
		if (tuning == null || tuning.isEmpty() || affixes.isEmpty()) return this;
		List<String> ids = new ArrayList<>(affixes.size());
		for (StyleAffix affix : affixes) ids.add(affix.serializedId());
		// Re-resolves through the registry, so the new tuning replaces any earlier tuning instead
		// of stacking on it.
		return of(ids, tuning);
	}

	public boolean isEmpty() {
		return affixes.isEmpty();
	}

	/** A colour blended from every affix's trail. */
	public Optional<StyleAffix.TrailColor> blendedTrail() {
		return blend(affixes.stream().map(StyleAffix::trail).flatMap(Optional::stream).toList());
	}

	/**
	 * Channel-averaged mixing. One trail shows itself untouched; the glow is lit if any
	 * trail glows.
	 */
	public static Optional<StyleAffix.TrailColor> blend(List<StyleAffix.TrailColor> trails) {
		if (trails.isEmpty()) return Optional.empty();
		if (trails.size() == 1) return Optional.of(trails.getFirst());

		// Channels are summed, then divided with truncation: red 0xFF and 0x00 average to 0x7F.
		long a = 0, r = 0, g = 0, b = 0;
		boolean glows = false;
		for (StyleAffix.TrailColor trail : trails) {
			int argb = trail.argb();
			a += (argb >> 24) & 0xFF;
			r += (argb >> 16) & 0xFF;
			g += (argb >> 8) & 0xFF;
			b += argb & 0xFF;
			glows |= trail.glows();
		}
		int n = trails.size();
		String hex = String.format("#%02X%02X%02X%02X", r / n, g / n, b / n, a / n);
		return Optional.of(new StyleAffix.TrailColor(hex, glows));
	}

	/** True when an affix converts the attack's damage. */
	public boolean convertsDamage() {
		return conversionSource.isPresent();
	}

	/** The cost an attack pays: every affix's modifier multiplied together. */
	public double costMultiplier() {
		double cost = 1.0;
		// Multiplied together, e.g. 1.2 and 0.5 give 0.6; with no affixes the cost is 1.0.
		for (StyleAffix affix : affixes) cost *= affix.costModifier();
		return cost;
	}

	/** The damage multiplier across every affix, at this resolution's tuning. */
	public double damageMultiplier() {
		double multiplier = 1.0;
		for (StyleAffix affix : affixes) multiplier *= affix.damageMultiplier();
		return multiplier;
	}
}
