package net.jalvoto.combat_styles.equipment;

import net.bettercombat.api.AttackHand;
import net.jalvoto.combat_styles.actor.CombatActors;
import net.jalvoto.combat_styles.config.CombatStylesConfig;
import net.jalvoto.combat_styles.style.AttackDrag;
import net.jalvoto.combat_styles.style.SequenceService;
import net.jalvoto.combat_styles.style.SwingHolder;

/**
 * Live drag sweeps: each armed drag collects the entities its owner passes
 * through while its window lasts, up to {@link AttackDrag#maxTargets}.
 * <p>
 * Several drags may be live at once. When the list is full the oldest one
 * gives way to the newly armed drag. Each drag keeps its own origin, travel
 * and dragged set.
 */
public final class SwingDash {

    /** How many drags may be live at once. */
    private static final int MAX_CONCURRENT_DRAGS = 8;

    /**
     * One armed sweep. After arming, only hand, lastSample, dragged, ticksLeft and travelled
     * change; the rest stays as it was set when the drag was armed.
     */
    private static final class Drag {

        private final AttackDrag attack;
        private final java.util.UUID owner;
        /**
         * The player's position at arming. The first sample starts here, and travel is measured
         * from here.
         */
        private final net.minecraft.class_243 origin;
        private final int combo;
        private final int extraIndex;
        /**
         * The swing counter at arming. Within this class it is read only by describe().
         */
        private final long armedAtSwing;
        /** The item held when this drag was armed. Holding another item ends
         *  the drag. */
        private final net.minecraft.class_1792 weapon;
        /** The attack hand recorded for this drag by {@link #rememberHand}. */
        private AttackHand hand;
        /** Where the previous sample ended — advanced by {@link #advanceSample}. */
        private net.minecraft.class_243 lastSample;
        /**
         * Insertion-ordered, so each entity counts once per drag. Size is limited by full(), not
         * by the set itself.
         */
        private final java.util.Set<net.minecraft.class_1297> dragged = new java.util.LinkedHashSet<>();
        /**
         * Counted down by tick(). At zero or below, advanceSample, armedHand, newlyDragged and
         * sweeping skip the drag.
         */
        private int ticksLeft;
        /**
         * This is the farthest straight-line distance from origin, not path length: going 5 out
         * and 5 back leaves 5.
         */
        private double travelled;

        private Drag(AttackDrag attack, java.util.UUID owner, net.minecraft.class_243 origin,
                     int combo, int extraIndex, long armedAtSwing, int ticksLeft,
                     net.minecraft.class_1792 weapon) {
            this.attack = attack;
            this.weapon = weapon;
            this.owner = owner;
            this.origin = origin;
            this.combo = combo;
            this.extraIndex = extraIndex;
            this.armedAtSwing = armedAtSwing;
            this.ticksLeft = ticksLeft;
        }

        private boolean ownedBy(net.minecraft.class_1309 player) {
            // Ownership also needs the arming item still in hand, so a swapped drag stops
            // answering for the player even before tick() removes it.
            return player != null && player.method_5667().equals(owner) && stillHeld(player);
        }

        /** Whether the player still holds the item this drag was armed with. */
        private boolean stillHeld(net.minecraft.class_1309 player) {
            // A null weapon matches whatever the player holds.
            return weapon == null || player.method_6047().method_31574(weapon);
        }

        private boolean full() {
            // With maxTargets at zero or below, a drag is full from the start and takes nothing.
            return dragged.size() >= attack.maxTargets();
        }
    }

    /**
     * Oldest first, newest last. The getLast() views and the eviction in both arm methods rely on
     * this order.
     */
    private static final java.util.List<Drag> ACTIVE = new java.util.ArrayList<>();
    /** Swing counter, stamped on each drag when it is armed. */
    private static long swings;
    /** The last primary arm. A repeated {@link #onUpswing} with the same combo,
     *  owner and swing count is ignored. */
    private static int lastArmedCombo = Integer.MIN_VALUE;
    private static java.util.UUID lastArmedOwner;
    /**
     * These start values match no real arm, so the first onUpswing always gets past the repeat
     * guard.
     */
    private static long lastArmedSwings = -1;

