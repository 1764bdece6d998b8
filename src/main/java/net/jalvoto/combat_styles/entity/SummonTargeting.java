/*
 * Names which summons an order applies to, is parsed leniently from config strings, and filters
 * summons by stance and by whether they are temporary.
 */
package net.jalvoto.combat_styles.entity;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public enum SummonTargeting {
    ALL,

    SINGLE,

    RANDOM,

    ANCHORED,

    TEMPORARY,

    NEAREST;

    /**
     * Decoding never fails, because unknown strings become ALL through byName.
     */
    public static final Codec<SummonTargeting> CODEC =
            Codec.STRING.xmap(SummonTargeting::byName, SummonTargeting::key);

    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Blank or unknown names fall back to ALL, and any namespace prefix is dropped, so "
     * mod:Nearest " trims to "mod:Nearest", strips to "Nearest" and parses as NEAREST.
     */
    public static SummonTargeting byName(String name) {
        if (name == null || name.isBlank()) return ALL;
        String bare = name.trim();
        int colon = bare.indexOf(':');
        if (colon >= 0) bare = bare.substring(colon + 1);
        try {
            return valueOf(bare.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return ALL;
        }
    }

    public boolean accepts(ConfigurableSummon summon) {
        // The stance check runs first, so CROWNED, HELD and INDEPENDENT summons are rejected under
        // every mode.
        if (!summon.stance().canBeOrdered()) return false;
        return switch (this) {
            case ANCHORED -> !summon.temporary();
            case TEMPORARY -> summon.temporary();
            default -> true;
        };
    }

    public static List<String> keys() {
        List<String> found = new ArrayList<>();
        for (SummonTargeting mode : values()) found.add(mode.key());
        return List.copyOf(found);
    }

    public boolean commandsOne() {
        return this == SINGLE || this == RANDOM || this == NEAREST;
    }
}
