package net.jalvoto.combat_styles.affix;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_1282;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2749;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.actor.CombatActors;
import net.jalvoto.combat_styles.damage.CritRolls;
import net.jalvoto.combat_styles.damage.DamageDealer;
import net.jalvoto.combat_styles.damage.DamageSpec;
import net.jalvoto.combat_styles.damage.ScaledNumber;
import net.jalvoto.combat_styles.debug.CombatDebug;
import net.jalvoto.combat_styles.entity.AbilityHosts;
import net.jalvoto.combat_styles.entity.AbilityRegistry;
import net.jalvoto.combat_styles.entity.SummonLifecycle;
import net.jalvoto.combat_styles.entity.SummonOrders;
import net.jalvoto.combat_styles.entity.SummonSpawner;
import net.jalvoto.combat_styles.equipment.ClientSwing;
import net.jalvoto.combat_styles.equipment.CombatState;
import net.jalvoto.combat_styles.equipment.DashGlide;
import net.jalvoto.combat_styles.equipment.DodgeState;
import net.jalvoto.combat_styles.equipment.IFrameState;
import net.jalvoto.combat_styles.style.StyleRegistry;

/**
 * The side effects a style's affixes can produce on a swing: conditions, costs, cooldowns,
 * attribute bonuses, movement, healing, shields and the like.
 */
public final class AffixMechanics {
    /** Separates the parts of a composite lookup key. */
    private static final String KEY_SEPARATOR = "|";

    /** How many blocks below and above a blink destination are searched for open space. */
    private static final int BLINK_SEARCH_DEPTH = 4;

    /** How far a blink stops short of an obstruction, so the body never clips into the wall. */
    private static final double BLINK_WALL_MARGIN = 0.35;

    /** The permission level a command run as the server is given. */
    private static final int COMMAND_PERMISSION = 2;

    /** The furthest a dash may travel horizontally, in blocks. */
    public static final double MAX_DASH_FORWARD = 128.0;

    /** The highest a dash may lift a player, in blocks. */
    public static final double MAX_DASH_UPWARD = 64.0;

    /** The fastest, in blocks per tick, a dash may move a player. */
    public static final double MAX_DASH_SPEED = 4.0;

    /** Ticks the horizontal travel of a dash is spread across. */
    private static final int DASH_SPREAD_TICKS = 6;

    /** The gravity a player body falls with each tick. */
    private static final double PLAYER_GRAVITY = 0.08;

    /** Ticks in a second. */
    private static final int SECOND_IN_TICKS = 20;

    /** The least amount a heal must reach to be applied at all. */
    private static final float MINIMUM_DAMAGE = 0.01F;

    /** Ticks a stack of momentum survives without another hit to renew it. */
    private static final int STALE_MOMENTUM_TICKS = 600;

    /** The absorption a shield can top a player up to. */
    private static final float MAX_SHIELD = 20.0F;

    /** A player's consecutive-hit count and the tick it last grew. */
    private record Stacks(int count, long lastTick) {
    }

    /** Consecutive-hit counters, keyed by player. */
    private static final Map<UUID, Stacks> MOMENTUM = new ConcurrentHashMap<>();

    /** Cooldown expiry game times keyed by "player|affix" or "player|affix|slot". */
    private static final Map<String, Long> COOLDOWNS = new ConcurrentHashMap<>();

    /** Attribute modifiers still in their duration, removed once their expiry time is reached. */
    private static final List<Expiry> EXPIRING = new CopyOnWriteArrayList<>();

    /**
     * One expiring attribute modifier. The holder may be the wielder or the target, so the
     * expiry holds whichever entity the modifier was applied to, not just the player.
     */
    private record Expiry(class_1309 holder, class_6880<class_1320> attribute, class_2960 modifierId, long expiresAt,
            double perStack, class_1322.class_1323 operation, int stacks, int decayTicks) {
    }

    /** A shield's absorption, to be reclaimed from its holder once it runs out. */
    private record ShieldExpiry(class_1309 player, long expiresAt, float granted, float priorAbsorption) {
    }

    /**
     * Records compare by value, so two identical shields granted in the same tick collapse into
     * one entry.
     */
    private static final Set<ShieldExpiry> SHIELDS = ConcurrentHashMap.newKeySet();

    private AffixMechanics() {
    }

