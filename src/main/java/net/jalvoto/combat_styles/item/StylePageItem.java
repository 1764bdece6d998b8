package net.jalvoto.combat_styles.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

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
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5250;
import net.minecraft.class_5632;
import net.minecraft.class_9334;
import net.jalvoto.combat_styles.affix.ResolvedAffixes;
import net.jalvoto.combat_styles.affix.StyleAffix;
import net.jalvoto.combat_styles.client.ClientStyleData;
import net.jalvoto.combat_styles.client.tooltip.ArcTooltipData;
import net.jalvoto.combat_styles.component.ModComponents;
import net.jalvoto.combat_styles.network.NetworkManager;
import net.jalvoto.combat_styles.progression.StyleProgression;
import net.jalvoto.combat_styles.style.AttackOverrides;
import net.jalvoto.combat_styles.style.CustomStyles;
import net.jalvoto.combat_styles.style.SequenceService;
import net.jalvoto.combat_styles.style.StyleCost;
import net.jalvoto.combat_styles.style.StyleEntry;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StyleRarity;
import net.jalvoto.combat_styles.style.StyleRegistry;
import net.jalvoto.combat_styles.style.StyleText;
import net.jalvoto.combat_styles.style.StyleTooltip;

/**
 * Style Page — a consumable that unlocks a combat style when right-clicked.
 *
 * <p>
 * Each page stores its style ID via {@link ModComponents#STYLE_ID}. The page
 * uses a custom tooltip (static + expandable details) instead of vanilla item
 * descriptions.
 */
public class StylePageItem extends class_1792
{
	/** Lang key — name shown for a page whose style is unknown. */
	private static final String KEY_UNKNOWN = "item.combat_styles.style_page.unknown";
	/** Lang key — tooltip action hint. */
	private static final String KEY_HINT = "tooltip.combat_styles.page_hint";
	/** Lang key — status line for a page whose style is already learned. */
	private static final String KEY_LEARNED_STATE = "tooltip.combat_styles.page_learned";
	/** Lang key — status line for a page whose style is not yet learned. */
	private static final String KEY_UNLEARNED = "tooltip.combat_styles.page_unlearned";
	/**
	 * Lang key — an affixed page's name: {0} is the affix names, {1} the style
	 * name.
	 */
	private static final String KEY_AFFIXED_NAME = "item.combat_styles.style_page.affixed";
	/** Lang key — message shown when a page teaches its style. */
	private static final String KEY_LEARNED = "message.combat_styles.learned";
	/**
	 * Lang key — message shown when a page's style is already known and the page
	 * cannot be consumed.
	 */
	private static final String KEY_ALREADY_KNOWN = "message.combat_styles.already_known";

	/**
	 * @param properties item properties
	 */
	public StylePageItem(final class_1792.class_1793 properties)
	{
		super(properties);
	}

	// ---- Stack builder --------------------------------------------------------

	/**
	 * Build a Style Page stack carrying the given style ID.
	 *
	 * @param styleId registry ID of the style this page teaches
	 * @return the configured page stack
	 */
	public static class_1799 of(final String styleId)
	{
		return of(styleId, List.of());
	}

	/**
	 * Build a Style Page stack carrying the given style plus an optional affix.
	 *
	 * @param styleId registry ID of the style this page teaches
	 * @param affixId registry ID of the affix, or null when there is none
	 * @return the configured page stack
	 */
	public static class_1799 of(final String styleId, final String affixId)
	{
		// A null or blank affix id yields a plain page with no affix component.
		return of(styleId, affixId == null || affixId.isBlank() ? List.of() : List.of(affixId));
	}

	/** @return a page carrying every supplied affix ID */
	public static class_1799 of(final String styleId, final List<String> affixIds)
	{
		final class_1799 stack = new class_1799(ModItems.STYLE_PAGE.get());
		stack.method_57379(ModComponents.STYLE_ID.get(), styleId);
		final StylePage style = StyleRegistry.get(styleId);
		// The stored ids come from the resolved affixes' serializedId, not from the raw input
		// list.
		final List<StyleAffix> affixes = ResolvedAffixes.of(affixIds).affixes();
		if (!affixes.isEmpty())
		{
			List<String> ids = new ArrayList<>();
			for (final StyleAffix affix : affixes)
				ids.add(affix.serializedId());
			// The ids are sorted so the same affix set always writes the same component, whatever
			// order the caller passed.
			ids = StyleEntry.sorted(ids);
			stack.method_57379(ModComponents.AFFIX_IDS.get(), ids);
			// With affixes, the page's rarity comes from the highest affix and replaces the
			// style's own rarity.
			stack.method_57379(class_9334.field_50073,
					highestRarity(affixes).itemRarity());
		}
		else if (style != null)
		{
			// A plain page keeps its natural tier colour instead of common gray.
			stack.method_57379(class_9334.field_50073,
					style.rarity().itemRarity());
		}
		return stack;
	}

