package net.jalvoto.combat_styles.affix;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.class_3542;

/**
 * The reference an affix-summoned group spawns around.
 *
 * <p>Most anchors are the wielder's own; [TARGET] is the one anchor that resolves to the
 * entity the attack struck.
 */
public enum SpawnAnchor implements class_3542 {
	/** At the wielder. */
	PLAYER("player"),
	/** The wielder's eye line. */
	EYES("eyes"),
	/** The wielder's feet. */
	FEET("feet"),
	/** At the entity the attack struck. */
	TARGET("target"),
	/** At the wielder's main hand. */
	MAIN_HAND("main_hand"),
	/** At the wielder's off hand. */
	OFF_HAND("off_hand");

	/**
	 * Declaration order; next cycles in this order, so reordering the constants changes the cycle.
	 */
	public static final List<SpawnAnchor> ALL = List.of(values());
	public static final Codec<SpawnAnchor> CODEC = class_3542.method_28140(SpawnAnchor::values);

	private final String name;

	SpawnAnchor(String name) {
		this.name = name;
	}

	@Override
	public String method_15434() {
		return name;
	}

	/** Steps to the next anchor, wrapping around after the last. */
	public SpawnAnchor next() {
		// Wraps around, so OFF_HAND steps back to PLAYER.
		return ALL.get((ordinal() + 1) % ALL.size());
	}

	/** True when this anchor resolves to the struck entity. */
	public boolean usesTarget() {
		return this == TARGET;
	}

	/** True when this anchor follows a hand. */
	public boolean isHand() {
		return this == MAIN_HAND || this == OFF_HAND;
	}
}
