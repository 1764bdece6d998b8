/*
 * Gives typed read access to the private context field of spell-engine's SpellCloud; @Pseudo keeps
 * a missing class from failing.
 */
package net.jalvoto.combat_styles.mixin;

import net.spell_engine.internals.SpellExecution;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads the private context out of a spell cloud. */
@Pseudo
@Mixin(targets = "net.spell_engine.entity.SpellCloud", remap = false)
public interface SpellCloudAccessor {
    /**
     * Read by casting a SpellCloud instance to this interface.
     */
    @Accessor(value = "context", remap = false)
    SpellExecution.ImpactContext combat_styles$context();
}
