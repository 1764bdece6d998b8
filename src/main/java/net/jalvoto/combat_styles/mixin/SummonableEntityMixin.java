package net.jalvoto.combat_styles.mixin;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.jalvoto.combat_styles.damage.DamageSpec;
import net.jalvoto.combat_styles.entity.SummonData;
import net.jalvoto.combat_styles.entity.SummonFollow;
import net.jalvoto.combat_styles.entity.SummonOwner;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Puts the summon fields on every entity, and adds the summon rules that aren't
 * specific to mobs:
 *
 * <ul>
 *   <li>Summons and their owner don't push each other.</li>
 *   <li>Summons loaded from a save are removed on their first tick.</li>
 *   <li>Summons drop no items, apart from the one item kind excluded below.</li>
 * </ul>
 */
@Mixin(class_1297.class)
public abstract class SummonableEntityMixin implements SummonData {

    /**
     * Summon state lives on each entity instance. Every field starts as null, 0 or false, except
     * follow.
     */
    @Unique private UUID combat_styles$entityOwner;
    @Unique private float combat_styles$entityDamage;
    @Unique private DamageSpec combat_styles$entitySpec;
    @Unique private boolean combat_styles$entitySpectral;
    @Unique private boolean combat_styles$stale;
    /**
     * Starts at DEFAULTS, and the setter turns null back into DEFAULTS, so readers never need a
     * null check.
     */
    @Unique private SummonFollow combat_styles$entityFollow = SummonFollow.DEFAULTS;
    /** Who cast the summon. */
    @Unique private UUID combat_styles$entityCastBy;

    @Override
    public UUID combat_styles$summonOwner() {
        return combat_styles$entityOwner;
    }

    @Override
    public void combat_styles$setSummonOwner(class_1657 owner) {
        // A null player clears the owner instead of failing.
        combat_styles$entityOwner = owner == null ? null : owner.method_5667();
    }

    @Override
    public void combat_styles$setSummonOwnerId(UUID owner) {
        combat_styles$entityOwner = owner;
    }

    @Override
    public float combat_styles$summonDamage() {
        return combat_styles$entityDamage;
    }

    @Override
    public void combat_styles$setSummonDamage(float damage) {
        combat_styles$entityDamage = damage;
    }

    @Override
    public DamageSpec combat_styles$summonSpec() {
        return combat_styles$entitySpec;
    }

    @Override
    public void combat_styles$setSummonSpec(DamageSpec spec) {
        combat_styles$entitySpec = spec;
    }

    @Override
    public boolean combat_styles$spectral() {
        return combat_styles$entitySpectral;
    }

    @Override
    public void combat_styles$setSpectral(boolean spectral) {
        combat_styles$entitySpectral = spectral;
    }

    @Override
    public UUID combat_styles$castBy() {
        return combat_styles$entityCastBy;
    }

    @Override
    public void combat_styles$setCastBy(UUID caster) {
        combat_styles$entityCastBy = caster;
    }

    @Override
    public SummonFollow combat_styles$follow() {
        return combat_styles$entityFollow;
    }

    @Override
    public void combat_styles$setFollow(SummonFollow follow) {
        combat_styles$entityFollow = follow == null ? SummonFollow.DEFAULTS : follow;
    }

    /**
     * Plain entities have no goals, so there is nothing to apply here. Mobs
     * override this in {@link SummonableMobMixin}.
     */
    @Override
    public void combat_styles$applySummonGoals() {}

    /** A summon and its owner skip pushing each other. */
    @Inject(method = "method_5697(Lnet/minecraft/class_1297;)V", at = @At("HEAD"), cancellable = true)
    private void combat_styles$ownerPassesThrough(class_1297 other, CallbackInfo callback) {
        // Cancelling at HEAD skips the whole push for this call whenever ownerPair matches this
        // entity and other.
        if (SummonOwner.ownerPair((class_1297) (Object) this, other)) callback.cancel();
    }

    /** A summon read from saved data is marked for removal. */
    @Inject(method = "method_5651", at = @At("TAIL"))
    private void combat_styles$markStale(class_2487 tag, CallbackInfo callback) {
        // Runs after the rest of the load, and it assigns rather than ORs. A load of a non-summon
        // therefore also clears an earlier mark.
        combat_styles$stale = SummonOwner.isSummon((class_1297) (Object) this);
    }

    /** On the server, a marked summon is discarded before the rest of its tick runs. */
    @Inject(method = "method_5773", at = @At("HEAD"), cancellable = true)
    private void combat_styles$clearStale(CallbackInfo callback) {
        var self = (class_1297) (Object) this;
        // Nothing ever resets the flag, so a marked entity takes this branch on every call until
        // it is gone.
        if (combat_styles$stale && !self.method_37908().method_8608()) {
            self.method_31472();
            // Cancelling right after the removal keeps the rest of the method from running on the
            // removed entity.
            callback.cancel();
        }
    }

    /** A summon drops no item stacks except those of the excluded item. */
    @Inject(method = "method_5699(Lnet/minecraft/class_1799;F)Lnet/minecraft/class_1542;", at = @At("HEAD"), cancellable = true)
    private void combat_styles$dropNothing(class_1799 stack, float offsetY,
            CallbackInfoReturnable<class_1542> callback) {
        // Non-summons, and stacks of the excluded item, go through the normal drop.
        if (SummonOwner.isSummon((class_1297) (Object) this) && !stack.method_31574(class_1802.field_8719)) callback.setReturnValue(null);
    }
}
