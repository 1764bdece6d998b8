package net.jalvoto.combat_styles.item;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.jalvoto.combat_styles.affix.StyleAffix;
import net.jalvoto.combat_styles.config.CombatStylesConfig;
import net.jalvoto.combat_styles.network.NetworkManager;
import net.jalvoto.combat_styles.progression.StyleProgression;
import net.jalvoto.combat_styles.style.AttackOverride;
import net.jalvoto.combat_styles.style.AttackOverrides;
import net.jalvoto.combat_styles.style.CarriedStyles;
import net.jalvoto.combat_styles.style.SequenceService;
import net.jalvoto.combat_styles.style.StyleCarrier;
import net.jalvoto.combat_styles.style.StyleCost;
import net.jalvoto.combat_styles.style.StyleEntry;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StyleRegistry;
import net.jalvoto.combat_styles.style.StyleSequence;
import net.jalvoto.combat_styles.style.StyleText;
import net.jalvoto.combat_styles.style.StyleTooltip;

/**
 * Style Extractor — holds a single captured style entry. Right-click the
 * extractor to consume it and learn that exact style/affix configuration.
 */
public class StyleExtractorItem extends class_1792 implements StyleCarrier
{
	/** Lang key — extractor holds no style. */
	private static final String KEY_EMPTY = "item.combat_styles.style_extractor.empty";
	/** Lang key — prefix for the stored style's name. */
	private static final String KEY_STORED = "item.combat_styles.style_extractor.stored";
	/** Lang key — how to fill the extractor. */
	private static final String KEY_HINT = "item.combat_styles.style_extractor.hint";
	/** Lang key — shown at the bottom of a filled extractor's tooltip. */
	private static final String KEY_APPLY_HINT = "item.combat_styles.style_extractor.apply_hint";
	/** Lang key — a stored move carries its own attack override. */
	private static final String KEY_TUNED = "item.combat_styles.style_extractor.tuned";
	/** Lang key — a stored move plays a custom sound set. */
	private static final String KEY_CUSTOM_SOUND =
			"item.combat_styles.style_extractor.custom_sound";
	/** Lang key — message shown when the extractor teaches its style. */
	private static final String KEY_LEARNED = "message.combat_styles.style_learned";
	/** Lang key — message shown when the stored move cannot be learned (copies capped). */
	private static final String KEY_ALREADY_KNOWN = "message.combat_styles.already_known";

	/**
	 * @param properties item properties
	 */
	public StyleExtractorItem(final class_1792.class_1793 properties)
	{
		super(properties);
	}

	// ---- CarriedStyles convenience -------------------------------------------

	/** @return the stored move, or an empty sequence */
	public static StyleSequence storedOn(final class_1799 stack)
	{
		return CarriedStyles.of(stack);
	}

	/** @return true if the extractor holds a readable move */
	public static boolean hasStored(final class_1799 stack)
	{
		return CarriedStyles.has(stack);
	}

	/** Store the full move on the extractor. */
	public static void store(final class_1799 stack, final StyleSequence sequence)
	{
		CarriedStyles.store(stack, sequence);
	}

	/**
	 * Capture path: copy exactly one entry onto an empty extractor. The
	 * extractor never retains the whole modifier chain.
	 *
	 * @return false if the extractor already holds a move or the entry is null
	 */
	public static boolean extractEntry(final class_1799 extractor, final StyleEntry entry)
	{
		// A filled extractor is never overwritten, so a second capture cannot silently discard the
		// move already stored.
		if (hasStored(extractor) || entry == null)
			return false;
		// Only the one entry is wrapped in the sequence, so every reader takes
		// entries().getFirst() as the whole move.
		store(extractor, new StyleSequence("", List.of(entry)));
		return true;
	}

	/**
	 * @return the single transferred entry, or {@code null} for a blank extractor
	 */
	public static StyleEntry storedEntry(final class_1799 extractor)
	{
		final StyleSequence sequence = storedOn(extractor);
		// storedOn yields an empty sequence rather than null for a blank stack, so this null is
		// the only blank signal callers get.
		return sequence.isEmpty() ? null : sequence.entries().getFirst();
	}

	/**
	 * Whether a weapon can currently be etched. Unsupported and locked weapons
	 * never can; already etched weapons cannot when the once-per-weapon etch
	 * option is on.
	 *
	 * @param weapon the candidate weapon stack
	 * @return true if it may be etched
	 */
	public static boolean canEtch(final class_1799 weapon)
	{
		// Unsupported or locked weapons are rejected before the config is read, so the
		// once-per-weapon option cannot make them etchable.
		if (!SequenceService.isSupported(weapon) || SequenceService.isLocked(weapon))
			return false;
		// With the option off, an already etched weapon may be etched again.
		return !CombatStylesConfig.get().etchOncePerWeapon()
				|| !SequenceService.isEtched(weapon);
	}

	// ---- Right-click: consume the carried style ------------------------------

