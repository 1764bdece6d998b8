package net.jalvoto.combat_styles.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_5819;
import net.jalvoto.combat_styles.affix.AffixRegistry;
import net.jalvoto.combat_styles.affix.StyleAffix;
import net.jalvoto.combat_styles.config.CombatStylesConfig;
import net.jalvoto.combat_styles.item.StylePageItem;
import net.jalvoto.combat_styles.style.CustomStyle;
import net.jalvoto.combat_styles.style.CustomStyles;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StylePool;
import net.jalvoto.combat_styles.style.StyleRarity;
import net.jalvoto.combat_styles.style.StyleRegistry;

/**
 * Picking styles and rolling their affixes for loot.
 */
public final class StyleLoot {
	private StyleLoot() {
	}

	/** Rolls affixes for a freshly rolled page. */
	public static List<String> rollAffixes(StylePage page, class_5819 random) {
		// Custom styles carry their own finished affix set — loot doesn't get to re-roll it.
		CustomStyle custom = CustomStyles.get(page.styleId());
		// A custom style's affixes skip the affix chance and both caps.
		if (custom != null) {
			return custom.entry().affixIds();
		}

		CombatStylesConfig config = CombatStylesConfig.get();

		if (AffixRegistry.isEmpty() || random.method_43058() >= config.affixChance()) {
			return List.of();
		}

		StyleAffix first = AffixRegistry.weightedPick(page, random);
		if (first == null) {
			return List.of();
		}

		List<String> picked = new ArrayList<>();
		picked.add(first.serializedId());
		// The lower of the two limits applies. A cap of 1 or less means only the first affix.
		int cap = Math.min(config.maxAffixesPerSlot(), config.maxLootAffixes());
		// Each extra affix's chance is scaled by the falloff after the last one.
		double chance = config.extraAffixChance();

		// Example: extra chance 0.5 with falloff 0.5 gives 0.5 for a second affix, then 0.25 for a
		// third. A duplicate pick ends the loop; it is not retried.
		while (picked.size() < cap && chance > 0.0D && random.method_43058() < chance) {
			StyleAffix extra = AffixRegistry.weightedPick(page, random);
			if (extra == null || picked.contains(extra.serializedId())) {
				break;
			}
			picked.add(extra.serializedId());
			chance *= config.extraAffixFalloff();
		}

		return picked;
	}

	/** A weighted pick across every natural style — the baseline for random pages. */
	public static StylePage weightedPick(class_5819 random) {
		List<StylePage> pages = StylePool.natural(StyleRegistry.distinct());
		if (pages.isEmpty()) {
			return null;
		}

		// Each page is repeated by its weight, so weights 10 and 1 give 11 slots. Pages of weight
		// 0 or less get none.
		List<StylePage> weighted = new ArrayList<>();
		for (StylePage page : pages) {
			int weight = weightOf(page.rarity());
			for (int i = 0; i < weight; i++) {
				weighted.add(page);
			}
		}

		if (weighted.isEmpty()) {
			// When every weight is 0 or less, the pick falls back to uniform over all pages.
			return StyleRegistry.variantOf(pages.get(random.method_43048(pages.size())), random);
		}
		return StyleRegistry.variantOf(weighted.get(random.method_43048(weighted.size())), random);
	}

	/**
	 * A freshly rolled style page of exactly the given rarity, any weighted page for a
	 * {@code null} rarity, or an empty stack when none exists.
	 */
	public static class_1799 pageOf(StyleRarity rarity, class_5819 random) {
		if (rarity == null) {
			StylePage any = weightedPick(random);
			return any == null ? class_1799.field_8037
					: StylePageItem.of(any.styleId(), rollAffixes(any, random));
		}

		List<StylePage> pages = new ArrayList<>();
		for (StylePage page : StylePool.natural(StyleRegistry.distinct())) {
			if (page.rarity() == rarity) {
				pages.add(page);
			}
		}

		if (pages.isEmpty()) {
			return class_1799.field_8037;
		}

		// Within one rarity the pick is uniform; the rarity weights do not apply.
		StylePage page = StyleRegistry.variantOf(pages.get(random.method_43048(pages.size())), random);
		return StylePageItem.of(page.styleId(), rollAffixes(page, random));
	}

	/** The configured loot weight of a rarity. */
	private static int weightOf(StyleRarity rarity) {
		// Weights are looked up by the enum constant's name, not by rarity.key().
		return CombatStylesConfig.get().rarityWeight(rarity.name());
	}

	/** A rarity picked by the configured weights, common when no weight is positive. */
	public static StyleRarity weightedRarity(class_5819 random) {
		int total = 0;
		for (StyleRarity rarity : StyleRarity.values()) {
			total += weightOf(rarity);
		}
		// When no weight is positive, the result is COMMON without drawing from the random source.
		if (total <= 0) {
			return StyleRarity.COMMON;
		}

		int target = random.method_43048(total);
		for (StyleRarity rarity : StyleRarity.values()) {
			target -= weightOf(rarity);
			if (target < 0) {
				return rarity;
			}
		}
		return StyleRarity.COMMON;
	}
}
