package net.jalvoto.combat_styles.mixin;

import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1350;
import net.minecraft.class_1355;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1924;
import net.minecraft.class_3988;
import net.minecraft.class_6025;
import net.jalvoto.combat_styles.entity.SummonAi;
import net.jalvoto.combat_styles.entity.SummonBrains;
import net.jalvoto.combat_styles.entity.SummonData;
import net.jalvoto.combat_styles.entity.SummonFollowOwnerGoal;
import net.jalvoto.combat_styles.entity.SummonOwner;
import net.jalvoto.combat_styles.entity.SummonOwnerTargetGoal;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes a summoned mob an owned mob: it reports its owner, gets the summon's
 * target and follow goals, refuses friendly targets, and skips conversion,
 * item pickup, burning and most player interaction.
 */
@Mixin(class_1308.class)
public abstract class SummonableMobMixin implements SummonData, class_6025 {

    /** Priority of the follow-owner goal. */
    @Unique private static final int FOLLOW_PRIORITY = 5;
    /** Priority of the owner-target goal. */
    @Unique private static final int PET_TARGET_PRIORITY = 1;

    /**
     * Serves the owned-mob interface by delegating to the mob itself.
     */
    public class_1924 method_48926() {
        return ((class_1308) (Object) this).method_37908();
    }

    /**
     * Both selectors are final, so summon goals are changed in place and never by replacing a
     * selector.
     */
    @Shadow @Final protected class_1355 field_6201;
    @Shadow @Final protected class_1355 field_6185;

    @Override
    public UUID method_6139() {
        // The owner comes only from the summon data. A mob with no owner set reports null.
        return combat_styles$summonOwner();
    }

    @Override
    public class_1309 method_35057() {
        var self = (class_1308) (Object) this;
        var owner = method_6139();
        // Without an owner id there is no lookup, and the result is null.
        return owner == null ? null : self.method_37908().method_18470(owner);
    }

    /**
     * Replaces every target goal with the summon's own, and swaps any existing
     * follow-owner goal for the summon's follow goal.
     */
    @Override
    public void combat_styles$applySummonGoals() {
        var self = (class_1308) (Object) this;

        // A predicate of true removes every target goal, including the mob type's own. The
        // owner-target goal ends up the only one, and calling this again never stacks copies.
        field_6185.method_35113(goal -> true);
        field_6185.method_6277(PET_TARGET_PRIORITY, new SummonOwnerTargetGoal(self));

        // Only follow goals are removed; the mob's other goals stay.
        field_6201.method_35113(goal -> goal instanceof class_1350 || goal instanceof SummonFollowOwnerGoal);
        // The earlier removal also covers SummonFollowOwnerGoal, so repeated calls leave exactly
        // one follow goal.
        field_6201.method_6277(FOLLOW_PRIORITY, new SummonFollowOwnerGoal(self));
    }

    /** After the AI update, a summon forgets targets it may not attack. */
    @Inject(method = "method_6023", at = @At("TAIL"))
    private void combat_styles$forgetForbiddenTargets(CallbackInfo callback) {
        var self = (class_1308) (Object) this;
        // Runs at TAIL, so it sees the targets the update just picked.
        if (SummonOwner.isSummon(self)) SummonBrains.forgetForbiddenTargets(self);
    }

    /** A summon never sets a friendly entity as its target. */
    @Inject(method = "method_5980", at = @At("HEAD"), cancellable = true)
    private void combat_styles$refuseFriendlyTarget(class_1309 target, CallbackInfo callback) {
        var self = (class_1308) (Object) this;
        // A null target is let through, so clearing a summon's target still works.
        if (target != null && SummonOwner.isSummon(self) && SummonAi.friendlyTo(self, target)) {
            callback.cancel();
        }
    }

    /** A summon never converts into another mob. */
    @Inject(method = "method_29243", at = @At("HEAD"), cancellable = true)
    private <T extends class_1308> void combat_styles$neverConvert(class_1299<T> type, boolean keepEquipment,
            CallbackInfoReturnable<T> callback) {
        // A null return means no converted mob is produced.
        if (SummonOwner.isSummon((class_1308) (Object) this)) callback.setReturnValue(null);
    }

    /** A summon never picks up items. */
    @Inject(method = "method_5936", at = @At("HEAD"), cancellable = true)
    private void combat_styles$neverPickUp(CallbackInfoReturnable<Boolean> callback) {
        if (SummonOwner.isSummon((class_1308) (Object) this)) callback.setReturnValue(false);
    }

    /** A summon never wants an item stack. */
    @Inject(method = "method_20820", at = @At("HEAD"), cancellable = true)
    private void combat_styles$neverWant(class_1799 stack, CallbackInfoReturnable<Boolean> callback) {
        if (SummonOwner.isSummon((class_1308) (Object) this)) callback.setReturnValue(false);
    }

    /** Summons never burn. */
    @Inject(method = "method_5972", at = @At("HEAD"), cancellable = true)
    private void combat_styles$neverBurn(CallbackInfoReturnable<Boolean> callback) {
        if (SummonOwner.isSummon((class_1308) (Object) this)) callback.setReturnValue(false);
    }

    /**
     * Interaction with a summon fails unless the hand is empty or holds one of the
     * harmless items; merchant summons refuse all interaction.
     */
    @Inject(method = "method_5688", at = @At("HEAD"), cancellable = true)
    private void combat_styles$guardInteraction(class_1657 player, class_1268 hand,
            CallbackInfoReturnable<class_1269> callback) {
        var self = (class_1308) (Object) this;
        if (!SummonOwner.isSummon(self)) return;

        var held = player.method_5998(hand);
        boolean harmless = held.method_7960() || held.method_31574(class_1802.field_8719) || held.method_31574(class_1802.field_8448);
        // Merchant summons fail even with an empty hand or a harmless item. In every other case no
        // value is set, and the normal interaction runs.
        if (!harmless || (Object) self instanceof class_3988) callback.setReturnValue(class_1269.field_5814);
    }
}
