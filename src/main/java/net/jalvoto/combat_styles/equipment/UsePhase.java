/*
 * Names the phases of a use: ANY and EVERY act as wildcards, and START, CHANNEL and RELEASE are
 * the concrete phases, parsed leniently from strings.
 */
package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.class_3542;

public enum UsePhase implements class_3542 {
    ANY,
    EVERY,
    START,
    CHANNEL,
    RELEASE;

    public static final Codec<UsePhase> CODEC = Codec.STRING.xmap(UsePhase::byName, UsePhase::serializedName);

    /**
     * Fallback is ANY, so an unrecognized name such as "relase" turns into a wildcard instead of
     * an error.
     */
    public static UsePhase byName(String name) {
        if (name == null || name.isBlank()) {
            return ANY;
        }
        String wanted = name.trim().toUpperCase(Locale.ROOT);
        for (UsePhase phase : values()) {
            if (phase.name().equals(wanted)) {
                return phase;
            }
        }
        return ANY;
    }

    public String serializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String method_15434() {
        return serializedName();
    }

    /**
     * A wildcard accepts every phase; a concrete phase accepts only itself.
     */
    public boolean accepts(UsePhase actual) {
        return this == ANY || this == EVERY || this == actual;
    }
}