	/**
	 * Right-click an extractor that holds a style to learn that exact
	 * style/affix configuration, consuming one extractor. Empty extractors do
	 * nothing; an extractor whose move cannot be learned (copies capped) is kept.
	 * Mirrors Style Page learning (see {@code StylePageItem#learn}).
	 */
	@Override
	public class_1271<class_1799> method_7836(final class_1937 level, final class_1657 player,
			final class_1268 hand)
	{
		final class_1799 extractor = player.method_5998(hand);
		// The entry is read into a local before the extractor is consumed below, so learning and
		// the message still see it.
		final StyleEntry entry = storedEntry(extractor);
		// A blank extractor returns without learning or consuming anything, on either side.
		if (entry == null)
			return class_1271.method_22430(extractor);
		// On the client this returns success without learning; learning, consumption and sync
		// happen only in the server-side pass.
		if (level.method_8608())
			return class_1271.method_22427(extractor);

		// 1. Learn the exact style + affix configuration; if nothing is learned, keep the extractor.
		if (!StyleProgression.learn(player, entry))
		{
			player.method_7353(class_2561.method_43469(KEY_ALREADY_KNOWN,
					StyleText.name(entry, StyleRegistry.get(entry.styleId())))
					.method_27692(class_124.field_1080), true);
			return class_1271.method_22431(extractor);
		}

		// 2. Action-bar feedback naming what was learned.
		player.method_7353(
				class_2561.method_43469(KEY_LEARNED,
						StyleText.name(entry, StyleRegistry.get(entry.styleId())))
						.method_27692(class_124.field_1060), true);

		// Consumption follows learning and the feedback message, so the stack is reduced only
		// after the move has been taught.
		extractor.method_7934(1);
		// The sync is sent only for class_3222 players, and only after learning, so the learned
		// data they receive includes this entry.
		if (player instanceof final class_3222 serverPlayer)
			NetworkManager.syncLearned(serverPlayer);
		return class_1271.method_22428(extractor);
	}

	// ---- Tooltip -------------------------------------------------------------

	/**
	 * On a filled extractor: the move's name, its cost subtitle, the affixes it
	 * carries, its stats with the effective attack override applied, timing,
	 * attributes and an expandable detail section. On an empty one, a usage hint.
	 */
	@Override
	public void method_7851(final class_1799 stack, final class_1792.class_9635 context,
			final List<class_2561> tooltip, final class_1836 flag)
	{
		// The tooltip reads the carried sequence directly; an empty one shows only the empty and
		// hint lines.
		final StyleSequence carried = CarriedStyles.of(stack);
		if (carried.isEmpty())
		{
			tooltip.add(class_2561.method_43471(KEY_EMPTY).method_27692(class_124.field_1063));
			tooltip.add(class_2561.method_43471(KEY_HINT).method_27692(class_124.field_1063));
			return;
		}
		final StyleEntry entry = carried.entries().getFirst();
		final StylePage style = StyleRegistry.get(entry.styleId());
		// A style id that is not in the registry still shows the stored name, with a null style,
		// but no cost, stats or details, since they all need the style.
		if (style == null)
		{
			tooltip.add(class_2561.method_43471(KEY_STORED).method_27692(class_124.field_1065)
					.method_10852(class_2561.method_43470(" ")
							.method_10852(StyleText.name(entry, null)).method_27692(class_124.field_1068)));
			return;
		}
		// The cost is the style's base cost times every affix modifier, so base 20 with modifiers
		// 1.5 and 0.8 shows 24.
		final List<StyleAffix> affixes = entry.resolveAffixes().affixes();
		double energy = StyleCost.of(style);
		for (final StyleAffix affix : affixes)
			energy *= affix.costModifier();
		// The named move first, then its cost subtitle.
		tooltip.add(class_2561.method_43471(KEY_STORED).method_27692(class_124.field_1065)
				.method_10852(class_2561.method_43470(" ")
						.method_10852(StyleText.name(entry, style)).method_27692(class_124.field_1068)));
		tooltip.add(StyleTooltip.subtitle(style, energy));
		if (!affixes.isEmpty())
		{
			tooltip.add(class_2561.method_43473());
			StyleTooltip.appendAffixes(affixes, tooltip);
		}
		// The stats with the effective override applied, then timing, then attributes.
		final AttackOverride override = effectiveOverride(entry, style);
		tooltip.add(class_2561.method_43473());
		StyleTooltip.appendStatGrid(AttackOverrides.applyTo(style, override), tooltip);
		StyleTooltip.appendTiming(override, tooltip);
		StyleTooltip.appendAttributes(override, tooltip);
		// Flag a stored attack override and a custom sound set.
		if (entry.attackOverride().isPresent())
			tooltip.add(class_2561.method_43471(KEY_TUNED).method_27692(class_124.field_1075));
		if (entry.hasCustomSound())
			tooltip.add(class_2561.method_43471(KEY_CUSTOM_SOUND).method_27692(class_124.field_1076));
		// The move's details, expandable, with a hint line otherwise.
		ItemTooltip.expandable(tooltip, lines -> StyleTooltip.appendDetails(style,
				entry.soundId().orElse(null), lines),
				lines -> lines.add(StyleTooltip.expandHint()));
		tooltip.add(class_2561.method_43473());
		tooltip.add(class_2561.method_43471(KEY_APPLY_HINT).method_27692(class_124.field_1063));
	}

	/**
	 * The style's default override with the captured one layered over it, or
	 * whichever of the two exists.
	 */
	private static AttackOverride effectiveOverride(
			final StyleEntry entry, final StylePage style)
	{
		// The captured override wins wherever both define a value; the style's default fills the
		// rest.
		final AttackOverride fromStyle = AttackOverrides.get(style.styleId());
		final AttackOverride captured = entry.attackOverride().orElse(null);
		// When neither override exists, this returns null.
		if (fromStyle == null)
			return captured;
		return captured == null ? fromStyle : fromStyle.overriddenBy(captured);
	}
}