	private static StyleRarity highestRarity(final List<StyleAffix> affixes)
	{
		// Rarity is compared by enum ordinal; on a tie the first affix in the list keeps the slot.
		// The caller must pass a non-empty list.
		StyleRarity best = affixes.getFirst().rarity();
		for (final StyleAffix affix : affixes)
			if (affix.rarity().ordinal() > best.ordinal())
				best = affix.rarity();
		return best;
	}

	/**
	 * Read the style ID carried by a page stack.
	 *
	 * @param stack the stack to query
	 * @return the stored style ID, or null when absent
	 */
	public static String styleIdOf(final class_1799 stack)
	{
		return stack.method_57824(ModComponents.STYLE_ID.get());
	}

	/**
	 * Read legacy or current affix IDs from a page item.
	 *
	 * @param stack the stack to query
	 * @return affix IDs carried by the stack
	 */
	public static List<String> affixIdsOf(final class_1799 stack)
	{
		// A non-empty current list wins outright. The legacy single id is read only when the list
		// is absent or empty, and the two are never merged.
		final List<String> ids = stack.method_57824(ModComponents.AFFIX_IDS.get());
		if (ids != null && !ids.isEmpty())
			return StyleEntry.sorted(ids);
		final String legacy = stack.method_57824(ModComponents.AFFIX_ID.get());
		return legacy == null || legacy.isBlank() ? List.of() : List.of(legacy);
	}

	/** Resolve every carried affix. */
	public static List<StyleAffix> affixesOf(final class_1799 stack)
	{
		return ResolvedAffixes.of(affixIdsOf(stack)).affixes();
	}

	/**
	 * Resolve a page stack into its catalogue entry.
	 *
	 * @param stack the stack to query
	 * @return the resolved page, or null when the ID is unknown
	 */
	public static StylePage pageOf(final class_1799 stack)
	{
		return StyleRegistry.get(styleIdOf(stack));
	}

	/**
	 * Canonical registry key for a page's style + affix combination, built from
	 * the style's registry representative and the sorted affix IDs.
	 */
	private static String keyOf(final StylePage page, final class_1799 stack)
	{
		final List<String> known = new ArrayList<>();
		for (final StyleAffix affix : affixesOf(stack))
			known.add(affix.serializedId());
		// Because the affix ids are sorted, [b, a] and [a, b] give the same key. Using the style's
		// registry representative means variants of one style learn under one key.
		return StyleEntry.key(StyleRegistry.representativeOf(page.styleId()), StyleEntry.sorted(known));
	}

	// ---- Naming ----------------------------------------------------------------

	/**
	 * Names the page after the style it teaches, with any affixes in front in the
	 * colour of the highest affix rarity.
	 */
	@Override
	public class_2561 method_7864(final class_1799 stack)
	{
		final StylePage page = pageOf(stack);
		if (page == null)
			return class_2561.method_43471(KEY_UNKNOWN);
		final List<StyleAffix> affixes = affixesOf(stack);
		if (affixes.isEmpty())
			return class_2561.method_43469(method_7876(), StyleText.name(page));
		// Unknown/stale affix IDs must not render the translation key itself.
		class_5250 affixName =
				class_2561.method_43473();
		// Affix names are joined with single spaces, in the order affixesOf returns them.
		for (int i = 0; i < affixes.size(); i++)
		{
			if (i > 0)
				affixName.method_27693(" ");
			final StyleAffix affix = affixes.get(i);
			affixName.method_10852(class_2561.method_48321(
					affix.nameKey(), affix.fallbackName()));
		}
		return class_2561
				.method_43469(KEY_AFFIXED_NAME, affixName, StyleText.name(page))
				.method_27692(highestRarity(affixes).color());
	}

	// ---- Right-click: consume and learn --------------------------------------

