// Stand-in for Spell Engine's SpellProjectile; not that mod's code.
package net.spell_engine.entity;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1311;
import net.minecraft.class_1676;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_6880;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.internals.SpellExecution;
import net.spell_engine.internals.delivery.SpellDelivery;

/** A flying spell: moves by its velocity and applies the spell's impacts to what its path crosses. */
public class SpellProjectile extends class_1676 {
    public static final class_1299<SpellProjectile> TYPE = class_1299.class_1300.<SpellProjectile>method_5903(
            SpellProjectile::new, class_1311.field_17715).method_17687(0.5F, 0.5F).method_5905("spell_engine:spell_projectile");
    private static final int MAX_AGE = 200;

    private class_6880<Spell> spellEntry;
    private SpellExecution.ImpactContext context;
    private class_1309 caster;
    private final Set<class_1297> struck = Collections.newSetFromMap(new IdentityHashMap<>());

    public SpellProjectile(class_1299<? extends SpellProjectile> type, class_1937 world) {
        super(type, world);
    }

    public SpellProjectile(class_1937 world, class_1309 caster, class_6880<Spell> spell,
                           SpellExecution.ImpactContext context) {
        this(TYPE, world);
        this.caster = caster;
        this.spellEntry = spell;
        this.context = context;
        method_7432(caster);
    }

    public class_6880<Spell> getSpellEntry() { return spellEntry; }

    public SpellExecution.ImpactContext getImpactContext() { return context; }

    @Override
    public void method_5773() {
        if (method_37908().method_8608() || spellEntry == null) return;
        performVolumetricEntityCollision();
        if (method_31481()) return;
        // This stub only adds the velocity to the position each tick, with no block collision, so
        // a shot flies through blocks until MAX_AGE; Spell Engine's projectile also reacts when it
        // hits blocks.
        class_243 velocity = method_18798();
        method_5814(method_23317() + velocity.field_1352, method_23318() + velocity.field_1351, method_23321() + velocity.field_1350);
        if (field_6012 > MAX_AGE) method_31472();
    }

    /** Hits every living entity along this tick's path; the shot ends after hitting more than its pierce. */
    public void performVolumetricEntityCollision() {
        float obbLength = (float) method_18798().method_1033();
        class_243 from = method_19538();
        class_243 direction = obbLength > 0 ? method_18798().method_1029() : class_243.field_1353;
        int pierce = perks() == null ? 0 : perks().pierce;
        for (class_1297 candidate : method_37908().method_8333(this, method_5829().method_18804(method_18798()).method_1014(0.5),
                entity -> entity instanceof class_1309 && entity.method_5805() && entity != caster && !struck.contains(entity))) {
            double along = candidate.method_5829().method_1005().method_1020(from).method_1026(direction);
            if (along < -1 || along > obbLength + 1) continue;
            struck.add(candidate);
            SpellDelivery.performImpacts(method_37908(), caster, candidate, spellEntry, context);
            if (struck.size() > pierce) {
                method_31472();
                return;
            }
        }
    }

    private Spell.ProjectileData.Perks perks() {
        Spell.Delivery deliver = spellEntry.comp_349().deliver;
        Spell.ProjectileData data = deliver == null ? null
                : deliver.projectile != null ? deliver.projectile.projectile
                : deliver.meteor != null ? deliver.meteor.projectile : null;
        return data == null ? null : data.perks;
    }
}
