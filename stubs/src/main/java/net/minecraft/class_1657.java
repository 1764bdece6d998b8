// Stand-in for Minecraft's PlayerEntity (class_1657); not Mojang's code.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;

/** A player: profile, inventory, abilities, hunger, item cooldowns, experience, melee attack and messages. */
public abstract class class_1657 extends class_1309 {
    private final GameProfile gameProfile;
    private final class_1661 inventory = new class_1661(this);
    private final class_1656 abilities = new class_1656();
    private final class_1702 hungerManager = new class_1702();
    private final class_1796 itemCooldownManager = new class_1796();
    private final List<class_2561> receivedMessages = new ArrayList<>();
    private class_1306 mainArm = class_1306.field_6183;
    private boolean sleeping;
    public int field_7520;
    public int totalExperience;
    public float experienceProgress;

    public class_1657(class_1937 world, class_2338 pos, float yaw, GameProfile gameProfile) {
        super(class_1299.field_6097, world);
        this.gameProfile = gameProfile;
        if (gameProfile.getId() != null) setUuid(gameProfile.getId());
        method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, yaw, 0.0F);
    }

    public static class_5132.class_5133 method_26956() {
        return createLivingAttributes().method_26868(class_5134.field_23721, 1.0)
                .method_26868(class_5134.field_23719, 0.1).add(class_5134.field_23723).add(class_5134.GENERIC_LUCK)
                .add(class_5134.PLAYER_BLOCK_INTERACTION_RANGE).add(class_5134.field_47759).add(class_5134.field_23722);
    }

    // ---- identity and state ----

    public GameProfile method_7334() {
        return gameProfile;
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(gameProfile.getName());
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public class_1656 method_31549() {
        return abilities;
    }

    public class_1702 method_7344() {
        return hungerManager;
    }

    public class_1796 method_7357() {
        return itemCooldownManager;
    }

    /**
     * The stub reads this from the ability flag, whereas in Minecraft it is abstract and each
     * player subclass answers from its game mode.
     */
    public boolean isCreative() {
        return abilities.field_7477;
    }

    @Override
    public boolean isPartOfGame() {
        return !method_7325() && !isCreative();
    }

    @Override
    public boolean canTakeDamage() {
        return !abilities.invulnerable && super.canTakeDamage();
    }

    public boolean isSleeping() {
        return sleeping;
    }

    public void setSleeping(boolean sleeping) {
        this.sleeping = sleeping;
    }

    @Override
    public class_1306 method_6068() {
        return mainArm;
    }

    public void setMainArm(class_1306 mainArm) {
        this.mainArm = mainArm;
    }

    // ---- messages ----

    /** Records the message; the host reads and prints what players received. */
    public void method_7353(class_2561 message, boolean overlay) {
        receivedMessages.add(message);
    }

    @Override
    public void sendMessage(class_2561 message) {
        method_7353(message, false);
    }

    /** Hands back the messages received since the last call and forgets them. */
    public List<class_2561> drainMessages() {
        List<class_2561> out = List.copyOf(receivedMessages);
        receivedMessages.clear();
        return out;
    }

    // ---- experience ----

    public void method_7316(int levels) {
        field_7520 += levels;
        if (field_7520 < 0) {
            field_7520 = 0;
            experienceProgress = 0.0F;
            totalExperience = 0;
        }
    }

    // ---- equipment lives in the inventory ----

    @Override
    public class_1799 method_6118(class_1304 slot) {
        return switch (slot) {
            case field_6173 -> inventory.getMainHandStack();
            case field_6171 -> inventory.field_7544.get(0);
            case field_6166 -> inventory.field_7548.get(0);
            case field_6172 -> inventory.field_7548.get(1);
            case field_6174 -> inventory.field_7548.get(2);
            case field_6169 -> inventory.field_7548.get(3);
            default -> class_1799.field_8037;
        };
    }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) {
        class_1799 value = stack == null ? class_1799.field_8037 : stack;
        switch (slot) {
            case field_6173 -> inventory.field_7547.set(inventory.field_7545, value);
            case field_6171 -> inventory.field_7544.set(0, value);
            case field_6166 -> inventory.field_7548.set(0, value);
            case field_6172 -> inventory.field_7548.set(1, value);
            case field_6174 -> inventory.field_7548.set(2, value);
            case field_6169 -> inventory.field_7548.set(3, value);
            default -> { }
        }
    }

    public class_1542 dropItem(class_1799 stack) {
        return method_5699(stack, method_5751() - 0.3F);
    }

    // ---- attacking ----

    public float method_7279() {
        return (float) (1.0 / method_45325(class_5134.field_23723) * 20.0);
    }

    public float method_7261(float baseTime) {
        return Math.max(0.0F, Math.min(1.0F, (field_6273 + baseTime) / method_7279()));
    }

    public void resetLastAttackedTicks() {
        field_6273 = 0;
    }

    /**
     * Strikes {@code target} with the held weapon: attack damage scaled by the charge, then knockback
     * and wear. The body has a single exit, so code hooked at its end always runs.
     */
    public void method_7324(class_1297 target) {
        // This stub has no critical hits, sweeping attacks or enchantment bonus damage, all of
        // which Minecraft's player attack applies.
        if (target.method_5732()) {
            syncEquipmentAttributes();
            float damage = (float) method_45325(class_5134.field_23721);
            float charge = method_7261(0.5F);
            damage *= 0.2F + charge * charge * 0.8F;
            resetLastAttackedTicks();
            if (damage > 0.0F) {
                float knockback = (float) method_45325(class_5134.field_23722);
                if (method_5624() && charge > 0.9F) knockback += 1.0F;
                class_1799 weapon = method_6047();
                if (target.method_5643(method_48923().method_48802(this), damage)) {
                    if (knockback > 0.0F) {
                        double radians = Math.toRadians(method_36454());
                        if (target instanceof class_1309 living) {
                            living.method_6005(knockback * 0.5F, Math.sin(radians), -Math.cos(radians));
                        } else {
                            target.method_5762(-Math.sin(radians) * knockback * 0.5, 0.1, Math.cos(radians) * knockback * 0.5);
                        }
                        method_18799(method_18798().method_18805(0.6, 1.0, 0.6));
                        setSprinting(false);
                    }
                    onAttacking(target);
                    if (!weapon.method_7960() && target instanceof class_1309) weapon.method_7970(1, this, class_1304.field_6173);
                    hungerManager.addExhaustion(0.1F);
                }
            }
        }
    }

    // ---- damage ----

    @Override
    public boolean method_5679(class_1282 source) {
        // The stub skips the drowning, fall, fire and freeze game-rule checks that Minecraft's
        // player makes here.
        return super.method_5679(source) || (abilities.invulnerable && !class_8111.bypassesInvulnerability(source));
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (method_5679(source)) return false;
        if (method_29504()) return false;
        if (amount == 0.0F) return false;
        // Minecraft's player rescales damage by difficulty before reaching this point, and this
        // stub does not.
        return super.method_5643(source, amount);
    }

    /** Not through super, so the mod's hook at the head of both method_6074s runs once per hit. */
    @Override
    protected void method_6074(class_1282 source, float amount) {
        if (damageHealth(source, amount) != 0.0F) hungerManager.addExhaustion(source.getType().exhaustion());
    }

    @Override
    protected void dropEquipment(class_3218 world, class_1282 source, boolean causedByPlayer) {
        // This drops everything unconditionally, whereas Minecraft's player keeps its inventory
        // when the keepInventory rule is on.
        inventory.dropAll();
    }

    /** A dead player stays in the world until it respawns. */
    @Override
    protected void updatePostDeath() {
        deathTime++;
    }

    // ---- ticking and saved data ----

    @Override
    public void method_5773() {
        super.method_5773();
        itemCooldownManager.update();
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10566("Inventory", inventory.writeNbt(new class_2499()));
        nbt.method_10569("SelectedItemSlot", inventory.field_7545);
        nbt.method_10569("XpLevel", field_7520);
        nbt.method_10548("XpP", experienceProgress);
        nbt.method_10569("XpTotal", totalExperience);
        hungerManager.writeNbt(nbt);
        abilities.writeNbt(nbt);
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        if (nbt.method_10545("Inventory")) inventory.readNbt(nbt.method_10554("Inventory", 10));
        if (nbt.method_10545("SelectedItemSlot")) inventory.field_7545 = nbt.method_10550("SelectedItemSlot");
        if (nbt.method_10545("XpLevel")) field_7520 = nbt.method_10550("XpLevel");
        if (nbt.method_10545("XpP")) experienceProgress = nbt.method_10583("XpP");
        if (nbt.method_10545("XpTotal")) totalExperience = nbt.method_10550("XpTotal");
        hungerManager.readNbt(nbt);
        abilities.readNbt(nbt);
    }
}
