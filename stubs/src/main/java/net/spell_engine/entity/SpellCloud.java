// Stand-in for Spell Engine's SpellCloud; not that mod's code.
package net.spell_engine.entity;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1311;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2945;
import net.minecraft.class_6880;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.internals.SpellExecution;
import net.spell_engine.internals.delivery.SpellDelivery;

/** A lingering area: applies its spell's impacts to living entities inside it once a second, then fades. */
public class SpellCloud extends class_1297 {
    public static final class_1299<SpellCloud> TYPE = class_1299.class_1300.<SpellCloud>method_5903(
            SpellCloud::new, class_1311.field_17715).method_17687(2F, 0.5F).method_5905("spell_engine:spell_area_effect");
    private static final int INTERVAL = 20;

    private class_6880<Spell> spellEntry;
    private SpellExecution.ImpactContext context;
    private class_1309 owner;
    private float radius = 2;
    private int timeToLive = 100;

    public SpellCloud(class_1299<? extends SpellCloud> type, class_1937 world) {
        super(type, world);
    }

    public void configure(class_1309 owner, class_6880<Spell> spell, SpellExecution.ImpactContext context,
                          Spell.Delivery.Cloud cloud) {
        this.owner = owner;
        this.spellEntry = spell;
        this.context = context;
        this.radius = cloud.radius;
        this.timeToLive = cloud.time_to_live_seconds * INTERVAL;
    }

    @Override
    public void method_5773() {
        if (method_37908().method_8608() || spellEntry == null) return;
        if (field_6012 % INTERVAL == 0) {
            for (class_1297 target : method_37908().method_8333(this, method_5829().method_1014(radius),
                    entity -> entity instanceof class_1309 && entity.method_5805() && entity != owner)) {
                SpellDelivery.performImpacts(method_37908(), owner, target, spellEntry, context);
            }
        }
        if (field_6012 > timeToLive) method_31472();
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {}

    /**
     * Both NBT hooks are empty in this stub, so a cloud loaded back from a save has no spell and
     * its tick returns at once; Spell Engine's own cloud keeps its spell data across saves.
     */
    @Override
    protected void method_5749(class_2487 nbt) {}

    @Override
    protected void method_5652(class_2487 nbt) {}
}
