/*
 * Redirects damage done by a summon so that the summon's stored damage is dealt again in its
 * owner's name. deal traces the summon behind a damage source, fires the summon's hit reaction,
 * then passes the stored damage and spec to DamageDealer. While that runs, per-thread flags are
 * set so that nested damage is not redirected a second time. beginCast and endCast keep a
 * per-thread stack of casting summons. linkCast uses that stack to tag spawned entities, and
 * summonBehind uses it as a fallback when the source names no summon.
 */
package net.jalvoto.combat_styles.entity;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_3218;
import net.minecraft.class_6025;
import net.minecraft.class_8046;
import net.jalvoto.combat_styles.affix.CombatEffectDealer;
import net.jalvoto.combat_styles.compat.SpellEngineCompat;
import net.jalvoto.combat_styles.damage.DamageDealer;
import net.jalvoto.combat_styles.debug.CombatDebug;
import net.jalvoto.combat_styles.equipment.ProjectileImpactScope;

public final class SummonStrike {

    // Guards against re-entry while the owner's damage is being dealt
    private static final ThreadLocal<Boolean> STRIKING = ThreadLocal.withInitial(() -> Boolean.FALSE);

    /**
     * Non-null only while deal is inside its dealSpec call, exposed through striking().
     */
    private static final ThreadLocal<class_1297> STRIKER = new ThreadLocal<>();

    // Summons currently casting, innermost on top
    private static final ThreadLocal<Deque<class_1297>> CASTING =
            ThreadLocal.withInitial(ArrayDeque::new);

    private static final String SUMMON_DEBUG = "[summon]";

    private SummonStrike() {}

    /**
     * Returns true only when damage was redirected; false covers re-entry, no summon found, a
     * summon hitting itself or its owner, zero or negative stored damage, and an owner not present
     * in the world.
     */
    public static boolean deal(class_1309 target, class_1282 source, float amount) {
        if (STRIKING.get()) return false;
        class_1297 summon = summonBehind(source);
        if (summon == null || summon == target) return false;
        if (CombatDebug.enabled(nearbyOwner(summon)))
            CombatDebug.note(nearbyOwner(summon), SUMMON_DEBUG + " source=" + source.method_5525()
                    + " direct=" + describe(source.method_5526())
                    + " causing=" + describe(source.method_5529())
                    + " summon=" + describe(summon));

        // The HIT reaction fires before the stored-damage check, so a summon with no stored damage
        // still reacts to its own hits.
        if (ownAttack(summon, source.method_5526()))
            AbilityHosts.react(summon, PassiveTrigger.HIT, target);
        SummonData data = (SummonData) summon;
        float damage = data.combat_styles$summonDamage();

        if (damage <= 0F) {
            if (CombatDebug.enabled(nearbyOwner(summon)))
                CombatDebug.note(nearbyOwner(summon),
                        SUMMON_DEBUG + " skipped: no stored damage on " + describe(summon));
            return false;
        }
        class_1657 owner = ownerOf(summon, data);
        if (owner == null || owner == target) return false;

        // Both flags are reset in finally, so an exception in dealSpec cannot leave later damage
        // on this thread blocked.
        STRIKING.set(true);
        STRIKER.set(summon);
        try {
            DamageDealer.dealSpec(owner, target, data.combat_styles$summonSpec(), damage, source);
            CombatEffectDealer.onSummonHit(owner, target, damage);
        } finally {
            STRIKING.set(false);
            STRIKER.remove();
        }
        return true;
    }

    /**
     * A hit counts as the summon's own when it hit directly or through any projectile that Spell
     * Engine does not mark as a spell; for example an arrow counts but a spell bolt does not.
     */
    private static boolean ownAttack(class_1297 summon, class_1297 direct) {
        return direct == summon
                || (direct instanceof class_1676
                        && !SpellEngineCompat.isSpellProjectile(direct));
    }

    public static class_1297 striking() {
        return STRIKER.get();
    }

    public static void beginCast(class_1297 caster) {
        if (caster != null && !caster.method_37908().method_8608()) CASTING.get().push(caster);
    }

    /**
     * Removes the first match from the top instead of popping, so the right caster is removed even
     * if begin and end calls interleave.
     */
    public static void endCast(class_1297 caster) {
        if (caster != null && !caster.method_37908().method_8608()) CASTING.get().remove(caster);
    }

