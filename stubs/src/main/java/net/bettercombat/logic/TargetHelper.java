// Stand-in for Better Combat's TargetHelper; not that mod's code.
package net.bettercombat.logic;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;

/** Who a player may hit. */
public final class TargetHelper {
    private TargetHelper() {}

    public enum Relation { FRIENDLY, NEUTRAL, HOSTILE }

    /**
     * This stub fixes the relations, with teammates friendly and other living entities hostile,
     * while Better Combat reads them from its config.
     */
    public static Relation getRelation(class_1657 attacker, class_1297 target) {
        if (target == attacker) return Relation.FRIENDLY;
        if (target instanceof class_1657 && attacker.method_5722(target)) return Relation.FRIENDLY;
        return target instanceof class_1309 ? Relation.HOSTILE : Relation.NEUTRAL;
    }

    /** Direct hits (the aimed target) may strike neutrals; sweep hits only hostiles. */
    public static boolean isHitAllowed(boolean direct, Relation relation) {
        return switch (relation) {
            case FRIENDLY -> false;
            case NEUTRAL -> direct;
            case HOSTILE -> true;
        };
    }
}
