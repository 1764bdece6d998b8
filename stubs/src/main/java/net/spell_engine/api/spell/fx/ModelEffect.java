// Stand-in for Spell Engine's ModelEffect; not that mod's code.
package net.spell_engine.api.spell.fx;

import net.spell_engine.api.render.LightEmission;

/** A model shown for a spell part. */
public class ModelEffect {
    public String model_id;
    public float scale = 1;
    public LightEmission light_emission = LightEmission.NONE;
}
