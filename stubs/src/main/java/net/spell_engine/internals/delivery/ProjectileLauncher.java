// Stand-in for Spell Engine's ProjectileLauncher; not that mod's code.
package net.spell_engine.internals.delivery;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_6880;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.entity.SpellProjectile;
import net.spell_engine.internals.SpellExecution;

/** Puts spell projectiles into the world: shot from the caster, or dropped from above a point. */
public final class ProjectileLauncher {
    private ProjectileLauncher() {}

    /** Shoots 1 + extra launches from the caster's eyes, toward the target or along the look. */
    public static void shootProjectile(class_1937 world, class_1309 caster, class_1297 target, class_6880<Spell> spell,
                                       SpellExecution.ImpactContext context) {
        Spell.Delivery.ShootProjectile data = spell.comp_349().deliver.projectile;
        Spell.LaunchProperties launch = launch(data.launch_properties, context);
        class_243 from = caster.method_33571();
        class_243 direction = target == null ? caster.method_5720()
                : target.method_5829().method_1005().method_1020(from).method_1029();
        // All 1 + extra launches spawn in this one call, from the same point along the same
        // direction; in Spell Engine the extra launches are spaced out over time by the launch
        // properties' extra launch delay.
        for (int i = 0; i <= launch.extra_launch_count; i++) {
            SpellProjectile projectile = new SpellProjectile(world, caster, spell, context);
            projectile.method_5814(from.field_1352, from.field_1351, from.field_1350);
            projectile.method_7485(direction.field_1352, direction.field_1351, direction.field_1350, launch.velocity, 0);
            world.method_8649(projectile);
        }
    }

    /** Drops a projectile from the meteor's launch height above the point. */
    public static boolean fallProjectile(class_1937 world, class_1309 caster, class_1297 target, class_243 at,
                                         class_6880<Spell> spell, SpellExecution.ImpactContext context) {
        Spell.Delivery.Meteor data = spell.comp_349().deliver.meteor;
        Spell.LaunchProperties launch = launch(data.launch_properties, context);
        SpellProjectile projectile = new SpellProjectile(world, caster, spell, context);
        projectile.method_5814(at.field_1352, at.field_1351 + data.launch_height, at.field_1350);
        projectile.method_7485(0, -1, 0, launch.velocity, 0);
        return world.method_8649(projectile);
    }

    /** The spell's launch with the cast modifier's launch added. */
    private static Spell.LaunchProperties launch(Spell.LaunchProperties base, SpellExecution.ImpactContext context) {
        Spell.LaunchProperties sum = new Spell.LaunchProperties();
        Spell.LaunchProperties extra = context.chargeModifier() == null ? null : context.chargeModifier().projectile_launch;
        sum.velocity = (base == null ? 1 : base.velocity) + (extra == null ? 0 : extra.velocity);
        sum.extra_launch_count = Math.max(0, (base == null ? 0 : base.extra_launch_count) + (extra == null ? 0 : extra.extra_launch_count));
        return sum;
    }
}
