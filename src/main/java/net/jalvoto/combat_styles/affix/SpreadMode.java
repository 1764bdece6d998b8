package net.jalvoto.combat_styles.affix;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.class_3542;

/** How a spell's projectiles spread out. */
public enum SpreadMode implements class_3542 {
    /**
     * These strings are what method_15434 returns and what CODEC reads and writes, so renaming one
     * changes what data files must say.
     */
    RANDOM("random"),
    FAN("fan"),
    RING("ring"),
    LINE("line");

    /**
     * ALL follows declaration order, so next() goes random, fan, ring, line and back to random.
     * Reordering the constants changes that cycle.
     */
    public static final List<SpreadMode> ALL = List.of(values());
    public static final Codec<SpreadMode> CODEC = class_3542.method_28140(SpreadMode::values);

    private final String name;

    SpreadMode(String name) { this.name = name; }

    @Override
    public String method_15434() { return name; }

    /** The next mode in the cycle, wrapping. */
    public SpreadMode next() { return ALL.get((ordinal() + 1) % ALL.size()); }

    /** Scatters each shot's own aim. */
    public boolean scattersDirection() { return this == RANDOM; }

    /** Spaces the shots evenly. */
    public boolean spacesEvenly() { return this == FAN || this == RING; }

    /** Offsets each shot's launch origin. */
    public boolean offsetsOrigin() { return this == LINE; }
}
