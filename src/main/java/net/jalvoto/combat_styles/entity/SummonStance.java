/*
 * Classifies a summon into one of five stances and answers, for each stance, whether it follows,
 * can take orders, counts as idle or keeps its position.
 */
package net.jalvoto.combat_styles.entity;

import java.util.Locale;

import net.minecraft.class_1657;

public enum SummonStance {
    CROWNED,

    LOOSE,

    SHOULDERED,

    HELD,

    INDEPENDENT;

    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Checks run in priority order, so a crowned summon stays CROWNED even while acting; a null
     * summon falls back to SHOULDERED, and INDEPENDENT is never returned here.
     */
    public static SummonStance of(ConfigurableSummon summon,
            class_1657 owner, boolean rallied) {
        if (summon == null) return SHOULDERED;
        if (summon.inCrown()) return CROWNED;
        if (summon.acting()) return HELD;
        return summon.temporary() && !rallied ? LOOSE : SHOULDERED;
    }

    public boolean follows() {
        return this == LOOSE || this == SHOULDERED || this == INDEPENDENT;
    }

    public boolean canBeOrdered() {
        return this != CROWNED && this != HELD && this != INDEPENDENT;
    }

    public boolean idle() {
        return this == LOOSE || this == SHOULDERED || this == INDEPENDENT;
    }

    public boolean holdsPosition() {
        return this == HELD || this == CROWNED;
    }
}