    private SwingDash() {
    }

    /**
     * Runs {@code action} with a player's attack-strength ticker raised past
     * full charge, and restores the ticker afterwards. Other attackers just run
     * the action.
     */
    public static void atFullStrength(net.minecraft.class_1309 attacker, Runnable action) {
        // Only players have the ticker; any other attacker runs the action unchanged.
        if (attacker instanceof net.minecraft.class_1657 player) {
            var acc = (net.jalvoto.combat_styles.mixin.AttackStrengthAccessor) player;
            int saved = acc.combat_styles$attackStrengthTicker();
            // One past the rounded-up value, e.g. 12.5 gives 14, so the ticker lies strictly above
            // it even when it is fractional.
            acc.combat_styles$setAttackStrengthTicker((int) Math.ceil(player.method_7279()) + 1);
            try {
                action.run();
            } finally {
                acc.combat_styles$setAttackStrengthTicker(saved);
            }
        } else {
            action.run();
        }
    }

    /** Drops every live drag. */
    public static void clear() {
        ACTIVE.clear();
    }

    // ---- views of the newest drag ----

    /** The newest live drag's rule, or {@link AttackDrag#NONE}. */
    public static AttackDrag active() {
        // These newest-drag views ignore owner and expiry: they read the last armed drag, whoever
        // owns it.
        return ACTIVE.isEmpty() ? AttackDrag.NONE : ACTIVE.getLast().attack;
    }

    /** The newest live drag's farthest distance from its origin. */
    public static double travelled() {
        return ACTIVE.isEmpty() ? 0 : ACTIVE.getLast().travelled;
    }

    /**
     * Returns where the previous sample of the player's first open drag ended
     * (its origin the first time) and moves the sample to the player's current
     * position. Null when no drag is open.
     */
    public static net.minecraft.class_243 advanceSample(net.minecraft.class_1309 player) {
        // Walks oldest first, so with several open drags the oldest open one is sampled.
        for (Drag drag : ACTIVE) {
            if (!drag.ownedBy(player) || drag.ticksLeft <= 0) {
                continue;
            }
            var from = drag.lastSample == null ? drag.origin : drag.lastSample;
            // Every call moves the sample. A second call from the same position returns that
            // position, giving an empty segment.
            drag.lastSample = player.method_19538();
            return from;
        }
        return null;
    }

    /** The hand recorded on the player's first open drag that has one, or null. */
    public static AttackHand armedHand(net.minecraft.class_1309 player) {
        for (Drag drag : ACTIVE) {
            if (drag.ownedBy(player) && drag.ticksLeft > 0 && drag.hand != null) {
                return drag.hand;
            }
        }
        return null;
    }

    /** Records the hand on each of the player's drags that has none yet. */
    public static void rememberHand(net.minecraft.class_1309 player, AttackHand hand) {
        if (hand == null) {
            return;
        }
        for (Drag drag : ACTIVE) {
            // Owned drags whose window ran out are filled too. A drag that already has a hand
            // keeps it, so the first recorded hand wins.
            if (drag.ownedBy(player) && drag.hand == null) {
                drag.hand = hand;
            }
        }
    }

    /** The newest drag's remaining window. */
    public static int ticksLeft() {
        return ACTIVE.isEmpty() ? 0 : ACTIVE.getLast().ticksLeft;
    }

    /** The newest drag's combo count, or -1. */
    public static int armedCombo() {
        return ACTIVE.isEmpty() ? -1 : ACTIVE.getLast().combo;
    }

    /** The newest drag's extra index, or -1 for a primary drag or when none is live. */
    public static int armedExtra() {
        return ACTIVE.isEmpty() ? -1 : ACTIVE.getLast().extraIndex;
    }

    /**
     * The entities last passed to {@link #rememberStruck}. Every drag armed
     * afterwards starts with them already counted as dragged.
     */
    private static final java.util.List<net.minecraft.class_1297> STRUCK = new java.util.ArrayList<>();

