// Stand-in for Spell Engine's Spell; not that mod's code.
package net.spell_engine.api.spell;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_6880;
import net.spell_engine.api.spell.fx.ModelEffect;
import net.spell_power.api.SpellSchool;

/** A spell as read from a data pack's JSON with Gson: public fields, nested parts. */
public class Spell {
    public SpellSchool school;
    public float range = 50;
    public Type type = Type.ACTIVE;
    public Active active;
    public Passive passive;
    public Delivery deliver;
    public Target target;
    public List<Impact> impacts = new ArrayList<>();
    /** For MODIFIER spells: what they change on the spells their pattern matches. */
    public List<Modifier> modifiers = new ArrayList<>();

    public enum Type { ACTIVE, PASSIVE, MODIFIER }

    public static class Active {
        public Cast cast;

        public static class Cast {
            public Type type = Type.INSTANT;
            public float duration;
            public int channel_ticks = 20;

            public enum Type { INSTANT, CHARGE, CHANNEL }

            public int channelTicks() { return channel_ticks; }
        }
    }

    public static class Passive {
        public List<Trigger> triggers = new ArrayList<>();
    }

    public static class Trigger {
        public Type type = Type.MELEE_IMPACT;
        public float chance = 1;

        public enum Type { MELEE_IMPACT, SPELL_IMPACT, ARROW_HIT, DAMAGE_TAKEN, EVASION }
    }

    public static class Target {
        public Type type = Type.NONE;

        public enum Type { NONE, CASTER, AIM, BEAM, AREA, FROM_TRIGGER }
    }

    public static class LaunchProperties {
        public float velocity = 1;
        public int extra_launch_mod;
        public int extra_launch_count;
        public int extra_launch_delay;
    }

    public static class Delivery {
        public ShootProjectile projectile;
        public Meteor meteor;
        public List<Cloud> clouds;

        public static class ShootProjectile {
            public LaunchProperties launch_properties = new LaunchProperties();
            public ProjectileData projectile = new ProjectileData();
        }

        public static class Meteor {
            public float launch_height = 10;
            public LaunchProperties launch_properties = new LaunchProperties();
            public ProjectileData projectile = new ProjectileData();
        }

        public static class Cloud {
            public float radius = 2;
            public int time_to_live_seconds = 5;
            public ClientData client_data;

            public static class ClientData {
                public List<ModelEffect> model_fx;
            }
        }
    }

    public static class ProjectileData {
        public float homing_angle;
        public Perks perks = new Perks();
        public ClientData client_data;

        public static class Perks {
            public int ricochet;
            public float ricochet_range = 5;
            public int pierce;
            public int bounce;
            public int chain_reaction_size;
            public int chain_reaction_triggers = 1;
            public int chain_reaction_increment;

            public static Perks EMPTY() {
                Perks perks = new Perks();
                perks.ricochet_range = 0;
                perks.chain_reaction_triggers = 0;
                return perks;
            }
        }

        public static class ClientData {
            public ProjectileModelComposite composite_model;
        }
    }

    public static class ProjectileModelComposite {
        public List<Model> models;

        public static class Model {
            public ModelEffect fx;
            public float rotate_degrees_per_tick;
        }
    }

    public static class Impact {
        public Action action;
        /** Overrides the spell's school for this impact. */
        public SpellSchool school;

        public static class Action {
            public Type type;
            public Damage damage;
            public Heal heal;
            public StatusEffect status_effect;
            public Fire fire;
            public Summon summon;

            public enum Type { DAMAGE, HEAL, STATUS_EFFECT, FIRE, SUMMON }

            public static class Damage {
                public float spell_power_coefficient = 1;
                public float knockback = 1;
            }

            public static class Heal {
                public float spell_power_coefficient = 1;
            }

            public static class StatusEffect {
                public String effect_id;
                public float duration = 10;
                public int amplifier;
            }

            public static class Fire {
                public int duration = 2;
            }

            public static class Summon {
                public String entity_type_id;
                public String behaviour;
                public float attribute_scaling = 1;
            }
        }

        public static class Modifier {
            public float power_multiplier;
            public float critical_chance_bonus;
            public float critical_damage_bonus;
        }
    }

    public static class Modifier {
        /** Regex of the spell ids this modifier applies to. */
        public String spell_pattern = "";
        public Impact.Modifier power_modifier;
        public ProjectileData.Perks projectile_perks;
        public LaunchProperties projectile_launch;
        public float knockback_multiply_base;
        public float projectile_scale_multiply;
        public float meteor_launch_radius_add;
        public float range_add;
        public int channel_ticks_add;
        public float effect_duration_add;
        public int effect_amplifier_add;
        public float cooldown_duration_deduct;
        public List<ImpactFilter> impact_filters;

        /** Which impacts a modifier's power change reaches; by default all. */
        public static class ImpactFilter {
            public boolean accepts(Impact impact, class_6880<Spell> spell) {
                return true;
            }
        }
    }
}