	/**
	 * Right-click a page to (if the style is not already known) teach the style,
	 * then consume one page from the stack unless in creative mode. Already-known
	 * pages are rejected so they cannot be wasted. The client only reports
	 * success; learning and consumption are server-authoritative.
	 */
	@Override
	public class_1271<class_1799> method_7836(final class_1937 level, final class_1657 player,
			final class_1268 hand)
	{
		final class_1799 stack = player.method_5998(hand);
		final StylePage page = pageOf(stack);
		// An unknown style id does nothing and consumes nothing, on both sides.
		if (page == null)
			return class_1271.method_22430(stack);
		// The client reports success only; the learn check and consumption run in the server-side
		// pass.
		if (level.method_8608())
			return class_1271.method_22427(stack);

		// Reject already-learned pages so they are not consumed.
		if (!learn(player, page, stack))
		{
			player.method_7353(class_2561
					.method_43469(KEY_ALREADY_KNOWN, method_7864(stack))
					.method_27692(class_124.field_1080), true);
			// method_22431 is returned here instead of the success result, marking the rejected
			// use.
			return class_1271.method_22431(stack);
		}

		// Players with field_7477 set keep the page; everyone else loses exactly one.
		final class_2561 name = method_7864(stack);
		if (!player.method_31549().field_7477)
			stack.method_7934(1);

		player.method_7353(class_2561
				.method_43469(KEY_LEARNED, name)
				.method_27692(class_124.field_1060), true);
		level.method_8396(null, player.method_24515(), class_3417.field_14709, class_3419.field_15248, 0.6f,
				1.4f);

		// The sync is sent only for class_3222 players, after learning, so their learned data
		// includes the new move.
		if (player instanceof final class_3222 serverPlayer)
			NetworkManager.syncLearned(serverPlayer);
		return class_1271.method_22427(stack);
	}

	/**
	 * Teach a page's move via the shared service. Catalogue pages learn under
	 * their canonical key; custom pages learn their sequence entry with the
	 * page's affixes.
	 */
	private static boolean learn(final class_1657 player,
			final StylePage page, final class_1799 stack)
	{
		// Styles with no custom definition learn by canonical key, affixes included.
		if (CustomStyles.get(page.styleId()) == null)
			return StyleProgression.learn(player, keyOf(page, stack));
		final StyleEntry entry = SequenceService.entryFor(page.styleId());
		// A custom style without a sequence entry falls back to the same key path as catalogue
		// pages.
		if (entry == null)
			return StyleProgression.learn(player, keyOf(page, stack));
		final List<String> affixIds = affixIdsOf(stack);
		// withAffixes is applied only when the page carries affix ids, so an unaffixed page learns
		// the entry unchanged.
		return StyleProgression.learn(player, affixIds.isEmpty() ? entry : entry.withAffixes(affixIds));
	}

	// ---- Tooltip data ----------------------------------------------------------

	/** Attaches the arc tooltip data for the page's style. */
	@Override
	public Optional<class_5632> method_32346(
			final class_1799 stack)
	{
		return ArcTooltipData.of(pageOf(stack));
	}

	// ---- Custom tooltip (static + expanded summary) --------------------------

	/**
	 * Appends the cost subtitle, any affixes, the stat grid, timing and
	 * attributes, a learned/unlearned status and an expandable detail summary.
	 */
	@Override
	public void method_7851(final class_1799 stack, final class_1792.class_9635 context,
			final List<class_2561> tooltip, final class_1836 flag)
	{
		final StylePage page = pageOf(stack);
		if (page == null)
		{
			tooltip.add(class_2561.method_43471(KEY_UNKNOWN).method_27692(class_124.field_1079));
			return;
		}

		final List<StyleAffix> affixes = affixesOf(stack);
		// The subtitle cost is base cost times each affix's modifier: base 10 with one 1.2
		// modifier shows 12.
		double energy = StyleCost.of(page);
		for (final StyleAffix affix : affixes)
			energy *= affix.costModifier();
		// The subtitle with the affix-adjusted cost comes first.
		tooltip.add(StyleTooltip.subtitle(page, energy));
		if (!affixes.isEmpty())
		{
			// Then each affix's effects.
			tooltip.add(class_2561.method_43473());
			StyleTooltip.appendAffixes(affixes, tooltip);
		}
		// Then the style's own stats and timing.
		tooltip.add(class_2561.method_43473());
		StyleTooltip.appendStatGrid(page, tooltip);
		// Timing and attributes use only the style's default override and may receive null when
		// the style has none.
		StyleTooltip.appendTiming(AttackOverrides.get(page.styleId()), tooltip);
		// And its attributes.
		StyleTooltip.appendAttributes(AttackOverrides.get(page.styleId()), tooltip);
		tooltip.add(class_2561.method_43473());
		tooltip.add(class_2561.method_43471(
				ClientStyleData.hasLearned(page.styleId()) ? KEY_LEARNED_STATE : KEY_UNLEARNED)
				.method_27692(ClientStyleData.hasLearned(page.styleId()) ? class_124.field_1063
						: class_124.field_1060));
		// Expandable detail summary of the style.
		ItemTooltip.expandable(tooltip, lines -> StyleTooltip.appendDetails(page, lines),
				lines -> lines.add(StyleTooltip.expandHint()));
		tooltip.add(class_2561.method_43473());
		tooltip.add(class_2561.method_43471(KEY_HINT).method_27692(class_124.field_1063));
	}
}
