/*
 * Turns a JSON object into an Actions record and later carries those actions out for a server
 * player. The parse method reads each optional section through SkillConditions helpers. Attribute
 * ids and function ids are resolved during parsing, but damage types are only looked up when a
 * burst fires. The run method then applies effects, counter changes, healing, self damage, bursts
 * and tags in that order, and runs the function last. Counter and tag state lives in SkillCounters
 * and SkillTags.
 */
package net.jalvoto.combat_styles.skill;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1282;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1321;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_2168;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8110;
import net.minecraft.server.MinecraftServer;
import net.jalvoto.combat_styles.entity.SummonOwner;

/**
 * Declarative actions parsed from JSON and run for a player: status effects,
 * a function, counter operations, healing, self damage, area bursts and tags.
 *
 * <p>Shape: {@code {"effects"?:[...], "function"?:<id>, "counters"?:[...],
 * "heal"?:<n>, "self_damage"?:<n>, "bursts"?:[...], "tags"?:[...]}}.
 */
public final class SkillActions {

	private static final String KEY_EFFECTS = "effects";
	private static final String KEY_EFFECT = "effect";
	private static final String KEY_DURATION = "duration";
	private static final String KEY_AMPLIFIER = "amplifier";
	private static final String KEY_TARGET = "target";
	private static final String KEY_RADIUS = "radius";
	private static final String KEY_FUNCTION = "function";
	private static final String KEY_COUNTERS = "counters";
	private static final String KEY_COUNTER = "counter";
	private static final String KEY_ADD = "add";
	private static final String KEY_RESET = "reset";
	private static final String KEY_HEAL = "heal";
	private static final String KEY_SELF_DAMAGE = "self_damage";
	private static final String KEY_BURSTS = "bursts";
	private static final String KEY_BASE = "base";
	private static final String KEY_SCALING = "scaling";
	private static final String KEY_PER_POINT = "per_point";
	private static final String KEY_DAMAGE_TYPE = "damage_type";
	private static final String KEY_TAGS = "tags";
	private static final String KEY_TAG = "tag";
	private static final String KEY_TICKS = "ticks";
	/**
	 * Damage type id used for a burst whose JSON has no damage_type.
	 */
	private static final String DEFAULT_DAMAGE_TYPE = "minecraft:player_attack";
	private static final String DEFAULT_TARGET = "self";
	/**
	 * Radius used for effect targets and for bursts when the JSON gives none.
	 */
	private static final double DEFAULT_RADIUS = 8.0;
	/**
	 * Level passed to method_9206 on the caster's command source before the function is run.
	 */
	private static final int FUNCTION_PERMISSION = 2;

	private SkillActions() {
	}

	/** Who a status effect lands on: the caster, the other entity, or those nearby. */
	public enum Target {
		SELF, OTHER, ALLIES, PETS, ENEMIES;

		/**
		 * Matching is exact against the lowercased constant name, so "allies" resolves but
		 * "Allies" throws. A null id also throws, because equals(null) is false.
		 */
		static Target byId(String id) {
			for (final Target target : values()) {
				if (target.name().toLowerCase(Locale.ROOT).equals(id)) {
					return target;
				}
			}
			throw new IllegalArgumentException("Unknown effect target " + id);
		}
	}

	/**
	 * @param target what receives it; {@code other} hits nothing when there is
	 *               no living other entity
	 * @param radius only consulted for {@code allies}, {@code pets} and
	 *               {@code enemies}
	 */
	public record EffectAction(class_6880<class_1291> effect, int duration, int amplifier, Target target,
							   double radius) {
	}

	/**
	 * When reset is true the counter is reset and add is ignored. When the add key is absent, add
	 * is 0.
	 */
	public record CounterAction(String counter, int add, boolean reset) {
	}

	/**
	 * Damage dealt to every living enemy within the radius of the caster.
	 *
	 * @param base     the flat damage
	 * @param scaling  attribute the damage scales with; null for none
	 * @param perPoint damage per point of it
	 */
	public record BurstAction(double radius, float base, class_6880<class_1320> scaling, float perPoint,
							  class_5321<class_8110> damageType) {
	}

	/**
	 * The ticks value is handed unchanged to SkillTags.add along with the tag.
	 */
	public record TagAction(String tag, int ticks) {
	}

	/**
	 * @param effects    status effects to apply
	 * @param function   a function to run, as the caster
	 * @param counters   counter operations (add, or reset)
	 * @param heal       fraction of max health to restore
	 * @param selfDamage fraction of max health the caster takes as damage
	 * @param bursts     area damage around the caster
	 * @param tags       labels to set on the caster
	 */
	public record Actions(List<EffectAction> effects, class_2960 function, List<CounterAction> counters,
						  float heal, float selfDamage, List<BurstAction> bursts, List<TagAction> tags) {

		/**
		 * Shared empty value returned by parse for null JSON, and isEmpty reports true for it.
		 */
		public static final Actions NONE = new Actions(List.of(), null, List.of(), 0f, 0f, List.of(), List.of());

		/**
		 * A negative heal or self damage counts as non-empty here, although run ignores both.
		 */
		public boolean isEmpty() {
			return effects.isEmpty() && function == null && counters.isEmpty() && heal == 0f && selfDamage == 0f && bursts.isEmpty() && tags.isEmpty();
		}
	}

