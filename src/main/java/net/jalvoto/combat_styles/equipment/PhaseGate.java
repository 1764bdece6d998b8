package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

/** The phase predicate shared by steps and affixes: event fields (on_miss, on_kill, on_summon_hit, on_swing,
  * on_player_hit), a {@link StateGate}, and an optional {@code chance} clamped to [0,1]. */
public record PhaseGate(Optional<Boolean> onMiss, Optional<Boolean> onKill, Optional<Boolean> onSummonHit, Optional<Boolean> onSwing, Optional<Boolean> onPlayerHit, StateGate state, Optional<Float> chance) {
	public static final String CHANCE = "chance";

	public static final PhaseGate ANY = new PhaseGate(Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), StateGate.ANY, Optional.empty());

	/**
	 * StateGate.CODEC is a map codec grouped here, so its fields are read from the same object as
	 * on_miss and the others.
	 */
	public static final MapCodec<PhaseGate> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
		Codec.BOOL.optionalFieldOf("on_miss").forGetter(PhaseGate::onMiss),
		Codec.BOOL.optionalFieldOf("on_kill").forGetter(PhaseGate::onKill),
		Codec.BOOL.optionalFieldOf("on_summon_hit").forGetter(PhaseGate::onSummonHit),
		Codec.BOOL.optionalFieldOf("on_swing").forGetter(PhaseGate::onSwing),
		Codec.BOOL.optionalFieldOf("on_player_hit").forGetter(PhaseGate::onPlayerHit),
		StateGate.CODEC.forGetter(PhaseGate::state),
		Codec.FLOAT.optionalFieldOf("chance").forGetter(PhaseGate::chance)
	).apply(instance, PhaseGate::new));

	/** A null state becomes {@link StateGate#ANY}, a null chance becomes absent, and a chance clamps to [0,1]. */
	public PhaseGate {
		state = state == null ? StateGate.ANY : state;
		// For example, 1.5 clamps to 1 and -0.2 to 0.
		chance = chance == null ? Optional.empty() : chance.map(value -> Math.clamp(value, 0f, 1f));
	}

	public boolean isEmpty() {
		// chance is not checked, so a gate that sets only chance still counts as empty.
		return onMiss.isEmpty() && onKill.isEmpty() && onSummonHit.isEmpty() && onSwing.isEmpty() && onPlayerHit.isEmpty() && state.isEmpty();
	}

	/** This gate with its chance replaced. */
	public PhaseGate withChance(Optional<Float> value) {
		return new PhaseGate(onMiss, onKill, onSummonHit, onSwing, onPlayerHit, state, value);
	}

	/** Whether the gate names a pass (on_swing or on_player_hit). */
	public boolean gatesPass() {
		// A field set to false still counts as naming a pass here.
		return onSwing.isPresent() || onPlayerHit.isPresent();
	}

	/** Whether the gate asks for the hit pass. */
	public boolean wantsHitPass() {
		// Absent and explicit false both mean no hit pass is wanted.
		return onPlayerHit.orElse(false);
	}

	/** Why the gate rejects the running pass, or null when it accepts it. */
	public String rejectsPass(boolean hitPass) {
		// Only true values restrict. A gate with both fields true rejects either pass.
		if (onSwing.orElse(false) && hitPass) return "on_swing (the hit pass is running)";
		if (onPlayerHit.orElse(false) && !hitPass) return "on_player_hit (the swing pass is running)";
		return null;
	}
}