    public static void rememberStruck(java.util.List<? extends net.minecraft.class_1297> targets) {
        // Replaces rather than appends, and null just empties the list. Drags already armed keep
        // what they preloaded.
        STRUCK.clear();
        if (targets != null) {
            STRUCK.addAll(targets);
        }
    }

    /** Adds the targets to each open drag of the player, up to its cap, and
     *  returns only those that no drag had seen before. When debugging is on,
     *  a call with nothing new logs why each drag took nothing. */
    public static java.util.List<net.minecraft.class_1297> newlyDragged(net.minecraft.class_1309 player,
            java.util.List<? extends net.minecraft.class_1297> targets) {
        // With nothing to add, no drag is touched and no miss is logged.
        if (targets == null || targets.isEmpty()) {
            return java.util.List.of();
        }
        int owner = 0, expired = 0, full = 0, seen = 0;
        var fresh = new java.util.ArrayList<net.minecraft.class_1297>();
        for (Drag drag : ACTIVE) {
            if (!drag.ownedBy(player)) { owner++; continue; }
            if (drag.ticksLeft <= 0) { expired++; continue; }
            for (net.minecraft.class_1297 target : targets) {
                // A full drag skips the remaining targets and adds one to full, however many are
                // left.
                if (drag.full()) { full++; break; }
                if (drag.dragged.add(target)) {
                    // A target is fresh when any open drag takes it newly, even if another drag
                    // already had it. fresh has no duplicates and keeps first-taken order.
                    if (!fresh.contains(target)) {
                        fresh.add(target);
                    }
                } else {
                    seen++;
                }
            }
        }
        if (fresh.isEmpty() && net.jalvoto.combat_styles.debug.CombatDebug.enabled(player)
                && net.jalvoto.combat_styles.debug.CombatDebug.enabled(player)) {
            net.jalvoto.combat_styles.debug.CombatDebug.note(player,
                    "drag miss — targets " + targets.size() + " active " + ACTIVE.size()
                            + " skipped owner=" + owner + " expired=" + expired
                            + " full=" + full + " seen=" + seen + " swings=" + swings);
        }
        return fresh;
    }

    /** Adds the targets to each of the player's drags, up to its cap, and
     *  returns them unchanged. */
    public static java.util.List<net.minecraft.class_1297> merge(net.minecraft.class_1309 player,
            java.util.List<net.minecraft.class_1297> mobs) {
        // Null goes back as it came.
        if (mobs == null) {
            return mobs;
        }
        for (Drag drag : ACTIVE) {
            // Unlike newlyDragged, this does not check ticksLeft: owned drags whose window ran out
            // are filled too.
            if (!drag.ownedBy(player)) {
                continue;
            }
            for (net.minecraft.class_1297 mob : mobs) {
                if (drag.full()) {
                    break;
                }
                drag.dragged.add(mob);
            }
        }
        return mobs;
    }

    /** Counts the player's drag windows down a tick. Drags whose weapon was
     *  swapped and drags that ran out are removed. */
    public static void tick(net.minecraft.class_1309 player) {
        if (player == null || ACTIVE.isEmpty()) {
            return;
        }
        java.util.Iterator<Drag> it = ACTIVE.iterator();
        while (it.hasNext()) {
            Drag drag = it.next();
            // Only this player's drags count down; drags of other owners are left as they are.
            if (player == null || !player.method_5667().equals(drag.owner)) {
                continue;
            }
            // Checked before travel and countdown, so a swapped drag is removed without recording
            // its last travel.
            if (!drag.stillHeld(player)) {
                if (net.jalvoto.combat_styles.debug.CombatDebug.enabled(player)) {
                    net.jalvoto.combat_styles.debug.CombatDebug.note(player,
                            "drag DROPPED — combo " + drag.combo + " weapon swapped mid-drag");
                }
                // Removing through the iterator keeps the walk valid while the list shrinks.
                it.remove();
                continue;
            }
            // Travel is the farthest distance reached from the drag's origin.
            if (drag.origin != null) {
                drag.travelled = Math.max(drag.travelled,
                        drag.origin.method_1022(player.method_19538()));
            }
            // A drag armed with N ticks is removed on the N-th call. A window of zero or less is
            // removed on the first call.
            if (--drag.ticksLeft <= 0) {
                if (net.jalvoto.combat_styles.debug.CombatDebug.enabled(player)) {
                    net.jalvoto.combat_styles.debug.CombatDebug.note(player,
                            "drag EXPIRED — combo " + drag.combo
                                    + " travelled " + String.format("%.2f", drag.travelled)
                                    + " dragged " + drag.dragged.size()
                                    + "/" + drag.attack.maxTargets());
                }
                it.remove();
            }
        }
    }

