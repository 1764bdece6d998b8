// Stand-in for Spell Engine's LightEmission; not that mod's code.
package net.spell_engine.api.render;

public enum LightEmission { NONE, GLOW, RADIATE }
