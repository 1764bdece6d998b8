package net.jalvoto.combat_styles.entity;

import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3542;
import net.minecraft.class_5819;
import net.minecraft.class_7923;
import net.jalvoto.combat_styles.affix.AffixEffects;
import net.jalvoto.combat_styles.affix.AffixTargets;
import net.jalvoto.combat_styles.affix.CastSpell;
import net.jalvoto.combat_styles.affix.ProjectileLaunches;
import net.jalvoto.combat_styles.affix.SpellShotPlacement;
import net.jalvoto.combat_styles.compat.SpellEngineCompat;
import net.jalvoto.combat_styles.config.AbilityConfig;
import net.jalvoto.combat_styles.config.SummonTuning;
import net.jalvoto.combat_styles.custom.CustomScopes;
import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.damage.DamageSpec;
import net.jalvoto.combat_styles.equipment.AbilityTuning;
import net.jalvoto.combat_styles.equipment.SpellTuning;

/**
 * A summon ability written as data: a sequence of steps that fire beams, deal damage,
 * paint particles/sounds, launch a projectile, cast a spell or apply stacks.
 *
 * <p>Numbers read from {@link AbilityConfig.Entry} are defaults that this ability's
 * {@link AbilityTuning} and per-step damage specs may override.
 */
public record ScriptedAbility(
		AbilityKind kind,
		PassiveTrigger on,
		float chance,
		List<String> usedBy,
		AbilityFocus focus,
		AbilityTuning tuning,
		List<Step> steps,
		Optional<String> description // human-facing meaning; optional
) {
	public ScriptedAbility {
		// These defaults match the codec's, so built and decoded abilities agree. A blank
		// description becomes empty.
		kind = kind == null ? AbilityKind.ACTIVE : kind;
		on = on == null ? PassiveTrigger.HIT : on;
		usedBy = usedBy == null ? List.of() : List.copyOf(usedBy);
		focus = focus == null ? AbilityFocus.TARGET : focus;
		tuning = tuning == null ? AbilityTuning.NONE : tuning;
		steps = steps == null ? List.of() : List.copyOf(steps);
		description = description == null ? Optional.empty() : description.filter(text -> !text.isBlank());
	}

	/** True for passives. */
	public boolean passive() {
		return kind == AbilityKind.PASSIVE;
	}

	/** Keys this format defines. */
	public static final String KEY_KIND = "kind", KEY_DESCRIPTION = "description", KEY_ON = "on",
			KEY_CHANCE = "chance";
	/** Default chance: always fires. */
	public static final float ALWAYS = 1.0F;
	/** Negative markers for the named phases; raw ticks are clamped to 0 or more. */
	public static final int AT_WINDUP = -1, AT_END = -2;
	/** Tick 0, the "start" phase. */
	private static final int AT_START = 0;
	/** AT_CODEC's named-phase vocabulary. */
	private static final String PHASE_START = "start", PHASE_WINDUP = "windup", PHASE_END = "end";
	/** Fixed geometry: tiny-length floor, dash offsets and the burst area floor. */
	private static final double MIN_LENGTH = 0.001, DASH_STANDOFF = 1.2, DASH_LIFT = 0.6,
			BURST_FLOOR = 0.5;
	public static final String KEY_TYPE = "type", KEY_DAMAGE_RATIO = "damage_ratio",
			KEY_AT_FOCUS = "at_focus", KEY_EFFECT = "effect", KEY_STACKS = "stacks",
			KEY_DURATION_TICKS = "duration_ticks", KEY_MAX_STACKS = "max_stacks",
			KEY_PER_STACK = "per_stack", KEY_HEAL_RATIO = "heal_ratio", KEY_SOUND = "sound",
			KEY_PARTICLE = "particle", KEY_PROJECTILE = "projectile", KEY_SPELL = "spell", KEY_SPELL_TUNING = "spell_tuning", KEY_DAMAGE_SPEC = "damage_spec";

	// Tuning surface: paths into the entry JSON that each action type reads.
	public static final String TUNING_RANGE = "tuning/shape/range", TUNING_RADIUS = "tuning/shape/radius",
			TUNING_MAX_TARGETS = "tuning/shape/max_targets", TUNING_PULL = "tuning/shape/pull",
			TUNING_LIFT = "tuning/shape/lift", TUNING_RISE = "tuning/shape/rise",
			TUNING_HITS = "tuning/damage/hits", TUNING_APPLIES = "tuning/damage/applies",
			TUNING_WINDUP = "tuning/timing/windup_ticks", TUNING_VOLUME = "tuning/fx/volume",
			TUNING_PITCH = "tuning/fx/pitch", TUNING_PARTICLES = "tuning/fx/particles",
			TUNING_SPREAD = "tuning/fx/spread";

	/** Either a raw tick or a named phase ("start"/"windup"/"end"), stored as the
	 *  tick or one of the negative phase markers. */
	private static final Codec<Integer> AT_CODEC = Codec.either(Codec.INT, Codec.STRING).xmap(
			either -> either.map(tick -> Math.max(0, tick), ScriptedAbility::phaseOf),
			at -> at >= 0 ? Either.left(at) : Either.right(phaseName(at)));

	public static final Codec<ScriptedAbility> CODEC = Customs.wrap(ScriptedAbility.class, RecordCodecBuilder.create(instance -> instance.group(
			AbilityKind.CODEC.optionalFieldOf(KEY_KIND, AbilityKind.ACTIVE).forGetter(ScriptedAbility::kind),
			PassiveTrigger.CODEC.optionalFieldOf(KEY_ON, PassiveTrigger.HIT).forGetter(ScriptedAbility::on),
			Codec.FLOAT.optionalFieldOf(KEY_CHANCE, ALWAYS).forGetter(ScriptedAbility::chance),
			Codec.STRING.listOf().optionalFieldOf("used_by", List.of()).forGetter(ScriptedAbility::usedBy),
			AbilityFocus.CODEC.optionalFieldOf("focus", AbilityFocus.TARGET).forGetter(ScriptedAbility::focus),
			AbilityTuning.CODEC.optionalFieldOf("tuning", AbilityTuning.NONE).forGetter(ScriptedAbility::tuning),
			Step.CODEC.listOf().optionalFieldOf("steps", List.of()).forGetter(ScriptedAbility::steps),
			Codec.STRING.optionalFieldOf(KEY_DESCRIPTION).forGetter(ScriptedAbility::description)
	).apply(instance, ScriptedAbility::new)));

	public static final ScriptedAbility SAMPLE = new ScriptedAbility(
			AbilityKind.ACTIVE, PassiveTrigger.HIT, ALWAYS, List.of(), AbilityFocus.TARGET, AbilityTuning.NONE,
			List.of(Step.SAMPLE), Optional.empty());

	/** This ability's tuning over the builtin defaults. */
	public AbilityConfig.Entry defaults() {
		// The tuning is laid over a fresh entry, so each call returns a new one.
		return tuning.over(new AbilityConfig.Entry());
	}

	/** Where this ability's focus sits for its host, within the tuned reach. */
	public class_243 focusPoint(AbilityHost host, AbilityConfig.Entry tuned) {
		// The reach falls back to the global aim range when this tuning sets none.
		return focus.pointFor(host, tuned.reach(SummonTuning.get().aimRange));
	}

	// ---- runtime -----------------------------------------------------------

	/** Run one tick of this ability for a host. */
	public void run(class_3218 level, AbilityHost host, int elapsed, float damage, AbilityConfig.Entry tuned) {
		class_1657 owner = host.owner();
		// Without an owner nothing runs, not even the start or tick customs.
		if (owner == null) return;
		// Start customs fire only on tick 0. The tick customs below fire on every tick.
		if (elapsed == 0)
			Customs.apply(CustomScopes.SCRIPTED_ABILITY, this, owner, host.body(), host.target());
		Customs.ticked(CustomScopes.SCRIPTED_ABILITY, this, owner, host.body());
		for (int index = 0; index < steps.size(); index++) {
			Step step = steps.get(index);
			// The chance is rolled only after the timing matches, so the random source is not
			// drawn on ticks where the step does not fire.
			if (!step.firesAt(elapsed, tuned) || !step.rolls(level.method_8409())) continue;
			if (!Customs.allows(CustomScopes.ABILITY_STEP, step, owner, host.body(), host.target())) continue;
			Customs.apply(CustomScopes.ABILITY_STEP, step, owner, host.body(), host.target());
			// An authored damage_spec replaces the tuned one for this step only;
			// a per-step spec patch from the tuning is merged on top.
			Action action = step.action();
			JsonObject stepPatch = tuned.stepSpec(index);
			if (action.damageSpec().isEmpty() && stepPatch == null) {
				perform(level, host, owner, action, elapsed, damage, tuned);
			} else {
				// The copy keeps a step's own spec from leaking into later steps that share the
				// tuned entry. In this branch the damage is recomputed from the host's base
				// damage, and the damage argument passed to run is not used.
				AbilityConfig.Entry stepTuned = tuned.copy();
				action.damageSpec().ifPresent(stepTuned.damage::useSpec);
				stepTuned.damage.mergeSpec(stepPatch);
				perform(level, host, owner, action, elapsed, stepTuned.damageFrom(owner, host.baseDamage()), stepTuned);
			}
		}
	}

	private void perform(class_3218 level, AbilityHost host, class_1657 owner, Action action, int elapsed, float damage,
			AbilityConfig.Entry tuned) {
		if (!Customs.allows(CustomScopes.ABILITY_ACTION, action, owner, host.body(), host.target())) return;
		Customs.apply(CustomScopes.ABILITY_ACTION, action, owner, host.body(), host.target());
		float amount = damage * action.damageRatio();
		// Computed once and shared by every geometry read below.
		class_243 focusPoint = focusPoint(host, tuned);
		// Only burst, pull and the stack actions use this centre. The beam always aims at the
		// focus point, whatever atFocus says.
		class_243 centre = action.atFocus() ? focusPoint : host.origin();
		// Any action may carry an accompanying sound/particle; SOUND and PARTICLES
		// play theirs in the switch instead.
		if (action.type() != ActionType.SOUND)
			action.sound().ifPresent(id -> sound(level, host, id, tuned));
		class_243 particleCentre = particleCentre(host, action, focusPoint);
		if (action.type() != ActionType.PARTICLES)
			action.particle().ifPresent(id -> particles(level, host, particleCentre, id, action, elapsed, tuned));
		switch (action.type()) {
			case BEAM -> beam(level, host, owner, focusPoint, amount, tuned, action.beam());
			case BURST -> victimsAround(level, owner, centre, tuned).forEach(
					victim -> AbilityStrike.hit(host.body(), owner, victim, amount, tuned));
			case PROJECTILE -> action.projectile().ifPresent(projectile ->
					ProjectileLaunches.spawnFrom(level, owner, host.body(), host.target(), projectile, amount));
			case DASH_STRIKE -> dashStrike(host, owner, amount, tuned);
			case PULL -> victimsAround(level, owner, centre, tuned).forEach(victim -> {
				pull(centre, victim, tuned);
				// Zero damage makes a pure crowd-control pull.
				if (action.damageRatio() > 0.0F && amount > 0.0F)
					AbilityStrike.hit(host.body(), owner, victim, amount, tuned);
			});
			case APPLY_STACKS -> {
				// Without an authored effect, the tuned damage "applies" effect is used.
				String effect = action.effect().orElse(tuned.damage.applies);
				for (class_1309 victim : victimsOf(level, host, owner, centre, tuned))
					AbilityStacks.apply(victim, effect, action.stacks(), action.durationTicks(), action.maxStacks());
			}
			case CONSUME_STACKS -> {
				String effect = action.effect().orElse(tuned.damage.applies);
				for (class_1309 victim : victimsOf(level, host, owner, centre, tuned)) {
					int consumed = AbilityStacks.consume(victim, effect);
					// Worked example: damage 10, ratio 1, perStack 0.25 and 4 consumed stacks deal
					// 10. A victim with no stacks takes no hit.
					if (consumed > 0) AbilityStrike.hit(host.body(), owner, victim, amount * action.perStack() * consumed, tuned);
				}
			}
			// Healing scales the step's damage by healRatio alone and ignores damageRatio.
			case HEAL_OWNER -> owner.method_6025(damage * action.healRatio());
			case RISE -> rise(host, elapsed, tuned);
			case SOUND -> action.sound().ifPresent(id -> sound(level, host, id, tuned));
			case PARTICLES -> action.particle().ifPresent(id -> particles(level, host, particleCentre, id, action, elapsed, tuned));
			case CAST_SPELL -> action.spell().ifPresent(id -> castSpell(level, host, owner, id, action, amount));
		}
	}

	// ---- effects -----------------------------------------------------------

	/** Stab ahead on the aim line: everything a ray segment touches. */
	private static void beam(class_3218 level, AbilityHost host, class_1657 owner, class_243 focusPoint,
			float amount, AbilityConfig.Entry tuned, Optional<BeamLook> look) {
		class_243 from = look.map(chosen -> chosen.start(host.body(), host.origin())).orElse(host.origin());
		class_243 delta = focusPoint.method_1020(from);
		// The beam never reaches past the focus point. The tuning can only shorten it.
		double length = Math.min(delta.method_1033(), tuned.reach(delta.method_1033()));
		if (length < MIN_LENGTH) return;
		class_243 direction = delta.method_1029();
		class_243 end = from.method_1019(direction.method_1021(length));
		// A host that draws its own beam does so when no look is authored;
		// otherwise the shared beam cast is shown.
		if (look.isEmpty() && host.drawsOwnBeam()) host.showBeam(end);
		else BeamCast.show(level, host.body(), from, end, look.orElse(BeamLook.DEFAULT));
		double stepLength = SummonTuning.get().beamStep;
		// Neighbouring sample boxes overlap, so the set keeps any victim from being struck twice
		// by one beam.
		Set<class_1309> struck = new LinkedHashSet<>();
		// The line is sampled every beamStep blocks from its start, and each sample's box is
		// widened by beamHitPadding. Worked example: length 6 and step 0.5 give 12 samples at 0 to
		// 5.5, and the end point itself is not sampled.
		for (double travelled = 0; travelled < length; travelled += stepLength) {
			class_243 at = from.method_1019(direction.method_1021(travelled));
			class_238 box = new class_238(at, at).method_1014(SummonTuning.get().beamHitPadding);
			for (class_1309 victim : level.method_18467(class_1309.class, box)) {
				if (struck.contains(victim) || !AffixTargets.canHit(owner, victim)) continue;
				AbilityStrike.hit(host.body(), owner, victim, amount, tuned);
				struck.add(victim);
				// Returning here ends all sampling, so victims farther along the line are spared
				// once the cap is reached.
				if (struck.size() >= tuned.targets()) return; // Pierce cap.
			}
		}
	}

	/** Everyone hostile within a radius of the chosen centre point. */
	private static List<class_1309> victimsAround(class_3218 level, class_1657 owner, class_243 centre, AbilityConfig.Entry tuned) {
		double radius = tuned.area(BURST_FLOOR);
		List<class_1309> found = new ArrayList<>();
		for (class_1309 victim : level.method_18467(class_1309.class, new class_238(centre, centre).method_1014(radius))) {
			if (!AffixTargets.canHit(owner, victim)) continue;
			// The box query is a cube. This check trims it to a sphere, measured to the victim's
			// bounding box centre rather than its feet.
			if (victim.method_5829().method_1005().method_1025(centre) > radius * radius) continue;
			found.add(victim);
			// Stops early only when more than one target may be hit.
			if (found.size() >= Math.max(tuned.targets(), tuned.hits()) && tuned.shape.maxTargets > 1) break;
		}
		return found;
	}

	/** Victims for stack actions: the same crowd as a burst when a radius is tuned,
	 *  otherwise only the host's live target. */
	private static List<class_1309> victimsOf(class_3218 level, AbilityHost host, class_1657 owner, class_243 centre,
			AbilityConfig.Entry tuned) {
		// With no radius tuned, stack actions touch only a live, hittable target. Without one, the
		// list is empty and nothing is applied.
		if (tuned.shape.radius > 0.0) return victimsAround(level, owner, centre, tuned);
		class_1309 target = host.target();
		return target != null && target.method_5805() && AffixTargets.canHit(owner, target) ? List.of(target) : List.of();
	}

	/** Blink to an offset from the target, then strike. */
	private static void dashStrike(AbilityHost host, class_1657 owner, float amount, AbilityConfig.Entry tuned) {
		class_1309 target = host.target();
		if (target == null || !target.method_5805() || !AffixTargets.canHit(owner, target)) return;
		class_243 away = host.origin().method_1020(target.method_19538());
		class_243 flat = new class_243(away.field_1352, 0.0, away.field_1350);
		// method_1027 is the squared length. When the host is straight above or below the target,
		// there is no horizontal direction, so the body lands on the target's position lifted by
		// DASH_LIFT. Otherwise it lands 1.2 blocks out on the host's side.
		class_243 offset = flat.method_1027() < MIN_LENGTH ? class_243.field_1353 : flat.method_1029().method_1021(DASH_STANDOFF);
		class_243 spot = target.method_19538().method_1019(offset).method_1031(0.0, DASH_LIFT, 0.0);
		// The body is moved before the hit, so the strike comes from the new spot.
		host.holdAt(spot);
		AbilityStrike.hit(host.body(), owner, target, amount, tuned);
	}

	/** Yank one victim toward the centre. */
	private static void pull(class_243 centre, class_1309 victim, AbilityConfig.Entry tuned) {
		class_243 toward = centre.method_1020(victim.method_19538());
		// A victim already at the centre is left alone, since a near-zero vector cannot be
		// normalised.
		if (toward.method_1027() < MIN_LENGTH) return;
		class_243 drag = toward.method_1029().method_1021(tuned.shape.pull);
		// The horizontal drag follows the direction to the centre. The vertical part is the fixed
		// lift, not a pull toward the centre's height.
		victim.method_5762(drag.field_1352, tuned.shape.lift, drag.field_1350);
		// This flags the velocity change so it reaches the client. Without it the pull may not
		// show.
		victim.field_6037 = true;
	}

	/** Lift the host body from its cast start over the windup. */
	private static void rise(AbilityHost host, int elapsed, AbilityConfig.Entry tuned) {
		// The floor of 1 avoids dividing by zero when there is no windup. Worked example: windup
		// 20 at elapsed 10 gives half the rise, and from tick 20 on the full rise is held.
		int windup = Math.max(1, tuned.windup());
		double progress = Math.min(1.0, (double) elapsed / windup);
		// The height is measured from the cast start, not the current position, so repeated ticks
		// set the height instead of adding to it.
		host.holdAt(host.castStart().method_1031(0.0, tuned.shape.rise * progress, 0.0));
	}

	/** Played at the body, not the focus. */
	private static void sound(class_3218 level, AbilityHost host, String id, AbilityConfig.Entry tuned) {
		class_2960 key = class_2960.method_12829(id);
		if (key == null) return;
		// An id that parses but is not registered still plays, through an event built from the id.
		// An id that does not parse plays nothing.
		class_3414 event = class_7923.field_41172.method_17966(key).orElseGet(() -> class_3414.method_47908(key));
		level.method_8396(null, class_2338.method_49638(host.body().method_19538()), event,
				class_3419.field_15248, tuned.fx.volume, tuned.fx.pitch);
	}

	/** Particles sit at the body unless the action is at focus; a target focus with a
	 *  live target draws at the target, anything else at the focus point. */
	private class_243 particleCentre(AbilityHost host, Action action, class_243 focusPoint) {
		if (!action.atFocus()) return host.body().method_19538();
		class_1309 target = host.target();
		return focus == AbilityFocus.TARGET && target != null && target.method_5805() ? target.method_19538() : focusPoint;
	}

	private static void particles(class_3218 level, AbilityHost host, class_243 centre, String id,
			Action action, int elapsed, AbilityConfig.Entry tuned) {
		class_2960 key = class_2960.method_12829(id);
		// Only particle types that are their own options can be drawn; anything else has no effect.
		class_2396<?> type = key == null ? null : class_7923.field_41180.method_17966(key).orElse(null);
		if (!(type instanceof class_2394 options)) return;
		// Progress runs from 0 on the first tick to 1 on the last. Worked example: duration 21 at
		// elapsed 10 gives 0.5. A duration of 1 or less divides by 1.
		double progress = (double) elapsed / Math.max(1, tuned.duration() - 1);
		action.particleShape().orElse(ParticleShape.DEFAULT).draw(level, options, centre, host.origin(),
				tuned.area(0.0), Math.max(1, tuned.fx.particles), tuned.fx.spread, progress);
	}

	private static void castSpell(class_3218 level, AbilityHost host, class_1657 owner, String id, Action action, float damage) {
		class_2960 spellId = class_2960.method_12829(id);
		if (spellId == null || !SpellEngineCompat.isLoaded()) return;
		// When the ratio or the damage is zero or negative, -1 is passed in place of an amount.
		float amount = action.damageRatio() > 0.0F && damage > 0.0F ? damage : -1.0F;
		SpellTuning tuning = action.spellTuning().orElse(SpellTuning.NONE);
		// The roll is skipped when the draw is at or above the tuned trigger chance.
		// rollSpellChance defaults to true.
		if (action.rollSpellChance() && level.method_8409().method_43057() >= tuning.chanceFrom(SpellEngineCompat.triggerChance(spellId, level)))
			return;
		class_1309 target = host.target();
		class_1297 body = host.body();
		SummonCastTarget mode = action.spellTarget();
		// A living body casts the spell itself; other bodies cast through the owner.
		if (body instanceof class_1309 living) {
			SpellEngineCompat.castSpellAs(living, owner, spellId, target, amount, tuning, mode);
			return;
		}
		// This check comes after the living-body branch, so a living body still casts on-hit with
		// no target.
		if (mode == SummonCastTarget.HIT && target == null) return; // On-hit with no hit lands nothing.
		boolean onOwner = mode == SummonCastTarget.SELF || mode == SummonCastTarget.OWNER;
		// Projectile spells are shot and placed to leave from the body.
		if (!onOwner && SpellEngineCompat.deliversProjectile(spellId, level)) {
			SpellEngineCompat.shootSpell(owner, spellId, target, amount, tuning,
					launched -> SpellShotPlacement.expectFrom(launched, owner, target, body));
			return;
		}
		// AUTO and HIT fall back to casting on the owner when there is no target.
		CastSpell.Target cast = onOwner ? CastSpell.Target.SELF
				: mode == SummonCastTarget.AIM ? CastSpell.Target.AIM
				: target == null ? CastSpell.Target.SELF : CastSpell.Target.HIT;
		SpellEngineCompat.castSpell(owner, spellId, cast, target, amount, tuning);
	}

	// ---- format enums ------------------------------------------------------

	private static int phaseOf(String phase) {
		// The match ignores case. A null or unknown phase name decodes as the windup phase and is
		// never rejected.
		return switch (phase == null ? "" : phase.toLowerCase(Locale.ROOT)) {
			case PHASE_START -> AT_START;
			case PHASE_END -> AT_END;
			default -> AT_WINDUP;
		};
	}

	private static String phaseName(int at) {
		// Every negative value other than the end marker encodes as "windup".
		return at == AT_END ? PHASE_END : PHASE_WINDUP;
	}

	/** The action vocabulary, with the action keys and tuning paths each type reads. */
	public enum ActionType implements class_3542 {
		BEAM(List.of(KEY_DAMAGE_RATIO, KEY_DAMAGE_SPEC, "beam"), List.of(TUNING_RANGE, TUNING_MAX_TARGETS)),
		BURST(List.of(KEY_DAMAGE_RATIO, KEY_DAMAGE_SPEC, KEY_AT_FOCUS), List.of(TUNING_RADIUS, TUNING_MAX_TARGETS, TUNING_HITS)),
		PROJECTILE(List.of(KEY_PROJECTILE, KEY_DAMAGE_RATIO, KEY_DAMAGE_SPEC), List.of()),
		DASH_STRIKE(List.of(KEY_DAMAGE_RATIO, KEY_DAMAGE_SPEC), List.of()),
		PULL(List.of(KEY_DAMAGE_RATIO, KEY_DAMAGE_SPEC, KEY_AT_FOCUS), List.of(TUNING_RADIUS, TUNING_PULL, TUNING_LIFT, TUNING_MAX_TARGETS)),
		APPLY_STACKS(List.of(KEY_EFFECT, KEY_STACKS, KEY_DURATION_TICKS, KEY_MAX_STACKS), List.of(TUNING_APPLIES, TUNING_RADIUS)),
		CONSUME_STACKS(List.of(KEY_EFFECT, KEY_PER_STACK, KEY_DAMAGE_RATIO, KEY_DAMAGE_SPEC), List.of(TUNING_APPLIES, TUNING_RADIUS)),
		HEAL_OWNER(List.of(KEY_HEAL_RATIO, KEY_DAMAGE_SPEC), List.of()),
		RISE(List.of(), List.of(TUNING_RISE, TUNING_WINDUP)),
		SOUND(List.of(KEY_SOUND), List.of(TUNING_VOLUME, TUNING_PITCH)),
		PARTICLES(List.of(KEY_PARTICLE, KEY_AT_FOCUS), List.of(TUNING_PARTICLES, TUNING_SPREAD)),
		CAST_SPELL(List.of(KEY_SPELL, Action.KEY_SPELL_TARGET, Action.KEY_ROLL_SPELL_CHANCE, KEY_SPELL_TUNING, KEY_DAMAGE_RATIO, KEY_DAMAGE_SPEC), List.of());

		public static final Codec<ActionType> CODEC = class_3542.method_28140(ActionType::values);
		/** Cross-cutting action keys every action may carry. */
		public static final List<String> ACCOMPANYING = List.of(KEY_SOUND, KEY_PARTICLE, "particle_shape");

		private final List<String> actionKeys;
		private final List<String> tuningPaths;

		ActionType(List<String> actionKeys, List<String> tuningPaths) {
			this.actionKeys = actionKeys;
			this.tuningPaths = tuningPaths;
		}

		public List<String> actionKeys() { return actionKeys; }

		public List<String> tuningPaths() { return tuningPaths; }

		/** Cross-cutting or owned by this action. */
		public boolean reads(String actionKey) {
			// The "type" key and the accompanying keys count as read by every action type.
			return KEY_TYPE.equals(actionKey) || ACCOMPANYING.contains(actionKey) || actionKeys.contains(actionKey);
		}

		/** Reverse index: the action types that read a key or tuning path. */
		public static List<ActionType> readersOf(String key) {
			// The result follows declaration order. A key no type reads gives an empty list.
			List<ActionType> found = new ArrayList<>();
			for (ActionType type : values())
				if (type.actionKeys.contains(key) || type.tuningPaths.contains(key))
					found.add(type);
			return found;
		}

		/**
		 * The match is exact and lower-case. An unknown name returns null, not an exception.
		 */
		public static ActionType byName(String name) {
			for (ActionType type : values())
				if (type.method_15434().equals(name)) return type;
			return null;
		}

		@Override public String method_15434() {
			// The serialised name is the constant in lower case, for example "dash_strike".
			return name().toLowerCase(Locale.ROOT);
		}
	}

	/** One thing to do. Only the keys its type reads matter. */
	public record Action(
			ActionType type,
			float damageRatio,
			Optional<DamageSpec> damageSpec, // replaces the tuned damage spec for this step
			boolean atFocus, // centre on the focus point, not the host origin
			Optional<String> effect,
			int stacks, int durationTicks, int maxStacks, float perStack,
			float healRatio,
			Optional<String> sound,
			Optional<String> particle,
			Optional<AffixEffects.Projectile> projectile,
			Optional<String> spell,
			Optional<SpellTuning> spellTuning,
			SummonCastTarget spellTarget,
			boolean rollSpellChance,
			Optional<BeamLook> beam, // look preset for BEAM; absent -> DEFAULT
			Optional<ParticleShape> particleShape // geometry preset for particles; absent -> DEFAULT
	) {
		public Action {
			// Null optionals from direct construction become empty, and a null cast target becomes
			// AUTO, as in decoding.
			damageSpec = damageSpec == null ? Optional.empty() : damageSpec;
			spellTarget = spellTarget == null ? SummonCastTarget.AUTO : spellTarget;
			beam = beam == null ? Optional.empty() : beam;
			particleShape = particleShape == null ? Optional.empty() : particleShape;
		}

		/** Default damage ratio: a full strike. */
		public static final float FULL_DAMAGE = 1.0F;

		/** Default per-stack multiplier for CONSUME_STACKS. */
		public static final float DEFAULT_PER_STACK = 0.25F;

		public static final String KEY_SPELL_TARGET = "spell_target", KEY_ROLL_SPELL_CHANCE = "roll_spell_chance";

		// Stacking and casting keys are read as inlined groups so the record codec stays within the builder's arity.
		private static final MapCodec<Stacking> STACKING_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
				Codec.STRING.optionalFieldOf(KEY_EFFECT).forGetter(Stacking::effect),
				Codec.INT.optionalFieldOf(KEY_STACKS, 1).forGetter(Stacking::stacks),
				Codec.INT.optionalFieldOf(KEY_DURATION_TICKS, AbilityStacks.DEFAULT_DURATION_TICKS).forGetter(Stacking::durationTicks),
				Codec.INT.optionalFieldOf(KEY_MAX_STACKS, AbilityStacks.DEFAULT_MAX_STACKS).forGetter(Stacking::maxStacks),
				Codec.FLOAT.optionalFieldOf(KEY_PER_STACK, DEFAULT_PER_STACK).forGetter(Stacking::perStack)
		).apply(instance, Stacking::new));
		private static final MapCodec<Casting> CASTING_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
				Codec.STRING.optionalFieldOf(KEY_SPELL).forGetter(Casting::spell),
				SpellTuning.CODEC.optionalFieldOf(KEY_SPELL_TUNING).forGetter(Casting::spellTuning),
				SummonCastTarget.CODEC.optionalFieldOf(KEY_SPELL_TARGET, SummonCastTarget.AUTO).forGetter(Casting::spellTarget),
				Codec.BOOL.optionalFieldOf(KEY_ROLL_SPELL_CHANCE, true).forGetter(Casting::rollSpellChance)
		).apply(instance, Casting::new));
		public static final Codec<Action> CODEC = Customs.wrap(Action.class, RecordCodecBuilder.create(instance -> instance.group(
				ActionType.CODEC.fieldOf(KEY_TYPE).forGetter(Action::type),
				Codec.FLOAT.optionalFieldOf(KEY_DAMAGE_RATIO, FULL_DAMAGE).forGetter(Action::damageRatio),
				DamageSpec.CODEC.optionalFieldOf(KEY_DAMAGE_SPEC).forGetter(Action::damageSpec),
				Codec.BOOL.optionalFieldOf(KEY_AT_FOCUS, false).forGetter(Action::atFocus),
				Codec.FLOAT.optionalFieldOf(KEY_HEAL_RATIO, 0.0F).forGetter(Action::healRatio),
				Codec.STRING.optionalFieldOf(KEY_SOUND).forGetter(Action::sound),
				Codec.STRING.optionalFieldOf(KEY_PARTICLE).forGetter(Action::particle),
				AffixEffects.Projectile.CODEC.optionalFieldOf(KEY_PROJECTILE).forGetter(Action::projectile),
				STACKING_CODEC.forGetter(action -> new Stacking(action.effect(), action.stacks(), action.durationTicks(), action.maxStacks(), action.perStack())),
				CASTING_CODEC.forGetter(action -> new Casting(action.spell(), action.spellTuning(), action.spellTarget(), action.rollSpellChance())),
				BeamLook.CODEC.optionalFieldOf("beam").forGetter(Action::beam),
				ParticleShape.CODEC.optionalFieldOf("particle_shape").forGetter(Action::particleShape)
		).apply(instance, (type, damageRatio, damageSpec, atFocus, healRatio, sound, particle, projectile, stacking, casting, beam, particleShape) -> new Action(
				type, damageRatio, damageSpec, atFocus, stacking.effect(), stacking.stacks(), stacking.durationTicks(),
				stacking.maxStacks(), stacking.perStack(), healRatio, sound, particle, projectile,
				casting.spell(), casting.spellTuning(), casting.spellTarget(), casting.rollSpellChance(), beam, particleShape))));

		/**
		 * These values repeat the codec defaults: 1 stack, 100 ticks, 5 maximum, 0.25 per stack,
		 * AUTO target and a rolled spell chance.
		 */
		public static final Action SAMPLE = new Action(ActionType.BEAM, FULL_DAMAGE, Optional.empty(), false, Optional.empty(), 1, AbilityStacks.DEFAULT_DURATION_TICKS, AbilityStacks.DEFAULT_MAX_STACKS, DEFAULT_PER_STACK, 0.0F,
				Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), SummonCastTarget.AUTO, true, Optional.empty(), Optional.empty());

		/** Intermediate groups for the codec above. */
		private record Stacking(Optional<String> effect, int stacks, int durationTicks, int maxStacks, float perStack) {}

		private record Casting(Optional<String> spell, Optional<SpellTuning> spellTuning, SummonCastTarget spellTarget, boolean rollSpellChance) {}
	}

	/** When and how an action fires: once at {@code at}, or every {@code every} ticks
	 *  from {@code at} up to {@code until}. */
	public record Step(int at, int every, Optional<Integer> until, float chance, Action action) {
		/** Default chance: always fires. */
		public static final float ALWAYS = 1.0F;

		public static final int EVERY_TICK = 1;

		public static final String KEY_CHANCE = "chance", KEY_UNTIL = "until";

		public static final Codec<Step> CODEC = Customs.wrap(Step.class, RecordCodecBuilder.create(instance -> instance.group(
				AT_CODEC.optionalFieldOf("at", AT_WINDUP).forGetter(Step::at),
				Codec.INT.optionalFieldOf("every", 0).forGetter(Step::every),
				AT_CODEC.optionalFieldOf(KEY_UNTIL).forGetter(Step::until),
				Codec.FLOAT.optionalFieldOf(KEY_CHANCE, ALWAYS).forGetter(Step::chance),
				Action.CODEC.fieldOf("action").forGetter(Step::action)
		).apply(instance, Step::new)));

		public static final Step SAMPLE = new Step(AT_WINDUP, 0, Optional.empty(), ALWAYS, Action.SAMPLE);

		public Step {
			// A null until means the step has no end bound.
			until = until == null ? Optional.empty() : until;
		}

		/** A certain step draws no random number. */
		public boolean rolls(class_5819 random) {
			// A chance of 1 or more never draws a random number. A chance of 0 or less never
			// fires, because the draw is never below it.
			return chance >= ALWAYS || random.method_43057() < chance;
		}

		public boolean firesAt(int elapsed, AbilityConfig.Entry tuned) {
			int start = tickOf(at, tuned);
			// `until` implies a stride (omit `every` -> every tick).
			int interval = every > 0 ? every : until.isPresent() ? EVERY_TICK : 0;
			if (interval <= 0) return elapsed == start;
			if (until.isPresent() && elapsed > tickOf(until.get(), tuned)) return false;
			return elapsed >= start && (elapsed - start) % interval == 0;
		}

		private static int tickOf(int marker, AbilityConfig.Entry tuned) {
			return switch (marker) {
				// The end phase is the last tick of the duration, so a duration of 40 gives tick
				// 39. A duration of 0 or 1 resolves to tick 0 rather than a negative tick.
				case AT_END -> Math.max(0, tuned.duration() - 1);
				case AT_WINDUP -> tuned.windup();
				default -> marker;
			};
		}
	}
}
