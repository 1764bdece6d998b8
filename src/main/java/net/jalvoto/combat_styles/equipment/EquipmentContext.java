package net.jalvoto.combat_styles.equipment;

import net.bettercombat.api.AttackHand;
import net.bettercombat.api.ComboState;
import net.bettercombat.api.WeaponAttributes;
import net.minecraft.class_1309;
import net.minecraft.class_5134;
import net.jalvoto.combat_styles.style.StyleEntry;

/**
 * What an equipment effect knows the moment it fires: who wore it, what
 * style entry and attack were swung, where in its sequence execution
 * stands, and which event (if any) triggered it.
 */
public record EquipmentContext(
        class_1309 player,
        StyleEntry entry,
        WeaponAttributes.Attack attack,
        int slotIndex,
        int sequenceSize,
        int swingCount,
        boolean killed,
        boolean summonHit,
        class_1309 target,
        HurtEvent hurt,
        ShotEvent shot,
        BlockEvent blocked,
        UseEvent used,
        boolean hitPass,
        float dealtDamage,
        ProjectileHitEvent projectileHit,
        SpellCastEvent cast,
        SummonEvent summoned
) {
    /** A context without hit-pass, projectile, spell or summon data. */
    public EquipmentContext(class_1309 player, StyleEntry entry, WeaponAttributes.Attack attack,
                            int slotIndex, int sequenceSize, int swingCount, boolean killed,
                            boolean summonHit, class_1309 target, HurtEvent hurt, ShotEvent shot,
                            BlockEvent blocked, UseEvent used) {
        // This sets the defaults: not a hit pass, no damage dealt, and no projectile, spell or
        // summon event.
        this(player, entry, attack, slotIndex, sequenceSize, swingCount, killed, summonHit,
                target, hurt, shot, blocked, used, false, 0F, null, null, null);
    }

    /** A plain swing context. */
    public EquipmentContext(class_1309 player, StyleEntry entry, WeaponAttributes.Attack attack,
                            int slotIndex, int sequenceSize, int swingCount) {
        // Not killed, no summon hit, no target and no event, so fromSwing is true.
        this(player, entry, attack, slotIndex, sequenceSize, swingCount, false, false,
                null, null, null, null, null);
    }

    /** A swing context with no target or event attached. */
    public EquipmentContext(class_1309 player, StyleEntry entry, WeaponAttributes.Attack attack,
                            int slotIndex, int sequenceSize, int swingCount, boolean killed) {
        this(player, entry, attack, slotIndex, sequenceSize, swingCount, killed, false,
                null, null, null, null, null);
    }

    /** A swing context that may carry the summon-hit mark. */
    public EquipmentContext(class_1309 player, StyleEntry entry, WeaponAttributes.Attack attack,
                            int slotIndex, int sequenceSize, int swingCount, boolean killed,
                            boolean summonHit) {
        this(player, entry, attack, slotIndex, sequenceSize, swingCount, killed, summonHit,
                null, null, null, null, null);
    }

    /**
     * This context with the given victim as target; the same instance when
     * the target is unchanged.
     */
    public EquipmentContext withTarget(class_1309 hit) {
        // Targets are compared by reference, not equality.
        return hit == target ? this : new EquipmentContext(player, entry, attack, slotIndex,
                sequenceSize, swingCount, killed, summonHit, hit, hurt, shot, blocked, used,
                hitPass, dealtDamage, projectileHit, cast, summoned);
    }

    /**
     * A context for damage taken, with the living attacker (if any) as target.
     */
    public static EquipmentContext hurtBy(class_1309 player, HurtEvent hurt) {
        AttackHand hand = CombatState.swungHand(player);
        ComboState combo = hand == null ? null : hand.combo();
        // A missing combo, or one whose total is not positive, gives size 0 and slot -1.
        int size = combo != null && combo.total() > 0 ? combo.total() : 0;
        // The combo position counts from 1 and the slot counts from 0. For example, move 2 of 3
        // gives slot 1 and size 3.
        int slot = size > 0 ? combo.current() - 1 : -1;
        // An attacker that is not a living entity leaves the target null.
        class_1309 attacker = hurt != null && hurt.attacker() instanceof class_1309 living
                ? living : null;
        // Damage taken still carries the last swung entry and move, with killed and summon hit
        // false.
        return new EquipmentContext(player, CombatState.swungEntry(player),
                hand == null ? null : hand.attack(), slot, size,
                EquipmentRuntime.swingCount(player), false, false, attacker,
                hurt, null, null, null);
    }

    /**
     * An event context built around the wearer's last-swung style and move
     * and its swing count.
     */
    private static EquipmentContext eventFor(class_1309 player, class_1309 target, ShotEvent shot,
                                             BlockEvent blocked, UseEvent used) {
        // This repeats the combo reading in hurtBy, so every event sees the same slot and size
        // rules.
        AttackHand hand = CombatState.swungHand(player);
        ComboState combo = hand == null ? null : hand.combo();
        int size = combo != null && combo.total() > 0 ? combo.total() : 0;
        int slot = size > 0 ? combo.current() - 1 : -1;
        return new EquipmentContext(player, CombatState.swungEntry(player),
                hand == null ? null : hand.attack(), slot, size,
                EquipmentRuntime.swingCount(player), false, false,
                target, null, shot, blocked, used);
    }

    /** {@link #eventFor} for a projectile release. */
    public static EquipmentContext shotBy(class_1309 player, ShotEvent shot) {
        return eventFor(player, null, shot, null, null);
    }

    /** {@link #eventFor} for a discrete use. */
    public static EquipmentContext usedBy(class_1309 player, UseEvent used) {
        return eventFor(player, null, null, null, used);
    }

    /** {@link #eventFor} for an incoming blocked strike, targeting the living attacker. */
    public static EquipmentContext blockedBy(class_1309 player, BlockEvent blocked) {
        class_1309 attacker = blocked != null && blocked.attacker() instanceof class_1309 living
                ? living : null;
        return eventFor(player, attacker, null, blocked, null);
    }

    /**
     * A projectile landing: its victim and damage, marked as a hit pass.
     */
    public static EquipmentContext projectileHitBy(class_1309 player,
                                                   ProjectileHitEvent hit) {
        // Projectile hits carry no attack, with slot -1 and size 0 whatever the combo. The hit
        // amount becomes the dealt damage.
        return new EquipmentContext(player, CombatState.swungEntry(player), null, -1, 0,
                EquipmentRuntime.swingCount(player), false, false,
                hit == null ? null : hit.victim(), null, null, null, null,
                true, hit == null ? 0F : hit.amount(), hit, null, null);
    }

    /**
     * A spell being cast, targeting the spell's target, with the usual
     * weapon read beneath.
     */
    public static EquipmentContext castBy(class_1309 player, SpellCastEvent cast) {
        // The swing fields come from eventFor, then the spell is attached. The killed and
        // summon-hit marks are always false.
        EquipmentContext base = eventFor(player, cast == null ? null : cast.target(), null, null, null);
        return new EquipmentContext(player, base.entry(), base.attack(), base.slotIndex(),
                base.sequenceSize(), base.swingCount(), false, false,
                base.target(), null, null, null, null,
                false, 0F, null, cast, null);
    }

    /**
     * A summon event, targeting the event's other entity, with the usual
     * weapon read beneath.
     */
    public static EquipmentContext summonedBy(class_1309 player, SummonEvent summoned) {
        EquipmentContext base = eventFor(player, summoned == null ? null : summoned.other(), null, null, null);
        return new EquipmentContext(player, base.entry(), base.attack(), base.slotIndex(),
                base.sequenceSize(), base.swingCount(), false, false,
                base.target(), null, null, null, null,
                false, 0F, null, null, summoned);
    }

    /**
     * The same context minus the summon-hit mark; the same instance when
     * it carries none.
     */
    public EquipmentContext withoutSummonHit() {
        return summonHit ? new EquipmentContext(player, entry, attack, slotIndex,
                sequenceSize, swingCount, killed, false, target, hurt, shot, blocked, used,
                hitPass, dealtDamage, projectileHit, cast, summoned) : this;
    }

    /**
     * This context with the given hit-pass flag and dealt damage.
     */
    public EquipmentContext onHitPass(boolean hitPass, float dealt) {
        // This always builds a new instance, even when nothing changes.
        return new EquipmentContext(player, entry, attack, slotIndex, sequenceSize,
                swingCount, killed, summonHit, target, hurt, shot, blocked, used,
                hitPass, dealt, projectileHit, cast, summoned);
    }

    /** Whether this context carries a living target. */
    public boolean hasTarget() {
        return target != null;
    }

    /**
     * The magnitude an effect should scale off: the damage just dealt, the
     * damage just received, the damage blocked, or the wearer's plain
     * attack damage.
     */
    public float reactionDamage() {
        // Precedence: positive dealt damage, then damage taken, then damage blocked, then the
        // attack damage attribute. Dealt damage of zero falls through. A null player gives 0.
        if (dealtDamage > 0F) return dealtDamage;
        if (hurt != null) return hurt.amount();
        if (blocked != null) return blocked.amount();
        return player == null ? 0F : (float) player.method_45325(class_5134.field_23721);
    }

    /**
     * Whether this context comes from a plain swing rather than any
     * attached event.
     */
    public boolean fromSwing() {
        // Target, kill, summon-hit and hit-pass fields are ignored here. A null event passed to
        // the factories also leaves its field null, so such a context counts as a swing.
        return hurt == null && shot == null && blocked == null && used == null
                && projectileHit == null && cast == null && summoned == null;
    }

    /**
     * The name of the attack's hitbox, or null when there is no attack or
     * hitbox.
     */
    public String hitbox() {
        return attack == null || attack.hitbox() == null ? null : attack.hitbox().name();
    }
}
