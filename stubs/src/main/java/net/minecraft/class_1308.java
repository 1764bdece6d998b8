// Stand-in for Minecraft's MobEntity (class_1308); not Mojang's code.
package net.minecraft;

import java.util.EnumMap;
import java.util.Optional;
import java.util.function.Supplier;

/** A living entity run by AI: goal and target selectors, navigation, look control, a target and drops. */
public abstract class class_1308 extends class_1309 implements class_8152, class_9460 {
    private static final float DEFAULT_DROP_CHANCE = 0.085F;

    protected final class_1355 field_6201;
    protected final class_1355 field_6185;
    protected class_1333 lookControl;
    protected class_1408 navigation;
    private class_1309 target;
    private final EnumMap<class_1304, Float> dropChances = new EnumMap<>(class_1304.class);
    private boolean canPickUpLoot;
    private boolean persistent;
    private boolean aiDisabled;

    protected class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
        this.field_6201 = new class_1355();
        this.field_6185 = new class_1355();
        this.lookControl = new class_1333(this);
        this.navigation = new class_1408(this);
        for (class_1304 slot : class_1304.values()) dropChances.put(slot, DEFAULT_DROP_CHANCE);
        if (world != null && !world.method_8608()) initGoals();
    }

    public static class_5132.class_5133 createMobAttributes() {
        return createLivingAttributes().method_26868(class_5134.GENERIC_FOLLOW_RANGE, 16.0).add(class_5134.field_23722);
    }

    /** Adds the mob's goals; called once on the server when the mob is made. */
    protected void initGoals() {
    }

    // ---- targeting ----

    /** Brain-driven mobs (their brain has the attack-target memory) keep their target there. */
    @Override
    public class_1309 method_5968() {
        // Here every mob checks its brain first, whereas Minecraft's MobEntity returns the target
        // field and brain-driven kinds override this.
        return brain.method_18876(class_4140.field_22355, class_4141.field_18458)
                ? brain.method_18904(class_4140.field_22355).orElse(null) : target;
    }

    public void method_5980(class_1309 target) {
        this.target = target;
    }

    /** Brain-driven mobs: forgets a dead attack target; with none left, takes the one {@code pick} finds. */
    protected void updateBrainTarget(Supplier<Optional<? extends class_1309>> pick) {
        brain.method_18904(class_4140.field_22355).filter(target -> !target.method_5805())
                .ifPresent(dead -> brain.method_18875(class_4140.field_22355));
        if (brain.method_18876(class_4140.field_22355, class_4141.VALUE_ABSENT)) {
            pick.get().ifPresent(target -> brain.method_18878(class_4140.field_22355, target));
        }
    }

    public class_1408 method_5942() {
        return navigation;
    }

    public class_1333 method_5988() {
        return lookControl;
    }

    public int method_5978() {
        return 40;
    }

    public int method_5986() {
        return 75;
    }

    public void setAiDisabled(boolean aiDisabled) {
        this.aiDisabled = aiDisabled;
    }

    // ---- attacking ----

    @Override
    public boolean method_6121(class_1297 target) {
        float damage = method_6127().method_45331(class_5134.field_23721) ? (float) method_45325(class_5134.field_23721) : 0.0F;
        class_1282 source = method_48923().method_48812(this);
        boolean hit = target.method_5643(source, damage);
        if (hit) {
            float knockback = method_6127().method_45331(class_5134.field_23722) ? (float) method_45325(class_5134.field_23722) : 0.0F;
            if (knockback > 0.0F && target instanceof class_1309 living) {
                double radians = Math.toRadians(method_36454());
                living.method_6005(knockback * 0.5F, Math.sin(radians), -Math.cos(radians));
                method_18799(method_18798().method_18805(0.6, 1.0, 0.6));
            }
            onAttacking(target);
        }
        return hit;
    }

    // ---- AI ticking ----

    @Override
    protected void method_6023() {
        // Minecraft fully ticks both selectors only every other tick and also runs sensing, move
        // control and jump control.
        if (!aiDisabled) {
            field_6185.tick();
            field_6201.tick();
            navigation.tick();
            mobTick();
            lookControl.tick();
        }
    }

    /** Per-tick work of the mob itself: brain memories count down and a walk target is followed. */
    protected void mobTick() {
        // Minecraft's MobEntity leaves mobTick empty; brain work belongs to each kind's override.
        brain.tickMemories();
        brain.method_18904(class_4140.field_18445).ifPresent(walk -> {
            if (walk.getEntity() != null) {
                navigation.method_6335(walk.getEntity(), walk.getSpeed());
            } else {
                class_243 pos = walk.getPos();
                navigation.startMovingTo(pos.field_1352, pos.field_1351, pos.field_1350, walk.getSpeed());
            }
            if (walk.getPos().method_1025(method_19538()) <= (double) walk.getCompletionRange() * walk.getCompletionRange()) {
                brain.method_18875(class_4140.field_18445);
                navigation.method_6340();
            }
        });
    }

    // ---- loot and persistence ----

    public boolean method_5936() {
        return canPickUpLoot;
    }

    public void method_5952(boolean canPickUpLoot) {
        this.canPickUpLoot = canPickUpLoot;
    }

    public boolean method_20820(class_1799 stack) {
        return method_5936();
    }

    public void method_5971() {
        this.persistent = true;
    }

    public boolean method_5972() {
        if (method_37908().method_8608()) return false;
        long time = method_37908().method_8532() % 24000L;
        // Minecraft also needs bright light, open sky, a dry entity and a random roll, and does
        // not look at burning.
        return time < 12000L && !method_5809();
    }

    @Override
    public void method_5946(class_1304 slot, float dropChance) {
        dropChances.put(slot, dropChance);
    }

    public float getDropChance(class_1304 slot) {
        return dropChances.getOrDefault(slot, DEFAULT_DROP_CHANCE);
    }

    @Override
    protected void dropEquipment(class_3218 world, class_1282 source, boolean causedByPlayer) {
        for (class_1304 slot : class_1304.values()) {
            class_1799 stack = method_6118(slot);
            float chance = getDropChance(slot);
            boolean always = chance > 1.0F;
            // Minecraft also skips items with the curse of vanishing and damages drops that are
            // not guaranteed.
            if (!stack.method_7960() && (causedByPlayer || always) && random.method_43057() < chance) {
                method_5699(stack, 0.0F);
                method_5673(slot, class_1799.field_8037);
            }
        }
    }

    public <T extends class_1308> T method_29243(class_1299<T> type, boolean keepEquipment) {
        if (isRemoved()) return null;
        T converted = type.method_5883(method_37908());
        if (converted == null) return null;
        // Unlike Minecraft, baby state, disabled AI, name visibility and invulnerability are not
        // carried over.
        converted.method_5808(method_23317(), method_23318(), method_23321(), method_36454(), method_36455());
        if (method_5797() != null) converted.method_5665(method_5797());
        if (persistent) converted.method_5971();
        if (keepEquipment) {
            converted.method_5952(canPickUpLoot);
            for (class_1304 slot : class_1304.values()) {
                class_1799 stack = method_6118(slot);
                if (stack.method_7960()) continue;
                converted.method_5673(slot, stack.method_7972());
                converted.method_5946(slot, getDropChance(slot));
                method_5673(slot, class_1799.field_8037);
            }
        }
        method_37908().method_8649(converted);
        method_31472();
        return converted;
    }

    // ---- interaction ----

    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        // Minecraft handles leads and spawn eggs here before calling interactMob; this stub always
        // passes.
        return class_1269.field_5811;
    }

    // ---- saved data ----

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10556("CanPickUpLoot", canPickUpLoot);
        nbt.method_10556("PersistenceRequired", persistent);
        nbt.method_10566("ArmorItems", writeStacks(method_6118(class_1304.field_6166), method_6118(class_1304.field_6172),
                method_6118(class_1304.field_6174), method_6118(class_1304.field_6169)));
        nbt.method_10566("HandItems", writeStacks(method_6047(), method_6079()));
        // Drop chances are not saved, so a reloaded mob has 0.085 for every slot, unlike
        // Minecraft.
        if (aiDisabled) nbt.method_10556("NoAI", true);
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        if (nbt.method_10545("CanPickUpLoot")) canPickUpLoot = nbt.method_10577("CanPickUpLoot");
        if (nbt.method_10545("PersistenceRequired")) persistent = nbt.method_10577("PersistenceRequired");
        if (nbt.method_10545("ArmorItems")) {
            class_2499 armor = nbt.method_10554("ArmorItems", 10);
            method_5673(class_1304.field_6166, readStack(armor, 0));
            method_5673(class_1304.field_6172, readStack(armor, 1));
            method_5673(class_1304.field_6174, readStack(armor, 2));
            method_5673(class_1304.field_6169, readStack(armor, 3));
        }
        if (nbt.method_10545("HandItems")) {
            class_2499 hands = nbt.method_10554("HandItems", 10);
            method_5673(class_1304.field_6173, readStack(hands, 0));
            method_5673(class_1304.field_6171, readStack(hands, 1));
        }
        if (nbt.method_10545("NoAI")) aiDisabled = nbt.method_10577("NoAI");
    }
}