    /** Whether the player has an open drag. */
    public static boolean sweeping(net.minecraft.class_1309 player) {
        for (Drag drag : ACTIVE) {
            if (drag.ownedBy(player) && drag.ticksLeft > 0) {
                return true;
            }
        }
        return false;
    }

    /** Counts one swing. */
    public static void markSwung() {
        // The repeat guard in onUpswing compares this count, so without a bump a later swing with
        // the same combo and owner would not arm.
        swings++;
    }

    /** The player's drags as one diagnostic line, or "none". */
    public static String describe(net.minecraft.class_1309 player) {
        var sb = new StringBuilder();
        for (Drag drag : ACTIVE) {
            if (!drag.ownedBy(player)) {
                continue;
            }
            sb.append(sb.isEmpty() ? "" : ", ").append("combo ").append(drag.combo)
                    .append(" ticks ").append(drag.ticksLeft)
                    .append(" armedAt ").append(drag.armedAtSwing)
                    .append(" dragged ").append(drag.dragged.size())
                    .append(" hand ").append(drag.hand == null ? "-" : drag.hand.attack().animation());
        }
        return sb.isEmpty() ? "none" : sb.toString();
    }

    /** Whether any of the player's drags has the trail enabled. */
    public static boolean trailing(net.minecraft.class_1309 player) {
        for (Drag drag : ACTIVE) {
            // Owned drags whose window ran out still count here.
            if (drag.ownedBy(player) && drag.attack.trail()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Arms a drag for an extra line with its own rule, on the client only. The
     * new drag starts with the remembered struck entities and {@code liveStruck}
     * already counted, and a moving swing gets the configured window bonus.
     */
    public static void armExtra(net.minecraft.class_1309 player, int combo, int extraIndex,
                                AttackDrag drag, boolean moving,
                                java.util.List<? extends net.minecraft.class_1297> liveStruck) {
        // Arms only where method_8608 holds, the same test dragFor logs as "client".
        if (player == null || !player.method_37908().method_8608()) {
            return;
        }
        if (drag == null || !drag.enabled()) {
            return;
        }
        // A moving swing gets the configured window bonus on top of the rule's own ticks.
        int bonus = moving ? CombatStylesConfig.get().motionDragWindowBonus() : 0;
        // Extras keep their own index and never set the repeat-guard fields, so they neither block
        // nor are blocked by the primary arm.
        Drag armed = new Drag(drag, player.method_5667(), player.method_19538(),
                combo, extraIndex, swings, drag.ticks() + bonus, player.method_6047().method_7909());
        // Remembered struck entities load first, then liveStruck, both within the cap. An entity
        // in both lists counts once.
        for (net.minecraft.class_1297 mob : STRUCK) {
            if (armed.full()) {
                break;
            }
            armed.dragged.add(mob);
        }
        if (liveStruck != null) {
            for (net.minecraft.class_1297 mob : liveStruck) {
                if (armed.full()) {
                    break;
                }
                armed.dragged.add(mob);
            }
        }
        // Evicting before adding keeps the list at MAX_CONCURRENT_DRAGS or fewer.
        if (ACTIVE.size() >= MAX_CONCURRENT_DRAGS) {
            ACTIVE.removeFirst();
        }
        ACTIVE.add(armed);
        if (net.jalvoto.combat_styles.debug.CombatDebug.enabled(player)) {
            net.jalvoto.combat_styles.debug.CombatDebug.fired(player, "drag ARMED (extra)",
                    "ticks=" + armed.ticksLeft + " maxTargets=" + drag.maxTargets()
                            + " combo=" + combo + " active=" + ACTIVE.size());
        }
    }

    /**
     * Arms the primary drag for this swing, on the client only. The rule comes
     * from {@link #dragFor}, falling back to the live sequence step's override
     * and then the weapon's override for that slot. A moving swing without a
     * rule arms the default drag. A repeated call for the same swing is ignored.
     */
    public static void onUpswing(net.minecraft.class_1309 player, int combo) {
        if (player == null || !player.method_37908().method_8608()) {
            return;
        }

        // Same combo, owner and swing count as the last arm: already armed.
        if (combo == lastArmedCombo && swings == lastArmedSwings
                && player.method_5667().equals(lastArmedOwner)) {
            return;
        }
        net.minecraft.class_1799 weapon = net.jalvoto.combat_styles.affix.CombatEffectDealer
                .swingingWeapon(player, combo);
        // Without a swinging weapon no rule can be resolved, so nothing is armed.
        if (weapon.method_7960()) {
            net.jalvoto.combat_styles.debug.CombatDebug.skipped(player, "drag", "no weapon");
            return;
        }

        AttackDrag dragRule = SwingDash.dragFor(player, weapon, combo);
        if (!dragRule.enabled()) {
            // Fall back to the live sequence step's override, then to the
            // weapon's override for that slot.
            SwingHolder.push(player);
            // push and pop bracket the lookup in try/finally, so the holder stays balanced even if
            // the lookup throws.
            net.jalvoto.combat_styles.style.StyleSequence seq;
            try {
                seq = SequenceService.sequenceOf(weapon,
                        CombatActors.movesetOf(player));
            } finally {
                SwingHolder.pop();
            }
            int steps = seq.entries().size();
            if (steps > 0) {
                int slot = SequenceSlots.liveSlot(player, weapon, combo, steps);
                net.jalvoto.combat_styles.style.AttackOverride stepOverride =
                        seq.entries().get(slot).attackOverride()
                                .orElse(null);
                // The weapon's overrides are keyed by the slot as a decimal string, e.g. slot 2
                // reads key "2".
                if (stepOverride == null || !stepOverride.dragOrDefault().enabled()) {
                    stepOverride = net.jalvoto.combat_styles.style.SequenceService
                            .attackOverridesOf(weapon).get(String.valueOf(slot));
                }
                // Only an enabled fallback replaces the rule. Otherwise the rule stays disabled
                // and only motion can still arm.
                if (stepOverride != null && stepOverride.dragOrDefault().enabled()) {
                    dragRule = stepOverride.dragOrDefault();
                }
            }
        }
        boolean motion = net.jalvoto.combat_styles.affix.CombatEffectDealer
                .swingMoves(player, weapon, combo);
        // The repeat-guard fields are not set on this path, so a later call for the same swing is
        // tried again.
        if (!dragRule.enabled() && !motion) {
            // Nothing to arm: log why when debugging is on.
            net.jalvoto.combat_styles.style.StyleSequence seq =
                    net.jalvoto.combat_styles.style.SequenceService
                            .sequenceOf(weapon,
                                    net.jalvoto.combat_styles.actor.CombatActors.movesetOf(player));
            int steps = seq.entries().size();
            int seqCombo = net.jalvoto.combat_styles.equipment.SequenceSlots
                    .sequenceComboOf(player, combo);
            if (net.jalvoto.combat_styles.debug.CombatDebug.enabled(player)) {
            net.jalvoto.combat_styles.debug.CombatDebug.skipped(player, "drag", "no drag on slot "
                    + net.jalvoto.combat_styles.debug.CombatDebug.slot(
                            net.jalvoto.combat_styles.equipment.SequenceSlots
                                    .liveSlot(player, weapon, combo, steps), steps)
                    + " (combo=" + combo + " seqCombo=" + seqCombo + " slots=" + steps
                    + " keys=" + net.jalvoto.combat_styles.style.SequenceService
                                    .attackOverridesOf(weapon).keySet() + ")");
            }
            return;
        }

        // A moving swing gets the configured window bonus.
        int bonus = motion ? CombatStylesConfig.get().motionDragWindowBonus() : 0;
        // Motion only: arm with the default drag.
        AttackDrag arm = dragRule.enabled() ? dragRule : AttackDrag.ENABLED;
        // Primary drags use extra index -1, which armedExtra reports as no extra.
        Drag armed = new Drag(arm, player.method_5667(),
                player.method_19538(), combo, -1, swings, arm.ticks() + bonus,
                player.method_6047().method_7909());
        // Only the remembered struck entities are preloaded here; unlike armExtra, no live list is
        // added.
        for (net.minecraft.class_1297 struck : STRUCK) {
            if (armed.full()) {
                break;
            }
            armed.dragged.add(struck);
        }
        // The oldest drag gives way when the list is full.
        if (ACTIVE.size() >= MAX_CONCURRENT_DRAGS) {
            ACTIVE.removeFirst();
        }
        ACTIVE.add(armed);
        // Recorded only once the drag is in the list; the guard at the top compares against these.
        lastArmedCombo = combo;
        lastArmedOwner = player.method_5667();
        lastArmedSwings = swings;
        if (net.jalvoto.combat_styles.debug.CombatDebug.enabled(player)) {
            net.jalvoto.combat_styles.debug.CombatDebug.fired(player, "drag ARMED",
                    "ticks=" + armed.ticksLeft
                            + (bonus > 0 ? " (+" + bonus + " motion)" : "")
                            + " maxTargets=" + arm.maxTargets()
                            + " combo=" + combo + " active=" + ACTIVE.size());
        }
    }

    /**
     * The drag rule of the attack override for the player's current combo, or
     * {@link AttackDrag#NONE} when there is none. Logs the resolved slot when
     * debugging is on.
     */
    public static AttackDrag dragFor(net.minecraft.class_1309 player, net.minecraft.class_1799 weapon,
                                      int combo) {
        net.jalvoto.combat_styles.style.AttackOverride override =
                overrideFor(player, weapon, combo);
        if (net.jalvoto.combat_styles.debug.CombatDebug.enabled(player)) {
            net.jalvoto.combat_styles.style.StyleSequence seq;
            SwingHolder.push(player);
            try {
                seq = net.jalvoto.combat_styles.style.SequenceService
                        .sequenceOf(weapon,
                                net.jalvoto.combat_styles.actor.CombatActors.movesetOf(player));
            } finally {
                SwingHolder.pop();
            }
            int steps = seq.entries().size();
            // With an empty sequence the slot is -1 and the entry prints as "-".
            int slot = steps <= 0 ? -1 : net.jalvoto.combat_styles.equipment.SequenceSlots
                    .liveSlot(player, weapon, combo, steps);
            net.jalvoto.combat_styles.debug.CombatDebug.note(player,
                    "dragFor — combo " + combo + " slot " + slot + "/" + steps
                            + " seq " + seq.name()
                            + " side " + (player.method_37908().method_8608() ? "client" : "server")
                            + " entry " + (slot < 0 ? "-" : seq.entries().get(slot).styleId())
                            + " override "
                            + (override == null ? "null"
                                    : "drag=" + override.dragOrDefault().enabled()
                                    + " dash=" + override.behaviour()
                                            .map(b -> b.motion().isPresent()).orElse(false)));
        }
        // The rule returned may itself be disabled, so callers check enabled().
        return override == null ? AttackDrag.NONE : override.dragOrDefault();
    }

    /** The attack override for the combo, or null when the weapon's sequence is empty. */
    private static net.jalvoto.combat_styles.style.AttackOverride overrideFor(
            net.minecraft.class_1309 player, net.minecraft.class_1799 weapon, int combo) {
        SwingHolder.push(player);
        net.jalvoto.combat_styles.style.StyleSequence sequence;
        try {
            sequence = net.jalvoto.combat_styles.style.SequenceService
                    .sequenceOf(weapon,
                            net.jalvoto.combat_styles.actor.CombatActors.movesetOf(player));
        } finally {
            SwingHolder.pop();
        }
        // An empty sequence gives null, which dragFor turns into AttackDrag.NONE.
        if (sequence.entries().isEmpty()) {
            return null;
        }

        return net.jalvoto.combat_styles.affix.CombatEffectDealer
                .attackOverrideFor(player, combo);
    }

}
