/*
 * Shows the weapon-roll definitions in DefinitionListScreen's list, passing it the titles, the
 * WeaponRolls definitions, the edit and clear payload kinds and a sample roll. Each entry is
 * summarised as its prettified mode and a translated weight and style count.
 */
package net.jalvoto.combat_styles.client;

import net.minecraft.class_2561;
import net.minecraft.class_437;
import net.jalvoto.combat_styles.loot.WeaponRoll;
import net.jalvoto.combat_styles.loot.WeaponRolls;
import net.jalvoto.combat_styles.network.EditConfigPayload;
import net.jalvoto.combat_styles.style.StyleText;

/**
 * The weapon-roll roster, wearing {@link DefinitionListScreen}'s chrome.
 */
public class WeaponRollListScreen extends DefinitionListScreen<WeaponRoll> {

	private static final String KEY_TITLE = "screen.combat_styles.weapon_roll_list";
	private static final String KEY_SUMMARY = "screen.combat_styles.weapon_roll_summary";
	private static final String KEY_EDITOR = "screen.combat_styles.weapon_roll_editor";

	public WeaponRollListScreen(class_437 parent, boolean canEdit) {
		super(class_2561.method_43471(KEY_TITLE), parent, canEdit, WeaponRolls.DEFINITIONS, "@weapon_roll",
				EditConfigPayload.Kind.WEAPON_ROLL, EditConfigPayload.Kind.WEAPON_ROLL_CLEAR, WeaponRoll.SAMPLE,
				class_2561.method_43471(KEY_EDITOR));
	}

	/**
	 * A middle dot separates the mode from the summary, which takes the formatted weight and the
	 * pool size as its two arguments.
	 */
	@Override
	protected String describe(WeaponRoll roll) {
		// Mode, then the weight and the number of styles in the pool.
		return StyleText.prettify(roll.mode()) + " \u00b7 "
				+ class_2561.method_43469(KEY_SUMMARY, StyleText.formatDecimal(roll.weight()),
				roll.styles().size()).getString();
	}

	@Override
	protected int tint(WeaponRoll roll) {
		// Every roll gets this same tint, whatever its contents.
		return -7359527;
	}
}
