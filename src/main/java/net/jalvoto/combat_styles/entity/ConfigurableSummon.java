/*
 * Contract for summoned entities that a player spawns, aims and controls; every optional hook
 * defaults to a no-op or a neutral value. order is the combined entry point: it configures owner,
 * target and damage with KEEP_LIFESPAN, then applies tuning, then the ability. The owner id comes
 * from the tracked id first and the synced id second, and it also backs the owner id that
 * class_6025 asks for. canAct combines the acting and busy states.
 */
package net.jalvoto.combat_styles.entity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_6025;
import net.jalvoto.combat_styles.equipment.AbilityTuning;
import net.jalvoto.combat_styles.equipment.SummonProfile;

public interface ConfigurableSummon extends class_6025 {

    /**
     * Lifespan value that order passes to configure; each configure implementation decides how it
     * treats zero.
     */
    int KEEP_LIFESPAN = 0;

    void configure(class_1657 owner, class_1309 target, float damage, int lifespan);

    default void order(class_1657 owner, class_1309 target, float damage, String ability, AbilityTuning tuning) {
        configure(owner, target, damage, KEEP_LIFESPAN);
        // Tuning is applied before the ability, so orderedWith has already run by the time
        // acceptAbility is called.
        orderedWith(tuning);
        acceptAbility(ability);
    }

    default double spawnLift() {
        return 0.0;
    }

    default boolean canSpawn(class_1657 owner, int index) {
        return true;
    }

    default float damageScale(class_1657 owner) {
        return 1.0F;
    }

    default double formationAngle(int index, int spread) {
        // NaN stands for no angle; test it with Double.isNaN, since NaN never equals itself.
        return Double.NaN;
    }

    default void onSpawned(class_1657 owner, int index) {
    }

    default void companionSpawned(class_1657 owner, int slot, int count) {
    }

    default String abilityFor(class_1657 owner, SummonProfile profile, String declared, int index) {
        return declared;
    }

    default boolean despawnsWithLifespan() {
        return true;
    }

    default boolean beginDespawn() {
        return false;
    }

    default void acceptAbility(String ability) {
    }

    default void orderedWith(AbilityTuning tuning) {
    }

    default AbilityTuning orderTuning() {
        return null;
    }

    default void retarget(class_1309 target) {
    }

    default class_1309 abilityTarget() {
        return null;
    }

    default float abilityDamage() {
        return 0.0F;
    }

    default AbilityCaster caster() {
        return null;
    }

    default class_243 abilityOrigin() {
        // An implementation that is not an entity gets the zero vector.
        return this instanceof class_1297 entity ? entity.method_33571() : class_243.field_1353;
    }

    default class_243 abilityStart() {
        AbilityCaster caster = caster();
        // Null when there is no caster, whereas abilityOrigin always returns a point.
        return caster == null ? null : caster.castStart();
    }

    default void holdAt(class_243 point) {
    }

    default void showBeam(class_243 end) {
    }

    default boolean drawsOwnBeam() {
        return false;
    }

    default void bindProfile(String profileKey, int slot) {
        AbilityCaster caster = caster();
        if (caster != null) {
            caster.bind(profileKey, slot);
        }
    }

    default boolean acting() {
        return false;
    }

    default boolean temporary() {
        return false;
    }

    default boolean inCrown() {
        return false;
    }

    default boolean fading() {
        return false;
    }

    default boolean busy() {
        // By default a summon is busy while in its crown state or fading; canAct also requires
        // that it is not acting.
        return inCrown() || fading();
    }

    default boolean canAct() {
        return !acting() && !busy();
    }

    default SummonStance stance() {
        return SummonStance.SHOULDERED;
    }

    default void stopActing() {
    }

    default void dismiss() {
    }

    default boolean reusable() {
        return false;
    }

    default UUID summonOwner() {
        UUID tracked = trackedOwner();
        // The tracked id wins, the synced value is read only when nothing is tracked, and if both
        // are absent the result is null.
        return tracked != null ? tracked : syncedOwner().orElse(null);
    }

    default UUID trackedOwner() {
        return null;
    }

    default Optional<UUID> syncedOwner() {
        return Optional.empty();
    }

    @Override
    default UUID method_6139() {
        return summonOwner();
    }

    default class_1657 ownerPlayer(class_1937 level) {
        UUID id = summonOwner();
        // Null when there is no owner id, no level, or no matching player is found in that level.
        return id == null || level == null ? null : level.method_18470(id);
    }

    default boolean ownedBy(class_1657 player) {
        // A null owner id gives false, because UUID.equals(null) is false.
        return player != null && player.method_5667().equals(summonOwner());
    }
}
