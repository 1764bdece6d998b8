/*
 * Lists the crit group definitions from CritGroups.DEFINITIONS through the generic
 * DefinitionListScreen base, which is given the title, the scaled-number path, the edit and clear
 * payload kinds, a sample entry and the editor title. Each row is summarized as a chance in
 * percent plus a value, with a note added when the group reacts to crits, and every row gets the
 * same tint.
 */
package net.jalvoto.combat_styles.client;

import net.minecraft.class_2561;
import net.minecraft.class_437;
import net.jalvoto.combat_styles.damage.CritGroups;
import net.jalvoto.combat_styles.damage.ScaledNumber;
import net.jalvoto.combat_styles.network.EditConfigPayload;
import net.jalvoto.combat_styles.style.StyleText;

/** List screen for the crit group definitions. */
public class CritGroupListScreen extends DefinitionListScreen<ScaledNumber.Crit> {
	private static final String KEY_TITLE = "screen.combat_styles.crit_group_list";
	private static final String KEY_SUMMARY = "screen.combat_styles.crit_group_summary";
	private static final String KEY_SUMMARY_ADD = "screen.combat_styles.crit_group_summary_add";
	private static final String KEY_REACTS = "screen.combat_styles.crit_group_reacts";
	private static final String KEY_EDITOR = "screen.combat_styles.crit_group_editor";
	/**
	 * Scales the chance base for display, so a base of 0.25 shows as 25.
	 */
	private static final float PERCENT = 100.0F;

	public CritGroupListScreen(class_437 parent, boolean admin) {
		super(class_2561.method_43471(KEY_TITLE), parent, admin, CritGroups.DEFINITIONS,
				"@scaled_number/crit", EditConfigPayload.Kind.CRIT_GROUP,
				EditConfigPayload.Kind.CRIT_GROUP_CLEAR, ScaledNumber.Crit.SAMPLE,
				class_2561.method_43471(KEY_EDITOR));
	}

	@Override
	protected String describe(ScaledNumber.Crit group) {
		// ADD_VALUE selects the additive summary key and makes a missing value read as NO_ADDITION
		// instead of DEFAULT_MULTIPLIER.
		boolean addValue = group.modeOrDefault() == ScaledNumber.Crit.Mode.ADD_VALUE;
		var summary = class_2561.method_43469(addValue ? KEY_SUMMARY_ADD : KEY_SUMMARY,
				StyleText.formatDecimal(group.chance().map(ScaledNumber::base).orElse(ScaledNumber.Crit.NO_CHANCE) * PERCENT),
				StyleText.formatDecimal(group.value().map(ScaledNumber::base)
						.orElse(addValue ? ScaledNumber.Crit.NO_ADDITION : ScaledNumber.Crit.DEFAULT_MULTIPLIER))).getString();
		// Either onCrit or onNoCrit being present is enough to append the reacts text.
		boolean reacts = group.onCrit().isPresent() || group.onNoCrit().isPresent();
		return reacts ? summary + class_2561.method_43471(KEY_REACTS).getString() : summary;
	}

	@Override
	protected int tint(ScaledNumber.Crit group) {
		// Fixed opaque ARGB colour, independent of the group.
		return 0xFF8FB3D9;
	}
}
