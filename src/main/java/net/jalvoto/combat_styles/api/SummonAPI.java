package net.jalvoto.combat_styles.api;

import java.util.List;
import java.util.Map;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.jalvoto.combat_styles.config.AbilityConfig;
import net.jalvoto.combat_styles.entity.AbilityParams;
import net.jalvoto.combat_styles.entity.AbilityRegistry;
import net.jalvoto.combat_styles.entity.ConfigurableSummon;
import net.jalvoto.combat_styles.entity.SummonAbility;
import net.jalvoto.combat_styles.entity.SummonHooks;
import net.jalvoto.combat_styles.entity.SummonOrders;
import net.jalvoto.combat_styles.entity.SummonRoster;
import net.jalvoto.combat_styles.entity.SummonTargeting;
import net.jalvoto.combat_styles.equipment.AbilityTuning;
import net.jalvoto.combat_styles.equipment.SummonProfile;
import net.jalvoto.combat_styles.equipment.SummonProfiles;

/** Facade for commanding a player's summons. */
public final class SummonAPI {
	private SummonAPI() {}

	/** The player's summons. @param player owner, or null. @return roster; empty for a null player. */
	public static List<ConfigurableSummon> summonsOf(class_1657 player) {
		// A null player yields an immutable empty list rather than reaching SummonRoster.
		return player == null ? List.of() : SummonRoster.of(player);
	}

	/** Summons available for the requested targeting. @param player owner. @param targeting mode key.
	 * @return matching summons. */
	public static List<ConfigurableSummon> availableSummons(class_1657 player, String targeting) {
		// The targeting string is resolved through SummonTargeting.byName on every call.
		return player == null ? List.of() : SummonRoster.available(player, SummonTargeting.byName(targeting));
	}

	/** Count of the player's summons. @param player owner. @return roster size. */
	public static int summonCount(class_1657 player) {
		return player == null ? 0 : SummonRoster.of(player).size();
	}

	/** Orders summons using the {@code ALL} targeting mode. @param player owner. @param target subject.
	 * @param ability ability key. @param damage damage. @return result of the command. */
	public static int order(class_1657 player, class_1309 target, String ability, float damage) {
		// ALL is passed by key and resolved again through byName, so every order overload takes
		// the same string path.
		return order(player, target, ability, damage, SummonTargeting.ALL.key());
	}

	/** Orders summons with an explicit targeting mode.
	 * @param player owner. @param target subject. @param ability ability key. @param damage damage.
	 * @param targeting targeting key. @return result of the command. */
	public static int order(class_1657 player, class_1309 target, String ability, float damage, String targeting) {
		// There is no null-player guard here, unlike the roster queries. Null handling is left to
		// SummonOrders.
		return SummonOrders.command(player, target, ability, damage, SummonTargeting.byName(targeting));
	}

	/** Orders summons with explicit tuning. @param player owner. @param target subject.
	 * @param ability ability key. @param damage damage. @param targeting targeting key.
	 * @param tuning explicit tuning. @return result of the command. */
	public static int order(class_1657 player, class_1309 target, String ability, float damage, String targeting,
							AbilityTuning tuning) {
		return SummonOrders.command(player, target, ability, damage, SummonTargeting.byName(targeting), tuning);
	}

	/** Issues an order and returns its result. @param player owner. @param target subject. @param ability ability key.
	 * @param damage damage. @param targeting targeting key. @return order result. */
	public static SummonOrders.Result issue(class_1657 player, class_1309 target, String ability, float damage,
											String targeting) {
		// Passes no explicit tuning (null), unlike the tuning overload of order.
		return SummonOrders.issue(player, target, ability, damage, SummonTargeting.byName(targeting), null);
	}

	/** Orders a single summon with default tuning. @param player owner. @param servant summon.
	 * @param subject target subject. @param ability ability key. @param damage damage. */
	public static void orderOne(class_1657 player, ConfigurableSummon servant, class_1309 subject, String ability,
								float damage) {
		// Passes no explicit tuning (null). The servant is not checked against the player's roster
		// here.
		SummonOrders.commandOne(player, servant, subject, ability, damage, null);
	}

	/** Stops every acting summon. @param player owner. @return stopped count. */
	public static int stopAll(class_1657 player) {
		// Counts only summons that were acting. Idle summons are left untouched and are not
		// counted.
		int stopped = 0;
		// A null player iterates the empty list from summonsOf, so the result is 0.
		for (ConfigurableSummon servant : summonsOf(player)) {
			if (servant.acting()) {
				servant.stopActing();
				stopped++;
			}
		}
		return stopped;
	}

	/** Dismisses every summon. @param player owner. @return dismissed count. */
	public static int dismissAll(class_1657 player) {
		// Every summon in the roster is counted, whatever dismiss() does.
		int dismissed = 0;
		for (ConfigurableSummon servant : summonsOf(player)) {
			servant.dismiss();
			dismissed++;
		}
		return dismissed;
	}

	/** Resolves an ability's tuning for a player. @param player context player or null. @param ability ability key.
	 * @return profile tuning, or the default entry when no profile resolves. */
	public static AbilityConfig.Entry abilityOf(class_1657 player, String ability) {
		// A null player, or a player with no resolved profile, falls back to the AbilityConfig
		// default for the ability.
		SummonProfile.Resolved resolved = player == null ? null : SummonProfiles.resolvedFor(player);
		return resolved == null ? AbilityConfig.get(ability) : resolved.tuningFor(ability);
	}

	/** Returns an ability's default tuning. @param ability ability key. @return default entry. */
	public static AbilityConfig.Entry abilityDefault(String ability) {
		return AbilityConfig.get(ability);
	}

	/** Registers ability defaults and behaviour. @param ability key.
	 * @param defaults default tuning. @param behaviour behaviour implementation. */
	public static void registerAbility(String ability, AbilityConfig.Entry defaults, SummonAbility behaviour) {
		// Defaults are defined before the behaviour is registered.
		AbilityConfig.define(ability, defaults);
		AbilityRegistry.register(ability, behaviour);
	}

	/** Provides display metadata for a parameter. @param option option key. @param display display specification. */
	public static void describeParam(String option, String display) {
		AbilityParams.display(option, display);
	}

	/** Formats a parameter value. @param option option key. @param value numeric value. @return display string. */
	public static String formatParam(String option, double value) {
		return AbilityParams.format(option, value);
	}

	/** Configured ability parameters. @param player owner context. @param ability ability key.
	 * @return parameters by name. */
	public static Map<String, Double> paramsOf(class_1657 player, String ability) {
		// Uses abilityOf, so the player's resolved profile tuning decides the values, not only the
		// defaults.
		return AbilityParams.of(abilityOf(player, ability));
	}

	/** Ability keys with registered behaviour. @return key list. */
	public static List<String> registeredAbilities() {
		return AbilityRegistry.registered();
	}

	/** Registers a custom summon claim hook. @param hook claim callback. */
	public static void registerClaim(SummonHooks.Claim hook) {
		SummonHooks.onClaim(hook);
	}

	/** Targeting-mode keys. @return key list. */
	public static List<String> targetingModes() {
		return SummonTargeting.keys();
	}
}
