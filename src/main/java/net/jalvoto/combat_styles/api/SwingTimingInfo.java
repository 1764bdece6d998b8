package net.jalvoto.combat_styles.api;

import net.minecraft.class_1657;

/** Control over a player's swing timing. */
public interface SwingTimingInfo {
	/** Identity — no change to the timing. */
	float NEUTRAL = 1f;

	/** Lower bound for a swing-duration multiplier. */
	float MIN_MULTIPLIER = 0.05f;

	/** Upper bound for a swing-duration multiplier. */
	float MAX_MULTIPLIER = 4f;

	/** Lower bound for a swing's duration after scaling, in ticks. */
	float MIN_SWING_TICKS = 2f;

	/** The clamped cooldown multiplier for the player. */
	float cooldownMultiplier(class_1657 player);

	/** The multiplier applied to the player's current swing. */
	float thisSwingMultiplier(class_1657 player);

	/** The pending multiplier. */
	float pendingMultiplier(class_1657 player);

	/** How many swings the pending multiplier still applies to. */
	int pendingSwings(class_1657 player);

	/** The hitbox shape tied to the pending swings. */
	String pendingHitbox(class_1657 player);

	/** Reports whether a multiplier is pending for the player. */
	boolean hasPending(class_1657 player);

	/** The player's current swing index. */
	long swingIndex(class_1657 player);

	/** Reports whether Better Combat is treating this player as dual wielding. */
	boolean dualWielding(class_1657 player);

	/** Reports whether the swing at a combo count used the off hand. */
	boolean swungWithOffHand(class_1657 player, int comboCount);

	/** Resolves the sequence slot at a combo count. */
	int sequenceSlot(class_1657 player, int comboCount, int sequenceSize);

	/** Scales the player's current swing. */
	void scaleThisSwing(class_1657 player, float multiplier);

	/** Hastens the following swings, optionally restricted to a hitbox shape. */
	void hastenNextSwings(class_1657 player, float multiplier, int consumeAfterSwings, String hitboxShape);

	/** Drops the player's pending swing timing state. */
	void clear(class_1657 player);
}
