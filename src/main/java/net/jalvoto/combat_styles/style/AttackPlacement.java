package net.jalvoto.combat_styles.style;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.class_3542;
import net.jalvoto.combat_styles.custom.Customs;

/// Where an attack's hitbox is placed: at the **player**, or carried toward the **cursor**, with
/// how far it may be carried, whether it stops at entities, and the gap it keeps when it does.
public record AttackPlacement(AttackPlacement.Mode mode, float range, boolean stopAtEntities,
							  float stopMargin) {

	/// The default placement: the hitbox stays at the player.
	public static final AttackPlacement NONE = new AttackPlacement(Mode.NORMAL, AttackPlacement.DEFAULT_RANGE, true, AttackPlacement.DEFAULT_MARGIN);

	/**
	 * Every field is optional; absent ones take the same defaults as NONE.
	 */
	public static final Codec<AttackPlacement> CODEC = Customs.wrap(AttackPlacement.class, RecordCodecBuilder.create(instance ->
			instance.group(
					AttackPlacement.Mode.CODEC.optionalFieldOf("mode", AttackPlacement.Mode.NORMAL).forGetter(AttackPlacement::mode),
					Codec.FLOAT.optionalFieldOf("range", AttackPlacement.DEFAULT_RANGE).forGetter(AttackPlacement::range),
					Codec.BOOL.optionalFieldOf("stop_at_entities", true).forGetter(AttackPlacement::stopAtEntities),
					Codec.FLOAT.optionalFieldOf("stop_margin", AttackPlacement.DEFAULT_MARGIN).forGetter(AttackPlacement::stopMargin)
	).apply(instance, AttackPlacement::new)));

	/// The range used when none is given.
	public static final float DEFAULT_RANGE = 12.0F;
	/// The furthest a hitbox may be carried.
	public static final float MAX_RANGE = 64.0F;
	/// Default gap kept when the placement [stops at entities](#stopAtEntities).
	public static final float DEFAULT_MARGIN = 0.5F;

	/// Whether the hitbox is carried toward the cursor.
	public boolean followsCursor() {
		return mode == Mode.CURSOR;
	}

	/**
	 * Only the mode decides emptiness: a NORMAL placement with a custom range or margin still
	 * counts as empty.
	 */
	public boolean isEmpty() {
		return mode == Mode.NORMAL;
	}

	/// The range clamped to between zero and [#MAX_RANGE].
	public float clampedRange() {
		// For example, a range of 100 becomes 64 and -3 becomes 0.
		return Math.clamp(range, 0.0F, MAX_RANGE);
	}

	/// Everything that changes where the box is built; empty when the placement is the default, so
	/// it stays out of every other attack's signature.
	public String signature() {
		// Uses the clamped range, so ranges 64 and 100 give the same signature. The margin is not
		// clamped. For example, CURSOR, range 100, stopping at entities, margin 0.5 gives
		// "pcursor64.0e0.5".
		return isEmpty() ? "" : "p" + mode.method_15434() + clampedRange() + (stopAtEntities ? "e" : "") + stopMargin;
	}

	public enum Mode implements class_3542 {
		/// The default: the hitbox starts from the player.
		NORMAL("normal"),
		/// The hitbox is carried toward the cursor, up to the placement's range.
		CURSOR("cursor");

		/**
		 * Immutable, in declaration order.
		 */
		public static final List<Mode> ALL = List.of(Mode.values());
		public static final Codec<Mode> CODEC = class_3542.method_28140(Mode::values);

		private final String name;

		Mode(String name) {
			this.name = name;
		}

		@Override
		public String method_15434() {
			return this.name;
		}
	}
}
