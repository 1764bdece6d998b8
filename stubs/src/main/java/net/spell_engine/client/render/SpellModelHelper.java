// Stand-in for Spell Engine's SpellModelHelper; not that mod's code.
package net.spell_engine.client.render;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.class_1921;
import net.spell_engine.api.render.LightEmission;

/** Render layers per light emission; empty here, as nothing is drawn. */
public final class SpellModelHelper {
    public static final Map<LightEmission, class_1921> LAYERS = new EnumMap<>(LightEmission.class);

    private SpellModelHelper() {}
}
