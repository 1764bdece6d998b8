package net.jalvoto.combat_styles.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.jalvoto.combat_styles.config.SummonTuning;

/**
 * Finds a player's living summons of every type inside the roster radius, by
 * ownership rather than by species.
 */
public final class SummonRoster {
    private SummonRoster() {
    }

    /// Owned configurable summons in range that are neither removed nor fading.
    public static List<ConfigurableSummon> of(class_1657 player) {
        if (player == null) {
            return List.of();
        }
        List<ConfigurableSummon> found = new ArrayList<>();
        // The box grows by rosterRadius on every side. It is a cube, so summons in its corners are
        // farther away than rosterRadius.
        class_238 box = player.method_5829().method_1014(SummonTuning.get().rosterRadius);
        for (class_1297 entity : player.method_37908().method_8333(player, box,
            candidate -> candidate instanceof ConfigurableSummon)) {
            ConfigurableSummon summon = (ConfigurableSummon) entity;
            if (!entity.method_31481() && !summon.fading() && summon.ownedBy(player)) {
                found.add(summon);
            }
        }
        // Returns an unmodifiable copy, so callers cannot change the result.
        return List.copyOf(found);
    }

    /// The summons a command may act on right now: able to act and matching the
    /// order's targeting.
    public static List<ConfigurableSummon> available(class_1657 player, SummonTargeting targeting) {
        // A null targeting is treated as ALL.
        SummonTargeting mode = targeting == null ? SummonTargeting.ALL : targeting;
        List<ConfigurableSummon> free = new ArrayList<>();
        for (ConfigurableSummon summon : of(player)) {
            if (summon.canAct() && mode.accepts(summon)) {
                free.add(summon);
            }
        }
        return List.copyOf(free);
    }

    /// The player's summons that are of one type.
    public static <T extends ConfigurableSummon> List<T> ofType(class_1657 player, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (ConfigurableSummon summon : of(player)) {
            // isInstance also accepts subclasses of the requested type.
            if (type.isInstance(summon)) {
                found.add(type.cast(summon));
            }
        }
        return List.copyOf(found);
    }

    /// All of the player's configurable summons, whatever their type.
    public static int count(class_1657 player) {
        // Counts only configurable summons. Owner-stamped entities are counted only by
        // count(player, true).
        return of(player).size();
    }

    /// Every living summon the player owns, owner-stamped entities included as well
    /// as configurable summons.
    public static List<class_1297> all(class_1657 player) {
        if (player == null) {
            return List.of();
        }
        List<class_1297> found = new ArrayList<>();
        class_238 box = player.method_5829().method_1014(SummonTuning.get().rosterRadius);
        for (class_1297 entity : player.method_37908().method_8333(player, box,
            candidate -> SummonOwner.isSummon(candidate) || candidate instanceof ConfigurableSummon)) {
            // Unlike of, this also drops entities that fail method_5805.
            if (entity.method_31481() || !entity.method_5805()) {
                continue;
            }
            // Configurable summons are judged by their own ownedBy and fading. Other entities are
            // judged by the SummonOwner stamp.
            if (entity instanceof ConfigurableSummon summon) {
                if (!summon.fading() && summon.ownedBy(player)) {
                    found.add(entity);
                }
            } else if (SummonOwner.ownedBy(entity, player)) {
                found.add(entity);
            }
        }
        return List.copyOf(found);
    }

    public static int count(class_1657 player, boolean everySummon) {
        return everySummon ? all(player).size() : count(player);
    }
}
