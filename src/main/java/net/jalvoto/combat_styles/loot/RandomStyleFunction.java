package net.jalvoto.combat_styles.loot;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import java.util.List;

import net.minecraft.class_120;
import net.minecraft.class_1799;
import net.minecraft.class_47;
import net.minecraft.class_5339;
import net.minecraft.class_5341;
import net.minecraft.class_7924;
import net.jalvoto.combat_styles.item.StylePageItem;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StyleRarity;

/**
 * Loot function turning its stack into a randomly rolled style book or style page.
 */
public class RandomStyleFunction extends class_120 {
	/**
	 * TYPE resolves only once register() has run this deferred register.
	 */
	public static final DeferredRegister<class_5339<?>> FUNCTIONS =
			DeferredRegister.create("combat_styles", class_7924.field_41199);

	public static final MapCodec<RandomStyleFunction> CODEC = RecordCodecBuilder.mapCodec(instance ->
			method_53344(instance).apply(instance, RandomStyleFunction::new));

	public static final RegistrySupplier<class_5339<RandomStyleFunction>> TYPE =
			FUNCTIONS.register("random_style", () -> new class_5339<>(CODEC));

	protected RandomStyleFunction(List<class_5341> conditions) {
		super(conditions);
	}

	public static void register() {
		// WeaponRollFunction puts its type into FUNCTIONS as its class loads, so it loads first.
		java.util.Objects.requireNonNull(WeaponRollFunction.TYPE);
		FUNCTIONS.register();
	}

	public static class_120.class_121<?> builder() {
		return method_520(RandomStyleFunction::new);
	}

	@Override
	public class_5339<? extends class_120> method_29321() {
		return TYPE.get();
	}

	@Override
	protected class_1799 method_522(class_1799 stack, class_47 context) {
		// A rolled book comes first when books are available; an empty one falls through to a page.
		if (!BookRolls.isEmpty()) {
			StyleRarity rarity = StyleLoot.weightedRarity(context.method_294());
			class_1799 book = BookRolls.create(rarity, context.method_294());
			// A book with no contents is thrown away. The page roll that follows uses the random
			// source after the book roll has advanced it.
			if (!BookProvider.contentsOf(book).isEmpty()) {
				return book;
			}
		}

		StylePage page = StyleLoot.weightedPick(context.method_294());
		if (page == null) {
			// With no natural style, the incoming stack is returned unchanged.
			return stack;
		}

		// On this path the incoming stack is not used; a new page stack is returned.
		return StylePageItem.of(page.styleId(), StyleLoot.rollAffixes(page, context.method_294()));
	}
}
