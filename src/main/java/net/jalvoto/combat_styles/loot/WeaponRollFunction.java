package net.jalvoto.combat_styles.loot;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.architectury.registry.registries.RegistrySupplier;

import java.util.List;

import net.minecraft.class_120;
import net.minecraft.class_1799;
import net.minecraft.class_47;
import net.minecraft.class_5339;
import net.minecraft.class_5341;

/**
 * Loot function that applies the weapon roll definitions to a generated item.
 */
public class WeaponRollFunction extends class_120 {
	/**
	 * This function has no fields beyond the shared loot conditions, so the codec carries only
	 * those.
	 */
	public static final MapCodec<WeaponRollFunction> CODEC = RecordCodecBuilder.mapCodec(instance ->
			method_53344(instance).apply(instance, WeaponRollFunction::new));

	/**
	 * This is registered under "weapon_roll" in the shared function register. TYPE.get() is only
	 * valid once that register has been populated.
	 */
	public static final RegistrySupplier<class_5339<WeaponRollFunction>> TYPE =
			RandomStyleFunction.FUNCTIONS.register("weapon_roll", () -> new class_5339<>(CODEC));

	protected WeaponRollFunction(List<class_5341> conditions) {
		super(conditions);
	}

	public static class_120.class_121<?> builder() {
		return method_520(WeaponRollFunction::new);
	}

	@Override
	public class_5339<? extends class_120> method_29321() {
		return TYPE.get();
	}

	@Override
	protected class_1799 method_522(class_1799 stack, class_47 context) {
		// Loot generation has no second stack to pass; only the context's random source is used.
		WeaponRolls.apply(stack, null, context.method_294());
		// The same stack instance is returned; any change to it comes from WeaponRolls.apply.
		return stack;
	}
}
