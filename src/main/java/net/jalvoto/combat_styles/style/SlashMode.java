package net.jalvoto.combat_styles.style;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.class_3542;

/**
 * How a {@link SlashPlacement} resolves into its strike.
 *
 * <p>An absent mode on disk means {@code PARTICLE}.
 */
public enum SlashMode implements class_3542 {
    /** Renders the arc particle and deals nothing extra. */
    PARTICLE,

    /** Deals an {@link ExtraAttack} hit and renders nothing. */
    ATTACK,

    /** Arc plus hit. */
    BOTH;

    /**
     * The codec writes and reads each constant under the lowercase string returned by
     * method_15434, so renaming a constant changes its value on disk.
     */
    public static final Codec<SlashMode> CODEC = class_3542.method_28140(SlashMode::values);

    /** {@code false} for {@code ATTACK}. */
    public boolean spawnsParticle() {
        return this != SlashMode.ATTACK;
    }

    public boolean dealsDamage() {
        return this != SlashMode.PARTICLE;
    }

    /** Cycles {@code PARTICLE -> ATTACK -> BOTH} and back to the start. */
    public SlashMode next() {
        SlashMode[] all = values();
        // After the last constant this wraps to ordinal 0. A newly added constant joins the cycle
        // in declaration order.
        return all[(ordinal() + 1) % all.length];
    }

    @Override
    public String method_15434() {
        // Locale.ROOT fixes the lowercasing, so the name comes out the same under any default
        // locale.
        return name().toLowerCase(Locale.ROOT);
    }
}
