package net.jalvoto.combat_styles.actor;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.bettercombat.api.AttackHand;
import net.bettercombat.api.ComboState;
import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.logic.PlayerAttackHelper;
import net.bettercombat.logic.TargetHelper;
import net.bettercombat.logic.WeaponRegistry;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_5134;
import net.jalvoto.combat_styles.api.CombatActorSource;
import net.jalvoto.combat_styles.api.EquipmentSource;
import net.jalvoto.combat_styles.config.CombatStylesConfig;
import net.jalvoto.combat_styles.equipment.WornItems;
import net.jalvoto.combat_styles.style.SequenceService;
import net.jalvoto.combat_styles.style.SwingHolder;

import org.jetbrains.annotations.Nullable;

/**
 * The seam between a living entity that can strike and the combat pipeline:
 * answers the player-specific Better Combat questions for players and gives
 * mobs equivalent answers.
 */
public final class CombatActors {

    /** Conditions a mob's single held weapon can satisfy; attacks carrying any
     * other condition are only used when no attack qualifies. */
    private static final Set<WeaponAttributes.Condition> SINGLE_WEAPON = EnumSet.of(
            WeaponAttributes.Condition.NOT_DUAL_WIELDING,
            WeaponAttributes.Condition.NO_OFFHAND_ITEM,
            WeaponAttributes.Condition.MAIN_HAND_ONLY,
            WeaponAttributes.Condition.NOT_MOUNTED);

    private static final float TICKS_PER_SECOND = 20f;
    /** Floor for a mob's attack speed so the cooldown stays bounded. */
    private static final double SLOWEST_ATTACK_SPEED = 0.05;
    private static final double DEFAULT_ATTACK_SPEED = 1.0D;
    private static final int FIRST_COMBO = 1;
    /**
     * Registration may run while lookups iterate; each iteration sees a snapshot. Registration
     * order decides which source answers first.
     */
    private static final List<CombatActorSource> ACTOR_SOURCES = new CopyOnWriteArrayList<>();
    private static final List<EquipmentSource> EQUIPMENT_SOURCES = new CopyOnWriteArrayList<>();

    private CombatActors() {}

    /** Register an addon source for living entities that should enter AttackPipeline. */
    public static void registerActorSource(CombatActorSource source) {
        // Null sources are ignored.
        if (source != null) ACTOR_SOURCES.add(source);
    }

    /** Register an addon source for worn equipment. */
    public static void registerEquipmentSource(EquipmentSource source) {
        if (source != null) EQUIPMENT_SOURCES.add(source);
    }

    /**
     * The moveset id to resolve actions against, or {@code null} for a
     * {@code null} entity.
     *
     * <p>Players always return their own UUID. Mobs return the moveset id from
     * the first registered source that has one, else their own UUID.
     */
    @Nullable
    public static UUID movesetOf(@Nullable class_1309 entity) {
        if (entity == null) return null;
        // Players never consult registered sources.
        if (entity instanceof class_1657) return entity.method_5667();
        UUID registered = registeredMoveset(entity);
        return registered != null ? registered : entity.method_5667();
    }

    /** Is this a living, non-player combat actor with a registered moveset? */
    public static boolean registered(@Nullable class_1309 entity) {
        return entity != null && !(entity instanceof class_1657) && registeredMoveset(entity) != null;
    }

    /** May this living entity enter the mob combat pipeline? Registered mobs
     * always may; other mobs only with mob combat styles enabled and a styled
     * main-hand item or worn items. Players never do. */
    public static boolean inPipeline(@Nullable class_1309 entity) {
        if (entity == null || entity instanceof class_1657) return false;
        if (registered(entity)) return true;
        // Registration is checked first, so the config switch never keeps a registered mob out.
        return CombatStylesConfig.get().mobCombatStyles()
                && (SequenceService.isStyled(entity.method_6047()) || !WornItems.of(entity).isEmpty());
    }

    @Nullable
    public static EquipmentSource equipmentSourceFor(class_1309 entity) {
        // The first source that applies wins, in registration order. Null when none applies.
        for (EquipmentSource source : EQUIPMENT_SOURCES) {
            if (source.appliesTo(entity)) return source;
        }
        return null;
    }

    // Melee damage --------------------------------------------------------------

    /** The damage source a swing resolves to: a player melee source for a player,
     * a mob melee source for anything else. */
    public static class_1282 meleeSource(class_1309 attacker) {
        return attacker instanceof class_1657 player
                ? attacker.method_48923().method_48802(player)
                : attacker.method_48923().method_48812(attacker);
    }

    // Melee attack dispatch -----------------------------------------------------

