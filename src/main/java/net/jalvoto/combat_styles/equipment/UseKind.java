/*
 * Lists the three ways a use can be performed, parses them leniently, and reports for each kind
 * which phases it emits, which phase completes it, and whether it holds or repeats.
 */
package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.class_3542;

public enum UseKind implements class_3542 {
    PRESS,
    CHARGE,
    CHANNEL;

    /**
     * Decodes through byName, so an unknown string becomes PRESS instead of failing to decode.
     */
    public static final Codec<UseKind> CODEC = Codec.STRING.xmap(UseKind::byName, UseKind::serializedName);

    /**
     * Matching trims and ignores case, so " Charge " gives CHARGE; null, blank or unknown names
     * give PRESS.
     */
    public static UseKind byName(String name) {
        if (name == null || name.isBlank()) {
            return PRESS;
        }
        String wanted = name.trim().toUpperCase(Locale.ROOT);
        for (UseKind kind : values()) {
            if (kind.name().equals(wanted)) {
                return kind;
            }
        }
        return PRESS;
    }

    public String serializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String method_15434() {
        return serializedName();
    }

    public boolean holds() {
        return this != PRESS;
    }

    public boolean repeats() {
        return this == CHANNEL;
    }

    public boolean completesOnRelease() {
        return this == CHARGE;
    }

    public UsePhase completion() {
        return switch (this) {
            case PRESS -> UsePhase.START;
            case CHARGE -> UsePhase.RELEASE;
            case CHANNEL -> UsePhase.CHANNEL;
        };
    }

    /**
     * The wildcards ANY and EVERY are always emitted. PRESS emits only START, CHARGE adds RELEASE,
     * and CHANNEL emits START, CHANNEL and RELEASE.
     */
    public boolean emits(UsePhase phase) {
        if (phase == UsePhase.ANY || phase == UsePhase.EVERY) {
            return true;
        }
        return switch (this) {
            case PRESS -> phase == UsePhase.START;
            case CHARGE -> phase == UsePhase.START || phase == UsePhase.RELEASE;
            case CHANNEL -> phase == UsePhase.START || phase == UsePhase.CHANNEL
                    || phase == UsePhase.RELEASE;
        };
    }
}
