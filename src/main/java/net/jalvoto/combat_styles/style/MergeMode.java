package net.jalvoto.combat_styles.style;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.class_3542;

/**
 * How a contributed value combines with an existing one.
 *
 * <ul>
 *   <li> {@link #REPLACE} the contributed value replaces the existing one</li>
 *   <li> {@link #ADD} the two values are added</li>
 *   <li> {@link #MULTIPLY} the two values are multiplied</li>
 * </ul>
 *
 * <p> Wire form: the bare lowercase name.
 */
public enum MergeMode implements class_3542 {

    /// The contributed value wins outright.
    REPLACE,

    /// Contributed value plus the existing value.
    ADD,

    /// Contributed value times the existing value.
    MULTIPLY;

    /**
     * The wire form (bare lowercase name).
     */
    public static final Codec<MergeMode> CODEC = class_3542.method_28140(MergeMode::values);

    /**
     * The next mode around the cycle.
     */
    public MergeMode next() {
        // Cycle order is the declaration order: REPLACE, then ADD, then MULTIPLY, then REPLACE
        // again. For example, MULTIPLY (ordinal 2) gives (2 + 1) % 3 = 0, which is REPLACE.
        return values()[(ordinal() + 1) % values().length];
    }

    /**
     * Whether this mode combines with the existing value (any mode but {@link #REPLACE}).
     */
    public boolean stacks() {
        // REPLACE is the only mode that ignores the existing value.
        return this != REPLACE;
    }

    @Override
    public String method_15434() {
        return name().toLowerCase(Locale.ROOT);
    }
}
