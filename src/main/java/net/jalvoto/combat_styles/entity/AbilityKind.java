package net.jalvoto.combat_styles.entity;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.class_3542;

/**
 * The shape of an ability — <em>is it a verb or part of you</em>.
 *
 * <p>{@link #ACTIVE} is something a body does; {@link #PASSIVE} is something
 * that reacts on its own to a {@linkplain PassiveTrigger trigger}.
 */
public enum AbilityKind implements class_3542 {
    /** Something the host runs. */
    ACTIVE,
    /** A reaction to a trigger. */
    PASSIVE;

    /**
     * method_15434 supplies the lower-cased constant name, for example ACTIVE as active, so
     * renaming a constant changes what this codec reads and writes.
     */
    public static final Codec<AbilityKind> CODEC = class_3542.method_28140(AbilityKind::values);

    @Override
    public String method_15434() {
        return name().toLowerCase(Locale.ROOT);
    }
}
