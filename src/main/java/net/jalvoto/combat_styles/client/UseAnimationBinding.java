package net.jalvoto.combat_styles.client;

import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.api.layered.modifier.AdjustmentModifier;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Ease;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_742;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.equipment.EquipmentUse;
import net.jalvoto.combat_styles.equipment.UseSpec;
import net.jalvoto.combat_styles.mixin.LivingEntityTurnInvoker;

/**
 * Runs a client item-use animation locally on the acting player through playerAnimator, on a
 * layer at a dedicated priority.
 */
public final class UseAnimationBinding {
	private static final int LAYER_PRIORITY = 8500;
	private static final int PITCH_INDEX = 0;
	private static final int FADE_TICKS = 4;
	/** Shorter cross-fade into the release, so the snap is brief. */
	private static final int RELEASE_FADE_TICKS = 3;
	private static final int FIRST_TICK = 0;
	private static final float NO_ANIM_STEP = 0f;

	/**
	 * Per-player state: the layer that plays the use animations, the animation currently bound,
	 * whether it is a release, and the pitch modifier on the layer.
	 */
	private record Bound(ModifierLayer<KeyframeAnimationPlayer> layer, String playing, boolean releasing,
	                     AdjustmentModifier pitch) {
	}

	private static final Map<UUID, Bound> BOUND = new WeakHashMap<>();

	private UseAnimationBinding() {
	}

	/**
	 * Per client tick, for one player: keeps the bound animation in line with the one wanted for
	 * the current use, turning the body toward the look while one is wanted.
	 */
	public static void tick(class_742 player) {
		if (player == null || !CombatStyles.isPlayerAnimatorLoaded()) {
			return;
		}
		class_1799 held = player.method_6030();
		UseSpec spec = player.method_6115() ? EquipmentUse.specOf(held) : UseSpec.NONE;
		String wanted = wantedAnimation(player, spec);
		// The body is turned toward the look only while a channel animation is wanted.
		if (wanted != null) {
			faceLook(player);
		}

		Bound bound = BOUND.get(player.method_5667());
		// While a release is bound, the wanted animation is ignored until the release finishes.
		// After that, the wanted one is played, or the layer is cleared if nothing is wanted.
		if (bound != null && bound.releasing()) {
			// A release animation is not cut while it is still playing
			if (stillPlaying(bound)) {
				return;
			}
			play(player, wanted, false);
			return;
		}
		// Both null counts as the same, so an idle player is not cleared again every tick.
		if (bound != null && sameAnimation(bound.playing(), wanted)) {
			return;
		}
		play(player, wanted, false);
	}

	/** Starts the release animation immediately on press. */
	public static void pressed(class_1657 player, class_1799 stack) {
		if (!(player instanceof class_742 client) || !CombatStyles.isPlayerAnimatorLoaded()) {
			return;
		}
		UseSpec spec = EquipmentUse.specOf(stack);
		String animation = spec.releaseAnimation().orElse(null);
		if (animation == null) {
			return;
		}
		play(client, animation, true);
	}

	/** Plays the channel animation as soon as channelling starts, if the spec channels. */
	public static void channelStarted(class_1657 player, class_1799 stack) {
		if (!(player instanceof class_742 client) || !CombatStyles.isPlayerAnimatorLoaded()) {
			return;
		}
		UseSpec spec = EquipmentUse.specOf(stack);
		if (!spec.channels()) {
			return;
		}
		// A channelling spec without a channel animation clears the layer.
		play(client, spec.channelAnimation().orElse(null), false);
	}

	/** Completes the hold: plays the release if held long enough, otherwise clears the animation. */
	public static void release(class_742 player, class_1799 stack, int heldTicks) {
		if (player == null || !CombatStyles.isPlayerAnimatorLoaded()) {
			return;
		}
		UseSpec spec = EquipmentUse.specOf(stack);
		String animation = spec.releaseAnimation().orElse(null);
		// Holding exactly the required ticks is enough to release.
		if (animation != null && heldTicks >= spec.required()) {
			play(player, animation, true);
			return;
		}
		// Plays nothing, which fades the layer out.
		play(player, null, false);
	}

	private static boolean stillPlaying(Bound bound) {
		KeyframeAnimationPlayer playing = bound.layer().getAnimation();
		// A player still at or before its first tick counts as playing even if it is not yet
		// active. Once it starts looping, it counts as finished, so a looping release cannot block
		// ticks forever.
		return playing != null && !playing.isLoopStarted()
			&& (playing.getTick() <= FIRST_TICK || playing.isActive());
	}

	/** Forgets a player's bound animation. */
	public static void forget(UUID playerId) {
		BOUND.remove(playerId);
	}

	/** The channel animation while using an item whose spec channels, nothing otherwise. */
	private static String wantedAnimation(class_742 player, UseSpec spec) {
		if (spec.isEmpty() || !player.method_6115()) {
			return null;
		}
		return spec.channels() ? spec.channelAnimation().orElse(null) : null;
	}