	/**
	 * Every section is optional, and a missing section gives an empty list, null or 0. Numbers are
	 * truncated by the int casts, so a duration of 40.9 becomes 40. An unknown effect target or
	 * attribute throws IllegalArgumentException, so one bad entry rejects the whole object.
	 */
	public static Actions parse(JsonObject json) {
		if (json == null) {
			return Actions.NONE;
		}
		final List<EffectAction> effects = new ArrayList<>();
		if (json.has(KEY_EFFECTS)) {
			for (final JsonElement element : SkillConditions.array(json, KEY_EFFECTS)) {
				final JsonObject object = element.getAsJsonObject();
				// When there is no target key, the effect defaults to "self".
				final String target = SkillConditions.optionalString(object, KEY_TARGET);
				effects.add(new EffectAction(
						SkillConditions.effect(SkillConditions.string(object, KEY_EFFECT)),
						(int) SkillConditions.number(object, KEY_DURATION),
						object.has(KEY_AMPLIFIER) ? (int) SkillConditions.number(object, KEY_AMPLIFIER) : 0,
						Target.byId(target == null ? DEFAULT_TARGET : target),
						object.has(KEY_RADIUS) ? SkillConditions.number(object, KEY_RADIUS) : DEFAULT_RADIUS));
			}
		}
		final String function = SkillConditions.optionalString(json, KEY_FUNCTION);
		final List<CounterAction> counters = new ArrayList<>();
		if (json.has(KEY_COUNTERS)) {
			for (final JsonElement element : SkillConditions.array(json, KEY_COUNTERS)) {
				final JsonObject object = element.getAsJsonObject();
				counters.add(new CounterAction(
						SkillConditions.string(object, KEY_COUNTER),
						object.has(KEY_ADD) ? (int) SkillConditions.number(object, KEY_ADD) : 0,
						object.has(KEY_RESET) && object.get(KEY_RESET).getAsBoolean()));
			}
		}
		final List<BurstAction> bursts = new ArrayList<>();
		if (json.has(KEY_BURSTS)) {
			for (final JsonElement element : SkillConditions.array(json, KEY_BURSTS)) {
				final JsonObject object = element.getAsJsonObject();
				final String scaling = SkillConditions.optionalString(object, KEY_SCALING);
				final String damageType = SkillConditions.optionalString(object, KEY_DAMAGE_TYPE);
				bursts.add(new BurstAction(
						object.has(KEY_RADIUS) ? SkillConditions.number(object, KEY_RADIUS) : DEFAULT_RADIUS,
						object.has(KEY_BASE) ? (float) SkillConditions.number(object, KEY_BASE) : 0f,
						scaling == null ? null : class_7923.field_41190.method_55841(class_2960.method_60654(scaling))
								.orElseThrow(() -> new IllegalArgumentException("Unknown attribute " + scaling)),
						object.has(KEY_PER_POINT) ? (float) SkillConditions.number(object, KEY_PER_POINT) : 0f,
						class_5321.method_29179(class_7924.field_42534, class_2960.method_60654(
								damageType == null ? DEFAULT_DAMAGE_TYPE : damageType))));
			}
		}
		final List<TagAction> tags = new ArrayList<>();
		if (json.has(KEY_TAGS)) {
			for (final JsonElement element : SkillConditions.array(json, KEY_TAGS)) {
				final JsonObject object = element.getAsJsonObject();
				tags.add(new TagAction(SkillConditions.string(object, KEY_TAG), (int) SkillConditions.number(object, KEY_TICKS)));
			}
		}
		return new Actions(effects,
				function == null ? null : class_2960.method_60654(function),
				counters,
				json.has(KEY_HEAL) ? (float) SkillConditions.number(json, KEY_HEAL) : 0f,
				json.has(KEY_SELF_DAMAGE) ? (float) SkillConditions.number(json, KEY_SELF_DAMAGE) : 0f,
				bursts,
				tags);
	}