    /**
     * Tags an entity spawned during a cast with the top caster's UUID so that its later damage can
     * be traced through castBy; class_1308 instances are left untagged.
     */
    public static void linkCast(class_1297 spawned) {
        class_1297 caster = asSummon(CASTING.get().peek());
        if (caster == null || spawned instanceof class_1308) return;
        if (spawned instanceof SummonData data) data.combat_styles$setCastBy(caster.method_5667());
    }

    /**
     * The top caster is credited only when the source's attacker is that caster or its owner, so
     * unrelated damage during a cast is not claimed.
     */
    private static class_1297 castingFor(class_1282 source) {
        class_1297 caster = asSummon(CASTING.get().peek());
        if (caster == null) return null;
        class_1297 attacker = source.method_5529();
        return attacker != null
                && (attacker == caster || attacker.method_5667()
                        .equals(((SummonData) caster).combat_styles$summonOwner()))
                        ? caster
                        : null;
    }

    /**
     * Works only on a server world; returns null for untagged carriers or when the stored caster
     * is gone or no longer an owned summon.
     */
    private static class_1297 castBy(class_1297 carrier) {
        if (!(carrier instanceof SummonData data) || data.combat_styles$castBy() == null
                || !(carrier.method_37908() instanceof class_3218 server)) return null;
        return asSummon(server.method_14190(data.combat_styles$castBy()));
    }

    /**
     * True when the damage comes from a summon and lands on that summon's own owner.
     */
    public static boolean shieldsOwner(class_1309 target, class_1282 source) {
        class_1297 summon = summonBehind(source);
        if (summon == null || summon == target) return false;
        return target.method_5667().equals(((SummonData) summon).combat_styles$summonOwner());
    }

    private static String describe(class_1297 entity) {
        return entity == null ? "none" : entity.method_5864().method_35050();
    }

    /**
     * Looks up the owner among the world's players and is used only for debug notes; it is null
     * when that player is absent.
     */
    private static class_1657 nearbyOwner(class_1297 summon) {
        UUID owner = summon instanceof SummonData data ? data.combat_styles$summonOwner() : null;
        return owner == null ? null : summon.method_37908().method_18470(owner);
    }

    /**
     * Candidates are tried in a fixed order: the direct entity, the attacker, a projectile's
     * owner, a traceable owner, an ownable's owner UUID, the casting stack, then cast tags on the
     * direct entity, the landing projectile and the impact carrier; the first summon found wins.
     */
    private static class_1297 summonBehind(class_1282 source) {
        class_1297 direct = asSummon(source.method_5526());
        if (direct != null) return direct;

        class_1297 causing = asSummon(source.method_5529());
        if (causing != null) return causing;

        class_1297 carrier = source.method_5526();
        if (carrier instanceof class_1676 projectile) {
            class_1297 shooter = asSummon(projectile.method_24921());
            if (shooter != null) return shooter;
        }
        if (carrier instanceof class_8046 traceable) {
            class_1297 caster = asSummon(traceable.method_24921());
            if (caster != null) return caster;
        }
        if (carrier instanceof class_6025 ownable) {
            class_1297 owned = asSummon(ownerEntity(carrier, ownable));
            if (owned != null) return owned;
        }

        class_1297 casting = castingFor(source);
        if (casting != null) return casting;

        class_1297 linked = castBy(carrier);
        if (linked != null) return linked;
        linked = castBy(ProjectileImpactScope.landingFor(source));
        return linked != null ? linked : castBy(ProjectileImpactScope.carrierFor(source));
    }

    private static class_1297 ownerEntity(class_1297 carrier, class_6025 ownable) {
        UUID owner = ownable.method_6139();
        return owner != null && carrier.method_37908() instanceof class_3218 server
                ? server.method_14190(owner) : null;
    }

    /**
     * An entity counts as a summon only while it has an owner UUID, so an unowned SummonData is
     * treated as an ordinary entity.
     */
    private static class_1297 asSummon(class_1297 entity) {
        if (entity instanceof SummonData data)
            return data.combat_styles$summonOwner() == null ? null : entity;
        return null;
    }

    private static class_1657 ownerOf(class_1297 summon, SummonData data) {
        return summon.method_37908().method_18470(data.combat_styles$summonOwner());
    }
}