	/** Turns the body toward the head's yaw through the vanilla head-turn step. */
	private static void faceLook(class_742 player) {
		((LivingEntityTurnInvoker) player).combat_styles$tickHeadTurn(player.method_5791(), NO_ANIM_STEP);
	}

	private static boolean sameAnimation(String playing, String wanted) {
		return playing == null ? wanted == null : playing.equals(wanted);
	}

	private static void play(class_742 player, String animationId, boolean releasing) {
		AnimationStack stack = stackFor(player);
		if (stack == null) {
			return;
		}
		Bound bound = BOUND.get(player.method_5667());
		// Each player gets one layer, added to the stack only on the first play and reused after
		// that, even when cleared.
		ModifierLayer<KeyframeAnimationPlayer> layer = bound == null ? new ModifierLayer<>() : bound.layer();
		AdjustmentModifier pitch = bound == null ? null : bound.pitch();
		if (bound == null) {
			stack.addAnimLayer(LAYER_PRIORITY, layer);
		}
		KeyframeAnimation animation = animationId == null ? null : lookup(animationId);
		KeyframeAnimation prepared = animation == null ? null : prepared(player, animation);
		KeyframeAnimationPlayer next = prepared == null ? null : firstPerson(prepared);
		pitch = adjustPitch(player, layer, pitch, next != null);
		// With nothing on the layer there is nothing to fade from, so the next animation is set
		// directly.
		if (layer.getAnimation() == null) {
			layer.setAnimation(next);
		} else {
			// The fade length comes from the animation's own begin tick when it has one, otherwise
			// 3 ticks into a release and 4 ticks into anything else. For example, beginTick 6
			// gives a 6-tick fade, and beginTick 0 on a release gives 3.
			int fade = prepared != null && prepared.beginTick > 0 ? prepared.beginTick
				: (releasing ? RELEASE_FADE_TICKS : FADE_TICKS);
			layer.replaceAnimationWithFade(
				AbstractFadeModifier.standardFadeIn(fade, Ease.INOUTSINE), next);
		}
		// The id and the releasing flag are kept only when the lookup succeeded. A failed release
		// lookup therefore never holds the layer, and the next tick retries the wanted animation.
		BOUND.put(player.method_5667(),
			new Bound(layer, animation == null ? null : animationId, releasing && animation != null,
				pitch));
	}

	/**
	 * Enables the pitch {@link AdjustmentModifier} on the layer while an animation plays, adding it
	 * the first time one is needed.
	 */
	private static AdjustmentModifier adjustPitch(class_742 player,
												  ModifierLayer<KeyframeAnimationPlayer> layer,
												  AdjustmentModifier current, boolean wanted) {
		// Once added, the pitch modifier is only toggled, never removed, so it is added to a layer
		// at most once.
		if (current != null) {
			current.enabled = wanted;
			return current;
		}
		if (!wanted) {
			return null;
		}
		AdjustmentModifier added = UsePitch.modifierFor(player);
		layer.addModifier(added, PITCH_INDEX);
		return added;
	}

	/**
	 * The shipped animation, fitted to this player: legs disabled while riding, torso fully
	 * enabled, head pitch disabled.
	 */
	private static KeyframeAnimation prepared(class_742 player, KeyframeAnimation animation) {
		KeyframeAnimation.AnimationBuilder builder = animation.mutableCopy();
		// Leg keyframes are dropped while riding, leaving the legs in their riding pose.
		if (player.method_5765()) {
			builder.rightLeg.fullyEnablePart(false);
			builder.leftLeg.fullyEnablePart(false);
		}
		builder.torso.fullyEnablePart(true);
		builder.head.pitch.setEnabled(false);
		return builder.build();
	}

	/** Wraps the animation so it also shows in first person, using the third-person model. */
	private static KeyframeAnimationPlayer firstPerson(KeyframeAnimation animation) {
		KeyframeAnimationPlayer player = new KeyframeAnimationPlayer(animation, FIRST_TICK);
		player.setFirstPersonMode(FirstPersonMode.THIRD_PERSON_MODEL);
		return player;
	}

	private static KeyframeAnimation lookup(String animationId) {
		class_2960 parsed = class_2960.method_12829(animationId);
		// An id that does not parse plays nothing.
		if (parsed == null) {
			return null;
		}
		try {
			// A registered animation that is not a keyframe animation is treated as missing.
			return PlayerAnimationRegistry.getAnimation(parsed) instanceof KeyframeAnimation found ? found : null;
		} catch (Throwable throwable) {
			CombatStyles.LOGGER.debug("Use animation lookup failed for {}", animationId, throwable);
			return null;
		}
	}

	private static AnimationStack stackFor(class_742 player) {
		try {
			return PlayerAnimationAccess.getPlayerAnimLayer(player);
		} catch (Throwable throwable) {
			CombatStyles.LOGGER.debug("Unable to access the player animation stack", throwable);
			return null;
		}
	}
}