    /**
     * The hand a melee swing resolves against. A player reads Better Combat's
     * {@link PlayerAttackHelper#getCurrentAttack}; anything else reads
     * {@link WeaponRegistry} directly and picks the attack for the combo index
     * from its usable attacks.
     */
    @Nullable
    public static AttackHand currentAttack(class_1309 attacker, int combo) {
        if (attacker instanceof class_1657 player) {
            return PlayerAttackHelper.getCurrentAttack(player, combo);
        }
        class_1799 stack = attacker.method_6047();
        // Scope the holder to the mob across the weapon lookup.
        var previous = SwingHolder.swap(attacker);
        WeaponAttributes attributes;
        try {
            attributes = WeaponRegistry.getAttributes(stack);
        } finally {
            SwingHolder.restore(previous);
        }
        List<WeaponAttributes.Attack> attacks = usableAttacks(attributes);
        // No usable attacks means no attack hand, and callers get null.
        if (attacks.isEmpty()) return null;
        // floorMod keeps any combo in range. With 3 attacks, combo 4 picks 1 and combo -1 picks 2.
        // ComboState is 1-based, so index 2 becomes (3, 3).
        int index = Math.floorMod(combo, attacks.size());
        WeaponAttributes.Attack attack = attacks.get(index);
        return new AttackHand(attack, new ComboState(index + 1, attacks.size()), false, attributes, stack);
    }

    /** Whether the attacker is dual-wielding. Only players are considered. */
    public static boolean dualWielding(class_1309 attacker) {
        return attacker instanceof class_1657 player && PlayerAttackHelper.isDualWielding(player);
    }

    /** Whether the attacker's swing should resolve off-hand this combo. Only
     * players ever do. */
    public static boolean attacksWithOffHand(class_1309 attacker, int combo) {
        return attacker instanceof class_1657 player
                && PlayerAttackHelper.shouldAttackWithOffHand(player, combo);
    }

    /** The swing's cooldown in ticks. A player reads the Better Combat-capped
     * cooldown; anything else derives it from its attack-speed attribute. */
    public static float attackCooldownTicks(class_1309 attacker) {
        if (attacker instanceof class_1657 player) {
            return PlayerAttackHelper.getAttackCooldownTicksCapped(player);
        }
        class_1324 speed = attacker.method_5996(class_5134.field_23723);
        // Floor the speed so a zero, negative or tiny value can't blow up the cooldown.
        double perSecond = speed == null ? DEFAULT_ATTACK_SPEED
                : Math.max(SLOWEST_ATTACK_SPEED, speed.method_6194());
        return (float) (TICKS_PER_SECOND / perSecond);
    }

    /** Whether the attacker may strike the target. A player uses Better Combat's
     * relation check; anything else may strike any entity other than itself and
     * its teammates. */
    public static boolean hitAllowed(class_1309 attacker, class_1297 target) {
        if (attacker instanceof class_1657 player) {
            return TargetHelper.isHitAllowed(false, TargetHelper.getRelation(player, target));
        }
        // A mob never strikes itself or anything it counts as a teammate.
        return target != attacker && !attacker.method_5722(target);
    }

    @Nullable
    private static UUID registeredMoveset(class_1309 entity) {
        for (CombatActorSource source : ACTOR_SOURCES) {
            UUID moveset = source.movesetOf(entity);
            if (moveset != null) return moveset;
        }
        return null;
    }

    /** The attacks whose conditions a single held weapon satisfies, or every
     * attack when none does. */
    private static List<WeaponAttributes.Attack> usableAttacks(@Nullable WeaponAttributes attributes) {
        // Null attributes or a null attack list yield no attacks.
        if (attributes == null || attributes.attacks() == null) return List.of();
        List<WeaponAttributes.Attack> all = new ArrayList<>();
        List<WeaponAttributes.Attack> usable = new ArrayList<>();
        for (WeaponAttributes.Attack attack : attributes.attacks()) {
            // Null entries are left out of both lists.
            if (attack == null) continue;
            all.add(attack);
            if (singleWeapon(attack.conditions())) usable.add(attack);
        }
        // Falls back to every attack so a weapon whose attacks all need other conditions can still
        // swing.
        return usable.isEmpty() ? all : usable;
    }

    private static boolean singleWeapon(@Nullable WeaponAttributes.Condition[] conditions) {
        // Null conditions count as unconditional, and null entries inside the array are ignored.
        if (conditions == null) return true;
        for (WeaponAttributes.Condition condition : conditions) {
            if (condition != null && !SINGLE_WEAPON.contains(condition)) return false;
        }
        return true;
    }
}
