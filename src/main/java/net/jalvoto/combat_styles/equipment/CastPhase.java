package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.class_3542;

/**
 * The phase of a cast. {@code casting} is a sampled state; {@code cast} and {@code channel} are
 * events.
 */
public enum CastPhase implements class_3542 {
    /** While it is being cast. Observes a state instead of catching a moment. */
    CASTING,

    /** The cast event. */
    CAST,

    /** The channel event. */
    CHANNEL;

    /** Written by lower-case name; an unknown or blank name reads as {@link #CASTING}. */
    public static final Codec<CastPhase> CODEC = Codec.STRING.xmap(
            CastPhase::byName, CastPhase::serializedName
    );

    /**
     * The match ignores case and surrounding spaces, so " Cast " reads as CAST. An unknown name
     * falls back to CASTING instead of failing, so a misspelled phase silently becomes the sampled
     * phase.
     */
    public static CastPhase byName(String name) {
        if (name == null || name.isBlank()) return CASTING;
        String wanted = name.trim().toUpperCase(Locale.ROOT);
        for (CastPhase phase : values()) {
            if (phase.name().equals(wanted)) return phase;
        }
        return CASTING;
    }

    /**
     * This is lower-case so it round-trips through byName.
     */
    public String serializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String method_15434 () {
        return serializedName();
    }

    /** The per-cast events; {@code casting} is sampled. */
    public boolean event() {
        return this != CASTING;
    }
}
