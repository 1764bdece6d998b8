/*
 * Lists where a slash effect is anchored and which of three behaviours each anchor has: following
 * the hitbox, world alignment and target tracking. Each constant keeps a lowercase name that
 * method_15434 returns and translationKey builds on.
 */
package net.jalvoto.combat_styles.style;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.class_3542;

public enum SlashAnchor implements class_3542 {
    // Anchored to the held weapon.
    WEAPON("weapon"),

    // Follows the hitbox.
    HITBOX("hitbox"),

    // Anchored at the player, world-aligned.
    PLAYER("player"),

    // Follows the hitbox, world-aligned, and tracks the target.
    TARGET("target");

    private static final String KEY_PREFIX = "anchor.combat_styles.";

    public static final List<SlashAnchor> ALL = List.of(values());

    /**
     * The codec is built by method_28140 from values().
     */
    public static final Codec<SlashAnchor> CODEC = class_3542.method_28140(SlashAnchor::values);

    private final String name;

    SlashAnchor(String name) {
        this.name = name;
    }

    @Override
    public String method_15434() {
        return name;
    }

    public SlashAnchor next() {
        // This cycles in declaration order, and TARGET wraps round to WEAPON.
        return ALL.get((ordinal() + 1) % ALL.size());
    }

    public boolean followsHitbox() {
        return this == HITBOX || this == TARGET;
    }

    public boolean worldAligned() {
        return this == PLAYER || this == TARGET;
    }

    public boolean tracksTarget() {
        // TARGET is the only constant for which all three predicates hold.
        return this == TARGET;
    }

    public String translationKey() {
        // Example: HITBOX yields anchor.combat_styles.hitbox.
        return KEY_PREFIX + name;
    }
}
