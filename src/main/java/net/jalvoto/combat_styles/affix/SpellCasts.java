package net.jalvoto.combat_styles.affix;

import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.jalvoto.combat_styles.api.CombatScheduler;
import net.jalvoto.combat_styles.compat.SpellChannel;
import net.jalvoto.combat_styles.compat.SpellEngineCompat;
import net.jalvoto.combat_styles.damage.DamageSpec;
import net.jalvoto.combat_styles.debug.CombatDebug;

/** Fires a Spell Engine spell per a {@link CastSpell} (soft-depends on the Spell Engine compat). */
public final class SpellCasts {

    private SpellCasts() {}

    /**
     * Cast the spell for {@code player}: {@code hit} is the struck target ({@code null} for a miss),
     * {@code triggeringDamage} the dealt amount. A channeled spell is pulsed again on its interval
     * until the channel duration runs out.
     */
    public static void cast(class_1309 player, class_1309 hit, CastSpell cast, float triggeringDamage) {
        // Returns without casting or scheduling anything when the player or cast is null, or when
        // method_8608 on the player's world is true.
        if (player == null || cast == null || player.method_37908().method_8608()) return;
        if (!SpellEngineCompat.isLoaded()) {
            CombatDebug.note(player, "cast_spell skipped — Spell Engine not installed");
            return;
        }
        class_2960 id = class_2960.method_12829(cast.spell());
        // An unparseable spell id returns before the chance roll, so a bad id never calls
        // EffectChance.rolls.
        if (id == null || !EffectChance.rolls(player, cast.chance())) return;

        CastSpell.Target target = cast.resolvedTarget(hit != null);
        // Damage is worked out once here and every later pulse reuses it. Without a damage spec it
        // is -1.
        float damage = damageOf(player, cast, triggeringDamage, hit);
        // A failed opening cast schedules no channel pulses at all.
        if (!pulse(player, hit, cast, id, target, damage)) return;

        SpellChannel channel = SpellEngineCompat.channelOf(id, player.method_37908(), cast.tuning());
        if (!channel.isChanneled()) return;   // instant spell: the one cast above was the whole job

        int duration = cast.overridesChannel() ? cast.channelDuration() : channel.duration();
        // Pulses start one interval after the opening cast and stop before the duration. For
        // example, interval 5 and duration 20 schedule pulses at 5, 10 and 15. The opening cast is
        // the pulse at 0.
        for (int at = channel.interval(); at < duration; at += channel.interval()) {
            CombatScheduler.after(player, at, PULSE_LABEL, () -> {
                // The struck target is captured, so re-check that it is still alive.
                if (target == CastSpell.Target.HIT && (hit == null || !hit.method_5805())) return;
                pulse(player, hit, cast, id, target, damage);
            });
        }
    }

    private static final String PULSE_LABEL = "cast_spell channel pulse";

    /**
     * One cast — the open or one pulse. Shots spawned while the spell is cast are upkept with the
     * cast's damage rules.
     */
    private static boolean pulse(class_1309 player, class_1309 hit, CastSpell cast,
                                 class_2960 id, CastSpell.Target target, float damage) {
        DamageSpec spec = cast.damageSpec().orElse(null);   // shots the spell spawns get upkept with THESE rules
        ProjectileUpkeep.beginCast(player, spec, cast.ignoreIframes());
        Object tag;
        try {
            tag = SpellEngineCompat.castSpell(player, id, target, hit, damage, cast.tuning());
        } finally {
            ProjectileUpkeep.endCast();
        }
        if (tag == null) {   // the spell did not cast — skip the pulse
            if (CombatDebug.enabled(player)) CombatDebug.note(player, "cast_spell " + id + " did not cast");
            return false;
        }
        ProjectileUpkeep.watchSpellShot(tag, player, spec, cast.ignoreIframes());
        return true;
    }

    private static float damageOf(class_1309 player, CastSpell cast,
                                  float triggeringDamage, class_1309 hit) {
        return cast.damageSpec().map(s -> s.amountFor(player, triggeringDamage, hit)).orElse(-1f);
    }
}
