/*
 * Wraps a SkillGrants.View for the network. of() copies its four components into the payload, and
 * toView() rebuilds the view from them on receipt.
 */
package net.jalvoto.combat_styles.network;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.skill.SkillGrants;

/**
 * Server to client sync of one player's skill unlocked content: equipment ids,
 * granted style ids, the budget, and the icon map of the grants.
 */
public record SyncSkillGrantsPayload(
		List<String> equipment, List<String> styles, double budget, Map<String, String> icons) implements class_8710 {

	public static final class_8710.class_9154<SyncSkillGrantsPayload> TYPE = new class_8710.class_9154<>(CombatStyles.id("sync_skill_grants"));

	/**
	 * Writes equipment ids, style ids, the budget as a double, and the icon map in that order.
	 * Decode passes the values to the canonical constructor in the same order.
	 */
	public static final class_9139<class_9129, SyncSkillGrantsPayload> STREAM_CODEC = class_9139.method_56905(
			class_9135.field_48554.method_56433(class_9135.method_56363()), SyncSkillGrantsPayload::equipment,
			class_9135.field_48554.method_56433(class_9135.method_56363()), SyncSkillGrantsPayload::styles,
			class_9135.field_48553, SyncSkillGrantsPayload::budget,
			class_9135.method_56377(HashMap::new, class_9135.field_48554, class_9135.field_48554), SyncSkillGrantsPayload::icons,
			SyncSkillGrantsPayload::new);

	public static SyncSkillGrantsPayload of(SkillGrants.View view) {
		// Field-for-field mapping; toView is its inverse.
		return new SyncSkillGrantsPayload(view.equipment(), view.styles(), view.budget(), view.icons());
	}

	public SkillGrants.View toView() {
		return new SkillGrants.View(this.equipment, this.styles, this.budget, this.icons);
	}

	@Override
	public class_8710.class_9154<SyncSkillGrantsPayload> method_56479() {
		return TYPE;
	}
}