    /**
     * Whether a swing's position satisfies everything a {@code slot} rule asks of it. An empty
     * rule is met by any position.
     */
    public static boolean slotRuleMet(AffixEffects.SlotRule rule, SwingContext context) {
        if (rule == null || rule.isEmpty()) {
            return true;
        }
        // An unknown context fails every non-empty rule.
        if (!context.isKnown()) {
            return false;
        }
        if (!rule.slots().isEmpty()) {
            boolean matched = false;
            // A negative slot counts back from the end of the combo.
            for (int pick : rule.slots()) {
                // A negative pick is compared with the live position, a positive one with the slot
                // index. For example, with 4 slots, -1 matches live position 3.
                boolean hit = pick < 0
                        ? context.slotCount() + pick == context.livePosition()
                        : pick == context.slotIndex();
                if (hit) {
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                return false;
            }
        }
        if (rule.first().isPresent() && context.isFirst() != rule.first().get()) {
            return false;
        }
        if (rule.last().isPresent() && context.isLast() != rule.last().get()) {
            return false;
        }
        if (rule.afterStyle().isPresent()
                && !StyleRegistry.sameStyle(rule.afterStyle().get(), context.previousStyleId())) {
            return false;
        }
        if (rule.afterCategory().isPresent()
                && !rule.afterCategory().get().equals(context.previousCategory())) {
            return false;
        }
        return requiresMet(rule.requires(), context);
    }

    /**
     * Whether the swings before this one satisfy a {@code requires} gate. An empty requirement
     * is met by any position, including the opener.
     */
    public static boolean requiresMet(AffixEffects.Requires requires, SwingContext context) {
        if (requires == null || requires.isEmpty()) {
            return true;
        }
        List<String> preceding = context.precedingStyleIds();
        if (preceding.size() < requires.minAttacks()) {
            return false;
        }
        if (!requires.styles().isEmpty()
                && preceding.stream().noneMatch(styleId -> requires.styles().stream()
                .anyMatch(required -> StyleRegistry.sameStyle(required, styleId)))) {
            return false;
        }
        if (!requires.categories().isEmpty()) {
            List<String> categories = context.precedingCategories();
            // Every preceding category must be in the allowed list, whereas styles need only one
            // match. With no preceding categories at all, the rule fails.
            if (categories.isEmpty()) {
                return false;
            }
            for (String category : categories) {
                if (!requires.categories().contains(category)) {
                    return false;
                }
            }
        }
        if (!requires.weaponCategories().isEmpty()
                && (context.weaponCategory() == null
                || !requires.weaponCategories().contains(context.weaponCategory()))) {
            return false;
        }
        if (context.hitsLanded() < requires.hitsLanded()) {
            return false;
        }
        if (requires.sameTarget().isPresent()
                && requires.sameTarget().get() != context.sameTarget()) {
            return false;
        }
        // The same-style test is skipped for the opener. Otherwise it holds only when every
        // preceding style id is identical.
        if (requires.sameStyle().isPresent() && !preceding.isEmpty()) {
            boolean allSame = preceding.stream().distinct().count() == 1;
            if (allSame != requires.sameStyle().get()) {
                return false;
            }
        }
        return true;
    }

    /** Rolls whether a critical strike in the named group lands; it never does on the client. */
    private static boolean critLanded(String group, class_1309 player) {
        if (player.method_37908().method_8608()) {
            return false;
        }
        ScaledNumber.Crit crit = new ScaledNumber.Crit(
                Optional.of(group), Optional.empty(),
                Optional.empty(), Optional.empty(),
                Optional.empty(), Optional.empty()).effective();
        float chance = crit.chanceFor(player);
        return CritRolls.outcome(crit,
                () -> player.method_59922().method_43057() < chance);
    }

    /**
     * Whether the condition holds for the wielder and target, with no swing context; a
     * condition carrying a slot rule then fails.
     */
    public static boolean conditionMet(AffixEffects.Condition condition,
                                       class_1309 player,
                                       class_1309 target) {
        // With an unknown context, any non-empty slot rule fails.
        return conditionMet(condition, player, target, SwingContext.UNKNOWN);
    }

    /**
     * Whether the condition holds, including a {@code slot} rule judged against the swing's own
     * history. A condition naming a slot can only open on a swing that reported one.
     */
    public static boolean conditionMet(AffixEffects.Condition condition,
                                        class_1309 player,
                                        class_1309 target,
                                        SwingContext context) {
        if (condition == null || condition.isEmpty()) {
            return true;
        }
        if (!slotRuleMet(condition.slot(), context)) {
            return false;
        }
        if (!condition.damageType().isEmpty()
                && !DamageTypeMatch.matches(condition.damageType(), CombatActors.meleeSource(player))) {
            return false;
        }
        // Max health is floored at 1 to keep the ratio finite. Both bounds are strict, so a ratio
        // exactly at a threshold fails either test. For example, 6 of 20 is 0.3.
        var maxHealth = Math.max(1.0F, player.method_6063());
        var selfHealth = player.method_6032() / maxHealth;
        if (condition.selfHealthBelow().isPresent() && selfHealth >= condition.selfHealthBelow().get()) {
            return false;
        }
        if (condition.selfHealthAbove().isPresent() && selfHealth <= condition.selfHealthAbove().get()) {
            return false;
        }
        if (condition.targetHealthBelow().isPresent()) {
            if (target == null) {
                return false;
            }
            var targetHealth = target.method_6032() / Math.max(1.0F, target.method_6063());
            if (targetHealth >= condition.targetHealthBelow().get()) {
                return false;
            }
        }
        if (condition.targetHealthAbove().isPresent()) {
            if (target == null) {
                return false;
            }
            var targetHealth = target.method_6032() / Math.max(1.0F, target.method_6063());
            if (targetHealth <= condition.targetHealthAbove().get()) {
                return false;
            }
        }
        if (!condition.state().matches(player, target)) {
            return false;
        }
        if (!condition.targetEffects().isEmpty() && !afflicted(target, condition.targetEffects())) {
            return false;
        }
        if (condition.targetBurning().isPresent()
                && (target == null || target.method_5809() != condition.targetBurning().get())) {
            return false;
        }
        // Matches the type of the damage the wielder itself last took.
        if (!DamageTypeMatch.matches(condition.takenDamageType(), CombatState.lastDamageType(player))) {
            return false;
        }
        // Each crit check rolls anew. Naming both crit and critMissed makes two independent rolls.
        if (condition.crit().isPresent() && !critLanded(condition.crit().get(), player)) {
            return false;
        }
        if (condition.critMissed().isPresent() && critLanded(condition.critMissed().get(), player)) {
            return false;
        }
        // Gates on whether the wielder's last swing missed.
        return condition.onMiss().isEmpty() || condition.onMiss().get() == CombatState.lastSwingMissed(player);
    }

    /** Whether the target carries any of the named status effects. */
    private static boolean afflicted(class_1309 target, List<String> effects) {
        if (target == null) {
            return false;
        }
        for (String raw : effects) {
            var id = class_2960.method_12829(raw);
            if (id != null && class_7923.field_41174
                    .method_55841(id).map(target::method_6059).orElse(false)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the condition's wielder-side parts hold, with no incoming hit. */
    public static boolean selfConditionMet(AffixEffects.Condition condition,
                                           class_1309 player) {
        return selfConditionMet(condition, player, null);
    }

    /**
     * Whether the condition's wielder-side parts hold, with a {@code damage-type} condition
     * matched against the incoming hit. Target conditions are left out of the state test.
     */
    public static boolean selfConditionMet(AffixEffects.Condition condition,
                                           class_1309 player,
                                           class_1282 incoming) {
        if (condition == null || condition.isEmpty()) {
            return true;
        }
        if (!condition.damageType().isEmpty()
                && !DamageTypeMatch.matches(condition.damageType(), incoming)) {
            return false;
        }
        float maxHealth = Math.max(1.0F, player.method_6063());
        float selfHealth = player.method_6032() / maxHealth;
        if (condition.selfHealthBelow().isPresent() && selfHealth >= condition.selfHealthBelow().get()) {
            return false;
        }
        if (condition.selfHealthAbove().isPresent() && selfHealth <= condition.selfHealthAbove().get()) {
            return false;
        }
        // Target-side state is stripped, so no target is needed.
        if (!condition.state().withoutTarget().matches(player, null)) {
            return false;
        }
        return DamageTypeMatch.matches(condition.takenDamageType(), CombatState.lastDamageType(player));
    }

    /** A swing's identity and how many targets it has struck, so a cap lives only as long as one swing. */
    private record SwingTally(long swingId, int struck) {
    }

    /** Struck-target counts, keyed by "player|affix". */
    private static final Map<String, SwingTally> SWING_TARGETS = new ConcurrentHashMap<>();

    /**
     * Whether an affix has used up its per-swing target cap. Recording the strike when it
     * returns false is what spends the budget, so callers ask this exactly once per target.
     */
    public static boolean targetLimitReached(class_1309 player,
                                             StyleAffix affix,
                                             AffixEffects.Mechanics mechanics) {
        if (mechanics == null || !mechanics.capsTargets()) {
            return false;
        }
        long swing = CombatState.currentSwingId(player);
        String key = player.method_5667() + KEY_SEPARATOR + affix.serializedId();
        SwingTally tally = SWING_TARGETS.get(key);
        // A new swing id resets the count. With a cap of 3, the first three targets of a swing
        // pass and the fourth is refused.
        int struck = tally != null && tally.swingId() == swing ? tally.struck() : 0;
        if (struck >= mechanics.maxTargetsPerSwing()) {
            return true;
        }
        SWING_TARGETS.put(key, new SwingTally(swing, struck + 1));
        return false;
    }

    /** Whether the player is still cooling this affix down (shared or per slot). */
    public static boolean onCooldown(class_1309 player,
                                     StyleAffix affix,
                                     AffixEffects.Cooldown cooldown,
                                     int slot) {
        if (cooldown == null || cooldown.ticks() <= 0) {
            return false;
        }
        Long until = COOLDOWNS.get(cooldownKey(player, affix, cooldown, slot));
        // The cooldown is active while game time is below the stored expiry. For example, a
        // 40-tick cooldown started at tick 100 clears at tick 140, which matches the sweep in
        // tickExpiries.
        return until != null && player.method_37908().method_8510() < until;
    }

    /** Starts the cooldown after a successful proc. */
    public static void startCooldown(class_1309 player,
                                     StyleAffix affix,
                                     AffixEffects.Cooldown cooldown,
                                     int slot) {
        if (cooldown == null || cooldown.ticks() <= 0) {
            return;
        }
        COOLDOWNS.put(cooldownKey(player, affix, cooldown, slot),
                player.method_37908().method_8510() + cooldown.ticks());
    }

    private static String cooldownKey(class_1309 player,
                                      StyleAffix affix,
                                      AffixEffects.Cooldown cooldown,
                                      int slot) {
        String base = player.method_5667() + KEY_SEPARATOR + affix.serializedId();
        // A shared cooldown leaves out the slot, so every slot of the combo reads and writes the
        // same entry.
        return cooldown.shared() ? base : base + KEY_SEPARATOR + slot;
    }

    /** Whether the player carries enough to afford the resource cost. */
    public static boolean canAffordCost(class_1309 player, AffixEffects.Resource cost) {
        if (cost == null) return true;
        // Creative mode pays no costs
        if (player instanceof class_1657 sp && sp.method_31549().field_7477) {
            return true;
        }
        // When a cost does not cancel, it is always affordable. payCost then takes what it can:
        // health stops at 1 and hunger at 0.
        if (!cost.cancelIfShort()) return true;
        // Health equal to the cost counts as short, because paying it would leave nothing.
        if (cost.health() > 0 && player.method_6032() <= cost.health()) {
            return false;
        }
        if (cost.experienceLevels() > 0 && player instanceof class_1657 p &&
                p.field_7520 < cost.experienceLevels()) {
            return false;
        }
        if (cost.hunger() > 0 && player instanceof class_1657 fed &&
                fed.method_7344().method_7586() < cost.hunger()) {
            return false;
        }
        return true;
    }

    /** Pays the resource cost. Health never drops below one. */
    public static boolean payCost(class_1309 player, AffixEffects.Resource cost) {
        if (cost == null) return true;
        if (player instanceof class_1657 sp && sp.method_31549().field_7477) {
            return true;
        }
        if (!canAffordCost(player, cost)) return false;
        if (cost.health() > 0) {
            // For example, 5 health paying a cost of 8 is left at 1. This only happens when the
            // cost does not cancel.
            player.method_6033(Math.max(1.0F, player.method_6032() - cost.health()));
        }
        if (player instanceof class_1657 p) {
            if (cost.hunger() > 0) {
                p.method_7344().method_7580(Math.max(0, p.method_7344().method_7586() - cost.hunger()));
            }
            if (cost.experienceLevels() > 0) {
                p.method_7316(-cost.experienceLevels());
            }
        }
        return true;
    }

    /**
     * Applies the attribute bonuses as transient modifiers on the wielder or the target. A
     * reapplied bonus stacks up to its cap, and each expires after its duration, shedding one
     * stack at a time.
     */
    public static void applyAttributes(class_1309 player,
                                       class_1309 target,
                                       StyleAffix affix,
                                       List<AffixEffects.AttributeBonus> bonuses) {
        for (var bonus : bonuses) {
            var holder = bonus.onTarget() ? target : player;
            // A target-side bonus with no target is skipped.
            if (holder == null) continue;

            var id = class_2960.method_12829(bonus.attribute());
            if (id == null) {
                if (CombatDebug.enabled(player)) CombatDebug.skipped(player, "attribute", "unreadable id " + bonus.attribute());
                continue;
            }
            var attribute = class_7923.field_41190
                    .method_40264(class_5321.method_29179(class_7924.field_41251, id))
                    .orElse(null);
            if (attribute == null) {
                CombatStyles.LOGGER.warn("Affix {} references unknown attribute {}", affix.serializedId(), id);
                if (CombatDebug.enabled(player)) CombatDebug.skipped(player, "attribute", id + " is not registered");
                continue;
            }
            applyTimedAttribute(player, holder, affix, attribute, id, bonus);
        }
    }

    /** A single attribute bonus as an instance's modifier, stacked on reapply and timed to expire. */
    private static void applyTimedAttribute(class_1309 player,
                                            class_1309 holder, StyleAffix affix,
                                            class_6880<class_1320> attribute, class_2960 id,
                                            AffixEffects.AttributeBonus bonus) {
        // An entity without this attribute gets nothing.
        class_1324 instance = holder.method_5996(attribute);
        if (instance == null) return;
        // One modifier id per affix and attribute, so a reapply finds the earlier one. For
        // example, affix "mod:slash" on attribute path "speed" gives "affix/mod_slash/speed".
        var modifierId = CombatStyles.id("affix/" + affix.serializedId().replace(':', '_') + "/" + id.method_12832());
        var existing = instance.method_6199(modifierId);
        int stacks = 1;
        if (existing != null) {
            // The stack count is recovered from the existing modifier's amount divided by the
            // per-stack amount, plus one for this application, capped at the maximum. For example,
            // an existing 0.3 with an amount of 0.1 gives round(3) + 1 = 4 stacks. A zero amount
            // skips the division and stays at one stack.
            stacks = bonus.amount() == 0 ? 1
                    : Math.min(bonus.maxStacks(), (int) Math.round(existing.comp_2449() / bonus.amount()) + 1);
            // The stacked modifier replaces the old one under the same id, so the old one must be
            // removed before the new one is added.
            instance.method_6200(modifierId);
        }
        var operation = operationOf(bonus.operation());
        instance.method_26835(new class_1322(modifierId, bonus.amount() * stacks, operation));
        if (CombatDebug.enabled(player)) {
            CombatDebug.fired(player, "attribute", id.method_12832() + " "
                    + (bonus.amount() > 0 ? "+" : "") + bonus.amount()
                    + " x" + stacks + " for " + bonus.duration() + "t");
        }
        // Only the newest timer governs a modifier. Dropping the older entry restarts the full
        // duration on every reapply, and keeps two entries from removing the same modifier.
        EXPIRING.removeIf(expiry -> expiry.holder() == holder && expiry.modifierId().equals(modifierId));
        EXPIRING.add(new Expiry(holder, attribute, modifierId,
                holder.method_37908().method_8510() + bonus.duration(), bonus.amount(), operation, stacks,
                bonus.duration()));
    }

    /** Maps the data-facing operation name onto vanilla's. */
    public static class_1322.class_1323 operationOf(String name) {
        return switch (name.toLowerCase(Locale.ROOT)) {
            case "multiply_base", "add_multiplied_base" -> class_1322.class_1323.field_6330;
            case "multiply_total", "add_multiplied_total" -> class_1322.class_1323.field_6331;
            default -> class_1322.class_1323.field_6328;
        };
    }

    /** Drops a player's momentum, held absorption and per-swing target counts. */
    public static void forget(UUID playerId) {
        MOMENTUM.remove(playerId);
        HELD.remove(playerId);
        // The separator is part of the prefix, so one id that begins another does not match.
        // Cooldowns are left to expire on their own.
        SWING_TARGETS.keySet().removeIf(key -> key.startsWith(playerId + KEY_SEPARATOR));
    }

    /**
     * Removes expired cooldowns, momentum, shields and attribute modifiers, then ticks the
     * summons and ability hosts.
     */
    public static void tickExpiries(long gameTime) {
        // Absorption top-ups run before shields are reclaimed, so a shield expiring this tick is
        // topped up and then reclaimed in the same pass.
        COOLDOWNS.values().removeIf(until -> gameTime >= until);
        // This is a hard ceiling on momentum age. Each affix's own decay window is applied on
        // read.
        MOMENTUM.values().removeIf(stacks -> gameTime - stacks.lastTick() > STALE_MOMENTUM_TICKS);
        tickAbsorption();
        tickShields(gameTime);
        // Stepped-down entries are gathered here and added only after the pass, so this same pass
        // never sees or removes them.
        List<Expiry> decayed = new ArrayList<>();
        EXPIRING.removeIf(expiry -> {
            if (gameTime < expiry.expiresAt()) {
                return false;
            }
            var instance = expiry.holder().method_5996(expiry.attribute());
            if (instance != null) {
                instance.method_6200(expiry.modifierId());
                // One stack stepping down: the holder loses a layer rather than its whole buff.
                int remaining = expiry.stacks() - 1;
                // Each expiry sheds one stack and re-adds the rest with a fresh timer of the bonus
                // duration. For example, 3 stacks of 0.1 step to 0.2, then to 0.1, then to
                // nothing. So a full stack lasts its duration plus one more duration per extra
                // stack.
                if (remaining > 0 && expiry.perStack() != 0) {
                    instance.method_26835(new class_1322(expiry.modifierId(),
                            expiry.perStack() * remaining, expiry.operation()));
                    decayed.add(new Expiry(expiry.holder(), expiry.attribute(), expiry.modifierId(),
                            gameTime + expiry.decayTicks(), expiry.perStack(), expiry.operation(),
                            remaining, expiry.decayTicks()));
                }
            }
            return true;
        });
        EXPIRING.addAll(decayed);
        SummonSpawner.tickDespawns(gameTime);
        SummonLifecycle.tick(gameTime);
        AbilityHosts.tick(gameTime);
    }

    /** Drops the vertical component and renormalizes; null when aiming straight up or down. */
    private static class_243 flatten(class_243 aim) {
        double length = Math.sqrt(aim.field_1352 * aim.field_1352 + aim.field_1350 * aim.field_1350);
        // A look direction within 1e-4 of vertical has no usable horizontal part.
        if (length <= 1.0E-4) {
            return null;
        }
        return new class_243(aim.field_1352 / length, 0.0, aim.field_1350 / length);
    }

    /**
     * The vertical velocity (blocks per tick) that lifts a body about the given height against
     * gravity, capped at the dash speed.
     */
    private static double liftVelocity(double blocks) {
        // Solves v² = 2gh with the player gravity of 0.08, so 0.16 × height. For example, 1 block
        // gives 0.4, and the 64-block limit gives 3.2. A negative height gives a downward
        // velocity.
        double magnitude = Math.sqrt(0.16 * Math.abs(blocks));
        return Math.clamp(Math.copySign(magnitude, blocks), -MAX_DASH_SPEED, MAX_DASH_SPEED);
    }

    /**
     * Launches the wielder along the swing's aim, or toward the target. Returns whether the
     * dash chased a target that is still alive.
     *
     * <p>The horizontal travel is spread over {@link #DASH_SPREAD_TICKS} rather than given as one
     * impulse.
     */
    public static boolean applyDash(class_1309 player,
                                    AffixEffects.Dash dash,
                                    class_1309 target) {
        if (!EffectChance.rolls(player, dash.chance())) {
            return false;
        }

        class_243 direction;
        // Aims from the wielder's feet to the centre of the target's box, with the height dropped.
        if (dash.towardTarget() && target != null) {
            var toward = target.method_5829().method_1005().method_1020(player.method_19538());
            direction = flatten(toward);
        } else {
            // The declared aim is used first, and the flattened look direction only when there is
            // none.
            direction = ClientSwing.declaredAim(player);
            if (direction == null) {
                direction = flatten(player.method_5720());
            }
        }
        if (direction == null) {
            return false;
        }

        double forward = Math.clamp(dash.forward(), -MAX_DASH_FORWARD, MAX_DASH_FORWARD);
        double upward = Math.clamp(dash.upward(), -MAX_DASH_UPWARD, MAX_DASH_UPWARD);
        // For example, a forward of 12 moves 2 blocks per tick across the 6 ticks. A forward of 30
        // asks for 5 per tick, which is held to 4, so the glide stretches to ceil(30 / 4) = 8
        // ticks.
        double perTick = Math.clamp(forward / DASH_SPREAD_TICKS, -MAX_DASH_SPEED, MAX_DASH_SPEED);

        // Existing vertical motion is preserved when none is authored.
        var velocity = player.method_18798();
        player.method_18800(
                direction.field_1352 * perTick,
                upward != 0.0 ? liftVelocity(upward) : velocity.field_1351,
                direction.field_1350 * perTick);
        DashGlide.begin(player, direction, perTick,
                (int) Math.ceil(Math.abs(forward) / Math.max(1.0E-3, Math.abs(perTick))));
        player.field_6037 = true;
        IFrameState.grant(player, dash.iframes());

        return dash.towardTarget() && target != null && target.method_5805();
    }

    /** The bonus an execute grants against a target below its threshold, or zero above it. */
    public static float executeBonus(AffixEffects.Execute execute,
                                     class_1309 target,
                                     float dealt) {
        float ratio = target.method_6032() / Math.max(1.0F, target.method_6063());
        // The threshold is inclusive. An instant kill returns the target's whole remaining health
        // as the bonus.
        if (ratio > execute.healthThreshold()) {
            return 0.0F;
        }
        if (execute.instantKill()) {
            return target.method_6032();
        }
        return dealt * execute.bonusRatio();
    }

    /**
     * Chooses the entities a chain arcs to: the nearest living, hittable entity within range of
     * the previous one, up to the chain's count. The wielder and the origin are never chosen.
     */
    public static List<class_1309> chainTargets(
            class_1309 player,
            class_1309 origin,
            AffixEffects.Chain chain) {
        List<class_1309> found = new ArrayList<>();
        Set<class_1309> seen = new HashSet<>();
        // The origin is pre-marked as seen so it is never re-picked. Each hop searches around the
        // previously chosen entity, not the origin.
        seen.add(origin);
        var current = origin;
        for (int i = 0; i < chain.maxTargets(); i++) {
            var area = current.method_5829().method_1014(chain.range());
            class_1309 nearest = null;
            double nearestDistance = Double.MAX_VALUE;
            for (var candidate : player.method_37908().method_18467(class_1309.class, area)) {
                if (candidate == player || seen.contains(candidate) || !candidate.method_5805()) continue;
                if (!AffixTargets.canHit(player, candidate)) continue;
                double distance = candidate.method_5858(current);
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = candidate;
                }
            }
            if (nearest == null) break;
            found.add(nearest);
            seen.add(nearest);
            current = nearest;
        }
        return found;
    }

    /**
     * The multiplier the wielder's accumulated momentum currently stands at, without counting
     * the swing in hand.
     */
    public static float currentMomentum(class_1309 player,
                                        AffixEffects.Momentum momentum) {
        Stacks stacks = MOMENTUM.get(player.method_5667());
        if (stacks == null || player.method_37908().method_8510() - stacks.lastTick() > momentum.decayTicks()) {
            return 1.0F;
        }
        // For example, with a step of 0.1 and 3 banked hits, the multiplier stands at 1.2.
        return 1.0F + momentum.perHitRatio() * (stacks.count() - 1); // n-1 banked steps above base
    }

    /**
     * The multiplier the momentum stack reaches at this hit, advancing the stack as it does.
     * A hit after the decay window starts a fresh stack. The first hit stands at 1.0; each
     * further hit adds the step.
     */
    public static float momentumMultiplier(class_1309 player,
                                           AffixEffects.Momentum momentum) {
        long now = player.method_37908().method_8510();
        Stacks previous = MOMENTUM.get(player.method_5667());
        int count = 1;
        // The decay window is inclusive: a hit exactly decayTicks later still extends the stack.
        // The count never passes maxStacks.
        if (previous != null && now - previous.lastTick() <= momentum.decayTicks()) {
            count = Math.min(momentum.maxStacks(), previous.count() + 1);
        }
        MOMENTUM.put(player.method_5667(), new Stacks(count, now));
        return 1.0F + momentum.perHitRatio() * (count - 1);
    }

    /** Heals the wielder, or grants absorption when the heal may overheal. */
    public static void applyHeal(class_1309 player,
                                 AffixEffects.Heal heal, float dealt) {
        if (!EffectChance.rolls(player, heal.chance())) {
            return;
        }
        float amount = heal.flat() + dealt * heal.ratio();
        // A heal below 0.01 is skipped entirely.
        if (amount < MINIMUM_DAMAGE) {
            if (CombatDebug.enabled(player)) CombatDebug.skipped(player, "heal", "amount " + amount + " below the minimum");
            return;
        }
        if (heal.overheal()) {
            // Overheal becomes absorption for the default 200 ticks.
            grantAbsorption(player, amount, DEFAULT_ABSORPTION_TICKS);
        } else {
            player.method_6025(amount);
            if (CombatDebug.enabled(player)) CombatDebug.fired(player, "heal", "healed " + amount);
        }
    }

    /**
     * Applies a status effect.
     *
     * <p>Stacking adds the applied level onto whatever the target already carries, so a
     * swing that hits the same enemy repeatedly builds the effect rather than refreshing it
     * to the same strength.
     *
     * @param amplifier     the applied amplifier; 0 is level I
     * @param maxAmplifier  a ceiling on the total, or empty for none
     */
    public static void applyStatus(class_1309 target,
                                   class_6880<class_1291> holder,
                                   int duration,
                                   int amplifier,
                                   boolean stacks,
                                   Optional<Integer> maxAmplifier) {
        if (target == null || holder == null) return;
        int applied = Math.max(0, amplifier);
        if (stacks) {
            var existing = target.method_6112(holder);
            if (existing != null) {
                // Adds one level per existing level. For example, level I (0) applied onto a level
                // II effect (1) gives 0 + 1 + 1 = 2, which is level III. The new effect replaces
                // the old duration with this call's duration.
                applied += existing.method_5578() + 1; // carry the existing strength forward
            }
        }
        if (maxAmplifier.isPresent()) {
            applied = Math.min(applied, Math.max(0, maxAmplifier.get()));
        }
        target.method_6092(new class_1293(holder, duration, applied));
    }

    /** Damages the victim's held weapon and hinders them for a while. */
    public static void applyDisarm(class_1309 player,
                                   class_1309 target,
                                   AffixEffects.Disarm disarm) {
        if (!EffectChance.rolls(player, disarm.chance())) return;
        class_1799 held = target.method_6118(class_1304.field_6173);
        if (!held.method_7960() && disarm.durabilityDamage() > 0 && held.method_7963()) {
            held.method_7970(disarm.durabilityDamage(), target, class_1304.field_6173);
        }
        if (disarm.slownessSeconds() > 0) {
            target.method_6092(new class_1293(
                    class_1294.field_5901,
                    (int) (disarm.slownessSeconds() * SECOND_IN_TICKS), 1));
        }
    }

    /** Ids already warned about, so a swing that hits every tick warns once. */
    private static final Set<String> WARNED = new HashSet<>();

    /** Absorption each amplifier level of the absorption effect grants. */
    private static final float ABSORPTION_PER_LEVEL = 4.0F;

    /** How long granted absorption lingers when the effect does not say, in ticks. */
    private static final int DEFAULT_ABSORPTION_TICKS = 200;

    /**
     * Quickens the wielder's ability hosts, then commands an ability at the struck target or
     * wherever the order aims.
     */
    public static void applyOrder(class_3218 level,
                                  class_1309 attacker,
                                  class_1309 target,
                                  AffixEffects.Order order,
                                  float dealtDamage) {
        if (!(attacker instanceof class_1657 player)) return;
        // Quickening rolls on its own chance. It applies even when the ordered ability is skipped
        // or unknown.
        order.quicken().ifPresent(quicken -> {
            if (EffectChance.rolls(player, quicken.chance())) {
                AbilityHosts.quicken(player, quicken.ratio());
            }
        });
        if (!order.ordersAbility() || !EffectChance.rolls(player, order.chance())) return;
        if (!AbilityRegistry.has(order.ability())) {
            // Warns once per unknown ability id for as long as the set lives.
            if (WARNED.add(order.ability())) {
                CombatStyles.LOGGER.warn("An affix orders unknown ability {}", order.ability());
            }
            return;
        }
        // A ratio at or below zero sends zero damage rather than a negative amount.
        float damage = order.damageRatio() <= 0.0F ? 0.0F : dealtDamage * order.damageRatio();
        // Falls back on the struck target when the order names no aim
        var aimed = order.aim().map(aim -> aim.resolve(player, player, target)).orElse(target);
        SummonOrders.command(player, aimed, order.ability(), damage, order.targets(),
                order.tuning().orElse(null));
    }

    /**
     * Runs the commands an affix fires through the server's dispatcher, from the wielder's own
     * command source, at server permission when the command asks for it.
     */
    public static void runCommands(class_3218 level,
                                   class_1309 player,
                                   List<AffixEffects.Command> commands) {
        // Nothing runs without a server to dispatch through.
        if (commands.isEmpty() || level.method_8503() == null) {
            return;
        }
        class_2168 base = player.method_5671().method_9217();
        for (var command : commands) {
            if (command.command().isBlank()) continue;
            // Only commands marked asServer gain permission level 2; the rest run at level 0 from
            // the wielder's source.
            var source = command.asServer() ? base.method_9206(COMMAND_PERMISSION) : base.method_9206(0);
            try {
                level.method_8503().method_3734().method_44252(source, command.command());
            } catch (Throwable throwable) {
                CombatStyles.LOGGER.error("Affix command failed: {}", command.command(), throwable);
            }
        }
    }

    /** Pushes the living entities around the origin away from it, and up when asked. */
    public static void applyVault(class_1309 player,
                                  class_1309 origin,
                                  AffixEffects.Vault vault) {
        if (!EffectChance.rolls(player, vault.chance())) return;
        var area = origin.method_5829().method_1014(vault.radius());
        for (var mob : player.method_37908().method_18467(class_1309.class, area)) {
            if (mob == player || !mob.method_5805()) continue;
            var away = mob.method_19538().method_1020(origin.method_19538()).method_1029();
            mob.method_5762(away.field_1352 * vault.strength(),
                    vault.upward() ? vault.strength() : 0.0,
                    away.field_1350 * vault.strength());
            mob.field_6037 = true;
        }
    }

    /**
     * Teleports the wielder behind the target, toward it, or along their own aim when there is
     * no target or the distance is negative. The destination stops short of walls and is moved
     * up or down onto open space; the blink is skipped when none is found.
     */
    public static void applyBlink(class_1309 player,
                                  class_1309 target,
                                  AffixEffects.Blink blink) {
        // A dead target counts as no target.
        boolean hasTarget = target != null && target.method_5805();
        class_243 destination;
        if (!hasTarget) {
            var facing = ClientSwing.declaredAim(player);
            if (facing == null) facing = flatten(player.method_5720());
            // A zero-length facing leaves no direction to blink along, so the blink is skipped.
            if (facing == null || facing.method_1027() < 1.0E-4) return;
            destination = player.method_19538().method_1019(facing.method_1021(blink.distance()));
        } else if (blink.distance() < 0) {
            var facing = ClientSwing.declaredAim(player);
            if (facing == null) facing = flatten(player.method_5720());
            if (facing == null || facing.method_1027() < 1.0E-4) return;
            destination = player.method_19538().method_1019(facing.method_1021(blink.distance()));
        } else if (blink.behindTarget()) {
            // Steps back from the target along the direction its yaw faces.
            var facing = class_243.method_1030(0.0F, target.method_36454()).method_1029();
            destination = target.method_19538().method_1020(facing.method_1021(blink.distance()));
        } else {
            var toward = target.method_19538().method_1020(player.method_19538()).method_1029();
            destination = player.method_19538().method_1019(toward.method_1021(blink.distance()));
        }
        // The wall trim runs first, so the vertical search starts from a spot already pulled in
        // front of any obstruction.
        destination = safeDestination(player, visibleDestination(player, destination));
        if (destination == null) return;
        player.method_5859(destination.field_1352, destination.field_1351, destination.field_1350);
        player.method_38785();
        IFrameState.grant(player, blink.iframes());
    }

    /**
     * Pulls a wanted destination back to where the eye line towards it first meets a block,
     * less a margin.
     */
    private static class_243 visibleDestination(class_1309 player, class_243 wanted) {
        var from = player.method_33571();
        // Both ends sit at eye height, so the ray tests the line the head would travel.
        var to = wanted.method_1031(0, player.method_5751(), 0);
        class_3965 hit = player.method_37908().method_17742(new class_3959(
                from, to, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, player));
        if (hit.method_17783() != class_239.class_240.field_1332) return wanted;
        var travel = to.method_1020(from);
        double reached = hit.method_17784().method_1022(from);
        double length = travel.method_1033();
        if (length < 1.0E-4) return wanted;
        // For example, a wall 5 blocks away allows 4.65 blocks of travel. That travel is measured
        // from the feet position.
        double allowed = Math.max(0.0, reached - BLINK_WALL_MARGIN);
        return player.method_19538().method_1019(travel.method_1021(allowed / length));
    }

    /**
     * Finds a position to blink to near the wanted one, or null when there is none. The wanted
     * spot is tried first, then the spots below it, then the spots above it.
     */
    private static class_243 safeDestination(class_1309 player, class_243 wanted) {
        class_1937 level = player.method_37908();
        var size = player.method_5829();

        // The wanted spot is tried first (drop 0), then up to 4 below it, and the search stops at
        // the world's lower limit.
        for (int drop = 0; drop <= BLINK_SEARCH_DEPTH; drop++) {
            var candidate = wanted.method_1023(0, drop, 0);
            if (candidate.field_1351 < level.method_31607()) break;
            var box = size.method_997(candidate.method_1020(player.method_19538()));
            if (level.method_8587(player, box)) {
                return candidate;
            }
        }
        for (int rise = 1; rise <= BLINK_SEARCH_DEPTH; rise++) {
            var candidate = wanted.method_1031(0, rise, 0);
            // Stops at the world's upper limit.
            if (candidate.field_1351 > level.method_31600()) break;
            var box = size.method_997(candidate.method_1020(player.method_19538()));
            if (level.method_8587(player, box)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Grants shield absorption up to the cap, reclaimed once its duration runs out, and any
     * dodge chance the shield carries.
     */
    public static void applyShield(class_1309 player, AffixEffects.Shield shield) {
        // Negative amounts clamp to zero. Every branch still grants the shield's dodge chance.
        float granted = Math.max(0.0F, shield.amount());
        if (granted <= 0.0F) {
            CombatDebug.skipped(player, "shield", "amount is zero");
            DodgeState.grant(player, shield.dodgeChance(), shield.dodgeDuration());
            return;
        }
        float prior = player.method_6067();
        // The shield only fills up to the cap. For example, with 14 absorption held, a shield of
        // 10 grants 6. The reclaim later removes no more than was actually gained.
        float capped = Math.min(granted, MAX_SHIELD - prior);
        if (capped <= 0.0F) {
            if (CombatDebug.enabled(player)) CombatDebug.skipped(player, "shield", "already at the 20.0 absorption cap");
            DodgeState.grant(player, shield.dodgeChance(), shield.dodgeDuration());
            return;
        }
        grantAbsorption(player, capped, shield.duration());
        float gained = Math.min(capped, player.method_6067() - prior);
        DodgeState.grant(player, shield.dodgeChance(), shield.dodgeDuration());
        // A zero duration records no expiry, so nothing is ever reclaimed. The absorption effect
        // then runs its default length.
        if (shield.duration() > 0 && gained > 0.0F) {
            SHIELDS.add(new ShieldExpiry(player, player.method_37908().method_8510() + shield.duration(), gained, prior));
        }
    }

    /**
     * Grants absorption through the absorption effect, unless an equal or stronger one with at
     * least as long left is already active. Server side only.
     */
    private static void grantAbsorption(class_1309 player, float amount, int durationTicks) {
        if (player == null || player.method_37908().method_8608() || amount <= 0.0F) return;
        // Absorption comes in whole levels of 4, so the amount granted is rounded up. For example,
        // 6 becomes level 2 (amplifier 1), which is 8 absorption.
        int level = Math.max(1, (int) Math.ceil(amount / ABSORPTION_PER_LEVEL));
        int ticks = durationTicks > 0 ? durationTicks : DEFAULT_ABSORPTION_TICKS;
        var existing = player.method_6112(class_1294.field_5898);
        // A stronger or longer effect already in place is left untouched. The request is dropped
        // rather than merged.
        if (existing != null && existing.method_5578() >= level - 1 && existing.method_5584() >= ticks) {
            return;
        }
        player.method_6092(new class_1293(class_1294.field_5898, ticks, level - 1, false, false, true));
        if (CombatDebug.enabled(player)) {
            CombatDebug.fired(player, "absorption", amount + " (level " + level + ") for " + ticks + "t");
        }
    }

    /** Tops a shielded player's absorption back up to what they are holding. */
    private static void tickAbsorption() {
        HELD.forEach((id, held) -> {
            for (ShieldExpiry expiry : SHIELDS) {
                var holder = expiry.player();
                if (holder != null && holder.method_5805() && id.equals(holder.method_5667())) {
                    if (holder.method_6067() < held) {
                        holder.method_6073(held);
                        pushHealth(holder);
                    }
                    return;
                }
            }
        });
    }

    /** Absorption each player is holding, keyed by player. */
    private static final Map<UUID, Float> HELD = new ConcurrentHashMap<>();

    /** Sends a server player their current health and food. */
    private static void pushHealth(class_1309 player) {
        if (player instanceof class_3222 served) {
            served.field_13987.method_14364(new class_2749(served.method_6032(), served.method_7344().method_7586(),
                    served.method_7344().method_7589()));
        }
    }

    /** Reclaims the absorption of shields whose duration has run out. */
    private static void tickShields(long gameTime) {
        SHIELDS.removeIf(expiry -> {
            if (gameTime < expiry.expiresAt()) {
                return false;
            }
            var holder = expiry.player();
            if (holder != null && holder.method_5805()) {
                float current = holder.method_6067();
                // Reclaims no more than the shield gave and no more than is left, so the result
                // never goes below zero. Absorption already lost to damage is not taken twice.
                float reclaim = Math.min(expiry.granted(), current);
                holder.method_6073(Math.max(0.0F, current - reclaim));
                pushHealth(holder);
                HELD.computeIfPresent(holder.method_5667(),
                        (id, held) -> held - reclaim <= 0.0F ? null : held - reclaim);
            }
            return true;
        });
    }

    /** Strikes the entities around the origin with the wielder's melee damage source. */
    public static void applyCleave(class_1309 player, class_1309 origin, float damage, AffixEffects.Cleave cleave) {
        applyCleave(player, origin, damage, cleave, null);
    }

    /**
     * Strikes up to the cleave's count of hittable entities around the origin, never the
     * wielder or the origin itself.
     */
    public static void applyCleave(class_1309 player, class_1309 origin, float damage, AffixEffects.Cleave cleave,
            class_1282 source) {
        if (origin == null || cleave.maxTargets() <= 0) {
            return;
        }
        // Without an explicit source, the wielder's melee source is used.
        class_1282 dealt = source == null ? CombatActors.meleeSource(player) : source;
        var area = origin.method_5829().method_1014(cleave.radius());
        int struck = 0;
        for (var entity : player.method_37908().method_18467(class_1309.class, area)) {
            if (entity == player || entity == origin || !entity.method_5805()) continue;
            if (!AffixTargets.canHit(player, entity)) continue;
            DamageDealer.dealSpec(player, entity, cleave.damageSpec().orElse(null),
                    DamageSpec.resolve(cleave.damageSpec(), player, damage, cleave.ratio()), dealt);
            struck++;
            // Only entities actually struck count toward the cap.
            if (struck >= cleave.maxTargets()) {
                return;
            }
        }
    }
}
