// Stand-in for Minecraft's LivingEntity (class_1309); not Mojang's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** An entity with health, attributes, status effects, equipment, item use and combat bookkeeping. */
public abstract class class_1309 extends class_1297 {
    private static final class_2960 TOTEM_ID = class_2960.method_60656("totem_of_undying");

    private final class_5131 attributes;
    private final Map<class_6880<class_1291>, class_1293> activeStatusEffects = new LinkedHashMap<>();
    protected final EnumMap<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private final EnumMap<class_1304, class_1799> appliedEquipment = new EnumMap<>(class_1304.class);
    protected class_4095<?> brain;
    public final class_8080 field_42108 = new class_8080();

    private float health;
    private float absorptionAmount;
    protected boolean dead;
    public int deathTime;
    public int hurtTime;
    public int maxHurtTime;
    protected float field_6253;
    protected int field_6273;
    public float field_6283;
    public float field_6220;
    public float field_6241;
    public float field_6259;

    private class_1309 attacker;
    private int lastAttackedTime;
    private class_1309 attacking;
    private int lastAttackTime;
    protected class_1657 attackingPlayer;
    protected int playerHitTimer;

    protected class_1799 activeItemStack = class_1799.field_8037;
    protected int itemUseTimeLeft;
    private class_1268 activeHand = class_1268.field_5808;
    private boolean usingItem;
    public boolean handSwinging;
    public int handSwingTicks;
    public class_1268 preferredHand = class_1268.field_5808;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        class_5132 defaults = class_5135.get(type);
        this.attributes = new class_5131(defaults != null ? defaults : createLivingAttributes().build());
        for (class_1304 slot : class_1304.values()) equipment.put(slot, class_1799.field_8037);
        this.health = method_6063();
        this.brain = createBrain();
        this.onGround = true;
        this.field_6283 = method_36454();
        this.field_6241 = method_36454();
    }

    public static class_5132.class_5133 createLivingAttributes() {
        return new class_5132.class_5133().add(class_5134.field_23716).add(class_5134.field_23718)
                .add(class_5134.field_23719).add(class_5134.field_23724).add(class_5134.GENERIC_ARMOR_TOUGHNESS)
                .add(class_5134.GENERIC_MAX_ABSORPTION).add(class_5134.GENERIC_SCALE);
    }

    protected class_4095<?> createBrain() {
        return new class_4095<class_1309>(List.of());
    }

    /**
     * Registers nothing, whereas Minecraft's LivingEntity registers its synced data here, health
     * among it; this stub keeps health in a plain field instead.
     */
    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }

    // ---- attributes ----

    public class_5131 method_6127() {
        return attributes;
    }

    public class_1324 method_5996(class_6880<class_1320> attribute) {
        return attributes.getCustomInstance(attribute);
    }

    public double method_45325(class_6880<class_1320> attribute) {
        return attributes.getValue(attribute);
    }

    public float method_17825() {
        return attributes.method_45331(class_5134.GENERIC_SCALE) ? (float) method_45325(class_5134.GENERIC_SCALE) : 1.0F;
    }

    @Override
    public class_4048 method_18377(class_4050 pose) {
        return super.method_18377(pose).scaled(method_17825());
    }

    public class_4095<?> method_18868() {
        return brain;
    }

    // ---- health ----

    public float method_6032() {
        return health;
    }

    public void method_6033(float health) {
        this.health = Math.max(0.0F, Math.min(method_6063(), health));
    }

    public float method_6063() {
        return (float) method_45325(class_5134.field_23716);
    }

    public void method_6025(float amount) {
        if (method_6032() > 0.0F) method_6033(method_6032() + amount);
    }

    public boolean method_29504() {
        return method_6032() <= 0.0F;
    }

    @Override
    public boolean method_5805() {
        return !isRemoved() && method_6032() > 0.0F;
    }

    @Override
    public boolean method_5863() {
        return !isRemoved();
    }

    public float method_6067() {
        return absorptionAmount;
    }

    public void method_6073(float amount) {
        // Only floors the amount at zero; Minecraft's version also clamps it to the entity's
        // maximum absorption.
        this.absorptionAmount = Math.max(0.0F, Float.isNaN(amount) ? 0.0F : amount);
    }

    public boolean canTakeDamage() {
        return method_5805() && !isInvulnerable();
    }

    /** In play: not a spectator (players also not in creative). */
    public boolean isPartOfGame() {
        return !method_7325();
    }

    // ---- combat bookkeeping ----

    public class_1309 method_6065() {
        return attacker;
    }

    public void setAttacker(class_1309 attacker) {
        this.attacker = attacker;
        this.lastAttackedTime = field_6012;
    }

    public int method_6117() {
        return lastAttackedTime;
    }

    public class_1309 method_6052() {
        return attacking;
    }

    public int method_6083() {
        return lastAttackTime;
    }

    /** Records {@code target} as the last thing this entity attacked. */
    public void onAttacking(class_1297 target) {
        if (target instanceof class_1309 living) {
            this.attacking = living;
        } else {
            this.attacking = null;
        }
        this.lastAttackTime = field_6012;
    }

    public boolean method_6121(class_1297 target) {
        onAttacking(target);
        return false;
    }

    /**
     * Always restarts the swing from zero; Minecraft restarts only a swing that is not already
     * well under way, starts its counter at -1 and tells watching clients about the swing.
     */
    public void swingHand(class_1268 hand) {
        this.handSwinging = true;
        this.handSwingTicks = 0;
        this.preferredHand = hand;
    }

    public void method_6005(double strength, double x, double z) {
        strength *= 1.0 - (method_6127().method_45331(class_5134.field_23718) ? method_45325(class_5134.field_23718) : 0.0);
        if (strength <= 0.0) return;
        this.field_6007 = true;
        class_243 velocity = method_18798();
        double length = Math.sqrt(x * x + z * z);
        // A near-zero direction ends the knockback here; Minecraft instead picks a small random
        // direction and still applies the push.
        if (length < 1.0E-5) return;
        double dx = x / length * strength;
        double dz = z / length * strength;
        method_18800(velocity.field_1352 / 2.0 - dx,
                method_24828() ? Math.min(0.4, velocity.field_1351 / 2.0 + strength) : velocity.field_1351,
                velocity.field_1350 / 2.0 - dz);
    }

    // ---- damage ----

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // Compared with Minecraft, this stub skips the fire-resistance check, waking a sleeper,
        // wearing down a raised shield, and the damage tag that lets some hits ignore the
        // cooldown.
        if (method_5679(source)) return false;
        if (method_37908().method_8608()) return false;
        if (method_29504()) return false;
        boolean blocked = false;
        if (amount > 0.0F && method_6061(source)) {
            amount = 0.0F;
            blocked = true;
        }
        boolean fresh = true;
        if (field_6008 > 10) {
            if (amount <= field_6253) return false;
            method_6074(source, amount - field_6253);
            field_6253 = amount;
            fresh = false;
        } else {
            field_6253 = amount;
            field_6008 = 20;
            method_6074(source, amount);
            maxHurtTime = 10;
            hurtTime = maxHurtTime;
        }
        class_1297 responsible = source.method_5529();
        if (responsible != null) {
            if (responsible instanceof class_1309 living && responsible != this) setAttacker(living);
            if (responsible instanceof class_1657 player) {
                playerHitTimer = 100;
                attackingPlayer = player;
            }
        }
        if (fresh && !blocked) {
            class_243 from = source.getPosition();
            if (from != null && responsible != this) {
                method_6005(0.4F, from.field_1352 - method_23317(), from.field_1350 - method_23321());
            }
        }
        if (method_29504() && !method_6095(source)) {
            method_6078(source);
        }
        return !blocked || amount > 0.0F;
    }

    protected void method_6074(class_1282 source, float amount) {
        damageHealth(source, amount);
    }

    /** Armor and resistance, then absorption, soak up the damage; returns what is taken from health. */
    protected final float damageHealth(class_1282 source, float amount) {
        if (method_5679(source)) return 0.0F;
        amount = modifyAppliedDamage(source, applyArmorToDamage(source, amount));
        float left = Math.max(amount - method_6067(), 0.0F);
        method_6073(method_6067() - (amount - left));
        if (left != 0.0F) method_6033(method_6032() - left);
        return left;
    }

    /**
     * Minecraft also wears down the worn armor items before reducing the damage; this stub leaves
     * them untouched.
     */
    protected float applyArmorToDamage(class_1282 source, float amount) {
        if (class_8111.bypassesArmor(source)) return amount;
        double armor = method_6127().method_45331(class_5134.field_23724) ? method_45325(class_5134.field_23724) : 0.0;
        double toughness = method_6127().method_45331(class_5134.GENERIC_ARMOR_TOUGHNESS)
                ? method_45325(class_5134.GENERIC_ARMOR_TOUGHNESS) : 0.0;
        double f = 2.0 + toughness / 4.0;
        double g = Math.max(armor * 0.2, Math.min(20.0, armor - amount / f));
        return (float) (amount * (1.0 - g / 25.0));
    }

    protected float modifyAppliedDamage(class_1282 source, float amount) {
        class_1293 resistance = method_6112(class_1294.RESISTANCE);
        // Minecraft decides the resistance exemption by a damage-type tag and then applies
        // protection enchantments; this stub exempts only these two damage types and has no
        // enchantment step.
        if (resistance != null && !source.method_49708(class_8111.GENERIC_KILL) && !source.method_49708(class_8111.OUT_OF_WORLD)) {
            amount = Math.max(amount * (25 - (resistance.method_5578() + 1) * 5) / 25.0F, 0.0F);
        }
        return amount;
    }

    public boolean method_6061(class_1282 source) {
        if (!method_6039()) return false;
        class_243 from = source.getPosition();
        if (from == null || source.method_49708(class_8111.GENERIC_KILL)) return false;
        class_243 facing = method_5828(1.0F);
        class_243 away = method_19538().method_1020(from);
        away = new class_243(away.field_1352, 0.0, away.field_1350).method_1029();
        return away.method_1026(facing) < 0.0;
    }

    private boolean method_6095(class_1282 source) {
        if (class_8111.bypassesInvulnerability(source)) return false;
        for (class_1268 hand : class_1268.values()) {
            class_1799 stack = method_5998(hand);
            if (!stack.method_7960() && TOTEM_ID.equals(class_7923.field_41178.method_10221(stack.method_7909()))) {
                stack.method_7934(1);
                method_6033(1.0F);
                clearStatusEffects();
                method_6092(new class_1293(class_1294.REGENERATION, 900, 1));
                method_6092(new class_1293(class_1294.field_5898, 100, 1));
                method_6092(new class_1293(class_1294.FIRE_RESISTANCE, 800, 0));
                return true;
            }
        }
        return false;
    }

    public void method_6078(class_1282 source) {
        if (isRemoved() || dead) return;
        class_1297 killer = source.method_5529();
        dead = true;
        if (method_37908() instanceof class_3218 world) {
            // The result of method_5874 is ignored, so drops always follow; in Minecraft the drops
            // and the killer's credit happen only when that call returns true, and a death status
            // is also sent to clients.
            if (killer != null) killer.method_5874(world, this);
            method_16080(world, source);
        }
        setPose(class_4050.DYING);
    }

    /**
     * Only equipment is dropped; Minecraft also rolls the loot table, drops experience and
     * inventory, and honours the mob-loot game rule.
     */
    protected void method_16080(class_3218 world, class_1282 source) {
        dropEquipment(world, source, playerHitTimer > 0);
    }

    protected void dropEquipment(class_3218 world, class_1282 source, boolean causedByPlayer) {
    }

    @Override
    public void method_5768() {
        method_5643(method_48923().genericKill(), Float.MAX_VALUE);
    }

    /** Counts up after death and removes the body after 20 ticks. */
    protected void updatePostDeath() {
        deathTime++;
        // Minecraft also sends a status that shows the death particles before removing the body;
        // this stub only removes it.
        if (deathTime >= 20 && !method_37908().method_8608() && !isRemoved()) {
            method_5650(class_5529.KILLED);
        }
    }

    // ---- status effects ----

    public Collection<class_1293> getStatusEffects() {
        return activeStatusEffects.values();
    }

    public boolean method_6059(class_6880<class_1291> effect) {
        return activeStatusEffects.containsKey(effect);
    }

    public class_1293 method_6112(class_6880<class_1291> effect) {
        return activeStatusEffects.get(effect);
    }

    public boolean method_6092(class_1293 effect) {
        return method_37222(effect, null);
    }

    /**
     * There is no check that this entity may receive the effect, which in Minecraft keeps for
     * example undead free of poison and regeneration, and the source is ignored; method_26082
     * skips the same check.
     */
    public boolean method_37222(class_1293 effect, class_1297 source) {
        class_1293 existing = activeStatusEffects.get(effect.method_5579());
        if (existing == null) {
            activeStatusEffects.put(effect.method_5579(), effect);
            effect.method_5579().comp_349().onApplied(this, effect.method_5578());
            return true;
        }
        int oldAmplifier = existing.method_5578();
        if (existing.upgrade(effect)) {
            existing.method_5579().comp_349().onRemoved(this, oldAmplifier);
            existing.method_5579().comp_349().onApplied(this, existing.method_5578());
            return true;
        }
        return false;
    }

    public void method_26082(class_1293 effect, class_1297 source) {
        class_1293 previous = activeStatusEffects.put(effect.method_5579(), effect);
        if (previous != null) previous.method_5579().comp_349().onRemoved(this, previous.method_5578());
        effect.method_5579().comp_349().onApplied(this, effect.method_5578());
    }

    public boolean method_6016(class_6880<class_1291> effect) {
        class_1293 removed = activeStatusEffects.remove(effect);
        if (removed == null) return false;
        removed.method_5579().comp_349().onRemoved(this, removed.method_5578());
        return true;
    }

    public boolean clearStatusEffects() {
        // Runs on clients too, whereas Minecraft returns false on the client without removing
        // anything.
        if (activeStatusEffects.isEmpty()) return false;
        for (class_6880<class_1291> effect : new ArrayList<>(activeStatusEffects.keySet())) method_6016(effect);
        return true;
    }

    protected void tickStatusEffects() {
        for (class_1293 effect : new ArrayList<>(activeStatusEffects.values())) {
            if (activeStatusEffects.get(effect.method_5579()) != effect) continue;
            if (!effect.update(this)) method_6016(effect.method_5579());
        }
    }

    // ---- equipment ----

    public class_1799 method_6118(class_1304 slot) {
        return equipment.getOrDefault(slot, class_1799.field_8037);
    }

    public void method_5673(class_1304 slot, class_1799 stack) {
        equipment.put(slot, stack == null ? class_1799.field_8037 : stack);
    }

    public class_1799 method_5998(class_1268 hand) {
        return method_6118(slotOf(hand));
    }

    public void method_6122(class_1268 hand, class_1799 stack) {
        method_5673(slotOf(hand), stack);
    }

    public class_1799 method_6047() {
        return method_6118(class_1304.field_6173);
    }

    public class_1799 method_6079() {
        return method_6118(class_1304.field_6171);
    }

    protected static class_1304 slotOf(class_1268 hand) {
        return hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171;
    }

    /**
     * Returns a fixed arm, while Minecraft's LivingEntity leaves this abstract for subclasses to
     * define.
     */
    public class_1306 method_6068() {
        return class_1306.field_6183;
    }

    /** Swaps the attribute modifiers of changed equipment: the old stack's come off, the new one's go on. */
    public void syncEquipmentAttributes() {
        for (class_1304 slot : class_1304.values()) {
            class_1799 current = method_6118(slot);
            class_1799 applied = appliedEquipment.getOrDefault(slot, class_1799.field_8037);
            if (class_1799.method_7973(current, applied)) continue;
            if (!applied.method_7960()) {
                applied.method_57354(slot, (attribute, modifier) -> {
                    class_1324 instance = method_5996(attribute);
                    if (instance != null) instance.method_6200(modifier.comp_2447());
                });
            }
            if (!current.method_7960()) {
                current.method_57354(slot, (attribute, modifier) -> {
                    class_1324 instance = method_5996(attribute);
                    if (instance != null) instance.updateModifier(modifier);
                });
            }
            appliedEquipment.put(slot, current.method_7960() ? class_1799.field_8037 : current.method_7972());
        }
    }

    // ---- item use ----

    public boolean method_6115() {
        return usingItem;
    }

    public class_1799 method_6030() {
        return activeItemStack;
    }

    public int method_6014() {
        return itemUseTimeLeft;
    }

    public int method_6048() {
        return method_6115() ? activeItemStack.method_7909().method_7881(activeItemStack, this) - itemUseTimeLeft : 0;
    }

    public void method_6019(class_1268 hand) {
        class_1799 stack = method_5998(hand);
        if (stack.method_7960() || method_6115()) return;
        activeItemStack = stack;
        itemUseTimeLeft = stack.method_7909().method_7881(stack, this);
        activeHand = hand;
        usingItem = true;
    }

    public void method_6021() {
        activeItemStack = class_1799.field_8037;
        itemUseTimeLeft = 0;
        usingItem = false;
    }

    protected void method_6076() {
        if (!method_6115()) return;
        // Compares the stacks by reference, whereas Minecraft matches them by item equality and
        // then adopts the hand's current stack.
        if (method_5998(activeHand) != activeItemStack) {
            method_6021();
            return;
        }
        // When the countdown ends the use is merely cleared; Minecraft finishes the use, running
        // the item's finish action and handing back its result stack, and also runs the item's
        // per-tick usage each tick, none of which happens here.
        if (--itemUseTimeLeft <= 0 && !method_37908().method_8608()) {
            method_6021();
        }
    }

    public boolean method_6039() {
        if (!method_6115() || activeItemStack.method_7960()) return false;
        if (activeItemStack.method_7909().method_7853(activeItemStack) != class_1839.field_8949) return false;
        return activeItemStack.method_7909().method_7881(activeItemStack, this) - itemUseTimeLeft >= 5;
    }

    // ---- rotation ----

    @Override
    public float method_5791() {
        return field_6241;
    }

    @Override
    public void method_5847(float headYaw) {
        this.field_6241 = headYaw;
    }

    @Override
    public void method_5636(float bodyYaw) {
        this.field_6283 = bodyYaw;
    }

    /** Turns the body toward {@code bodyRotation}, keeping the head within 75 degrees of it. */
    protected float method_6031(float bodyRotation, float headRotation) {
        float delta = wrapDegrees(bodyRotation - field_6283);
        field_6283 += delta * 0.3F;
        float headOffset = wrapDegrees(method_36454() - field_6283);
        // The head limit is a fixed 50 degrees here, where Minecraft asks an overridable method,
        // and the returned head rotation is never negated, as Minecraft does when the head faces
        // 90 degrees or more away from the body.
        if (Math.abs(headOffset) > 50.0F) field_6283 += headOffset - Math.signum(headOffset) * 50.0F;
        return headRotation;
    }

    protected static float wrapDegrees(float degrees) {
        float f = degrees % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }

    // ---- ticking ----

    @Override
    public void baseTick() {
        // Unlike Minecraft, no suffocation, drowning or other environment damage is applied during
        // this tick.
        super.baseTick();
        field_6220 = field_6283;
        field_6259 = field_6241;
        // Every entity counts this cooldown down here, whereas Minecraft leaves server players out
        // of this step.
        if (field_6008 > 0) field_6008--;
        if (hurtTime > 0) hurtTime--;
        if (playerHitTimer > 0) {
            playerHitTimer--;
        } else {
            attackingPlayer = null;
        }
        if (attacker != null && (!attacker.method_5805() || field_6012 - lastAttackedTime > 100)) attacker = null;
        if (attacking != null && !attacking.method_5805()) attacking = null;
        if (!method_37908().method_8608()) tickStatusEffects();
        if (method_6032() > method_6063()) method_6033(method_6063());
        if (method_29504()) updatePostDeath();
    }

    @Override
    public void method_5773() {
        super.method_5773();
        syncEquipmentAttributes();
        method_6076();
        field_6273++;
        // The swing always lasts 6 ticks, unlike Minecraft, where haste and mining fatigue change
        // its length.
        if (handSwinging && ++handSwingTicks >= 6) {
            handSwinging = false;
            handSwingTicks = 0;
        }
        tickMovement();
    }

    /**
     * Runs the AI on the server, then moves by the velocity under gravity, landing on solid blocks;
     * the velocity then fades.
     */
    public void tickMovement() {
        if (!method_37908().method_8608() && !method_29504()) method_6023();
        class_243 velocity = method_18798();
        if (!hasNoGravity() && !method_24828()) velocity = velocity.method_1031(0.0, -0.08, 0.0);
        move(velocity);
        class_1937 world = method_37908();
        int x = (int) Math.floor(method_23317());
        int z = (int) Math.floor(method_23321());
        class_2338 feet = new class_2338(x, (int) Math.floor(method_23318()), z);
        if (world.method_8320(feet).method_51367()) {
            method_5814(method_23317(), feet.method_10264() + 1, method_23321());
            onGround = true;
        } else {
            onGround = world.method_8320(new class_2338(x, (int) Math.floor(method_23318() - 0.001), z)).method_51367();
        }
        double vy = onGround && velocity.field_1351 < 0.0 ? 0.0 : velocity.field_1351 * 0.98;
        // Horizontal speed keeps a flat 60 percent each tick, in the air and on any ground alike;
        // Minecraft scales it by the slipperiness of the block below and uses its own gravity and
        // drag.
        class_243 slowed = new class_243(velocity.field_1352 * 0.6, vy, velocity.field_1350 * 0.6);
        method_18799(slowed.method_1027() < 1.0E-6 ? class_243.field_1353 : slowed);
    }

    protected void method_6023() {
    }

    // ---- saved data ----

    @Override
    protected void method_5652(class_2487 nbt) {
        nbt.method_10548("Health", method_6032());
        nbt.method_10575("HurtTime", (short) hurtTime);
        nbt.method_10569("HurtByTimestamp", lastAttackedTime);
        nbt.method_10575("DeathTime", (short) deathTime);
        nbt.method_10548("AbsorptionAmount", method_6067());
        class_2499 attributeList = new class_2499();
        for (class_1324 instance : attributes.getInstances()) {
            class_2487 entry = new class_2487();
            entry.method_10582("id", instance.method_6198().method_55840());
            entry.method_10549("base", instance.method_6201());
            class_2499 modifiers = new class_2499();
            for (class_1322 modifier : instance.getPersistentModifiers()) {
                class_2487 m = new class_2487();
                m.method_10582("id", modifier.comp_2447().toString());
                m.method_10549("amount", modifier.comp_2449());
                m.method_10582("operation", modifier.comp_2450().method_15434());
                modifiers.add(m);
            }
            if (!modifiers.isEmpty()) entry.method_10566("modifiers", modifiers);
            attributeList.add(entry);
        }
        nbt.method_10566("attributes", attributeList);
        if (!activeStatusEffects.isEmpty()) {
            class_2499 effects = new class_2499();
            for (class_1293 effect : activeStatusEffects.values()) {
                class_2487 e = new class_2487();
                e.method_10582("id", effect.method_5579().method_55840());
                e.method_10567("amplifier", (byte) effect.method_5578());
                e.method_10569("duration", effect.method_5584());
                e.method_10556("ambient", effect.isAmbient());
                e.method_10556("show_particles", effect.shouldShowParticles());
                e.method_10556("show_icon", effect.shouldShowIcon());
                effects.add(e);
            }
            nbt.method_10566("active_effects", effects);
        }
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        if (nbt.method_10545("AbsorptionAmount")) method_6073(nbt.method_10583("AbsorptionAmount"));
        if (nbt.method_10545("attributes")) {
            class_2499 list = nbt.method_10554("attributes", 10);
            for (int i = 0; i < list.size(); i++) {
                class_2487 entry = list.method_10602(i);
                class_2960 id = class_2960.method_12829(entry.method_10558("id"));
                if (id == null) continue;
                class_7923.field_41190.method_55841(id).ifPresent(attribute -> {
                    class_1324 instance = method_5996(attribute);
                    if (instance == null) return;
                    instance.method_6192(entry.method_10574("base"));
                    class_2499 modifiers = entry.method_10554("modifiers", 10);
                    for (int j = 0; j < modifiers.size(); j++) {
                        class_2487 m = modifiers.method_10602(j);
                        class_2960 modifierId = class_2960.method_12829(m.method_10558("id"));
                        if (modifierId == null) continue;
                        class_1322.class_1323 operation = class_1322.class_1323.field_6328;
                        for (class_1322.class_1323 op : class_1322.class_1323.values()) {
                            if (op.method_15434().equals(m.method_10558("operation"))) operation = op;
                        }
                        instance.method_6200(modifierId);
                        instance.method_26837(new class_1322(modifierId, m.method_10574("amount"), operation));
                    }
                });
            }
        }
        if (nbt.method_10545("active_effects")) {
            class_2499 effects = nbt.method_10554("active_effects", 10);
            for (int i = 0; i < effects.size(); i++) {
                class_2487 e = effects.method_10602(i);
                class_2960 id = class_2960.method_12829(e.method_10558("id"));
                if (id == null) continue;
                class_7923.field_41174.method_55841(id).ifPresent(effect -> method_26082(new class_1293(effect,
                        e.method_10550("duration"), e.method_10571("amplifier"), e.method_10577("ambient"),
                        e.method_10577("show_particles"), e.method_10577("show_icon")), null));
            }
        }
        // Health is assigned directly, without the clamp to maximum health that Minecraft applies
        // when loading it.
        if (nbt.method_10545("Health")) this.health = nbt.method_10583("Health");
        if (nbt.method_10545("HurtTime")) hurtTime = nbt.method_10568("HurtTime");
        if (nbt.method_10545("DeathTime")) deathTime = nbt.method_10568("DeathTime");
    }

    /** Writes stacks as a list, empty ones as empty compounds. */
    protected class_2499 writeStacks(class_1799... stacks) {
        class_2499 list = new class_2499();
        for (class_1799 stack : stacks) {
            list.add(stack.method_7960() ? new class_2487() : stack.method_57358(method_37908().method_30349()));
        }
        return list;
    }

    protected class_1799 readStack(class_2499 list, int index) {
        if (index >= list.size()) return class_1799.field_8037;
        class_2520 element = list.get(index);
        if (element instanceof class_2487 compound && compound.method_33133()) return class_1799.field_8037;
        return class_1799.method_57360(method_37908().method_30349(), element).orElse(class_1799.field_8037);
    }
}