	/**
	 * Returns without acting when the actions are empty or there is no caster. The aimed entity
	 * may be null, since only OTHER effects use it. Heal and self damage are fractions of max
	 * health: with 20 max health, a heal of 0.25 restores 5. The function runs last, so it sees
	 * the effects, counters and tags already applied.
	 */
	public static void run(Actions actions, class_3222 caster, class_1309 aimed) {
		if (actions == null || actions.isEmpty() || caster == null) {
			return;
		}
		for (final EffectAction effect : actions.effects()) {
			for (final class_1309 target : targets(effect, caster, aimed)) {
				target.method_37222(new class_1293(effect.effect(), effect.duration(), effect.amplifier()), caster);
			}
		}
		for (final CounterAction counter : actions.counters()) {
			if (counter.reset()) {
				SkillCounters.reset(caster, counter.counter());
			} else {
				SkillCounters.add(caster, counter.counter(), counter.add());
			}
		}
		if (actions.heal() > 0f) {
			caster.method_6025(caster.method_6063() * actions.heal());
		}
		if (actions.selfDamage() > 0f) {
			// The damage source comes from the caster's own damage-source factory via
			// method_48831.
			caster.method_5643(caster.method_48923().method_48831(), caster.method_6063() * actions.selfDamage());
		}
		for (final BurstAction burst : actions.bursts()) {
			burst(caster, burst);
		}
		for (final TagAction tag : actions.tags()) {
			SkillTags.add(caster, tag.tag(), tag.ticks());
		}
		if (actions.function() != null) {
			runFunction(caster, actions.function());
		}
	}

	/**
	 * Returns silently when the damage type is not in the world's registry.
	 */
	private static void burst(class_3222 caster, BurstAction burst) {
		final class_6880<class_8110> type = caster.method_37908().method_30349()
				.method_30530(class_7924.field_42534).method_40264(burst.damageType()).orElse(null);
		if (type == null) {
			return;
		}
		// The amount is base plus attribute value times perPoint. For example, base 4 with
		// attribute 10 and perPoint 0.5 gives 4 + 10 × 0.5 = 9. When the caster lacks an instance
		// of that attribute, only base counts.
		float amount = burst.base();
		if (burst.scaling() != null && caster.method_5996(burst.scaling()) != null) {
			amount += (float) caster.method_45325(burst.scaling()) * burst.perPoint();
		}
		// Zero or negative totals deal nothing, so a burst with neither base nor scaling is a
		// no-op.
		if (amount <= 0f) {
			return;
		}
		final class_1282 source = new class_1282(type, caster);
		// The search area is the caster's bounding box grown by the radius on every side, a box
		// rather than a sphere, so corners reach further than the radius. Only living class_1569
		// entities are hit, and they all share one source naming the caster.
		for (final class_1309 target : caster.method_37908().method_8390(class_1309.class,
				caster.method_5829().method_1014(burst.radius()),
				entity -> entity instanceof class_1569 && entity.method_5805())) {
			target.method_5643(source, amount);
		}
	}

	/**
	 * Each area case uses the same box around the caster as bursts do. ALLIES can include the
	 * caster, while PETS excludes them through isPet. The ALLIES list is copied into a new
	 * ArrayList so that the class_1657 results fit the List<class_1309> return type.
	 */
	private static List<class_1309> targets(EffectAction effect, class_3222 caster, class_1309 aimed) {
		return switch (effect.target()) {
			case SELF -> List.of(caster);
			case OTHER -> aimed != null && aimed.method_5805() ? List.of(aimed) : List.of();
			case ALLIES -> new ArrayList<>(caster.method_37908().method_8390(class_1657.class,
					caster.method_5829().method_1014(effect.radius()),
					other -> other.method_5805() && !other.method_7325()));
			case PETS -> new ArrayList<>(caster.method_37908().method_8390(class_1309.class,
					caster.method_5829().method_1014(effect.radius()),
					entity -> isPet(entity, caster)));
			case ENEMIES -> caster.method_37908().method_8390(class_1309.class,
					caster.method_5829().method_1014(effect.radius()),
					entity -> entity instanceof class_1569 && entity.method_5805());
		};
	}

	/**
	 * A living entity other than the owner that is tamed by them or is one of
	 * their summons.
	 */
	public static boolean isPet(class_1309 entity, class_1657 owner) {
		// The owner can never be their own pet, and dead or null entities never count.
		if (entity == null || !entity.method_5805() || entity == owner) {
			return false;
		}
		// The entity qualifies if method_6171 on a class_1321 matches the owner, or if SummonOwner
		// records the owner.
		return entity instanceof class_1321 tamed && tamed.method_6171(owner)
				|| SummonOwner.ownedBy(entity, owner);
	}

	/**
	 * Does nothing when the caster has no server.
	 */
	private static void runFunction(class_3222 caster, class_2960 id) {
		final MinecraftServer server = caster.method_5682();
		if (server == null) {
			return;
		}
		final class_2168 source = caster.method_5671().method_9217()
				.method_9206(FUNCTION_PERMISSION);
		// An id with no matching function is skipped without error.
		server.method_3740().method_12905(id)
				.ifPresent(function -> server.method_3740().method_12904(function, source));
	}
}
